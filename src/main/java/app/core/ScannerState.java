package app.core;

/**
 * Who holds the scanner: 1 = free, 2 = held by a running capture.
 */
public class ScannerState {
    public static volatile int state = 1;

    public static int getState() {
        return state;
    }

    public static void setState(int value) {
        state = value;
    }
}
