/*
 * Property-change callback that refreshes a ContactDirectoryViewHolder's selection from an
 * AdapterSelector. Unlike the other two selection callbacks, it writes no log entry.
 */
package app.contact.adapter;

import android.content.Context;

import androidx.databinding.Observable;

import app.contact.ui2.AdapterSelector;

import kotlin.collections.CollectionsKt;

public final class ViewHolderSelectionCallback extends Observable.OnPropertyChangedCallback {
    public final Context context;
    public final ContactDirectoryViewHolder handler;
    public final AdapterSelector item;

    public ViewHolderSelectionCallback(AdapterSelector item, ContactDirectoryViewHolder handler, Context context) {
        this.item = item;
        this.handler = handler;
        this.context = context;
    }

    @Override // androidx.databinding.Observable.OnPropertyChangedCallback
    public void onPropertyChanged(Observable sender, int propertyId) {
        // Every property change re-reads the mode, membership and canDeselect. A null selector
        // skips the update.
        if (this.item != null) {
            this.handler.updateSelection(this.context, this.item.selectionEnabled.get(), CollectionsKt.contains(this.item.items, this.handler.contact), this.item.canDeselect);
        }
    }
}
