/*
 * Shared LibraryId set, which LibraryInfo reads while holding the set's monitor.
 */
package versioninfo;

import java.util.HashSet;
import java.util.Set;

public class LibraryRegistry {
    public static volatile LibraryRegistry instance;

    public final Set<LibraryId> libraries = new HashSet<>();

}
