package com.rentevan.rdservice;

import android.view.View;
import android.widget.ImageView;

import text.StringUtils;

public class FingerPromptTask implements Runnable
{

    public final ScanStatusTask scanStatusTask;

    public FingerPromptTask(ScanStatusTask scanStatus) {
        this.scanStatusTask = scanStatus;
    }

    @Override
    public void run() {

        String s = scanStatusTask.params[1];
        int i = -1;
        switch (s) {
            case "LEFT_LITTLE":
                i = 5;
                break;
            case "LEFT_RING":
                i = 9;
                break;
            case "LEFT_MIDDLE":
                i = 6;
                break;
            case "LEFT_INDEX":
                i = 7;
                break;
            case "LEFT_THUMB":
                i = 8;
                break;
            case "RIGHT_LITTLE":
                i = 0;
                break;
            case "RIGHT_RING":
                i = 4;
                break;
            case "RIGHT_MIDDLE":
                i = 1;
                break;
            case "RIGHT_INDEX":
                i = 2;
                break;
            case "RIGHT_THUMB":
                i = 3;
                break;
        }

        ImageView imageView = null;
        switch (i) {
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
            imageView.setVisibility(View.VISIBLE);
        } catch (Exception ex) { }

        String str = s;
        if (s.equalsIgnoreCase("UNKNOWN")) {
            str = "any finger";
        } else {
            str = StringUtils.concat(s.replaceAll("_", " ").toLowerCase(), " finger");
        }

        scanStatusTask.captureTask.activity.statusText.setText(String.format("Place %s on scanner", str));
    }
}
