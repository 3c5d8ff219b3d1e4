// Stand-in for the Play services immutable list helper app.location uses: the empty list.
package app.location;

import java.util.Collections;
import java.util.List;

public final class ArrayImmutableList {
    public static final List EMPTY = Collections.emptyList();

    private ArrayImmutableList() {
    }
}
