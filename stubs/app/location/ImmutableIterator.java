// Stand-in for the Play services immutable iterator base: remove always throws.
package app.location;

import java.util.Iterator;

public abstract class ImmutableIterator implements Iterator {
    @Override
    @Deprecated
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
