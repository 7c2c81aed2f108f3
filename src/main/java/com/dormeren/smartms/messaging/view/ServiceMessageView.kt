/*
 * Renders a service (system) message in a conversation as one line of text inside a title-divider
 * layout. initMessage stores the message and then calls setBody. setBody chooses a string resource
 * from the message's action code. It fills that string with the owner's, impacted subscriber's or
 * group's display name, falling back to a phone number. For several actions the wording changes
 * when the phone number involved belongs to the current user, as decided by
 * PhoneNumberHelper.isCurrentUserPhone.
 */
package com.dormeren.smartms.messaging.view

import com.dormeren.smartms.R

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.databinding.TitleDividerBinding
import app.util.PhoneNumberHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWServiceMessage
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel

class ServiceMessageView constructor(
        context: Context,
        attrs: AttributeSet? = null
) : BaseMessageView(context, attrs) {

    /**
     * Inflated with attachToParent set to true, so the divider layout becomes this view's child as
     * soon as the view is constructed.
     */
    private val mBinding: TitleDividerBinding = TitleDividerBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Reads mMessage, so it must only run after mMessage holds an STWServiceMessage, as
     * initMessage ensures; any other type fails the cast below.
     */
    private fun setBody() {
        val message = mMessage as STWServiceMessage
        val context = context
        val body: String

        // The body text depends on the service action code carried by the message
        body = when (message.action) {
            // Actions 3 and 32 format the same resource; 3 uses the impacted group's name and 32
            // uses the impacted subscriber's.
            3L -> context.resources.getString(2132017888, message.impactedGroup?.displayName)
            // When impactedSubscriber is null or has no display name, the Elvis operator
            // substitutes the raw phone number, and the same fallback pattern recurs below.
            32L -> context.resources.getString(2132017888, message.impactedSubscriber?.displayName
                    ?: message.impactedSubscriberPhoneNumber)
            24L -> context.resources.getString(2132019228, message.owner?.displayName
                    ?: message.ownerPhoneNumber)
            // Example: if impactedSubscriberPhoneNumber is the current user's number, the owner's
            // name (or phone) fills 2132017868; otherwise the impacted subscriber's name (or
            // phone) fills 2132017869.
            31L -> if (PhoneNumberHelper.isCurrentUserPhone(context, message.impactedSubscriberPhoneNumber))
                context.resources.getString(2132017868, message.owner?.displayName
                        ?: message.ownerPhoneNumber)
            else
                context.resources.getString(2132017869, message.impactedSubscriber?.displayName
                        ?: message.impactedSubscriberPhoneNumber)

            23L -> if (PhoneNumberHelper.isCurrentUserPhone(context, message.ownerPhoneNumber))
                // When the current user did the rename, no actor name is inserted, only the old
                // and new conversation names.
                context.resources.getString(2132019523, message.oldConversationName, message.newConversationName)
            else
                context.resources.getString(R.string.label_msg_service_RENAME_GROUP, message.owner?.displayName,
                        message.oldConversationName, message.newConversationName)

            // Same split as action 31, except that the current-user branch takes no format
            // argument.
            4L -> if (PhoneNumberHelper.isCurrentUserPhone(context, message.impactedSubscriberPhoneNumber))
                context.resources.getString(2132017899)
            else
                context.resources.getString(2132017900, message.impactedSubscriber?.displayName
                        ?: message.impactedSubscriberPhoneNumber)

            25L -> context.resources.getString(2132019416, message.owner?.displayName
                    ?: message.ownerPhoneNumber)
            26L -> context.resources.getString(2132019417, message.owner?.displayName
                    ?: message.ownerPhoneNumber)
            16L -> context.resources.getString(2132019484, message.owner?.displayName
                    ?: message.ownerPhoneNumber)
            17L -> context.resources.getString(2132019485, message.owner?.displayName
                    ?: message.ownerPhoneNumber)
            22L -> if (PhoneNumberHelper.isCurrentUserPhone(context, message.ownerPhoneNumber))
                context.resources.getString(2132018411)
            else
                context.resources.getString(2132018412, message.owner?.displayName
                        ?: message.ownerPhoneNumber)

            29L -> if (PhoneNumberHelper.isCurrentUserPhone(context, message.impactedSubscriberPhoneNumber))
                context.resources.getString(2132017837)
            else
                context.resources.getString(2132017825, message.impactedSubscriber?.displayName
                        ?: message.impactedSubscriberPhoneNumber)

            28L -> if (PhoneNumberHelper.isCurrentUserPhone(context, message.impactedSubscriberPhoneNumber))
                context.resources.getString(2132017821)
            else
                context.resources.getString(2132017834, message.impactedSubscriber?.displayName
                        ?: message.impactedSubscriberPhoneNumber)

            // An impacted subscriber counts as present if either the object or a non-empty phone
            // number exists; only then is the current-user check meaningful.
            27L -> if (message.impactedSubscriber != null || !message.impactedSubscriberPhoneNumber.isNullOrEmpty()) {
                if (PhoneNumberHelper.isCurrentUserPhone(context, message.impactedSubscriberPhoneNumber))
                    context.resources.getString(R.string.label_broadcast_stop_message)
                else
                    context.resources.getString(R.string.label_msg_service_LIVE_STREAMING_STOP, message.impactedSubscriber?.displayName
                            ?: message.impactedSubscriberPhoneNumber)
            } else if (message.impactedGroup != null || message.impactedGroupId != null) {
                context.resources.getString(R.string.label_msg_service_LIVE_STREAMING_STOP,
                        message.impactedGroup?.displayName ?: context.resources.getString(R.string.label_group))
            } else {
                ""
            }
            30L -> context.resources.getString(2132017408)
            else -> ""
        }
        mBinding.titleText.text = body
    }

    /**
     * The cast throws if another message type reaches this view. setBody runs immediately, so the
     * text is correct right after binding.
     */
    override fun initMessage(message: STWBaseMessage, viewModel: MessageActivityViewModel, clusterType: MessagePagedAdapter.ClusterType?) {
        mMessage = message as STWServiceMessage
        setBody()
    }
}
