/*
 * Renders one row of a message's delivery report: the recipient's name, a status icon chosen from
 * the report's numeric status and, for a failed delivery, a line giving the reason. The binding
 * inflates the row layout into this LinearLayout the first time it is read, and initView fills the
 * row from a single STWDeliveryReport. initView hides the title before anything else, so a reused
 * row shows it again only when the failure branch supplies text.
 */
package com.dormeren.smartms.messaging.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWDeliveryReport
import app.databinding.MessageDialogBaseBinding
import app.util.StringUtils

class DeliveryDetailItemView : LinearLayout {

    /**
     * Lazy, so constructing the view inflates nothing; the layout is inflated and attached to this
     * view the first time mBinding is read.
     */
    val mBinding: MessageDialogBaseBinding by lazy {
        DataBindingUtil.inflate<MessageDialogBaseBinding>(
            LayoutInflater.from(context),
            R.layout.message_detail_dialog_delivery_item_kt,
            this,
            true)
    }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {}

    fun initView(deliveryReportStatus: STWDeliveryReport) {
        val item = deliveryReportStatus.recipient
        // Falls back to the raw recipient address when there is no resolved recipient or the
        // recipient has no display name.
        val recipientName = item?.displayName?: deliveryReportStatus.recipientAddress

        mBinding.dialogText.text = recipientName
        // Hidden by default; only status 1 with an empty fail reason or a mapped fail reason makes
        // it visible again.
        mBinding.dialogTitle.visibility = View.GONE

        // A status outside 0 to 4 changes no icon and leaves whatever the row already shows.
        when (deliveryReportStatus.status) {
            0 -> mBinding.closeButton.setImageResource(R.drawable.message_status_error)
            1 -> {
                mBinding.closeButton.setImageResource(R.drawable.message_status_failed)
                val context = context

                // Looked up before the reason is examined because two of the reason branches
                // format it into the forbidden-user message.
                val appName = STWAccountManagerKt.getAppName(context, context.resources.getString(R.string.app))
                // Maps failReason to text. Empty, INTERNAL_ERROR and USER_FALSE give the
                // forbidden-user text with appName, and three other codes have their own strings.
                // Any other code yields null, so the title stays hidden. Example:
                // RECIPIENT_QUOTA_ATTACHMENT shows the attachment-quota string.
                when {
                    StringUtils.isEmpty(deliveryReportStatus.failReason)
                            || deliveryReportStatus.failReason == "INTERNAL_ERROR" -> context.resources.getString(R.string.delivery_report_forbidden_user, appName)
                    else -> when (deliveryReportStatus.failReason) {
                        "USER_FALSE" -> MainApplication.context.getResources().getString(R.string.delivery_report_forbidden_user, appName)
                        "INVALID_MESSAGE" -> context.resources.getString(R.string.delivery_report_invalid_message)
                        "RECIPIENT_QUOTA_MESSAGE" -> context.resources.getString(R.string.delivery_report_recipient_quota_message)
                        "RECIPIENT_QUOTA_ATTACHMENT" -> context.resources.getString(R.string.delivery_report_recipient_quota_attachment)
                        else ->  null
                    }
                }?.let {
                    // Reached only when the mapping produced a non-null message.
                    mBinding.dialogTitle.apply {
                        visibility = VISIBLE
                        text = it
                    }
                }
            }
            2 -> mBinding.closeButton.setImageResource(R.drawable.message_status_in_progress)
            3 -> mBinding.closeButton.setImageResource(R.drawable.message_status_delivered)
            4 -> mBinding.closeButton.setImageResource(2131231522)
        }
    }
}
