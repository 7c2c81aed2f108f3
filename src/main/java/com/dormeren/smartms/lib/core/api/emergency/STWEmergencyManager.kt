package com.dormeren.smartms.lib.core.api.emergency

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

import android.content.Context
import android.util.Pair

import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CallErrorReporter
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.call.FallbackCallback
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.Error as ApiError
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.data.sync.item.EmergencyCallSettings
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger

import core.SdkEnvironment

import app.location2.LocationHolder

import app.call5.CallManager

import app.account.events.EmergencyHelper

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch

/**
 * This class uses the public API to provide a manager to perform
 * emergency call, set alert....
 *
 *
 * Get the shared instance by using [.getInstance].
 *
 *
 * It allows to:
 *  * Listen on the emergency manager events (see [STWEmergencyListener]).
 *  * Start/Stop emergency alert - (see [.startEmergencyAlert] and [.stopEmergencyAlert])
 *  * Check if an emergency alert is on for a conversation in parameters - (see [.isAlertOn])
 *  * Acknowledge an emergency alert - (see [.setEmergencyAlertAcknowledged]
 *  * Check if a conversation has been created for an emergency alert - (see [.isConversationForEmergency])
 *  * Make an emergency call - (see [.startEmergencyCall])
 *  * Check the current emergency state of the devices of the parameters given - (see [.isPhoneInEmergencyState])
 *
 *
 * This class also provides getters for the parameters related to the emergency feature.
 *
 * @see STWEmergencyListener
 *
 * @see EmergencyAlertCompletionCallback
 *
 * @see CompletionCallback
 *
 * @see FallbackCallback
 */
@Deprecated("Deprecated since version 4.2.0")
class STWEmergencyManager private constructor() {

