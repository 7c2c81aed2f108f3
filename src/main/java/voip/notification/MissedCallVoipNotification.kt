/*
 * Builds the missed-call notification shown after an unanswered voice call or video stream.
 * initData must run first: it stores the session, looks up the caller's phone item, and sets the
 * display name and the call-kind flags that every getter reads afterwards. getContentText picks
 * one message template from those flags in a fixed priority order. getContentIntent builds a tap
 * action that opens NotificationActivity with different extras for streaming and for ordinary
 * calls. shouldShow suppresses the notification when the user is already viewing the conversation
 * for the same thread.
 */
package voip.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Pair
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.notification3.BaseNotification
import app.notification3.NotificationChannels
import app.util.BitmapUtil
import app.util.CommonUtil
import app.util.ContactUtil
import app.util.DateUtils2
import app.util.StringUtils
import app.pagetab.BadgeManager
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.VoipMessage
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.messaging.activity.MessageActivity
import com.dormeren.smartms.ui.activity.NotificationActivity
import java.util.Date

/**
 * Until initData runs, the fields hold nulls and defaults, so getTag returns null and shouldShow
 * returns false for a non-streaming notification.
 */
class MissedCallVoipNotification(context: Context) : BaseNotification(context) {

    private var threadId: String? = null
    var voipSession: VoipSessionItem? = null
    /**
     * initData sets this to 1; the property is public, so other code can raise it, and it is used
     * both as the plural quantity and as a format argument of the plural templates.
     */
    var missedCount: Int = 0
    private var receiveTime: String? = null
    private var displayName: String? = null
    private var phoneItem: PhoneItem? = null
    private var isVoipBoxCall: Boolean = false
    private var isEmergencyCall = false
    private var isVideoStreaming = false
    private var isAmbientListeningCall = false
    private var callType = 0

    /**
     * Android identifies a posted notification by its tag and id together, so using the session id
     * as tag gives each session its own entry under the shared NOTIFICATION_ID.
     */
    override fun getTag(): String? {
        return voipSession?.getId()
    }

    override fun getNotificationId(): Int {
        return NOTIFICATION_ID
    }

    public override fun getChannelGroup(): String {
        return "EMERGENCY_NOTIFICATION_GROUP_ID"
    }

    public override fun getChannelId3(): String {
        return NotificationChannels.getVersionedChannelId("MESSAGE_NOTIFICATION_CHANNEL_ID")
    }

    public override fun getChannelName(): String {
        return context.getString(R.string.missed_calls_voip)
    }

    public override fun getDefaults(): Int {
        return NotificationCompat.DEFAULT_ALL
    }

    override fun getTitle(): String? {
        return displayName
    }

    /**
     * When StringUtils.isEmpty reports the stored time empty, 0L is used and the epoch start is
     * formatted; otherwise the string is parsed as epoch milliseconds, and a non-numeric value
     * throws NumberFormatException from toLong.
     */
    override fun getWhenText(): String? {
        val receiveTime = if (StringUtils.isEmpty(receiveTime)) 0L else receiveTime?.toLong()
        val date = receiveTime?.let { Date(it) }
        return if (date != null) DateUtils2.formatDateTime(context, date, true) else null
    }

    /**
     * The first true flag wins, in the order streaming, voip box, emergency, ambient listening,
     * then default. A streaming call with callType 3 therefore gets the trusted-subscriber plural
     * even if another flag is set. The emergency and ambient strings are not plurals, so
     * missedCount does not affect them.
     */
    override fun getContentText(): String {
        val contentText: String
        if (isVideoStreaming) {
            contentText = if (callType == 3) {
                context.resources.getQuantityString(
                        R.plurals.missed_streaming_calls_for_trusted_subscriber,
                        missedCount, displayName, missedCount)
            } else {
                context.resources.getQuantityString(R.plurals.missed_streaming_calls_for_subscriber,
                        missedCount, displayName, missedCount)
            }
        } else if (isVoipBoxCall) {
            contentText = context.resources.getQuantityString(
                    R.plurals.missed_voipbox_calls_for_orphan_number, missedCount,
                    displayName, missedCount)
        } else if (isEmergencyCall) {
            contentText = context.getString(R.string.missed_emergency_call_for_orphan_number,
                    displayName)

        } else if (isAmbientListeningCall) {
            contentText = context.getString(R.string.missed_ambient_listening_call_for_subscriber,
                    displayName)

        } else {
            contentText = context.resources.getQuantityString(
                    R.plurals.missed_calls_for_orphan_number, missedCount, displayName, missedCount)
        }
        return contentText
    }


