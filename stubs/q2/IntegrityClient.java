// Stand-in for the Play Integrity client. Play Integrity is not available here: every token
// request is refused with code -1 ("Integrity API is not available").
package q2;

import android.content.Context;

import p2.RefusedTask;

public final class IntegrityClient {
    private IntegrityClient() {
    }

    public static RefusedTask requestIntegrityToken(Context context, String nonce) {
        return new RefusedTask(new Exception("-1: Integrity API is not available"));
    }
}