    /**
     * Return the configured emergency message type.
     *
     * @return 1 or 2 as configured, 0 otherwise
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun getConfiguredEmergencyMessageType(): Int {
        // Any value other than 1 or 2 coming from the API is reported as 0. Example: 5 gives 0.
        val type = STWEmergencyApi.getConfiguredEmergencyMessageType()
        return when (type){
            1 -> 1
            2 -> 2
            else -> 0
        }
    }

    /**
     * This method is to be called to retrieve the emergency thread id.
     *
     * @return the current emergency thread id
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun getCurrentEmergencyThread(): String? = STWEmergencyApi.getCurrentEmergencyThread()

    /**
     * This method is to be called to retrieve the conversation id where the
     * emergency alert was received.
     *
     * @return the thread id of the emergency alert received.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun getCurrentThreadIdForReceivedAlertMessage(): String? = STWEmergencyApi.getCurrentThreadIdForReceivedAlertMessage()

    /**
     * Value of the custom emergency message delay.
     *
     * @return The value of the custom emergency message delay.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun getCustomEmergencyMessageDelay(): Long = STWEmergencyApi.getCustomEmergencyMessageDelay()

    /**
     * This method is to be called to retrieve the thread id of the ambient call.
     * @return the thread id of the ambient call.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun getEmergencyAmbientListeningThreadId(): String? = STWEmergencyApi.getEmergencyAmbientListeningThreadId()

    /**
     * Returns the configured emergency fallback number.
     *
     * @return the value of the fallback number.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun getEmergencyCallFallbackNumber(): String? = STWEmergencyApi.getEmergencyCallFallbackNumber()

    /**
     * This method is to be called to retrieve the message to be displayed on the
     * emergency message.
     *
     * @return the text of the message.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun getEmergencyMessageCustomText(): String? = STWEmergencyApi.getEmergencyMessageCustomText()

    /**
     * Return the configured emergency message state.
     *
     * @return 0, 1 or 2 as configured, 3 for any other state
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun getEmergencyMessageState(): Int {
        // Values outside 0 to 2 are reported as 3. Example: -1 gives 3, and 7 gives 3.
        val state = STWEmergencyApi.getEmergencyMessageState()
        return when (state){
            0 -> 0
            1 -> 1
            2 -> 2
            else -> 3
        }
    }

    /**
     * Returns the list of all the numbers that are in an emergency state.
     *
     * @return The list of all the numbers in an emergency state,
     * null in case of failure.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun getNumbersInEmergencyState(context: Context): List<Pair<String, Int>>? {
        // Runs the request on the application scope and then waits for it from the calling thread,
        // so this call does not return until the API answers.
        val action: suspend (CoroutineScope) -> Any? = { scope -> getNumbersInEmergencyStateAction(scope) }
        val deferred = CompletableDeferred<Any?>()
        val applicationScope = SdkEnvironment.mApplicationCoroutineScope
        // Runs the action on the application scope and reads its result
        applicationScope.launch { deferred.complete(action(this)) }
        return try {
            // The cast is unchecked. A result of another List type passes here and only fails
            // later, when an element is read as a Pair. A result that is not a List at all throws
            // ClassCastException, which is caught, logged, and gives null.
            @Suppress("UNCHECKED_CAST")
            runBlocking { deferred.await() } as List<Pair<String, Int>>?
        } catch (e: Exception) {
            // Any failure while waiting, or a bad cast, is logged and turned into null, which
            // matches the documented "null in case of failure".
            Logger.e(Pair.create(CLASS_NAME, "getNumbersInEmergencyState"), "VOIP", "Exception = $e")
            null
        }
    }

    /**
     * Value of the inactivity delay before starting an emergency alert.
     *
     * @return The value of the inactivity delay.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun getStartEmergencyMessageInactivityDelay(): Long = STWEmergencyApi.getStartEmergencyMessageInactivityDelay()

    /**
     * Return `true` if an emergency alert is on for the
     * conversation in parameter.
     *
     * @param threadId Id of the conversation we want to know if an alert is on
     * @return `true` if an alert is on, `false` otherwise or in case of failure.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun isAlertOn(context: Context, threadId: String): Boolean {
        // An empty thread id is answered without touching the API or launching a coroutine.
        if (threadId == "") {
            return false
        }

        val action: suspend (CoroutineScope) -> Any? = { scope -> isAlertOnAction(threadId, scope) }
        val deferred = CompletableDeferred<Any?>()
        val applicationScope = SdkEnvironment.mApplicationCoroutineScope
        applicationScope.launch { deferred.complete(action(this)) }
        return try {
            // A null result fails this cast and is caught below, so both a missing answer and an
            // error read as false.
            runBlocking { deferred.await() } as Boolean
        } catch (e: Exception) {
            Logger.e(Pair.create(CLASS_NAME, "isAlertOn"), "VOIP", "Exception = $e")
            false
        }
    }

    /**
     * This method is to be called to retrieve the value of _isAutomaticFloorControlForEmergencyAllowed_ parameter
     *
     * @return True if emergency called needs to be automatically granted, false otherwise.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun isAutomaticFloorControlForEmergencyAllowed(): Boolean = STWEmergencyApi.isAutomaticFloorControlForEmergencyAllowed()

    /**
     * Returns `true` if the channel dependant emergency is allowed.
     *
     * @return `true` if channel dependant emergency is allowed, `false` otherwise
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun isChannelDependantEmergencyAllowed(): Boolean = STWEmergencyApi.isChannelDependantEmergencyAllowed()

    /**
     * Returns `true` if the channel dependant emergency message is allowed.
     *
     * @return `true` if channel dependant emergency message is allowed, `false` otherwise
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun isChannelDependantEmergencyMessageAllowed(context: Context?): Boolean = STWEmergencyApi.isChannelDependantEmergencyMessageAllowed()

    /**
     * Return `true` if the conversation Id in parameter is linked
     * to an emergency alert.
     *
     * @param threadId Id of the conversation to check
     * @return `true` if the conversation is linked to an emergency
     * alert, `false` otherwise or in case of failure.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun isConversationForEmergency(context: Context?, threadId: String): Boolean {
        val action: suspend (CoroutineScope) -> Any? = { scope -> isConversationForEmergencyAction(threadId, scope) }
        val deferred = CompletableDeferred<Any?>()
        val applicationScope = SdkEnvironment.mApplicationCoroutineScope
        applicationScope.launchCompleting(deferred, action)
        return try {
            // A null or non-Boolean result throws on this cast. The catch turns it into false, so
            // false can mean either "not for emergency" or "lookup failed".
            runBlocking { deferred.await() } as Boolean
        } catch (e: Exception) {
            Logger.e(Pair.create(CLASS_NAME, "isConversationForEmergency"), "VOIP", "Exception = $e")
            false
        }
    }

    /**
     * This method is to be called to check if the call of given thread id is created
     * for ambient listening
     *
     * @param threadId the thread id of the emergency call.
     *
     * @return `true` if the call is emergency ambient listening, `false` otherwise or in case of failure
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun isConversationForEmergencyAmbientListening(context: Context?, threadId: String): Boolean {
        val action: suspend (CoroutineScope) -> Any? = { scope -> isConversationForEmergencyAmbientListeningAction(threadId, scope) }
        val deferred = CompletableDeferred<Any?>()
        val applicationScope = SdkEnvironment.mApplicationCoroutineScope
        applicationScope.launchCompleting(deferred, action)
        return try {
            // As in isConversationForEmergency, a null or non-Boolean result becomes false through
            // the catch.
            runBlocking { deferred.await() } as Boolean
        } catch (e: Exception) {
            Logger.e(Pair.create(CLASS_NAME, "isConversationForEmergencyAmbientListening"), "VOIP", "Exception = $e")
            false
        }
    }

    /**
     * This method is to be called to check if emergency ambient listening is allowed.
     *
     * @return `true` if emergency ambient listening is allowed, `false` otherwise
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun isEmergencyAmbientListeningAllowed(context: Context?): Boolean =
        STWEmergencyApi.isEmergencyAmbientListeningAllowed()

    /**
     * This method is to be called to check if the emergency ambient listening call
     * is enabled in the company.
     *
     * @return true if the emergency ambient listening call is enabled.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun isEmergencyAmbientListeningCallEnabledInCompany(context: Context?): Boolean =
        STWEmergencyApi.isEmergencyAmbientListeningCallEnabledInCompany()

    /**
     * This method is to be called to check if the emergency call is allowed.
     *
     * @return true if the emergency call is allowed.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun isEmergencyCallAllowed(context: Context?): Boolean = STWEmergencyApi.isEmergencyCallAllowed()

    /**
     * This method is to be called to check if the emergency call
     * is enabled in the company.
     *
     * @return true if the emergency call is enabled.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun isEmergencyCallEnabledInCompany(context: Context?): Boolean =
        STWEmergencyApi.isEmergencyCallEnabledInCompany()

    /**
     * This method is to be called to check if the emergency message is allowed.
     *
     * @return true if the emergency message is allowed.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun isEmergencyMessageAllowed(context: Context?): Boolean = STWEmergencyApi.isEmergencyMessageAllowed()

    /**
     * Returns true if the numbers or channels in parameter are
     * in an emergency state.
     *
     * @param numbers channel thread ids and phone numbers to check.
     *
     * @return true if in an emergency state, false otherwise or in case of failure.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun isPhoneInEmergencyState(context: Context?, numbers: String): Boolean {
        val action: suspend (CoroutineScope) -> Any? = { scope -> isPhoneInEmergencyStateAction(numbers, scope) }
        val deferred = CompletableDeferred<Any?>()
        val applicationScope = SdkEnvironment.mApplicationCoroutineScope
        applicationScope.launch { deferred.complete(action(this)) }
        return try {
            // numbers is passed through as one String. Any splitting into thread ids or phone
            // numbers happens in STWEmergencyApi. A failed or non-Boolean result gives false.
            runBlocking { deferred.await() } as Boolean
        } catch (e: Exception) {
            Logger.e(Pair.create(CLASS_NAME, "isPhoneInEmergencyState"), "VOIP", "Exception = $e")
            false
        }
    }

    /**
     * Register an emergency listener to get the feedback of actions related to the
     * emergency feature.
     *
     * @param listener Callback to respond to the different emergency event.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun registerEmergencyListener(listener: STWEmergencyListener) {
        // Registering goes straight to STWEmergencyApi. Pair it with unregisterEmergencyListener
        // using the same listener instance.
        STWEmergencyApi.registerEmergencyListener(listener)
    }

    /**
     * Acknowledge the emergency alert with id in parameter.
     *
     * @param alertId Id of the emergency alert to acknowledge.
     * @param handler Callback to respond to the request.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun setEmergencyAlertAcknowledged(context: Context?, alertId: String, handler: EmergencyAlertCompletionCallback?) {
        val action: suspend (CoroutineScope) -> Any? = { scope -> setEmergencyAlertAcknowledgedAction(alertId, scope) }
        val deferred = CompletableDeferred<Any?>()
        val applicationScope = SdkEnvironment.mApplicationCoroutineScope
        // The request is launched even when handler is null. In that case the result is never read
        // and the call is fire-and-forget.
        applicationScope.launchCompleting(deferred, action)

        if (handler != null) {
            try {
                // Only ApiResult.Success and ApiResult.Error reach the handler. Any other result,
                // including null, calls neither onSuccess nor onError.
                if (runBlocking { deferred.await() } is ApiResult.Success<*>) {
                    handler.onSuccess()
                } else if (runBlocking { deferred.await() } is ApiResult.Error<*>) {
                    // The error payload is expected to be an ApiError. If it is another type, the
                    // cast throws, the exception is logged, and the handler gets no callback.
                    val error = (runBlocking { deferred.await() } as ApiResult.Error<*>).error as ApiError
                    handler.onError(
                        EmergencyAlertError(
                            error.code, error.message
                        )
                    )
                }
            } catch (e: Exception) {
                // Exceptions are only logged here. The handler is not told about them.
                Logger.e(Pair.create(CLASS_NAME, "setEmergencyAlertAcknowledged"), "VOIP", "Exception = $e")
            }
        }
    }

    /**
     * Sets the callback used for location notifications.
     *
     * @param callback callback to be called for every location notification fetched
     */
    @Deprecated("")
    fun setLocationCallback(callback: LocationCallback) {
        // This replaces any callback held earlier. Only one location callback is kept at a time.
        LocationHolder.getInstance().callback = callback
    }

