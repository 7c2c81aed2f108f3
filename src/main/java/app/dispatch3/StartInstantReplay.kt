/*
 * Starts instant replay of the last burst only when nobody is talking. The talking check runs on
 * Dispatchers.Default and its result is logged. When it returns false, visibleState is set to
 * false and the audio player receives the burst's duration and file name. When it returns true,
 * nothing changes.
 */
package app.dispatch3

import android.util.Pair
import app.attachment6.AttachmentAudioPlayer
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWLastPTTBurst
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SearchViewModel.startInstantReplay(currentReplayData: STWLastPTTBurst){
    @Suppress("UNCHECKED_CAST")
    val iAmTalkingOrOtherOneTalking: Boolean = withContext(Dispatchers.Default, IsAnyoneTalkingCheck(2, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Boolean)
    STWLoggerHelper.LOGGER.v(Pair.create("InstantReplayDetailViewModel", "startInstantReplay"),"VOIP","iAmTalkingOrOtherOneTalking = $iAmTalkingOrOtherOneTalking")
    if(!iAmTalkingOrOtherOneTalking) {
        this.visibleState.value = false
        AttachmentAudioPlayer.getInstance()
            .setAudioDuration(currentReplayData.burstDuration.toInt(), currentReplayData.fileName)
    }
}
