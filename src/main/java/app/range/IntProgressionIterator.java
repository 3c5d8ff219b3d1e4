package app.range;

import java.util.NoSuchElementException;

import app.collections.IntValueIterator;

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
public final class IntProgressionIterator extends IntValueIterator {

    /**
     * The step of the progression (positive or negative).
     */
    public final int step;

    /**
     * The final element of the progression.
     */
    public final int finalElement;

    /**
     * When `finalElement` has been reached, `hasNext` will be false.
     */
    public boolean hasNext;

    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        // Empty when first already lies past last in the step's direction; the iterator then never
        // yields.
        this.hasNext = step > 0 ? first <= last : first >= last;
        // For an empty progression next sits on finalElement, so the first nextInt throws instead
        // of stepping.
        this.next = hasNext ? first : finalElement;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public int nextInt() {
        int value = next;
        // The end is found by equality, so last must be exactly reachable from first. Step is
        // never added past the final element, which avoids overflow at the int bounds.
        if (value == finalElement) {
            if (!hasNext) {
                throw new NoSuchElementException();
            }
            hasNext = false;
        } else {
            next += step;
        }
        return value;
    }

}
