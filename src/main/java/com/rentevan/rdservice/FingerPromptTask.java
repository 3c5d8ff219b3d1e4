/*
 * Shows the user which finger to place on the scanner, using the finger name in the parameters of
 * the ScanStatusTask that queued it on the UI thread. The name is first mapped to a slot number.
 * The slot then picks one finger image on the activity to make visible, and the status text is
 * rewritten to name that finger. A name outside the ten known ones makes every finger image
 * visible.
 */
package com.rentevan.rdservice;

import android.view.View;
import android.widget.ImageView;

import text.StringUtils;

public class FingerPromptTask implements Runnable
{

    /**
     * Supplies the finger name in params[1] and, through captureTask.activity, every view this
     * task changes.
     */
    public final ScanStatusTask scanStatusTask;

    public FingerPromptTask(ScanStatusTask scanStatus) {
        this.scanStatusTask = scanStatus;
    }

    @Override
    public void run() {

        // params must hold at least two entries and params[1] must be non-null: a switch on a null
        // String throws NullPointerException, and run does not catch it.
        String fingerName = scanStatusTask.params[1];
        // Stays -1 for any name not matched exactly, including lower-case spellings such as
        // "left_ring", and sends the second switch to its default branch.
        int fingerIndex = -1;
        // Slot numbers do not follow hand order (left little is 5, left ring is 9), so this table
        // and the switch below must be edited together.
        switch (fingerName) {
            case "LEFT_LITTLE":
                fingerIndex = 5;
                break;
            case "LEFT_RING":
                fingerIndex = 9;
                break;
            case "LEFT_MIDDLE":
                fingerIndex = 6;
                break;
            case "LEFT_INDEX":
                fingerIndex = 7;
                break;
            case "LEFT_THUMB":
                fingerIndex = 8;
                break;
            case "RIGHT_LITTLE":
                fingerIndex = 0;
                break;
            case "RIGHT_RING":
                fingerIndex = 4;
                break;
            case "RIGHT_MIDDLE":
                fingerIndex = 1;
                break;
            case "RIGHT_INDEX":
                fingerIndex = 2;
                break;
            case "RIGHT_THUMB":
                fingerIndex = 3;
                break;
        }

        ImageView imageView = null;
        // Every branch calls hideFingerViews before any image is made visible, so the visibility
        // set afterwards is the last change this task makes.
        switch (fingerIndex) {
            case 0:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.rightLittleImage;
                break;
            case 1:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.rightMiddleImage;
                break;
            case 2:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.rightIndexImage;
                break;
            case 3:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.rightThumbImage;
                break;
            case 4:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.rightRingImage;
                break;
            case 5:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.leftLittleImage;
                break;
            case 6:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.leftMiddleImage;
                break;
            case 7:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.leftIndexImage;
                break;
            case 8:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.leftThumbImage;
                break;
            case 9:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.leftRingImage;
                break;
            default:
                // Unknown finger: highlight every finger
                scanStatusTask.captureTask.activity.hideFingerViews();

                // Each image is shown in its own try, so one failing view does not stop the rest;
                // the right thumb is left to the shared step after the switch.
                try {
                    scanStatusTask.captureTask.activity.leftLittleImage.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.leftRingImage.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.leftMiddleImage.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.leftIndexImage.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.leftThumbImage.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.rightLittleImage.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.rightRingImage.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.rightMiddleImage.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.rightIndexImage.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                imageView = scanStatusTask.captureTask.activity.rightThumbImage;
                break;
        }

        try {
            // Shows the single chosen image, or the right thumb in the all-fingers case; the catch
            // absorbs the exception if that activity field is null.
            imageView.setVisibility(View.VISIBLE);
        } catch (Exception ex) { }

        // Example: "RIGHT_THUMB" becomes "right thumb finger". "unknown" in any letter case
        // becomes "any finger", and that name has already taken the default branch above and lit
        // every image.
        String fingerText = fingerName;
        if (fingerName.equalsIgnoreCase("UNKNOWN")) {
            fingerText = "any finger";
        } else {
            fingerText = StringUtils.concat(fingerName.replaceAll("_", " ").toLowerCase(), " finger");
        }

        // Example result: "Place left ring finger on scanner".
        scanStatusTask.captureTask.activity.statusText.setText(String.format("Place %s on scanner", fingerText));
    }
}
