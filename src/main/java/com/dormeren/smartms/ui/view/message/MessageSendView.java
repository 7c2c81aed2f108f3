/*
 * Renders one outgoing message row on top of MessageView and keeps its delivery state current.
 * initViews binds the message_send layout and initEvents wires taps on the state view and the body
 * checkbox. setMessageItem runs on each bind: it colors the bubble by message sub type, shows the
 * selection checkbox or search highlights, and picks the top margin from the cluster type.
 * setMessageInfoDetailsView starts DeliveryAndAttachmentInfosTask, which loads delivery reports
 * and the attachment in the background. Its onComplete then fills the MessageSendStateView by box
 * type and shows any filtering rejection text. The handlers and the task share the inherited
 * message, selectionMode, checkedBody and stateView.
 */
package com.dormeren.smartms.ui.view.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.api.messaging.item.MessageDeliveryReport;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.template.security.SecureString;
import com.dormeren.smartms.ui.activity.MessageActivity;
import com.dormeren.smartms.ui.adapter.recycleradapter.ClusteredItemsRecyclerViewAdapter.ClusterType;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import shared.base.helper.common.CommonHelper;
import shared.client.app.lib.lifecycle.owner.dialog.DialogHelper;
import app.attachment5.AttachmentSelectionListener;
import app.process.util.ProcessQueryHelper;
import shared.client.app.ui.message.resend.MessageResendHelper;
import shared.client.app.ui.message.attachment.AttachmentUtils;
import app.util.StringUtils;
import shared.client.app.util.MessageTextUtils;
import app.util.ViewHelper;
import shared.client.app.util.task.LifecycleAsyncTask;
import app.timer.TaskExecutor;

import java.util.List;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

/**
 * The view fields bound in initViews (stateView, bodyTextView, topLayout and the rest) and
 * message, selectionMode, checkedBody, callback and activityHost are not declared here, so they
 * come from MessageView; this class assigns the views and reads the rest.
 */
public class MessageSendView extends MessageView {

    /**
     * The checkbox beside the body in select mode; its image always mirrors checkedBody because
     * setCheckedBodyImageView sets both together.
     */
    public AppCompatImageView checkedBodyImageView;
    /**
     * Shown only when the first delivery report failed with reason REJECTED_BY_FILTERING_SYSTEM;
     * checkMessageAntivirus hides it in every other case.
     */
    public TextView infectedTextView;

