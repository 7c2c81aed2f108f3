/*
 * ProgressDialogs subclass holding one SortableItem, fixed at construction and never reassigned.
 */
package app.sort;

import app.descriptors.model.SortableItem;
import app.giphy.util.ProgressDialogs;

public final class ItemKey extends ProgressDialogs {
    public final SortableItem item;

    public ItemKey(SortableItem item) {
        this.item = item;
    }
}
