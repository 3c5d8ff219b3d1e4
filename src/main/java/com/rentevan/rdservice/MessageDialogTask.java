package com.rentevan.rdservice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import app.dialog.ProgressMessageDialog;

public class MessageDialogTask implements Runnable {

    public final String message;
    public final SettingsActivity activity;

    public MessageDialogTask(SettingsActivity activity, String message) {
        this.activity = activity;
        this.message = message;

    }

    @Override
    public void run() {
        try {
            // show dialog unless one is already showing
            if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                return;
            }

            this.activity.progressDialog = new ProgressMessageDialog( this.activity );
            activity.progressDialog.show();

            // update text
            this.activity.progressDialog.messageText.setText( this.message );
            this.activity.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        try {
                            Dialog shownDialog = activity.progressDialog;
                            if (shownDialog != null) {
                                shownDialog.dismiss();
                            }
                        }
                        catch (Exception ignored){

                        }
                    }
                    return true;
                }
            });
        }
        catch (Exception ignored){

        }

    }
}
