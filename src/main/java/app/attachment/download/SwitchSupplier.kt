/*
 * Maps an integer kind to one of many unrelated values or side effects, so SwitchSupplier(n) can
 * be passed wherever a () -> Any? is expected. The branch runs again on each invoke, so kinds 3,
 * 21, 22 and 23 build a new object every call unless the caller caches the result. Kinds 8 to 20
 * only write a debug line. Any kind not listed, negative or above 28, falls to
 * ThreadViewModel.factory.
 */
package app.attachment.download

import android.media.AudioManager
import android.os.Build
import android.util.Pair
import app.audio2.NewApiAudioHelper
import app.audio2.OldApiAudioHelper
import app.coroutine.ops.EmergencyRepository
import app.media.AudioHelper
import app.media.AudioOutputManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.messaging.activity.BaseMessageActivity
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel
import com.dormeren.smartms.schedulingcore.logger.Logger as SchedulingLogger
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import core.SdkEnvironment

/**
 * kind is fixed at construction and selects the branch on every invoke.
 */
class SwitchSupplier(val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        // Reading instance forces the listener's companion object to initialise. The branch then
        // returns Unit.
        0 -> {
            AttachmentDownloadListener.instance
            Unit
        }
        1 -> null
        // The non-null cast throws if the audio service lookup returns null.
        2 -> SdkEnvironment.sdkState.context.getSystemService("audio") as AudioManager
        3 -> {
            val audioManager = AudioOutputManager.lazyAudioRouter.value
            // On API 31 the new-API helper is chosen, and on 30 the old one. Both wrap the same
            // router, which the Lazy computes once.
            if (Build.VERSION.SDK_INT >= 31) {
                STWLoggerHelper.LOGGER.i(Pair.create("AudioHelperImpl", "audioHelperBuilder"), "VOIP_AUDIO", "This device is running with android version of level 31 or more")
                NewApiAudioHelper(audioManager)
            } else {
                STWLoggerHelper.LOGGER.i(Pair.create("AudioHelperImpl", "audioHelperBuilder"), "VOIP_AUDIO", "This device is running with android version less than 31")
                OldApiAudioHelper(audioManager)
            }
        }
        // Kinds 4 to 7 pass the outputs in the order 1, 4, 3, 2, not ascending. Keep this mapping
        // when renumbering.
        4 -> AudioHelper.instance.redirectAudioOutput(1)
        5 -> AudioHelper.instance.redirectAudioOutput(4)
        6 -> AudioHelper.instance.redirectAudioOutput(3)
        7 -> AudioHelper.instance.redirectAudioOutput(2)
        // Kinds 8 to 20 differ only in the log tag. Kinds 9 and 11 share a tag, as do 16 and 17.
        8 -> Logger.d(Pair.create("AudioSink", "acceptFlowCall"), "VOIP", "awaitClose ")
        9 -> Logger.d(Pair.create("AudioSink", "connectFlowChannel"), "VOIP", "awaitClose ")
        10 -> Logger.d(Pair.create("AudioSink", "joinAudioConferenceCall"), "VOIP", "awaitClose ")
        11 -> Logger.d(Pair.create("AudioSink", "connectFlowChannel"), "VOIP", "awaitClose ")
        12 -> Logger.d(Pair.create("AudioSink", "startCallOut"), "VOIP", "awaitClose ")
        13 -> Logger.d(Pair.create("AudioSink", "startConferenceCall"), "VOIP", "awaitClose ")
        14 -> Logger.d(Pair.create("AudioSink", "startEmergencyAmbientListeningCall"), "VOIP", "awaitClose ")
        15 -> Logger.d(Pair.create("AudioSink", "startFreeCall"), "VOIP", "awaitClose ")
        16 -> Logger.d(Pair.create("AudioSink", "startFLOWCall"), "VOIP", "awaitClose ")
        17 -> Logger.d(Pair.create("AudioSink", "startFLOWCall"), "VOIP", "awaitClose ")
        18 -> Logger.d(Pair.create("AudioSink", "startPTTEmergency"), "VOIP", "awaitClose ")
        19 -> Logger.d(Pair.create("AudioSink", "startPTTEmergencyWithConnectedChannel"), "VOIP", "awaitClose ")
        20 -> Logger.d(Pair.create("AudioSink", "startVideoCall"), "VOIP", "awaitClose ")
        // A new repository is built on each call.
        21 -> EmergencyRepository()
        // 22 and 23 are ApiClient's two lazy initialisers (its Gson, then its logging HTTP client).
        22 -> GsonBuilder().create()
        // HEADERS level logs request and response lines with their headers but not bodies, sent to
        // the scheduling logger under "ApiClient".
        23 -> OkHttpClient().newBuilder().addInterceptor(
            HttpLoggingInterceptor { message -> SchedulingLogger.debug("ApiClient", message) }
                .apply { level = HttpLoggingInterceptor.Level.HEADERS }
        ).build()
        // Logs the end-session redirect and returns null, like kind 1.
        24 -> {
            Logger.d(Pair.create("LoginManager", "tryToLogOutFromOpenID"), "OID|OIDC|OpenID|OPEN_ID_CONNECT", "Redirect OID end session to the app")
            null
        }
        // Kinds 25 to 27 delegate to BaseMessageActivity helpers and return their results.
        25 -> BaseMessageActivity.noOpResultAction()
        26 -> BaseMessageActivity.emptyGalleryAction()
        27 -> BaseMessageActivity.createViewModelFactory()
        // 28 and above: the ThreadViewModel factory of ListConversationByGroupActivityKt and
        // SelectedConversationActivity (`by viewModels { ThreadViewModel.factory }`).
        28 -> ThreadViewModel.factory
        else -> ThreadViewModel.factory
    }
}