    /**
     * Start an emergency alert.
     *
     * @param mediaId Media Id to send with the emergency alert.
     * @param handler Callback to respond to the request.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun startEmergencyAlert(context: Context?, mediaId: Int, handler: EmergencyAlertCompletionCallback?) {
        val action: suspend (CoroutineScope) -> Any? = { scope -> startEmergencyAlertAction(mediaId, scope) }
        val deferred = CompletableDeferred<Any?>()
        val applicationScope = SdkEnvironment.mApplicationCoroutineScope
        // Runs on the application scope. When a handler is given, the calling thread then waits
        // for the result before returning.
        applicationScope.launch { deferred.complete(action(this)) }

        if (handler != null) {
            try {
                if (runBlocking { deferred.await() } is ApiResult.Success<*>) {
                    handler.onSuccess()
                } else if (runBlocking { deferred.await() } is ApiResult.Error<*>) {
                    val error = (runBlocking { deferred.await() } as ApiResult.Error<*>).error as ApiError
                    handler.onError(
                        EmergencyAlertError(
                            error.code, error.message
                        )
                    )
                }
            } catch (e: Exception) {
                Logger.e(Pair.create(CLASS_NAME, "startEmergencyAlert"), "VOIP", "Exception = $e")
            }
        }
    }

    /**
     * Method to be used to start an emergency alert on a given channel (thread id).
     *
     * @param contactId the thread id of the channel which alert should be set to.
     * @param mediaId the media Id.
     * @param handler Callback to respond to the request.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun startEmergencyAlertWithConnectedChannel(
        context: Context?,
        contactId: String,
        mediaId: Int,
        handler: EmergencyAlertCompletionCallback?
    ) {
        val action: suspend (CoroutineScope) -> Any? = { scope -> startEmergencyAlertWithConnectedChannelAction(contactId, mediaId, scope) }
        val deferred = CompletableDeferred<Any?>()
        val applicationScope = SdkEnvironment.mApplicationCoroutineScope
        // The launched action resolves the channel's recipients itself and does not go through
        // STWEmergencyApi.startEmergencyAlert.
        applicationScope.launch { deferred.complete(action(this)) }

        if (handler != null) {
            try {
                if (runBlocking { deferred.await() } is ApiResult.Success<*>) {
                    handler.onSuccess()
                } else if (runBlocking { deferred.await() } is ApiResult.Error<*>) {
                    val error = (runBlocking { deferred.await() } as ApiResult.Error<*>).error as ApiError
                    handler.onError(EmergencyAlertError(error.code, error.message))
                }
            } catch (e: Exception) {
                Logger.e(Pair.create(CLASS_NAME, "startEmergencyAlertWithConnectedChannel"), "VOIP", "Exception = $e")
            }
        }
    }

    /**
     * Start an emergency call to the destinations in parameter.
     *
     * @param emergencyListName destinations to start the emergency call with
     *
     * @param callType the emergency call type
     *
     * @param handler Callback to receive the started call or the error.
     *
     * @param fallbackHandler Callback to receive the fallback events.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun startEmergencyCall(
        context: Context?, emergencyListName: String, callType: Int,
        handler: CompletionCallback?, fallbackHandler: FallbackCallback?
    ) {
        val action: suspend (CoroutineScope) -> Any? = { scope ->
            startEmergencyCallAction(emergencyListName, callType, fallbackHandler, scope)
        }
        val deferred = CompletableDeferred<Any?>()
        val applicationScope = SdkEnvironment.mApplicationCoroutineScope
        // This overload always starts the call with callWithFallback set to false. Use the
        // overload that takes callWithFallback to request a fallback.
        applicationScope.launch { deferred.complete(action(this)) }

        if (handler != null) {
            try {
                if (runBlocking { deferred.await() } is ApiResult.Success<*>) {
                    // Success data must be an STWVCall. Any other type throws here and is logged,
                    // and the handler receives neither onCompletion nor onError.
                    handler.onCompletion((runBlocking { deferred.await() } as ApiResult.Success<*>).data as STWVCall)
                } else if (runBlocking { deferred.await() } is ApiResult.Error<*>) {
                    val error = (runBlocking { deferred.await() } as ApiResult.Error<*>).error as ApiError
                    handler.onError(CallError(error.code, error.message))
                }
            } catch (e: Exception) {
                Logger.e(Pair.create(CLASS_NAME, "startEmergencyCall"), "VOIP", "Exception = $e")
            }
        }
    }

    /**
     * Method to be used to start an emergency call on a connected channel.
     * If the emergency call is not allowed, the callback receives error 23.
     *
     * @param call (optional)
     * @param channel The id of the ongoing channel.
     * @param callType the emergency call type.
     * @param callback [CompletionCallback] to receive the call or the error.
     * @param handler [FallbackCallback] to receive the fallback events.
     *
     * @see .startEmergencyCall
     * @see .getConfiguredEmergencyMessageType
     * @see CompletionCallback
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun startEmergencyCallWithConnectedChannel(
        context: Context?, call: String, channel: String,
        callType: Int, callback: CompletionCallback?, handler: FallbackCallback?
    ) {
        LocationHolder.getInstance()
        // The permission is read from the synced EmergencyCallSettings, not from STWEmergencyApi,
        // so it can differ from what isEmergencyCallAllowed returns.
        val isEmergencyCallAllowed = EmergencyCallSettings.getEmergencyCallAllowed(context)
        Logger.d(
            Pair.create("EmergencyManager", "startEmergencyCall"), "EMERGENCY",
            "startEmergencyCall, isEmergencyCallAllowed = $isEmergencyCallAllowed"
        )
        // When the call is not allowed, the method stops before reaching CallManager. The caller
        // sees error 23 only if a callback was given, and nothing otherwise.
        if (!isEmergencyCallAllowed) {
            if (callback != null) {
                CallErrorReporter.reportError(
                    23, "Emergency call feature is not allowed",
                    callback
                )
            }
            return
        }

        // From here on, errors and fallback events are reported by CallManager through callback
        // and handler. This method adds no waiting of its own.
        CallManager.startPttEmergencyWithConnectedChannel(context, channel, call, callType, callback, handler)
    }

    /**
     * Stop an emergency alert with id in parameter.
     *
     * @param alertId Id of the emergency alert to stop.
     * @param handler Callback to respond to the request.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun stopEmergencyAlert(context: Context?, alertId: String, handler: EmergencyAlertCompletionCallback?) {
        val action: suspend (CoroutineScope) -> Any? = { scope -> stopEmergencyAlertAction(alertId, scope) }
        val deferred = CompletableDeferred<Any?>()
        val applicationScope = SdkEnvironment.mApplicationCoroutineScope
        applicationScope.launchCompleting(deferred, action)

        if (handler != null) {
            try {
                if (runBlocking { deferred.await() } is ApiResult.Success<*>) {
                    handler.onSuccess()
                } else if (runBlocking { deferred.await() } is ApiResult.Error<*>) {
                    val error = (runBlocking { deferred.await() } as ApiResult.Error<*>).error as ApiError
                    handler.onError(
                        EmergencyAlertError(
                            error.code, error.message
                        )
                    )
                }
            } catch (e: Exception) {
                Logger.e(Pair.create(CLASS_NAME, "stopEmergencyAlert"), "VOIP", "Exception = $e")
            }
        }
    }

    /**
     * Method to stop the emergency ambient listening alert from receiver device.
     *
     * @param alertId ID of the alert
     * @param handler to receive notifications when the alert is stopped,
     * or the error in case of failure.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun stopEmergencyAmbientListeningAlert(
        context: Context?, alertId: String?,
        handler: EmergencyAlertCompletionCallback?
    ) {
        // alertId is nullable and is passed through unchanged, with no Int conversion, unlike
        // stopEmergencyAlert.
        val action: suspend (CoroutineScope) -> Any? = { scope -> stopEmergencyAmbientListeningAlertAction(alertId, scope) }
        val deferred = CompletableDeferred<Any?>()
        val applicationScope = SdkEnvironment.mApplicationCoroutineScope
        applicationScope.launch { deferred.complete(action(this)) }

        if (handler != null) {
            try {
                if (runBlocking { deferred.await() } is ApiResult.Success<*>) {
                    handler.onSuccess()
                } else if (runBlocking { deferred.await() } is ApiResult.Error<*>) {
                    val error = (runBlocking { deferred.await() } as ApiResult.Error<*>).error as ApiError
                    handler.onError(EmergencyAlertError(error.code, error.message))
                }
            } catch (e: Exception) {
                Logger.e(Pair.create(CLASS_NAME, "stopEmergencyAmbientListeningAlert"), "VOIP", "Exception = $e")
            }
        }
    }

    /**
     * Unregister the emergency listener in parameter.
     *
     * @param listener Emergency listener to unregister.
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun unregisterEmergencyListener(listener: STWEmergencyListener) {
        // The listener must be the same instance that was registered for it to be removed.
        STWEmergencyApi.unregisterEmergencyListener(listener)
    }

    @Deprecated("Deprecated since version 4.2.0")
    fun startEmergencyCall(
        context: Context?, emergencyListName: String, callType: Int, callWithFallback: Boolean,
        handler: CompletionCallback?, fallbackHandler: FallbackCallback?
    ) {
        val action: suspend (CoroutineScope) -> Any? = { scope ->
            startEmergencyCallAction(emergencyListName, callWithFallback, callType, fallbackHandler, scope)
        }
        val deferred = CompletableDeferred<Any?>()
        val applicationScope = SdkEnvironment.mApplicationCoroutineScope
        // Same flow as the four-argument startEmergencyCall, but the callWithFallback flag is
        // forwarded.
        applicationScope.launch { deferred.complete(action(this)) }

        if (handler != null) {
            try {
                if (runBlocking { deferred.await() } is ApiResult.Success<*>) {
                    handler.onCompletion((runBlocking { deferred.await() } as ApiResult.Success<*>).data as STWVCall)
                } else if (runBlocking { deferred.await() } is ApiResult.Error<*>) {
                    val error = (runBlocking { deferred.await() } as ApiResult.Error<*>).error as ApiError
                    handler.onError(CallError(error.code, error.message))
                }
            } catch (e: Exception) {
                Logger.e(Pair.create(CLASS_NAME, "startEmergencyCall"), "VOIP", "Exception = $e")
            }
        }
    }

    /**
     * Method to start an emergency ambient listening call on the given channel.
     *
     * @param channel the channel to start the ambient listening call on.
     * @param callType the emergency call type.
     * @param callback to receive the started call or the error.
     *
     * @see STWEmergencyListener
     */
    @Deprecated("Deprecated since version 4.2.0")
    fun startEmergencyAmbientListeningCall(
        context: Context?,
        emergencyList: String?,
        channel: String,
        callType: Int,
        callback: CompletionCallback?
    ) {
        val action: suspend (CoroutineScope) -> Any? = { scope -> startEmergencyAmbientListeningCallAction(channel, callType, scope) }
        val deferred = CompletableDeferred<Any?>()
        val applicationScope = SdkEnvironment.mApplicationCoroutineScope
        // Only channel and callType reach the API call.
        applicationScope.launch { deferred.complete(action(this)) }

        if (callback != null) {
            try {
                if (runBlocking { deferred.await() } is ApiResult.Success<*>) {
                    // Success data must be an STWVCall. Otherwise the cast throws, it is logged,
                    // and no callback is made.
                    callback.onCompletion((runBlocking { deferred.await() } as ApiResult.Success<*>).data as STWVCall)
                } else if (runBlocking { deferred.await() } is ApiResult.Error<*>) {
                    val error = (runBlocking { deferred.await() } as ApiResult.Error<*>).error as ApiError
                    callback.onError(CallError(error.code, error.message))
                }
            } catch (e: Exception) {
                Logger.e(Pair.create(CLASS_NAME, "startEmergencyAmbientListeningCall"), "VOIP", "Exception = $e")
            }
        }
    }

