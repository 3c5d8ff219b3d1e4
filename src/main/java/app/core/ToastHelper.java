package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread: show() posts to the main looper.
 */
public class ToastHelper {
    private final Context context;
    private final CharSequence text;
    private final int duration;

    private ToastHelper(Context context, CharSequence text, int duration) {
        this.context = context.getApplicationContext();
        this.text = text;
        this.duration = duration;
    }

    public static ToastHelper makeText(Context context, CharSequence text, int duration) {
        return new ToastHelper(context, text, duration);
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
