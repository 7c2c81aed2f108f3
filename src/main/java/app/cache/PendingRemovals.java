/*
 * Collects keys in an insertion-ordered set and later deletes them together from the entries map
 * of the preference holder given to the constructor, which holder and store both point to.
 */
package app.cache;

import app.maps.ContactCache;
import app.maps.ContactIndex;
import app.maps.ContactStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import app.prefs.AlfrescoPreferenceHolder;

public final class PendingRemovals {
    public ContactCache contactCache;
    public ContactIndex contactIndex;
    public ContactStore contactStore;
    public final AlfrescoPreferenceHolder holder;
    public final AlfrescoPreferenceHolder store;
    public final LinkedHashSet pendingKeys;

    public PendingRemovals(AlfrescoPreferenceHolder holder) {
        this.holder = holder;
        this.store = holder;
        this.pendingKeys = new LinkedHashSet();
    }

    // Removes every pending key from the store's entries, then empties the pending set.
    public final void clearPending() {
        Iterator<Object> it = this.pendingKeys.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            AlfrescoPreferenceHolder target = this.store;
            target.getClass();
            AlfrescoPreferenceHolder.requireKey(next);
            ((HashMap) target.entries).remove(next);
        }
        // Reached only after every key is processed: if requireKey or remove throws midway, keys
        // already removed stay gone and the whole set stays pending.
        this.pendingKeys.clear();
    }
}
