/*
 * Lets app code start, join or accept calls whose audio goes through app-supplied sinks, and
 * afterwards read the audio formats those sinks use. Each callback form builds a new
 * AudioSinkCallCompletion from the caller's completion and both sink callbacks, then passes it to
 * the matching CallManager method. Each Flow form passes its arguments straight to AudioSink and
 * returns that Flow. The two format getters read per-call state held by VoipSessionManager. The
 * callback form of acceptCall writes to that state through setAudioIoSink before it accepts the
 * call.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.sink

import com.dormeren.smartms.lib.core.internal_ktx.call.AudioSink
import kotlinx.coroutines.flow.Flow


import android.content.Context
import android.media.AudioFormat

import app.messaging.read.AudioSinkCallCompletion
import app.call5.CallManager
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.call.FallbackCallback
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.voip.audio.Io

/**
 * Entry points that start or join calls with audio routed through app-supplied sinks. Each
 * operation comes in two forms: a callback form that wraps the completion in a
 * CompletionCallbackAdapter together with the play and capture sink callbacks, and a Flow form
 * that delegates to the callbackFlow builders in AudioSink.
 */
object STWCallWithAudioSinkApi {

    /**
     * Joins a channel using the callback form. The completion may be null and is passed into
     * AudioSinkCallCompletion as it is.
     */
    fun connectChannel(
        context: Context,
        channelId: String,
        isVisitorChannel: Boolean,
        completion: CompletionCallback?,
        playSTWSinkCallback: STWAudioSinkPlayCallback,
        captureSTWSinkCallback: STWAudioSinkCaptureCallback
    ) {
        // A new AudioSinkCallCompletion is made on every call, so sink callbacks from one call are
        // never reused for another.
        CallManager.startChannelCall(
            context, channelId, isVisitorChannel,
            AudioSinkCallCompletion(
                completion, playSTWSinkCallback,
                captureSTWSinkCallback
            )
        )
    }

    /**
     * This is the Flow counterpart of connectChannel. It does no VoipSessionManager setup of its
     * own and forwards all three arguments unchanged.
     */
    fun connectFlowChannel(context: Context, channelId: String, isVisitorChannel: Boolean): Flow<STWAudioSink> {
        return AudioSink.connectFlowChannel(context, channelId, isVisitorChannel)
    }

    /**
     * Returns a format only when all three checks pass: the call's audio IO name equals Io.SINK as
     * a string, a capture sink is registered, and that sink's mReady is true. For example, a call
     * whose IO name differs gives null even if a ready sink exists.
     */
    fun getCaptureAudioFormat(vCall: STWVCall): AudioFormat? {
        // The enum is compared by its toString value, not by identity, because getAudioIoName
        // returns a String.
        if (VoipSessionManager.getAudioIoName(vCall) == Io.SINK.toString()) {
            val sink = VoipSessionManager.getAudioCaptureSink(vCall)
            if (sink != null) {
                if (sink.mReady) {
                    // The sink is looked up a second time here rather than reusing the local sink.
                    // If this second lookup returns null, the ?. makes the whole result null.
                    return VoipSessionManager.getAudioCaptureSink(vCall)?.getAudioFormat()
                }
            }
        }
        // Null is also returned before the sink becomes ready, so a caller that asks too early
        // must ask again later.
        return null
    }

    /**
     * Works the same way as getCaptureAudioFormat, but with the play sink. It returns null unless
     * the IO name is Io.SINK and the play sink exists and has mReady set.
     */
    fun getPlayAudioFormat(vCall: STWVCall): AudioFormat? {
        if (VoipSessionManager.getAudioIoName(vCall) == Io.SINK.toString()) {
            val sink = VoipSessionManager.getAudioPlaySink(vCall)
            if (sink != null) {
                if (sink.mReady) {
                    // The play sink is fetched again here. A null from this lookup gives null
                    // through the ?. operator.
                    return VoipSessionManager.getAudioPlaySink(vCall)?.getAudioFormat()
                }
            }
        }
        return null
    }

