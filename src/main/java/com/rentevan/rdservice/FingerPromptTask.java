package com.rentevan.rdservice;

import android.view.View;
import android.widget.ImageView;

import strings.StringUtils;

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
                imageView = scanStatusTask.captureTask.activity.rightLittleView;
                break;
            case 1:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.rightMiddleView;
                break;
            case 2:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.rightIndexView;
                break;
            case 3:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.rightThumbView;
                break;
            case 4:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.rightRingView;
                break;
            case 5:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.leftLittleView;
                break;
            case 6:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.leftMiddleView;
                break;
            case 7:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.leftIndexView;
                break;
            case 8:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.leftThumbView;
                break;
            case 9:
                scanStatusTask.captureTask.activity.hideFingerViews();
                imageView = scanStatusTask.captureTask.activity.leftRingView;
                break;
            default:
                // Unknown finger: highlight every finger
                scanStatusTask.captureTask.activity.hideFingerViews();

                try {
                    scanStatusTask.captureTask.activity.leftLittleView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.leftRingView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.leftMiddleView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.leftIndexView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.leftThumbView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.rightLittleView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.rightRingView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.rightMiddleView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                try {
                    scanStatusTask.captureTask.activity.rightIndexView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {}

                imageView = scanStatusTask.captureTask.activity.rightThumbView;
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

        scanStatusTask.captureTask.activity.promptText.setText(String.format("Place %s on scanner", str));
    }
}
