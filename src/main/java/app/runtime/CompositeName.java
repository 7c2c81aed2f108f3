/*
 * Pairs two NameCacheTwo instances; getName returns the first one's precomputed name without
 * recomputing it.
 */
package app.runtime;

public final class CompositeName extends ClipboardHelper {
    public final NameCacheTwo first;
    public final NameCacheTwo second;

    public CompositeName(NameCacheTwo nameCacheTwo, NameCacheTwo nameCacheTwo2) {
        this.first = nameCacheTwo;
        this.second = nameCacheTwo2;
    }

    @Override
    public final String getName() {
        return this.first.name;
    }
}
