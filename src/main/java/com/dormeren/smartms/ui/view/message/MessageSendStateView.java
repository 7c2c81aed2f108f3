/*
 * Shows the status row under an outgoing message: its time, the attachment upload text, a pending
 * icon and counts of recipients that received, read, acknowledged or failed. inflateViews binds
 * the views and applies custom fonts. The other methods use those fields without checks, so
 * inflateViews has to run first. updateStateView stores the message and compares its UUID with the
 * one set through setCurrentContentUuid to decide whether the previous result stays visible.
 * showMultipleDelivery and updateAttachmentStatus both start from resetViews, which blanks the
 * row, and then show only what their input calls for.
 */
package com.dormeren.smartms.ui.view.message;

import app.util9.PhoneNumberFormatter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.item.MessageDeliveryReport;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import app.client.core.util.ContactIconUtils;
import app.util.FontUtil;

import java.util.List;

public class MessageSendStateView extends MessageStateView {

    public LinearLayout resultLayout;

    public AppCompatImageView pendingIcon;

    public CustomFontTextView failedText;

    public CustomFontTextView failedNumText;

    public CustomFontTextView successNumText;

    /**
     * UUID compared against each message in updateStateView; within this class it changes only
     * through setCurrentContentUuid.
     */
    public String currentContentUuid;

