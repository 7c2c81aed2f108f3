/*
 * Builds the messaging screens' confirmation dialogs and a set of message helpers in one singleton
 * whose only state is two dialog fields. Each dialog method hands titles, texts and button
 * handlers to DialogHelper and reports the user's choice through an optional Boolean callback or a
 * plain function. The exit flow is chained: showExitConversationConfirmation can open
 * showLeaveConversationOptionsDialogs when the user is the only admin. Only the exit and
 * close-group dialogs are kept in fields, so a repeat request is ignored while one is on screen.
 * The helpers group adjacent messages by day and sender, pick a localized body from a locale-keyed
 * JSON map, build recipient lists for sending and compose emergency alert text with a date and GMT
 * offset.
 */
package com.dormeren.smartms.messaging.util

import dialogs.DialogHelper
import app.json.JsonSerializer
import preferences.PreferenceHelper
import app.config7.AppConfig
import app.media.DateUtil
import app.util.DateUtils2
import app.util.LanguageUtil
import app.util.StringUtils
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.RecipientSelectActivityKt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyMgmMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object MessageUtil {
    const val CLASS_NAME = "MessageUtil"

    /**
     * Holds the exit dialog while it is open. Both of its button handlers reset this to null, so a
     * later call can open a fresh dialog.
     */
    private var exitConversationDialog: android.app.AlertDialog? = null
    /**
     * Guard for showCloseGroupConversationConfirmation. Unlike the exit dialog, its handlers never
     * reset it, so a new dialog opens only once the stored one reports isShowing as false.
     */
    private var closeConversationDialog: android.app.AlertDialog? = null

    /**
     * Show exit conversation confirmation message
     *
     * @param activity Activity context
     * @param conversation Conversation information
     * @param members Conversation members
     * @param admins Conversation administrators
     * @param callback Callback method
     */
    fun showExitConversationConfirmation(
        activity: Activity, conversation: STWConversation?,
        members: List<STWContact>?, admins: List<STWSingleContact>?,
        callback: ((Boolean) -> Unit)?
    ) {
        // Skips the whole call while an earlier exit dialog is still showing. In that case the
        // callback is not invoked at all.
        if (exitConversationDialog == null || !exitConversationDialog!!.isShowing) {
            exitConversationDialog = DialogHelper.showTextDialog(
                activity, activity.getString(R.string.string_choose_title), activity.getString(R.string.dialog_exit_group),
                R.string.dialog_confirmation_ok,
                R.string.dialog_confirmation_cancelled, 0, false,
                { dialogInterface, _ ->

                    STWLoggerHelper.LOGGER.i(
                        Pair.create(CLASS_NAME, "showExitConversationConfirmation"),
                        "MESSAGE",
                        "Ok dialog button pressed ---- send leave group -- i'm admin = ${conversation?.iAmAdmin}"
                    )
                    // Cleared before any branch runs, so the follow-up dialog or a new exit
                    // request is not blocked by the old reference.
                    exitConversationDialog = null

                    // A non-admin, or a null conversation, confirms at once with true. Only an
                    // admin goes through the sole-admin checks.
                    if (conversation?.iAmAdmin == true) {
                        val adminSize = admins?.size ?: 0
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(CLASS_NAME, "showExitConversationConfirmation"),
                            "MESSAGE",
                            "admin size = $adminSize"
                        )
                        // Only a sole admin is stopped. For example, with one admin and members
                        // holding two STWSingleContact entries, the assign-admin message is shown.
                        // With zero or two or more admins, the callback gets true directly.
                        if (adminSize == 1) {
                            // assign admin dialog
                            val singleContacts = members?.filterIsInstance<STWSingleContact>()
                            // When members is null, or holds only non-single contacts such as
                            // groups, nobody can take over. The user then gets the "cannot leave"
                            // message instead of the assign prompt.
                            if (singleContacts.isNullOrEmpty()) {
                                showLeaveConversationOptionsDialogs(
                                    activity,
                                    conversation,
                                    R.string.group_admin_user_cannot_leave,
                                    callback
                                )
                            } else {
                                showLeaveConversationOptionsDialogs(
                                    activity,
                                    conversation,
                                    R.string.group_admin_should_assign_admin_confirmation,
                                    callback
                                )
                            }
                        } else {
                            // send
                            callback?.invoke(true)
                        }
                    } else {
                        // send
                        callback?.invoke(true)
                    }

                },
                { dialog, _ ->

                    STWLoggerHelper.LOGGER.i(
                        Pair.create(CLASS_NAME, "showExitConversationConfirmation"),
                        "MESSAGE",
                        "Cancel button pressed"
                    )
                    exitConversationDialog = null

                    callback?.invoke(false)
                })
        }
    }

    /**
     * Every path through this dialog, including a null conversation, ends with callback(false), so
     * the leave is never confirmed from here. The callback defaults to an empty function when
     * omitted.
     */
    private fun showLeaveConversationOptionsDialogs(
        activity: Activity, conversation: STWConversation?,
        messageResource: Int,
        callback: ((Boolean) -> Unit)? = { }
    ) {
        // Without a conversation there is no thread to hand over. The caller is told "no" and no
        // dialog is shown.
        if (conversation == null) {
            callback?.invoke(false)
            return
        }
        // Admin specific messages use their own title and positive button, "cannot leave" has no negative button
        val isAdminMessage = messageResource == R.string.group_admin_should_assign_admin_confirmation ||
                messageResource == R.string.group_admin_user_cannot_leave
        // Both admin messages swap in the literal values for the title and the positive button.
        // Any other message keeps the named title and OK resources.
        val titleResource = if (isAdminMessage) 2132017820 else R.string.string_choose_title
        val positiveResource = if (isAdminMessage) 2132017766 else R.string.dialog_confirmation_ok
        // A negative value of 0 is passed only for the "cannot leave" message. Every other message
        // gets the cancel resource.
        val negativeResource =
            if (messageResource == R.string.group_admin_user_cannot_leave) 0 else R.string.dialog_confirmation_cancelled
        DialogHelper.showDialog(
            activity, titleResource, messageResource,
            positiveResource,
            negativeResource, false,
            { dialogInterface, _ ->

                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "showLeaveConversationOptionsDialogs"),
                    "MESSAGE",
                    "Ok dialog button pressed"
                )

                // Acts on which message was shown, not on which button was pressed. The positive
                // handler runs this switch.
                when (messageResource) {
                    R.string.group_admin_should_assign_admin_confirmation -> {

                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showLeaveConversationOptionsDialogs"),
                            "MESSAGE",
                            "group_admin_should_assign_admin_confirmation"
                        )

                        // If threadId is null, no picker is started, but the callback below still
                        // receives false.
                        conversation.threadId?.let {

                            STWLoggerHelper.LOGGER.d(
                                Pair.create("ContactUseCase", "selectNewAdministrators"),
                                "MESSAGE",
                                "conversationId = ${it}"
                            )

                            // Opens the recipient picker for the conversation under request code
                            // 13. Its result goes to the calling activity's onActivityResult, not
                            // back to this method.
                            val mIntent = Intent(activity, RecipientSelectActivityKt::class.java)
                            mIntent.putExtra("conversation_id", it)
                            mIntent.putExtra("selected_phones_key", "selected_phones")
                            activity.startActivityForResult(mIntent, 13)
                        }

                        // Answers false even though admin selection has started. Leaving after a
                        // new admin is picked happens outside this callback.
                        callback?.invoke(false)
                    }
                    R.string.group_admin_user_cannot_leave -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showLeaveConversationOptionsDialogs"),
                            "MESSAGE",
                            "group_admin_user_cannot_leave"
                        )
                        callback?.invoke(false)
                    }
                    else -> callback?.invoke(false)
                }

            },
            { dialog, _ ->

                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "showLeaveConversationOptionsDialogs"),
                    "MESSAGE",
                    "Cancel button pressed"
                )
                callback?.invoke(false)
            }
        )
    }

    /**
     * Show remove group from conversation confirmation
     *
     * @param context Context instance
     * @param onConfirmClicked Callback method
     */
    fun showRemoveGroupFromConversationConfirmation(
        context: Context,
        onConfirmClicked: ((Boolean) -> Unit)?
    ) {
        // No stored reference or showing check here, so each call opens another dialog.
        DialogHelper.showTextDialog(
            context, context.getString(R.string.string_choose_title),
            context.getString(R.string.dialog_remove_group), R.string.dialog_confirmation_ok,
            R.string.dialog_confirmation_cancelled, 0, false,
            { _, _ ->

                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "showRemoveGroupFromConversationConfirmation"),
                    "MESSAGE",
                    "Ok dialog button pressed"
                )

                onConfirmClicked?.invoke(true)
            },

            { dialog, _ ->

                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "showRemoveGroupFromConversationConfirmation"),
                    "MESSAGE",
                    "Cancel button pressed"
                )

                onConfirmClicked?.invoke(false)
            })
    }

    /**
     * Show remove member from conversation confirmation
     *
     * @param context Context instance
     * @param contacts Contacts to remove
     * @param confirmationCallback Callback method
     */
    fun showRemoveMemberFromConversationConfirmation(
        context: Context, contacts: List<STWContact>?,
        confirmationCallback: ((Boolean) -> Unit)?
    ) {
        // If any contact is an STWGroup, the first literal value is used as the message, otherwise
        // the second. A null or empty contacts list counts as having no groups.
        val groups = contacts?.filterIsInstance<STWGroup>()

        DialogHelper.showDialog(
            context,
            R.string.string_choose_title,
            if (!groups.isNullOrEmpty()) 2132017832 else 2131017831.let { 2132017831 },
            R.string.dialog_confirmation_ok, R.string.dialog_confirmation_cancelled,
            false,
            { _, _ ->

                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "showRemoveMemberFromConversationConfirmation"),
                    "MESSAGE",
                    "Ok dialog button pressed"
                )

                confirmationCallback?.invoke(true)
            },
            { _, _ ->

                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "showRemoveMemberFromConversationConfirmation"),
                    "MESSAGE",
                    "Cancel button pressed"
                )

                confirmationCallback?.invoke(false)
            })
    }

    /**
     * Show assign administrator to conversation confirmation
     *
     * @param context Context instance
     * @param adminName Name of the new administrator
     * @param onConfirmClicked Callback method
     */
    fun showAssignAdminToConversationConfirmation(
        context: Context, adminName: String?,
        onConfirmClicked: ((Boolean) -> Unit)?
    ) {

        // adminName is passed as the format argument of the string resource. A null name is
        // formatted as the text "null".
        DialogHelper.showTextDialog(
            context, context.getString(R.string.string_choose_title), context.getString(
                R.string.dialog_assign_admin_confirmation,
                adminName
            ),
            R.string.dialog_confirmation_ok, R.string.dialog_confirmation_cancelled, 0, false,
            { _, _ ->

                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "showAssignAdminToConversationConfirmation"),
                    "MESSAGE",
                    "Ok dialog button pressed"
                )

                onConfirmClicked?.invoke(true)
            },
            { _, _ ->

                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "showAssignAdminToConversationConfirmation"),
                    "MESSAGE",
                    "Cancel button pressed"
                )

                onConfirmClicked?.invoke(false)
            })
    }

    /**
     * Show remove administrator from conversation confirmation
     *
     * @param context Context instance
     * @param adminName Name of the administrator
     * @param confirmationCallback Callback method
     */
    fun showRemoveAdminFromConversationConfirmation(
        context: Context, adminName: String?,
        confirmationCallback: ((Boolean) -> Unit)?
    ) {

        // Formats with the default locale through String.format. A null adminName is printed as
        // "null".
        DialogHelper.showTextDialog(
            context, context.getString(R.string.string_choose_title), String.format(
                context.getString(R.string.dialog_remove_admin_confirmation), adminName
            ), R.string.dialog_confirmation_ok,
            R.string.dialog_confirmation_cancelled, 0, false,
            { _, _ ->

                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "showRemoveMemberFromConversationConfirmation"),
                    "MESSAGE",
                    "Ok dialog button pressed"
                )

                confirmationCallback?.invoke(true)
            }, { _, _ ->

                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "showRemoveMemberFromConversationConfirmation"),
                    "MESSAGE",
                    "Cancel button pressed"
                )

                confirmationCallback?.invoke(false)
            })
    }

    /**
     * Show close group conversation confirmation
     *
     * @param context Context instance
     * @param confirmationCallback Callback method
     */
    fun showCloseGroupConversationConfirmation(
        context: Context,
        confirmationCallback: ((Boolean) -> Unit)?
    ) {

        // Logged on every call, including calls that are then skipped because the dialog is
        // already showing.
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "showCloseGroupConversationConfirmation"),
            "MESSAGE",
            "Close Group Conversation Confirmation is shown"
        )


        // Same guard as the exit dialog. A request while the stored dialog is visible does nothing
        // and invokes no callback.
        if (closeConversationDialog == null || !closeConversationDialog!!.isShowing) {

            closeConversationDialog = DialogHelper.showDialog(
                context, R.string.dialog_group_close_conversation_title,
                R.string.dialog_group_close_conversation_message,
                R.string.dialog_confirmation_ok, R.string.dialog_confirmation_cancelled, false,
                { _, _ ->

                    STWLoggerHelper.LOGGER.i(
                        Pair.create(CLASS_NAME, "showCloseGroupConversationConfirmation"),
                        "MESSAGE",
                        "Ok dialog button pressed"
                    )

                    confirmationCallback?.invoke(true)
                },
                { _, _ ->

                    STWLoggerHelper.LOGGER.i(
                        Pair.create(CLASS_NAME, "showCloseGroupConversationConfirmation"),
                        "MESSAGE",
                        "Cancel button pressed"
                    )

                    confirmationCallback?.invoke(false)
                })
        }
    }

    /**
     * Show a confirmation dialog that runs the given function when confirmed
     *
     * @param context Context instance
     * @param titleRsc Title resource
     * @param contentRsc Content resource
     * @param confirmRsc Confirm button resource
     * @param negativeRsc Negative button resource
     * @param function Function run on confirmation
     */
    fun showConfirmationDialog(
        context: Context, titleRsc: Int, contentRsc: Int, confirmRsc: Int,
        negativeRsc: Int = 0, function: () -> Unit = {}
    ) {
        // Only confirmation runs function. The negative handler just logs, and negativeRsc
        // defaults to 0.
        DialogHelper.showDialog(
            context, titleRsc, contentRsc, confirmRsc, negativeRsc, false,
            { _, _ ->

                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "showConfirmationDialog"),
                    "MESSAGE",
                    "Ok dialog button pressed"
                )

                function.invoke()
            },
            { _, _ ->

                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "showMessageActivityConfirmation"),
                    "MESSAGE",
                    "showConfirmationDialog"
                )
            })
    }

    /**
     * Show a simple message popup
     *
     * @param context Context instance
     * @param titleRsc Title resource
     * @param message Message resource
     */
    fun showMessagePopupAlert(context: Context, titleRsc: Int, message: Int) {
        // A one-button popup using a literal value for the button, the true flag, and no
        // listeners. Pressing the button only closes the dialog.
        DialogHelper.showDialog(context, titleRsc, message, 2132017766, 0, true, null, null)
    }

    /**
     * Check if the message should be cluster with the next
     *
     * @param current [STWMGMMessage] current message
     * @param next [STWMGMMessage] next message
     */
    fun isClusteredWithNext(current: STWMGMMessage?, next: STWMGMMessage?): Boolean {
        // Both checks must hold. A null message on either side makes the day check fail, so the
        // result is false.
        return isMessageInSameDate(current, next) && isSameSender(current, next)
    }

    /**
     * Check if the message should be cluster with the previous
     *
     * @param previous [STWMGMMessage] previous message
     * @param current [STWMGMMessage] current message
     */
    fun isClusteredWithPrevious(previous: STWMGMMessage?, current: STWMGMMessage?): Boolean {
        // Same rule as isClusteredWithNext with the pair in the other order. Clustering is
        // symmetric for a given pair of messages.
        return isMessageInSameDate(previous, current) && isSameSender(previous, current)
    }

    /**
     * Fix settings file name
     *
     * @param context Context instance
     * @param defaultFileName String file name
     */
    fun fixSettingsFileNAme(context: Context, defaultFileName: String): String {
        // The (?i) flag makes the match case-insensitive, and replace swaps every occurrence. For
        // example, "SETTINGS_settings.txt" has both words replaced by the translated name.
        return defaultFileName.replace("(?i)Settings".toRegex(), context.getString(R.string.string_settings_forward_file_name))
    }

    /**
     * Show unauthorized sync dialog when there is no network
     *
     * @param context Context instance
     */
    fun showDialogUnauthorizedSyncDueToNoNetwork(context: Context) {
        DialogHelper.showDialog(
            context,
            R.string.popup_title_sync_contact_no_network,
            R.string.popup_msg_sync_contact_no_network,
            2132017770,
            2132017766,
            false,
            { _, _ ->
                val intent = Intent("android.settings.WIFI_SETTINGS")
                // FLAG_ACTIVITY_NEW_TASK lets the Wi-Fi settings screen start from a context that
                // is not an Activity. Android requires this flag for such a start.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            },
            null
        )
    }

    /**
     * Show airplane mode enabled dialog
     *
     * @param context Context instance
     */
    fun showDialogUnauthorizedSyncDueToAirplaneModeEnabled(context: Context) {
        // Same two-button layout as the no-network dialog. The positive button opens the general
        // settings screen, and the negative listener is null.
        DialogHelper.showDialog(
            context,
            R.string.item_settings_airplane_enabled_settings,
            R.string.popup_msg_sync_contact_airplane_enabled,
            2132017770,
            2132017766,
            false,
            { _, _ ->
                val intent = Intent()
                intent.action = "android.settings.SETTINGS"
                // Needed for the same reason as in the no-network dialog: the passed context may
                // not be an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            },
            null
        )
    }

    /**
     * Check if the message should be sent with ack.
     *
     * @param context Context instance
     * @param messageRequiresAck boolean Message requires Ack
     */
    fun isSendMessageWithAckEnabled(context: Context, messageRequiresAck: Boolean): Boolean {
        // Reads the user's send option, defaulting to AppConfig.batchSize when the key is unset.
        val settingsSendAction = PreferenceHelper.getPreferences(context).getInt(
            "setting_message_send_options",
            AppConfig.batchSize
        )
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "isSendMessageWithAckEnabled"),
            "CUSTOM_VIEW",
            "allowMessageRequiresAck = $messageRequiresAck - settingSendAction = $settingsSendAction"
        )

        // Ack is used only when the message asks for it and the stored option is 0. For example,
        // true with an option of 1 gives false, and false with an option of 0 also gives false.
        return messageRequiresAck && settingsSendAction == 0
    }

    /**
     * Get the message body for the current locale, falling back to the plain body
     *
     * @param context Context instance
     * @param message Message to read
     */
    fun getLocalizedBody(context: Context, message: STWMGMMessage): String? {

        // A message deleted by its sender always shows the "no longer available" text, whatever
        // bodies it holds.
        if (message.isDeletedBySender) return context.getString(R.string.message_no_longer_available)

        // A null or empty localizedBody skips the lookup and falls through to the plain body.
        message.localizedBody?.takeIf { it.isNotEmpty() }
            ?.let {
                // Builds an exact key such as "fr_FR". When the default locale has no country, the
                // key ends in "_".
                val str = Locale.getDefault().language +
                        "_" +
                        Locale.getDefault().country

                // Parses localizedBody as a JSON object. A null result falls through to
                // message.body.
                val result = JsonSerializer().fromJson(
                    HashMap<String, Any>().javaClass,
                    message.localizedBody
                ) as Map<*, *>?
                if (result != null) {
                    // An exact language_country match wins first, but only if its value is
                    // non-empty.
                    result[str]?.let {
                        if (it.toString().isNotEmpty()) return it.toString()
                    }
                    // Falls back to any key that starts with the language code, taking the first
                    // one in the map's own iteration order. For example, on en_GB with
                    // {"en_US":"Hi","de_DE":"Hallo"}, there is no "en_GB" key, and "en_US" starts
                    // with "en", so "Hi" is returned.
                    val languageKey = Locale.getDefault().language
                    for (key in result.keys as Set<String>) {
                        if (key.startsWith(languageKey)) {
                            val value = result[key]
                            if (!StringUtils.isEmpty(value?.toString())) {
                                return value?.toString()
                            }
                        }
                    }
                }
            }

        // Reached when nothing localized matched or the map was empty or unparsable. message.body
        // may itself be null.
        return message.body
    }

    /**
     * Message date information verification
     *
     * @param previousMessage : STWMGMMessage
     * @param currentMessage : STWMGMMessage
     * @return boolean - message in the same day ?
     */
    fun isMessageInSameDate(
        previousMessage: STWBaseMessage?,
        currentMessage: STWBaseMessage?
    ): Boolean {
        // Prefers the server date and uses the local date only when the server value is null or
        // empty. The same applies to the current message below.
        var previousMessageDate: String? = previousMessage?.serverdate
        if (previousMessageDate.isNullOrEmpty()) {
            previousMessageDate = previousMessage?.localDate
        }

        var currentMessageDate: String? = currentMessage?.serverdate
        if (currentMessageDate.isNullOrEmpty()) {
            currentMessageDate = currentMessage?.localDate
        }
        // Either message being null, or having neither date, means "not the same day".
        if (previousMessageDate.isNullOrEmpty() || currentMessageDate.isNullOrEmpty()) {
            return false
        }
        // The date strings are read as epoch milliseconds. A non-numeric string throws
        // NumberFormatException out of this method.
        val previousDate = previousMessageDate.toLong()
        val currentDate = currentMessageDate.toLong()

        //initializing calendar
        val calendarPreviousMessage = Calendar.getInstance().apply { time = Date(previousDate) }
        val calendarCurrentMessage = Calendar.getInstance().apply { time = Date(currentDate) }
        // Both calendars use the device's default time zone, so the day boundary is the local
        // midnight.
        return DateUtils2.isSameDay(calendarPreviousMessage, calendarCurrentMessage)
    }

    /**
     * Get the text to copy for a message
     *
     * @param context Context instance
     * @param msg Message to copy
     */
    fun getClipText(context: Context, msg: STWBaseMessage?): String? {
        // A null message has nothing to copy.
        msg ?: return null

        // messageType chooses the text: 1 gives the localized body and 3 gives the composed
        // emergency alert. Any other type gives null.
        when (msg.messageType) {
            1 -> return getLocalizedBody(context, msg as STWMGMMessage)
            3 -> return constructBodyMessageEmergencyAlert(context, msg as STWEmergencyMgmMessage)
            else -> return null
        }
    }

    /**
     * Prepare recipients for sending message
     * @param contact : the list of receivers
     *
     * @return the list of all recipients
     */
    fun prepareParticipantArrayString(contact: List<STWContact>?): List<STWRecipient> {
        // Recipients keep the order of contact. Since the checks are separate ifs rather than
        // else-ifs, a contact that matches several types adds entries from each matching branch.
        val participants = ArrayList<STWRecipient>()
        contact?.forEach { receiver ->

            if (receiver is STWSubscriber) {
                // A subscriber adds one entry, and only when its phone has an international
                // number. Its fqdn may be null.
                receiver.phone?.internationalNumber?.let {
                    participants.add(STWRecipientSingle(it, (receiver).phone?.fqdn))
                }
            }
            // External and directory contacts add one entry per phone, so a contact with three
            // phones yields three recipients. A null phone list adds none.
            if (receiver is STWExternalContact) {
                (receiver).phones?.forEach { phone ->
                    participants.add(
                        STWRecipientSingle(
                            phone.internationalNumber,
                            phone.fqdn
                        )
                    )
                }
            }
            if (receiver is STWContactDirectory) {
                (receiver).phones?.forEach { phone ->
                    participants.add(
                        STWRecipientSingle(
                            phone.internationalNumber,
                            phone.fqdn
                        )
                    )
                }
            }
            // A group adds one STWRecipientGroup with its id converted to Long. A group without an
            // id is skipped.
            if (receiver is STWGroup) {
                receiver.groupId?.let {
                    participants.add(STWRecipientGroup(it.toLong(), receiver.displayName))
                }
            }
        }
        return participants
    }

    /**
     * Every phone number comes first, with each "+" removed and no fqdn, followed by the groups.
     * For example, ["+4412"] and one group with id 7 give a single recipient "4412", then group 7.
     */
    fun prepareParticipantArrayString(phoneNumbers: List<String>?, contact: List<STWGroup>?): List<STWRecipient> {
        val participants = ArrayList<STWRecipient>()
        phoneNumbers?.forEach { receiver ->
            participants.add(STWRecipientSingle(receiver.replace("+", ""), null))
        }
        contact?.forEach { group ->
            group.groupId?.let {
                participants.add(STWRecipientGroup(it.toLong(), group.displayName))
            }
        }
        return participants
    }

    /**
     * Two messages that both have box type 1 always match. Otherwise the sender numbers are
     * compared, so two null numbers, or a null message against a null number, also count as the
     * same sender.
     */
    private fun isSameSender(current: STWMGMMessage?, next: STWMGMMessage?): Boolean {

        // Messages that both have box type 1 always count as the same sender
        if (current?.boxType == 1 && next != null && next.boxType == 1) {
            return true
        }
        return current?.senderPhoneNumber == next?.senderPhoneNumber
    }

    /**
     * Only sub types 2 and 3 produce text. A null message or any other sub type gives null.
     */
    fun constructBodyMessageEmergencyAlert(context: Context, message: STWEmergencyMgmMessage?): String? {
        if (message == null || (message.emergencySubType != 3 && message.emergencySubType != 2)) {
            return null
        }
        // trim removes every leading and trailing character up to and including the space. A null
        // or empty body becomes "".
        val locationString = if (!StringUtils.isEmpty(message.body)) message.body!!.trim { it <= ' ' } else ""
        var dateString = message.serverdate?.let {
            // The language code chooses the pattern. Codes in the listed set get day-first 24-hour
            // time, 9 gets day-first 12-hour time with an AM/PM marker, and all others get
            // month-first 12-hour time.
            val locale = LanguageUtil.getDefaultSystemLanguage(context.resources)
            val formattedDate = DateUtil.formatDate(
                if (locale == 1 || locale == 2 || locale == 3 || locale == 4 || locale == 6 ||
                    locale == 8 || locale == 10 || locale == 7 || locale == 13 || locale == 14 ||
                    locale == 15 || locale == 16
                ) {
                    "dd/MM/yyyy H:mm:ss"
                } else if (locale == 9) {
                    "dd/MM/yyyy h:mm:ss a"
                } else {
                    "MM/dd/yyyy h:mm:ss a"
                }, Date(it.toLong())
            )
            // Append the device time zone offset as " GMT +/- hh:mm"
            val timeZone = TimeZone.getDefault()
            // The offset in force on the message date, so the DST saving counts only when it
            // applies then. For example, a zone at UTC+1 with 1h saving reports " GMT + 01:00" in
            // winter and " GMT + 02:00" in summer.
            val offset = timeZone.getOffset(it.toLong()).toLong()
            // Hours are truncated toward zero, and the minutes are the absolute remainder. For
            // example, an offset of -19800000 ms gives hours -5 and minutes |-330 - (-300)| = 30,
            // printed as " GMT - 05:30".
            val hours = TimeUnit.MILLISECONDS.toHours(offset)
            val minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(offset) - TimeUnit.HOURS.toMinutes(hours))
            // The "+" branch is taken when the whole offset is zero or positive, so an offset of
            // zero prints " GMT + 00:00" and an offset such as -30 minutes prints " GMT - 00:30".
            val zoneString = if (offset >= 0L) {
                String.format(Locale.getDefault(), " GMT + %02d:%02d", hours, minutes)
            } else {
                String.format(Locale.getDefault(), " GMT - %02d:%02d", Math.abs(hours), minutes)
            }
            // The date and zone text are joined, for example "05/03/2024 14:02:10 GMT + 01:00".
            // With no serverdate, orEmpty leaves dateString as "".
            StringBuilder(formattedDate).append(zoneString).toString()
        }.orEmpty()
        var address: List<String>? = null
        if (!StringUtils.isEmpty(locationString)) {
            // The body is split on " - ". When there is no server date, the first part becomes the
            // date. For example, "A - B" gives the date "A" and keeps "B" for a level 4 title.
            address = locationString.split(" - ")
            if (StringUtils.isEmpty(dateString) && address.isNotEmpty()) {
                dateString = address[0]
            }
        }
        var emergencyTitle: String? = ""
        var emergencyMessage = ""
        // The emergency level chooses the title and text. An unlisted level leaves the title and
        // text as "".
        when {
            message.emergencyLevel == 3 -> {
                emergencyTitle = context.getString(R.string.emergency_title_warning)
                emergencyMessage = context.getString(R.string.emergency_text_warning)
            }
            message.emergencyLevel == 1 -> {
                if (message.emergencySubType == 3) {
                    emergencyTitle = context.getString(R.string.emergency_vehicle_tilt_title)
                    // The tilt angle fills the message resource's format argument.
                    emergencyMessage = context.getString(R.string.emergency_vehicle_tilt_message, message.tiltAngle)
                } else if (message.emergencySubType == 2) {
                    emergencyTitle = context.getString(R.string.emergency_title_crash_detection)
                    emergencyMessage = context.getString(R.string.alert_message_crash_detection)
                }
            }

            // Level 4 sets only a title: the custom text when there is no body, otherwise the part
            // after the first " - ", or the whole body when it has no separator. The message stays
            // "".
            message.emergencyLevel == 4 -> {
                if (StringUtils.isEmpty(locationString)) {
                    emergencyTitle = STWEmergencyApi.getEmergencyMessageCustomText()
                } else {
                    emergencyTitle = if (address != null && address.size > 1) address[1] else locationString
                }

            }
            message.emergencyLevel == 2 -> {
                emergencyTitle = context.getString(R.string.text_emergency_sos_message_without_location)
                emergencyMessage = context.getString(R.string.text_emergency_sos_location)
            }
        }
        // Always uses the "date - title message" layout. Empty parts leave their spaces, so an
        // unlisted level with no date gives " -  ".
        return "$dateString - $emergencyTitle $emergencyMessage"
    }
}
