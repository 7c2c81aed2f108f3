/*
 * Handles the outcome of a network request for one of several operations, chosen by the integer
 * operationType given at construction. primaryArg and secondaryArg hold whatever that operation
 * needs: a Context, a list of conversations, a process, a thread, a string or a caller callback.
 * The request layer calls onSuccess, onFailure or onError, and each one dispatches on
 * operationType with a when. On success most branches write local state (thread favourite flags, a
 * message's server date, the current user's contact row or a batch of preferences), and some start
 * coroutines on the shared application scope. Failures and errors are logged, and the three
 * settings operations also pass them on to the caller's callback taken from primaryArg or
 * secondaryArg.
 */
package app.messaging2

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Pair
import app.camera3.EventObservers
import config.AppResources
import app.conversation.ConversationDataProvider
import app.di.PreferenceStore
import app.dispatch5.DispatchingCallable
import app.media.DateUtil
import app.media.StringUtil
import app.mybusiness.process.AutoDeletionManager
import app.mybusiness.process.ProcessManager
import app.sip.request.BaseRequest
import app.sip.request.ContactSyncRequest
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessDeleteCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.MBAutoDeletionPeriod
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter
import com.dormeren.smartms.lib.core.data.sync.item.IntPreferenceWriter
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.core.service.CallForwardingManager
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.prefs.PreferenceStoreFactory
import app.contacts.LocalDao
import tf.ResetSettingsCallback
import tf.UpdateCustomAliasCallback
import tf.UpdateCustomStatusCallback
import java.util.Date

/**
 * Request callback shared by several operations; [operationType] selects the behaviour
 * and the meaning of [primaryArg] and [secondaryArg].
 */
