/*
 * View model that forwards a process by its UUID through the process API and reports the outcome
 * to the caller's callback.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWForwardProcessCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import app.dispatch3.OpenIdViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class ProcessListViewModel : OpenIdViewModel() {

    lateinit var dispatcher: CoroutineDispatcher

    /**
     * Forwards the given process through the process API.
     * */
    fun forwardProcess(context: Context, process: STWProcess, callback: STWForwardProcessCallback) {
        // The call runs in viewModelScope, so clearing the view model cancels a forward still in
        // progress; the scope's default Main dispatcher is used.
        viewModelScope.launch {
            STWProcessApi.forwardProcess(context, process.processUUID, callback)
        }
    }
}
