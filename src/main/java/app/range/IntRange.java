/*
 * Closed int range with step 1; first > last means empty. Any two empty ranges are equal and share
 * hash code -1.
 */
package app.range;

import app.internal.ConstructorMarker;

/**
 * A range of values of type `Int`.
 */
public final class IntRange extends IntProgression {

    static {
        new Companion(null);
        new IntRange( 1, 0);
    }

    public IntRange(int start, int endInclusive) {
        // With step 1 the parent's last-element adjustment subtracts mod(x, 1) terms, which are 0,
        // so endInclusive is kept.
        super(start, endInclusive, 1);
    }

    public boolean containsInt(int value) {
        return super.first <= value && value <= super.last;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Example: 5..2 and 1..0 are both empty, so they are equal despite different bounds.
            if (isEmpty() && ((IntRange)other).isEmpty()) {
                return true;
            }
            return super.first == ((IntRange)other).first && super.last == ((IntRange)other).last;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Example: 2..5 hashes to 31*2+5 = 67.
        return 31 * super.first + super.last;
    }

    public boolean isEmpty() {
        return super.first > super.last;
    }

    @Override
    public String toString() {
        // An empty range still prints its bounds, e.g. 1..0.
        return super.first + ".." + super.last;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }

    }
}