    /**
     * Unlike most callback forms here, the completion is non-nullable. A caller must supply one to
     * join a conference with sinks.
     */
    fun joinAudioConferenceCall(
        context: Context,
        threadId: String,
        completion: CompletionCallback,
        playSTWSinkCallback: STWAudioSinkPlayCallback,
        captureSTWSinkCallback: STWAudioSinkCaptureCallback
    ) {
        CallManager.joinAudioConferenceCall(
            context, threadId,
            AudioSinkCallCompletion(
                completion,
                playSTWSinkCallback,
                captureSTWSinkCallback
            )
        )
    }

    /**
     * This overload has the same name as the callback form but returns a Flow; which one runs
     * depends only on the argument list.
     */
    fun joinAudioConferenceCall(context: Context, threadId: String): Flow<STWAudioSink> {
        return AudioSink.joinAudioConferenceCall(context, threadId)
    }

    /**
     * This is the Flow counterpart of joinPTTCall below. It carries a different name while taking
     * the same context and threadId, and it delegates to AudioSink.joinPTTCall.
     */
    fun joinFlowPTTCall(context: Context, threadId: String): Flow<STWAudioSink> {
        return AudioSink.joinPTTCall(context, threadId)
    }

    /**
     * Joins an existing push-to-talk thread by its id. The completion may be null.
     */
    fun joinPTTCall(
        context: Context, threadId: String, completion: CompletionCallback?,
        playSTWSinkCallback: STWAudioSinkPlayCallback,
        captureSTWSinkCallback: STWAudioSinkCaptureCallback
    ) {
        CallManager.joinPTTCall(
            context, threadId,
            AudioSinkCallCompletion(
                completion,
                playSTWSinkCallback,
                captureSTWSinkCallback
            )
        )
    }

    /**
     * Calls a single user. isAnonymous is passed through unchanged to CallManager.startCallOut.
     */
    fun startCallOut(
        context: Context, user: String, isAnonymous: Boolean,
        completion: CompletionCallback?,
        playSTWSinkCallback: STWAudioSinkPlayCallback,
        captureSTWSinkCallback: STWAudioSinkCaptureCallback
    ) {
        CallManager.startCallOut(
            context, user, isAnonymous,
            AudioSinkCallCompletion(
                completion, playSTWSinkCallback,
                captureSTWSinkCallback
            )
        )
    }

    /**
     * The Flow form takes no completion; results come through the returned flow.
     */
    fun startCallOut(context: Context, user: String, isAnonymous: Boolean): Flow<STWAudioSink> {
        return AudioSink.startCallOut(context, user, isAnonymous)
    }

    /**
     * The request goes to CallManager.startConferenceCallIfLoggedIn, so CallManager decides what
     * happens when there is no session. priority and forOnlyAvailableRecipients are passed on
     * untouched.
     */
    fun startConferenceCall(
        context: Context, users: Array<String>, threadName: String,
        priority: Int, forOnlyAvailableRecipients: Boolean,
        completion: CompletionCallback?,
        playSTWSinkCallback: STWAudioSinkPlayCallback,
        captureSTWSinkCallback: STWAudioSinkCaptureCallback
    ) {
        CallManager.startConferenceCallIfLoggedIn(
            context, users, threadName, priority,
            forOnlyAvailableRecipients,
            AudioSinkCallCompletion(
                completion, playSTWSinkCallback,
                captureSTWSinkCallback
            )
        )
    }

    /**
     * The Flow conference form takes the same five arguments as the callback form, minus the
     * completion and the sink callbacks.
     */
    fun startConferenceCall(
        context: Context, users: Array<String>, threadName: String,
        priority: Int, forOnlyAvailableRecipients: Boolean
    ): Flow<STWAudioSink> {
        return AudioSink.startConferenceCall(context, users, threadName, priority, forOnlyAvailableRecipients)
    }

