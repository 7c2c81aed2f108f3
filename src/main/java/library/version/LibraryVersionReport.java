/*
 * Holds a fixed report string built from a set of LibraryVersion values at construction and, on
 * request, adds the versions currently held in the registry's libraries set, locking on that set
 * while reading it.
 */
package library.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Builds a space-separated report of library versions.
 * */
public final class LibraryVersionReport {
    public final GeolocAutoRefreshPositionHelper registry;
    public final String libraryVersions;

    public LibraryVersionReport(
            Set<LibraryVersion> libraries,
            GeolocAutoRefreshPositionHelper registry) {
        this.libraryVersions = formatLibraries(libraries);
        this.registry = registry;
    }

    /**
     * Writes each entry as name/version with one space between entries and none at the end; order
     * is the set's iteration order, and an empty set gives an empty string.
     */
    public static String formatLibraries(Set<LibraryVersion> libraries) {
        StringBuilder report = new StringBuilder();
        Iterator<LibraryVersion> iterator = libraries.iterator();
        while (iterator.hasNext()) {
            LibraryVersion lib =  iterator.next();
            report.append(lib.libraryName);
            report.append('/');
            report.append(lib.version);
            if (iterator.hasNext()) {
                report.append(' ');
            }
        }
        return report.toString();
    }

    /**
     * Returns the libraries given at construction, followed by the currently registered ones,
     * each written as name/version and separated by spaces.
     * */
    public String getDescription() {
        GeolocAutoRefreshPositionHelper registry = this.registry;
        Set<LibraryVersion> libs;
        synchronized ((HashSet<LibraryVersion>) registry.libraries) {
            libs = Collections.unmodifiableSet((HashSet<LibraryVersion>) registry.libraries);
        }
        // With nothing registered the constructor-time string comes back unchanged; otherwise a
        // space separates the two parts, so {a/1} at construction and {b/2} registered give a/1
        // b/2.
        if (libs.isEmpty()) {
            return libraryVersions;
        }
        StringBuilder description = new StringBuilder().append(libraryVersions).append(' ');
        Set<LibraryVersion> current;
        synchronized ((HashSet<LibraryVersion>) registry.libraries) {
            // The registered set is copied under the lock and formatted after the lock is
            // released.
            current = new HashSet<LibraryVersion>((HashSet<LibraryVersion>) registry.libraries);
        }
        return description.append(formatLibraries(current)).toString();
    }
}
