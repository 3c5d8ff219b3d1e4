/*
 * Handles one status update from a capture task according to the code in params[0]. Code "3"
 * queues a FingerPromptTask on the activity's UI thread. Code "4" shows the next button and
 * records this in the static RDServiceActivity.buttonVisibility. Other codes do nothing.
 */
package com.rentevan.rdservice;

import android.view.View;

public class ScanStatusTask implements Runnable
{

    public final RDServiceActivity.CaptureTask captureTask;
    public final String[] params;

    public ScanStatusTask(RDServiceActivity.CaptureTask captureTask, String[] params) {
        this.captureTask = captureTask;
        this.params = params;
    }

    @Override
    public void run()
    {
        try
        {
            // "3" prompts for the finger named in params[1], "4" shows the action button
            switch (params[0])
            {
                case "3":
                    captureTask.activity.runOnUiThread(new FingerPromptTask( this));
                    break;

                case "4":
                    captureTask.activity.nextButton.setVisibility(View.VISIBLE);
                    RDServiceActivity.buttonVisibility = View.VISIBLE;

                    break;

            }
        } catch (Exception ex) {
            // Any failure, including a null params[0] in the switch, is written to the app's error
            // log instead of being thrown.
            captureTask.activity.appConfig.writeErrorLog("ScanStatusTask.Error :: " + ex);
        }
    }

}
