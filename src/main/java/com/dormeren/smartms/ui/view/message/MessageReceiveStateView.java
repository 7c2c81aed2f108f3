/*
 * Shows the status row under an incoming message: its time, the attachment download text and an
 * acknowledgement icon. inflateViews binds the row's views into the fields shared with the base
 * class. The other methods use those fields without null checks, so inflateViews has to run first.
 * updateStateView stores the message, then reads its delivery report and its attachment through
 * the messaging and attachment managers to decide what is visible. setTransactionState later
 * reuses that stored message to show the final state of a transfer.
 */
package com.dormeren.smartms.ui.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.api.messaging.item.MessageDeliveryReport;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.teamontherun.R;

public class MessageReceiveStateView extends MessageStateView {

    public MessageReceiveStateView(@NonNull Context context,
                                   @Nullable AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so this log line is written once per instance.
        STWLoggerHelper.LOGGER.d(Pair.create("MessageReceiveStateView", "MessageReceiveStateView"), "CUSTOM_VIEW",
                "MessageReceiveStateView is instantiated");
    }

    public MessageReceiveStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageReceiveStateView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public void inflateViews() {
        // The layout is attached to this view itself, so the lookups below search its inflated
        // children; an ID missing from that layout leaves its field null.
        inflate(getContext(), R.layout.message_receive_state, this);

        timeText = findViewById(R.id.message_receive_time);
        statusText = findViewById(R.id.message_receive_download_progress_title);
        ackText = findViewById(R.id.message_receive_state_ack);
    }

