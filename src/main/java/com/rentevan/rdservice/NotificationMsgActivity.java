/*
 * Shows pushed messages over a blank activity that keeps the screen on. If the intent carries a
 * message extra, its text appears with a single button that stops SecureService and exits the
 * process. If the action matches the expected value, a serialized PushMessage is read from
 * FCM_PAYLOAD and shown in its own dialog. That dialog's positive button passes the payload to
 * PayloadHandler unless an ActionPerform extra is present, then finishes. The default notification
 * sound plays only when that dialog is fully set up.
 */
package com.rentevan.rdservice;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.core.DeviceInfoManager;

import push.PayloadHandler;
import push.PushMessage;

import dialogs.MessageDialog;

import com.rentevan.rdservice.sslservice.SecureService;

public class NotificationMsgActivity extends app.base.BaseActivity {

    public MessageDialog messageDialog;
    public PushMessage payload;
    public DeviceInfoManager prefs;
    public String message = "";

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is visible, so the message stays readable.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(params);
        setContentView(linearLayout);
        try {
            prefs = new DeviceInfoManager(this);

            Intent intent = getIntent();

            // This block and the action block below are independent, so one intent can open two
            // dialogs.
            if (intent != null && intent.hasExtra("message")) {
                message = getIntent().getStringExtra("message");

                messageDialog = new MessageDialog(this);
                messageDialog.show();

                messageDialog.messageText.setText(message);
                // Hides the second button, leaving exit as the only choice.
                messageDialog.negativeButton.setVisibility(View.GONE);

                messageDialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        try {
                            if (messageDialog != null) messageDialog.dismiss();
                            stopService(new Intent(NotificationMsgActivity.this, SecureService.class));
                            // Ends the whole app process, not just this activity, right after the
                            // service stop is requested.
                            System.exit(0);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            String action = getIntent().getAction();
            // The action comparison ignores letter case.
            if (action != null && action.equalsIgnoreCase("xAU7d4GhLQq+5guOcaPouNaJO+DMHi6xH4akxsCovRT7Aw==")) {
                try {
                    // A missing extra leaves payload null, and a wrong type throws
                    // ClassCastException, which is caught; showMessageDialog then leaves early in
                    // either case.
                    payload = (PushMessage) getIntent().getSerializableExtra("FCM_PAYLOAD");
                } catch (Exception e) {
                }

                showMessageDialog();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds and shows the payload dialog, then plays a sound; any exception during setup returns
     * before the sound.
     */
    public final void showMessageDialog() {
        try {

            messageDialog = new MessageDialog(this);
            messageDialog.show();

            // A missing payload makes the setup fail here, so the method leaves without a sound
            if (payload == null) {
                throw new NullPointerException();
            }
            messageDialog.messageText.setText(payload.message);

            messageDialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    try {
                        // An ActionPerform extra suppresses the payload action, so the button only
                        // closes the dialog. An IllegalArgumentException from the handler is
                        // ignored, and the dialog still closes.
                        if (payload != null && !getIntent().hasExtra("ActionPerform")) {
                            new PayloadHandler().handle(payload, NotificationMsgActivity.this);
                        }
                    } catch (IllegalArgumentException e) {
                    }

                    messageDialog.dismiss();
                    finish();
                }
            });

            messageDialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    try {
                        if (messageDialog != null) messageDialog.dismiss();
                        finish();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            return;
        }

        try {
            // MediaPlayer.create returns an already prepared player, so start() can follow
            // directly. If the sound cannot be loaded it returns null, and the catch absorbs the
            // resulting exception.
            MediaPlayer.create(this, Settings.System.DEFAULT_NOTIFICATION_URI).start();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing with the check result.
     */
    @Override public void onCheckCompleted(int result) {
    }
}
