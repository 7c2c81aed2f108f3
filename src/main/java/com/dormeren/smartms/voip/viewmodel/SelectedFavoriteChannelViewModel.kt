/*
 * Adds favorite-list editing to the VoIP channel list view model. One call passes the ids to add
 * and the ids to remove to the call API together. It runs in viewModelScope, so it is cancelled
 * when the view model is cleared.
 */
package com.dormeren.smartms.voip.viewmodel

import android.content.Context
import android.util.Pair

import androidx.lifecycle.viewModelScope

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

import kotlinx.coroutines.launch

private const val CLASS_NAME = "SelectedFavoriteChannelViewModel"

class SelectedFavoriteChannelViewModel : VoipChannelListViewModel() {

    fun updateFavoriteChannel(
        context: Context,
        selectedChannelIds: List<Long>,
        unselectedChannelIds: List<Long>,
        callback: ((ApiResult<*>) -> Unit)? = null
    ) {
        viewModelScope.launch {
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "updateFavoriteChannel"),
                "VOIP|VOIP_Channel",
                "add or  remove channels to favorite list  "
            )
            // The wrapper lambda takes Any? and casts each result to ApiResult before calling the
            // caller's typed callback. A null callback passes null through to the API.
            STWCallApi.updateFavoriteChannel(context, selectedChannelIds, unselectedChannelIds, callback?.let { cb -> { result: Any? -> cb(result as ApiResult<*>) } })
        }
    }
}
