// Stand-in for the Play services task returned by the SafetyNet and Play Integrity client
// stand-ins. Those services refuse, so the task only fails: e() keeps no success listener, c()
// posts the refusal to the failure listener on the main thread.
package p2;

import android.os.Handler;
import android.os.Looper;

public final class RefusedTask {
    private final Exception refusal;

    public RefusedTask(Exception refusal) {
        this.refusal = refusal;
    }

    public RefusedTask e(f_2 listener) {
        return this;
    }

    public RefusedTask c(e_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.d(refusal));
        return this;
    }
}
