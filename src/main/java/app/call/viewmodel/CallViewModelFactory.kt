/*
 * Builds the view model for one call session and picks the repository and view model classes from
 * an integer type. Each branch looks up the session id in a shared cache and creates that type's
 * repository when none is found. It then stores the repository under the same id and wraps it in
 * the matching view model. A later factory for the same session id gets the cached object back, so
 * both share its state. The cast to the expected repository class throws if that id was cached
 * with a different kind.
 */
package app.call.viewmodel

import app.ptt.viewmodel.PttInviteViewModel
import ambient.listening.AmbientListeningRepository
import ambient.listening.viewmodel.AmbientListeningViewModel
import android.content.Context
import android.util.Pair
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import freecall.FreeCallRepository as AudioCallRepository
import app.call.freecall.ComponentHolder as AudioCallViewModel
import app.voip.onetoone.ViewModelCache as CallSessions
import app.brarotec.ChannelRepository
import app.call.outgoing2.ServiceWrapper
import app.callhandler.CallOutHandler
import app.brarotec.DMChannelRepository
import app.calls.ChannelCallViewModel
import app.calls.DMChannelCallViewModel
import app.db.coroutine.ConferenceInteractor
import ptt.PttRepository as PttInviteRepository
import app.call.CallVideoViewModel as VideoCallRepository
import app.viewmodel.ServiceClient as VideoCallViewModel
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import ptt.PttRepository
import videostreaming.VideoStreamingViewModel
import app.call.video2.VideoStreamRepository
import voip.conference.ConferenceViewModel

class CallViewModelFactory(
    private val context: Context,
    private val type: Int,
    private val sessionId: String
) : ViewModelProvider.Factory {
    // Each branch reuses the session registered for the session id, or registers a new one.
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (type) {
        PTT_INVITE -> {
            // put runs even when the repository came from the cache; in that case it stores the
            // same object again.
            val repository = CallSessions.get(sessionId) ?: PttInviteRepository(context, sessionId)
            CallSessions.put(sessionId, repository)
            // modelClass is ignored, because type alone fixes the class returned. The cast to T is
            // unchecked, so a mismatch shows up only where the caller uses the result.
            PttInviteViewModel(repository as PttInviteRepository) as T
        }
        VIDEO_CALL -> {
            val repository = CallSessions.get(sessionId) ?: VideoCallRepository(context, sessionId)
            CallSessions.put(sessionId, repository)
            VideoCallViewModel(repository as VideoCallRepository) as T
        }
        AUDIO_CONF -> {
            // This is the only branch that logs the lookup, at debug level.
            STWLoggerHelper.LOGGER.d(
                Pair.create("AudioConfVMFactory", "getViewModelFromSessionId"),
                "VOIP",
                " find audio conf with sessionId $sessionId"
            )
            val repository = CallSessions.get(sessionId) ?: ConferenceInteractor(context, sessionId)
            CallSessions.put(sessionId, repository)
            ConferenceViewModel(repository as ConferenceInteractor) as T
        }
        AUDIO_CALL -> {
            val repository = CallSessions.get(sessionId) ?: AudioCallRepository(context, sessionId)
            CallSessions.put(sessionId, repository)
            AudioCallViewModel(repository as AudioCallRepository) as T
        }
        AMBIENT_LISTENING -> {
            val repository = CallSessions.get(sessionId) ?: AmbientListeningRepository(context, sessionId)
            CallSessions.put(sessionId, repository)
            AmbientListeningViewModel(repository as AmbientListeningRepository) as T
        }
        CHANNEL_CALL -> {
            // The repository class depends on whether direct mode is active when the view model is
            // created. A session cached while the other mode was active fails the cast.
            val viewModel = if (!STWCallApi.isDirectModeActive()) {
                val repository = CallSessions.get(sessionId) ?: ChannelRepository(context, sessionId)
                CallSessions.put(sessionId, repository)
                ChannelCallViewModel(repository as ChannelRepository)
            }
            else {
                val repository = CallSessions.get(sessionId) ?: DMChannelRepository(context, sessionId)
                CallSessions.put(sessionId, repository)
                DMChannelCallViewModel(repository as DMChannelRepository)
            }
            viewModel as T
        }
        // PTT (7) has no branch of its own, so it falls to else along with any unknown value.
        CALL_OUT -> {
            val repository = CallSessions.get(sessionId) ?: CallOutHandler(context, sessionId)
            CallSessions.put(sessionId, repository)
            ServiceWrapper(repository as CallOutHandler) as T
        }
        VIDEO_STREAMING -> {
            val repository = CallSessions.get(sessionId) ?: VideoStreamRepository(context, sessionId)
            CallSessions.put(sessionId, repository)
            VideoStreamingViewModel(repository as VideoStreamRepository) as T
        }
        else -> {
            // PttInviteRepository is an import alias of PttRepository, so this branch builds the
            // same objects as PTT_INVITE.
            val repository = CallSessions.get(sessionId) ?: PttRepository(context, sessionId)
            CallSessions.put(sessionId, repository)
            PttInviteViewModel(repository as PttRepository) as T
        }
    }
    /**
     * These are the type codes passed in. CallViewModelProvider keeps its own codes and maps them
     * to these.
     */
    companion object {
        const val PTT_INVITE = 0
        const val VIDEO_CALL = 1
        const val AUDIO_CONF = 2
        const val AUDIO_CALL = 3
        const val AMBIENT_LISTENING = 4
        const val CHANNEL_CALL = 5
        const val VIDEO_STREAMING = 6
        const val PTT = 7
        const val CALL_OUT = 8
    }
}
