/*
 * Turns CallManager's callback-based call operations into cold Kotlin flows of STWAudioSink
 * events. Each method wraps one CallManager entry point in callbackFlow and passes an
 * AudioSinkCallCallback whose lambda pushes each STWAudioSinkCall result into the flow with
 * trySend. The call starts only when a collector subscribes, and it starts again on each new
 * collection, so collecting one flow twice issues two CallManager requests. No method closes the
 * channel itself, so a flow ends only when its collector cancels. awaitClose keeps the producer
 * alive until then and writes one debug line under the "VOIP" category.
 */
package com.dormeren.smartms.lib.core.internal_ktx.call

import android.content.Context
import android.util.Pair
import app.call5.CallManager
import com.dormeren.smartms.lib.core.api.call.FallbackCallback
import com.dormeren.smartms.lib.core.api_ktx.call.sink.STWAudioSink
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import app.messaging2.AudioSinkCallCallback
import com.dormeren.smartms.lib.core.api_ktx.call.sink.STWAudioSinkCall
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Exposes the call start/join/accept operations as flows of [STWAudioSink] events.
 */
object AudioSink {

    /**
     * Starts a channel call for channelId on each collection; isVisitorChannel is passed to
     * CallManager unchanged.
     */
    internal fun connectFlowChannel(
        context: Context,
        channelId: String,
        isVisitorChannel: Boolean,
    ): Flow<STWAudioSink> = callbackFlow {
        // The lambda sends STWAudioSinkCall values into a Flow<STWAudioSink>, which type-checks
        // only because STWAudioSinkCall is a subtype of STWAudioSink. trySend does not suspend, so
        // the callback never waits for a slow collector.
        CallManager.startChannelCall(
            context,
            channelId,
            isVisitorChannel,
            AudioSinkCallCallback({ result: STWAudioSinkCall -> trySend(result) }))
        // Suspends the producer until the collector cancels; without awaitClose, callbackFlow
        // would fail as soon as the block returned. The lambda only logs and does not detach the
        // callback from CallManager.
        awaitClose {
            Logger.d(
                Pair.create("AudioSink", "connectFlowChannel"),
                "VOIP",
                "awaitClose ",
            )
        }
    }

    /**
     * Joins the push-to-talk call of an existing thread identified by threadId.
     */
    internal fun joinPTTCall(
        context: Context,
        threadId: String,
    ): Flow<STWAudioSink> = callbackFlow {
        CallManager.joinPTTCall(
            context,
            threadId,
            AudioSinkCallCallback({ result: STWAudioSinkCall -> trySend(result) }))
        // Logs its close under the same tag pair as connectFlowChannel, so the log line alone does
        // not show which of the two flows closed.
        awaitClose {
            Logger.d(
                Pair.create("AudioSink", "connectFlowChannel"),
                "VOIP",
                "awaitClose ",
            )
        }
    }

    /**
     * Joins the audio conference on threadId and emits the sink events the callback reports.
     */
    internal fun joinAudioConferenceCall(
        context: Context,
        threadId: String,
    ): Flow<STWAudioSink> = callbackFlow {
        CallManager.joinAudioConferenceCall(context,
                threadId, AudioSinkCallCallback({ result: STWAudioSinkCall -> trySend(result) }))
        awaitClose {
            Logger.d(
                Pair.create("AudioSink", "joinAudioConferenceCall"),
                "VOIP",
                "awaitClose ",
            )
        }
    }

    /**
     * Starts an emergency ambient-listening call; threadId, threadName and priority go to
     * CallManager as given, and this code does not check their range.
     */
    internal fun startEmergencyAmbientListeningCall(
        context: Context,
        threadId: String,
        threadName: String,
        priority: Int,
    ): Flow<STWAudioSink> = callbackFlow {
        CallManager.startEmergencyAmbientListeningCall(
            context,
            threadId,
            threadName,
            priority,
            AudioSinkCallCallback({ result: STWAudioSinkCall -> trySend(result) }))
        awaitClose {
            Logger.d(
                Pair.create("AudioSink", "startEmergencyAmbientListeningCall"),
                "VOIP",
                "awaitClose ",
            )
        }
    }

    /**
     * Places an outgoing call to user; isAnonymous is passed through without being read here.
     */
    internal fun startCallOut(
        context: Context,
        user: String,
        isAnonymous: Boolean,
    ): Flow<STWAudioSink> = callbackFlow {
        CallManager.startCallOut(context,
            user,
            isAnonymous, AudioSinkCallCallback({ result: STWAudioSinkCall -> trySend(result) }))
        awaitClose {
            Logger.d(
                Pair.create("AudioSink", "startCallOut"),
                "VOIP",
                "awaitClose ",
            )
        }
    }

    /**
     * Starts a video call to user at the given priority, yet still reports through the same
     * audio-sink callback type as the audio-only calls.
     */
    internal fun startVideoCall(
        context: Context,
        user: String,
        priority: Int,
    ): Flow<STWAudioSink> = callbackFlow {
        CallManager.startVideoCall(context,
            user,
            priority, AudioSinkCallCallback({ result: STWAudioSinkCall -> trySend(result) }))
        awaitClose {
            Logger.d(
                Pair.create("AudioSink", "startVideoCall"),
                "VOIP",
                "awaitClose ",
            )
        }
    }

