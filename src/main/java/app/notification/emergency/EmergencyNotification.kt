/*
 * Builds and posts one Android notification for an emergency-related message in a conversation,
 * and creates the notification channel it needs. The constructor reads the sender and alert fields
 * from the message. `showNotification` then runs the whole pipeline: an authentication check, a
 * tap intent from `configIntent`, two RemoteViews layouts filled by `getContentText`, `getSubText`
 * and `buildEmergencyMgmContent`, and a builder picked by alert state. Channel or legacy sound,
 * vibration and light settings are set per SDK level before the notification is posted under tag
 * "EMERGENCY" with the thread id. Trampoline pending intents from `createTrampolineIntent` back
 * the two action buttons, which are added only by the emergency builder.
 */
package app.notification.emergency

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Pair
import android.widget.RemoteViews
import app.pagetab.ActiveCallInfo
import app.pagetab.BadgeManager
import channels.NotificationChannelFactory
import app.notification3.NotificationApi
import app.notification3.NotificationChannels
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyMgmMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyOnOffMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWServiceMessage
import com.dormeren.smartms.messaging.util.AttachmentUtilKt
import com.dormeren.smartms.ui.activity.NotificationActivity
import compat.ChannelCompat
import app.coroutines2.NotificationHelper
import text.StringFormatter
import app.process.util.ProcessQueryHelper
import app.util.CommonUtil
import androidx.core.app.NotificationCompat
import java.util.ArrayList

/**
 * Each instance covers one message and one conversation and is used once. `showNotification` is
 * the entry point; the other public methods produce the texts and intents that method assembles.
 * The conversation is declared nullable, but the initializer dereferences it with `!!`, so passing
 * null throws during construction.
 */
