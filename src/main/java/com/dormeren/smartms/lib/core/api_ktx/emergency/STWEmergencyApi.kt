package com.dormeren.smartms.lib.core.api_ktx.emergency

import tf.AccountSettingsNotifier
import android.content.Context
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import app.sensor.SensorAvailability
import app.voip2.CallManager
import com.dormeren.smartms.lib.core.api.call.FallbackCallback
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import emergency3.EmergencyEventBus
import com.dormeren.smartms.lib.core.data.sync.item.EmergencyMessageSettings
import utils.EmergencyAmbientListeningPrefs
import utils.EmergencyCallUtils
import app.account.events.EmergencyHelper
import app.account.events.AcknowledgeAlertCoroutine
import app.account.events.EmergencyStatusCoroutine
import app.emergency6.StartEmergencyAmbientListeningCall
import app.emergency6.StopEmergencyAmbientListeningAlert
import app.status2.isConversationForEmergencyAmbientListening as conversationForEmergencyAmbientListening
import app.status2.isEmergencyMessageAllowed as conversationForEmergency
import emergency4.stopEmergencyAlert as sendEmergencyAlertOff
import emergency4.startEmergencyAlert as createEmergencyAlert
import com.dormeren.smartms.lib.core.service.EmergencyAlertManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import app.api.EventBus

/**
 * Entry point for emergency alerts, calls and ambient listening. Events come from
 * EmergencyEventBus, so listeners added through registerEmergencyListener and feature
 * subscriptions go to the same bus.
 */
object STWEmergencyApi : ObservableApi() {
    override val observableManager: EventBus
        get() = EmergencyEventBus

