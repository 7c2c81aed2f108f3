/*
 * Abstract base for contact rows in a RecyclerView. Subclasses bind a contact, a search query and
 * a flag to the row, highlight the query, register with an AdapterSelector and redraw selection
 * state. The public contact field holds the bound contact, which the selection callbacks read.
 */
package app.contact.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.contact.ui2.AdapterSelector;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;

public abstract class ContactViewHolder extends RecyclerView.ViewHolder {
    public static final int ITEM_VIEW_TYPE = 0;
    public STWContact contact;

    public abstract View bind(Context context, STWContact contact, String query, Boolean flag);

    public abstract void highlightSearchContent(Context context, String query);

    public abstract void registerForSelectionCallback(Context context, AdapterSelector adapterSelector);

    /**
     * The selected flag is worked out by the callers from the selector's item list, and
     * canDeselect is passed through from the selector.
     */
    public abstract void updateSelection(Context context, boolean selectionEnabled, boolean selected, boolean canDeselect);

    public ContactViewHolder(View itemView) {
        super(itemView);
    }
}