    @Override
    public void updateStateView(@NonNull BaseMessage iMessage) {
        // Kept in the shared field so setTransactionState can later reach the same message and its
        // attachment.
        message = iMessage;

        // Both are hidden first so that only the branches below can show them again. timeText is
        // not touched here, so for attachment statuses 1 to 3, and for messages of any other type,
        // it keeps whatever visibility it had before.
        statusText.setVisibility(GONE);
        ackText.setVisibility(GONE);

        // Class instance type 1 is an MgmMessage
        if (iMessage.getClassInstanceType() == 1) {
            // Show the ack icon when the message requires an ack and it was acknowledged (status 3)
            final MgmMessage message = (MgmMessage) iMessage;

            // The local variable above shadows the field of the same name; both hold the same
            // object after the assignment at the top of the method.
            boolean requiresAck = message.isRequiresAck();
            // The report is looked up by message ID and may be null, which the condition below
            // checks before reading its status.
            MessageDeliveryReport messageDeliveryReport = STWMessagingManager.getInstance()
                    .getDeliveryReportForIncomingMessage(getContext(), message.getId());

            // All three must hold. A message that needs an ack but whose report has status 2 shows
            // no icon, and neither does a report with status 3 on a message that needs no ack.
            if (requiresAck && messageDeliveryReport != null && 3
                    == messageDeliveryReport.getMessageDeliveryStatus()) {
                ackText.setVisibility(VISIBLE);
                // The drawable goes in the end slot of the relative start, top, end, bottom order,
                // and any other compound drawables are cleared.
                ackText.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        null, ContextCompat.getDrawable(getContext(), R.drawable.ic_message_delivery_ok),
                        null);
            }

            // Update Attachment view
            BaseAttachment attachment = STWAttachmentManager.getInstance().getAttachmentById(getContext(),
                    message.getAttachmentId());

            // When no attachment matches the ID, the row keeps the state set above, with the
            // status text hidden.
            if (attachment != null) {
                // The size and transferred byte counts are only logged; what is displayed depends
                // on the status alone.
                long attachmentSize = attachment.getAttachmentSize();
                long bytesTransfered = attachment.getBytesTransfered();

                final String logTag = "RefreshAttachmentView|";
                STWLoggerHelper.LOGGER.d(Pair.create("MessageReceiveStateView", "updateStateView"), logTag,
                        "Attachment size : " + attachmentSize);
                STWLoggerHelper.LOGGER.d(Pair.create("MessageReceiveStateView", "updateStateView"), logTag,
                        "Attachment bytes transferred : " + bytesTransfered);

                int status = attachment.getAttachmentStatus();
                STWLoggerHelper.LOGGER.d(Pair.create("MessageReceiveStateView", "updateStateView"), logTag,
                        "attachmentStatus : " + status);

                // A status outside 0 to 5 matches no case and changes nothing, leaving the status
                // text hidden from the reset above.
                switch (status) {
                    case 0:
                        STWLoggerHelper.LOGGER.d(Pair.create("MessageReceiveStateView", "updateStateView"), logTag,
                                "Attachment status : STATUS_INITIAL");
                        // Initial, failed and success states all show the time with no status
                        // text, while the waiting state hides the status text and leaves the time
                        // as it was.
                        timeText.setVisibility(VISIBLE);
                        statusText.setVisibility(GONE);
                        break;
                    case 1:
                        STWLoggerHelper.LOGGER.d(Pair.create("MessageReceiveStateView", "updateStateView"), logTag,
                                "Attachment status : STATUS_WAITING");
                        statusText.setVisibility(GONE);
                        break;
                    case 2:
                        STWLoggerHelper.LOGGER.d(Pair.create("MessageReceiveStateView", "updateStateView"), logTag,
                                "Attachment status : STATUS_TRANSFER");
                        // The transfer and pending states replace the hidden status text with a
                        // label and leave timeText untouched.
                        statusText.setVisibility(VISIBLE);
                        statusText.setText(R.string.message_attachment_downloading);
                        break;
                    case 3:
                        STWLoggerHelper.LOGGER.d(Pair.create("MessageReceiveStateView", "updateStateView"), logTag,
                                "Attachment status : STATUS_PENDING");

                        statusText.setVisibility(VISIBLE);
                        statusText.setText(R.string.message_attachment_pending);

                        break;
                    case 4:
                        STWLoggerHelper.LOGGER.d(Pair.create("MessageReceiveStateView", "updateStateView"), logTag,
                                "Attachment status : STATUS_FAILED");
                        timeText.setVisibility(VISIBLE);
                        statusText.setVisibility(GONE);
                        break;
                    case 5:
                        STWLoggerHelper.LOGGER.d(Pair.create("MessageReceiveStateView", "updateStateView"), logTag,
                                "Attachment status : STATUS_SUCCESS");
                        statusText.setVisibility(GONE);
                        timeText.setVisibility(VISIBLE);
                        break;
                }
            }
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void setTransactionState(boolean failed) {

        // The cast expects the field to hold an MgmMessage set by an earlier updateStateView call;
        // if it is null or holds another message type, this line throws.
        MgmMessage mMessage = (MgmMessage) message;
        // The attachment carried on the message is preferred, and the manager is queried by ID
        // only when that is null.
        BaseAttachment attachment = mMessage.getAttachment();
        if (attachment == null) {
            attachment = STWAttachmentManager.getInstance().getAttachmentById(getContext(),
                    mMessage.getAttachmentId());
        }

        // When no attachment is found either way, nothing on screen changes.
        if (attachment != null) {

            long attachmentSize = attachment.getAttachmentSize();
            long bytesTransfered = attachment.getBytesTransfered();

            final String logTag = "RefreshAttachmentView|";

            STWLoggerHelper.LOGGER.d(Pair.create("MessageReceiveStateView", "setTransactionState"), logTag,
                    "Attachment size : " + attachmentSize);
            STWLoggerHelper.LOGGER.d(Pair.create("MessageReceiveStateView", "setTransactionState"), logTag,
                    "Attachment bytes transferred : " + bytesTransfered);

            // Both outcomes end with the time shown and the status text hidden; only the log entry
            // differs.
            if (failed) {
                STWLoggerHelper.LOGGER.d(Pair.create("MessageReceiveStateView", "setTransactionState"), logTag,
                        "Transaction state : FAILED");

                timeText.setVisibility(VISIBLE);
                statusText.setVisibility(GONE);

            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("MessageReceiveStateView", "setTransactionState"), logTag,
                        "Transaction state : SUCCESS");
                statusText.setVisibility(GONE);
                timeText.setVisibility(VISIBLE);
            }
        }
    }
}
