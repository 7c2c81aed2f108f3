/*
 * One Function1 class serves four result handlers of the notification message popup, chosen by
 * kind. Kind 0 restores a loaded draft into the composer, 1 drops a deleted message, 2 appends a
 * newly loaded message and rebuilds the pager, and any other kind fills the sender header from a
 * conversation. They share the activity's message list, currentPosition and messageCount; the
 * group header reads the message at currentPosition, which kind 2 sets. Each branch returns the
 * Kotlin Unit value, except kind 2 after adding a message, which returns null.
 */
package app.callbacks;

import android.util.Pair;

import app.config3.ContactImageKtKt;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import logging.LogHelper;
import app.util.PhoneNumberHelper;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import app.util.StringUtils;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.messaging.util.AttachmentUtilKt;
import com.dormeren.smartms.ui.activity.NotificationMessagePopupActivity;

import java.util.ArrayList;

public final class NotificationPopupCallback implements Function1 {
    /**
     * Fixed per instance, so each use site builds its own instance with the kind it needs.
     */
    public final int kind;
    public final NotificationMessagePopupActivity activity;

    public NotificationPopupCallback(NotificationMessagePopupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        NotificationMessagePopupActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                STWBaseMessage draft = (STWBaseMessage) obj;
                if (draft != null) {
                    STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                    delegate.i(Pair.create("NotificationMessagePopupActivity", "onPostExecute"), "MESSAGE",
                            "Message is an instance of Mgm Message");
                    // A non-null draft is always treated as an MGM message; any other
                    // STWBaseMessage subtype fails this cast with ClassCastException.
                    STWMGMMessage mgmMessage = (STWMGMMessage) draft;
                    String body = mgmMessage.getBody();
                    // Text wins over attachments: a draft with both a body and a voice attachment
                    // restores only the body, and the attachment is read only when the body is
                    // empty.
                    if (!StringUtils.isEmpty(body)) {
                        LogHelper.logValue("clearContentView ! draftBody = ", body, delegate,
                                Pair.create("NotificationMessagePopupActivity", "onPostExecute"), "MESSAGE");
                        activity.composerView.setContent(body);
                    } else {
                        STWBaseAttachment attachment = mgmMessage.getAttachment();
                        if (attachment != null) {
                            delegate.d(Pair.create("NotificationMessagePopupActivity", "onPostExecute"), "MESSAGE",
                                    "Draft attachment id is : " + attachment);
                            // type 15 is a voice message
                            if (attachment.getType() != null && attachment.getType().intValue() == 15) {
                                // The voice attachment is converted to the composer's Attachment
                                // model before being set. Other attachment types, or one with no
                                // type, are left out of the composer.
                                Attachment voiceAttachment = AttachmentUtilKt.INSTANCE.stwBaseAttachmentToAttachment(mgmMessage.getAttachment());
                                activity.composerView.setAttachment(voiceAttachment);
                            } else {
                                delegate.i(Pair.create("NotificationMessagePopupActivity", "onPostExecute"),
                                        "MESSAGE",
                                        "Attachment is not a voice message no need to set it in the composer !");
                            }
                        }
                    }
                } else {
                    // A null result is the empty-draft case: the composer is reset and the event
                    // is logged.
                    activity.composerView.resetView();
                    STWLoggerHelper.LOGGER.i(Pair.create("NotificationMessagePopupActivity", "onPostExecute"),
                            "MESSAGE", "Empty draft message");
                }
                return unit;
            }
            case 1: {
                STWBaseMessage deleted = (STWBaseMessage) obj;
                if (deleted != null) {
                    // remove(Object) matches by equals, so the deleted message must compare equal
                    // to the stored instance; a null result leaves the list and view alone.
                    activity.messages.remove(deleted);
                    activity.refreshMessages(Boolean.FALSE);
                }
                return unit;
            }
            case 2: {
                STWBaseMessage message = (STWBaseMessage) obj;
                STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                delegate.d(Pair.create("NotificationMessagePopupActivity", "initResolver"), "MESSAGE",
                        "message = " + message);
                // A null message closes the popup; the list and pager are not touched.
                if (message == null) {
                    delegate.w(Pair.create("NotificationMessagePopupActivity", "initResolver"), "MESSAGE",
                            "mBaseMessageList is empty");
                    activity.finish();
                } else {
                    // The list is created lazily, on the first loaded message.
                    if (activity.messages == null) {
                        activity.messages = new ArrayList<>();
                    }
                    activity.messages.add(message);
                    // messageCount and currentPosition are both derived from the new size, so the
                    // pager lands on the newest message. For example, the third message gives
                    // count 3 and position 2.
                    activity.currentPosition = (activity.messageCount = activity.messages.size()) - 1;
                    // A fresh adapter is built over the same list on every load, and it is stored
                    // on the activity as well as set on the view pager.
                    MessagePagerAdapter adapter = activity.pagerAdapter = new MessagePagerAdapter(activity.getSupportFragmentManager(), activity.messages, activity.adapterListener);
                    activity.viewPager.setAdapter(adapter);
                    activity.refreshMessages(Boolean.FALSE);
                    unit = null;
                }
                return unit;
            }
            default:
                STWConversation thread = (STWConversation) obj;
                // Only conversation types 0, 1 and 2 change the header; any other type leaves it
                // as it was.
                switch (thread.getConversationType()) {
                    case 0:
                        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                        delegate.d(Pair.create("NotificationMessagePopupActivity", "invalidateActionBar"), "MESSAGE", "Thread type : THREAD_TYPE_ONE_TO_ONE");
                        STWSingleContact firstRecipient = thread.getRecipientOneToOne();
                        activity.senderContainer.setVisibility(0);
                        // The sender name is set only when the one-to-one recipient is known.
                        // Otherwise only the fallback avatar changes, and the name keeps its
                        // earlier text.
                        if (firstRecipient != null) {
                            ContactImageKtKt.displayContact(activity.senderAvatar, firstRecipient);
                            String contactDisplayName = firstRecipient.getDisplayName();
                            LogHelper.logValue("displayName : ", contactDisplayName, delegate, Pair.create("NotificationMessagePopupActivity", "invalidateActionBar"), "MESSAGE");
                            activity.senderName.setText(contactDisplayName);
                        } else {
                            activity.senderAvatar.setImageResource(2131230970);
                        }
                        // The subtitle shows the recipient's phone number whether or not a contact
                        // was found.
                        activity.senderSubtitle.setText(thread.getRecipientOneToOnePhoneNumber());
                        break;
                    case 1:
                        STWLoggerHelper.LOGGER.d(Pair.create("NotificationMessagePopupActivity", "invalidateActionBar"), "MESSAGE", "Thread type : THREAD_TYPE_ONE_TO_MANY");
                        activity.senderAvatar.setImageResource(2131231458);
                        activity.senderContainer.setVisibility(0);
                        activity.senderName.setText(thread.getConversationName());
                        // 8 is View.GONE: one-to-many conversations show no subtitle.
                        activity.senderSubtitle.setVisibility(8);
                        break;
                    case 2:
                        STWLoggerHelper.LOGGER.d(Pair.create("NotificationMessagePopupActivity", "invalidateActionBar"), "MESSAGE", "Thread type : THREAD_TYPE_GROUP");
                        activity.senderAvatar.setImageResource(2131231458);
                        String throughParticipant = thread.getConversationName();
                        boolean userAvailableSettingsAllowed = STWAccountSettings.getInstance().isUserAvailabilityAllowed(activity);
                        // The avatar badge is visible (0) only when the conversation has
                        // isAvailableOnlyRecipientActive set and the account settings allow user
                        // availability. If either is false, it is gone (8).
                        if (!thread.isAvailableOnlyRecipientActive() || !userAvailableSettingsAllowed) {
                            activity.avatarBadge.setVisibility(8);
                        } else {
                            activity.avatarBadge.setVisibility(0);
                        }
                        activity.senderContainer.setVisibility(0);
                        activity.senderName.setText(throughParticipant);
                        // The subtitle comes from the message currently shown, so currentPosition
                        // must be a valid index in the list; kind 2 sets it to the last entry.
                        if (activity.messages != null && !activity.messages.isEmpty()) {
                            STWBaseMessage message = (STWBaseMessage) activity.messages.get(activity.currentPosition);
                            // Message type 1 is handled as an MGM message. For other types, or an
                            // empty sender number, the subtitle keeps its earlier text.
                            if (message.getMessageType() == 1) {
                                STWMGMMessage mgmMessage = (STWMGMMessage) message;
                                if (!StringUtils.isEmpty(mgmMessage.getSenderPhoneNumber())) {
                                    // The sender phone's display name, or the number in national format when the phone has none.
                                    String senderNumber = mgmMessage.getSenderPhoneNumber();
                                    STWContactManager contactManager = STWContactManager.getInstance();
                                    String senderDisplayName = contactManager.getDisplayName(activity, contactManager.getPhoneByNumber(activity, senderNumber));
                                    activity.senderSubtitle.setText(senderDisplayName != null ? senderDisplayName : PhoneNumberHelper.toNationalFormat(activity, senderNumber));
                                }
                            }
                        }
                        break;
                }
                return unit;
        }
    }
}
