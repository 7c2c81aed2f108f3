package viewmodel

import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.util.VoipCallUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import kotlinx.coroutines.launch
import voip.viewmodel.DisposableViewModel

/**
 * The channel switch of a channel group's details screen: on joins the group's channel call
 * ("group:<groupId>"), off leaves it; an emergency channel call is not left from here.
 */
class ChannelContactDetailsViewModel : DisposableViewModel() {

    fun onChannelSwitchChanged(groupId: Long?, isChecked: Boolean) {
        if (groupId == null) return
        val context = MainApplication.context
        val call = STWCallApi.getCallWithId("group:$groupId")
        STWLoggerHelper.LOGGER.i(
            Pair.create("ChannelContactDetailsViewModel", "onChannelSwitchChanged"), "VOIP|VOIP_Channel",
            "groupId = $groupId, isChecked = $isChecked, connected = ${call != null}"
        )
        if (isChecked) {
            // Setting the switch to the current state also lands here: a connected channel stays as it is.
            if (call != null) return
            viewModelScope.launch {
                val result = STWCallApi.connectToChannel(context, groupId)
                if (result is ApiResult.Error<*>) {
                    result.error?.code?.let { VoipCallUtil.handleLaunchVoIPCallFailed(it, context) }
                }
            }
        } else if (call != null && !(call is STWPTTCall && call.isEmergencyCall)) {
            STWCallApi.stopCall(context, call)
        }
    }
}
