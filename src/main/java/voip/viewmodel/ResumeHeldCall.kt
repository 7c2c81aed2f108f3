/*
 * Resumes the first VoIP call other than the active one, but only when the application is active,
 * at most one live audio call has a callStatus other than 1, no cellular call is ongoing, no other
 * app is recording and VoIP calls exist. All conditions are read before the active call is
 * checked, and nothing happens without an active call.
 */
package voip.viewmodel

import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.voip.service.VoipMainManager

internal object ResumeHeldCall {
    operator fun invoke(viewModel: BaseVoIPViewModel) {
        val isAppShown = SmartMsSDK.getInstance().isApplicationActive

        // Calls with callStatus 1 are not counted. For example, two live calls where one has
        // status 1 give a count of 1, which still passes the check.
        val activeCallCount = STWCallApi.allLiveAudioCalls()
            .filter { call: STWVCall ->
                call.callStatus != 1
            }
            .count()

        val cellCallOngoing = STWCallManager.getInstance().existOngoingCellularCall()

        val isOtherAppsRecordingInProgress =
            VoipMainManager.existOtherVoipCallApplicationsRecording()

        val allVoipCalls = STWCallManager.getInstance().allVoipCalls

        viewModel.getActiveCall()?.let { activeCall ->
            if (isAppShown && activeCallCount <= 1 && !cellCallOngoing
                && !isOtherAppsRecordingInProgress && allVoipCalls.isNotEmpty()) {
                allVoipCalls.firstOrNull { call: STWVCall -> call.sessionIdentifier != activeCall.sessionIdentifier }
                    ?.resumeSession()
            }
        }
    }
}
