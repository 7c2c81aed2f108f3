/*
 * Lookups keyed by EventListener2 return an ItemIndex, a raw Collection or ItemStats; three more
 * methods return raw sets of pinned items, keys and items.
 */
package app.sort;

import app.reflect.types.ItemIndex;
import app.reflect.types.ItemStats;
import app.lookup.EventListener2;

import java.util.Collection;
import java.util.Set;

public interface ConversationItemSource {
    ItemIndex findIndex(EventListener2 key);

    Collection findItems(EventListener2 key);

    Set getPinnedItems();

    ItemStats findStats(EventListener2 key);

    Set getAllKeys();

    Set getAllItems();
}
