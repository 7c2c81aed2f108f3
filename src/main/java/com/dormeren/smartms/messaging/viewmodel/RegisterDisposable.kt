/*
 * Passes the disposable straight to the view model's addDisposable, with no other handling.
 */
package com.dormeren.smartms.messaging.viewmodel

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable

internal fun ThreadViewModel.registerDisposable(disposable: Disposable) {
    addDisposable(disposable)
}
