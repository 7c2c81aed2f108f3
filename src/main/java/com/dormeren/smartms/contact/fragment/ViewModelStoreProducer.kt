/*
 * Returns the ViewModelStore of whatever the owner producer returns, which must implement
 * ViewModelStoreOwner.
 */
package com.dormeren.smartms.contact.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer<T : Any>(private val ownerProducer: () -> T) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
