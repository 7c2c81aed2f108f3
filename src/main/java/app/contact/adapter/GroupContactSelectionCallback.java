/*
 * Property-change callback that keeps one ContactEntryViewHolder's selection display in step with
 * an AdapterSelector. On a change it logs the selection-mode observable and pushes the current
 * mode, whether the holder's contact is selected, and the selector's canDeselect flag to the
 * holder.
 */
package app.contact.adapter;

import android.content.Context;
import android.util.Pair;

import androidx.databinding.Observable;

import app.contact.ui2.AdapterSelector;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.collections.CollectionsKt;

public final class GroupContactSelectionCallback extends Observable.OnPropertyChangedCallback {
    public final Context context;
    public final ContactEntryViewHolder handler;
    public final AdapterSelector item;

    public GroupContactSelectionCallback(AdapterSelector item, ContactEntryViewHolder handler, Context context) {
        this.item = item;
        this.handler = handler;
        this.context = context;
    }

    @Override // androidx.databinding.Observable.OnPropertyChangedCallback
    public void onPropertyChanged(Observable sender, int propertyId) {
        // Neither sender nor propertyId is read, so a change to any property triggers a full
        // refresh. A null selector turns every change into a no-op.
        if (this.item != null) {
            STWLoggerHelper.LOGGER.i(Pair.create("GroupContactViewHolderKt", "onBindViewHolder"), "CONTACT", "mIsSelectionModeEnabled is changed: " + this.item.selectionEnabled);
            // Membership is a linear contains over the selector's items for the holder's current
            // contact, so a recycled holder shows the state of whatever contact it was last bound
            // to.
            this.handler.updateSelection(this.context, this.item.selectionEnabled.get(), CollectionsKt.contains(this.item.items, this.handler.contact), this.item.canDeselect);
        }
    }
}