    /**
     * Starts a free call to user; apart from the CallManager method it calls, it matches
     * startVideoCall.
     */
    internal fun startFreeCall(
        context: Context,
        user: String,
        priority: Int,
    ): Flow<STWAudioSink> = callbackFlow {
        CallManager.startFreeCall(context,
            user,
            priority, AudioSinkCallCallback({ result: STWAudioSinkCall -> trySend(result) }))
        awaitClose {
            Logger.d(
                Pair.create("AudioSink", "startFreeCall"),
                "VOIP",
                "awaitClose ",
            )
        }
    }

    /**
     * Emergency push-to-talk toward recipients. Here fallback is non-null, while startPTTEmergency
     * accepts null.
     */
    internal fun startPTTEmergencyWithConnectedChannel(
        context: Context,
        recipients: String,
        threadName: String?,
        priority: Int,
        fallback: FallbackCallback,
    ): Flow<STWAudioSink> = callbackFlow {
        // The callback and fallback are separate arguments, so any fallback handling happens
        // inside CallManager and is not emitted on this flow.
        CallManager.startPttEmergencyWithConnectedChannel(context,
            recipients,
            threadName,
            priority,
            AudioSinkCallCallback({ result: STWAudioSinkCall -> trySend(result) }),
            fallback)
        awaitClose {
            Logger.d(
                Pair.create("AudioSink", "startPTTEmergencyWithConnectedChannel"),
                "VOIP",
                "awaitClose ",
            )
        }
    }

    /**
     * Emergency push-to-talk with no recipient list. needRequestMediaBurst and the nullable
     * fallback are passed through unchanged.
     */
    internal fun startPTTEmergency(
        context: Context,
        threadName: String,
        priority: Int,
        needRequestMediaBurst: Boolean,
        fallback: FallbackCallback?,
    ): Flow<STWAudioSink> = callbackFlow {
        CallManager.startPttEmergency(context,
            threadName,
            priority,
            needRequestMediaBurst,
            AudioSinkCallCallback({ result: STWAudioSinkCall -> trySend(result) }),
            fallback)
        awaitClose {
            Logger.d(
                Pair.create("AudioSink", "startPTTEmergency"),
                "VOIP",
                "awaitClose ",
            )
        }
    }

    /**
     * Overload for an explicit user list. It goes to startPttCallForUsers, while the threadId
     * overload below goes to startPttCallIfLoggedIn.
     */
    internal fun startPTTCall(
        context: Context,
        users: Array<String>,
        threadName: String?,
        priority: Int,
        forOnlyAvailableRecipients: Boolean,
        floorRequestOnInvite: Boolean,
    ): Flow<STWAudioSink> = callbackFlow {
        CallManager.startPttCallForUsers(
            context,
            users,
            threadName,
            priority,
            forOnlyAvailableRecipients,
            floorRequestOnInvite,
            AudioSinkCallCallback({ result: STWAudioSinkCall -> trySend(result) }))
        // Both startPTTCall overloads log under the same "startFLOWCall" tag, so their close lines
        // look identical.
        awaitClose {
            Logger.d(
                Pair.create("AudioSink", "startFLOWCall"),
                "VOIP",
                "awaitClose ",
            )
        }
    }

    /**
     * Overload keyed by an existing threadId; it takes no threadName because the thread already
     * exists.
     */
    internal fun startPTTCall(
        context: Context,
        threadId: String,
        priority: Int,
        forOnlyAvailableRecipients: Boolean,
        floorRequestOnInvite: Boolean,
    ): Flow<STWAudioSink> = callbackFlow {
        CallManager.startPttCallIfLoggedIn(
                context,
                threadId,
                priority,
                forOnlyAvailableRecipients,
                floorRequestOnInvite,
                AudioSinkCallCallback({ result: STWAudioSinkCall -> trySend(result) }))
        awaitClose {
            Logger.d(
                Pair.create("AudioSink", "startFLOWCall"),
                "VOIP",
                "awaitClose ",
            )
        }
    }

    /**
     * Starts a conference with users. This code does not check whether users is empty; the array
     * goes to CallManager as is.
     */
    internal fun startConferenceCall(
        context: Context,
        users: Array<String>,
        threadName: String?,
        priority: Int,
        forOnlyAvailableRecipients: Boolean,
    ): Flow<STWAudioSink> = callbackFlow {
        CallManager.startConferenceCallIfLoggedIn(context,
            users,
            threadName,
            priority,
            forOnlyAvailableRecipients, AudioSinkCallCallback({ result: STWAudioSinkCall -> trySend(result) }))
        awaitClose {
            Logger.d(
                Pair.create("AudioSink", "startConferenceCall"),
                "VOIP",
                "awaitClose ",
            )
        }
    }

    /**
     * Accepts an incoming STWVCall and streams the sink events that follow.
     */
    internal fun acceptCall(
        call: STWVCall,
        context: Context,
    ): Flow<STWAudioSink> = callbackFlow {
        // Attaches the call as the audio I/O sink before acceptCall runs. Because it sits inside
        // the flow block, it happens only on collection and again on each new collection.
        VoipSessionManager.setAudioIoSink(call)
        CallManager.acceptCall(context, call, AudioSinkCallCallback({ result: STWAudioSinkCall -> trySend(result) }))
        awaitClose {
            Logger.d(
                Pair.create("AudioSink", "acceptFlowCall"),
                "VOIP",
                "awaitClose ",
            )
        }
    }
}
