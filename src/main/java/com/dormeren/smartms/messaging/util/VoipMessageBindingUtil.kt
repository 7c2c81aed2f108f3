package com.dormeren.smartms.messaging.util

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import app.databinding.VoipSessionBinding
import app.util.DateUtils2
import app.util.StringUtils
import app.util.VoipCallUtil
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWVoIPSession
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWVoIPMessage
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import java.util.Date

/**
 * Binding adapters of the VoIP call-history message (VoipMessageBindingImpl) and of its session
 * rows (VoipSessionItemBinding, layout view_voip_session), following the older Java generation of
 * the same two views: ui.view.message.MessageVoipSessionView (the message row) and
 * ui.view.voip.VoipSessionView (one session row).
 */

/** Voip types whose rows show no end status or duration (VoipMessageView.setVoipMessageDurationOrCounter). */
private val NO_DURATION_VOIP_TYPES = setOf(9, 10, 11, 17, 18, 21)

/** The date of the message's last session (its server date, epoch ms); empty without a date. */
fun setVoipLastSessionDate(view: CustomFontTextView, serverDate: String?) {
    view.text = if (StringUtils.isEmpty(serverDate)) "" else DateUtils2.formatRelativeDate(view.context, Date(serverDate!!.toLong()))
}

/**
 * The "from" line of a session: hidden for a message grouping several calls and without a session.
 * In a conversation of type 2 the caller is named ("me" only while the user's own call is still
 * running), in any other the transferor of a transferred session (session type 0).
 */
fun setCallerName(view: CustomFontTextView, session: STWVoIPSession?, conversationType: Int, callCount: Int, boxType: Int) {
    if (session == null || callCount > 1) {
        view.visibility = View.GONE
        return
    }
    val context = view.context
    val transferor = session.callTransferredFrom
    val transferred = session.sessionType == 0L && !StringUtils.isEmpty(transferor)
    var name = ""
    if (conversationType == 2) {
        val phoneItem = session.caller?.let { STWContactManager.getInstance().getPhoneByNumber(context, it) }
        if (phoneItem != null) {
            val userNumber = STWAccountSettings.getInstance().getUserPhone(context)?.internationalNumber
            if (userNumber == phoneItem.internationalNumber) {
                val call = STWCallManager.getInstance().getCallWithID(session.sessionId)
                if (call != null && call.callStatus != 4) {
                    name = context.getString(R.string.voip_message_me_walkie_talkie)
                }
            } else {
                val contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(context, phoneItem)
                name = contactItem?.let { STWContactManager.getInstance().getDisplayNameForContactItem(context, it) }
                    ?: phoneItem.internationalNumber.orEmpty()
            }
        }
    } else if (transferred) {
        val phoneItem = VoipCallUtil.getPhoneItemFromAddress(context, transferor)
        val contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(context, phoneItem)
        name = contactItem?.let { STWContactManager.getInstance().getDisplayNameForContactItem(context, it) } ?: transferor!!
    }
    if (StringUtils.isEmpty(name)) {
        view.visibility = View.GONE
        return
    }
    view.visibility = View.VISIBLE
    val prefix = if (transferred) R.string.voip_call_transfer_session_forwarded_from else R.string.voip_message_from_walkie_talkie
    view.text = String.format("%s %s", context.getString(prefix), name)
}

/** One session row (view_voip_session) per session of the message; the last row has no separator. */
fun setSessionList(layout: LinearLayout, message: STWVoIPMessage?, conversationType: Int) {
    layout.removeAllViews()
    val sessions = message?.voIPSessions.orEmpty()
    val inflater = LayoutInflater.from(layout.context)
    sessions.forEachIndexed { index, session ->
        val row: VoipSessionBinding = DataBindingUtil.inflate(inflater, R.layout.view_voip_session, layout, true)
        row.setMessage(message)
        row.setSession(session)
        row.setConversationType(conversationType)
        row.setShowDetails(index != sessions.size - 1)
        row.executePendingBindings()
    }
}

/** The session's date; hidden when it is today (the row then shows only the time). */
fun sessionItemDate(view: CustomFontTextView, receiveTime: String?) {
    if (StringUtils.isEmpty(receiveTime)) {
        view.visibility = View.GONE
        return
    }
    val date = DateUtils2.formatRelativeDate(view.context, Date(receiveTime!!.toLong()))
    if (view.context.getString(R.string.today) == date) {
        view.visibility = View.GONE
    } else {
        view.visibility = View.VISIBLE
        view.text = date
    }
}

/** The session's time; at the row's end when the row has no duration slot. */
fun sessionItemTime(view: CustomFontTextView, receiveTime: String?, voipType: Int) {
    view.text = if (StringUtils.isEmpty(receiveTime)) "" else DateUtils2.formatTime(view.context, receiveTime!!.toLong())
    view.gravity = if (voipType in NO_DURATION_VOIP_TYPES) Gravity.END else Gravity.CENTER_HORIZONTAL
}

/**
 * The session's end status (aborted / unanswered / failed) or its duration in parentheses; no slot
 * for the voip types without a duration and without a session.
 */
fun sessionItemDuration(view: CustomFontTextView, session: STWVoIPSession?, voipType: Int) {
    if (session == null || voipType in NO_DURATION_VOIP_TYPES) {
        view.visibility = View.INVISIBLE
        return
    }
    view.visibility = View.VISIBLE
    when (session.endCallStatus?.toInt()) {
        2 -> view.text = view.context.getString(R.string.status_aborted)
        4 -> view.text = view.context.getString(R.string.status_unanswered)
        3 -> view.text = view.context.getString(R.string.status_failed)
        else -> {
            val start = session.startTime.toLongOrNull() ?: 0L
            val end = session.endTime.toLongOrNull() ?: 0L
            if (session.endCallStatus?.toInt() == 9 && end == 0L) {
                view.text = DateUtils2.formatElapsedTime(0L)
            } else if (end - start > 0) {
                view.text = "(" + DateUtils2.formatElapsedTime(end - start) + ")"
            } else {
                view.visibility = View.INVISIBLE
            }
        }
    }
}