class EmergencyNotification(
    private val context: Context,
    private val baseMessage: STWBaseMessage,
    private val conversation: STWConversation?
) : NotificationHelper(context) {

    /**
     * The person shown in texts and passed to the action intents. It is the owner, sender or
     * alerter, depending on the message class, and null for any other message class.
     */
    private val contact: STWSingleContact?

    private var alertType: Int? = null
    /**
     * `alertType` is set only for on/off messages and `alertState` only for management messages,
     * so at most one of them is non-null. `showNotification` uses them to choose between the
     * emergency builder and the default builder.
     */
    private var alertState: Int? = null

    /**
     * Re-evaluated on every call, so the builders, the channel creation and the legacy sound
     * checks all read the mute setting as it is at that moment. The mute channel id gets its own
     * channel that is made silent further down.
     */
    override fun getChannelId2(): String =
        if (STWEmergencyApi.isEmergencyNotificationMuted())
            "MUTE_EMERGENCY_NOTIFICATION_ALERT_ON_CHANNEL_ID"
        else
            "EMERGENCY_NOTIFICATION_ALERT_ON_CHANNEL_ID"

    /**
     * Both channel ids share this one display name, so the user sees the same label whichever
     * channel is active.
     */
    override fun getChannelName(): String =
        context.getString(R.string.emergency_notification_alert_on_channel_name)

    /**
     * Runs after the property initializers, so `contact` is assigned exactly once here, as a `val`
     * requires.
     */
    init {
        contact = when (baseMessage) {
            is STWServiceMessage -> baseMessage.owner
            is STWMGMMessage -> baseMessage.sender
            is STWEmergencyOnOffMessage -> baseMessage.alerter
            else -> null
        }
        // This throws NullPointerException when no conversation was given. Every later use of
        // `conversation` in the class therefore sees a non-null value, even where it is still
        // null-checked.
        val alertLevel = conversation!!.emergencyAlertLevel

        // The branches are exclusive: a message matching the on/off class never reaches the
        // management check.
        if (baseMessage is STWEmergencyOnOffMessage) {
            alertType = baseMessage.alertType
        } else if (baseMessage is STWEmergencyMgmMessage) {
            alertState = conversation.emergencyAlertState
        }
    }

    /**
     * Produces the secondary line. For a management message of type 3 it delegates to
     * `buildEmergencyMgmContent`. For an on/off message of type 5 it gives "<name>: " plus the
     * Alert_on or Alert_off string, for alert type 1 or 2. Any other combination yields null, as
     * does an on/off message with another alert type.
     */
    fun getSubText(isRSVP: Boolean): String? {
        val messageType = baseMessage.messageType
        var result: String? = null
        val userName = contact?.displayName
        // `baseMessage` is a `val` constructor property, so the `is` check smart-casts it for the
        // call below.
        if (baseMessage is STWEmergencyMgmMessage && messageType != null && messageType == 3) {
            result = buildEmergencyMgmContent(baseMessage)
            return result
        }

        // A null display name is concatenated as the text "null", giving for example "null:
        // <Alert_on text>".
        if (baseMessage is STWEmergencyOnOffMessage && messageType != null && messageType == 5
        ) {
            val alertType = baseMessage.alertType
            if (alertType != null && alertType == 1) {
                result = userName + ": " + context
                    .resources
                    .getString(R.string.Alert_on);
            } else if (alertType != null && alertType == 2
            ) {
                result = userName + ": " + context
                    .resources
                    .getString(R.string.Alert_off);
            }
            return result
        }

        // Reached only by messages that match neither pattern; the result is still null here.
        return result
    }

    /**
     * Produces the primary line as "<status string> - <name>". The status resource is chosen by
     * conversation alert level. At level 1 it is chosen instead by message subtype (management) or
     * conversation subtype (on/off). It returns null only when the contact or its display name is
     * missing, and returns "" when no branch matches.
     */
    fun getContentText(isRSVP: Boolean): String? {
        val userName = contact?.displayName
        // Checked first so that no status lookup runs when there is no name to append.
        if (userName == null) return null
        var result = ""

        val messageType = baseMessage.messageType
        // Only type-3 management messages and type-5 on/off messages get text; every other message
        // keeps the empty result.
        if (baseMessage is STWEmergencyMgmMessage && messageType != null && messageType == 3
        ) {
            val rsvpType = (baseMessage as STWEmergencyMgmMessage).emergencySubType
            // Subtypes other than 2 and 3 leave the result "", whatever the alert level.
            if ((rsvpType != null && rsvpType == 2) || (rsvpType != null && rsvpType == 3)) {
                val alertLevel = conversation?.emergencyAlertLevel
                // The nested negative checks form a chain on alert level. For example, level 2
                // with name "<name>" ends at the `else` below and gives "<text of 2132019189> -
                // <name>". Level 1 falls to the subtype chain. Levels outside 1 to 4, or a null
                // level, give "".
                if (alertLevel == null || alertLevel != 1) {
                    if (alertLevel == null || alertLevel != 2) {
                        if (alertLevel == null || alertLevel != 3) {
                            if (alertLevel != null && alertLevel == 4) {
                                result =
                                    context.resources.getString(2132017508) + " - " + userName
                            }
                        } else result =
                            context.resources.getString(2132019280) + " - " + userName
                    } else {
                        result =
                            context.resources.getString(2132019189) + " - " + userName
                    }
                } else {
                    // At level 1 the subtype picks the resource: 2 gives 2132017501 and 3 gives
                    // 2132018028.
                    if (rsvpType == null || rsvpType != 2) {
                        if (rsvpType == null || rsvpType != 3) {
                            if (rsvpType != null && rsvpType == 4) {
                                result =
                                    context.resources.getString(2132019380) + " - " + userName
                            }
                        } else result =
                            context.resources.getString(2132018028) + " - " + userName
                    } else result =
                        context.resources.getString(2132017501) + " - " + userName
                }


            }
        } else if (baseMessage is STWEmergencyOnOffMessage && messageType != null && messageType == 5
        ) {

            // For on/off messages the conversation subtype plays the role that the message subtype
            // plays in the branch above.
            val conversationType = conversation?.conversationSubType
            // `&&` binds tighter than `||`, so this reads as: subtype is 3, 4 or 6.
            if (conversationType != null && conversationType == 3 || conversationType != null && conversationType == 4 || conversationType != null && conversationType == 6
            ) {
                val alertLevel = conversation?.emergencyAlertLevel
                if (alertLevel == null || alertLevel != 1) {
                    if (alertLevel == null || alertLevel != 2) {
                        if (alertLevel == null || alertLevel != 3) {
                            if (alertLevel != null && alertLevel == 4) {
                                result =
                                    context.resources.getString(2132017508) + " - " + userName
                            }
                        } else result =
                            context.resources.getString(2132019280) + " - " + userName
                    } else {
                        result =
                            context.resources.getString(2132019189) + " - " + userName
                    }
                } else {
                    // The level-1 mapping differs from the management branch: conversation subtype
                    // 4 gives 2132018028, 3 gives 2132017501 and 6 gives 2132019380.
                    if (conversationType == null || conversationType != 4) {
                        if (conversationType == null || conversationType != 3) {
                            if (conversationType != null && conversationType == 6) {
                                result =
                                    context.resources.getString(2132019380) + " - " + userName
                            }
                        } else result =
                            context.resources.getString(2132017501) + " - " + userName
                    } else result =
                        context.resources.getString(2132018028) + " - " + userName
                }


            }
        }

        // This is "" whenever the message type, the subtype or the alert level matched no branch.
        return result
    }

    /**
     * Builds the management text. It returns "<sender> - <address>" when the attachment yields an
     * address. Otherwise it builds "<sender> - <date part> - <status words>", with the words
     * chosen by alert level, or by subtype at level 1. It returns "" for a null message, for a
     * subtype other than 2 or 3, or when there is no conversation. It is called from `getSubText`
     * and from the big content view.
     */
    fun buildEmergencyMgmContent(baseMessage: STWEmergencyMgmMessage?): String {
        val senderName = baseMessage?.sender?.displayName

        var result = ""
        // `senderName` was read with safe calls before this check, so the null path never
        // dereferences the message.
        if (baseMessage == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("NewEmergencyMessageNotificationKt", "getContentToDisplayForEmergency"),
                "EMERGENCY",
                "base message is null"
            )
            return result
        }

        val emergencyMgmStatus = baseMessage.emergencySubType
        // Only subtypes 2 and 3 produce text; any other value, or null, yields "".
        if ((emergencyMgmStatus == null || emergencyMgmStatus != 2) && (emergencyMgmStatus == null || emergencyMgmStatus != 3)) {
            return ""
        }

        // An address, when present, replaces the date and status text entirely and ends the method
        // without consulting the alert level.
        val address = AttachmentUtilKt.getAddressFromAttachment(baseMessage.attachment)
        if (!address.isNullOrEmpty()) {
            result = "$senderName - $address"

            STWLoggerHelper.LOGGER.d(
                Pair.create("NewEmergencyMessageNotificationKt", "getContentToDisplayForEmergency"),
                "EMERGENCY", "content = $result"
            )
        } else {

            var formattedEmergencyDateTime = ""

            // The body is read as dash-separated parts. The first part, trimmed, becomes the date
            // segment. For example, "10:05 - done" gives " - 10:05". An empty or null body leaves
            // the segment "".
            val emergencyStatus = baseMessage.body
            if (!emergencyStatus.isNullOrEmpty()) {
                val emergencyDateTime =
                    emergencyStatus.split("-").toTypedArray()

                // `split` always returns at least one element, so index 0 exists even when the
                // body has no dash, in which case the whole body is used.
                val emergencyStatusDate = emergencyDateTime[0].trim { it <= ' ' }

                formattedEmergencyDateTime = " - $emergencyStatusDate"

                STWLoggerHelper.LOGGER.d(
                    Pair.create("NewEmergencyMessageNotificationKt", "getContentToDisplayForEmergency"),
                    "EMERGENCY", "formattedEmergencyDateTime = $formattedEmergencyDateTime"
                )
            }

            // With no conversation there is no alert level to choose by, so the empty result is
            // returned.
            if (conversation == null) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("NewEmergencyMessageNotificationKt", "getContentToDisplayForEmergency"),
                    "EMERGENCY", "conversation is null"
                )
                return result
            }
            // A null sender name appears as "null" in the concatenations below.
            val alertLevel = conversation.emergencyAlertLevel
            if (alertLevel == null || alertLevel != 1) {
                if (alertLevel == null || alertLevel != 2) {
                    if (alertLevel == null || alertLevel != 3) {
                        if (alertLevel != null && alertLevel == 4) {
                            // At level 4 the last dash-separated part of the body, untrimmed, is
                            // appended. For "10:05 - done" the result is "<sender> - 10:05 - <text
                            // of 2132017508>  done", with two spaces because the part keeps its
                            // leading space.
                            var eventStatus = ""

                            val eventBody = baseMessage.body
                            if (!eventBody.isNullOrEmpty()) {
                                val eventStatusTab =
                                    eventBody.split("-").toTypedArray()
                                if (eventStatusTab.isNotEmpty() && eventStatusTab[eventStatusTab.size - 1].isNotEmpty()) {
                                    eventStatus = eventStatusTab[eventStatusTab.size - 1]
                                }
                            }
                            val progressStatus = context.getString(2132017508)
                            result =
                                senderName + formattedEmergencyDateTime + " - " + progressStatus +
                                        " " + eventStatus
                        }
                    } else {
                        // At level 3 two resource strings are joined by a space after the date
                        // segment.
                        val recorded = context.getString(2132019278)
                        val asked_last_chance_boarding = context.getString(2132019279)
                        result =
                            senderName + formattedEmergencyDateTime + " - " + recorded +
                                    " " + asked_last_chance_boarding
                    }
                } else {
                    // At level 2 the same pattern is used with two other resource strings.
                    val arrived_at = context.getString(2132019187)
                    val your_location = context.getString(2132019188)
                    result = senderName + formattedEmergencyDateTime + " - " + arrived_at +
                            " " + your_location
                }
            } else {
                // At level 1 the text depends on subtype. Subtype 2 joins two strings, subtype 3
                // appends one. These are the only subtypes that get past the earlier check.
                if (emergencyMgmStatus == null || emergencyMgmStatus != 2) {
                    if (emergencyMgmStatus != null && emergencyMgmStatus == 3) {
                        val progressStatus = context.getString(2132018028)
                        result =
                            senderName + formattedEmergencyDateTime + " - " + progressStatus
                    }
                } else {
                    val informedOf = context.getString(2132017499)
                    val yourEvacuationAddress = context.getString(2132017500)
                    result = senderName + formattedEmergencyDateTime + " - " + informedOf +
                            " " + yourEvacuationAddress
                }
            }
        }

        return result
    }

    /**
     * Builds the pending intent behind an action button, aimed at `NotificationActivity` and
     * carrying the thread, message, subtype and contact extras. It returns null when the message
     * has no thread id, and an action built with it then has no target.
     */
    fun createTrampolineIntent(
        contact: STWContact?,
        action: String?
    ): PendingIntent? {
        STWLoggerHelper.LOGGER.d(
            Pair.create("NewEmergencyMessageNotificationKt", "getIntentForEmergencyNotificationTrampolineAction"),
            "EMERGENCY",
            "action = $action"
        )
        val bundle = Bundle()

        // The subtype extra comes from the message for management messages and from the
        // conversation for on/off messages. For any other class it is omitted.
        if (baseMessage is STWEmergencyMgmMessage) {
            val emergencySubType = baseMessage.emergencySubType
            if (emergencySubType != null) {
                bundle.putInt(
                    "emergencySubType",
                    emergencySubType.toInt()
                )
            }
        } else if (baseMessage is STWEmergencyOnOffMessage) {
            if (conversation != null) {
                // This throws if the conversation exists but has no subtype.
                bundle.putInt("emergencySubType", conversation.conversationSubType!!)
            }
        }
        val threadId = baseMessage.threadId
        if (threadId != null) {
            bundle.putInt("threadId", threadId.toInt())
        }
        val messageId = baseMessage.messageId
        if (messageId != null) {
            bundle.putInt("messageId", messageId.toInt())
        }
        if (contact != null) {
            bundle.putParcelable("dataContact", contact)
        }
        // The tag matches the one used in `notify`, so the receiving activity can refer to the
        // posted notification.
        bundle.putString("notificationTag", "EMERGENCY")

        val intent = Intent(context, NotificationActivity::class.java)
        intent.putExtras(bundle)
        intent.putExtra(
            "notification_type",
            257
        )
        // The caller's action is assigned last, so it is the action the intent carries. The two
        // buttons pass different actions, and `PendingIntent` matching compares actions, so both
        // buttons can share one request code and still get distinct pending intents.
        intent.action =
            System.currentTimeMillis().toString()
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        intent.action = action

        // The request code is the thread id. With FLAG_UPDATE_CURRENT, a later notification for
        // the same thread and action updates the extras of the existing pending intent.
        var pIntent: PendingIntent? = null
        val requestThreadId = baseMessage.threadId
        if (requestThreadId != null) {
            val threadId_int = requestThreadId.toInt()
            // From Android 12 on, a mutability flag must be given, so FLAG_IMMUTABLE is added
            // there.
            val defaultFlag =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
            pIntent = PendingIntent.getActivity(
                context,
                threadId_int,
                intent,
                defaultFlag
            )
        }
        return pIntent
    }

    /**
     * Posts nothing when the user is not authenticated, or when the post conditions at the end
     * fail. The steps run in order: intent, views, builder, full-screen decision, build, then
     * channel or legacy field setup, then notify.
     */
    fun showNotification() {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val applicationContext = context

        // A null notification here means the user is not authenticated, and the final block then
        // skips posting.
        val notification =
            if (!STWAccountManager.getInstance()
                    .isUserAuthenticated(applicationContext)
            ) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("NewEmergencyMessageNotificationKt", "createNotification"),
                    "EMERGENCY",
                    "Application is not active. Can't show notification!"
                )
                null
            } else {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("NewEmergencyMessageNotificationKt", "configIntent"),
                    "EMERGENCY",
                    "Config intent Emergency Notification"
                )

                //Create Intent
                val currentCallInfo = BadgeManager.getInstance().current
                // A null intent means the matching conversation or call screen is already showing;
                // the notification is still built, only without a tap action.
                val notificationIntent = configIntent(
                    applicationContext,
                    conversation,
                    baseMessage,
                    currentCallInfo
                )

                // This also needs a thread id, since it serves as the request code; without one
                // the content intent is null.
                val pendingIntent =
                    if (notificationIntent != null) {
                        val pendingFlags =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                            else PendingIntent.FLAG_UPDATE_CURRENT
                        val threadId = baseMessage.threadId
                        if (threadId != null) {
                            PendingIntent.getActivity(
                                context,
                                threadId.toInt(),
                                notificationIntent,
                                pendingFlags
                            )
                        } else
                            null
                    } else
                        null

                // Both views call `getContentText` and `getSubText` again, so the texts are
                // recomputed here and again in the builders.
                val customView = configCustomView()
                val customBigContentView = configCustomBigContentView()

                // An alert-on message (type 1) or a management message whose conversation state is
                // 3 gets the emergency builder, which adds a color and the call and conversation
                // actions. All other messages get the default builder without actions.
                val notificationBuilder = when {
                    alertType != null && alertType == 1 ->
                        buildEmergencyBuilder(pendingIntent, customView, customBigContentView)
                    alertState != null && alertState == 3 ->
                        buildEmergencyBuilder(pendingIntent, customView, customBigContentView)
                    else -> buildDefaultBuilder(pendingIntent, customView, customBigContentView)
                }

                // Add priority for heads-up notification
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH)
                notificationBuilder.setCategory(Notification.CATEGORY_CALL)

                val stwSdk = SmartMsSDK.getInstance()
                val isApplicationActive = stwSdk.isApplicationActive
                val isApplicationVisible = CommonUtil.isApplicationInForeground(context)
                // The full-screen intent is used only when the SDK reports the application active
                // while it is not in the foreground. For example, active and in the foreground
                // gives false, so the notification appears only as a normal heads-up.
                val displayHeadUpNotification = isApplicationActive && !isApplicationVisible

                if (displayHeadUpNotification) {
                    notificationBuilder.setFullScreenIntent(pendingIntent, true)
                }

                val builtNotification = notificationBuilder.build()

                val notificationManager2 =
                    applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Below Android 8 there are no channels, so sound, vibration, lights and flags are
                // written directly onto the built notification.
                if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                    // An alert-on message, or a muted setting, gets no sound and an ongoing,
                    // non-clearable notification. Anything else plays the default sound and is
                    // auto-cancelled.
                    if ((alertType == null || alertType != 1) && getChannelId2() != "MUTE_EMERGENCY_NOTIFICATION_ALERT_ON_CHANNEL_ID") {
                        builtNotification.defaults = builtNotification.defaults or Notification.DEFAULT_SOUND
                        // This assignment replaces, rather than adds to, any flags that `build()`
                        // produced.
                        builtNotification.flags = Notification.FLAG_AUTO_CANCEL
                    } else {
                        builtNotification.sound = null
                        builtNotification.defaults = 0
                        builtNotification.flags = Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR
                    }
                    // Vibration is added unless muted, independently of the sound choice above.
                    if (getChannelId2() != "MUTE_EMERGENCY_NOTIFICATION_ALERT_ON_CHANNEL_ID") {
                        builtNotification.defaults = builtNotification.defaults or Notification.DEFAULT_VIBRATE
                    }
                    // Green light, 600 ms on and 5000 ms off; FLAG_SHOW_LIGHTS is OR-ed in so that
                    // the flags chosen above are kept.
                    builtNotification.ledARGB = Color.GREEN
                    builtNotification.ledOnMS = 600
                    builtNotification.ledOffMS = 5000
                    builtNotification.flags = builtNotification.flags or Notification.FLAG_SHOW_LIGHTS
                    builtNotification.priority = Notification.PRIORITY_HIGH
                } else if (getChannelId2() == "MUTE_EMERGENCY_NOTIFICATION_ALERT_ON_CHANNEL_ID") {
                    // When muted on Android 8 and later, the mute channel is created through the
                    // application context with its sound and vibration removed by
                    // `NotificationChannelFactory.mute`. The notification's own flags are left as
                    // built.
                    val muteContext = MainApplication.context
                    val muteChannelId = getChannelId2()
                    val muteChannelName = getChannelName()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("NotificationChannels", "createMuteNotification"),
                            "NOTIFICATION",
                            "Updating default message ringtone with  and ID = $muteChannelId"
                        )
                        val muteNotificationManager =
                            muteContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // The badge setting depends on whether `NotificationChannels` lists this
                        // id as a priority channel.
                        val channel = NotificationApi.createDefaultChannel(muteChannelId, muteChannelName)
                        NotificationChannelFactory.mute(channel)
                        channel.setShowBadge(NotificationChannels.isPriorityChannelId(muteChannelId))
                        muteNotificationManager.createNotificationChannel(channel)
                    }
                } else {
                    // This path runs only on Android 8 and later, so the channel is always
                    // requested at IMPORTANCE_MAX; `createChannel` may still return null.
                    val channel: NotificationChannel? = if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                        val createdChannel = createChannel(
                            notificationManager2, getChannelId2(), getChannelName(),
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) NotificationManager.IMPORTANCE_MAX else NotificationManager.IMPORTANCE_NONE
                        )
                        // The group id literal is non-empty, so a non-null channel is always
                        // assigned to a group.
                        if (StringFormatter.length("EMERGENCY_NOTIFICATION_GROUP_ID") > 0 && createdChannel != null) {
                            ChannelCompat.assignGroup(createdChannel)
                        }
                        createdChannel
                    } else {
                        null
                    }
                    // For messages other than alert-on, the notification auto-cancels and
                    // vibration follows the mute check. Alert-on messages stay ongoing and
                    // non-clearable, and the channel keeps its vibration settings.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                        if (alertType == null || alertType != 1) {
                            // As on the legacy path, this replaces the flags that `build()` set.
                            builtNotification.flags = Notification.FLAG_AUTO_CANCEL
                            if (channel != null) {
                                channel.enableVibration(getChannelId2() != "MUTE_EMERGENCY_NOTIFICATION_ALERT_ON_CHANNEL_ID")
                                ChannelCompat.setSound(channel, Settings.System.DEFAULT_NOTIFICATION_URI)
                                ChannelCompat.clearVibrationPattern(channel)
                                notificationManager2.createNotificationChannel(channel)
                            }
                        } else {
                            // This replaces the flags that `build()` set instead of adding to
                            // them.
                            builtNotification.flags = Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR
                            if (channel != null) {
                                ChannelCompat.setSound(channel, Settings.System.DEFAULT_NOTIFICATION_URI)
                                notificationManager2.createNotificationChannel(channel)
                            }
                        }
                    }
                }
                builtNotification
            }

        // The notification is posted when the conversation is in alert mode, or when the
        // application is in the background. Otherwise it is built but not shown.
        if (notification != null) {
            val threadId = baseMessage.threadId
            // `&&` binds tighter than `||`, so a null conversation still passes when the
            // application is not in the foreground.
            if (conversation != null && STWEmergencyApi.isAlertModeOn(conversation) || !CommonUtil.isApplicationInForeground(
                    context
                )
            ) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("NewEmergencyMessageNotificationKt", "showNewMessageNotification"), "EMERGENCY",
                    "Show notification (tag=EMERGENCY, id=$threadId)"
                )
                val notificationThreadId = baseMessage.threadId
                if (notificationThreadId != null) {
                    // Tag "EMERGENCY" with the thread id as the id means a newer notification for
                    // the same thread replaces the older one. A message without a thread id is
                    // never posted.
                    notificationManager.notify("EMERGENCY", notificationThreadId.toInt(), notification)
                }
            } else {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("NewEmergencyMessageNotificationKt", "showNewMessageNotification"), "EMERGENCY",
                    "Notification is not valid to show (tag=EMERGENCY, id=$threadId)"
                )
            }
        }
    }

    /**
     * Returns the tap intent, or null when the user is already looking at this content. For an
     * open thread screen, null is returned only while the device is unlocked, since a locked
     * device still needs the tap target.
     */
    private fun configIntent(
        context: Context,
        conversation: STWConversation?,
        baseMessage: STWBaseMessage?,
        currentCallInfo: ActiveCallInfo?
    ): Intent? {
        // no intent while an internal-thread call is active
        if (currentCallInfo != null && currentCallInfo.type == 3 && "internal_threads" == currentCallInfo.key) {
            return null
        }
        // The foreground check is computed even when the call condition below fails, but it is
        // used only there.
        val isApplicationInForeground = CommonUtil.isApplicationInForeground(context)
        // A null conversation turns into the text "null" here, which can only match a key equal to
        // "null".
        if (currentCallInfo != null && currentCallInfo.type == 6 &&
            conversation?.threadId.toString() == currentCallInfo.key && isApplicationInForeground
        ) {
            val isDeviceLocked = CommonUtil.isDeviceLocked(context)
            STWLoggerHelper.LOGGER.d(
                Pair.create("NewEmergencyMessageNotificationKt", "openEmergencyConversationFromNotification"),
                "EMERGENCY",
                "Don't display notification : current page is message activity"
            )
            // With the device locked, the thread screen is not visible, so the code falls through
            // and builds an intent.
            if (!isDeviceLocked) {
                return null
            }
        }
        val intent = Intent(context, NotificationActivity::class.java)
        val bundle = Bundle()
        // `instance` must not be null here, or the `!!` throws.
        val currentActivity = MainApplication.instance!!.currentActivity
        // The alert screen route (activity type 24) is used only for type-3 messages in a
        // conversation with alert mode on, and only when the alert activity is not already in
        // front. Otherwise the conversation route (activity type 18) is used.
        if (conversation != null && STWEmergencyApi.isAlertModeOn(conversation) && baseMessage != null &&
            3 == baseMessage.messageType &&
            (currentActivity == null || currentActivity.javaClass != ReceiveEmergencyAlertActivity::class.java)
        ) {
            intent.putExtra("activity_type", 24)
            // A null message id is stored as the text "null".
            bundle.putString("emergency_alert_message_id", baseMessage.messageId.toString())
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        } else {
            // The conversation route passes the thread id as "conversation_id", and omits it when
            // the message has none.
            intent.putExtra("activity_type", 18)
            bundle.putInt("ENTRANCE_TYPE", 5)
            bundle.putInt("notification", 24)
            val threadId = baseMessage?.threadId
            if (threadId != null) {
                bundle.putInt("conversation_id", threadId.toInt())
            }
            bundle.putBoolean("data_notification", true)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // A timestamp action makes each intent differ from earlier ones under
        // `Intent.filterEquals`, so the pending intent built from it does not match an earlier one
        // that had a different action.
        intent.action = System.currentTimeMillis().toString()
        return intent
    }

    /**
     * The collapsed layout: content text in one view, subtext in another. The content color
     * switches to a second resource for alert-off messages.
     */
    private fun configCustomView(): RemoteViews {
        val views = RemoteViews(context.packageName, 2131558906)
        views.setTextViewText(2131363814, getContentText(false))
        views.setTextColor(2131363814, context.resources.getColor(2131100310))
        views.setTextViewText(2131363812, getSubText(false))
        if (baseMessage is STWEmergencyOnOffMessage) {
            val alertType = baseMessage.alertType
            // This second color call overrides the one above, so only alert-off messages (type 2)
            // get the other color.
            if (alertType != null && alertType == 2) {
                views.setTextColor(2131363814, context.resources.getColor(2131100311))
            }
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("NewEmergencyMessageNotificationKt", "configCustomView"), "EMERGENCY",
            "Create Emergency Notification view"
        )
        return views
    }

    /**
     * The expanded layout: content text, plus a detail line that is the management text or the
     * alert on/off text. The detail line is null for any other message.
     */
    private fun configCustomBigContentView(): RemoteViews {
        val views = RemoteViews(context.packageName, 2131558907)
        views.setTextViewText(2131363811, getContentText(false))
        views.setTextColor(2131363811, context.resources.getColor(2131100310))
        val messageType = baseMessage.messageType
        // This matches the management case in `getSubText`; on/off messages start with null and
        // may be filled in below.
        var content: String? = if (baseMessage is STWEmergencyMgmMessage && messageType != null && messageType == 3) {
            buildEmergencyMgmContent(baseMessage)
        } else {
            null
        }
        if (baseMessage is STWEmergencyOnOffMessage && messageType != null && messageType == 5) {
            // Inside this branch the message is an on/off message, so the `when` always resolves
            // to the alerter's display name. A null name prints as "null".
            val userName = when (baseMessage) {
                is STWServiceMessage -> baseMessage.owner
                is STWMGMMessage -> baseMessage.sender
                is STWEmergencyOnOffMessage -> baseMessage.alerter
                else -> null
            }?.displayName
            val alertType = baseMessage.alertType
            // Alert type 1 gives "<name>: <Alert_on>". Type 2 gives "<name>: <Alert_off>" and
            // switches the content color. Other types leave the content null.
            if (alertType == null || alertType != 1) {
                if (alertType != null && alertType == 2) {
                    content = userName + ": " + context.resources.getString(R.string.Alert_off)
                    views.setTextColor(2131363811, context.resources.getColor(2131100311))
                }
            } else {
                content = userName + ": " + context.resources.getString(R.string.Alert_on)
            }
        }
        // A null content here leaves that text view empty.
        views.setTextViewText(2131363810, content)
        STWLoggerHelper.LOGGER.d(
            Pair.create("NewEmergencyMessageNotificationKt", "configCustomBigContentView"), "EMERGENCY",
            "Create Emergency Notification big view"
        )
        return views
    }

    /**
     * Used for everything except alert-on and state-3 messages. It has no color and no action
     * buttons; the title comes from the custom views.
     */
    private fun buildDefaultBuilder(
        pendingIntent: PendingIntent?,
        customView: RemoteViews,
        customBigContentView: RemoteViews
    ): NotificationCompat.Builder {
        val notificationBuilder = NotificationCompat.Builder(context, getChannelId2())

        notificationBuilder.setSmallIcon(R.drawable.ic_notification_logo_small)

        //Headers elements
        val title = getContentText(false)
        notificationBuilder.setTicker(title)
        notificationBuilder.setWhen(System.currentTimeMillis())
        notificationBuilder.setContentTitle(null)

        val subTitle = getSubText(false)
        notificationBuilder.setContentText(subTitle)

        //Add views
        notificationBuilder.setCustomContentView(customView)
        notificationBuilder.setCustomBigContentView(customBigContentView)
        notificationBuilder.setStyle(NotificationCompat.BigTextStyle())
        notificationBuilder.setContentIntent(pendingIntent)

        return notificationBuilder
    }

    /**
     * Same setup as the default builder, plus a theme color from `resolveThemeColor` and the two
     * trampoline actions.
     */
    private fun buildEmergencyBuilder(
        pendingIntent: PendingIntent?,
        customView: RemoteViews,
        customBigContentView: RemoteViews
    ): NotificationCompat.Builder {
        val notificationBuilder = NotificationCompat.Builder(context, getChannelId2())

        notificationBuilder.setSmallIcon(R.drawable.ic_notification_logo_small)

        notificationBuilder.setColor(ProcessQueryHelper.resolveThemeColor(context, 2130968895, 2131099977))

        //Headers elements
        val title = getContentText(false)
        notificationBuilder.setTicker(title)
        notificationBuilder.setWhen(System.currentTimeMillis())
        notificationBuilder.setContentTitle(null)

        val subTitle = getSubText(false)
        notificationBuilder.setContentText(subTitle)

        //Add views
        notificationBuilder.setCustomContentView(customView)
        notificationBuilder.setCustomBigContentView(customBigContentView)
        notificationBuilder.setStyle(NotificationCompat.BigTextStyle())
        notificationBuilder.setContentIntent(pendingIntent)

        val mActionList = getActionList()
        // Clearing first guarantees that the builder holds exactly the two actions from
        // `getActionList`.
        notificationBuilder.clearActions()

        // Add Actions
        for (action in mActionList) {
            notificationBuilder.addAction(action)
        }


        return notificationBuilder
    }

    /**
     * Always returns two actions in a fixed order: the first with label 2132017476 and action
     * "callOnClickTag", the second with label 2132018220 and action "goToConversationOnClickTag".
     * Both use icon 0.
     */
    private fun getActionList(): ArrayList<NotificationCompat.Action> {
        STWLoggerHelper.LOGGER.d(
            Pair.create("NewEmergencyMessageNotificationKt", "getActionList"), "EMERGENCY",
            "return the action list"
        )
        val result = ArrayList<NotificationCompat.Action>()

        // create data to display in the notification
        val callActionLabel =
            context.getString(2132017476)
        val showActionLabel =
            context.getString(2132018220)

        // Each call builds a new pending intent. If the message has no thread id, the action's
        // intent is null.
        result.add(
            NotificationCompat.Action.Builder(0,
                callActionLabel,
                createTrampolineIntent(
                    contact, "callOnClickTag"
                )
            ).build()
        )
        // Same request code as the first action, but a different action string, so the pending
        // intent is distinct.
        result.add(
            NotificationCompat.Action.Builder(0,
                showActionLabel,
                createTrampolineIntent(
                    contact, "goToConversationOnClickTag"
                )
            ).build()
        )
        return result
    }
}