class MultiOperationCallback(@JvmField val operationType : Int,
                             @JvmField val primaryArg: Any?,
                             @JvmField val secondaryArg: Any?)
    : DataProvider(24) {

    /**
     * Builds a reset-settings callback with the arguments swapped: resetSettingsCallback becomes
     * primaryArg and callForwardingManager becomes secondaryArg. The
     * SMARTMS_SETTINGS_RESET_SETTINGS branch of each of the three handlers reads the callback from
     * primaryArg.
     */
    constructor(callForwardingManager: CallForwardingManager?,
                resetSettingsCallback: ResetSettingsCallback?)
            : this(SMARTMS_SETTINGS_RESET_SETTINGS, resetSettingsCallback, callForwardingManager)

    /**
     * Called when the request succeeds. Most branches only log data; the lone worker branch reads
     * it as the server's date string.
     */
    override fun onSuccess(data: Any?) {
        when (operationType) {
            UPDATE_STAR_CONVERSATIONS -> {
                Logger.d(Pair.create("MessagingRepository", "sendAddOrRemoveConversationsFavorites"),
                    "MESSAGING", "msg = $data")
                // The list is cast unchecked. A null list makes the !! below throw, and the catch
                // turns that into an error log without touching any thread.
                val conversations = secondaryArg as List<STWConversation>?
                Logger.d(Pair.create("MessagingRepository", "updateFavoriteConversations"),
                    "MESSAGING", "msg = updating conversations")
                try {
                    for (conversation in conversations!!) {
                        val threadId = conversation.threadId
                        val context = primaryArg as Context
                        // Conversations with no threadId, or whose id matches no local thread, are
                        // skipped without any log.
                        val thread = if (threadId != null) ConversationDataProvider.getThreadById(context, threadId.toInt()) else null
                        if (thread != null) {
                            // The local thread stores the flag as a Long, so true is written as 1
                            // and false as 0.
                            thread.isFavorite = if (conversation.isFavorite) 1L else 0L
                            ConversationDataProvider.updateThread(context, thread)
                        }
                    }
                    // The caches are cleared only after the whole loop succeeds, so later message
                    // and thread reads see the new favourite flags. An exception part way through
                    // leaves the earlier threads updated but the caches untouched.
                    MessageDataProvider.getInstance().clearCaches()
                    ThreadDataProvider.getInstance().clearCache()
                } catch (e: Exception) {
                    STWLoggerHelper.LOGGER.e(Pair.create("MessagingRepository", "updateFavoriteConversations"),
                        "MESSAGING", "ERROR ==> ${e.message} ")
                }
            }

            SEND_DELETE_PROCESS -> {
                Logger.d(Pair.create("ProcessManager", "handleDeleteProcess"),
                    "MY_BUSINESS_PROCESS",
                    "untake the lead succeed")
                // deleteProcesses takes a list, so the single process from primaryArg is wrapped
                // in a one-element list.
                val processes = ArrayList<STWProcess>()
                processes.add(primaryArg as STWProcess)
                val deleteProcessesCallback = secondaryArg as STWProcessDeleteCallback?
                SdkEnvironment.mApplicationCoroutineScope.launch {
                    app.mybusiness.process.deleteProcesses(processes, deleteProcessesCallback!!)
                }
            }

            SEND_LONE_WORKER_ALERT_OFF_REQUEST -> {
                // On this operation's success, data carries the server's timestamp as a string,
                // which becomes the message's server date below.
                val serverDate = data as String?
                Logger.d(Pair.create("ValviRoManager", "sendValviRoAlertOff"), "LONE_WORKER",
                    "send ValviRo AlertOffRequest succeeds!")
                // The thread is looked up again by the id of the ThreadItem in secondaryArg, and
                // the alert state tested is the one on that looked-up copy.
                val thread = ThreadDataProvider.getInstance().getThreadById((secondaryArg as ThreadItem).id)
                // The message is updated only while the thread is in the alert-off state; in any
                // other state nothing is written.
                if (thread != null && thread.emergencyAlertState == ALERT_OFF) {
                    val message: ServiceMessage? = getEmergencyAlertOffMessageByThreadId(thread.id)
                    val contentValues = ContentValues()
                    // Falls back to the device clock. A blank string, or one DateUtil cannot parse
                    // into a Date, leaves the current time in milliseconds; a parsed date replaces
                    // it with its epoch milliseconds.
                    var serverDateInMillis = System.currentTimeMillis().toString()
                    if (!StringUtil.isBlank(serverDate)) {
                        val date: Date? = DateUtil.parseDate(serverDate)
                        if (date != null) {
                            serverDateInMillis = date.time.toString()
                        }
                    }
                    contentValues.put("server_date", serverDateInMillis)
                    // Stores the date as a decimal string of milliseconds in the server_date
                    // column of the alert-off message found above.
                    MessageDataProvider.getInstance().updateMessage((primaryArg as Context), message, contentValues, true)
                }
            }

            // Saves the custom status the server accepted onto the current user's local contact,
            // then notifies the caller.
            SMARTMS_SETTINGS_SEND_CUSTOM_STATUS -> {
                Logger.d(Pair.create("SmartMSSettingsManager", "sendNewUserCustomStatus"), "SETTINGS|SETTINGS_USER",
                    " SettingsMessageRequest succuss $data")
                val pair = Pair.create("SmartMSSettingsManager", "sendNewUserCustomStatus")
                val userCustomStatus = primaryArg as String?
                Logger.d(pair, "SETTINGS|SETTINGS_USER", " userCustomStatus value : $userCustomStatus")
                val localUserValues = ContentValues()
                localUserValues.put("custom_status", userCustomStatus)
                val context = SdkEnvironment.sdkState.context
                val phone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
                // The !! throws NullPointerException when no local contact matches the phone's
                // system contact id, and the caller's onSuccess is then never reached.
                val localContact = ContactDataProvider.getInstance().getContactBySystemContactId(context,
                    phone.systemContactId)!!
                ContactDataProvider.getInstance().updateContact(context,
                    localContact, localUserValues)
                val updateCustomStatusCallback =
                    secondaryArg as UpdateCustomStatusCallback?
                if (updateCustomStatusCallback != null) {
                    updateCustomStatusCallback.onSuccess()
                }
            }

            // Follows the same flow as the custom status branch, but for the alias, which is also
            // pushed to the VoIP session.
            SMARTMS_SETTINGS_SEND_CUSTOM_ALIAS -> {
                val pair = Pair.create("SmartMSSettingsManager", "sendNewUserCustomAlias")
                val customAlias = primaryArg as String?
                Logger.d(pair, "SETTINGS|SETTINGS_USER",
                    " SettingsMessageRequest success : $data - userCustomStatus value = $customAlias")
                val localUserValues = ContentValues()
                localUserValues.put("alias", customAlias)
                val context = SdkEnvironment.sdkState.context
                val phone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
                val localContact = ContactDataProvider.getInstance().getContactBySystemContactId(context,
                    phone.systemContactId)!!
                // updateContact returns a count. The VoIP user details are refreshed only when at
                // least one row changed, using the new alias and the contact's stored last and
                // first names.
                if (ContactDataProvider.getInstance().updateContact(context, localContact, localUserValues) > 0L) {
                    VoipSessionManager.getInstance()
                        .updateUserDetails(customAlias,
                            localContact.lastName,
                            localContact.firstName)
                }
                val updateCustomAliasCallback =
                    secondaryArg as UpdateCustomAliasCallback?
                if (updateCustomAliasCallback != null) {
                    updateCustomAliasCallback.onSuccess()
                }
            }

            // Restores local settings to their defaults once the server has confirmed the reset.
            // Every write fetches PreferenceStore.getPreferences(context) again, and the writer
            // calls take the value before the key.
            SMARTMS_SETTINGS_RESET_SETTINGS -> {
                Logger.d(Pair.create("SmartMSSettingsManager", "sendResetSettings"), "SETTINGS|SETTINGS_USER",
                    "sendResetSettings success $data")

                val context = SdkEnvironment.sdkState.context
                // The auto-deletion date is stored as a string, so zero is written as the text 0.
                PreferenceStore.getPreferences(context).putString("setting_storage_auto_deletion_date",
                    0L.toString())

                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                    AppResources.DEFAULT_ORGANIZATION_LOCK_LOCAL,
                    "OrganizationLockLocal")

                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                    AppResources.DEFAULT_GEOLOCATION_ACTIVATED,
                    "GeolocationActivated")

                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                    AppResources.DEFAULT_GEOLOCATION_BATTERY_OPTIMIZATION_ENABLED,
                    "GeolocationBatteryOptimizationEnabled")

                // UserAvailability is kept as a string, so the default is converted with toString.
                PreferenceStore.getPreferences(context).putString("UserAvailability",
                    AppResources.DEFAULT_USER_AVAILABILITY.toString())

                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                    AppResources.DEFAULT_REVERSE_CONTACT_NAME_DISPLAY,
                    "reverse_contact_name_display")

                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                    AppResources.DEFAULT_HEADSET_COMPATIBILITY_MODE,
                    "setting_headset_compatibility_mode")

                IntPreferenceWriter.putInt(PreferenceStore.getPreferences(context),
                    AppResources.DEFAULT_HEADSET_VOLUME_GAIN,
                    "setting_headset_volume_gain")

                IntPreferenceWriter.putInt(PreferenceStore.getPreferences(context),
                    AppResources.DEFAULT_SPEAKER_VOLUME_GAIN,
                    "setting_speaker_volume_gain")

                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                    AppResources.DEFAULT_PTT_AUDIO_ENHANCEMENT_ENABLED,
                    "setting_ptt_audio_enhancement_enabled")

                IntPreferenceWriter.putInt(PreferenceStore.getPreferences(context),
                    AppResources.DEFAULT_PTT_AUDIO_OUTPUT_OPTION,
                    "ptt_voice_settings_audio_output_options")

                IntPreferenceWriter.putInt(PreferenceStore.getPreferences(context),
                    AppResources.DEFAULT_VOICE_MESSAGE_ACTION_MODE,
                    "setting_voice_message_action_mode")

                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                    AppResources.DEFAULT_READ_RECEIPT_STATUS,
                    "ReadReceiptStatus")

                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                    false,
                    "reverse_contact_name_display")

                // Auto deletion goes back to the business configuration's default flag and the
                // default period, not to an AppResources value.
                AutoDeletionManager.updateAutoDeletion(context,
                    SdkEnvironment.myBusinessConfiguration.defaultAutoDeletionEnabled,
                    MBAutoDeletionPeriod.getDefault())

                // Call forwarding is reset by selecting the default profile by its name.
                PreferenceStore.getPreferences(context).putString("CallForwardingSettings",
                    "CallForwardingDefaultProfileSettings")

                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                    false,
                    "LiveReplayEnabled")

                // audio_source is not reset to a constant. It is copied from the audio source
                // reported by the preferences that PreferenceStoreFactory returns.
                IntPreferenceWriter.putInt(PreferenceStore.getPreferences(context),
                    PreferenceStoreFactory.getPreferences(context).getAudioSource(),
                    "audio_source")

                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                    false,
                    "high_speed_geoloc_tracking_option")

                // The caller is notified only after all preferences are written; a null callback
                // is skipped.
                val resetSettingsCallback = primaryArg as ResetSettingsCallback?
                if (resetSettingsCallback != null) {
                    resetSettingsCallback.onSuccess()
                }
            }

            else -> {
                // Every operationType other than 0 to 5 lands here and is treated as a contact
                // sync, with primaryArg a Context and secondaryArg a ContactSyncRequest. An
                // argument of the wrong type throws ClassCastException.
                Logger.i(Pair.create("SystemSyncManager", "netSyncContacts"),
                    "CONTACT",
                    "Network contact syn succeeds!")
                val context = primaryArg as Context
                val request = secondaryArg as ContactSyncRequest
                val dispatchingCallable = DispatchingCallable(DISPATCHING_CALLABLE_ID, context, request)
                val eventObservers = EventObservers(0)
                // Runs on the IO dispatcher of the application scope, so onSuccess returns at
                // once. Because also runs after invoke returns, the observers are invoked only
                // after the dispatching callable completes.
                SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                    dispatchingCallable.invoke().also { eventObservers.invoke() }
                }
            }
        }
    }

    /**
     * Looks up a thread's alert-off service message in the messages table. Returns null for a
     * blank id, a null cursor or no matching row.
     */
    private fun getEmergencyAlertOffMessageByThreadId(threadId: String?): ServiceMessage? {
        if (StringUtil.isBlank(threadId)) {
            Logger.d(
                Pair.create("MessageDataProvider", "getEmergencyAlertOffMessageByThreadId"),
                "MESSAGE|MESSAGE_DB_OPERATION",
                "getEmergencyAlertOffMessageByThreadId => threadId is empty or null")
            return null
        }
        if (StringUtil.isBlank(threadId)) {
            Logger.w(
                Pair.create("LocalMessageDao", "queryEmergencyAlertOffMessage"),
                "MESSAGE|MESSAGE_DB_OPERATION",
                "Get Emergency alert off , threadId is empty")
            return null
        }
        var message: ServiceMessage? = null
        val database = DatabaseProvider.getDatabase()
        val queryBuilder = DatabaseProvider.queryBuilder("messages")
        // With distinct set, identical rows collapse into one before the first row is read below.
        queryBuilder.distinct = true
        queryBuilder.columns = LocalDao.messageColumns
        queryBuilder.selection = "ref_thread_id=? AND message_type = 21"
        queryBuilder.selectionArgs = arrayOf(threadId)
        val cursor: Cursor? = database.query(queryBuilder.create())
        if (cursor != null) {
            // Only the first matching row is turned into a ServiceMessage; any further rows are
            // ignored.
            if (cursor.moveToNext()) {
                message = ServiceMessage(cursor)
            }
            // The cursor is closed whether or not a row was found.
            cursor.close()
        }
        return message
    }

    /**
     * Called when the server rejects the request. The settings operations pass the reason string
     * on to their callbacks; the other operations only log it.
     */
    override fun onFailure(data: String?) {
        when (operationType) {
            UPDATE_STAR_CONVERSATIONS -> Logger.d(Pair.create("MessagingRepository", "sendAddOrRemoveConversationsFavorites"),
                "MESSAGING",
                "fail = $data")
            SEND_DELETE_PROCESS -> Logger.w(Pair.create("ProcessManager", "handleDeleteProcess"),
                "MY_BUSINESS_PROCESS",
                "untake the lead failed | reason : $data")
            SEND_LONE_WORKER_ALERT_OFF_REQUEST -> Logger.e(Pair.create("ValviRoManager", "sendValviRoAlertOff"),
                "LONE_WORKER",
                "send EmergencyAlertOffRequest failed : $data")
            // The callback comes from secondaryArg here, matching the success branch for the same
            // operation.
            SMARTMS_SETTINGS_SEND_CUSTOM_STATUS -> {
                Logger.w(Pair.create("SmartMSSettingsManager", "sendNewUserCustomStatus"), "SETTINGS|SETTINGS_USER",
                    "SettingsMessageRequest failed: $data")
                val updateCustomStatusCallback =
                    secondaryArg as UpdateCustomStatusCallback?
                if (updateCustomStatusCallback != null) {
                    updateCustomStatusCallback.onFailure(data)
                }
            }
            SMARTMS_SETTINGS_SEND_CUSTOM_ALIAS -> {
                Logger.w(Pair.create("SmartMSSettingsManager", "sendNewUserCustomAlias"), "SETTINGS|SETTINGS_USER",
                    "SettingsMessageRequest failed: $data")
                val updateCustomAliasCallback =
                    secondaryArg as UpdateCustomAliasCallback?
                if (updateCustomAliasCallback != null) {
                    updateCustomAliasCallback.onFailure(data)
                }
            }
            // For reset, the callback sits in primaryArg, as placed by the secondary constructor.
            SMARTMS_SETTINGS_RESET_SETTINGS -> {
                Logger.w(Pair.create("SmartMSSettingsManager", "sendResetSettings"), "SETTINGS|SETTINGS_USER",
                    "sendResetSettings failed: $data")

                val resetSettingsCallback = primaryArg as ResetSettingsCallback?
                if (resetSettingsCallback != null) {
                    resetSettingsCallback.onFailure(data)
                }
            }

            else -> Logger.e(Pair.create("SystemSyncManager", "netSyncContacts"),
                "CONTACT",
                "Network contact sync failed: $data")
        }
    }

    /**
     * Called when the request cannot complete. It mirrors onFailure but forwards the integer
     * errorCode through onErrorCode, and no branch changes any local data.
     */
    override fun onError(request: BaseRequest?, errorCode: Int) {
        when (operationType) {
            UPDATE_STAR_CONVERSATIONS -> Logger.e(Pair.create("MessagingRepository", "sendAddOrRemoveConversationsFavorites"),
                "MESSAGING",
                "request =" + request + " errorCode =" + errorCode)
            SEND_DELETE_PROCESS -> Logger.e(Pair.create("ProcessManager", "handleDeleteProcess"),
                "MY_BUSINESS_PROCESS",
                "An error  occurred when trying to send untake the lead request")
            SEND_LONE_WORKER_ALERT_OFF_REQUEST -> Logger.e(Pair.create("ValviRoManager", "sendValviRoAlertOff"),
                "LONE_WORKER",
                "send EmergencyAlertOffRequest error : $errorCode")
            SMARTMS_SETTINGS_SEND_CUSTOM_STATUS -> {
                Logger.w(Pair.create("SmartMSSettingsManager", "sendNewUserCustomStatus"), "SETTINGS|SETTINGS_USER",
                    "SettingsMessageRequest error: $errorCode")
                val updateCustomStatusCallback =
                    secondaryArg as UpdateCustomStatusCallback?
                if (updateCustomStatusCallback != null) {
                    updateCustomStatusCallback.onErrorCode(errorCode)
                }
            }
            SMARTMS_SETTINGS_SEND_CUSTOM_ALIAS -> {
                Logger.w(Pair.create("SmartMSSettingsManager", "sendNewUserCustomAlias"), "SETTINGS|SETTINGS_USER",
                    "SettingsMessageRequest error: $errorCode")
                val updateCustomAliasCallback =
                    secondaryArg as UpdateCustomAliasCallback?
                if (updateCustomAliasCallback != null) {
                    updateCustomAliasCallback.onErrorCode(errorCode)
                }
            }
            SMARTMS_SETTINGS_RESET_SETTINGS -> {
                Logger.w(Pair.create("SmartMSSettingsManager", "sendResetSettings"), "SETTINGS|SETTINGS_USER",
                    "sendResetSettings error: $errorCode")

                val resetSettingsCallback = primaryArg as ResetSettingsCallback?
                if (resetSettingsCallback != null) {
                    resetSettingsCallback.onErrorCode(errorCode)
                }
            }

            else -> Logger.e(Pair.create("SystemSyncManager", "netSyncContacts"),
                "CONTACT",
                "Network contact sync error: $errorCode")
        }
    }

    companion object {
        /**
         * These are the operation codes 0 to 5 matched against operationType; any other value
         * falls to the contact sync branch of each handler.
         */
        private val UPDATE_STAR_CONVERSATIONS: Int = 0
        private val SEND_DELETE_PROCESS: Int = 1
        private val SEND_LONE_WORKER_ALERT_OFF_REQUEST: Int = 2
        private val SMARTMS_SETTINGS_SEND_CUSTOM_STATUS: Int = 3
        private val SMARTMS_SETTINGS_SEND_CUSTOM_ALIAS: Int = 4
        private val SMARTMS_SETTINGS_RESET_SETTINGS: Int = 5

        /**
         * This is the id passed to DispatchingCallable for the contact sync work.
         */
        private val DISPATCHING_CALLABLE_ID: Int = 25

        // Emergency alert state of a thread whose alert has been switched off
        private val ALERT_OFF: Long = 4L
    }

}
