/*
 * Renders one incoming message row of a conversation list. initViews inflates the layout and fills
 * the view fields, which the other methods use without null checks, so it has to run before them.
 * initEvents wires the selection checkbox, the ack button and the sender avatar. setMessageItem
 * then styles the bubble by sub type and alert level, shows either the checkbox (selectionMode 1)
 * or the ack button, and sets paddings by thread type and margins by cluster type. In group
 * threads (thread type 2) it starts a RecipientInfoTask that looks up the sender's phone off the
 * main thread and fills the replyer name, icon and guest label when it finishes.
 */
package com.dormeren.smartms.ui.view.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.api.messaging.item.MessageDeliveryReport;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.ui.activity.ContactBusinessDetailActivity;
import com.dormeren.smartms.ui.activity.MessageActivity;
import com.dormeren.smartms.ui.adapter.recycleradapter.ClusteredItemsRecyclerViewAdapter;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import app.shared.core.lib.contact.picture.loader.DialogHelper;
import app.attachment5.AttachmentSelectionListener;
import app.shared.core.ui.attachment.util.AttachmentUtils;
import app.shared.core.ui.theme.ThemeColorHelper;
import app.client.core.util.ContactIconUtils;
import app.util.ContactUtil;
import app.util.ViewHelper;
import app.shared.core.util.PhoneNumberUtils;
import app.util.StringUtils;
import com.dormeren.smartms.util.task.WeakActivityTask;

/**
 * A compound view used to display an incoming message item in communication screen.
 */
public class MessageReceiveView extends MessageView {

    /**
     * The recipient information task.
     */
    public RecipientInfoTask recipientNameTask;
    /**
     * The ack button.
     */
    public ImageButton ackButton;
    /**
     * An indicator to know what is the state of the check box (selected or not)
     */
    public boolean isChecked;
    /**
     * the view of the check box
     */
    public AppCompatImageView checkedBodyView;
    /**
     * The ack click listener.
     */
    public View.OnClickListener ackClickListener;

    /**
     * The container of the unread messages separator.
     */
    public View unreadSeparatorContainer;

    /**
     * The guest label View.
     */
    public TextView guestLabel;

    /**
     * The label for the replyer name if the message is a group message
     */
    public LinearLayout replyerNameContainer;

    /**
     * Instantiates a new Message receive view.
     *
     * @param context the context
     */
    public MessageReceiveView(@NonNull Context context) {
        // Only passes the context to MessageView; every field declared here stays null until
        // initViews assigns it.
        super(context);
    }

    /**
     * Override the method to hide the container of the unread separator
     */
    @Override
    public void hideUnreadSeparator() {
        // After the base class hides its separator, the wrapping container is collapsed too;
        // setMessageItem later reads this container's visibility to choose top margins, so the two
        // must stay in step.
        super.hideUnreadSeparator();
        unreadSeparatorContainer.setVisibility(GONE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initEvents() {
        // The base listeners are installed first, then the three listeners of this class are added
        // on top of them.
        super.initEvents();
        // A tap on the checkbox toggles selection only in selectionMode 1, and only when the
        // message has no attachment id, its attachment is not downloadable, or the stored
        // attachment has status 5.
        checkedBodyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                STWLoggerHelper.LOGGER.i(new Pair<>("MessageReceiveView", "initEvent"), "CUSTOM_VIEW", "Message container is clicked");
                // selection mode
                if (selectionMode == 1) {
                    STWLoggerHelper.LOGGER.d(new Pair<>("MessageReceiveView", "initEvent"), "CUSTOM_VIEW", "Current mode is MODE_SELECT");
                    if (callback != null) {
                        boolean ok;
                        // Assumes every message bound to this view is an MgmMessage; any other
                        // BaseMessage type would throw ClassCastException here.
                        String attachmentId = ((MgmMessage) message).getAttachmentId();
                        STWLoggerHelper.LOGGER.i(new Pair<>("MessageReceiveView", "checkAttachmentSelection"), "CUSTOM_VIEW",
                                "Check if attachment exist");
                        // With no attachment id there is nothing to wait for, so the message can
                        // be selected at once.
                        if (StringUtils.isEmpty(attachmentId)) {
                            ok = true;
                        } else {
                            final boolean isDownloadableAttachment;
                            final STWAttachmentManager stwAttachmentManager = STWAttachmentManager.getInstance();
                            BaseAttachment attachmentById = stwAttachmentManager.getAttachmentById(getContext(),
                                    attachmentId);
                            // Worked cases: a downloadable attachment with status 2 gives ok
                            // false, and the tap only logs; status 5 gives true; a
                            // non-downloadable attachment gives true whatever its status.
                            isDownloadableAttachment = AttachmentUtils.isDownloadable(attachmentById);
                            STWLoggerHelper.LOGGER.i(new Pair<>("MessageReceiveView", "checkAttachmentSelection"), "CUSTOM_VIEW",
                                    "isDownloadableAttachment : " + isDownloadableAttachment);
                            // status 5: attachment already handled, selectable
                            ok = (attachmentById != null && attachmentById.getAttachmentStatus() == 5) || !isDownloadableAttachment;
                        }
                        if (ok) {
                            // setCheckedBodyImageView flips isChecked, so setCheckedBody and the
                            // listener both get the new state; for example, a row that was
                            // unchecked reports true to onMessageSelected.
                            setCheckedBodyImageView(!isChecked);
                            setCheckedBody(isChecked);
                            ((AttachmentSelectionListener) callback).onMessageSelected(isChecked, message);
                            // The host hears about the change only after the listener has recorded
                            // the new selection.
                            activityHost.onSelectionChanged();
                            // Returning here skips the error log below, which is reached when the
                            // callback is null or the attachment is not yet selectable.
                            return;
                        }
                    }
                    STWLoggerHelper.LOGGER.e(new Pair<>("MessageReceiveView", "initEvent"), "CUSTOM_VIEW", "Message container selection listener is null");
                }
            }
        });

