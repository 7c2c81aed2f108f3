/*
 * Wraps one accessory item view as a RecyclerView row holder, keeping a typed reference so binding
 * code can reach the view without casting.
 */
package app.dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.AccessoryItemView;

public final class AccessoryItemViewHolder extends RecyclerView.ViewHolder {
    public final AccessoryItemView accessoryView;

    public AccessoryItemViewHolder(AccessoryItemView accessoryView) {
        super(accessoryView);
        this.accessoryView = accessoryView;
    }
}