    public MessageSendStateView(@NonNull Context context,
                                @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MessageSendStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageSendStateView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public void inflateViews() {
        // With a root given, inflate attaches the layout and returns this view, so the font pass
        // below reaches every inflated child.
        View root = inflate(getContext(), R.layout.message_send_state, this);

        timeText = findViewById(R.id.message_send_time);
        statusText = findViewById(R.id.message_send_progressbar_title);
        pendingIcon = findViewById(R.id.message_send_state_pending);
        resultLayout = findViewById(R.id.message_send_result);
        failedText = findViewById(R.id.message_send_state_failed);
        failedNumText = findViewById(R.id.message_send_failed_num);
        successNumText = findViewById(R.id.message_send_sucess_num);
        ackText = findViewById(R.id.message_send_state_ack);

        FontUtil.applyCustomFonts(getContext(), root);
    }

    @Override
    public void updateStateView(@NonNull BaseMessage contentModel) {
        message = contentModel;
        statusText.setVisibility(GONE);
        // A null stored UUID, or one that differs from the message's, hides the result layout and
        // the pending icon. When the two match, as when the same content is bound again, both keep
        // what the last showMultipleDelivery or updateAttachmentStatus call left.
        if (currentContentUuid == null || !currentContentUuid.equals(contentModel.getUuid())) {
            resultLayout.setVisibility(GONE);
            pendingIcon.setVisibility(GONE);
        }
    }

    /**
     * Hides every view, removes all compound drawables and clears the count texts, so each caller
     * builds the row from a blank state. timeText is hidden as well and has to be shown again by
     * the caller. statusText keeps its old text while hidden.
     */
    public final void resetViews(){
        failedNumText.setVisibility(GONE);
        failedNumText.setText("");
        statusText.setVisibility(GONE);
        timeText.setVisibility(GONE);

        successNumText.setVisibility(GONE);
        failedText.setVisibility(GONE);
        pendingIcon.setVisibility(GONE);
        resultLayout.setVisibility(GONE);
        ackText.setVisibility(GONE);

        successNumText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        failedNumText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        ackText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

        successNumText.setText("");
        ackText.setText("");
    }

    /**
     * deliveryStats must not be null, because its size is read without a check. Each report is
     * tallied by status, and then one display branch is chosen in this priority: acknowledged,
     * then read, then delivered, then server-only, then failed.
     */
    public void showMultipleDelivery(List<MessageDeliveryReport> deliveryStats) {
        int successNumber = 0,
                failedNumber = 0,
                serverSuccessNumber = 0,
                ackNumber = 0,
                readNumber = 0;

        STWLoggerHelper.LOGGER.d(Pair.create("MessageSendStateView", "mutipleDelivery"), "CUSTOM_VIEW",
                "Message with a multiple delivery");

        // After the reset only the result layout and the time are shown, which is all a list with
        // zero or one report gets.
        resetViews();

        resultLayout.setVisibility(VISIBLE);
        timeText.setVisibility(VISIBLE);

        int totalRecipient = deliveryStats.size();

        if (totalRecipient > 1) {

            int deliveryStatus;
            for (MessageDeliveryReport messageDeliveryReport : deliveryStats) {

                deliveryStatus = messageDeliveryReport.getMessageDeliveryStatus();

                // A status not listed below matches no case and is left out of every counter.
                switch (deliveryStatus) {
                    // A pending report adds to no counter and only shows the resend prompt, which
                    // looks the same whether one or several reports are pending.
                    case -1:
                        STWLoggerHelper.LOGGER.d(Pair.create("MessageSendStateView", "mutipleDelivery"),
                                "CUSTOM_VIEW", "Message delivery status : DELIVERY_PENDING");
                        failedText.setVisibility(VISIBLE);
                        failedText.setText(R.string.message_long_press_resend);

                        break;
                    case 0:
                        STWLoggerHelper.LOGGER.d(Pair.create("MessageSendStateView", "mutipleDelivery"),
                                "CUSTOM_VIEW", "Message delivery status : DELIVERY_SUCCESS");
                        successNumber++;

                        break;
                    case 2:
                        STWLoggerHelper.LOGGER.d(Pair.create("MessageSendStateView", "mutipleDelivery"),
                                "CUSTOM_VIEW", "Message delivery status : DELIVERY_SERVER_SUCCESS");
                        serverSuccessNumber++;
                        break;
                    case 3:
                        STWLoggerHelper.LOGGER.d(Pair.create("MessageSendStateView", "mutipleDelivery"),
                                "CUSTOM_VIEW", "Message delivery status : DELIVERY_ACKNOWLEDGED");
                        ackNumber++;
                        break;
                    case 1:
                        STWLoggerHelper.LOGGER.d(Pair.create("MessageSendStateView", "mutipleDelivery"),
                                "CUSTOM_VIEW", "Message delivery status : DELIVERY_FAIL");

                        // A failure is counted only when the normalized number matches a phone in
                        // the contacts; otherwise it adds to neither failedNumber nor
                        // stepsCounter.
                        String phoneNumber =
                                messageDeliveryReport.getInternationalPhoneNumber();

                        String normalizePhoneNumber =
                                PhoneNumberFormatter.normalizeInternationalNumber(getContext(), phoneNumber);

                        if (STWContactManager.getInstance()
                                .getPhoneByNumber(getContext(), normalizePhoneNumber) != null) {
                            failedNumber++;
                        }

                        break;
                    case 4:
                        STWLoggerHelper.LOGGER.d(Pair.create("MessageSendStateView", "mutipleDelivery"),
                                "CUSTOM_VIEW", "Message delivery status : DELIVERY_READ");
                        readNumber++;
                        break;
                }
            }

            STWLoggerHelper.LOGGER.d(Pair.create("MessageSendStateView", "mutipleDelivery"), "CUSTOM_VIEW",
                    "Number of success delivery status : " + successNumber);
            STWLoggerHelper.LOGGER.d(Pair.create("MessageSendStateView", "mutipleDelivery"), "CUSTOM_VIEW",
                    "Number of failed delivery status : " + failedNumber);

            STWLoggerHelper.LOGGER.d(Pair.create("MessageSendStateView", "mutipleDelivery"), "CUSTOM_VIEW",
                    "total : " + totalRecipient + " | success : " + successNumber + ", failed : "
                            + failedNumber + ", serverSuccess : " + serverSuccessNumber
                            + ", ack : " + ackNumber + ", read : " + readNumber);

            // This sum of the counted reports can be lower than totalRecipient, because pending
            // reports, uncounted failures and unknown statuses are left out, and every "all" label
            // compares against it. For example, statuses 3, 3 and -1 give ackNumber 2 and
            // stepsCounter 2, so the ack text shows the all label while the resend prompt is also
            // visible.
            int stepsCounter = (successNumber + failedNumber + serverSuccessNumber +
                    ackNumber + readNumber);

            if (ackNumber > 0) {

                ackText.setVisibility(VISIBLE);

                Drawable ackIcon = ContextCompat.getDrawable(this.getContext(),
                        R.drawable.ic_message_delivery_ok);

                ackText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ackIcon, null);

                // Example: statuses 3, 4, 4 and 0 give ackNumber 1, readNumber 2, successNumber 1
                // and stepsCounter 4. ackText then shows 1, and the read line below shows 1 + 2 =
                // 3; the delivered count is not shown.
                ackText.setText(ackNumber == stepsCounter ?
                        getContext().getString(R.string.message_delivery_all) :
                        String.valueOf(ackNumber));

                if (ackNumber < stepsCounter) {
                    successNumText.setVisibility(VISIBLE);
                    successNumText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(getContext(), R.drawable.ic_message_reception_read_icon), null);
                    successNumText.setText(String.valueOf(ackNumber + readNumber));
                }

            } else if (readNumber > 0) {

                // Reached only when there are no acks; it shows the read count, or the all label
                // when every counted report is a read.
                successNumText.setVisibility(VISIBLE);
                successNumText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_message_reception_read_icon), null);

