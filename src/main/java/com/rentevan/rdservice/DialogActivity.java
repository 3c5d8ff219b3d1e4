/*
 * Runs as a blank, title-less host that reacts to the launching intent's action. Two actions start
 * a device registration task in the background unless the service-started flag is already set, and
 * then close the activity. Three others show a notice dialog, show a prompt dialog, or just wait
 * for onCheckCompleted. Any other or missing action finishes at once. The mode field records which
 * case applied and dialogOpen records whether a dialog should be showing; onConfigurationChanged
 * reads both to rebuild the matching dialog. Each dialog button and the back key clear dialogOpen,
 * dismiss the dialog and finish.
 */
package com.rentevan.rdservice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import app.core.DeviceInfoManager;

import device.register.RegisterDeviceTask;

import dialogs.NoticeDialog;
import dialogs.PromptDialog;
import app.dialog.TwoButtonDialog;

public class DialogActivity extends app.base.BaseActivity {

    public PromptDialog promptDialog;
    public NoticeDialog noticeDialog;
    public TwoButtonDialog confirmDialog;

    /**
     * True while a dialog is meant to be on screen; every close path clears it, so a later
     * configuration change does not recreate a closed dialog.
     */
    public boolean dialogOpen = false;
    /**
     * Selects the case: 1 confirm, 2 notice, 3 prompt, 5 wait for onCheckCompleted, and 0 for the
     * registration actions.
     */
    public int mode = 0;

    /**
     * Clears both flags before the base teardown runs.
     */
    @Override public void onDestroy() {
        dialogOpen = false;
        mode = 0;

        super.onDestroy();
    }

    /**
     * Each call builds a fresh dialog and replaces the field, so the listeners below are attached
     * to the new instance after it is shown.
     */
    public final void showNoticeDialog() {
        try {
            noticeDialog = new NoticeDialog(this);
            noticeDialog.show();
            noticeDialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    try {
                        dialogOpen = false;

                        if (noticeDialog != null) noticeDialog.dismiss();
                        finish();
                    } catch (Exception e) {
                    }
                }
            });

            noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialogOpen = false;
                        if (noticeDialog != null) noticeDialog.dismiss();
                        finish();
                    }

                    // Returning true consumes every key event, so keys other than back have no
                    // effect on the dialog.
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The positive button starts a registration task and then closes everything. The negative
     * button and the back key only clear the flag, dismiss the dialog and finish.
     */
    public final void showConfirmDialog() {
        try {
            confirmDialog = new TwoButtonDialog(this);
            confirmDialog.show();
            confirmDialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    try {
                        RegisterDeviceTask task =
                                new RegisterDeviceTask(getApplicationContext(), "5jRF1lHCUNG75jDUbwr6QdnVOQ==", true);
                        // The shared thread pool lets the task run in parallel with other
                        // AsyncTasks instead of queuing on the default serial executor.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        dialogOpen = false;

                        if (confirmDialog != null) confirmDialog.dismiss();
                        finish();
                    } catch (Exception e) {
                    }
                }
            });
            confirmDialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    try {
                        dialogOpen = false;

                        if (confirmDialog != null) confirmDialog.dismiss();
                        finish();
                    } catch (Exception e) {
                    }
                }
            });

            confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialogOpen = false;
                        if (confirmDialog != null) confirmDialog.dismiss();
                        finish();
                    }

                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as the notice dialog: the positive button and the back key both clear
     * dialogOpen, dismiss the dialog and finish.
     */
    public final void showPromptDialog() {
        try {
            promptDialog = new PromptDialog(this);
            promptDialog.show();

            promptDialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    dialogOpen = false;

                    if (promptDialog != null) promptDialog.dismiss();
                    finish();
                }
            });

            promptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialogOpen = false;
                        if (promptDialog != null) promptDialog.dismiss();
                        finish();
                    }

                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * This runs instead of a restart when the activity handles the change itself. The dialog for
     * the current mode is dismissed and rebuilt; for example, mode 2 with dialogOpen true calls
     * showNoticeDialog, which replaces noticeDialog. Modes 0 and 5 have no dialog to rebuild.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mode == 1) {
            try {
                if (dialogOpen && confirmDialog != null) {
                    confirmDialog.dismiss();
                    showConfirmDialog();
                }
            } catch (Exception e) {
            }
        } else if (mode == 2) {
            try {
                if (dialogOpen && noticeDialog != null) {
                    noticeDialog.dismiss();
                    showNoticeDialog();
                }
            } catch (Exception e) {
            }
        } else if (mode == 3) {
            try {
                if (dialogOpen && promptDialog != null) {
                    promptDialog.dismiss();
                    showPromptDialog();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An empty full-size layout makes the activity a plain backdrop for the dialogs.
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(params);
        setContentView(linearLayout);
        try {
            DeviceInfoManager prefs = new DeviceInfoManager(getApplicationContext());
            // Requests a new token when the stored one is empty. A null token would throw here,
            // and the catch would finish the activity.
            if (prefs.getFcmToken().equals("")) prefs.refreshFcmToken();
            String action = getIntent().getAction();
            if (action != null) {
                // A String switch matches with equals, so the action must match exactly; an
                // unmatched action falls out of the switch to finish() below.
                switch (action) {
                    case "0R8ld4+rMB+25hq8LngcumuikUAyYsHH2A4=":
                    {
                        mode = 0;

                        // If the service is already flagged as started, nothing is registered and
                        // the activity closes. The return skips the trailing finish(), so it is
                        // not called twice.
                        if (prefs.isServiceStarted()) {
                            finish();
                            return;
                        } else {
                            RegisterDeviceTask task =
                                    new RegisterDeviceTask(getApplicationContext(), "8SVFDvuCV/bFO/DdN3PNrctvLg==", true);
                            // Otherwise registration runs in the background, and the break reaches
                            // finish(), so the activity closes without waiting for the task.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                    break;

                    // Same flow as the previous case but with a different task argument; mode is
                    // left unchanged.
                    case "0AMxd4iyPYhrOlIJUj3lmms8C0wdS+I=":
                    {
                        if (prefs.isServiceStarted()) {
                            finish();
                            return;
                        } else {
                            RegisterDeviceTask task =
                                    new RegisterDeviceTask(getApplicationContext(), "5jRF1lHCUNG75jDUbwr6QdnVOQ==", true);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                    break;

                    case "xgkhZoCrPx2g8huSZ7b/qttwmK0f8rspJcUTCOCShME=":
                        // mode and dialogOpen are set before the dialog is shown so
                        // onConfigurationChanged can rebuild it. The return keeps the activity
                        // open beneath the dialog.
                        mode = 2;
                        dialogOpen = true;

                        showNoticeDialog();
                        return;

                    case "0R84a5OgPw26yUZbg+5o9Xf/pjv+gc1AXw==":
                        mode = 3;
                        dialogOpen = true;

                        showPromptDialog();
                        return;

                    // No dialog is shown; the activity stays open until onCheckCompleted sees mode
                    // 5 and finishes it.
                    case "0AMnd5yhLBSg4AKdDLKF7+u6YRTmOg13gNb3KQ==":
                        mode = 5;
                        dialogOpen = true;
                        return;
                }
            }

            finish();
        } catch (Exception e) {
            // Any failure during setup closes the activity instead of leaving a blank screen.
            finish();
        }
    }

    @Override public void onCheckCompleted(int result) {
        // Only the wait-only mode reacts; the result value itself is not read.
        if (mode == 5) finish();
    }
}