    /**
     * Checks whether a channel can be raised in emergency mode
     *
     * @return `true` if channel raising is supported or `false` otherwise
     */
    fun canRaiseChannelToEmergencyMode(): Boolean {
        // A single false value is shared by every refusal path, so each early exit and the
        // fall-through return the same answer.
        val cannotRaiseChannelVal = false
        // The active channel emergency call type has to be set first. Without it the call is never
        // inspected, even if a channel is active.
        if (!isActiveChannelEmergencyCallType()) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("EmergencyProviderImpl", "canRaiseChannelStatusToEmergencyMode"),
                "EMERGENCY",
                "raise channel is not allowed"
            )
            return cannotRaiseChannelVal
        }

        val activeCall = CallManager.getActiveCall()

        // Call type 4 is a PTT call
        if (activeCall != null && activeCall.currentCallType == 4) {
            val channelCall = activeCall as STWPTTCall
            val isChannel = channelCall.isChannel
            // Deny-to-transmit is only asked when the call is a channel, because of the &&
            // short-circuit. A non-channel PTT call never queries the call manager.
            val isDenyToTransmit = isChannel && STWCallManager.getInstance()
                .isChannelDenyToTransmit(SdkEnvironment.getContext(), channelCall.sessionIdentifier)
            STWLoggerHelper.LOGGER.d(
                Pair.create("EmergencyProviderImpl", "canRaiseChannelStatusToEmergencyMode"),
                "EMERGENCY",
                "isChannel = $isChannel - isDenyToTransmit = $isDenyToTransmit"
            )
            // Raising is only allowed on a channel that may transmit. A PTT call that is not a
            // channel falls through to false without a warning log.
            if (isChannel && !isDenyToTransmit) {
                return true
            }
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("EmergencyProviderImpl", "canRaiseChannelStatusToEmergencyMode"),
                "EMERGENCY",
                "No active call and no active channel"
            )
        }

        return cannotRaiseChannelVal
    }

    /**
     * Checks whether a new emergency alert can be started
     *
     * @return `true` if emergency alert can be started or `false` otherwise
     */
    fun canStartEmergencyAlert(): Boolean {
        // An alert can only be started when no emergency thread is ongoing
        return getCurrentEmergencyThread() == null
    }

    /**
     * Gets emergency ambient listening call thread Id.
     * You must call [isEmergencyAmbientListeningAllowed] before using the ambient listening call.
     *
     * @return The thread Id for emergency ambient listening call
     */
    fun getEmergencyAmbientListeningThreadId(): String? {
        return EmergencyAmbientListeningPrefs.getEmergencyThreadId()
    }

    /**
     * Returns null both when fallback is disabled and when the configured number is empty. Callers
     * therefore never get an empty string.
     */
    fun getEmergencyCallFallbackNumber(): String? {
        if (EmergencyCallUtils.isAllowCallFallback()) {
            val number = EmergencyCallUtils.getFallbackNumber()
            if (number.length > 0) return number
        }
        return null
    }

    /**
     * Gets emergency message custom text
     *
     * @return [String] or null if not set
     */
    fun getEmergencyMessageCustomText(): String? {
        return EmergencyMessageSettings.getEmergencyMessageCustomText()
    }

    /**
     * Gets emergency message state. This state loaded from Emergency message settings may change at runtime
     *
     * @return the emergency message state
     */
    fun getEmergencyMessageState(): Int {
        return EmergencyMessageSettings.getEmergencyMessageButtonState()
    }

    /**
     * Retrieves the Phone number list and the corresponding alert state
     *
     * @return Phone numbers and their corresponding alert state
     */
    suspend fun getNumbersInEmergencyState(): List<Pair<String, Int>> {
        // The lookup runs on the IO dispatcher, so it is safe to call from the main thread.
        return withContext(Dispatchers.IO) {
            EmergencyHelper.getNumbersInEmergencyState().orEmpty()
        }
    }

    /**
     * Gets the inactivity delay before an emergency message is started.
     *
     * @return the inactivity delay in milliseconds
     */
    fun getStartEmergencyMessageInactivityDelay(): Long {
        // The stored delay is in seconds and is converted to milliseconds here, for example 30
        // becomes 30000.
        return EmergencyMessageSettings.getEmergencyMessageStandardInactivityTime() * 1000
    }

    /**
     * Checks whether OFF Duty notification for emergency is enabled
     *
     * @return `true` if OFF Duty notification is enabled or `false` otherwise
     */
    fun isOFFDutyNotificationEmergencyEnabled(): Boolean {
        return SensorAvailability.isOffDutyNotificationEnabled()
    }

    /**
     * Joins the emergency call in which the user was invited.
     *
     * @param context The required application context.
     * @param threadId The ID of the thread to join the emergency call on
     *
     * @return Asynchronous operation result. The [ApiResult] object will contain [STWVCall] on success,
     * otherwise an Exception will be set
     */
    suspend fun joinEmergencyCall(context: Context, threadId: Int): ApiResult<STWVCall> {
        return withContext(Dispatchers.IO) {
            // Joining, like the other suspend operations, moves off the caller's thread before
            // touching the network or the database.
            JoinEmergencyCallDataSource(context, threadId).performTask()
        }
    }

    /**
     * Sets the emergency alert as Acknowledged.
     *
     * @param messageId The ID of the message to set as Acknowledged.
     *
     * @return Asynchronous operation result. On failure an Exception will be set
     */
    suspend fun setEmergencyAlertAcknowledged(messageId: Int): ApiResult<Any?>? {
        return withContext(Dispatchers.IO) {
            AcknowledgeAlertCoroutine(messageId).execute()
        }
    }

    /**
     * Starts an emergency alert. While the emergency alert is in progress, an emergency message will be sent repetitively.
     *
     * @param emergencyAlertLevel The level of the emergency alert to start
     *
     * @return Asynchronous operation result. The [ApiResult] object will contain the newly created emergency thread ID
     * on success, otherwise an Exception will be set
     */
    suspend fun startEmergencyAlert(emergencyAlertLevel: Int): ApiResult<Int> {
        return withContext(Dispatchers.IO) {
            // No extra participants marks a plain alert (only the configured destinations). The
            // connected-channel variant passes its participants to the same creation.
            createEmergencyAlert(emptyList(), emergencyAlertLevel)
        }
    }

    /**
     * Starts an emergency alert with additional recipients who are currently in a channel.
     * While the emergency alert is in progress, an emergency message will be sent repetitively.
     *
     * @param attendingParticipants The participants affected by the emergency alert
     * @param emergencyAlertLevel The level of the emergency alert to start
     *
     * @return Asynchronous operation result. The [ApiResult] object will contain the newly created emergency thread ID
     * on success, otherwise an Exception will be set
     */
    suspend fun startEmergencyAlertWithConnectedChannel(
        attendingParticipants: List<STWRecipient>,
        emergencyAlertLevel: Int
    ): ApiResult<Int> {
        return withContext(Dispatchers.IO) {
            createEmergencyAlert(
                attendingParticipants,
                emergencyAlertLevel
            )
        }
    }

    /**
     * Starts an ambient listening emergency call.
     * You must call [isEmergencyAmbientListeningAllowed] before using the ambient listening call.
     *
     * @param conversationName The name of the conversation.
     * @param callPriority The priority of the call.
     *
     * @return Asynchronous operation result. The [ApiResult] object will contain [STWVCall] on success,
     * otherwise an Exception will be set
     */
    suspend fun startEmergencyAmbientListeningCall(
        conversationName: String,
        callPriority: Int
    ): ApiResult<STWVCall> {
        return withContext(Dispatchers.IO) {
            StartEmergencyAmbientListeningCall(
                conversationName,
                callPriority
            )() as ApiResult<STWVCall>
        }
    }

    /**
     * Starts an emergency call.
     *
     * @param conversationName The conversation name of the new call.
     * @param floorRequestOnInvite Whether to set the floor control requested by default (for channel only).
     * @param callPriority The priority of the call.
     * @param onEmergencyFallback The interface called when a fallback to traditional emergency call is done
     *
     * @return Asynchronous operation result. The [ApiResult] object will contain [STWVCall] on success,
     * otherwise an Exception will be set
     */
    suspend fun startEmergencyCall(
        conversationName: String,
        floorRequestOnInvite: Boolean = false,
        callPriority: Int,
        onEmergencyFallback: FallbackCallback? = null
    ): ApiResult<STWVCall> {
        return withContext(Dispatchers.IO) {
            // A null first argument means no additional recipients. Otherwise this is identical to
            // startEmergencyCallWithAdditionalRecipients.
            CallManager.startEmergencyCall(
                null,
                conversationName,
                floorRequestOnInvite,
                callPriority,
                onEmergencyFallback
            )
        }
    }

    /**
     * Starts an emergency call with additional recipients.
     *
     * @param additionalRecipients The recipients to add to the call.
     * @param conversationName The conversation name of the new call.
     * @param floorRequestOnInvite Whether to raise the floor control by default on call start.
     * @param callPriority The priority of the call.
     * @param onEmergencyFallback The interface called when a fallback to traditional emergency call is done
     *
     * @return Asynchronous operation result. The [ApiResult] object will contain [STWVCall] on success,
     * otherwise an Exception will be set
     */
    suspend fun startEmergencyCallWithAdditionalRecipients(
        additionalRecipients: List<STWRecipient>,
        conversationName: String,
        floorRequestOnInvite: Boolean = false,
        callPriority: Int,
        onEmergencyFallback: FallbackCallback? = null
    ): ApiResult<STWVCall> {
        return withContext(Dispatchers.IO) {
            CallManager.startEmergencyCall(
                additionalRecipients,
                conversationName,
                floorRequestOnInvite,
                callPriority,
                onEmergencyFallback
            )
        }
    }

    /**
     * Stops an ongoing emergency alert
     *
     * @param threadId The ID of conversation in emergency mode
     *
     * @return Asynchronous operation result. On failure an Exception will be set
     */
    suspend fun stopEmergencyAlert(threadId: Int): ApiResult<Any> {
        return withContext(Dispatchers.IO) {
            sendEmergencyAlertOff(threadId)
        }
    }

    /**
     * Stops an ongoing emergency ambient listening call.
     * You must call [isEmergencyAmbientListeningAllowed] before using the ambient listening call.
     *
     * @param threadId The ID of the thread in emergency ambient listening.
     *
     * @return Asynchronous operation result. On failure an Exception will be set
     */
    suspend fun stopEmergencyAmbientListeningAlert(threadId: String?): ApiResult<Any> {
        return withContext(Dispatchers.IO) {
            StopEmergencyAmbientListeningAlert(threadId ?: "")() as ApiResult<Any>
        }
    }

    /**
     * Stops an ongoing emergency call.
     *
     * @param call The STWVCall of the emergency call to stop.
     */
    fun stopEmergencyCall(call: STWVCall) {
        // Stopping happens synchronously on the caller's thread, unlike the suspend operations in
        // this object.
        STWCallManager.getInstance().stopCall(SdkEnvironment.getContext(), call)
    }

    /**
     * Gets emergency current thread id
     *
     * @return null if there is no ongoing emergency message
     */
    fun getCurrentEmergencyThread(): String? {
        // The settings store "" when no emergency thread is ongoing.
        return EmergencyMessageSettings.getEmergencyMessageCurrentThreadId().ifEmpty { null }
    }

    /**
     * Iam channel emergency initiator
     *
     * @param call the STWPTTCall of the emergency call.
     * @return true if emergency initiator
     * @see .isExistRaisedChannelByCurrentUser
     */
    fun iAmChannelEmergencyInitiator(call: STWPTTCall): Boolean {
        return EmergencyHelper.iAmChannelEmergencyInitiator(call)
    }

    /**
     * Checks if there's an emergency call initiated in a channel
     *
     * @return true if call is an emergency and initiated by current user
     * @see [.iAmChannelEmergencyInitiator]
     */
    fun isExistRaisedChannelByCurrentUser(): Boolean {
        // A call only counts when it is both an emergency and was initiated by the current user.
        // The first match is enough.
        val call = CallManager.getAllChannelCalls().firstOrNull { it.isAnEmergency && it is STWPTTCall && iAmChannelEmergencyInitiator(it) }
        return call != null
    }

    /**
     * Gets current emergency level by given list of international phone numbers
     *
     * @param phoneNumbers list of international phone numbers
     * @return [Flow] Returns the alert levels of the requested numbers whose alert state is [STWEmergencyState.PENDING] or [STWEmergencyState.PROCESSING]
     * @see [STWEmergencyState.PENDING]
     *
     * @see [STWEmergencyState.PROCESSING]
     */
    fun getCurrentEmergencyLevelByInternationalNumbersAsFlow(phoneNumbers: List<String>): Flow<List<Pair<String, Int?>>> {
        // The Flow comes straight from the conversation DAO, so it emits again whenever the
        // underlying rows change.
        return DatabaseProvider.getInstance(
            SdkEnvironment.sdkState.context
        ).threadDao().getEmergencyThreadAlertLevelFor(phoneNumbers)
    }

    /**
     * Registers an emergency listener
     *
     * @param listener the emergency listener to register
     */
    fun registerEmergencyListener(listener: STWEmergencyListener) {
        EmergencyEventBus.listeners.add(listener)
    }

    /**
     * Unregisters an emergency listener
     *
     * @param listener the emergency listener to unregister
     */
    fun unregisterEmergencyListener(listener: STWEmergencyListener) {
        EmergencyEventBus.listeners.remove(listener)
    }

    val currentThreadIdForReceivedAlertMessage: String?
        @JvmName("currentThreadIdForReceivedAlertMessageProperty") get() = getCurrentThreadIdForReceivedAlertMessage()

    /** Hands a feature subscription's Disposable to the caller's getDisposable. */
    fun invokeDisposable(getDisposable: ((Disposable) -> Any?)?, disposable: Disposable) {
        getDisposable?.invoke(disposable)
    }

    /**
     * Gets current thread id for received alert message
     *
     * @return the threadId of the conversation in which the emergency alert is received.
     */
    fun getCurrentThreadIdForReceivedAlertMessage(): String? {
        // The value is read from ErrorLogHelper, not from EmergencyMessageUtils, so it can differ
        // from getCurrentEmergencyThread.
        return EmergencyAlertManager.currentThreadId
    }

    /**
     * Checks whether an incoming alert request is active
     *
     * @param threadId The ID of thread in emergency mode
     *
     * @return Asynchronous operation result. The [Boolean] object will contain true if, an emergency alert request is in progress for given thread
     * or false otherwise
     */
    suspend fun isAlertOn(threadId: String): Boolean {
        return withContext(Dispatchers.IO) {
            EmergencyStatusCoroutine(threadId).isAlertOn()
        }
    }

    /**
     * Checks whether user has the capacity to join a emergency call
     *
     * @param threadId The ID of thread in emergency mode
     *
     * @return Asynchronous operation result. The [Boolean] object will contain true if, user can join an emergency in given thread
     * or false otherwise
     */
    suspend fun isConversationForEmergency(threadId: Int): Boolean {
        // A conversation is an emergency one when its thread's alert type is 1 (read on IO there).
        return conversationForEmergency(threadId)

    }

    /**
     * Checks whether user has the capacity to join an Emergency Call Ambient Listening
     *
     * @param threadId The ID of thread in emergency mode
     *
     * @return Asynchronous operation result. The [Boolean] object will contain true if, user can join an emergency ambient listening call in given thread
     * or false otherwise
     */
    suspend fun isConversationForEmergencyAmbientListening(threadId: Int): Boolean {
        return withContext(Dispatchers.IO) {
            conversationForEmergencyAmbientListening(threadId)
        }
    }

    /**
     * Checks whether a phone number is currently involved in an emergency
     *
     * @param phoneNumber The phone number to check the state of
     *
     * @return Asynchronous operation result. The [Boolean] object will contain true if, the phone number is currently in emergency state
     * or false otherwise
     */
    suspend fun isPhoneInEmergencyState(phoneNumber: String): Boolean {
        return withContext(Dispatchers.IO) {
            EmergencyStatusCoroutine(phoneNumber).isPhoneInEmergencyState(phoneNumber)
        }
    }

    /**
     * Gets the configured emergency message type.
     *
     * @return the configured emergency message type
     */
    fun getConfiguredEmergencyMessageType(): Int {
        return EmergencyMessageSettings.getEmergencyMessageType().toInt()
    }

    /**
     * Checks if Emergency Alert is allowed.
     *
     * @return `true` if Emergency Alert is allowed or `false` otherwise
     */
    fun isEmergencyMessageAllowed(): Boolean {
        return EmergencyMessageSettings.isEmergencyMessageAllowed(SdkEnvironment.sdkState.context)
    }

    /**
     * Gets the custom emergency message delay, the message will be resent only after the delay specified.
     *
     * @return the custom emergency message delay in milliseconds
     */
    fun getCustomEmergencyMessageDelay(): Long {
        // The delay is converted from seconds to milliseconds, for example 10 becomes 10000.
        return EmergencyMessageSettings.getEmergencyMessageCustomDelay() * 1000
    }

    /**
     * Checks whether an emergency call is allowed.
     *
     * @return `true` if emergency call is allowed or `false` otherwise
     */
    fun isEmergencyCallAllowed(): Boolean {
        return EmergencyCallUtils.canUseEmergencyCall()
    }

    /**
     * Checks whether emergency call is enabled in the current company.
     *
     * @return `true` if emergency call is enabled in the current company or `false` otherwise
     */
    fun isEmergencyCallEnabledInCompany(): Boolean {
        // The company check passes if either the active channel call type is set or emergency
        // calls are allowed by settings.
        val isEnabled = isActiveChannelEmergencyCallType() || EmergencyCallUtils.isEmergencyCallAllowed()
        Logger.w(
            Pair.create("EmergencyCallProviderImpl", "isEmergencyCallEnabledInCompany"),
            "EMERGENCY",
            "isEmergencyCallEnabledInCompany $isEnabled"
        )
        return isEnabled
    }

    /**
     * Checks whether an emergency ambient listening call is allowed.
     *
     * @return `true` if emergency ambient listening call is allowed or `false` otherwise
     */
    fun isEmergencyAmbientListeningAllowed(): Boolean {
        return EmergencyAmbientListeningPrefs.isEmergencyCallAllowed()
    }

    /**
     * Checks whether the emergency ambient listening call is enabled in the current company.
     *
     * @return `true` if emergency ambient listening call is enabled in the current company or `false` otherwise
     */
    fun isEmergencyAmbientListeningCallEnabledInCompany(): Boolean {
        return EmergencyAmbientListeningPrefs.isAmbientListeningAllowed()
    }

    /**
     * Checks whether an emergency ambient listening call should be displayed.
     *
     * @return `true` if the emergency ambient listening call should be displayed or `false` otherwise
     */
    fun isEmergencyAmbientListeningShowConversation(): Boolean {
        return EmergencyAmbientListeningPrefs.isEmergencyShowConversation()
    }

    /**
     * Checks whether floor control on emergency calls should be sent automatically.
     *
     * @return `true` if floor control on emergency calls should be sent automatically or `false` otherwise
     */
    fun isAutomaticFloorControlForEmergencyAllowed(): Boolean {
        return EmergencyCallUtils.isAutomaticFloorControlEnabled()
    }

    /**
     * Checks whether channel dependant emergency is allowed.
     *
     * @return `true` if channel dependant emergency is allowed or `false` otherwise
     */
    fun isChannelDependantEmergencyAllowed(): Boolean {
        return EmergencyCallUtils.isChannelDependantEmergencyEnabled()
    }

    /**
     * Checks whether channel dependant emergency message is allowed.
     *
     * @return `true` if channel dependant emergency message is allowed or `false` otherwise
     */
    fun isChannelDependantEmergencyMessageAllowed(): Boolean {
        return EmergencyMessageSettings.allowConnectedChannelRecipients()
    }

    /**
     * Checks whether an emergency notification is muted.
     *
     * @return `true` if an emergency notification is muted or `false` otherwise
     */
    fun isEmergencyNotificationMuted(): Boolean {
        // Availability status 1 is off duty (as CallManager.isOffDutyPttMuted reads it).
        val isOffDuty = AccountSettingsNotifier.getInstance()
            .getUserAvailabilityStatus(SdkEnvironment.sdkState.context) == 1L
        // The notification is muted only when off-duty notification is enabled and the user is
        // currently off duty.
        return SensorAvailability.isOffDutyNotificationEnabled() && isOffDuty
    }

    /**
     * Checks if the emergency call type is active channel.
     *
     * @return true if the emergency call type is active channel
     */
    fun isActiveChannelEmergencyCallType() = EmergencyCallUtils.isActiveChannelEmergencyCallType()

    /** Checks whether the given conversation is in alert mode */
    fun isAlertModeOn(conversation: STWConversation): Boolean {
        val tag = Pair.create("EmergencyProviderImpl", "isAlertModeOn")
        Logger.d(tag, "EMERGENCY", "isAlertModeOn")

        val emergencyState = conversation.emergencyAlertState
        Logger.d(tag, "EMERGENCY", "conversationId = ${conversation.conversationId}, emergencyAlertState = $emergencyState")

        // PROCESSING always counts as alert mode. PENDING counts only for conversation subtype 4,
        // and STARTED and INIT never count.
        return emergencyState == STWEmergencyState.PROCESSING ||
                (emergencyState == STWEmergencyState.PENDING && conversation.conversationSubType == 4)
    }

    /**
     * Gets the allowance of the given emergency feature as Flow.
     *
     * @param featureName the name of the feature whose allowance is requested
     * @param coroutineScope the [CoroutineScope] in which the flow is shared
     * @param getDisposable receives the [Disposable] of the feature subscription
     *
     * @return [StateFlow] with the allowance for the given feature.
     */
    fun getAllowedFeaturesAsFlow(
        featureName: String,
        coroutineScope: CoroutineScope,
        getDisposable: (Disposable) -> Unit
    ): StateFlow<Boolean> {
        // The current allowance is read once and used as the StateFlow's initial value, so
        // collectors see a value before any event arrives.
        val allowedFeatures = getAllowedFeatures(featureName)
        // The Disposable is handed to the caller, who must dispose it to end the subscription.
        // WhileSubscribed stops sharing upstream when there are no collectors, but it does not
        // dispose the subscription.
        return subscribeForFeature(featureName) { getDisposable(it) }
            .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), allowedFeatures)
    }

    /**
     * Gets the allowance of the given emergency feature as Flow.
     *
     * @param featureName the name of the feature whose allowance is requested
     * @param coroutineScope the [CoroutineScope] in which the flow is shared
     * @param lifecycleOwner the [LifecycleOwner] bounding the feature subscription
     *
     * @return [StateFlow] with the allowance for the given feature.
     */
    fun getAllowedFeaturesAsFlow(
        featureName: String,
        coroutineScope: CoroutineScope,
        lifecycleOwner: LifecycleOwner
    ): StateFlow<Boolean> {
        // In this variant the LifecycleOwner bounds the subscription, so no Disposable is exposed.
        val allowedFeatures = getAllowedFeatures(featureName)
        return subscribeForFeature(featureName, lifecycleOwner)
            .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), allowedFeatures)
    }

    /**
     * Maps a feature name to its current allowance
     */
    private fun getAllowedFeatures(featureName: String): Boolean =
        when (featureName) {
            "emergency.message.features.changed" -> isEmergencyMessageAllowed()
            "emergency.ambient.features.changed" -> isEmergencyAmbientListeningAllowed()
            "emergency.call.features.changed" -> isEmergencyCallAllowed()
            else -> false
        }
}
