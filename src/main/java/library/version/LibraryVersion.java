/*
 * Immutable value pairing a library name with a version string, compared, hashed and printed by
 * both fields.
 */
package library.version;

import app.util.StringUtils;

/**
 * Info for the library and its version
 * */
final public class LibraryVersion {
    public final String libraryName;
    public final String version;
    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // Only version is null-checked; a null version fails at construction with
        // NullPointerException.
        if (version == null) {
            throw new NullPointerException("Null version");
        } else {
            this.version = version;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (object instanceof LibraryVersion) {
            LibraryVersion libVars = (LibraryVersion)object;
            return this.libraryName.equals(libVars.libraryName) && this.version.equals(libVars.version);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes with the constant 1000003; multiplication binds before ^,
        // and int overflow wraps silently.
        return (this.libraryName.hashCode() ^ 1000003) * 1000003 ^ this.version.hashCode();
    }

    @Override
    public String toString() {
        // Prints as LibraryVersion{libraryName=..., version=...}, with the version and closing
        // brace handed to StringUtils.concat.
        return StringUtils.concat(
                new StringBuilder("LibraryVersion{libraryName=").append(this.libraryName).append(", version="), this.version, "}");
    }
}
