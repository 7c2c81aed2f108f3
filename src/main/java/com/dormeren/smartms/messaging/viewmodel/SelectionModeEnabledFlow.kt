/*
 * Turns the view model's observable selection-mode flag into a cold Flow. A property-changed
 * callback is registered while the flow is collected and removed when collection ends.
 */
package com.dormeren.smartms.messaging.viewmodel

import androidx.databinding.Observable
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal fun MessageActivityViewModel.observeSelectionMode(): Flow<Boolean?> = callbackFlow {
    val callback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            val selectionModeEnabled = isSelectionModeEnabled().get()
            // trySend does not suspend, and a failed send is dropped. No value is emitted until
            // the property first changes.
            trySend(selectionModeEnabled)
        }
    }
    isSelectionModeEnabled().addOnPropertyChangedCallback(callback)
    awaitClose {
        isSelectionModeEnabled().removeOnPropertyChangedCallback(callback)
    }
}