    /**
     * Launches the action and completes the deferred with its result. An exception completes it
     * exceptionally, so the caller's await throws into its catch instead of waiting forever.
     */
    private fun CoroutineScope.launchCompleting(deferred: CompletableDeferred<Any?>, action: suspend (CoroutineScope) -> Any?) =
        launch {
            try {
                deferred.complete(action(this))
            } catch (e: Exception) {
                deferred.completeExceptionally(e)
            }
        }

    companion object {
        /** Log tag for this class  */
        private const val CLASS_NAME = "STWEmergencyManager"

        /** Singleton instance of this class.  */
        private var mInstance: STWEmergencyManager? = null

        /**
         * Returns the shared instance of this class, creating it on first use.
         *
         * @return instance of [STWEmergencyManager]
         *
         * @see STWEmergencyManager
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): STWEmergencyManager {
            // getInstance is synchronized, so two threads calling it for the first time still get
            // one shared instance.
            if (mInstance == null) {
                mInstance = STWEmergencyManager()
            }
            return mInstance as STWEmergencyManager
        }

        /**
         * alertId must be a decimal Int string. Anything else, such as "", "abc" or "3000000000",
         * makes toInt throw NumberFormatException inside the launched coroutine.
         */
        private suspend fun stopEmergencyAlertAction(alertId: String, scope: CoroutineScope) =
            STWEmergencyApi.stopEmergencyAlert(alertId.toInt())

        private suspend fun startEmergencyAmbientListeningCallAction(emergencyList: String, callType: Int, scope: CoroutineScope) =
            STWEmergencyApi.startEmergencyAmbientListeningCall(emergencyList, callType)

        private suspend fun isPhoneInEmergencyStateAction(ListThreadIdOrContactIdOrPhoneNumber : String, scope: CoroutineScope) =
            STWEmergencyApi.isPhoneInEmergencyState(ListThreadIdOrContactIdOrPhoneNumber)


        private suspend fun getNumbersInEmergencyStateAction(scope: CoroutineScope) =
            STWEmergencyApi.getNumbersInEmergencyState()

        private suspend fun stopEmergencyAmbientListeningAlertAction(alertId: String?, scope: CoroutineScope) =
            STWEmergencyApi.stopEmergencyAmbientListeningAlert(alertId)

        private suspend fun startEmergencyAlertAction(mediaId: Int, scope: CoroutineScope) =
            STWEmergencyApi.startEmergencyAlert(mediaId)

        /**
         * alertId must parse as an Int, for example "42". A non-numeric id throws
         * NumberFormatException inside the coroutine.
         */
        private suspend fun setEmergencyAlertAcknowledgedAction(alertId: String, scope: CoroutineScope) =
            STWEmergencyApi.setEmergencyAlertAcknowledged(alertId.toInt())

        /**
         * threadId is converted to Int here, while isAlertOnAction passes the String through
         * unchanged. A non-numeric thread id throws NumberFormatException and does not compare as
         * false.
         */
        private suspend fun isConversationForEmergencyAction(threadId: String, scope: CoroutineScope) =
            STWEmergencyApi.isConversationForEmergency(threadId.toInt())

        private suspend fun isAlertOnAction(threadId: String, scope: CoroutineScope) =
            STWEmergencyApi.isAlertOn(threadId)

        /**
         * This overload always passes false for callWithFallback. The four-argument
         * startEmergencyCall therefore never asks for a fallback call, even when a fallbackHandler
         * is given.
         */
        private suspend fun startEmergencyCallAction(
            emergencyListName: String, callType: Int, fallbackHandler: FallbackCallback?, scope: CoroutineScope
        ) = STWEmergencyApi.startEmergencyCall(emergencyListName, false, callType, fallbackHandler)

        /**
         * Same as the overload above, except the caller chooses callWithFallback. Argument order
         * differs from the public method: the flag comes before callType, to match
         * STWEmergencyApi.startEmergencyCall.
         */
        private suspend fun startEmergencyCallAction(
            emergencyListName: String, callWithFallback: Boolean, callType: Int,
            fallbackHandler: FallbackCallback?, scope: CoroutineScope
        ) = STWEmergencyApi.startEmergencyCall(emergencyListName, callWithFallback, callType, fallbackHandler)


        /**
         * Builds the alert from the recipients tied to the given channel and the media id, then
         * runs it on the background dispatcher. The result is returned as is, so callers see
         * whatever the alert produces, typically an ApiResult that they branch on.
         */
        private suspend fun startEmergencyAlertWithConnectedChannelAction(channel: String, mediaId: Int, scope: CoroutineScope): Any? {
            // The third argument is passed as null on purpose. The recipient list comes from
            // EmergencyHelper for this channel and is not checked here for being empty.
            return STWEmergencyApi.startEmergencyAlertWithConnectedChannel(EmergencyHelper.getEmergencyRecipients(channel), mediaId)
        }

        /**
         * threadId must parse as an Int, the same as isConversationForEmergencyAction.
         */
        private suspend fun isConversationForEmergencyAmbientListeningAction(threadId: String, scope: CoroutineScope) =
            STWEmergencyApi.isConversationForEmergencyAmbientListening(threadId.toInt())

    }
}
