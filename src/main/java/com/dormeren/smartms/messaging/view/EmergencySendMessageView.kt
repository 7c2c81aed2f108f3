/*
 * Colors a sent emergency message bubble by severity, tinting the message body and the time text.
 * initMessage binds through the parent, stores the message and passes it to
 * handleEmergencyMessageBackground. That method maps emergencySubType and, for subtypes 2 and 3,
 * emergencyLevel to a resolved background color and a text color.
 */
package com.dormeren.smartms.messaging.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyMgmMessage
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel
import app.resources.ColorResolver
import app.process.util.ProcessQueryHelper

class EmergencySendMessageView : MgmSendMessageView {
    override var mAttachmentLayout: Int

    /**
     * Unlike the receive view, attachmentLayout has no default here and must be supplied.
     */
    constructor(context: Context, attrs: AttributeSet? = null, attachmentLayout: Int) : super(context, attrs, attachmentLayout) {
        mAttachmentLayout = attachmentLayout
    }

    private fun handleEmergencyMessageBackground( message : STWEmergencyMgmMessage?) {
        // With a null message the ?. yields null, which only the else branch matches, giving the
        // default sent-bubble color. Example: subtype 2 with level 3 gives olive yellow with black
        // text.
        when (message?.emergencySubType) {
            1 -> {
                setViewColor(ColorResolver.resolveColor(context, R.color.smart_ms_emergency_levels_red), Color.WHITE)
            }

            2, 3 -> {
                // The message is smart cast to non-null here. A level outside 1 to 4 applies no
                // color.
                when (message.emergencyLevel) {
                    1,
                    4 -> {
                        setViewColor(ColorResolver.resolveColor(context, R.color.smart_ms_emergency_levels_red), Color.WHITE)
                    }
                    2 -> {
                        setViewColor(ColorResolver.resolveColor(context, R.color.smart_ms_emergency_levels_yellow), Color.WHITE)

                    }
                    3 -> {
                        setViewColor(ColorResolver.resolveColor(context, R.color.olive_yellow), Color.BLACK)

                    }
                }
            }

            4 -> {
                setViewColor(ColorResolver.resolveColor(context, R.color.dark_red), Color.WHITE)
            }

            else -> {
                setViewColor(ColorResolver.resolveColor(context, R.color.blue_send_message_bg), ProcessQueryHelper.resolveThemeColor(context, R.attr.smartSecondTextColor, R.color.grey_2))

            }
        }
    }

    /**
     * Expects a color int that is already resolved, not a resource id; every caller resolves it
     * with ColorResolver first.
     */
    private fun setViewColor(backGroundColor: Int, textColor: Int) {
        binding.messageBody.setBackgroundResource(R.drawable.receive_message_bg)
        binding.messageBody.background.colorFilter = PorterDuffColorFilter(backGroundColor, PorterDuff.Mode.SRC_ATOP)
        binding.timeText.setTextColor(textColor)
    }

    override fun initMessage(message: STWBaseMessage, viewModel: MessageActivityViewModel, clusterType: MessagePagedAdapter.ClusterType?) {
        super.initMessage(message, viewModel, clusterType)
        mMessage = message as STWEmergencyMgmMessage
        // The parameter itself is passed, smart cast to STWEmergencyMgmMessage by the cast on the
        // line before.
        handleEmergencyMessageBackground(message)
    }
}
