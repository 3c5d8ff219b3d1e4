// Stand-in for RootBeer's log (obfuscated q4.a_2).
package q4;

import android.util.Log;

public final class a_2 {
    private static final String TAG = "RootBeer";

    private a_2() {
    }

    public static void a(String message) {
        Log.d(TAG, message);
    }

    /** Marks a root finding; the callers pass no detail. */
    public static void b() {
        Log.d(TAG, "root indicator found");
    }
}
