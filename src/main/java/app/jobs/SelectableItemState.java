/*
 * An item animation snapshot that also records whether the item was selected; the value is fixed
 * at construction.
 */
package app.jobs;

import androidx.recyclerview.widget.RecyclerView;

public final class SelectableItemState extends RecyclerView.ItemAnimator.ItemHolderInfo {

    public final boolean selected;

    public SelectableItemState(boolean selected) {
        this.selected = selected;
    }
}
