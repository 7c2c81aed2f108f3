/*
 * Colors a received emergency message bubble by severity. It extends the regular received-message
 * view. initMessage lets the parent bind the message first, then stores it as an
 * STWEmergencyMgmMessage. It then tints the status background and body text according to
 * emergencySubType and, for subtypes 2 and 3, emergencyLevel.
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

class EmergencyReceiveMessageView: MgmReceiveMessageView {
    override var mAttachmentLayout: Int

    /**
     * attachmentLayout defaults to 0 here; it is passed to the parent and also kept in the
     * overridden property.
     */
    constructor(context: Context, attrs: AttributeSet? = null, attachmentLayout: Int = 0) : super(context, attrs, attachmentLayout) {
        mAttachmentLayout = attachmentLayout
    }

    private fun handleEmergencyMessageBackground() {
        // Relies on initMessage having stored an STWEmergencyMgmMessage in mMessage before this
        // runs; any other type throws.
        val message = mMessage as STWEmergencyMgmMessage

        when (message.emergencySubType) {
            1 -> {
                setViewColor(R.color.smart_ms_emergency_levels_red, Color.WHITE)
            }

            2, 3 -> {
                // A level outside 1 to 4 matches no branch, so subtype 2 or 3 with such a level
                // applies no tint.
                when (message.emergencyLevel) {
                    1,
                    4 -> {
                        setViewColor(R.color.smart_ms_emergency_levels_red, Color.WHITE)
                    }
                    2 -> {
                        setViewColor(R.color.smart_ms_emergency_levels_yellow, Color.WHITE)

                    }
                    3 -> {
                        setViewColor(R.color.olive_yellow, Color.BLACK)

                    }
                }
            }

            4 -> {
                setViewColor(R.color.dark_red, Color.WHITE)
            }

            else -> {
                setViewColor(0, ProcessQueryHelper.resolveThemeColor(context, R.attr.smartSecondTextColor, R.color.grey_2))

            }
        }
    }

    private fun setViewColor(backGroundColor: Int, textColor: Int) {
        // Takes a color resource id and resolves it here. The drawable is reset before the
        // SRC_ATOP filter, so the tint replaces its colors while keeping its shape.
        val backGroundColorResolved = ColorResolver.resolveColor(context, backGroundColor)
        binding.statusBinding.background.setBackgroundResource(R.drawable.receive_message_bg)
        binding.statusBinding.background.background.colorFilter = PorterDuffColorFilter(backGroundColorResolved, PorterDuff.Mode.SRC_ATOP)
        binding.statusBinding.bodyText.setTextColor(textColor)
    }

    override fun initMessage(message: STWBaseMessage, viewModel: MessageActivityViewModel, clusterType: MessagePagedAdapter.ClusterType?) {
        super.initMessage(message, viewModel, clusterType)
        // Set after the parent has bound the message and before the tint is applied, because the
        // tinting step reads mMessage.
        mMessage = message as STWEmergencyMgmMessage
        handleEmergencyMessageBackground()
    }
}
