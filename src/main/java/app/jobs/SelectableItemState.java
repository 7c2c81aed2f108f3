package app.jobs;

import androidx.recyclerview.widget.e0_2;

/**
 * Carries only whether an item is selected; the value is fixed at construction.
 */
public final class SelectableItemState extends e0_2 {

    public final boolean selected;

    public SelectableItemState(boolean selected) {
        this.selected = selected;
    }
}
