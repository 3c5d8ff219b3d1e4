/*
 * Produces a description string made of the libraries given at construction, joined once, followed
 * by any libraries currently in the registry. Both parts are formatted by joinLibraries as
 * name/version entries separated by single spaces. The registry is only read while holding its
 * set's lock.
 */
package versioninfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LibraryInfo implements Describable {
    public final String description;
    public final LibraryRegistry registry;

    public LibraryInfo(Set<LibraryId> libraries, LibraryRegistry registry) {
        this.description = joinLibraries(libraries);
        this.registry = registry;
    }

    @Override
    public String describe() {
        LibraryRegistry registry = this.registry;
        Set<LibraryId> registered;
        synchronized (registry.libraries) {
            registered = Collections.unmodifiableSet(registry.libraries);
        }
        // With an empty registry the result is the fixed description alone, with no trailing
        // space.
        if (registered.isEmpty()) {
            return description;
        }
        StringBuilder builder = new StringBuilder().append(description).append(' ');
        LibraryRegistry registry2 = this.registry;
        Set<LibraryId> registered2;
        // Copied under the lock, so joining does not iterate the live set.
        synchronized (registry2.libraries) {
            registered2 = Collections.unmodifiableSet(new HashSet<>(registry2.libraries));
        }
        return builder.append(joinLibraries(registered2)).toString();
    }

    /**
     * For example, entries a 1.0 and b 2.0 give "a/1.0 b/2.0" in the set's iteration order, and an
     * empty set gives an empty string.
     */
    public static String joinLibraries(Set<LibraryId> libraries) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryId> it = libraries.iterator();
        while (it.hasNext()) {
            LibraryId lib = it.next();
            builder.append(lib.libraryName());
            builder.append('/');
            builder.append(lib.version());
            if (it.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }
}
