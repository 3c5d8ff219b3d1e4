/*
 * AutoValue base type pairing a library name with a version string.
 */
package versioninfo;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class LibraryId {
    public abstract String libraryName();

    public abstract String version();
}
