/*
 * Maps each finger liveness or quality category to a fixed integer code from 0 to 6.
 */
package com.rentevan.mfs100;

public enum FingerType {
    Fake(0), Live(1), Live_Dry_Blur(2), Live_Wet_Blur(3), Live_Blur(4), Live_Low_Score(5), Low_Qty(6);

    private final int value;

    FingerType(int d) {
        this.value = d;
    }

    public int getValue() {
        return value;
    }
}
