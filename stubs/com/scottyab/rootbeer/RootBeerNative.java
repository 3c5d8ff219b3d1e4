// Stand-in for RootBeer's native check. No native library is in this build, so a (loaded) stays
// false and the caller counts the check as not rooted; checkForRoot looks at the files itself.
package com.scottyab.rootbeer;

import java.io.File;

public class RootBeerNative {
    public static boolean a = false;

    public void setLogDebugMessages(boolean log) {
    }

    /** Number of the given paths that exist. */
    public int checkForRoot(String[] paths) {
        int found = 0;
        for (String path : paths) {
            if (new File(path).exists()) {
                found++;
            }
        }
        return found;
    }
}
