/*
 * Concrete LibraryId that holds a non-null name and version and compares by value against any
 * LibraryId.
 */
package versioninfo;

import java.util.Objects;

public final class LibraryVersion extends LibraryId {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        Objects.requireNonNull(libraryName, "Null libraryName");
        this.libraryName = libraryName;
        Objects.requireNonNull(version, "Null version");
        this.version = version;
    }

    @Override
    public String libraryName() {
        return libraryName;
    }

    @Override
    public String version() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Comparison goes through the accessor methods, so any LibraryId with the same name and
        // version is equal, not only another LibraryVersion.
        if (o instanceof LibraryId) {
            LibraryId other = (LibraryId) o;
            return libraryName.equals(other.libraryName()) && version.equals(other.version());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // 0xf4243 is 1000003. The result is computed as ((name hash XOR 1000003) times 1000003)
        // XOR version hash, since multiplication binds tighter than XOR.
        return (libraryName.hashCode() ^ 0xf4243) * 1000003 ^ version.hashCode();
    }

    @Override
    public String toString() {
        return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
    }
}
