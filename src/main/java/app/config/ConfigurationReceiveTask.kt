/*
 * Applies a server configuration map to the app's preference store and tells the affected parts of
 * the app about changes. doLogic first checks whether the response names a new server FQDN that is
 * not in the fallback list. If so, it resets that list, sets the stored configuration version to
 * "0", sends two SIP events and stops. Otherwise it saves the raw response as JSON and then
 * handles a long series of keys, copying, converting or re-serializing each into its own
 * preference, often under a different stored name. Several groups act only when a value changes,
 * and the voipServerChanged flag set during doLogic is later read by getNotificationTag.
 */
package app.config

import logging.LogHelper
import tf.AccountSettingsNotifier
import android.content.Context
import android.util.Pair
import app.attachment3.AttachmentManager
import app.config4.ArcGisConfiguration
import app.contact.InternalContactApi
import app.di.PreferenceStore
import app.kms.KmsManager
import app.valviro.ValviRoManager
import app.braderel.InternalValviRoManager
import app.media.CommonUtil
import app.media.StringUtil
import app.operationalstatus.OperationalStatusSync
import app.sip.FallbackServerManager
import app.sip.SipManager
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper
import com.dormeren.smartms.lib.core.api.environment.location.LocationStringUtils
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.hardware.events.USBDeviceConfigurationReceived
import com.dormeren.smartms.lib.core.data.item.KeywordItem
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.logger.Logger
import config.AppResources
import core.SdkEnvironment
import kms.events.KmsStateChangedEvent
import hardware.HardwareEventBus
import app.json.GsonBuilderHelper
import app.json.JsonSerializer
import text.StringFormatter
import valviro.ValviRoAccessController
import org.json.JSONException
import org.json.JSONObject
import app.sensor.SensorAvailability
import app.task.BaseTask

/**
 * A BaseTask with two roles: doLogic consumes the configuration response, and getNotificationTag
 * reports whether the VoIP server list changed. The tag is therefore only meaningful after doLogic
 * has run on the same instance.
 */
class ConfigurationReceiveTask(context: Context) : BaseTask(context) {
    /**
     * Set to true when the voip_server_fqdns value differs from the stored one. This class only
     * ever sets it to true and never clears it, so an instance that ran doLogic twice keeps
     * reporting true once any run saw a change.
     */
    @JvmField
    var voipServerChanged = false

