package app.range;

import app.internal.ConstructorMarker;

import app.util.MathUtils;

import java.util.Iterator;

/**
 * A progression of values of type `Int`.
 *
 * @property start first element in the progression
 * @property endInclusive ending value in the progression (inclusive)
 * @property step amount by which values will be incremented or decremented for subsequent elements. Step must be non-zero.
 *  [Int.MIN_VALUE] is not a valid value for [step].
 */
public class IntProgression implements Iterable<Integer> {

    public final int first;

    /**
     * Last element of the progression (inclusive).
     */
    public final int last;

    /**
     * Step of the progression (the amount by which the values change from element to element). Always non-zero.
     */
    public final int step;

    /**
     * Moves endInclusive toward start until it is a value actually reached from start, so a
     * non-empty progression always ends exactly on last.
     */
    public IntProgression(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // The negative branch below negates step, and negating MIN_VALUE overflows back to
        // MIN_VALUE.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;
        if (step > 0) {
            // When start is not below the bound, last stays as given; start > endInclusive gives
            // an empty progression.
            if (start < endInclusive) {
                // Example: start 0, endInclusive 10, step 3 trims by 1 to 9, giving 0, 3, 6, 9.
                endInclusive -= MathUtils.mod( MathUtils.mod( endInclusive, step) - MathUtils.mod(start, step), step);
            }
        } else {
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            // Mirror case: start 10, endInclusive 0, step -3 raises the bound by 1 to 1, giving
            // 10, 7, 4, 1.
            if (start > endInclusive) {
                int absStep = -step;
                endInclusive += MathUtils.mod( MathUtils.mod( start, absStep) - MathUtils.mod( endInclusive, absStep), absStep);
            }
        }
        this.last = endInclusive;
        this.step = step;
    }

    @Override
    public Iterator iterator() {
        return new IntProgressionIterator(first, last, step);
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {}

        public Companion(ConstructorMarker marker) {
            this();
        }

    }
}