    /**
     * The completion is non-nullable here, and priority and threadName are passed to CallManager
     * as they are.
     */
    fun startEmergencyAmbientListeningCall(
        context: Context, threadId: String, threadName: String,
        priority: Int, completion: CompletionCallback,
        playSTWSinkCallback: STWAudioSinkPlayCallback,
        captureSTWSinkCallback: STWAudioSinkCaptureCallback
    ) {
        CallManager.startEmergencyAmbientListeningCall(
            context, threadId, threadName, priority,
            AudioSinkCallCompletion(
                completion,
                playSTWSinkCallback,
                captureSTWSinkCallback
            )
        )
    }

    /**
     * Flow form of the ambient listening call. It delegates to AudioSink with the same four
     * arguments.
     */
    fun startEmergencyAmbientListeningCall(
        context: Context, threadId: String, threadName: String,
        priority: Int
    ): Flow<STWAudioSink> {
        return AudioSink.startEmergencyAmbientListeningCall(context, threadId, threadName, priority)
    }

    /**
     * There is no callback counterpart for this call type in this object, so only the Flow
     * form exists.
     */
    fun startFreeCall(
        context: Context, user: String, priority: Int
    ): Flow<STWAudioSink> {
        return AudioSink.startFreeCall(context, user, priority)
    }

    /**
     * Starts push-to-talk for a list of users. It differs from the threadId overload only by
     * taking an Array of users, so the argument types choose which one runs.
     */
    fun startPTTCall(
        context: Context, users: Array<String>, threadName: String,
        priority: Int, forOnlyAvailableRecipients: Boolean,
        floorRequestOnInvite: Boolean
    ): Flow<STWAudioSink> {
        return AudioSink.startPTTCall(context, users, threadName, priority, forOnlyAvailableRecipients, floorRequestOnInvite)
    }

    /**
     * The callback form for a list of users goes to CallManager.startPttCallForUsers, not to the
     * IfLoggedIn variant used for thread ids.
     */
    fun startPTTCall(
        context: Context, users: Array<String>, threadName: String,
        priority: Int, forOnlyAvailableRecipients: Boolean,
        floorRequestOnInvite: Boolean,
        completion: CompletionCallback?,
        playSTWSinkCallback: STWAudioSinkPlayCallback,
        captureSTWSinkCallback: STWAudioSinkCaptureCallback
    ) {
        CallManager.startPttCallForUsers(
            context, users, threadName, priority, forOnlyAvailableRecipients,
            floorRequestOnInvite,
            AudioSinkCallCompletion(
                completion, playSTWSinkCallback,
                captureSTWSinkCallback
            )
        )
    }

    /**
     * The threadId callback form goes to CallManager.startPttCallIfLoggedIn. It has no threadName
     * because the thread already exists.
     */
    fun startPTTCall(
        context: Context, threadId: String,
        priority: Int, forOnlyAvailableRecipients: Boolean,
        floorRequestOnInvite: Boolean,
        completion: CompletionCallback?,
        playSTWSinkCallback: STWAudioSinkPlayCallback,
        captureSTWSinkCallback: STWAudioSinkCaptureCallback
    ) {
        CallManager.startPttCallIfLoggedIn(
            context, threadId, priority, forOnlyAvailableRecipients,
            floorRequestOnInvite,
            AudioSinkCallCompletion(
                completion, playSTWSinkCallback,
                captureSTWSinkCallback
            )
        )
    }

    /**
     * Flow form for an existing thread. floorRequestOnInvite and forOnlyAvailableRecipients are
     * forwarded unchanged.
     */
    fun startPTTCall(
        context: Context, threadId: String,
        priority: Int, forOnlyAvailableRecipients: Boolean,
        floorRequestOnInvite: Boolean
    ): Flow<STWAudioSink> {
        return AudioSink.startPTTCall(context, threadId, priority, forOnlyAvailableRecipients, floorRequestOnInvite)
    }

    /**
     * Only the completion is wrapped together with the sink callbacks. The fallback is passed to
     * CallManager as a separate last argument, so it never goes through AudioSinkCallCompletion.
     */
    fun startPTTEmergency(
        context: Context,
        threadName: String,
        priority: Int,
        needRequestMediaBurst: Boolean,
        completion: CompletionCallback?,
        fallback: FallbackCallback?,
        playSTWSinkCallback: STWAudioSinkPlayCallback,
        captureSTWSinkCallback: STWAudioSinkCaptureCallback
    ) {
        CallManager.startPttEmergency(
            context,
            threadName,
            priority,
            needRequestMediaBurst,
            AudioSinkCallCompletion(
                completion,
                playSTWSinkCallback,
                captureSTWSinkCallback
            ),
            fallback
        )
    }