    /**
     * The suppression covers the casts to mutable maps and the generic casts of nested values,
     * such as keywords_recipients and open_street_map. At runtime only the outer type (List, Map)
     * of those casts is checked, not the element types.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun doLogic(
        paramsMap: Map<String, Any?>?,
        responseMap: Map<String, Any?>?
    ) {
        // Both maps are viewed as MutableMap, but the code below only reads from the response.
        val params = paramsMap as MutableMap<String, Any?>?
        val response = responseMap as MutableMap<String, Any?>?
        Logger.d(
            Pair.create(
                "ConfigurationReceiveTask",
                "doLogic"
            ), "CONFIGURATION", "Service Configuration is received"
        )
        // The whole response is serialized before any key is handled. The stored
        // client_configuration_json is therefore a full copy of what arrived, including keys this
        // method ignores.
        val clientConfigurationJson = JsonSerializer().toJson(response)
        // Throws at once if the task has no context, before any preference is written.
        val context = this.context!!

        // The migration check comes first so that, when the device must move to another server,
        // none of the settings below are applied on the current one.
        if (response != null && response.containsKey("new_server_fqdn")) {
            val newServerFqdn = response["new_server_fqdn"] as String?

            Logger.d(
                Pair.create(
                    "ConfigurationReceiveTask",
                    "doLogic"
                ), "CONFIGURATION", " NEW_SERVER_FQDN = " + newServerFqdn
            )
            newServerFqdn?.let {
                val fallbackServerManager =
                    FallbackServerManager.getInstance()
                fallbackServerManager.let {
                    // This result chooses the path. A FQDN already in the fallback list falls
                    // through to normal processing; an unknown one triggers migration. Example:
                    // with a fallback list of "a.example" and "b.example", a response naming
                    // "b.example" continues, while "c.example" migrates.
                    val doesTheNewServerExist =
                        FallbackServerManager.isFallbackFqdn(newServerFqdn)

                    Logger.i(
                        Pair.create(
                            "ConfigurationReceiveTask",
                            "doLogic"
                        ), "CONFIGURATION",
                        ConfigurationTextHelper.translate(
                            " doesTheNewServerExist ",
                            doesTheNewServerExist
                        )
                    )
                    // Migration path. The fallback list is rebuilt around the new FQDN, and
                    // configuration_version is set to "0" before the SIP events are sent, so later
                    // code reading the version sees the reset value.
                    if (!doesTheNewServerExist) {
                        // reset the fallback list
                        FallbackServerManager.resetFqdns(newServerFqdn)
                        // the new server is different : migrate to new server
                        // initialize configuration version
                        PreferenceStore.getPreferences(context)
                            .putString(
                                "configuration_version",
                                "0"
                            )
                        // The two SIP events go out in this order: first code 18 with true, then
                        // code 14 with null. Both follow the preference reset.
                        SipManager.getInstance().sendEvent(
                            18,
                            true
                        )
                        SipManager.getInstance().sendEvent(
                            14,
                            null
                        )
                        Logger.i(
                            Pair.create(
                                "ConfigurationReceiveTask",
                                "doLogic"
                            ), "CONFIGURATION",
                            " new server for migration : stop and migrate to new server"
                        )
                        // Returning here skips everything below, including the write of
                        // client_configuration_json. The stored settings of the current server
                        // stay untouched.
                        return
                    }
                }
            }
        }

        // Reached only on the non-migration path, or when new_server_fqdn is absent or null.
        PreferenceStore.getPreferences(context)
            .putString(
                "client_configuration_json",
                clientConfigurationJson
            )


        // A blank or missing version keeps the previously stored version. The same rule applies to
        // most string keys below that are guarded by StringUtil.isBlank.
        val configurationVersion = response!!["ClientConfigurationVersion"] as String?
        if (!StringUtil.isBlank(configurationVersion)) {
            PreferenceStore.getPreferences(context)
                .putString("configuration_version", configurationVersion)
        }

        // Stored as an Int. A non-numeric value makes toInt throw NumberFormatException, which
        // this method does not catch. The same applies to the other unguarded toInt and parse
        // calls below, unlike max_size_image_compression, which logs the error and continues.
        val sipInactivityTimeout =
            response["sip_inactivity_timeout"] as String?
        if (!StringUtil.isBlank(sipInactivityTimeout)) {
            PreferenceStore.getPreferences(context)
                .putInt("sip_inactivity_timeout", sipInactivityTimeout!!.toInt())
        }

        // Notify the full server name to AccountSettingsNotifier
        val serverFriendlyName = PreferenceStore.getPreferences(context)
            .getString("sip_server_human_friendly_name", "")
        // The old name was read first so the change check below works on stored values. When the
        // key is absent or its value is null, the stored name becomes "". A new non-null name is
        // written only if it differs from the stored one.
        if (response.containsKey("sip_server_human_friendly_name")) {
            val sipServerFriendlyName = response["sip_server_human_friendly_name"] as String?
            if (sipServerFriendlyName != null) {
                if (sipServerFriendlyName != serverFriendlyName) {
                    PreferenceStore.getPreferences(context).putString(
                        "sip_server_human_friendly_name",
                        sipServerFriendlyName
                    )
                }
            } else {
                PreferenceStore.getPreferences(context)
                    .putString("sip_server_human_friendly_name", "")
            }
        } else {
            PreferenceStore.getPreferences(context).putString("sip_server_human_friendly_name", "")
        }
        // Re-reading after the writes gives one comparison for all three branches. Example: stored
        // "Alpha" and no key in the response gives "" here, so the notifier receives "". A
        // response with "Alpha" leaves the name unchanged and sends no notification.
        val newServerFriendlyName = PreferenceStore.getPreferences(context)
            .getString("sip_server_human_friendly_name", "")
        if (serverFriendlyName != newServerFriendlyName) {
            AccountSettingsNotifier.getInstance()
                .notifyServerNameChanged(newServerFriendlyName)
        }

        // Kept as a string; any conversion happens where the value is read back.
        val sipMaximumBodySize =
            response["sip_maximum_body_size"] as String?
        if (!StringUtil.isBlank(sipMaximumBodySize)) {
            PreferenceStore.getPreferences(context).putString("sip_maximum_body_size", sipMaximumBodySize)
        }

        val smsDeliveryFallbackDelayAndroid =
            response["sms_delivery_fallback_delay_android"] as String?
        if (!StringUtil.isBlank(smsDeliveryFallbackDelayAndroid)) {
            PreferenceStore.getPreferences(context).putString(
                "sms_delivery_fallback_delay_android",
                smsDeliveryFallbackDelayAndroid
            )
        }

        // Parsed to Int at store time, so a malformed number fails here rather than where the
        // value is read.
        val maximumSubscribersToSave = response["maximum_subscriber_data_to_save"] as String?
        if (!StringUtil.isBlank(maximumSubscribersToSave)) {
            PreferenceStore.getPreferences(context)
                .putInt("maximum_subscriber_data_to_save", maximumSubscribersToSave!!.toInt())
        }

        val smsDeliveryFallbackDelayIos =
            response["sms_delivery_fallback_delay_ios"] as String?
        if (!StringUtil.isBlank(smsDeliveryFallbackDelayIos)) {
            PreferenceStore.getPreferences(context).putString(
                "sms_delivery_fallback_delay_ios",
                smsDeliveryFallbackDelayIos
            )
        }

        val attachmentMaxSize = response["attachment_max_size"] as String?
        if (!StringUtil.isBlank(attachmentMaxSize)) {
            PreferenceStore.getPreferences(context).putString("attachment_max_size", attachmentMaxSize)
        }

        // This is the one numeric key in this group whose parse failure is caught. A bad value is
        // logged, and the previous stored value is kept.
        val maxSizeToImageCompress =
            response["max_size_image_compression"] as String?
        if (!StringUtil.isBlank(maxSizeToImageCompress)) {
            try {
                val maxSizeToImageCompressInt = maxSizeToImageCompress!!.toInt()
                PreferenceStore.getPreferences(context).putInt(
                    "max_size_image_compression",
                    maxSizeToImageCompressInt
                )
            } catch (ex: NumberFormatException) {
                Logger.e(
                    Pair.create(
                        "ConfigurationReceiveTask",
                        "doLogic"
                    ), "CONFIGURATION", ex,
                    "Cannot parse max_size_image_compression param !!"
                )
            }
        }

        // Stored under the same key name as the response key. The next few keys follow the same
        // pattern.
        val contactsUAWork = response["contacts_sync_interval"] as String?
        if (!StringUtil.isBlank(contactsUAWork)) {
            PreferenceStore.getPreferences(context).putString("contacts_sync_interval", contactsUAWork)
        }


        val contactsInviteInterval =
            response["contacts_invite_interval"] as String?
        if (!StringUtil.isBlank(contactsInviteInterval)) {
            PreferenceStore.getPreferences(context).putString("contacts_invite_interval", contactsInviteInterval)
        }

        val messageMaximumRecipients =
            response["message_maximum_recipients"] as String?
        if (!StringUtil.isBlank(messageMaximumRecipients)) {
            PreferenceStore.getPreferences(context).putString(
                "message_maximum_recipients",
                messageMaximumRecipients
            )
        }

        // Unlike its neighbours, this key never keeps an old value. A blank or missing entry
        // resets the stored value to "200".
        val maxParticipantsListDisplay =
            response["voip_session_max_participants_list_display"] as String?
        if (!StringUtil.isBlank(maxParticipantsListDisplay)) {
            PreferenceStore.getPreferences(context).putString(
                "service_configuration_voip_session_max_participants_list_display",
                maxParticipantsListDisplay
            )
        } else {
            PreferenceStore.getPreferences(context).putString(
                "service_configuration_voip_session_max_participants_list_display",
                "200"
            )
        }

        // The stored key name, invitation_address, differs from the response key. Readers must use
        // the stored name.
        val invitationUrl = response["invitation_url"] as String?
        if (!StringUtil.isBlank(invitationUrl)) {
            PreferenceStore.getPreferences(context).putString("invitation_address", invitationUrl)
        }

        // The three retry keys are stored without the sip_connection_ prefix: retry_initial_delay,
        // retry_multiplier and retry_max_delay.
        val sipConnectionRetryInitialDelay =
            response["sip_connection_retry_initial_delay"] as String?
        if (!StringUtil.isBlank(sipConnectionRetryInitialDelay)) {
            PreferenceStore.getPreferences(context).putInt(
                "retry_initial_delay",
                sipConnectionRetryInitialDelay!!.toInt()
            )
        }

        val sipConnectionRetryMultiplier =
            response["sip_connection_retry_multiplier"] as String?
        if (!StringUtil.isBlank(sipConnectionRetryMultiplier)) {
            PreferenceStore.getPreferences(context).putInt(
                "retry_multiplier",
                sipConnectionRetryMultiplier!!.toInt()
            )
        }

        val sipConnectionRetryMaxDelay =
            response["sip_connection_retry_max_delay"] as String?
        if (!StringUtil.isBlank(sipConnectionRetryMaxDelay) && sipConnectionRetryMaxDelay!!.toInt() >= 15) {
            PreferenceStore.getPreferences(context)
                .putInt("retry_max_delay", sipConnectionRetryMaxDelay.toInt())
        }

        // message_sending_timeout is stored as retry_request_timeout, next to the SIP retry
        // settings.
        val messageSendingTimeout = response["message_sending_timeout"] as String?
        if (!StringUtil.isBlank(messageSendingTimeout)) {
            PreferenceStore.getPreferences(context)
                .putInt("retry_request_timeout", messageSendingTimeout!!.toInt())
        }

        // The stored FQDN list defaults to "" when absent, so a first run with a non-empty list
        // always counts as a change.
        val oldVoipServerFqdn = PreferenceStore.getPreferences(context)
            .getString("service_configuration_voip_server_fqdn", "")
        // Unlike the blank-guarded keys, a key that is present is always written, even with a null
        // value. Example: stored "" and a null value are not equal, so voipServerChanged becomes
        // true and null is stored.
        if (response.containsKey("voip_server_fqdns")) {
            val voipServerFqdns = response["voip_server_fqdns"] as String?
            if (oldVoipServerFqdn != voipServerFqdns) {
                voipServerChanged = true
            }
            //save new list of voipServerFqdns
            PreferenceStore.getPreferences(context).putString("service_configuration_voip_server_fqdn", voipServerFqdns)
        }

        // Stored as an Int under the service_configuration_ prefix, while
        // voip_session_max_participants just below is kept as a string under the same prefix.
        val pocBurstDuration =
            response["voip_session_poc_burst_duration"] as String?
        if (!StringUtil.isBlank(pocBurstDuration)) {
            PreferenceStore.getPreferences(context).putInt(
                "service_configuration_voip_session_poc_burst_duration",
                pocBurstDuration!!.toInt()
            )
        }

        val voipMaxParticipants =
            response["voip_session_max_participants"] as String?
        if (!StringUtil.isBlank(voipMaxParticipants)) {
            PreferenceStore.getPreferences(context).putString(
                "service_configuration_voip_session_max_participants",
                voipMaxParticipants
            )
        }

        // The three answer-time values are stored as strings under their response key names. Each
        // keeps its old value when blank.
        val voipAnswerTimeLive =
            response["voip_session_answer_time_live"] as String?
        if (!StringUtil.isBlank(voipAnswerTimeLive)) {
            PreferenceStore.getPreferences(context)
                .putString("voip_session_answer_time_live", voipAnswerTimeLive)
        }

        val voipAnswerTimePoc =
            response["voip_session_answer_time_poc"] as String?
        if (!StringUtil.isBlank(voipAnswerTimePoc)) {
            PreferenceStore.getPreferences(context)
                .putString("voip_session_answer_time_poc", voipAnswerTimePoc)
        }

        val voipAnswerTimeEmergencyPoc =
            response["voip_session_answer_time_emergency_poc"] as String?
        if (!StringUtil.isBlank(voipAnswerTimeEmergencyPoc)) {
            PreferenceStore.getPreferences(context).putString(
                "voip_session_answer_time_emergency_poc",
                voipAnswerTimeEmergencyPoc
            )
        }

        // This group of VoIP transport values is stored as Ints under the response key names.
        val sipKeepaliveTimeout =
            response["voip_sip_keepalive_timeout"] as String?
        if (!StringUtil.isBlank(sipKeepaliveTimeout)) {
            PreferenceStore.getPreferences(context)
                .putInt("voip_sip_keepalive_timeout", sipKeepaliveTimeout!!.toInt())
        }

        val rtpUdpRequestInterval =
            response["voip_rtp_udp_request_interval"] as String?
        if (!StringUtil.isBlank(rtpUdpRequestInterval)) {
            PreferenceStore.getPreferences(context).putInt(
                "voip_rtp_udp_request_interval",
                rtpUdpRequestInterval!!.toInt()
            )
        }

        val rtpUdpRequestMaxPending =
            response["voip_rtp_udp_request_max_pending"] as String?
        if (!StringUtil.isBlank(rtpUdpRequestMaxPending)) {
            PreferenceStore.getPreferences(context).putInt(
                "voip_rtp_udp_request_max_pending",
                rtpUdpRequestMaxPending!!.toInt()
            )
        }

        val rtpFallbackPort = response["voip_rtp_fallback_port"] as String?
        if (!StringUtil.isBlank(rtpFallbackPort)) {
            PreferenceStore.getPreferences(context)
                .putInt("voip_rtp_fallback_port", rtpFallbackPort!!.toInt())
        }

        // Stored as online_help_link; support_email below is stored as support_mail.
        val openHelpLink = response["online_help_url"] as String?
        if (!StringUtil.isBlank(openHelpLink)) {
            PreferenceStore.getPreferences(context).putString("online_help_link", openHelpLink)
        }

        val supportMail = response["support_email"] as String?
        if (!StringUtil.isBlank(supportMail)) {
            PreferenceStore.getPreferences(context).putString("support_mail", supportMail)
        }

        val userPictureMaxSize =
            response["user_picture_max_size"] as String?
        if (!StringUtil.isBlank(userPictureMaxSize)) {
            PreferenceStore.getPreferences(context).putInt(
                "user_picture_max_size",
                userPictureMaxSize!!.toInt()
            )
        }

        // A missing key clears the stored URL to null instead of keeping the old one, so the
        // server can turn the feature off by omitting the key.
        if (response.containsKey("videoconferencing_url")) {
            val videoConferenceUrl = response["videoconferencing_url"] as String?
            PreferenceStore.getPreferences(context)
                .putString("video_conference_url", videoConferenceUrl)
        } else {
            PreferenceStore.getPreferences(context).putString("video_conference_url", null)
        }

        if (response.containsKey("max_local_contacts_favorite")) {
            // This cast needs the value to be an Int object. A string such as "5" throws
            // ClassCastException, unlike the toString-based parse used for
            // conversations_favorites_max.
            val maxAudioContactsFavorite = response["max_local_contacts_favorite"] as Int
            PreferenceStore.getPreferences(context)
                .putInt("max_local_contacts_favorite", maxAudioContactsFavorite)
        }

        if (response.containsKey("conversations_favorites_max")) {
            val conversationsFavoritesMax =
                response["conversations_favorites_max"]
            // Going through toString accepts both 7 and "7". Text that is not an integer, such as
            // "7.0", throws NumberFormatException, and a null value fails on the non-null
            // assertion.
            val maxConversationsFavorites = conversationsFavoritesMax!!.toString().toInt()
            Logger.d(
                Pair.create<String, String>(
                    "ConfigurationReceiveTask",
                    "doLogic"
                ),
                "CONFIGURATION",
                ConfigurationLabelHelper.getLabel(
                    "conversations_favorites_max :",
                    maxConversationsFavorites
                )
            )
            // Stored under max_local_conversations_favorite, not the response key name.
            PreferenceStore.getPreferences(context).putInt(
                "max_local_conversations_favorite",
                maxConversationsFavorites
            )
        }

        // A null value leaves the stored limit unchanged. A non-null value is parsed and stored as
        // max_local_conversations_forward.
        if (response.containsKey("conversations_forward_select_max")) {
            val conversationsForwardSelectMax =
                response["conversations_forward_select_max"] as String?
            if (conversationsForwardSelectMax != null) {
                val maxConversationsForward =
                    conversationsForwardSelectMax.toInt()
                Logger.d(
                    Pair.create<String, String>(
                        "ConfigurationReceiveTask",
                        "doLogic"
                    ),
                    "CONFIGURATION",
                    ConfigurationLabelHelper.getLabel(
                        "conversations_forward_max :",
                        maxConversationsForward
                    )
                )
                PreferenceStore.getPreferences(context).putInt(
                    "max_local_conversations_forward",
                    maxConversationsForward.toInt()
                )
            }
        }

        // When the list is present, the stored phones are replaced as a whole. A missing key
        // changes nothing, while an empty list deletes all phones and stores "[]" as keyword_list.
        val keywordsRecipients =
            response["keywords_recipients"] as ArrayList<Map<String, Any>?>?
        if (keywordsRecipients != null) {
            // Deleting before the loop means entries dropped by the format check below are not
            // kept from an earlier configuration.
            PhoneDataProvider.getInstance().deleteAllPhones(context)
            val keywordItemList = ArrayList<KeywordItem>()
            for (i in keywordsRecipients.indices) {
                val keywordsObject = keywordsRecipients[i]
                // Each entry must be non-null and carry a non-null number, or the non-null
                // assertions throw. The keyword name may be null.
                var keywordName = keywordsObject!!["keyword"] as String?
                var numberAndFqdn = keywordsObject["number"] as String?
                numberAndFqdn = numberAndFqdn!!
                // Trailing empty parts are removed before counting. Example: "1234@host" gives
                // ["1234", "host"] and is kept, "1234@" gives ["1234"] and is skipped, and "1@2@3"
                // gives three parts and is skipped.
                val numberAndFqdnTable =
                    numberAndFqdn.split("@".toRegex()).dropLastWhile { it.isEmpty() }
                if (numberAndFqdnTable.size == 2) {
                    val number = numberAndFqdnTable[0]
                    val fqdn = numberAndFqdnTable[1]
                    val keywordItem = KeywordItem()
                    keywordItem.setFqdn(fqdn)
                    keywordItem.setName(keywordName)
                    keywordItem.setNumber(number)
                    keywordItemList.add(keywordItem)
                }
            }
            // Only the well-formed entries are serialized. The list order follows the response
            // order.
            val keywordsRecipientsJson = JsonSerializer().toJson(keywordItemList)
            PreferenceStore.getPreferences(context)
                .putString("keyword_list", keywordsRecipientsJson)
        }

        // AlwaysConnected feature, keepalive fixed interval
        val alwaysConnectedKeepaliveDelay =
            response["alwaysconnected_keepalive_delay"] as String?
        if (!StringUtil.isBlank(alwaysConnectedKeepaliveDelay)) {
            // Stored as an Int. The custom keepalive interval below is derived from this value.
            PreferenceStore.getPreferences(context)
                .putInt(
                    "always_connected_keepalive_delay",
                    alwaysConnectedKeepaliveDelay!!.toInt()
                )
        }

        // AlwaysConnected feature, keepalive margin
        val alwaysConnectedKeepaliveMargin =
            response["alwaysconnected_keepalive_margin"] as String?
        if (!StringUtil.isBlank(alwaysConnectedKeepaliveMargin)) {
            PreferenceStore.getPreferences(context)
                .putInt(
                    "always_connected_keepalive_margin",
                    alwaysConnectedKeepaliveMargin!!.toInt()
                )
        }

        // The custom keepalive interval is recomputed from the stored delay and margin
        val alwaysConnectedDelay =
            PreferenceStore.getPreferences(context).getInt(
                "always_connected_keepalive_delay",
                AppResources.defaultKeepaliveDelay
            )
        // Each value is read back from preferences instead of being taken from the response. The
        // computation therefore uses the newly stored value when present, otherwise the older
        // stored value, otherwise the AppResources default.
        val alwaysConnectedMargin =
            PreferenceStore.getPreferences(context).getInt(
                "always_connected_keepalive_margin",
                AppResources.defaultKeepaliveMargin
            )
        // The interval is recomputed and written on every configuration, even when neither key was
        // sent. Example: delay 30 and margin 5 give 30 + 5 + 10 = 45.
        val keepaliveUdpInterval = alwaysConnectedDelay + alwaysConnectedMargin + 10
        PreferenceStore.getPreferences(context)
            .putInt(
                "custom_keepalive_interval",
                keepaliveUdpInterval
            )

        // FEATURES: Features Service preferences (maximum messages to retrieve , favorites, etc.)
        val maximumMessages = response["maximum_messages_to_retrieve"] as String?
        if (!StringUtil.isBlank(maximumMessages)) {
            PreferenceStore.getPreferences(context).putInt(
                "maximum_messages_to_retrieve",
                maximumMessages!!.toInt()
            )
        }

        val maximumConversations =
            response["maximum_conversations_to_retrieve"] as String?
        if (!StringUtil.isBlank(maximumConversations)) {
            PreferenceStore.getPreferences(context).putInt(
                "maximum_conversations_to_retrieve",
                maximumConversations!!.toInt()
            )
        }

        val processTemplate = response["process_template_max_recent"] as String?
        if (!StringUtil.isBlank(processTemplate)) {
            PreferenceStore.getPreferences(context).putInt(
                "process_template_max_recent",
                processTemplate!!.toInt()
            )
        }

        // A present key is parsed with Integer.parseInt, which throws NumberFormatException for a
        // null or non-numeric value.
        if (response.containsKey("process_list_max")) {
            val processListMax = response["process_list_max"] as String?
            PreferenceStore.getPreferences(context).putInt("process_list_max", Integer.parseInt(processListMax))
        }

        // Written whenever the key is present, so a null value replaces the stored list with null.
        if (response.containsKey("messaging_server_fallback_fqdns")) {
            val mssFqdn =
                response["messaging_server_fallback_fqdns"] as String?
            PreferenceStore.getPreferences(context)
                .putString("messaging_server_fallback_fqdns", mssFqdn)
        }

        if (response.containsKey("open_street_map_fqdn")) {
            val openStreetMapFqdns = response["open_street_map_fqdn"] as String?
            PreferenceStore.getPreferences(context)
                .putString("open_street_map_fqdn", openStreetMapFqdns)
        }

        // A missing key stores "". A present but null value, or a value that is not a map, also
        // ends as "", because osmConfigurationContent keeps its initial value.
        if (response.containsKey("open_street_map")) {
            Logger.d(
                Pair.create<String, String>(
                    "ConfigurationReceiveTask",
                    "doLogic"
                ),
                "CONFIGURATION", "OPEN_STREET_MAP"
            )
            var osmConfigurationContent = ""
            if (response["open_street_map"] != null) {
                try {
                    val osmConfiguration =
                        response["open_street_map"] as Map<String, Any>?
                    val gsonBuilder = GsonBuilderHelper()
                    // serializeNulls keeps null fields of the nested map in the stored JSON, so
                    // readers can tell a field sent as null from one that was never sent.
                    gsonBuilder.serializeNulls = true
                    osmConfigurationContent =
                        gsonBuilder.create().toJson(osmConfiguration)
                    Logger.d(
                        Pair.create<String, String>(
                            "ConfigurationReceiveTask",
                            "doLogic"
                        ),
                        "CONFIGURATION", "OPEN_STREET_MAP ***" +
                                ", osmConfigurationContent = " + osmConfigurationContent
                    )
                } catch (e: ClassCastException) {
                    Logger.e(
                        Pair.create<String, String>(
                            "ConfigurationReceiveTask",
                            "doLogic"
                        ), "CONFIGURATION", e,
                        "Cannot cast OPEN_STREET_MAP to Map"
                    )
                }
            }
            // Written after the try block, so it stores either the serialized map or "".
            PreferenceStore.getPreferences(context)
                .putString("open_street_map", osmConfigurationContent)
        } else {
            PreferenceStore.getPreferences(context).putString("open_street_map", "")
        }

        // Same serialization scheme as open_street_map. In addition, a present key forces a new
        // WMTS base URL download, and a missing key clears it.
        if (response.containsKey("arcgis_addok_facade")) {
            Logger.d(
                Pair.create<String, String>(
                    "ConfigurationReceiveTask",
                    "doLogic"
                ),
                "CONFIGURATION", "ARCGIS_ADDOK_FACADE"
            )
            var aafConfigurationContent = ""
            if (response["arcgis_addok_facade"] != null) {
                try {
                    val aafConfiguration =
                        response["arcgis_addok_facade"] as Map<String, Any>?
                    val gsonBuilder = GsonBuilderHelper()
                    gsonBuilder.serializeNulls = true
                    aafConfigurationContent =
                        gsonBuilder.create().toJson(aafConfiguration)
                    Logger.d(
                        Pair.create<String, String>(
                            "ConfigurationReceiveTask",
                            "doLogic"
                        ),
                        "CONFIGURATION", "ARCGIS_ADDOK_FACADE ***" +
                                ", aafConfigurationContent = " + aafConfigurationContent
                    )
                } catch (e: ClassCastException) {
                    Logger.e(
                        Pair.create<String, String>(
                            "ConfigurationReceiveTask",
                            "doLogic"
                        ), "CONFIGURATION", e,
                        "Cannot cast ARCGIS_ADDOK_FACADE to Map"
                    )
                }
            }
            PreferenceStore.getPreferences(context)
                .putString("arcgis_addok_facade", aafConfigurationContent)

            // add to indicate that forcing download of arcgis
            ArcGisConfiguration.NONE
            // The capabilities timestamp is reset to "0" before downloadWmtsBaseUrl runs, so the
            // download sees the reset timestamp.
            PreferenceStore.getPreferences(context)
                .putString(
                    "capabilities_last_download_times_stamp",
                    "0"
                )
            ArcGisConfiguration.downloadWmtsBaseUrl(context)
        } else {
            // Both the stored configuration and the WMTS base URL are cleared when the server
            // sends no arcgis_addok_facade.
            PreferenceStore.getPreferences(context).putString("arcgis_addok_facade", "")
            ArcGisConfiguration.clearWmtsBaseUrl(context)
        }

        // Parsed with Integer.parseInt; the two beacon keys below are parsed as longs. A null or
        // non-numeric value throws.
        if (response.containsKey("mobile_log_max_size")) {
            val maxLogSize = response["mobile_log_max_size"] as String?
            PreferenceStore.getPreferences(context).putInt("mobile_log_max_size", Integer.parseInt(maxLogSize))
        }

        if (response.containsKey("beacon_scan_duration")) {
            val beaconScanDuration = response["beacon_scan_duration"] as String?
            PreferenceStore.getPreferences(context).putLong(
                "beacon_scan_duration",
                java.lang.Long.parseLong(beaconScanDuration)
            )
        }

        if (response.containsKey("beacon_tracking_interval")) {
            val beaconTrackingInterval =
                response["beacon_tracking_interval"] as String?
            PreferenceStore.getPreferences(context).putLong(
                "beacon_tracking_interval",
                java.lang.Long.parseLong(beaconTrackingInterval)
            )
        }

        // Every exception from the cast or serialization is caught and logged, and the stored
        // FeatureFlags stay as they were. A null value is skipped the same way.
        if (response.containsKey("feature_flags")) {
            try {
                val featureFlags = response["feature_flags"] as List<*>?
                if (featureFlags != null) {
                    val gsonBuilder = GsonBuilderHelper()
                    gsonBuilder.serializeNulls = true
                    val featureFlagsConfigurationContent =
                        gsonBuilder.create().toJson(featureFlags)

                    // Stored under FeatureFlags, not the response key name.
                    PreferenceStore.getPreferences(context).putString(
                        "FeatureFlags",
                        featureFlagsConfigurationContent
                    )
                }
            } catch (e: Exception) {
                Logger.e(
                    Pair.create<String, String>(
                        "ConfigurationReceiveTask",
                        "doLogic"
                    ), "CONFIGURATION", e,
                    "Cannot cast feature_flags to List"
                )
            }
        }


        // The comma-separated string is stored as a JSON array under
        // anonymousCalloutAllowedPrefixes. A null value leaves the stored list unchanged.
        if (response.containsKey("anonymous_callout_allowed_prefixes")) {
            try {
                val anonymousCalloutAllowedPrefixes =
                    response["anonymous_callout_allowed_prefixes"] as String?
                if (anonymousCalloutAllowedPrefixes != null) {
                    // Only trailing empty parts are dropped; inner ones stay. Example: "12,,34,"
                    // becomes ["12", "", "34"], and "" becomes an empty list, stored as "[]".
                    val prefixes = ArrayList<String>(
                        listOf(*anonymousCalloutAllowedPrefixes.split(",".toRegex())
                            .dropLastWhile { it.isEmpty() }.toTypedArray())
                    )
                    val gsonBuilder = GsonBuilderHelper()
                    gsonBuilder.serializeNulls = true
                    val jsonAnonymousPrefixes = gsonBuilder.create().toJson(prefixes)
                    PreferenceStore.getPreferences(context).putString(
                        "anonymousCalloutAllowedPrefixes",
                        jsonAnonymousPrefixes
                    )
                }
            } catch (e: Exception) {
                Logger.e(
                    Pair.create<String, String>(
                        "ConfigurationReceiveTask",
                        "doLogic"
                    ), "CONFIGURATION", e,
                    "Cannot cast prefixes to List"
                )
            }
        }

        // Written whenever the key is present, including a null value, under the camel-case key
        // visitorChannelPrefix.
        if (response.containsKey("visitor_channel_prefix")) {
            val visitorChannelPrefix = response["visitor_channel_prefix"] as String?
            PreferenceStore.getPreferences(context)
                .putString("visitorChannelPrefix", visitorChannelPrefix)
        }

        // Stored under Allow_User_To_Change_Lone_Worker. A missing stored value counts as true,
        // and Boolean.parseBoolean turns a null or unrecognized string into false.
        if (response.containsKey("AllowUserToChangeValviRo")) {
            val valviRoAccessController = ValviRoAccessController.getInstance()
            val allowUserToChangeValviRoOld =
                PreferenceStore.getPreferences(context)
                    .getBooleanLocked("Allow_User_To_Change_Lone_Worker", true)

            // starting from here getting new value and storing it locally.
            val allowUserToChangeValviRo =
                java.lang.Boolean.parseBoolean(response["AllowUserToChangeValviRo"] as String?)
            // Nothing happens unless the value changed. Example: stored true and "false" received
            // leads to the write, the possible angle reset and the access-controller callback.
            // Receiving "true" again does nothing.
            if (allowUserToChangeValviRoOld != allowUserToChangeValviRo) {
                PreferenceStore.getPreferences(context)
                    .putBoolean("Allow_User_To_Change_Lone_Worker", allowUserToChangeValviRo)
                // The angle reset is considered only when valviRoState is not 2 and access is not
                // blocked.
                if (2 != ValviRoManager.instance.valviRoState && !ValviRoAccessController.isAccessToValviRoBlocked()) {
                    // The flag is read again through the SdkEnvironment context rather than the
                    // task context. The angle references are reset only when that read returns
                    // false.
                    val appContext = SdkEnvironment.getContext()
                    if (!PreferenceStore.getPreferences(appContext)
                            .getBooleanLocked("Allow_User_To_Change_Lone_Worker", true)
                    ) {
                        InternalValviRoManager.resetAngleReferences()
                    }
                }
                // Called on every change of the flag, whether or not the angle reset ran.
                valviRoAccessController.handleAccessBlockedChanged()
            }
        }

        // Lone worker : Audio : Force to max for alarm Sound
        if (response.containsKey("force_alarm_audio")) {
            // A missing stored value counts as false. parseBoolean makes a null or unrecognized
            // string false.
            val forceAlarmAudioOldValue =
                PreferenceStore.getPreferences(context).getBooleanLocked("force_alarm_audio", false)
            val forceToMaxAudio =
                java.lang.Boolean.parseBoolean(response["force_alarm_audio"] as String?)
            Logger.d(
                Pair.create<String, String>(
                    "ConfigurationReceiveTask",
                    "doLogic"
                ),
                "CONFIGURATION",
                "forceAudioToMax = " + forceToMaxAudio +
                    " & oldValue = " + forceAlarmAudioOldValue
            )
            // Written only on change, so an unchanged value causes no preference write.
            if (forceAlarmAudioOldValue != forceToMaxAudio) {
                PreferenceStore.getPreferences(context)
                    .putBoolean("force_alarm_audio", forceToMaxAudio)
            }
        }

        // The new value is always stored, but caches are reset only on a real change. Example:
        // with no stored flag (first run), nothing is reset; stored "active" and a new
        // "not_active" resets both caches.
        if (response.containsKey("large_org_notification")) {
            val largeOrgNotificationLocalFlag =
                PreferenceStore.getPreferences(context)
                    .getString("largeOrgNotification", null)
            PreferenceStore.getPreferences(context).putString(
                "largeOrgNotification",
                response["large_org_notification"] as String?
            )

            // The stored value is compared directly with the raw response value.
            if (largeOrgNotificationLocalFlag != null &&
                largeOrgNotificationLocalFlag != response["large_org_notification"]
            ) {
                InternalContactApi.resetLargeOrgNotificationFeaturesCache(context)
                OperationalStatusSync.resetOperationalStatusAvailability()
            }
        } else {
            // When the key is missing, the flag is forced to "not_active". The two caches are
            // reset only if it was not already "not_active", so repeated configurations without
            // the key do nothing.
            val largeOrgNotificationLocalFlag =
                PreferenceStore.getPreferences(context)
                    .getString("largeOrgNotification", null)
            if ("not_active" != largeOrgNotificationLocalFlag) {
                PreferenceStore.getPreferences(context).putString(
                    "largeOrgNotification",
                    "not_active"
                )
                InternalContactApi.resetLargeOrgNotificationFeaturesCache(context)
                OperationalStatusSync.resetOperationalStatusAvailability()
            }
        }

        // If the cast fails, usbAccessories stays null. A null is then compared with the stored
        // value like any other value.
        if (response.containsKey("usb_accessories")) {
            var usbAccessories: String? = null
            try {
                val usbJsonArray = response["usb_accessories"] as ArrayList<*>?
                val gsonBuilder = GsonBuilderHelper()
                // Nulls inside the accessory entries are kept in the JSON, so the comparison below
                // also sees changes to null fields.
                gsonBuilder.serializeNulls = true
                usbAccessories = gsonBuilder.create().toJson(usbJsonArray)
                Logger.d(
                    Pair.create<String, String>(
                        "ConfigurationReceiveTask",
                        "doLogic"
                    ),
                    "CONFIGURATION", "USB_ACCESSORIES ***" +
                            ", usbAccessoriesContent = " + usbAccessories
                )
            } catch (e: ClassCastException) {
                Logger.e(
                    Pair.create<String, String>(
                        "ConfigurationReceiveTask",
                        "doLogic"
                    ), "CONFIGURATION", e,
                    "Cannot cast USB_ACCESSORIES to Array"
                )
            }

            LogHelper.logValue(
                "usbAccessoriesContent = ",
                usbAccessories,
                STWLoggerHelper.LOGGER,
                Pair.create<String, String>(
                    "ConfigurationReceiveTask",
                    "doLogic"
                ),
                "CONFIGURATION"
            )

            // Compared through StringUtil.equalsTrimmed against the stored JSON. Storage and the
            // hardware event happen only when the two differ, so resending the same list does not
            // dispatch USBDeviceConfigurationReceived again.
            if (!StringUtil.equalsTrimmed(
                    usbAccessories,
                    PreferenceStore.getPreferences(context).getString("usb_accessories", null)
                )
            ) {
                PreferenceStore.getPreferences(context)
                    .putString("usb_accessories", usbAccessories)
                // The event carries the same JSON string that was just stored, so listeners do not
                // have to read it back from preferences.
                HardwareEventBus.dispatchEvent(
                    USBDeviceConfigurationReceived(usbAccessories, "usb.device.configuration.received")
                )
            }
        }


        // Starts as "", so a missing key or a failed cast stores "" and clears any earlier probe
        // subscriber list.
        var probeSubscriberContent = ""

        // if Probe Subscriber is not found then an empty value is stored
        if (response.containsKey("probe_subscriber")) {
            try {
                val probeJsonArray = response["probe_subscriber"] as ArrayList<*>?
                val gsonBuilder = GsonBuilderHelper()
                gsonBuilder.serializeNulls = true
                // Nulls are kept in the serialized list, as for the other nested values.
                probeSubscriberContent = gsonBuilder.create().toJson(probeJsonArray)
                Logger.d(
                    Pair.create<String, String>(
                        "ConfigurationReceiveTask",
                        "doLogic"
                    ),
                    "CONFIGURATION", "PROBE_SUBSCRIBER ***" +
                            ", probeSubscriberContent = " + probeSubscriberContent
                )
            } catch (e: ClassCastException) {
                Logger.e(
                    Pair.create<String, String>(
                        "ConfigurationReceiveTask",
                        "doLogic"
                    ), "CONFIGURATION", e,
                    "Cannot cast PROBE_SUBSCRIBER to Array"
                )
            }
        }


        // * store probe Subscriber value in preference ("" or value)
        PreferenceStore.getPreferences(context)
            .putString("Probe_Subscriber", probeSubscriberContent)


        // Collects changes across the seven KMS-related keys below, so that at most one
        // KmsStateChangedEvent is sent per configuration, however many values changed.
        var publishKmsDataInfoEvent = false

        // Each KMS key follows the same scheme: read the stored value, compare it with the
        // response, and write and mark a change only if they differ. Keys absent from the response
        // keep their stored values.
        if (response.containsKey("mikeysakke_kms_uri")) {
            val kms_uri = PreferenceStore.getPreferences(context)
                .getString("mikeysakke_kms_uri", null)
            val newKms_uri = response["mikeysakke_kms_uri"] as String?
            if (!StringUtil.equalsTrimmed(kms_uri, newKms_uri)) {
                PreferenceStore.getPreferences(context)
                    .putString("mikeysakke_kms_uri", newKms_uri)
                publishKmsDataInfoEvent = true
            }
        }

        // A missing stored value counts as false, and parseBoolean turns a null or unrecognized
        // string into false. Example: nothing stored and "false" received is not a change.
        if (response.containsKey("mikeysakke_kms_is_secured")) {
            val kms_isSecured = PreferenceStore.getPreferences(context)
                .getBoolean("mikeysakke_kms_is_secured", false)
            val newKms_isSecured =
                java.lang.Boolean.parseBoolean(response["mikeysakke_kms_is_secured"] as String?)
            if (kms_isSecured != newKms_isSecured) {
                PreferenceStore.getPreferences(context).putBoolean(
                    "mikeysakke_kms_is_secured",
                    newKms_isSecured
                )
                publishKmsDataInfoEvent = true
            }
        }

        // A missing stored timeout counts as 1500. Example: receiving "1500" with nothing stored
        // is not a change and writes nothing, while "2000" is stored and sets the flag. A null or
        // non-numeric value throws.
        if (response.containsKey("mikeysakke_kms_request_timeout_ms")) {
            val kms_timeout =
                PreferenceStore.getPreferences(context).getInt("mikeysakke_kms_request_timeout_ms", 1500)
            val newKms_timeout =
                Integer.parseInt(response["mikeysakke_kms_request_timeout_ms"] as String?)
            if (kms_timeout != newKms_timeout) {
                PreferenceStore.getPreferences(context).putInt(
                    "mikeysakke_kms_request_timeout_ms",
                    newKms_timeout
                )
                publishKmsDataInfoEvent = true
            }
        }

        if (response.containsKey("mikeysakke_kms_user_community")) {
            val kms_community = PreferenceStore.getPreferences(context)
                .getString("mikeysakke_kms_user_community", null)
            val newKms_community =
                response["mikeysakke_kms_user_community"] as String?
            if (!StringUtil.equalsTrimmed(kms_community, newKms_community)) {
                PreferenceStore.getPreferences(context).putString(
                    "mikeysakke_kms_user_community",
                    newKms_community
                )
                publishKmsDataInfoEvent = true
            }
        }

        if (response.containsKey("mikeysakke_gms_identity")) {
            val gms_identity = PreferenceStore.getPreferences(context)
                .getString("mikeysakke_gms_identity", null)
            val newGms_identity = response["mikeysakke_gms_identity"] as String?
            if (!StringUtil.equalsTrimmed(gms_identity, newGms_identity)) {
                PreferenceStore.getPreferences(context)
                    .putString("mikeysakke_gms_identity", newGms_identity)
                publishKmsDataInfoEvent = true
            }
        }

        // A missing stored window counts as 1, so receiving "1" with nothing stored is not a
        // change.
        if (response.containsKey("mikeysakke_key_material_renewal_window")) {
            val km_renewal_window = PreferenceStore.getPreferences(context)
                .getInt("mikeysakke_key_material_renewal_window", 1)
            val newKm_renewal_window =
                Integer.parseInt(response["mikeysakke_key_material_renewal_window"] as String?)
            if (km_renewal_window != newKm_renewal_window) {
                PreferenceStore.getPreferences(context).putInt(
                    "mikeysakke_key_material_renewal_window",
                    newKm_renewal_window
                )
                publishKmsDataInfoEvent = true
            }
        }

        // The response key uses dots, and the stored key uses underscores. A missing stored value
        // counts as AEAD_AES_128_GCM, so receiving that algorithm on a first run does not set the
        // change flag.
        if (response.containsKey("3gpp.kms.mcdata.encryption.algorithm")) {
            val encryption_algo = PreferenceStore.getPreferences(context)
                .getString(
                    "3gpp_kms_mcdata_encryption_algorithm",
                    "AEAD_AES_128_GCM"
                )
            val newEncryption_algo =
                response["3gpp.kms.mcdata.encryption.algorithm"] as String?
            if (encryption_algo == null || encryption_algo != newEncryption_algo) {
                PreferenceStore.getPreferences(context).putString(
                    "3gpp_kms_mcdata_encryption_algorithm",
                    newEncryption_algo
                )
                publishKmsDataInfoEvent = true
            }
        }

        // Sent once, after all KMS values are stored, so listeners read a complete set.
        if (publishKmsDataInfoEvent) {
            Logger.d(
                Pair.create<String, String>(
                    "ConfigurationReceiveTask",
                    "doLogic"
                ),
                "CONFIGURATION",
                "dispatchEvent : KmsEvents.KmsParametersChanged "
            )
            KmsManager.getInstance()
                .dispatchEvent(KmsStateChangedEvent(1))
        }

        // Attachement Autodeletion feature
        if (response.containsKey("storage_attachement_retention_period")) {
            val attachmentManager = AttachmentManager

            // The old value is 0 when the preference was never stored. Otherwise it is read
            // through getIntLocked.
            val oldValue =
                if (!PreferenceStore.getPreferences(context).contains(
                        "storage_attachement_retention_period"
                    )
                ) {
                    0
                } else {
                    PreferenceStore.getPreferences(context).getIntLocked(
                        7,
                        "storage_attachement_retention_period"
                    )
                }

            // Written unconditionally with the generic put. A null or non-numeric value throws
            // before the write.
            val storageAttachementRetentionPeriod =
                Integer.parseInt(response["storage_attachement_retention_period"] as String?)
            PreferenceStore.getPreferences(context).put(
                "storage_attachement_retention_period",
                storageAttachementRetentionPeriod
            )

            // Auto-deletion runs only on a change. Example: a first configuration with "30" (old
            // value 0) triggers it, while a first configuration with "0" does not.
            if (oldValue != storageAttachementRetentionPeriod) {
                attachmentManager.handleAttachmentsAutoDeletion(context)
            }
        }

        // A null or unrecognized value is stored as false.
        if (response.containsKey("voip_callout_auto_fallback")) {
            val voipCalloutAutoFallback =
                java.lang.Boolean.parseBoolean(response["voip_callout_auto_fallback"] as String?)
            Logger.d(
                Pair.create<String, String>(
                    "ConfigurationReceiveTask",
                    "doLogic"
                ),
                "CONFIGURATION",
                ConfigurationTextHelper.translate(
                    "voip_callout_auto_fallback = ",
                    voipCalloutAutoFallback
                )
            )
            PreferenceStore.getPreferences(context)
                .putBoolean("voip_callout_auto_fallback", voipCalloutAutoFallback)
        }

        if (response.containsKey("voip_mcptt_hardware_button_disable_hangup")) {
            val voipMcpttHardwareButtonDisableHangup =
                java.lang.Boolean.parseBoolean(response["voip_mcptt_hardware_button_disable_hangup"] as String?)
            Logger.d(
                Pair.create<String, String>(
                    "ConfigurationReceiveTask",
                    "doLogic"
                ),
                "CONFIGURATION",
                ConfigurationTextHelper.translate(
                    "voip_mcptt_hardware_button_disable_hangup = ",
                    voipMcpttHardwareButtonDisableHangup
                )
            )
            // Stored under a longer name than the response key. Readers must use this name.
            PreferenceStore.getPreferences(context).putBoolean(
                "voip_disable_hangup_full_duplex_call_by_pressing_ptt_button",
                voipMcpttHardwareButtonDisableHangup
            )
        }

        if (response.containsKey("off_duty_mute_notification")) {
            val receivedNotifications = response["off_duty_mute_notification"]
            // The received value is turned back into JSON text so it can be read with org.json.
            // optBoolean then gives false for any flag the server left out.
            val notificationsJson = JsonSerializer().toJson(receivedNotifications)
            Logger.d(
                Pair.create<String, String>(
                    "ConfigurationReceiveTask",
                    "doLogic"
                ),
                "CONFIGURATION",
                "notificationsJson = " + notificationsJson
            )

            try {
                // If the value is not a JSON object, this throws JSONException, and none of the
                // mute flags below are written.
                val notificationsJsonObject = JSONObject(notificationsJson)
                val muteNotificationMessage =
                    notificationsJsonObject.optBoolean("message")
                val muteNotificationCall =
                    notificationsJsonObject.optBoolean("call")
                val muteNotificationPTT =
                    notificationsJsonObject.optBoolean("ptt")
                val muteNotificationChannels =
                    notificationsJsonObject.optBoolean("channels")
                val muteNotificationMyBusiness =
                    notificationsJsonObject.optBoolean("my_business")
                val muteNotificationMyGeolocation =
                    notificationsJsonObject.optBoolean("geolocation")
                val muteNotificationMyEmergency =
                    notificationsJsonObject.optBoolean("emergency")

                Logger.d(
                    Pair.create<String, String>(
                        "ConfigurationReceiveTask",
                        "doLogic"
                    ),
                    "CONFIGURATION",
                    "muteNotificationMessage = " + muteNotificationMessage +
                            "muteNotificationCall = " + muteNotificationCall +
                            "muteNotificationPTT = " + muteNotificationPTT +
                            "muteNotificationChannels = " + muteNotificationChannels +
                            "muteNotificationMyBusiness = " + muteNotificationMyBusiness +
                            "muteNotificationMyGeolocation = " + muteNotificationMyGeolocation +
                            "muteNotificationMyEmergency = " + muteNotificationMyEmergency
                )

                // Five flags are written under off_duty_mute_notification_ names. The channels
                // flag is stored under the singular off_duty_mute_notification_channel.
                PreferenceStore.getPreferences(context).putBoolean(
                    "off_duty_mute_notification_message",
                    muteNotificationMessage
                )
                PreferenceStore.getPreferences(context).putBoolean(
                    "off_duty_mute_notification_call",
                    muteNotificationCall
                )
                PreferenceStore.getPreferences(context).putBoolean(
                    "off_duty_mute_notification_ptt",
                    muteNotificationPTT
                )
                PreferenceStore.getPreferences(context).putBoolean(
                    "off_duty_mute_notification_channel",
                    muteNotificationChannels
                )
                PreferenceStore.getPreferences(context).putBoolean(
                    "off_duty_mute_notification_my_business",
                    muteNotificationMyBusiness
                )

                // The emergency flag goes to SensorAvailability instead of preferences, so it is
                // not kept in the preference store by this method.
                SensorAvailability.setMuteEmergency(muteNotificationMyEmergency)
                PreferenceStore.getPreferences(context).putBoolean(
                    "off_duty_mute_notification_geolocation",
                    muteNotificationMyGeolocation
                )
            } catch (jsonException: JSONException) {
                Logger.e(
                    Pair.create<String, String>(
                        "ConfigurationReceiveTask",
                        "doLogic"
                    ), jsonException, "CONFIGURATION",
                    "error to pars OFF_DUTY_MUTE_NOTIFICATION   $jsonException"
                )
            }
        }

        // A null licence is not written, so the previously stored licence stays. The outcome is
        // still logged.
        if (response.containsKey("knox_licence")) {
            val knoxLicence = response["knox_licence"] as String?
            if (knoxLicence != null) {
                PreferenceStore.getPreferences(context).putString("knox_licence", knoxLicence)
            }
            // Only the masked form of the licence reaches the log. An empty masked result is
            // logged as an empty licence.
            val knoxLicenceLog = CommonUtil.maskNumber(knoxLicence)
            if (knoxLicenceLog.isNotEmpty()) {
                Logger.i(
                    Pair.create<String, String>(
                        "ConfigurationReceiveTask",
                        "doLogic"
                    ),
                    "CONFIGURATION",
                    "knoxLicence received $knoxLicenceLog"
                )
            } else {
                Logger.i(
                    Pair.create<String, String>(
                        "ConfigurationReceiveTask",
                        "doLogic"
                    ),
                    "CONFIGURATION",
                    "the knoxLicence is empty "
                )
            }
        } else {
            // A missing knox_licence key only produces a warning and leaves any stored licence in
            // place.
            Logger.w(
                Pair.create<String, String>(
                    "ConfigurationReceiveTask",
                    "doLogic"
                ),
                "CONFIGURATION",
                "no configuration for knox licence "
            )
        }

        Logger.d(
            Pair.create<String, String>(
                "ConfigurationReceiveTask",
                "doLogic"
            ), "CONFIGURATION",
            "Service Configuration is updated!"
        )
    }

    /**
     * The first element is the constant 25. The second reports whether doLogic saw a different
     * voip_server_fqdns value, so this must be read after doLogic.
     */
    override fun getNotificationTag(): Pair<Int, Boolean> {
        return Pair(
            25,
            voipServerChanged
        )
    }

    /**
     * Boolean.parseBoolean treats a missing or null value as false. Example: no messageswaiting
     * and iswebchatactive "false" returns true, while messageswaiting "true" returns false.
     */
    override fun showSilentMessageNotifications(params: Map<String, Any?>): Boolean {
        val messageswaiting =
            java.lang.Boolean.parseBoolean(params["messageswaiting"] as String?)
        val webChatActive =
            java.lang.Boolean.parseBoolean(params["iswebchatactive"] as String?)
        // Silent notifications are shown only when neither messages are waiting nor web chat is
        // active.
        return !messageswaiting && !webChatActive
    }
}
