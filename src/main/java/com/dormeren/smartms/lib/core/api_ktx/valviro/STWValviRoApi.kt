package com.dormeren.smartms.lib.core.api_ktx.valviro

import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import android.content.Context
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEventType.Companion.LONE_WORKER_PROTECTION_BLOCK_ACCESS_ALLOWED
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEventType.Companion.LONE_WORKER_PROTECTION_FEATURE_ALLOWED
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEventType.Companion.MAN_DOWN_DETECTION_FEATURE_ALLOWED
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEventType.Companion.POSITIVE_SECURITY_FEATURE_ALLOWED
import com.dormeren.smartms.lib.core.data.sync.item.ValviRoSettings
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import valviro.ValviRoAccessController
import valviro.DradaVoAcknowledgeCallback
import app.api.EventBus
import app.di.PreferenceStore
import app.sip.request.ConversationRequest3
import account.response.ResponseResolver
import app.sip.RequestContext
import app.sip.SipManager

/**
 * Feature flows come from ObservableApi and are fed by ValviRoAccessController, which is
 * returned as the event bus.
 */
object STWValviRoApi : ObservableApi() {

    /**
     * Return true if the lone worker protection feature is allowed
     */
    private fun isValviRoAllowed(): Boolean = ValviRoSettings.isValviRoAllowed()

    /**
     * Return true if lone worker is in disabled state, false if ValviRo is still enabled
     */
    private fun isValviRoBlockedAccess(): Boolean = ValviRoAccessController.isAccessToValviRoBlocked()

    /**
     * Give a on call back to get access to the feature live data
     * @param featureName the SMS feature (positive.security.feature.allowed, etc..)
     * @param getDisposable the callback to get accees to the disposable object
     * @return the StateFlow of the feature
     * @see Disposable
     */
    fun getAllowedFeaturesAsFlow(
        featureName: String,
        coroutineScope: CoroutineScope,
        getDisposable: Disposable.() -> Unit,
    ): StateFlow<Boolean> {
        // The current value is read before subscribing and becomes the StateFlow's initial value.
        // Collectors therefore get a value right away, even if no event has been published yet.
        val state = getAllowedFeatures(featureName)
        // The disposable callback lets the caller end the subscription by hand; stateIn keeps the
        // upstream active only while something collects the flow.
        return subscribeForFeature(featureName) { getDisposable(it) }
            .stateIn(
                scope = coroutineScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = state,
            )
    }

    /**
     * Give the LifeData View on which it will observe in oder to get the values
     * @param featureName the SMS feature (positive.security.feature.allowed, etc..)
     * @param lifecycleOwner the view LifecycleOwner to specify the scope of disposable
     * @return the StateFlow of the feature
     * @see LifecycleOwner
     */
    fun getAllowedFeaturesAsFlow(
        featureName: String,
        coroutineScope: CoroutineScope,
        lifecycleOwner: LifecycleOwner,
    ): StateFlow<Boolean> {
        // The initial value is taken once, when the flow is built; later changes arrive only
        // through events on the bus.
        val state = getAllowedFeatures(featureName)
        // The subscription is tied to lifecycleOwner, while the coroutineScope only governs the
        // StateFlow's sharing. The two lifetimes are separate.
        return subscribeForFeature(featureName, lifecycleOwner)
            .stateIn(
                scope = coroutineScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = state,
            )
    }

    /**
     * To Get Observable Manager
     *
     * @see EventBus
     */
    override val observableManager: EventBus get() = ValviRoAccessController

    /**
     * Return whether the given feature is allowed
     *
     * @param featureName the feature to check
     * @return false for an unknown feature
     */
    private fun getAllowedFeatures(featureName: String) = when (featureName) {
        // This key returns true when access is blocked, so here true means the feature is blocked,
        // not allowed.
        LONE_WORKER_PROTECTION_BLOCK_ACCESS_ALLOWED -> isValviRoBlockedAccess()
        // The keys must match the event type constants used when publishing, or the flow starts
        // with false and never updates.
        LONE_WORKER_PROTECTION_FEATURE_ALLOWED -> isValviRoAllowed()
        // The positive security and man down values come from STWValviRoManager, while the
        // other two come from local settings and the access controller.
        POSITIVE_SECURITY_FEATURE_ALLOWED -> isPositiveSecurityAllowed()
        // Any feature name not listed here gives false, including event names such as
        // MAN_DOWN_MESSAGE_RECEIVED.
        MAN_DOWN_DETECTION_FEATURE_ALLOWED -> isDradaVoDetectionAllowed()
        else -> false
    }

    /**
     * Return true if the positive security feature is allowed in [STWValviRoManager]
     */
    fun isPositiveSecurityAllowed() =
        STWValviRoManager.getInstance().isPositiveSecurityAllowed

    /**
     * Return true if the man down detection feature is allowed in [STWValviRoManager]
     */
    fun isDradaVoDetectionAllowed() =
        STWValviRoManager.getInstance().isDradaVoDetectionAllowed

    /**
     * Return true if the switch between lone worker and normal mode is allowed
     *
     * @param context the application context
     */
    fun isUserAllowToChangeValviRo(context: Context) =
        PreferenceStore.getPreferences(context).getBoolean("Allow_User_To_Change_Lone_Worker", true)

    /**
     * Force vibration and sound alarms
     *
     * @param context the context
     * @return true if Force alarm allowed
     */
    fun isForceAlarmAudioForValviRo(context: Context) =
        PreferenceStore.getPreferences(context).getBoolean("force_alarm_audio", false)

    /**
     * Send Acknowledgement: check if message exists then if it was already acknowledged, if not create acknowledge request then send it
     *
     * @param context the context
     * @param messageId the messageId
     */
    fun sendDradaVoAlertAcknowledged(context: Context, messageId: Int) {
        // The database lookup runs on the calling thread; an unknown messageId returns quietly and
        // sends nothing.
        val message = DatabaseProvider.getInstance(context).messageDao().getMessageById(messageId)
        if (message == null) {
            return
        }
        val wasEmergencyAlertAcknowledged = message.wasEmergencyAlertAcknowledged
        // Only the stored value 1 counts as acknowledged; a null or any other value leads to a
        // send.
        if (wasEmergencyAlertAcknowledged == null || wasEmergencyAlertAcknowledged != 1L) {
            val uuid = message.uuid
            // A message without a uuid still goes to sendRequest, with a null request.
            val conversationRequest = if (uuid != null) {
                ConversationRequest3(context, uuid)
            } else {
                null
            }

            // Completion is handled by DradaVoAcknowledgeCallback; this method does not mark the
            // message itself, so calling it again before the callback runs can send a duplicate.
            SipManager.getInstance().addRequest(
                RequestContext(
                    conversationRequest,
                    DradaVoAcknowledgeCallback(context, message),
                    ResponseResolver(false),
                ),
            )
        } else {
            Logger.d(
                Pair.create("ValviRoManagerKt", "sendDradaVoAlertAcknowledged"),
                "LONE_WORKER|MAN_DOWN",
                "Man down alert is already Acknowledged",
            )
        }
    }
}
