/*
 * Builds v2.c_2 components keyed by LibraryId. One wraps a fixed LibraryVersion, and the other
 * declares a Context dependency and builds its value through ContextVersionFactory.
 */
package versioninfo;

import android.content.Context;

import v2.k_2;

public class LibraryComponents {
    private LibraryComponents() {}

    public static v2.c_2<?> libraryComponent(
            String libraryName, String version) {
        // Both arguments must be non-null, because LibraryVersion rejects null with a
        // NullPointerException.
        LibraryVersion libraryVersion = new LibraryVersion(libraryName, version);
        v2.c_2.b_2 builder = v2.c_2.a(LibraryId.class);
        builder.d = 1;
        builder.c(new v2.b_2(libraryVersion, 0));
        return builder.b();
    }

    public static v2.c_2<?> contextComponent(
            String libraryName, ContextFactory<Context> factory) {
        v2.c_2.b_2 builder = v2.c_2.a(LibraryId.class);
        builder.d = 1;
        builder.a(new k_2(Context.class, 1, 0));
        builder.c(new ContextVersionFactory(libraryName, factory));
        return builder.b();
    }

    public interface ContextFactory<T> {

    }
}
