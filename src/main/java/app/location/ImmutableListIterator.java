/*
 * List iterator base whose add and set always throw UnsupportedOperationException, leaving
 * navigation to subclasses and ImmutableIterator.
 */
package app.location;

import java.util.ListIterator;

public abstract class ImmutableListIterator extends ImmutableIterator implements ListIterator {
    @Override
    @Deprecated
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }
}
