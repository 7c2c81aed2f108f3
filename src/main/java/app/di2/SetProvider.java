/*
 * Provider that turns a set of providers into one set of their values on the first get. After that
 * it serves the set read-only.
 */
package app.di2;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SetProvider implements inject.Provider {
    public volatile Set<inject.Provider> pendingProviders;
    public volatile Set<Object> resolvedSet;

    @Override
    public final Object get() {
        // The check on the volatile field is repeated under the lock, so each pending provider
        // runs only once. pendingProviders must be non-null at that first call.
        if (this.resolvedSet == null) {
            synchronized (this) {
                if (this.resolvedSet == null) {
                    Set<Object> set = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    synchronized (this) {
                        Iterator it = this.pendingProviders.iterator();
                        while (it.hasNext()) {
                            inject.Provider provider = (inject.Provider) it.next();
                            // Equal values collapse into one element. A null value throws, because
                            // a set backed by ConcurrentHashMap rejects null.
                            set.add(provider.get());
                        }
                        this.pendingProviders = null;
                        this.resolvedSet = set;
                    }
                }
            }
        }
        // Returns a new unmodifiable view on every call.
        return Collections.unmodifiableSet(this.resolvedSet);
    }

}
