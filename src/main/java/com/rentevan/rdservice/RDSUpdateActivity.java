/*
 * Presents an update prompt for the app, taking the new version and whether the update is forced
 * from the launching intent's extras. The prompt is built in onInitialize and rebuilt on
 * configuration changes while it is open. Postponing it closes the activity, and choosing to
 * update opens the app's store page. dialogShowing and updateDialog track the single open dialog
 * across these callbacks.
 */
package com.rentevan.rdservice;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import app.core.DeviceInfoManager;

import app.base.BaseActivity;

import helpers.ErrorLogger;

import dialogs.UpdateDialog;

import java.util.Locale;

public class RDSUpdateActivity extends BaseActivity
{

    /**
     * Passed to ErrorLogger when building the dialog fails.
     */
    public DeviceInfoManager prefs;
    /**
     * Set only at the end of onInitialize; onCreate and onConfigurationChanged act only once it is
     * true.
     */
    public boolean initialized = false;
    public UpdateDialog updateDialog;
    public boolean dialogShowing = false;
    /**
     * "1" marks a forced update, which hides the later button and makes Back do nothing; any other
     * value allows postponing.
     */
    public String forceUpdate = "0";
    /**
     * Shown in the message until onInitialize replaces it with the "rdsServerVersion" extra.
     */
    public String serverVersion = "1.0.7";

    public RDSUpdateActivity() {
    }

    public final void showUpdateDialog() {
        try {
            // Set before building, so the outer catch can clear it again if any step below throws.
            dialogShowing = true;
            updateDialog = new UpdateDialog(this);

            updateDialog.show();
            updateDialog.titleText.setText(getResources().getString(R.string.app_name));
            // With serverVersion "1.0.7", the message begins "Update 1.0.7 is available to
            // download."
            updateDialog.messageText.setText(String.format(Locale.getDefault(), "Update %s is available to download. Downloading the latest update you will get the latest features and improvements.", serverVersion));

            // A forced update cannot be postponed
            if (forceUpdate.equals("1")) {
                updateDialog.laterButton.setVisibility(View.GONE);
            }

            // Postponing dismisses the dialog, clears the tracking fields and closes the activity.
            updateDialog.laterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if(updateDialog != null)
                        {
                            updateDialog.dismiss();
                        }
                        updateDialog = null;
                        dialogShowing = false;

                        RDSUpdateActivity.this.finish();
                    } catch (Exception ex) {
                    }
                }
            });

            // Opens this package's store page through a market: URI. If no app handles it, the
            // ActivityNotFoundException is dropped and the dialog still closes, but the activity
            // stays open.
            updateDialog.updateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                    }

                    try {
                        dialogShowing = false;
                        if(updateDialog != null)
                        {
                            updateDialog.dismiss();
                        }
                        updateDialog = null;
                    } catch (Exception ex) {
                    }
                }
            });

            // Returning true consumes every key, so Back never reaches the dialog's default
            // handling. Back closes the dialog and the activity only when the update is not
            // forced.
            updateDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    try {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (!forceUpdate.equals("1")) {
                                dialogShowing = false;
                                if(updateDialog != null)
                                {
                                    updateDialog.dismiss();
                                }
                                updateDialog = null;
                                RDSUpdateActivity.this.finish();
                            }

                        }
                    } catch (Exception ex) {

                    }
                    return true;
                }
            });

        } catch(Exception e) {
            dialogShowing = false;
            ErrorLogger.log(e, new StringBuilder("UpdateActivity.showUpdateDialog.Error :: "), prefs);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Only a dialog that is still open is rebuilt: it is dismissed, the fields are
            // cleared, and showUpdateDialog creates a fresh one that sets them again.
            if (initialized) {
                if (dialogShowing && (updateDialog != null)) {
                    updateDialog.dismiss();
                    updateDialog = null;
                    dialogShowing = false;
                    showUpdateDialog();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before any content is added to the window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            if (initialized) {
                prefs = new DeviceInfoManager(this);
                forceUpdate = getIntent().getStringExtra("rdsIsForceUpdate");
                serverVersion = getIntent().getStringExtra("rdsServerVersion");
                showUpdateDialog();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onInitialize(int code) {
        // The code argument is not used here.
        try {
            prefs = new DeviceInfoManager(this);
            forceUpdate = getIntent().getStringExtra("rdsIsForceUpdate");
            serverVersion = getIntent().getStringExtra("rdsServerVersion");
            showUpdateDialog();
        } catch (Exception e) {
        }
        // Set after the try, so even a failed setup enables the configuration-change rebuild.
        initialized = true;
    }
}
