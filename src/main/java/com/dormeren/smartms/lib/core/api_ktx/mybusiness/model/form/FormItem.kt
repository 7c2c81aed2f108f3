package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import androidx.lifecycle.viewModelScope

import callbackapi.OperationCallback
import callcontrol.CallControlViewModel

import com.dormeren.smartms.contact.activity.InviteExternalUserActivity
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback

import kotlinx.coroutines.launch
import picker.ItemPickerFragment
import pickerutil.PickerResultHandler

/**
 * Deferred action selected by [type]; [value] is the object the action works on.
 */
class FormItem(
        @JvmField val value: Any?,
        @JvmField val type: Int
) : () -> Any? {

    /**
     * This constructor fixes type to 2, so invoke calls onSuccess on the callback.
     */
    constructor(callback: SettingsRequestCallback?, label: String) : this(callback, 2)

    /**
     * Each call re-runs the action. A value whose class does not match type fails with
     * ClassCastException, and branches with no result return Unit.
     */
    override fun invoke(): Any? {
        val target = value
        return when (type) {
            // A null callback is allowed and does nothing.
            2 -> {
                (target as SettingsRequestCallback?)?.onSuccess()
                Unit
            }
            4 -> {
                (target as OperationCallback?)?.onSuccess()
                Unit
            }
            6 -> {
                val fragment = target as ItemPickerFragment
                val items = fragment.pickerResult?.items
                // The picker is dismissed and items delivered only when a result exists. Otherwise
                // it stays open.
                if (items != null) {
                    fragment.dismissPicker()
                    PickerResultHandler.deliverItems(fragment, items)
                }
                Unit
            }
            8 -> {
                // The phone field's watcher: like the other invite inputs' watchers
                // (InviteInputTextWatcher), an edit re-checks the send button.
                (target as InviteExternalUserActivity).updateSendButtonState()
                Unit
            }
            12 -> {
                // The target (the task that changed the contacts, e.g. DeleteSubscribersTask) is
                // not used: the contact and phone caches are reset.
                ContactDataProvider.getInstance()
                ContactDataProvider.contactCache.reset()
                PhoneDataProvider.getInstance()
                PhoneDataProvider.cache.reset()
                PhoneDataProvider.idByInternationalNumber.clear()
                Unit
            }
            18 -> {
                val viewModel = target as CallControlViewModel
                // The refresh runs asynchronously, so invoke returns before it finishes. It is
                // cancelled when the view model is cleared.
                viewModel.viewModelScope.launch { viewModel.refreshState() }
                Unit
            }
            19 -> target as List<*>
            // Kinds 0, 1, 3, 5, 7, 9-11, 13-17, 20 and up are built nowhere; their branches were dropped.
            else -> Unit
        }
    }
}
