// Stand-in for Play services' Preconditions (checkArgument; app/location checks for null with
// java.util.Objects.requireNonNull).
package com.google.android.gms.common.internal;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