                if (readNumber == stepsCounter) {
                    successNumText.setText(getContext().getString(R.string.message_delivery_all));
                } else {
                    successNumText.setText(String.valueOf(readNumber));
                }

                // Class instance type 1 is an MgmMessage
                if (ackNumber == 0 && message.getClassInstanceType() == 1 && ((MgmMessage) message)
                        .isRequiresAck()) {
                    // For an MgmMessage that requires an ack, the ack icon is shown with its
                    // disabled drawable, since no counted recipient has acknowledged.
                    ackText.setVisibility(VISIBLE);
                    ackText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(getContext(), R.drawable.ic_message_delivery_ok_disabled), null);
                }
            } else {
                // Reached with no acks and no reads; here delivered recipients take precedence
                // over server-only and failed ones.
                if (successNumber > 0) {

                    successNumText.setVisibility(VISIBLE);
                    successNumText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(getContext(), R.drawable.ic_message_reception_detail_ok_icon),
                            null);

                    if (successNumber == stepsCounter) {
                        successNumText.setText(getContext().getString(R.string.message_delivery_all));
                    } else {
                        successNumText.setText(String.valueOf(successNumber));
                    }

                    if (ackNumber == 0 && message.getClassInstanceType() == 1 && ((MgmMessage) message)
                            .isRequiresAck()) {
                        // As in the read branch, an MgmMessage that needs an ack but has none yet
                        // gets the disabled ack icon.
                        ackText.setVisibility(VISIBLE);
                        ackText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                                ContextCompat.getDrawable(getContext(), R.drawable.ic_message_delivery_ok_disabled),
                                null);
                    }
                } else {
                    // Server-only and failed states are shown only when they cover every counted
                    // report. The server-only case shows just an icon, because resetViews cleared
                    // its text. A mix such as one server-only report and one counted failure gives
                    // stepsCounter 2, matches neither branch, and leaves only the result layout
                    // and the time visible.
                    if (serverSuccessNumber > 0 && serverSuccessNumber == stepsCounter) {
                        successNumText.setVisibility(VISIBLE);
                        successNumText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                                ContextCompat.getDrawable(getContext(), R.drawable.ic_message_state_pending_server_icon),
                                null);
                    } else {
                        if (failedNumber > 0 && failedNumber == stepsCounter) {
                            failedNumText.setVisibility(VISIBLE);
                            failedNumText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                                    ContextCompat.getDrawable(getContext(),
                                            R.drawable.ic_message_state_detail_not_ok_icon), null);
                            failedNumText.setText(getContext().getString(R.string.message_delivery_all));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void reset() {

    }

    /**
     * This starts from resetViews, so timeText stays hidden after the call. A null attachment, or
     * one with status 5, gets a hidden and cleared status text; any other attachment gets a
     * visible one. Both paths show the pending icon.
     */
    public void updateAttachmentStatus(BaseAttachment attachment, int transferStatus) {

        resetViews();

        boolean isProgressbarVisible = attachment != null;

        // Attachment status 5: success
        if (isProgressbarVisible && attachment.getAttachmentStatus() != 5) {
            statusText.setVisibility(VISIBLE);

            // Transfer status 4 or attachment status 2: sending, transfer status 6: pending
            if (transferStatus == 4
                    || attachment.getAttachmentStatus() == 2) {
                STWLoggerHelper.LOGGER.d(Pair.create("MessageSendStateView", "updateAttachmentTextStatus"),
                        "RefreshAttachmentView|", "Attachment is in sending state");
                statusText.setText(R.string.message_attachment_sending);
            } else {
                // When neither condition above holds and transferStatus is not 6, statusText is
                // shown with whatever text it already had, since resetViews does not clear it.
                if (transferStatus == 6) {
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageSendStateView", "updateAttachmentTextStatus"),
                            "RefreshAttachmentView|", "Attachment is in pending state");
                    statusText.setText(R.string.message_attachment_pending);
                }
            }

            pendingIcon.setVisibility(VISIBLE);
        } else {
            statusText.setVisibility(GONE);
            statusText.setText("");

            pendingIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Feeds the UUID comparison in updateStateView, which decides whether the last delivery or
     * attachment result is kept.
     */
    public void setCurrentContentUuid(String currentContentUuid) {
        this.currentContentUuid = currentContentUuid;
    }

    @Override
    public void setTransactionState(boolean failed) {
        // Only success changes anything here, by hiding the status text; a failure leaves the row
        // as it is.
        if (!failed) {
            statusText.setVisibility(GONE);
        }
    }
}
