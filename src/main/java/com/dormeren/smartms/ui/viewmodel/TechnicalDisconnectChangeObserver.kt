/*
 * Logs each technical-disconnect flag it receives and posts it to the given view model's
 * _technicalDisconnectChangeLiveData, so observers of that data get the latest value.
 */
package com.dormeren.smartms.ui.viewmodel

import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger

class TechnicalDisconnectChangeObserver(
    private val viewModel: BaseViewModel
) : ((Boolean) -> Unit) {

    override fun invoke(isTechnicalDisconnected: Boolean) {
        Logger.d(Pair.create("BaseViewModel", "subscribeForTechnicalDisconnectChanges"), "CONTACT", " isTechnicalDisconnected = $isTechnicalDisconnected")
        viewModel._technicalDisconnectChangeLiveData.postValue(isTechnicalDisconnected)
    }
}
