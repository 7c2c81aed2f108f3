/*
 * Renders an emergency on/off event in the message list as a two-part card. One part is a
 * description naming who switched emergency mode. The other is an action line whose text and
 * background drawables depend on the message's alertType and emergencyType. initMessage casts the
 * incoming message, binds it, sets the backgrounds and the action text, then asks
 * getMessageAlertNameModeOnOff for the description.
 */
package com.dormeren.smartms.messaging.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyOnOffMessage
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel
import app.databinding.EmergencyOnOffMessageBinding
import app.util.PhoneNumberHelper

class EmergencyMessageOnOffView:BaseMessageView {

    /**
     * Inflated when the view is constructed and attached to it, so the layout exists before
     * initMessage runs.
     */
    private val mBinding = DataBindingUtil.inflate<EmergencyOnOffMessageBinding>(LayoutInflater.from(context), R.layout.emergency_on_off_message, this, true)

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs){}

    private fun getMessageAlertNameModeOnOff(message: STWEmergencyOnOffMessage): String {
        // Stays empty when the alerter is neither an STWSubscriber nor an STWExternalContact, so
        // the formatted string receives an empty name.
        var alerterName = ""

        val alerter = message.alerter
        if (alerter is STWSubscriber) {
            // A subscriber whose international number matches the current user's phone is named
            // with the message_from_you string instead of a display name.
            alerterName = if (PhoneNumberHelper.isCurrentUserPhone(context, alerter.phone?.internationalNumber))
                resources.getString(R.string.message_from_you)
            else
                "${alerter.displayName}"
        } else if (alerter is STWExternalContact) {
            alerterName = "${alerter.displayName}"
        }

        // Only alertType 1 picks the turned-on string; every other value, including unknown ones,
        // falls to the turned-off string.
        when (message.alertType) {
            1 -> {
                return context.resources.getString(R.string.message_alerter_turned_emergency_on, alerterName)
            }
            else -> return context.resources.getString(R.string.message_alerter_turned_emergency_off, alerterName)
        }
    }

    /**
     * Throws ClassCastException for anything other than an STWEmergencyOnOffMessage, so only that
     * type may be routed here.
     */
    override fun initMessage(message: STWBaseMessage, viewModel: MessageActivityViewModel, clusterType: MessagePagedAdapter.ClusterType?) {
        (message as STWEmergencyOnOffMessage).let { emergencyOnOff ->
            mBinding.setMessage(emergencyOnOff)

            val content = mBinding.contentLayout
            val footer = mBinding.footerLayout

            // For alertType 1, emergencyType 4 sets the alarm backgrounds and any other
            // emergencyType sets the text-alert backgrounds. alertType 2 sets its backgrounds
            // before picking text by emergencyType. Any other alertType yields null, leaves the
            // backgrounds as they were and clears the action text.
            val actionText = when (emergencyOnOff.alertType) {
                1 -> {
                    when (emergencyOnOff.emergencyType) {
                        4 -> {
                            footer.setBackgroundResource(R.drawable.emergency_alarm_footer_bg)
                            content.setBackgroundResource(R.drawable.emergency_alarm_part_only_bg)
                            resources.getString(2132018814)
                        }
                        else -> {
                            footer.setBackgroundResource(R.drawable.emergency_text_alert_footer_bg)
                            content.setBackgroundResource(R.drawable.emergency_text_alert_part_only_bg)
                            resources.getString(R.string.notification_emergency_text_alert_on_message_section)
                        }
                    }
                }

                2 -> {
                    footer.setBackgroundResource(2131231789)
                    content.setBackgroundResource(2131231788)
                    when (emergencyOnOff.emergencyType) {
                        4 -> resources.getString(2132018813)
                        else -> resources.getString(R.string.notification_emergency_alert_off_message_section)
                    }
                }

                else -> null
            }

            // Computed after the switch and set for every alertType, even when the action text is
            // null.
            val alerDescription = getMessageAlertNameModeOnOff(emergencyOnOff)
            mBinding.descriptionText.setText(alerDescription)
            mBinding.actionText.text = actionText
        }
    }
}
