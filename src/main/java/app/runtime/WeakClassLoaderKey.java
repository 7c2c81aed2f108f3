/*
 * Map key for a ClassLoader that holds the loader only weakly, so the key does not keep the loader
 * alive.
 */
package app.runtime;

import java.lang.ref.WeakReference;

public final class WeakClassLoaderKey {
    public final WeakReference loaderRef;
    public final int identityHash;

    public WeakClassLoaderKey(ClassLoader classLoader) {
        this.loaderRef = new WeakReference<>(classLoader);
        // Taken now, so hashCode stays the same after the loader has been collected.
        this.identityHash = System.identityHashCode(classLoader);
    }

    @Override
    public final boolean equals(Object other) {
        // Compares the loaders by identity; two keys whose loaders have both been collected are
        // equal, because both get() calls return null.
        return other instanceof WeakClassLoaderKey && this.loaderRef.get() == ((WeakClassLoaderKey) other).loaderRef.get();
    }

    @Override
    public final int hashCode() {
        return this.identityHash;
    }

    @Override
    public final String toString() {
        ClassLoader loader = (ClassLoader) this.loaderRef.get();
        if (loader != null) {
            String text = loader.toString();
            if (text != null) {
                return text;
            }
        }

        return "<null>";
    }
}