    /**
     * The fallback defaults to null, so callers of the Flow form may leave it out. The callback
     * form has no such default.
     */
    fun startPTTEmergency(
        context: Context,
        threadName: String,
        priority: Int,
        needRequestMediaBurst: Boolean,
        fallback: FallbackCallback? = null
    ): Flow<STWAudioSink> {
        return AudioSink.startPTTEmergency(context, threadName, priority, needRequestMediaBurst, fallback)
    }

    /**
     * Here recipients is a single String, not an array. Both completion and fallback are
     * non-nullable, unlike startPTTEmergency.
     */
    fun startPTTEmergencyWithConnectedChannel(
        context: Context,
        recipients: String,
        threadName: String,
        priority: Int,
        completion: CompletionCallback,
        fallback: FallbackCallback,
        playSTWSinkCallback: STWAudioSinkPlayCallback,
        captureSTWSinkCallback: STWAudioSinkCaptureCallback
    ) {
        CallManager.startPttEmergencyWithConnectedChannel(
            context,
            recipients,
            threadName,
            priority,
            AudioSinkCallCompletion(
                completion,
                playSTWSinkCallback,
                captureSTWSinkCallback
            ),
            fallback
        )
    }

    /**
     * In the Flow form the fallback is still required and non-nullable. It is handed to AudioSink
     * alongside the other arguments.
     */
    fun startPTTEmergencyWithConnectedChannel(
        context: Context,
        recipients: String,
        threadName: String,
        priority: Int,
        fallback: FallbackCallback
    ): Flow<STWAudioSink> {
        return AudioSink.startPTTEmergencyWithConnectedChannel(context, recipients, threadName, priority, fallback)
    }

    /**
     * Takes only a user and a priority. This object passes no video-specific argument, and audio
     * is still routed through the two sink callbacks.
     */
    fun startVideoCall(
        context: Context, user: String,
        priority: Int, completion: CompletionCallback?,
        playSTWSinkCallback: STWAudioSinkPlayCallback,
        captureSTWSinkCallback: STWAudioSinkCaptureCallback
    ) {
        CallManager.startVideoCall(
            context, user, priority,
            AudioSinkCallCompletion(
                completion, playSTWSinkCallback,
                captureSTWSinkCallback
            )
        )
    }

    /**
     * Flow form of startVideoCall. It forwards context, user and priority to AudioSink.
     */
    fun startVideoCall(
        context: Context, user: String,
        priority: Int
    ): Flow<STWAudioSink> {
        return AudioSink.startVideoCall(context, user, priority)
    }

    /**
     * Accepts an incoming call using app-supplied sinks. It is the only method here that writes to
     * VoipSessionManager before it calls CallManager.
     */
    fun acceptCall(
        context: Context, call: STWVCall, completion: CompletionCallback?,
        playSTWSinkCallback: STWAudioSinkPlayCallback,
        captureSTWSinkCallback: STWAudioSinkCaptureCallback
    ) {
        // setAudioIoSink runs before acceptCall. That way, whatever it records for this call is
        // already in place when the accept begins and when the format getters are later asked
        // about the same call.
        VoipSessionManager.setAudioIoSink(call)
        CallManager.acceptCall(
            context, call,
            AudioSinkCallCompletion(
                completion, playSTWSinkCallback,
                captureSTWSinkCallback
            )
        )
    }

    /**
     * The Flow form does not call setAudioIoSink here, unlike the callback form above.
     */
    fun acceptCall(context: Context, call: STWVCall): Flow<STWAudioSink> {
        // AudioSink.acceptCall takes the call before the context, the reverse of this method's own
        // order.
        return AudioSink.acceptCall(call, context)
    }
}
