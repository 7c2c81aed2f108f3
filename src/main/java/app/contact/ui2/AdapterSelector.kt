/*
 * Keeps the set of selected list items and the selection-mode flags for a contact list, and
 * decides what a tap does to them. The selection lives in items: toggleItem, add, reset and
 * setSelectionEnabled change it, and they report changes through the onCountChanged, onItemAdded,
 * onItemRemoved and onContactLimitReached listeners. Items in preselected cannot be unchecked by a
 * tap and are kept when single selection clears the others. selectionEnabled and singleSelection
 * are data-binding observables, so views and flows can watch mode changes. onItemSelected and
 * selectOnDemand use preferences and mode flags to decide whether a click reaches toggleItem.
 */
package app.contact.ui2

import android.content.Context
import android.util.Pair
import androidx.databinding.ObservableBoolean
import app.config7.AppConfig
import preferences.PreferenceHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Constructor values are copied into the properties in init; maxSelection -1 means no limit, and a
 * selectionFilter returning false makes an item unselectable.
 */
class AdapterSelector(
        singleSelection: Boolean = false,
        preselected: List<Any?>? = null,
        selectedItems: List<Any?>? = null,
        isSelection: Boolean = false,
        canDeselect: Boolean = true,
        onCountChanged: ((Int) -> Unit)? = null,
        onItemAdded: ((Any?) -> Unit)? = null,
        onItemRemoved: ((Any?) -> Unit)? = null,
        maxSelection: Int = -1,
        selectionFilter: ((Any?) -> Boolean)? = null,
        autoSwitch: Boolean = false,
        /** Called with maxSelection when an item is refused because the selection is full. */
        onContactLimitReached: ((Int) -> Unit)? = null
) {

    /**
     * The current selection, in the order items were added; rows test membership with contains, so
     * matching relies on the items' equals.
     */
    @JvmField
    var items: MutableList<Any?> = ArrayList()
    @JvmField
    val selectionEnabled = ObservableBoolean(false)
    val singleSelection = ObservableBoolean(false)
    var maxSelection: Int = -1
    @JvmField
    var preselected: List<Any?>? = null
    val autoSwitch = autoSwitch
    @JvmField
    var canDeselect: Boolean = true
    val selectionFilter: ((Any?) -> Boolean)?
    @JvmField
    var onCountChanged: ((Int) -> Unit)? = null
    /**
     * These vals have no initializer and get their one assignment in init.
     */
    val onItemAdded: ((Any?) -> Unit)?
    val onItemRemoved: ((Any?) -> Unit)?
    val onContactLimitReached: ((Int) -> Unit)? = onContactLimitReached


    /**
     * Entering or leaving selection mode always starts from an empty selection, preselected items
     * included; onCountChanged is not called here.
     */
    fun setSelectionEnabled(newValue: Boolean) {
        val sizeBefore = items.size
        items.clear()
        selectionEnabled.set(newValue)
        // set notifies only when the value changes, so notifyChange lets observers see the cleared
        // items even when the flag stays the same, for example true to true with two items
        // selected.
        if (sizeBefore > 0) {
            selectionEnabled.notifyChange()
        }
    }

    init {
        // At this point onCountChanged is still null, so this invoke never fires. Preselected
        // items are added once in total.
        preselected?.let { preselectedVal ->
            items.addAll(preselectedVal)
            this.onCountChanged?.invoke(items.size)
        }
        // From here on the property holds the constructor list; inside init the bare name
        // preselected still refers to the parameter.
        this.preselected = preselected
        preselected?.let {
            this.items.addAll(it.filterNot { p -> items.contains(p) })
        }
        // selectedItems are appended after the preselected ones without checking what items
        // already holds.
        selectedItems?.let { this.items.addAll(it) }
        selectionEnabled.set(isSelection)
        this.canDeselect = canDeselect
        this.selectionFilter = selectionFilter
        this.onCountChanged = onCountChanged
        this.onItemAdded = onItemAdded
        this.onItemRemoved = onItemRemoved
        this.singleSelection.set(singleSelection)
        this.maxSelection = maxSelection
    }

    /**
     * Flips one item's membership and reports it: callback gets true when the item ends up
     * selected and false when it is unchecked, and it is not called when the filter rejects the
     * item or the limit is reached.
     */
    fun toggleItem(item: Any?, callback: ((Boolean) -> Unit)?) {
        // Only an explicit false from the filter blocks; then nothing changes and no listener
        // fires.
        if (selectionFilter != null && selectionFilter?.invoke(item) == false
        ) {
            STWLoggerHelper.LOGGER.d(
                    Pair.create("AdapterSelector", "handleSelection"), "ADAPTER",
                    "cannot select this item"
            )
        } else if (items.contains(item)) {
            if (preselected?.contains(item) == true) {
                STWLoggerHelper.LOGGER.d(
                        Pair.create("AdapterSelector", "handleSelection $preselected"),
                        "ADAPTER",
                        "this item cannot be unchecked"
                )
                callback?.invoke(true)
            } else {
                STWLoggerHelper.LOGGER.d(
                        Pair.create("AdapterSelector", "handleSelection"), "ADAPTER",
                        "this item has been be unchecked"
                )
                items.remove(item)
                onCountChanged?.invoke(items.size)
                onItemRemoved?.invoke(item)
                callback?.invoke(false)
            }
        } else {
            STWLoggerHelper.LOGGER.d(
                    Pair.create("AdapterSelector", "handleSelection"), "ADAPTER",
                    "this item has been checked with " +
                            "single selection : ${singleSelection.get()}")

            // Single selection clears all earlier unlocked items before adding the new one.
            if (singleSelection.get()) {
                // Preselected items survive the clear, so with one preselected item single
                // selection ends up holding two.
                val cleared = items.filter { preselected?.contains(it) != true }
                items.removeAll(cleared)
                selectionEnabled.set(true)
                if (cleared.isNotEmpty()) selectionEnabled.notifyChange()
                cleared.forEach { onItemRemoved?.invoke(it) }
            }


            // Example: with maxSelection 3 and 3 items, the new item is refused and
            // onContactLimitReached(3) is called; with 2 items it is added.
            if (maxSelection == -1 || items.size < maxSelection) {
                items.add(item)
                onItemAdded?.invoke(item)
                callback?.invoke(true)
            }
            else {
                onContactLimitReached?.invoke(maxSelection)
            }

            // Fires on both outcomes, so the count is reported even when the item was refused.
            onCountChanged?.invoke(items.size)
        }
    }

    /**
     * Returns true when selection consumed the click; ContactsAdapter then skips its own click
     * listener.
     */
    fun onItemSelected(context: Context, item: Any, callback: ((Boolean) -> Unit)?, fromLongClick: Boolean): Boolean {
        val RES_ARCHIVE = 3
        // The mode falls back to AppConfig.pageSize when unset; in mode RES_ARCHIVE a long click
        // is handled only when instant PTT single selection is on and selection mode is active.
        val selectMode = PreferenceHelper.getPreferences(context).getInt("id_action_on_contact_selection", AppConfig.pageSize)
        val instantPTTMultiSelect = PreferenceHelper.getPreferences(context).getBoolean("INSTANT_PTT_MULTI_SELECTION", false)
        val instantPTTSingleSelect = PreferenceHelper.getPreferences(context).getBoolean("INSTANT_PTT", AppConfig.showContactBadge)
        return when {
            fromLongClick && (!instantPTTSingleSelect || !selectionEnabled.get()) && selectMode == RES_ARCHIVE -> {
                return false
            }
            // With instant PTT multi selection on, a long click is never consumed here.
            fromLongClick && instantPTTMultiSelect -> false
            selectionEnabled.get() -> {
                toggleItem(item, callback)
                true
            }
            else -> false
        }
    }

    /**
     * A short tap with autoSwitch set switches selection mode on, which empties items, and makes
     * the contact the first selected item; otherwise this returns false and changes nothing.
     */
    fun selectOnDemand(contact: Any?, callback: ((Boolean) -> Unit)?, fromLongClick: Boolean): Boolean {
        if (selectionEnabled.get()) return false
        if (!fromLongClick && autoSwitch) {
            setSelectionEnabled(true)
            toggleItem(contact, callback)
            return true
        }
        return false
    }

    /** Empties the selection, so it starts over; the count listener hears 0. */
    fun reset() {
        items.clear()
        onCountChanged?.invoke(items.size)
    }

    /** Forgets the preselection: the items stay selected but can now be unchecked. */
    fun resetPreselected() {
        preselected = null
    }

    /** Selects the item from outside the list (e.g. a contact invited meanwhile), once. */
    fun add(item: Any?) {
        // Unlike toggleItem, this skips the filter, maxSelection and single-selection clearing.
        if (items.contains(item)) return
        items.add(item)
        onItemAdded?.invoke(item)
        onCountChanged?.invoke(items.size)
    }
}
