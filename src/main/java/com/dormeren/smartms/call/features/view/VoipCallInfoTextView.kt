package com.dormeren.smartms.call.features.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.dormeren.smartms.R
import com.dormeren.smartms.databinding.ViewVoipConferenceCallInfoTextBinding

/**
 * Call information block of the call screens: a primary line with the contact or participant name
 * over a secondary line with the call state message. While the call reconnects the lines show the
 * reconnecting text; showDefaultInfo() puts back the name and message set before.
 */
class VoipCallInfoTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val contactNameView: TextView
    private val messageInfoView: TextView
    private var contactName: CharSequence? = null
    private var messageInfo: CharSequence? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_voip_conference_call_info_text, this, true)
        contactNameView = findViewById<TextView>(R.id.voip_conference_call_contact_name)!!
        messageInfoView = findViewById<TextView>(R.id.voip_conference_call_info_details_text)!!
    }

    /**
     * The views of the inflated block (its root is this view's only child), for callers that drive
     * them directly: the walkie-talkie screen shows, starts and stops the status dots.
     */
    val callInfoTextBinding: ViewVoipConferenceCallInfoTextBinding =
        ViewVoipConferenceCallInfoTextBinding.bind(getChildAt(0))

    fun updateContactName(name: CharSequence?) {
        contactName = name
        contactNameView.text = name
    }

    fun updateMessageInfo(message: CharSequence?) {
        messageInfo = message
        messageInfoView.text = message
    }

    /** Shows the reconnecting text; the stored name and message stay for showDefaultInfo(). */
    fun showReconnecting() {
        messageInfoView.text = context.getString(R.string.reconnecting_text)
    }

    /** Shows that the named participant is reconnecting, keeping the stored name and message. */
    fun showReconnectingWithName(name: CharSequence?) {
        contactNameView.text = name
        messageInfoView.text = context.getString(R.string.participant_reconnecting)
    }

    fun showDefaultInfo() {
        contactNameView.text = contactName
        messageInfoView.text = messageInfo
    }
}
