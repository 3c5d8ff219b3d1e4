package app.log;

import android.graphics.BitmapFactory;

import com.rentevan.rdservice.HomeActivity;

/**
 * Shows the captured finger image (BMP bytes) on the home screen. Posted to the UI thread by the
 * capture thread.
 */
public class ShowImageRunnable implements Runnable {
    public final HomeActivity activity;
    public final byte[] image;

    public ShowImageRunnable(HomeActivity activity, byte[] image) {
        this.activity = activity;
        this.image = image;
    }

    @Override
    public void run() {
        if (image == null || activity.fingerImage == null) {
            return;
        }
        activity.fingerImage.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
    }
}
