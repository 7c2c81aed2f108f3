/*
 * Property-change callback for a ContactSelectionViewHolder. On each change of the observed object
 * it logs the selection-mode observable and refreshes the holder with three values: the selector's
 * current selection mode, whether the holder's contact is in the selector's items, and
 * canDeselect.
 */
package app.contact.adapter;

import android.content.Context;
import android.util.Pair;

import androidx.databinding.Observable;

import app.contact.ui2.AdapterSelector;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.collections.CollectionsKt;

public final class SingleContactSelectionCallback extends Observable.OnPropertyChangedCallback {
    public final Context context;
    public final ContactSelectionViewHolder handler;
    public final AdapterSelector item;

    public SingleContactSelectionCallback(AdapterSelector item, ContactSelectionViewHolder handler, Context context) {
        this.item = item;
        this.handler = handler;
        this.context = context;
    }

    @Override // androidx.databinding.Observable.OnPropertyChangedCallback
    public void onPropertyChanged(Observable sender, int propertyId) {
        // sender and propertyId are not read, so any property change refreshes the holder. With no
        // selector, nothing happens.
        if (this.item != null) {
            STWLoggerHelper.LOGGER.i(Pair.create("SingleContactViewHolderKt", "onBindViewHolder"), "CONTACT", "mIsSelectionModeEnabled is changed : " + this.item.selectionEnabled);
            // The contains check runs against the holder's contact at the moment of the change,
            // not at the moment the callback was registered.
            this.handler.updateSelection(this.context, this.item.selectionEnabled.get(), CollectionsKt.contains(this.item.items, this.handler.contact), this.item.canDeselect);
        }
    }
}