    public MessageSendView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // Inflates message_send with this view as the parent, so the findViewById calls below
        // search the inflated children.
        inflate(getContext(), R.layout.message_send, this);
        dateSeparatorView = findViewById(R.id.message_send_date_separator);
        // The fourth argument is the bottom slot, so the drop-down arrow sits under the date
        // separator text.
        dateSeparatorView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_drop_down_icon));
        unreadSeparatorView = findViewById(R.id.message_send_unread_message_separator);
        containerLayout = findViewById(R.id.message_send_container_layout);
        bodyTextView = findViewById(R.id.message_send_text_content);
        imageView = findViewById(R.id.message_send_bubble_image_view);
        topLayout = findViewById(R.id.message_send_text_content_container);
        bottomLayout = findViewById(R.id.message_send_message_container);
        attachmentContainer = findViewById(R.id.message_send_attachment_container_layout);
        stateView = findViewById(R.id.message_send_state);
        replyerIconView = findViewById(R.id.message_send_replyer_icon);
        replyerNameView = findViewById(R.id.message_send_replyer_name);
        checkedBodyImageView = findViewById(R.id.check_selected_body);
        // Starts hidden; setMessageItem shows it only in select mode and only for messages that
        // have a body or an attachment id.
        checkedBodyImageView.setVisibility(GONE);
        infectedTextView = findViewById(R.id.message_infected_text_view);
        // When the is_acm boolean resource is true, EMAIL_ADDRESSES is left out of the mask; phone
        // numbers, web URLs and map addresses are linked in both cases.
        if (getContext().getResources().getBoolean(R.bool.is_acm)) {
            bodyTextView.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
        } else {
            bodyTextView.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
        }
    }

    @Override
    public void initEvents() {
        // The base handlers are wired first, and the handlers below are then added to this row's
        // own views.
        super.initEvents();
        // A tap on the state view opens the message details through activityHost, except in select
        // mode, where it does nothing.
        stateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LOGGER.i(Pair.create("MessageSendView", "initEvent"), "CUSTOM_VIEW", "Message Info Detail send view is pressed");
                if (stateView == null) {
                    LOGGER.w(Pair.create("MessageSendView", "initEvent"), "CUSTOM_VIEW", "Message info detail is null");
                    return;
                }
                // This compares exact classes, so a subclass of MessageSendStateView also returns
                // early here.
                if (stateView.getClass() != MessageSendStateView.class) {
                    return;
                }
                // 1: select mode
                if (selectionMode != 1) {
                    activityHost.showMessageDetails(message);
                }
            }
        });
        // A long press resends only messages in box type 5. It returns true, consuming the press,
        // for any MessageSendStateView even when nothing is resent.
        stateView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LOGGER.i(Pair.create("MessageSendView", "initEvent"), "CUSTOM_VIEW", "Message Info Detail send view is long pressed");
                if (stateView == null) {
                    LOGGER.w(Pair.create("MessageSendView", "initEvent"), "CUSTOM_VIEW", "Message info detail is null");
                    return false;
                }
                if (stateView.getClass() != MessageSendStateView.class) {
                    return false;
                }
                // 5: failed box
                if (message.getBoxType() == 5) {
                    LOGGER.d(Pair.create("MessageSendView", "initEvent"), "CUSTOM_VIEW", "Message Info Detail send long clicked : Try to resend message");
                    MessageResendHelper.resendMessage(getContext(), message);
                    // The row is laid out again right after the message is handed to
                    // MessageResendHelper.
                    updateMessageLayout();
                }
                return true;
            }
        });

        // Toggles body selection, but only in select mode and when a callback was passed to
        // setMessageItem.
        checkedBodyImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LOGGER.i(Pair.create("MessageSendView", "initEvent"), "CUSTOM_VIEW", "Message body selector view is pressed");
                if (selectionMode == 1) {
                    LOGGER.d(Pair.create("MessageSendView", "initEvent"), "CUSTOM_VIEW", "Current mode is " + "MODE_SELECT");
                    if (callback != null) {
                        // Only an MgmMessage carries an attachment id; other message types
                        // have none.
                        String attachmentId = message instanceof MgmMessage ? ((MgmMessage) message).getAttachmentId() : null;
                        boolean selectable;
                        // With a non-empty attachment id the attachment is looked up to decide
                        // selectability. With no id, including every non-MgmMessage, the body
                        // counts as selectable here.
                        if (!CommonHelper.logAndCheckEmpty("MessageSendView", "checkAttachmentSelection", LOGGER, "CUSTOM_VIEW",
                                "Check if Attachment is exist", attachmentId)) {
                            BaseAttachment attachment = STWAttachmentManager.getInstance().getAttachmentById(getContext(), attachmentId);
                            boolean downloadable = AttachmentUtils.isDownloadable(attachment);
                            CommonHelper.logBooleanValue("isDownloadableAttachment : ", downloadable, LOGGER,
                                    Pair.create("MessageSendView", "checkAttachmentSelection"), "CUSTOM_VIEW");
                            // A downloadable attachment that is missing or infected (status 7) can't be selected
                            selectable = !((attachment == null || attachment.getAttachmentStatus() == 7) && downloadable);
                        } else {
                            selectable = true;
                        }
                        // MessageTextUtils.isSelectionDisabled can still veto a selectable body,
                        // in which case the checkbox and listeners are left untouched.
                        if (selectable && !MessageTextUtils.isSelectionDisabled(getContext(), message)) {
                            // setCheckedBodyImageView already flips checkedBody, so the next lines
                            // pass the new value. For example, false becomes true, the selected
                            // icon shows, and onBodySelected(true, message) is called.
                            setCheckedBodyImageView(!checkedBody);
                            setCheckedBody(checkedBody);
                            ((AttachmentSelectionListener) callback).onBodySelected(checkedBody, message);
                            // The host refreshes after the listener has recorded the change, so it
                            // sees the updated selection.
                            activityHost.refreshSelection();
                        }
                    }
                }
            }
        });
    }
    /**
     * This cast throws ClassCastException if stateView is not a MessageSendStateView;
     * DeliveryAndAttachmentInfosTask.onComplete relies on it.
     */
    public MessageSendStateView getMessageSendStateView(){
        return ((MessageSendStateView) stateView);
    }

    /**
     * Despite its name, this sets the checked or unchecked image and stores the same value in
     * checkedBody; visibility is handled by setVisibilityBodyImageView.
     */
    public void setCheckedBodyImageView(boolean visible) {
        CommonHelper.logBooleanState("Put message body view selection to ", visible, LOGGER,
                Pair.create("MessageSendView", "setCheckedBodyImageView"), "CUSTOM_VIEW");
        if (visible) {
            checkedBodyImageView.setImageResource(R.drawable.ic_checkbox_selected);
        } else {
            checkedBodyImageView.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
        checkedBody = visible;
    }

    @Override
    public void setMessageItem(@Nullable BaseMessage message, boolean copyIcon, @Nullable MessageActivity.MessageActivityMode mode,
                               int selectionMode, @Nullable String searchText, @Nullable ClusterType clusterType, boolean showDateSeparator, @Nullable MessageCallback callback) {
        // selectionMode is stored again after the super call because the click handlers in
        // initEvents read this field later.
        super.setMessageItem(message, copyIcon, mode, selectionMode, searchText, clusterType, showDateSeparator, callback);
        this.selectionMode = selectionMode;
        // Read after the super call, so the margin logic below uses the unread separator state for
        // this bind.
        boolean showUnreadSeparator = unreadSeparatorView.getVisibility() == View.VISIBLE;

        // Sub types 1, 2/3 and 4 tint background_message_container with an SRC_ATOP color filter;
        // any other sub type, or a null message, clears the background and uses the theme text
        // color.
        if (message != null && message.getMessageSubType() == 1) {
            final int emergencyBackgroundColor = ContextCompat.getColor(getContext(), R.color.geolocation_emergency_critical_contact_item_bg_color);
            bottomLayout.setBackgroundResource(R.drawable.background_message_container);
            bottomLayout.getBackground().setColorFilter(emergencyBackgroundColor, PorterDuff.Mode.SRC_ATOP);
            bodyTextView.setTextColor(Color.WHITE);
        } else if (message != null && (message.getMessageSubType() == 2 ||
                message.getMessageSubType() == 3)) {
            // Sub types 2 and 3 are cast to MgmMessage, so a message of another class with those
            // sub types throws ClassCastException.
            MgmMessage emergencyMessage = ((MgmMessage) message);
            // Level 3 uses the urgent color with black text, levels 1 and 4 the critical color
            // with white text, and level 2 the severe color with white text. Any other level
            // changes neither the background nor the text color here.
            if (emergencyMessage.getEmergencyAlertLevel() == 3) {
                final int emergencyBackgroundColor = ContextCompat.getColor(getContext(), R.color.geolocation_emergency_urgent_contact_item_bg_color);
                bottomLayout.setBackgroundResource(R.drawable.background_message_container);
                bottomLayout.getBackground().setColorFilter(emergencyBackgroundColor, PorterDuff.Mode.SRC_ATOP);
                bodyTextView.setTextColor(Color.BLACK);
            } else if (emergencyMessage.getEmergencyAlertLevel() == 1 ||
                    emergencyMessage.getEmergencyAlertLevel() == 4) {
                final int emergencyBackgroundColor = ContextCompat.getColor(getContext(), R.color.geolocation_emergency_critical_contact_item_bg_color);
                bottomLayout.setBackgroundResource(R.drawable.background_message_container);
                bottomLayout.getBackground().setColorFilter(emergencyBackgroundColor, PorterDuff.Mode.SRC_ATOP);
                bodyTextView.setTextColor(Color.WHITE);
            } else if (emergencyMessage.getEmergencyAlertLevel() == 2) {
                final int emergencyBackgroundColor = ContextCompat.getColor(getContext(), R.color.geolocation_emergency_severe_contact_item_bg_color);
                bottomLayout.setBackgroundResource(R.drawable.background_message_container);
                bottomLayout.getBackground().setColorFilter(emergencyBackgroundColor, PorterDuff.Mode.SRC_ATOP);
                bodyTextView.setTextColor(Color.WHITE);
            }
        } else if (message != null && message.getMessageSubType() == 4) {
            final int emergencyBackgroundColor = ContextCompat.getColor(getContext(), R.color.emergency_ambient_listening_call_bg_color);
            bottomLayout.setBackgroundResource(R.drawable.background_message_container);
            bottomLayout.getBackground().setColorFilter(emergencyBackgroundColor, PorterDuff.Mode.SRC_ATOP);
            bodyTextView.setTextColor(Color.WHITE);
        } else {
            final int regularBackgroundColor = ContextCompat.getColor(getContext(), R.color.colorOutgoingMessage);
            // Regular messages get no background. The text color comes from
            // ProcessQueryHelper.resolveThemeColor with smColorPrimaryText and colorPrimaryText.
            bottomLayout.setBackground(null);
            bodyTextView.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText));
        }

        // 1: select mode
        if (selectionMode == 1) {
            if (message != null) {
                if (message instanceof MgmMessage && StringUtils.isEmpty(((MgmMessage) message).getBody()) && StringUtils.isEmpty(((MgmMessage) message).getAttachmentId())) {
                    setVisibilityBodyImageView(false);
                } else {
                    setVisibilityBodyImageView(true);
                    setCheckedBodyImageView(checkedBody);
                }
            }
        } else {
            // Hiding the checkbox outside select mode also resets checkedBody to false through
            // setVisibilityBodyImageView.
            setVisibilityBodyImageView(false);
        }

        // 2: search mode
        if (selectionMode == 2) {
            LOGGER.d(Pair.create("MessageSendView", "setMessageItem"), "CUSTOM_VIEW", "Current mode is " + "MODE_SEARCH");
            if (message != null && (!(message instanceof MgmMessage) || !StringUtils.isEmpty(((MgmMessage) message).getBody()))) {
                ViewHelper.highlightAllOccurrences((CustomFontTextView) bodyTextView, searchText, getContext());
            }
        }

        // Margins: NOT_CLUSTERED and CLUSTERED_WITH_NEXT use the with-separator margin when a date
        // or unread separator shows. CLUSTERED_WITH_PREVIOUS and the fallback look only at the
        // unread separator and otherwise use the clustered margin. Example:
        // CLUSTERED_WITH_PREVIOUS with only a date separator gets inter_clustered_message_margin.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        // Calling equals on the constant lets a null clusterType fall through to the last branch
        // instead of throwing.
        if (ClusterType.NOT_CLUSTERED.equals(clusterType)) {
            if (showDateSeparator || showUnreadSeparator) {
                params.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_with_separator_margin);
            } else {
                params.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_margin);
            }
            imageView.setVisibility(VISIBLE);
        } else if (ClusterType.CLUSTERED_WITH_PREVIOUS.equals(clusterType)) {
            if (showUnreadSeparator) {
                params.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_with_separator_margin);
            } else {
                params.topMargin = (int) getResources().getDimension(R.dimen.inter_clustered_message_margin);
            }
            imageView.setVisibility(VISIBLE);
        } else if (ClusterType.CLUSTERED_WITH_NEXT.equals(clusterType)) {
            if (showDateSeparator || showUnreadSeparator) {
                params.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_with_separator_margin);
            } else {
                params.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_margin);
            }
            // The bubble image is visible only for NOT_CLUSTERED and CLUSTERED_WITH_PREVIOUS; it
            // becomes INVISIBLE rather than GONE, so it still takes its space.
            imageView.setVisibility(INVISIBLE);
        } else {
            imageView.setVisibility(INVISIBLE);
            if (showUnreadSeparator) {
                params.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_with_separator_margin);
            } else {
                params.topMargin = (int) getResources().getDimension(R.dimen.inter_clustered_message_margin);
            }
        }

        // The modified params are set back so the new top margin is applied to topLayout.
        topLayout.setLayoutParams(params);
    }

    /**
     * Hiding also unchecks, so a hidden checkbox never keeps checkedBody true.
     */
    public void setVisibilityBodyImageView(boolean visible) {
        CommonHelper.logBooleanState("Put message body view visibility to ", visible, LOGGER,
                Pair.create("MessageSendView", "setVisibilityBodyImageView"), "CUSTOM_VIEW");
        if (visible) {
            checkedBodyImageView.setVisibility(VISIBLE);
        } else {
            checkedBodyImageView.setVisibility(GONE);
            setCheckedBodyImageView(false);
        }
    }

    /**
     * Only the first delivery report is inspected; a null or empty list hides the warning.
     */
    private void checkMessageAntivirus(List<MessageDeliveryReport> deliveries) {
        LOGGER.d(Pair.create("MessageSendView", "checkMessageAntivirus"), "CUSTOM_VIEW", "check if message is infected");
        if (deliveries == null || deliveries.isEmpty()) {
            LOGGER.w(Pair.create("MessageSendView", "checkMessageAntivirus"), "CUSTOM_VIEW", "message delivery list is null");
            infectedTextView.setVisibility(GONE);
            return;
        }
        MessageDeliveryReport deliveryReport = deliveries.get(0);
        // 1: delivery failed
        if (deliveryReport.getMessageDeliveryStatus() == 1) {
            if (StringUtils.isEmpty(deliveryReport.getReason())) {
                LOGGER.w(Pair.create("MessageSendView", "checkMessageAntivirus"), "CUSTOM_VIEW", "message failed reason is null");
                infectedTextView.setVisibility(GONE);
            } else if ("REJECTED_BY_FILTERING_SYSTEM".equals(deliveryReport.getReason())) {
                // The filter reason is passed through SecureString.createSecureString before it
                // becomes the visible text.
                String infectedMessage = SecureString.createSecureString(deliveryReport.getFilterReason());
                infectedTextView.setText(infectedMessage);
                infectedTextView.setVisibility(VISIBLE);
            } else {
                infectedTextView.setVisibility(GONE);
            }
        } else {
            // Any status other than 1, or a failure with any other reason, leaves the warning
            // hidden.
            infectedTextView.setVisibility(GONE);
        }
    }

    /**
     * This is an inner class so that onComplete can reach getMessageSendStateView and
     * checkMessageAntivirus of the row that started it. The message goes to super as the task
     * input and is also kept in the field for onComplete.
     */
    public class DeliveryAndAttachmentInfosTask extends LifecycleAsyncTask {
        public BaseMessage message;

        public DeliveryAndAttachmentInfosTask(BaseMessage message, @Nullable Lifecycle lifecycle) {
            super(lifecycle, message);
            this.message = message;
        }

        @Nullable
        @Override
        public Object doInBackground(@Nullable Object input) {
            // The attachment is looked up only for class type 1 with a non-empty attachment id;
            // delivery reports are fetched for every message. The result is a Pair of the reports
            // and the attachment, or null for a null input.
            BaseMessage inMessage = (BaseMessage) input;
            BaseAttachment attachmentInfos = null;
            if (inMessage != null) {
                LOGGER.d(Pair.create("MessageSendView", "doInBackground"), "CUSTOM_VIEW", "Delivery report and attachment infos task started");
                // 1: MGM message
                if (inMessage.getClassInstanceType() == 1) {
                    if (!(StringUtils.isEmpty(((MgmMessage) inMessage).getAttachmentId()))) {
                        attachmentInfos = STWAttachmentManager.getInstance().getAttachmentById(MainApplication.getContext(), ((MgmMessage) inMessage).getAttachmentId());
                    }
                }
                List<MessageDeliveryReport> deliveries = STWMessagingManager.getInstance().
                        getDeliveryReportListByMessageId(MainApplication.getContext(), inMessage.getId());
                return Pair.create(deliveries, attachmentInfos);
            } else {
                return null;
            }
        }

        @Override
        public void onComplete(@Nullable Object result) {
            // The result is the Pair built in doInBackground; a null result, from a null input,
            // returns before any view is touched.
            Pair<List<MessageDeliveryReport>, BaseAttachment> deliveryAndAttachmentInfos = (Pair<List<MessageDeliveryReport>, BaseAttachment>) result;
            if (deliveryAndAttachmentInfos == null) {
                LOGGER.d(Pair.create("MessageSendView", "onComplete"), "CUSTOM_VIEW", "deliveryAndAttachmentInfos Pair is null !");
                return;
            }
            LOGGER.d(Pair.create("MessageSendView", "onComplete"), "CUSTOM_VIEW", "DeliveryAndAttachmentInfosTask finished");
            final MessageSendStateView stateView = getMessageSendStateView();
            List<MessageDeliveryReport> deliveries = deliveryAndAttachmentInfos.first;
            BaseAttachment attachment = deliveryAndAttachmentInfos.second;
            // The logs name box types 2 (sent), 4, 5 (failed) and 6 (queued). Any other box type
            // leaves the state view as it is, but still sets the uuid and runs the antivirus
            // check.
            int boxType = message.getBoxType();
            if (boxType == 2) {
                LOGGER.d(Pair.create("MessageSendStateView", "handleDeliveryAndAttachmentInfosLoaded"),
                        "CUSTOM_VIEW", "Message box type : BOX_TYPE_SENT");
                // With more than one report, each delivery is listed. Zero or one report falls to
                // the single-delivery display below.
                if (deliveries != null && !deliveries.isEmpty() && deliveries.size() != 1) {
                    stateView.showDeliveryList(deliveries);
                } else {
                    LOGGER.d(Pair.create("MessageSendStateView", "singleSent"), "CUSTOM_VIEW",
                            "Message with a single delivery");
                    // The state view is reset first so parts shown for an earlier message do not
                    // remain; class type 2 then adds the SMS label.
                    stateView.resetStateViews();
                    // 2: SMS
                    if (message.getClassInstanceType() == 2) {
                        LOGGER.d(Pair.create("MessageSendStateView", "singleSent"), "CUSTOM_VIEW",
                                "Message is an SMS");
                        stateView.smsLabelView.setVisibility(VISIBLE);
                        stateView.smsLabelView.setText(R.string.global_sms);
                    }
                    // The single status is read by message id through
                    // getDeliveryReportForIncomingMessage; a null report maps to -1, which the log
                    // names pending.
                    MessageDeliveryReport deliveryReport = STWMessagingManager.getInstance()
                            .getDeliveryReportForIncomingMessage(stateView.getContext(), message.getId());
                    int deliveryStatus;
                    if (deliveryReport != null) {
                        deliveryStatus = deliveryReport.getMessageDeliveryStatus();
                    } else {
                        deliveryStatus = -1;
                    }
                    // -1 shows only the containers. 0 shows the OK reception icon, 1 the failure
                    // icon, 2 the server pending icon, 3 the acknowledged and read icons, 4 the
                    // read icon; unknown statuses add nothing.
                    switch (deliveryStatus) {
                        case -1:
                            LOGGER.d(Pair.create("MessageSendStateView", "singleSent"), "CUSTOM_VIEW",
                                    "Message delivery status : DELIVERY_PENDING");
                            stateView.statusContainer.setVisibility(VISIBLE);
                            stateView.detailContainer.setVisibility(VISIBLE);
                            break;
                        case 0: {
                            LOGGER.d(Pair.create("MessageSendStateView", "singleSent"), "CUSTOM_VIEW",
                                    "Message delivery status : DELIVERY_SUCCESS");
                            Drawable drawable = ContextCompat.getDrawable(stateView.getContext(),
                                    R.drawable.ic_message_reception_detail_ok_icon);
                            // The class type 1 check guards the cast; for such messages requiring
                            // acknowledgement, a disabled ack icon is shown until status 3 is
                            // reached.
                            if (message.getClassInstanceType() == 1 && ((MgmMessage) message).isRequiresAck()) {
                                stateView.ackStateView.setVisibility(VISIBLE);
                                CommonHelper.setStateDrawable(stateView, R.drawable.ic_message_delivery_ok_disabled,
                                        stateView.ackStateView, null, null, null);
                            }
                            stateView.receptionStateView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                                    drawable, null);
                            stateView.receptionStateView.setVisibility(VISIBLE);
                            break;
                        }
                        case 1:
                            LOGGER.d(Pair.create("MessageSendStateView", "singleSent"), "CUSTOM_VIEW",
                                    "Message delivery status : DELIVERY_FAIL");
                            stateView.failedStateView.setVisibility(VISIBLE);
                            CommonHelper.setStateDrawable(stateView, R.drawable.ic_message_state_detail_not_ok_icon,
                                    stateView.failedStateView, null, null, null);
                            break;
                        case 2:
                            LOGGER.d(Pair.create("MessageSendStateView", "singleSent"), "CUSTOM_VIEW",
                                    "Message delivery status : DELIVERY_SERVER_SUCCESS");
                            stateView.receptionStateView.setVisibility(VISIBLE);
                            CommonHelper.setStateDrawable(stateView, R.drawable.ic_message_state_pending_server_icon,
                                    stateView.receptionStateView, null, null, null);
                            if (message.getClassInstanceType() == 1 && ((MgmMessage) message).isRequiresAck()) {
                                stateView.ackStateView.setVisibility(VISIBLE);
                                CommonHelper.setStateDrawable(stateView, R.drawable.ic_message_delivery_ok_disabled,
                                        stateView.ackStateView, null, null, null);
                            }
                            break;
                        case 3:
                            LOGGER.d(Pair.create("MessageSendStateView", "singleSent"), "CUSTOM_VIEW",
                                    "Message delivery status : DELIVERY_ACKNOWLEDGED");
                            stateView.ackStateView.setVisibility(VISIBLE);
                            CommonHelper.setStateDrawable(stateView, R.drawable.ic_message_delivery_ok,
                                    stateView.ackStateView, null, null, null);
                            stateView.receptionStateView.setVisibility(VISIBLE);
                            CommonHelper.setStateDrawable(stateView, R.drawable.ic_message_reception_read_icon,
                                    stateView.receptionStateView, null, null, null);
                            break;
                        case 4:
                            LOGGER.d(Pair.create("MessageSendStateView", "singleSent"), "CUSTOM_VIEW",
                                    "Message delivery status : DELIVERY_READ");
                            stateView.receptionStateView.setVisibility(VISIBLE);
                            CommonHelper.setStateDrawable(stateView, R.drawable.ic_message_reception_read_icon,
                                    stateView.receptionStateView, null, null, null);
                            if (message.getClassInstanceType() == 1 && ((MgmMessage) message).isRequiresAck()) {
                                stateView.ackStateView.setVisibility(VISIBLE);
                                CommonHelper.setStateDrawable(stateView, R.drawable.ic_message_delivery_ok_disabled,
                                        stateView.ackStateView, null, null, null);
                            }
                            break;
                        default:
                            break;
                    }
                    // Both containers are made visible after every status, including -1, which
                    // already showed them.
                    stateView.statusContainer.setVisibility(VISIBLE);
                    stateView.detailContainer.setVisibility(VISIBLE);
                }
            } else if (boxType == 4) {
                LOGGER.d(Pair.create("MessageSendStateView", "handleDeliveryAndAttachmentInfosLoaded"),
                        "CUSTOM_VIEW", "Message box type : BOX_TYPE_OUTBOX");
                LOGGER.d(Pair.create("MessageSendStateView", "handleDeliveryAndAttachmentInfosLoaded"),
                        "CUSTOM_VIEW", "Message box type : BOX_TYPE_QUEUED");
                // Box types 4 and 6 both go to showPendingState with the attachment and box type.
                stateView.showPendingState(attachment, boxType);
            } else if (boxType == 5) {
                LOGGER.d(Pair.create("MessageSendStateView", "handleDeliveryAndAttachmentInfosLoaded"),
                        "CUSTOM_VIEW", "Message box type : BOX_TYPE_FAILED");
                // 7: infected attachment
                if (attachment != null && attachment.getAttachmentStatus() == 7) {
                    LOGGER.d(Pair.create("MessageSendStateView", "handleDeliveryAndAttachmentInfosLoaded"),
                            "CUSTOM_VIEW", "attachment status = STATUS_INFECTED");
                    LOGGER.d(Pair.create("MessageSendStateView", "infectedAttachment"), "CUSTOM_VIEW",
                            "Update state view as infected, put (This file can not be sent because it is infected) in text");
                    stateView.resetStateViews();
                    stateView.detailContainer.setVisibility(VISIBLE);
                    stateView.statusContainer.setVisibility(VISIBLE);
                    stateView.failedStateView.setText(R.string.antivirus_attachment_infected);
                    stateView.failedStateView.setVisibility(VISIBLE);
                    CommonHelper.setStateDrawable(stateView, R.drawable.ic_message_state_detail_not_ok_icon,
                            stateView.failedStateView, null, null, null);
                } else if (attachment != null
                        && (attachment.getAttachmentStatus() == 2 || attachment.getAttachmentStatus() == 1)) {
                    stateView.showPendingState(attachment, boxType);
                } else if (deliveries != null && !deliveries.isEmpty() && deliveries.size() != 1) {
                    stateView.showDeliveryList(deliveries);
                } else {
                    LOGGER.d(Pair.create("MessageSendStateView", "singleFailed"), "CUSTOM_VIEW",
                            "Update delivery status as failed, put (Long press to resend) in text");
                    stateView.resetStateViews();
                    stateView.statusContainer.setVisibility(VISIBLE);
                    stateView.resendHintView.setVisibility(VISIBLE);
                    stateView.resendHintView.setText(R.string.message_long_press_resend);
                    stateView.detailContainer.setVisibility(VISIBLE);
                }
            } else if (boxType == 6) {
                LOGGER.d(Pair.create("MessageSendStateView", "handleDeliveryAndAttachmentInfosLoaded"),
                        "CUSTOM_VIEW", "Message box type : BOX_TYPE_QUEUED");
                stateView.showPendingState(attachment, boxType);
            }
            // The state view is tagged with the message uuid after rendering, for every box type.
            stateView.setCurrentContentUuid(message.getUuid());
            // The warning is checked against the same report list for every box type, including
            // those that showed a list.
            checkMessageAntivirus(deliveryAndAttachmentInfos.first);
        }

        @Override
        public void onError(@Nullable Exception error) {
            // Errors are only logged; the state view keeps whatever it showed before.
            LOGGER.e(Pair.create("MessageSendView", "onError"), error, "CUSTOM_VIEW", "DeliveryAndAttachmentInfosTask : An " +
                    "exception is occurred when trying to load delivery reports and attachment!");
        }

        @Override
        public void onStart() {
            LOGGER.d(Pair.create("MessageSendView", "onStart"), "CUSTOM_VIEW", "DeliveryAndAttachmentInfosTask is started");
        }

        @Override
        public boolean isCancellable() {
            // Reports to LifecycleAsyncTask that this task may be cancelled.
            return true;
        }
    }

    @Override
    public void setMessageInfoDetailsView() {
        super.setMessageInfoDetailsView();
        // Without a message no task starts, so the state view keeps what the super call left.
        final BaseMessage message = getBaseMessage();
        if (message != null) {
            LOGGER.d(Pair.create("MessageSendView", "loadDeliveryAndAttachmentInfos"), "CUSTOM_VIEW", "Execute DeliveryAndAttachmentInfosTask");
            // Each call builds a new task, tied to the lifecycle that DialogHelper finds for this
            // context, which may be null.
            final DeliveryAndAttachmentInfosTask infosTask = new DeliveryAndAttachmentInfosTask(message, DialogHelper.getLifecycle(getContext()));
            TaskExecutor.execute(infosTask);
        }
    }

}
