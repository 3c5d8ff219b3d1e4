/*
 * Shows a one-button message with a link, both taken from the "SERVICO" string-array extra. It
 * does so only when the activity is opened with the one intent action it accepts; any other launch
 * closes it at once. onCreate checks the action, records an accepted launch in launchState and
 * validLaunch, then shows the dialog. onConfigurationChanged rebuilds the dialog for accepted
 * launches, and closing the dialog either way ends the task.
 */
package com.rentevan.rdservice;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import app.core.DeviceInfoManager;

import util.Strings;

import app.base.BaseActivity;

import dialogs.MessageDialog;

public class ServicoActivity extends BaseActivity
{

    public DeviceInfoManager prefs;
    /**
     * True only from an accepted launch until OK or onDestroy; gates rebuilding the dialog on
     * configuration change.
     */
    public boolean validLaunch = false;
    /**
     * Set to 1 after an accepted launch and reset to 0 in onDestroy; onInitialize closes the
     * activity only when it is 5.
     */
    public int launchState = 0;
    public MessageDialog messageDialog;

    public ServicoActivity() { }

    public final void showMessage(String message, String url) {
        try {
            messageDialog = new MessageDialog(this);
            messageDialog.setCancelable(true);
            // Back cancels the dialog, which closes the screen as OK does.
            messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finishAndRemoveTask();
                }
            });
            messageDialog.show();
            // A null or empty message leaves the dialog text unset. Otherwise message and url are
            // joined as HTML, with url used as both the link target and its label.
            if (!Strings.isNullOrEmpty(message)) {
                messageDialog.messageText.setText(Html.fromHtml(message+"\n <a href= "+url+" >"+url+"</a> "));
                // LinkMovementMethod makes the anchor in the text respond to taps.
                messageDialog.messageText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Only the positive button remains, so OK and Back are the only ways to close the
            // dialog.
            messageDialog.negativeButton.setVisibility(View.GONE);

            messageDialog.positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        validLaunch = false;
                        if(messageDialog != null)
                        {
                            messageDialog.dismiss();
                        }
                        // finishAndRemoveTask exists from API 21 (Lollipop); older releases fall
                        // back to finish().
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the dialog only for an accepted launch whose dialog exists. It reuses the same
        // extras, which must hold at least two entries.
        if (launchState == 1) {
            try {
                if (validLaunch) {
                    if (messageDialog != null) {
                        messageDialog.dismiss();
                        String[] extras = getIntent().getStringArrayExtra("SERVICO");
                        showMessage(extras[0], extras[1]);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(this);
        // An empty full-screen layout is the only content; everything visible comes from the
        // dialog.
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        try {
            prefs = new DeviceInfoManager(getApplicationContext());
            // Requests a new push token when the stored one is empty; getFcmToken must not return
            // null here, or the catch below closes the activity.
            if (prefs.getFcmToken().equals("")) {
                prefs.refreshFcmToken();
            }
            String action = getIntent().getAction();
            int actionIndex = -1;
            // A launch without an action is closed before any check.
            if (action == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
                return;
            }

            // Only the expected intent action may open this screen
            switch (action.hashCode()) {
                case -1194257370:
                    if (action.equals("0AMyYZ6hPQ2g8guDcrrvtvUiPcQ0D8GdW10iCjvaOxU=")) {
                        actionIndex = 0;
                        break;
                    }
                    break;
            }

            // A missing or unmatched action leaves -1, which closes the activity without showing a
            // dialog.
            if (actionIndex != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
                return;
            }

            launchState = 1;
            validLaunch = true;
        } catch (Exception e1) {
            // Any exception during the checks also closes the activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
            return;
        }
        try {
            // If the "SERVICO" array is missing or has fewer than two entries, this throws and no
            // dialog is shown.
            String[] extras = getIntent().getStringArrayExtra("SERVICO");
            showMessage(extras[0], extras[1]);
        } catch (Exception e) { }
    }

    @Override
    public void onDestroy() {
        // Clears the launch flags set in onCreate.
        validLaunch = false;
        launchState = 0;
        super.onDestroy();
    }

    @Override
    public void onInitialize(int errorCode) {
        if (launchState == 5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        }
    }
}