    override fun getSubText(): String? {
        return contentText
    }

    /**
     * The PendingIntent request code is the phone item id for streaming and the thread id for
     * calls, so different callers or conversations get separate intents. When that id is null, the
     * method returns null and the notification has no tap action. A non-numeric id makes
     * Integer.valueOf throw.
     */
    override fun getContentIntent(): PendingIntent? {
        val context = context
        val notificationIntent = Intent(context, NotificationActivity::class.java)
        val bundle = Bundle()
        var pendingIntent: PendingIntent? = null
        if (isVideoStreaming) {
            notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            STWLoggerHelper.LOGGER.d(Pair.create("MissedCallVoipNotification", "configIntent"), "NOTIFICATION", "Config intent Missed video streaming Notification")
            notificationIntent.putExtra("activity_type", 17)
            bundle.putInt("notification", 33)
            bundle.putString("extra_notification_missed_video_streaming_id", phoneItem?.id)
            bundle.putBoolean("data_notification", true)
            bundle.putInt("page", 1)

            notificationIntent.putExtras(bundle)
            // PendingIntent matching compares intent actions, so a timestamp action makes
            // FLAG_UPDATE_CURRENT create a distinct intent instead of rewriting the extras of an
            // earlier one that shares the request code.
            notificationIntent.action = System.currentTimeMillis().toString()
            phoneItem?.id?.let { Integer.valueOf(it) }?.let { intValue ->
                pendingIntent = PendingIntent.getActivity(context, intValue, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
        } else {
            notificationIntent.putExtra("activity_type", 18)
            bundle.putInt("ENTRANCE_TYPE", 5)
            // The thread id is parsed with toInt, so a non-numeric value throws before the intent
            // is built; conversation_id is added only when a thread exists.
            var threadId: Int? = null
            if (this.threadId != null) {
                threadId = this.threadId!!.toInt()
                bundle.putInt("conversation_id", threadId)
            }
            bundle.putBoolean("data_notification", true)
            bundle.putString("missing_call_session_identifier", voipSession?.getId())

            notificationIntent.putExtras(bundle)
            STWLoggerHelper.LOGGER.d(Pair.create("MissedCallVoipNotification", "configIntent"), "NOTIFICATION", "Config intent Missed Call Notification, threadId:" +
                    this.threadId + ", localId:" + voipSession?.getId())
            notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            notificationIntent.action = System.currentTimeMillis().toString()
            this.threadId?.let { Integer.valueOf(it) }?.let { intValue ->
                pendingIntent = PendingIntent.getActivity(context, intValue, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
        }
        return pendingIntent
    }

    /**
     * Without a phone item, or when the contact lookup or its picture gives nothing, the group
     * avatar is returned. A phone item without a system contact id gets the plain single avatar
     * instead.
     */
    override fun getLargeIcon(): Bitmap? {
        var picture: Bitmap? = null
        val phoneItem = phoneItem
        val context = context
        if (phoneItem != null) {
            if (StringUtils.isEmpty(phoneItem.systemContactId)) {
                return BitmapUtil.getBitmapFromResource(R.drawable.ic_avatar, context)
            } else {
                val contact = STWContactManager.getInstance().getSingleContactByPhoneItem(context, phoneItem)
                if (contact != null) {
                    val defaultResources = ContactUtil.getDefaultIconResources(context)
                    picture = STWContactManager.getInstance().getContactPictureBitmap(context, contact, defaultResources)
                }
            }
        }
        return picture ?: BitmapUtil.getBitmapFromResource(R.drawable.ic_avatar_group, context)
    }


    override fun getContentView(): RemoteViews? {
        return null
    }

    override fun getSound(): Uri? {
        return Settings.System.DEFAULT_NOTIFICATION_URI
    }

    override fun getNotificationType(): Int {
        return 18
    }

    /**
     * Streaming notifications are always shown. Calls need a session and are hidden only when all
     * of these hold: the badge manager's current entry has type 6 with a key equal to this thread
     * id, the app is in the foreground on MessageActivity, and the device is unlocked.
     */
    override fun shouldShow(): Boolean {
        if (!isVideoStreaming) {
            if (voipSession == null) {
                return false
            }
            val activeCallInfo = BadgeManager.getInstance().current
            val isForeground = CommonUtil.isApplicationInForeground(context)
            val activity = MainApplication.instance.currentActivity
            if (activeCallInfo != null && activeCallInfo.type == 6 &&
                    threadId == activeCallInfo.key && isForeground && activity != null &&
                    activity.javaClass == MessageActivity::class.java && !CommonUtil.isDeviceLocked(context)) {
                STWLoggerHelper.LOGGER.d(Pair.create("MissedCallVoipNotification", "isValidToShow"), "NOTIFICATION", "Don't display missed call notification : current page is message activity for the same thread")
                return false
            }
        }
        return true
    }


    /**
     * Init the data used to display the notification
     */
    fun initData(context: Context, session: VoipSessionItem, isVideoStreaming: Boolean, callType: Int) {
        // missedCount restarts at 1 each time initData runs, because this method describes a
        // single session.
        voipSession = session
        missedCount = 1
        phoneItem = STWContactManager.getInstance().getPhoneByNumber(context, session.getCaller())
        receiveTime = session.getReceiveCallTime()
        threadId = session.getThreadId()
        this.isVideoStreaming = isVideoStreaming
        this.callType = callType

        // Local copies of the mutable properties let the null checks below smart-cast.
        val phoneItem = phoneItem
        val voipSessionItem = voipSession

        // For streaming, the name falls back to the international number, while for calls it falls
        // back to the display number; without a phone item it is an empty string in both cases.
        if (isVideoStreaming) {
            if (phoneItem != null) {
                if (!StringUtils.isEmpty(phoneItem.systemContactId)) {
                    displayName = STWContactManager.getInstance().getDisplayName(this.context, phoneItem)
                }

                if (StringUtils.isEmpty(displayName)) {
                    displayName = phoneItem.internationalNumber
                }
            } else {
                displayName = ""
            }
        } else {
            // Only calls load the session's message, which supplies the voip box type and subtype
            // used for the flags below; without a message id or message, those flags keep their
            // previous values.
            val messageId = voipSessionItem?.getMessageId()
            var message: BaseMessage? = null
            if (voipSessionItem != null) {
                if (messageId != null) {
                    message = STWMessagingManager.getInstance().getMessageById(this.context, messageId)
                }
            }
            if (message != null) {
                // The message is cast to VoipMessage, so any other BaseMessage returned by the
                // lookup throws ClassCastException here.
                val voipBoxType = (message as VoipMessage).getVoipBoxType()
                isVoipBoxCall = voipBoxType == 10
            }
            if (phoneItem != null) {
                if (!StringUtils.isEmpty(phoneItem.systemContactId)) {
                    displayName = STWContactManager.getInstance().getDisplayName(this.context, phoneItem)
                }
                if (StringUtils.isEmpty(displayName)) {
                    displayName = phoneItem.displayNumber
                }
            } else {
                displayName = ""
            }
            // Subtype 1 sets the emergency flag and subtype 4 sets the ambient listening flag;
            // getContentText checks emergency first if both are set.
            if (message != null && (message as VoipMessage).messageSubType == 1) {
                isEmergencyCall = true
            }
            STWLoggerHelper.LOGGER.d(Pair.create("MissedCallVoipNotification", "initData"), "NOTIFICATION", "isEmergencyCall = $isEmergencyCall")
            if (message != null && (message as VoipMessage).messageSubType == 4) {
                isAmbientListeningCall = true
            }
            STWLoggerHelper.LOGGER.d(Pair.create("MissedCallVoipNotification", "initData"), "NOTIFICATION", "isAmbientListeningCall = $isAmbientListeningCall")
        }
    }

    companion object {

        /**
         * All instances share this id, and the session tag returned by getTag keeps their
         * notifications apart.
         */
        private val NOTIFICATION_ID = 7
    }
}