        // Built once per initEvents and attached to the ack button only by
        // setMessageInfoDetailsView and setMessageItem, and only when an ack is still owed.
        ackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden and detached before the request, so further taps cannot
                // send a second confirmation while the first one is pending.
                getAckButton().setVisibility(GONE);
                getAckButton().setOnClickListener(null);

                // On success the state view is redrawn for the same message. On error the failure
                // is only logged, and the button stays hidden until a later bind checks the
                // delivery report again.
                STWMessagingManager.getInstance().confirmAckMessageReception(getContext(), message.getId(), new STWOperationCallback() {
                    @Override
                    public void onSuccess() {
                        ((MessageStateView) stateView).updateStateView(message);
                    }

                    @Override
                    public void onError(com.dormeren.smartms.lib.core.api.Error error) {
                        MessagingError messagingError = (MessagingError) error;
                        STWLoggerHelper.LOGGER.e(new Pair<>("MessageReceiveView", "mSendAckListener"), "CUSTOM_VIEW", "on Error");
                    }
                });
            }
        };
        // replyerIconView is checked for null here. A tap on it opens the contact detail screen
        // for the sender of the bound message.
        if (replyerIconView != null) {
            replyerIconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (message == null) {
                        STWLoggerHelper.LOGGER.i(new Pair<>("MessageReceiveView", "openContactDetail"), "MESSAGE", "base message is null");
                        return;
                    }
                    PhoneItem messageSenderItem = null;
                    String messageId = message.getId();
                    // Sender lookup: the address is normalized and "+" is added when missing, so
                    // "33612345678" is looked up as "+33612345678". If normalization gives null,
                    // null is passed to getPhoneByNumber.
                    if (messageId != null && !messageId.isEmpty()) {
                        STWMessagingManager stwMessagingManager = STWMessagingManager.getInstance();
                        STWContactManager contactManager = STWContactManager.getInstance();
                        String messageSender = stwMessagingManager.getMessageSender(getContext(), messageId);
                        if (!StringUtils.isEmpty(messageSender)) {
                            String normalizedNumber = PhoneNumberUtils.normalizeNumber(MainApplication.getContext(), messageSender);
                            String phoneNumber = null;
                            if (normalizedNumber != null) {
                                if (!normalizedNumber.contains("+")) {
                                    phoneNumber = "+" + normalizedNumber;
                                } else {
                                    phoneNumber = normalizedNumber;
                                }
                            }
                            messageSenderItem = contactManager.getPhoneByNumber(MainApplication.getContext(), phoneNumber);
                        }
                    }
                    // A missing id, an empty sender address or an unknown number all end here with
                    // a log, and no screen is opened.
                    if (messageSenderItem == null) {
                        STWLoggerHelper.LOGGER.i(new Pair<>("MessageReceiveView", "openContactDetail"), "MESSAGE", "phone item is null ignore open Contact Detail ");
                        return;
                    }
                    // A known phone number is still not enough; it must also resolve to a single
                    // ContactItem before the detail screen can be opened.
                    ContactItem currentContactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(
                            getContext(), messageSenderItem);
                    if (currentContactItem == null) {
                        STWLoggerHelper.LOGGER.i(new Pair<>("MessageReceiveView", "openContactDetail"), "MESSAGE", "contact Item is null ignore open Contact Detail ");
                        return;
                    }
                    // The contact travels to ContactBusinessDetailActivity as a Parcelable under
                    // the "extra_contact_item" key.
                    Bundle currentBundle = new Bundle();
                    currentBundle.putParcelable("extra_contact_item", currentContactItem);
                    // Casting assumes the view was inflated with an Activity context; a wrapped or
                    // application context would throw ClassCastException here.
                    Activity activity = (Activity) getContext();
                    if (activity == null) {
                        STWLoggerHelper.LOGGER.d(new Pair<>("IntentUtil", "openContactDetailsActivity"), "APPLICATION", "openContactDetailsActivity");
                    } else {
                        Intent intent = new Intent(activity, ContactBusinessDetailActivity.class);
                        intent.putExtras(currentBundle);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }


    /**
     * Initialises the view used.
     */
    @Override
    public void initViews() {
        // Passing this as the root attaches the layout's children directly to this view; every
        // findViewById below depends on that inflation.
        inflate(getContext(), R.layout.message_receive, this);
        dateSeparatorView = findViewById(R.id.message_receive_date_separator);
        // The drop-down arrow goes in the bottom slot of the date separator; the null arguments
        // clear the start, top and end drawables.
        dateSeparatorView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null, null, ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_drop_down_icon));
        unreadSeparatorView = findViewById(R.id.message_receive_unread_message_separator);
        unreadSeparatorContainer = findViewById(R.id.message_receive_unread_message_separator_container);
        containerLayout = findViewById(R.id.message_receive_container_layout);
        bodyTextView = findViewById(R.id.message_receive_text_content);
        imageView = findViewById(R.id.message_receive_bubble_image_view);
        topLayout = findViewById(R.id.message_receive_content_container);
        bottomLayout = findViewById(R.id.message_receive_message_container);
        ackButton = findViewById(R.id.message_receive_ok_button);
        attachmentContainer = findViewById(R.id.message_receive_attachment_container_layout);
        stateView = findViewById(R.id.message_receive_state);
        replyerIconView = findViewById(R.id.message_receive_replyer_icon);
        replyerNameContainer = findViewById(R.id.message_receive_replyer_name_container);
        replyerNameView = findViewById(R.id.message_receive_replyer_name);
        guestLabel = findViewById(R.id.message_receive_replyer_guest);
        //set the style for the name of the replyer
        replyerNameView.setTypeface(null, Typeface.ITALIC);
        //set the style for the guest label of the replyer
        guestLabel.setTypeface(null, Typeface.ITALIC);
        // The checkbox starts hidden; setMessageItem shows it only in selectionMode 1 for a
        // message with a body or an attachment.
        checkedBodyView = findViewById(R.id.check_selected_body);
        checkedBodyView.setVisibility(GONE);
        // When the is_acm resource is true, email addresses are left out of the auto-link mask;
        // Linkify.ALL also links email addresses.
        if (getContext().getResources().getBoolean(R.bool.is_acm)) {
            bodyTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        } else {
            bodyTextView.setAutoLinkMask(Linkify.ALL);
        }
    }

    /**
     * Gets ack button.
     *
     * @return the ack button
     */
    public ImageButton getAckButton() {
        // Used by the ack click listener to hide and detach the button it is attached to.
        return ackButton;
    }

    /**
     * Used by RecipientInfoTask to show or hide the guest label once it knows the sender.
     */
    public TextView getGuestLabel() {
        return guestLabel;
    }


    @Override
    public void refreshAttachmentViews() {
        // Ack visibility is worked out again first. Then, if an attachment view exists, the body
        // text is capped to that attachment's maximum content width; a result of 0 or less keeps
        // the current limit. The base refresh runs last, after the width has been set.
        setMessageInfoDetailsView();
        if (attachmentView != null) {
            STWAttachmentManager stwAttachmentManager = STWAttachmentManager.getInstance();
            BaseAttachment attachment = stwAttachmentManager.getAttachmentById(getContext(),
                    ((MgmMessage) message).getAttachmentId());
            int width = attachmentView.getMaxContentWidth(attachment);
            if (width > 0) {
                bodyTextView.setMaxWidth(width);
            }
        }
        super.refreshAttachmentViews();
    }

    /**
     * Override the method to change the visibility of the container(check unread separator section)
     *
     * @param position            Position.
     * @param numberOfUnreadItems The numberOfUnreadItems.
     * @return True if the separator is shown.
     */
    @Override
    public boolean showUnreadSeparator(int position, int numberOfUnreadItems) {
        // The base class decides whether the separator shows at this position; the container only
        // follows that result, so the margin logic in setMessageItem sees the same state.
        boolean isShowing = super.showUnreadSeparator(position, numberOfUnreadItems);
        unreadSeparatorContainer.setVisibility(isShowing ? VISIBLE : GONE);
        return isShowing;
    }

    /**
     * Looks up the sender address of the bound message and, in the background, the name and icon
     * that belong to it. The message must not be null, since its id is read at once;
     * setMessageItem calls this only for thread type 2.
     */
    public final void updateRecipientNameAndIcon() {
        String messageId = message.getId();
        String recipientAddress = STWMessagingManager.getInstance().getMessageSender(getContext(), messageId);

        // With no sender address nothing is started, and the name and icon keep what the previous
        // bind left.
        if (StringUtils.isEmpty(recipientAddress)) {
            STWLoggerHelper.LOGGER.e(new Pair<>("MessageReceiveView", "setMessageReceiveRecipientNameAndIcon"),
                    "CUSTOM_VIEW", "recipientAddress is null for current message");
            return;
        }

        // Cancel the task
        if (recipientNameTask != null) {
            STWLoggerHelper.LOGGER.d(new Pair<>("MessageReceiveView", "setMessageReceiveRecipientNameAndIcon"),
                    "CUSTOM_VIEW", "Refresh recipients names and icon task canceled");
            // Any lookup started by an earlier bind is cancelled before a new task is created, so
            // the field always holds the task for the current message.
            recipientNameTask.cancel(true);
        }

        STWLoggerHelper.LOGGER.d(new Pair<>("MessageReceiveView", "setMessageReceiveRecipientNameAndIcon"),
                "CUSTOM_VIEW", "Execute refresh recipients name and icon task");
        recipientNameTask = new RecipientInfoTask(this);
        recipientNameTask.execute(recipientAddress);
    }

    /**
     * Select or unselect the body view representing the check
     *
     * @param checked the state of selection.
     */
    public void setCheckedBodyImageView(boolean checked) {
        // Only the drawable and isChecked change here; telling the selection listener is left to
        // the click handler.
        if (checked) {
            checkedBodyView.setImageResource(R.drawable.ic_checkbox_selected);
        } else {
            checkedBodyView.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
        // isChecked always matches the icon just set; the checkbox click handler reads it to work
        // out the next state.
        this.isChecked = checked;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setMessageInfoDetailsView() {
        // Ack rule: the button is hidden and then shown again only when selectionMode is not 1,
        // acks are allowed, the message requires one, a delivery report exists and its status is
        // not 3. For example, a report with status 3 keeps it hidden.
        super.setMessageInfoDetailsView();
        ackButton.setVisibility(GONE);
        if (selectionMode != 1) {
            if (STWMessagingManager.getInstance().isMessageRequireAckAllowed(getContext())) {
                if (message != null && ((MgmMessage) message).isRequiresAck()) {
                    MessageDeliveryReport report = STWMessagingManager.getInstance()
                            .getDeliveryReportForIncomingMessage(getContext(), message.getId());
                    if (report != null) {
                        // show the ack button unless the delivery status is 3
                        if (3 != report.getMessageDeliveryStatus()) {
                            ackButton.setVisibility(VISIBLE);
                            ackButton.setOnClickListener(ackClickListener);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets message item.
     *
     * @param messageItem           the message item
     * @param showDateSeparator     the show date separator
     * @param activityHost          the activity host
     * @param selectionMode         the selection mode
     * @param searchText            the search text
     * @param clusterType           the cluster type
     * @param isOtherUserInTheCLuser the is Other UserInTheCLuser
     * @param callback              the callback
     */
    @Override
    public void setMessageItem(@Nullable BaseMessage messageItem, boolean showDateSeparator,
                               @Nullable MessageActivity.MessageActivityMode activityHost,
                               int selectionMode, @Nullable String searchText,
                               @Nullable ClusteredItemsRecyclerViewAdapter.ClusterType clusterType,
                               boolean isOtherUserInTheCLuser, @Nullable MessageSelectionListener callback) {
        // The base class binds the message first; selectionMode is then stored again because the
        // listeners and refreshes of this class read that field.
        super.setMessageItem(messageItem,
                showDateSeparator, activityHost, selectionMode, searchText, clusterType,
                isOtherUserInTheCLuser, callback);
        this.selectionMode = selectionMode;

        // Bubble colors by sub type: 1 uses the critical color with white text; 2 and 3 depend on
        // the alert level; 4 uses the ambient listening color with white text; any other value, or
        // a null message, removes the background and uses the theme's primary text color.
        if (messageItem != null && messageItem.getMessageSubType() == 1) {
            int backColor = ContextCompat.getColor(getContext(), R.color.geolocation_emergency_critical_contact_item_bg_color);
            bottomLayout.setBackgroundResource(R.drawable.background_message_container);
            // SRC_ATOP tints only the opaque pixels of the container drawable, so the bubble keeps
            // its shape and takes the color.
            bottomLayout.getBackground().setColorFilter(backColor, PorterDuff.Mode.SRC_ATOP);
            bodyTextView.setTextColor(Color.WHITE);
        } else if (messageItem != null && (messageItem.getMessageSubType() == 2
                || messageItem.getMessageSubType() == 3)) {
            // Alert levels for sub types 2 and 3: level 3 gives the urgent color with black text,
            // levels 1 and 4 the critical color and level 2 the severe color, both with white
            // text.
            MgmMessage mgmMessage = (MgmMessage) messageItem;
            if (mgmMessage.getEmergencyAlertLevel() == 3) {
                int backColor = ContextCompat.getColor(getContext(), R.color.geolocation_emergency_urgent_contact_item_bg_color);
                bottomLayout.setBackgroundResource(R.drawable.background_message_container);
                bottomLayout.getBackground().setColorFilter(backColor, PorterDuff.Mode.SRC_ATOP);
                bodyTextView.setTextColor(Color.BLACK);
            } else if (mgmMessage.getEmergencyAlertLevel() == 1 || mgmMessage.getEmergencyAlertLevel() == 4) {
                int backColor = ContextCompat.getColor(getContext(), R.color.geolocation_emergency_critical_contact_item_bg_color);
                bottomLayout.setBackgroundResource(R.drawable.background_message_container);
                bottomLayout.getBackground().setColorFilter(backColor, PorterDuff.Mode.SRC_ATOP);
                bodyTextView.setTextColor(Color.WHITE);
            } else if (mgmMessage.getEmergencyAlertLevel() == 2) {
                int backColor = ContextCompat.getColor(getContext(), R.color.geolocation_emergency_severe_contact_item_bg_color);
                bottomLayout.setBackgroundResource(R.drawable.background_message_container);
                bottomLayout.getBackground().setColorFilter(backColor, PorterDuff.Mode.SRC_ATOP);
                bodyTextView.setTextColor(Color.WHITE);
            }
        } else if (messageItem != null && messageItem.getMessageSubType() == 4) {
            // emergency ambient listening
            STWLoggerHelper.LOGGER.d(new Pair<>("MessageReceiveView", "handleMessageEmergencyAlertView"), "CUSTOM_VIEW", "MessageSubType = SUBTYPE_EMERGENCY_AMBIENT_LISTENING");
            int backColor = ContextCompat.getColor(getContext(), R.color.emergency_ambient_listening_call_bg_color);
            bottomLayout.setBackgroundResource(R.drawable.background_message_container);
            bottomLayout.getBackground().setColorFilter(backColor, PorterDuff.Mode.SRC_ATOP);
            bodyTextView.setTextColor(Color.WHITE);
        } else {
            bottomLayout.setBackground(null);
            bodyTextView.setTextColor(ThemeColorHelper.getColorFromAttr(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText));
        }

        // The ack button is decided again below, with the same rule as setMessageInfoDetailsView
        // but for the message passed in.
        ackButton.setVisibility(GONE);
        if (selectionMode == 1) {
            STWLoggerHelper.LOGGER.d(new Pair<>("MessageReceiveView", "setMessageItem"), "CUSTOM_VIEW", "Current mode is MODE_SELECT");
            if (messageItem != null) {
                MgmMessage mgmMessage = (MgmMessage) messageItem;
                String messageBody = mgmMessage.getBody();
                String attachernt = mgmMessage.getAttachmentId();
                // In selectionMode 1 a message with neither a body nor an attachment gets no
                // checkbox; any other message shows one in the checkedBody state.
                if (StringUtils.isEmpty(messageBody) && StringUtils.isEmpty(attachernt)) {
                    setVisibiltyBodyImageview(false);
                } else {
                    setVisibiltyBodyImageview(true);
                    setCheckedBodyImageView(checkedBody);
                }
            }
        } else {
            // Outside selectionMode 1 the checkbox is hidden, and hiding it also resets isChecked
            // to false.
            setVisibiltyBodyImageview(false);
            if (STWMessagingManager.getInstance().isMessageRequireAckAllowed(getContext())) {
                if (messageItem != null && ((MgmMessage) messageItem).isRequiresAck()) {
                    MessageDeliveryReport report = STWMessagingManager.getInstance().getDeliveryReportForIncomingMessage(getContext(),
                            messageItem.getId());
                    if (report != null) {
                        if (3 != report.getMessageDeliveryStatus()) {
                            ackButton.setVisibility(VISIBLE);
                            ackButton.setOnClickListener(ackClickListener);
                        }
                    }
                }
            }
        }
        // Manage the padding between the message state and the message view (body, attachment view)
        ThreadItem threadItem = STWMessagingManager.getInstance().getConversationById(getContext(), message.getThreadId());

        // Padding by thread type. Thread type 0 clears the paddings of all four containers, and
        // type 2 starts the sender name lookup. In selectionMode 1, type 0 also pads the state
        // view on the left by the checkbox width; a checkbox with a layout width of 48 px gives a
        // left padding of 48.
        if (this.selectionMode != 1) {
            if (threadItem != null && threadItem.getThreadType() == 0) {
                containerLayout.setPadding(0, 0, 0, 0);
                attachmentContainer.setPadding(0, 0, 0, 0);
                stateView.setPadding(0, 0, 0, 0);
                topLayout.setPadding(0, 0, 0, 0);
            } else if (threadItem != null && threadItem.getThreadType() == 2) {
                stateView.setPadding(0, 0, 0, 0);
                updateRecipientNameAndIcon();
            }
        } else {
            // Only the width is read from these params; the checkbox layout itself is left as it
            // is.
            ViewGroup.LayoutParams layoutParams = checkedBodyView.getLayoutParams();
            if (threadItem != null && threadItem.getThreadType() == 0) {
                containerLayout.setPadding(0, 0, 0, 0);
                topLayout.setPadding(0, 0, 0, 0);
                attachmentContainer.setPadding(0, 0, 0, 0);
                stateView.setPadding(layoutParams.width, 0, 0, 0);
            } else if (threadItem != null && threadItem.getThreadType() == 2) {
                updateRecipientNameAndIcon();
            }
        }
        // search mode
        if (selectionMode == 2 && messageItem != null) {
            // In search mode (selectionMode 2) every occurrence of searchText in a non-empty body
            // is highlighted; the cast assumes the body view is a CustomFontTextView.
            STWLoggerHelper.LOGGER.d(new Pair<>("MessageReceiveView", "setMessageItem"), "CUSTOM_VIEW", "Current mode is MODE_SEARCH");
            String body = ((MgmMessage) messageItem).getBody();
            if (!StringUtils.isEmpty(body)) {
                CustomFontTextView customFontTextView = (CustomFontTextView) bodyTextView;
                ViewHelper.highlightAllOccurrences(customFontTextView, searchText,
                        MainApplication.getContext());
            }
        }

        // displayName is true only for thread type 2, the group case that shows the replyer name
        // and icon.
        ThreadItem currentThread = STWMessagingManager.getInstance().getConversationById(getContext(), message.getThreadId());
        boolean displayName = false;
        // Display name if the message is a group message
        if (currentThread != null && currentThread.getThreadType() == 2) {
            displayName = true;
        }
        // This reflects whatever showUnreadSeparator or hideUnreadSeparator last set on the
        // container; when it is visible, rows get the larger separator margin.
        boolean hasDateSeparator = unreadSeparatorContainer.getVisibility() == VISIBLE;

        // The casts assume topLayout sits in a RelativeLayout and the name container in a
        // LinearLayout; only topMargin is changed before the params are set back.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        LinearLayout.LayoutParams replyerLayoutParams = (LinearLayout.LayoutParams) replyerNameContainer.getLayoutParams();
        // NOT_CLUSTERED shows the avatar image, and in group threads the name and icon with
        // separator margins. Without a name, the separator margin is used when another user is in
        // the cluster or the separator shows; otherwise the plain not-clustered margin applies.
        if (ClusteredItemsRecyclerViewAdapter.ClusterType.NOT_CLUSTERED.equals(clusterType)) {
            imageView.setVisibility(VISIBLE);
            if (displayName) {
                replyerNameContainer.setVisibility(VISIBLE);
                replyerIconView.setVisibility(VISIBLE);
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_with_separator_margin);
                replyerLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_with_separator_margin);
            } else {
                replyerNameContainer.setVisibility(GONE);
                replyerIconView.setVisibility(GONE);
                // For example, a non-group row right under a visible unread separator gets the
                // separator margin, while the same row without it gets the smaller not-clustered
                // margin.
                if (isOtherUserInTheCLuser || hasDateSeparator) {
                    layoutParams.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_with_separator_margin);
                } else
                    layoutParams.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_margin);
            }
        } else if (ClusteredItemsRecyclerViewAdapter.ClusterType.CLUSTERED_WITH_PREVIOUS.equals(clusterType)) {
            // CLUSTERED_WITH_PREVIOUS never repeats the name; in group threads the icon still
            // shows. The margin is the tight clustered one unless the separator is visible.
            imageView.setVisibility(VISIBLE);
            replyerNameContainer.setVisibility(GONE);
            if (displayName) {
                replyerIconView.setVisibility(VISIBLE);
            } else {
                replyerIconView.setVisibility(GONE);
            }
            if (hasDateSeparator) {
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_with_separator_margin);
            } else {
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.inter_clustered_message_margin);
            }
        } else if (ClusteredItemsRecyclerViewAdapter.ClusterType.CLUSTERED_WITH_NEXT.equals(clusterType)) {
            // INVISIBLE keeps the image's space in the layout, so the bubble stays aligned with
            // its neighbours even though no avatar image is drawn.
            imageView.setVisibility(INVISIBLE);
            if (displayName) {
                replyerNameContainer.setVisibility(VISIBLE);
                replyerIconView.setVisibility(INVISIBLE);
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_with_separator_margin);
                replyerLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_with_separator_margin);
            } else {
                replyerNameContainer.setVisibility(GONE);
                replyerIconView.setVisibility(GONE);
                if (isOtherUserInTheCLuser || hasDateSeparator) {
                    layoutParams.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_with_separator_margin);
                } else
                    layoutParams.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_margin);
            }
        } else {
            // This branch also handles a null clusterType. The name is hidden and the icon space
            // is kept only in group threads, with the same margin rule as CLUSTERED_WITH_PREVIOUS.
            imageView.setVisibility(INVISIBLE);
            replyerNameContainer.setVisibility(GONE);
            if (displayName) {
                replyerIconView.setVisibility(INVISIBLE);
            } else {
                replyerIconView.setVisibility(GONE);
            }
            if (hasDateSeparator) {
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.inter_not_clustered_message_with_separator_margin);
            } else {
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.inter_clustered_message_margin);
            }
        }

        // The changed params are set back on both views, which asks for a new layout so the new
        // top margins are applied.
        topLayout.setLayoutParams(layoutParams);
        replyerNameContainer.setLayoutParams(replyerLayoutParams);
    }

    /**
     * Set to visible or invisible the selected body view.
     *
     * @param visible whether it must be visible or not.
     */
    public void setVisibiltyBodyImageview(boolean visible) {
        // Showing the checkbox leaves isChecked alone; only hiding it clears the selection.
        if (visible) {
            checkedBodyView.setVisibility(VISIBLE);
        } else {
            checkedBodyView.setVisibility(GONE);
            // A hidden checkbox can never count as checked, so rows leaving selectionMode 1 start
            // unchecked the next time they are shown.
            setCheckedBodyImageView(false); // reset the selection
        }
    }

    /**
     * Display the Recipient information name and icon in background.
     */
    public static class RecipientInfoTask extends WeakActivityTask {

        /**
         * The recipient address
         */
        public String recipientAddress;

        /**
         * Instantiates a new recipient information task.
         *
         * @param messageReceiveView the message receive view
         */
        public RecipientInfoTask(MessageReceiveView messageReceiveView) {
            // The view is passed to WeakActivityTask and read back through getReference(), which
            // onPostExecute checks for null before touching any view.
            super(messageReceiveView);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The only parameter is the sender address given to execute by
            // updateRecipientNameAndIcon; it is kept for the fallback display in onPostExecute.
            recipientAddress = (String) params[0];

            STWLoggerHelper.LOGGER.d(new Pair<>("MessageReceiveView", "setMessageReceiveRecipientNameAndIcon"),
                    "CUSTOM_VIEW", "Refresh recipients name and icon task started");
            String normalizedNumber = PhoneNumberUtils.normalizeNumber(MainApplication.getContext(), recipientAddress);
            // An address that already holds "+" uses the normalized form, while any other gets "+"
            // prepended to the normalized form. For example "33612345678"
            // is looked up as "+33612345678".
            String phoneNumber = recipientAddress.contains("+") || normalizedNumber == null ? normalizedNumber : new StringBuilder().append("+").append(normalizedNumber).toString();
            // If normalization gives null, phoneNumber is null too, and the lookup below receives
            // null.
            STWContactManager contactManager = STWContactManager.getInstance();
            PhoneItem phoneItem = contactManager.getPhoneByNumber(MainApplication.getContext(), phoneNumber);

            // The result is a PhoneItem or null; onPostExecute treats null as an unknown sender.
            return phoneItem;
        }

        @Override
        public void onPostExecute(Object result) {
            PhoneItem phoneItem = (PhoneItem) result;
            STWLoggerHelper.LOGGER.d(new Pair<>("MessageReceiveView", "setMessageReceiveRecipientNameAndIcon"),
                    "CUSTOM_VIEW", "Refresh recipients name and icon task finished");
            // The reference can be gone once the view is released, and a sender with no PhoneItem
            // gets the formatted raw address, the generic icon and no guest styling.
            if (getReference() == null) {
                return;
            }
            if (phoneItem == null) {
                MessageReceiveView view = (MessageReceiveView) getReference();
                view.replyerIconView.setBorder(0);
                view.getGuestLabel().setVisibility(GONE);
                view.replyerNameView.setTextColor(ThemeColorHelper.getColorFromAttr(view.getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText));
                view.replyerIconView.setImageResource(R.drawable.contact_generic_man_4);
                view.replyerNameView.setText(ContactIconUtils.formatDisplayName(PhoneNumberUtils.formatNumber(view.getContext(), recipientAddress)));
                return;
            }

            // For a known phone, the display name is used only when a single contact matches;
            // otherwise the formatted raw address becomes the name.
            ContactItem contactItem = STWContactManager.getInstance().
                    getSingleContactByPhoneItem(MainApplication.getContext(), phoneItem);
            String name = null;
            if (contactItem != null) {
                name = STWContactManager.getInstance().getDisplayName(((MessageReceiveView) getReference()).getContext(), phoneItem);
            }
            if (name == null) {
                name = PhoneNumberUtils.formatNumber(((MessageReceiveView) getReference()).getContext(), recipientAddress);
            }
            // Guest contacts get the external user color as the icon border and name color, and
            // the guest label is shown; other contacts get no border, the theme text color and no
            // label. The contact picture is then loaded into the icon; without a contact the
            // generic icon is used.
            if (contactItem != null) {
                int color;
                if (contactItem.isGuest()) {
                    color = ContextCompat.getColor(((MessageReceiveView) getReference()).getContext(), R.color.externalUserColor);
                    ((MessageReceiveView) getReference()).replyerIconView.setBorder(color);//we display the border
                    ((MessageReceiveView) getReference()).getGuestLabel().setVisibility(VISIBLE);//we display the label GUEST
                } else {
                    color = ThemeColorHelper.getColorFromAttr(((MessageReceiveView) getReference()).getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText);
                    ((MessageReceiveView) getReference()).replyerIconView.setBorder(0);//we do not display the border
                    ((MessageReceiveView) getReference()).getGuestLabel().setVisibility(GONE);//we do not display the label GUEST
                }
                ((MessageReceiveView) getReference()).replyerNameView.setTextColor(color);
                // The default icon resources are passed to the picture loader, which uses them for
                // contacts that have no picture of their own.
                DefaultContactIconResources contactIconResources = ContactUtil.getDefaultIconResources(((MessageReceiveView) getReference()).getContext());

                STWContactManager.getInstance().loadContactPicture(
                        ((MessageReceiveView) getReference()).getContext(), DialogHelper.forView((View) getReference()),
                        ((MessageReceiveView) getReference()).replyerIconView, contactItem, contactIconResources);
            } else {
                ((MessageReceiveView) getReference()).replyerIconView.setImageResource(R.drawable.contact_generic_man_4);
            }
            ((MessageReceiveView) getReference()).replyerNameView.setText(ContactIconUtils.formatDisplayName(name));
        }
    }
}
