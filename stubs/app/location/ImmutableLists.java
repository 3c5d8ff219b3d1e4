// Stand-in for the Play services immutable list helper: the empty list iterator.
package app.location;

import java.util.NoSuchElementException;

public final class ImmutableLists {
    public static final ImmutableListIterator EMPTY_ITERATOR = new ImmutableListIterator() {
        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public Object next() {
            throw new NoSuchElementException();
        }

        @Override
        public boolean hasPrevious() {
            return false;
        }

        @Override
        public Object previous() {
            throw new NoSuchElementException();
        }

        @Override
        public int nextIndex() {
            return 0;
        }

        @Override
        public int previousIndex() {
            return -1;
        }
    };

    private ImmutableLists() {
    }
}
