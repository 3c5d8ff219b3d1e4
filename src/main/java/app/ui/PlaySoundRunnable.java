package app.ui;

import android.media.MediaPlayer;

import com.rentevan.rdservice.RDServiceActivity;

/**
 * Plays one capture sound (a raw resource) on the UI thread; the player is released when the
 * sound ends. A sound the platform cannot open is skipped.
 */
public class PlaySoundRunnable implements Runnable {
    public final RDServiceActivity activity;
    public final int soundId;

    public PlaySoundRunnable(RDServiceActivity activity, int soundId) {
        this.activity = activity;
        this.soundId = soundId;
    }

    @Override
    public void run() {
        MediaPlayer player = MediaPlayer.create(activity, soundId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
