/*
 * Serves as a Kotlin one-argument function whose behaviour depends on kind. Kind 0 takes a
 * conversation and fills the message pager fragment passed as payload. It builds the body text,
 * sometimes replacing it with a sender-and-attachment summary, then attaches a cached or newly
 * created attachment view and finally decides on the acknowledge button. Kind 1 forwards the flag,
 * a completion callback and a message request builder to
 * CreateConversationViewModel.configureMessageRequest and returns its result. Any other kind
 * passes the flag and a business error to an optional two-argument callback.
 */
package app.settings;

import logging.LogHelper;
import android.content.Context;
import android.provider.Settings;
import android.text.SpannableString;
import android.util.Pair;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest;
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.messaging.viewmodel.CreateConversationViewModel;
import com.dormeren.smartms.messaging.viewmodel.MessagePagerUIState;
import com.dormeren.smartms.ui.view.attachment.AttachmentNotAvailableReceiveView;
import com.dormeren.smartms.ui.view.attachment.AttachmentNotAvailableSendView;
import com.dormeren.smartms.ui.view.attachment.BaseAttachmentTransactionReceiveView;
import com.dormeren.smartms.ui.view.attachment.BaseAttachmentTransactionSendView;
import com.dormeren.smartms.ui.view.attachment.BaseAttachmentTransactionView;
import com.dormeren.smartms.ui.view.attachment.BaseAttachmentView;

import androidx.fragment.app.FragmentActivity;

import app.attachment5.AttachmentViewMode;
import app.attachment5.AttachmentViewRegistry;
import app.config7.AppConfig;
import app.format.StringHelper;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import preferences.PreferenceHelper;
import app.util.EmojiSpanner;
import app.util.StringUtils;

import java.util.Locale;

public final class MessageViewBinder implements Function1 {
    /**
     * Picks the branch in invoke and fixes what payload and arg must be. Kind 0 needs a
     * MessagePagerFragment with an STWConversation, kind 1 a CompletionCallback with a
     * MessageRequest.Builder, and any other kind a nullable Function2 with a MyBusinessError. A
     * mismatch fails with ClassCastException.
     */
    public final int kind;
    public final Object payload;
    /**
     * In kind 0, true forces the summary text in place of the message body. In the other kinds it
     * is passed through as the first argument.
     */
    public final boolean flag;

    public MessageViewBinder(Object p, boolean f, int k) {
        kind = k;
        payload = p;
        flag = f;
    }

    @Override
    public final Object invoke(Object arg) {

        Unit res = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                STWConversation stwConversation = (STWConversation) arg;
                MessagePagerFragment mf = (MessagePagerFragment) payload;

                STWLoggerHelper.LOGGER.d(Pair.create("MessagePagerFragment", "setMessageText"), "CUSTOM_VIEW", "stwConversation = " + stwConversation);
                STWBaseAttachment stwBaseAttachment = ((STWMGMMessage) mf.message).getAttachment();
                String messageToBeDisplayed = ((STWMGMMessage) mf.message).getBody();
                String messageSenderName = "";
                // The summary replaces the body when flag is set or when the secure setting
                // lock_screen_allow_private_notifications reads 0. A missing setting yields the
                // default -1 and keeps the real body.
                if (flag || (mf.getContext() != null && Settings.Secure.getInt(mf.getContext().getContentResolver(),
                        "lock_screen_allow_private_notifications", -1) == 0)) {
                    STWLoggerHelper.LOGGER.d(Pair.create("MessagePagerFragment", "setMessageText"), "CUSTOM_VIEW", "attachment = " + stwBaseAttachment);
                    String messageId = mf.message.getMessageId().toString();
                    // Without a context, or when no sender number is found, the sender name stays
                    // empty and the summary is still built with an empty name.
                    if (mf.getContext() != null) {
                        String messageDestinationNumber = STWMessagingManager.getInstance().getMessageSender(mf.getContext(), messageId);
                        if (!StringUtils.isEmpty(messageDestinationNumber)) {
                            // The sender number is resolved to a contact by its international
                            // form, and that contact's display name becomes the leading part of
                            // the summary.
                            STWContact stwContact = STWContactApi.INSTANCE.getContactByInternationalPhoneNumber(mf.getContext(), messageDestinationNumber);
                            STWLoggerHelper.LOGGER.d(Pair.create("MessagePagerFragment", "setMessageText"), "CUSTOM_VIEW", "display name  = " + stwContact.getDisplayName());
                            messageSenderName = stwContact.getDisplayName();
                        } else {
                            STWLoggerHelper.LOGGER.e(Pair.create("MessagePagerFragment", "getMessageSenderName"), "CUSTOM_VIEW", "MessageDelivery is null for current message");
                        }
                    }
                    STWLoggerHelper.LOGGER.d(Pair.create("MessagePagerFragment", "setMessageText"), "CUSTOM_VIEW", StringFormatter.concat("body = ", messageToBeDisplayed, " messageSenderName = ", messageSenderName));

                    if (stwBaseAttachment != null) {

                        // Conversation type 2 adds a prefix made of a fixed string followed by the
                        // conversation name. For other types the prefix stays empty, and the
                        // attachment format string gets an empty argument.
                        int type = stwConversation.getConversationType();
                        String conversationName = stwConversation.getConversationName();
                        String prefixAttachment = "";
                        String attachMsg = null;
                        if (mf.getContext() != null) {
                            if (type == 2) {
                                prefixAttachment = mf.getContext().getString(2132018565) + conversationName;
                            }

                            // Each listed attachment type picks its own format string. A null
                            // type, or one not listed, leaves attachMsg null.
                            if (stwBaseAttachment.getType() != null) {
                                switch (stwBaseAttachment.getType()) {
                                    case 1:
                                        attachMsg = String.format(mf.getContext().getString(2132018566), prefixAttachment);
                                        break;
                                    case 2:
                                        attachMsg = String.format(mf.getContext().getString(2132018572), prefixAttachment);
                                        break;
                                    case 3:
                                        attachMsg = String.format(mf.getContext().getString(2132018560), prefixAttachment);
                                        break;
                                    case 4: {
                                        STWLocationAttachment stwLocationAttachment = (STWLocationAttachment) stwBaseAttachment;
                                        // Location attachments use a different string when the
                                        // list holds more than one location. A null list, or one
                                        // with zero or one entries, gets the single-location
                                        // string.
                                        attachMsg = stwLocationAttachment.getLocationsList() != null
                                                && stwLocationAttachment.getLocationsList().size() > 1
                                                ? String.format(mf.getContext().getString(2132017920), prefixAttachment)
                                                : String.format(mf.getContext().getString(2132018568), prefixAttachment);
                                        break;
                                    }
                                    case 5:
                                        attachMsg = String.format(mf.getContext().getString(2132018571), prefixAttachment);
                                        break;
                                    case 7:
                                        attachMsg = String.format(mf.getContext().getString(2132018562), prefixAttachment);
                                        break;
                                    case 9:
                                        attachMsg = String.format(mf.getContext().getString(2132018563), prefixAttachment);
                                        break;
                                    case 10:
                                        attachMsg = String.format(mf.getContext().getString(2132018564), prefixAttachment);
                                        break;
                                    case 12:
                                        attachMsg = String.format(mf.getContext().getString(2132018567), prefixAttachment);
                                        break;
                                    case 15:
                                        attachMsg = String.format(mf.getContext().getString(2132018561), prefixAttachment);
                                        break;
                                    case 16:
                                        attachMsg = String.format(mf.getContext().getString(2132018569), prefixAttachment);
                                        break;
                                    default:
                                        attachMsg = null;
                                        break;
                                }
                            }
                        }
                        // Arguments are used in order, sender name first and attachment text
                        // second, separated by one space.
                        messageToBeDisplayed = String.format("%1s %2s", messageSenderName, attachMsg);
                        STWLoggerHelper.LOGGER.d(Pair.create("MessagePagerFragment", "setMessageText"), "CUSTOM_VIEW", "body = " + messageToBeDisplayed);
                    } else if (stwConversation.getConversationType() == 2) {
                        String groupName = mf.getContext().getString(2132018565) + stwConversation.getConversationName();
                        String attachMsg = String.format(mf.getContext().getString(2132018570), groupName);
                        messageToBeDisplayed = String.format("%1s %2s", messageSenderName, attachMsg);
                        STWLoggerHelper.LOGGER.d(Pair.create("MessagePagerFragment", "setMessageText"), "CUSTOM_VIEW", "body = " + messageToBeDisplayed);
                    } else {
                        String attachMsg = String.format(mf.getContext().getString(2132018570), "");
                        messageToBeDisplayed = String.format("%1s %2s", messageSenderName, attachMsg);
                        STWLoggerHelper.LOGGER.d(Pair.create("MessagePagerFragment", "setMessageText"), "CUSTOM_VIEW", "body = " + messageToBeDisplayed);
                    }
                }
                // An empty result, whether from the body or the summary, hides the text view.
                // Otherwise emoji codes are turned into spans and the text is centred, which the
                // attachment step below may change to start alignment.
                if (StringUtils.isEmpty(messageToBeDisplayed)) {
                    mf.bodyText.setVisibility(View.GONE);
                } else {
                    SpannableString emojiSpannableString = EmojiSpanner.replaceWithEmojis(mf.getContext(), messageToBeDisplayed);
                    mf.bodyText.setText(emojiSpannableString);
                    mf.bodyText.setVisibility(View.VISIBLE);
                    mf.bodyText.setGravity(Gravity.CENTER);
                }

                // Breaking out of this block ends only the attachment handling, so the
                // acknowledge-button check below still runs.
                attachmentViews:
                {
                    if (mf.getContext() != null) {
                        if (mf.attachmentView != null) {
                            // An Android view can have only one parent. The previous attachment
                            // view, possibly a cached instance still attached, is therefore
                            // detached before a view is added to the container again.
                            ViewGroup attachementViewParent = (ViewGroup) mf.attachmentView.getParent();
                            if (attachementViewParent != null)
                                attachementViewParent.removeView(mf.attachmentView);
                        }

                        STWBaseAttachment stwAttachment = ((STWMGMMessage) mf.message).getAttachment();
                        // Attachments stay hidden when this preference is set, and when it was
                        // never set it defaults to AppConfig.enableSpamFilter.
                        boolean hideAttachment = PreferenceHelper.get(mf.getContext())
                                .getBoolean("setting_notification_message_text_not_display", AppConfig.enableSpamFilter);
                        if (stwAttachment != null && !hideAttachment
                                && Settings.Secure.getInt(mf.getContext().getContentResolver(),
                                "lock_screen_allow_private_notifications", -1) != 0) {

                            // A null type becomes -1, which matches none of the special cases
                            // below.
                            int stwAttachmentType = stwAttachment.getType() != null ? stwAttachment.getType() : -1;

                            // 12 is the link attachment type
                            if (stwAttachmentType == 12) {
                                STWLoggerHelper.LOGGER.d(Pair.create("MessagePagerFragment", "setAttachmentViews"), "CUSTOM_VIEW", "Attachment type is TYPE_LINK");
                                // A link attachment is shown only at status 1. Any other status
                                // hides the container and clears the view reference without
                                // touching the cache.
                                if (stwAttachment.getStatus().intValue() != 1) {
                                    STWLoggerHelper.LOGGER.d(Pair.create("MessagePagerFragment", "setAttachmentViews"), "CUSTOM_VIEW", "Attachment status is different from STATUS_DOWNLOAD_FINISHED");
                                    mf.messageContainer.setVisibility(View.GONE);
                                    mf.attachmentView = null;
                                    break attachmentViews;
                                }
                            }

                            String message = ((STWMGMMessage) mf.message).getBody();
                            mf.messageContainer.setVisibility(View.VISIBLE);
                            // The body scroll area is hidden when the body is empty, or when a
                            // link attachment's body, lowercased with the default locale, matches
                            // a web URL as a whole. Otherwise the body is shown aligned to the
                            // start.
                            if (StringUtils.isEmpty(message) || (stwAttachmentType == 12 && Patterns.WEB_URL.matcher(
                                    message.toLowerCase(Locale.getDefault())).matches())) {
                                mf.scrollView.setVisibility(View.GONE);
                            } else {
                                mf.scrollView.setVisibility(View.VISIBLE);
                                mf.bodyText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            }

                            // Views are cached per message UUID, so running again for the same
                            // message reuses the view and skips creation. Only the update and
                            // listener steps below run again.
                            String cacheKey = ((STWMGMMessage) mf.message).getUuid();
                            mf.attachmentView = (BaseAttachmentView) mf.cache.get(cacheKey);
                            int finalDirection = mf.message.getBoxType();

                            if (mf.attachmentView == null) {
                                AttachmentViewMode viewCreationMode = AttachmentViewMode.POPUP_MODE;
                                // Because && binds tighter than ||, a real view is built when the
                                // type is 12 or 4, or when the message has no server id. It is
                                // also built when the attachment has a non-empty server id
                                // together with a non-null, non-zero size. Otherwise a
                                // not-available placeholder is chosen by box type.
                                if (stwAttachmentType == 12 ||
                                        stwAttachmentType == 4 ||
                                        ((mf.message != null && ((STWMGMMessage) mf.message).getServerId() == null)
                                                || !StringUtils.isEmpty(stwAttachment.getServerId())
                                                && stwAttachment.getSize() != null
                                                && stwAttachment.getSize().longValue() != 0L)) {
                                    FragmentActivity activity = mf.requireActivity();
                                    // The registry key combines the type with the string "3"
                                    // through StringHelper.withInt. A key with no registered class
                                    // falls back to a not-available receive view.
                                    String viewKey = StringHelper.withInt(stwAttachmentType, "3");
                                    Class viewClass = (Class) AttachmentViewRegistry.viewClasses.get(viewKey);
                                    BaseAttachmentView view = null;
                                    try {
                                        if (viewClass != null) {
                                            // Registered classes need a public constructor taking
                                            // a Context and an AttachmentViewMode. Any reflection
                                            // failure leaves view null.
                                            view = (BaseAttachmentView) viewClass.getConstructor(Context.class,
                                                    AttachmentViewMode.class).newInstance(activity, viewCreationMode);
                                        } else {
                                            view = new AttachmentNotAvailableReceiveView(activity, viewCreationMode);
                                        }
                                    } catch (Exception e) {
                                        // the view stays null when it cannot be created
                                    }
                                    mf.attachmentView = view;

                                    // A failed creation hides the container and caches nothing, so
                                    // the next call for this message tries to create the view
                                    // again.
                                    if (view == null) {
                                        mf.messageContainer.setVisibility(View.GONE);
                                        break attachmentViews;
                                    }

                                    // Openable views are cast to the transaction view type, and
                                    // their progress bar is reset to 0 of 0 before any update.
                                    if (view.isOpenable()) {
                                        BaseAttachmentTransactionView baseAttachmentTransactionView = (BaseAttachmentTransactionView) mf
                                                .attachmentView;
                                        baseAttachmentTransactionView.progressBar.setMax(0);
                                        baseAttachmentTransactionView.progressBar.setProgress(0);
                                        // For box type 1 the view is also cast to the send
                                        // variant. It is then told whether the attachment counts
                                        // as a web chat send, which needs transfer type 1 and a
                                        // status other than 5.
                                        if (finalDirection == 1) {
                                            boolean attachmentWouldBeSendIfSent = mf.message.getBoxType().intValue() == 1
                                                    && stwAttachment.getTransferType().intValue() == 1 &&
                                                    stwAttachment.getStatus().intValue() != 5;
                                            ((BaseAttachmentTransactionSendView) mf.attachmentView)
                                                    .setWebChatSendAttachment(attachmentWouldBeSendIfSent);
                                        }
                                    }
                                } else if (finalDirection == 2) {
                                    // Box type 2 gets the receive placeholder in popup mode, and
                                    // any other box type gets the send placeholder in default
                                    // mode.
                                    mf.attachmentView = new AttachmentNotAvailableReceiveView(mf.getContext(), viewCreationMode);
                                } else {
                                    mf.attachmentView = new AttachmentNotAvailableSendView(mf.getContext(), AttachmentViewMode.DEFAULT_MODE);
                                }
                                // Every branch that reaches this line has a non-null view, so the
                                // cache only receives created views or placeholders.
                                mf.cache.put(cacheKey, mf.attachmentView);
                            }

                            STWLoggerHelper.LOGGER.d(Pair.create("MessagePagerFragment", "setAttachmentViews"), "CUSTOM_VIEW", "This was the  attachment = " + stwAttachment);
                            // The stored attachment is looked up by id on every call, so a cached
                            // view is refreshed with current data rather than keeping what it held
                            // when it was created.
                            BaseAttachment baseAttachment = STWAttachmentManager.getInstance().getAttachmentById(mf.getContext(),
                                    stwAttachment.getAttachmentId().toString());
                            STWLoggerHelper.LOGGER.d(Pair.create("MessagePagerFragment", "setAttachmentViews"), "CUSTOM_VIEW", "This was the base attachment = " + baseAttachment);
                            mf.attachmentView.updateAttachment(baseAttachment);
                            // Received openable attachments get the receive-specific setup, which
                            // hides the size text and uses the shared helper for image clicks.
                            // Every other view uses the helper as its general click listener.
                            if (mf.attachmentView.isOpenable() && finalDirection == 2) {
                                ((BaseAttachmentTransactionReceiveView) mf.attachmentView).setAttachmentTextSizeGone();
                                ((BaseAttachmentTransactionReceiveView) mf.attachmentView).setOnClickListenerImageView(MessagePagerFragment.helper);
                                ((BaseAttachmentTransactionReceiveView) mf.attachmentView).setScaleTypeImageView();
                            } else {
                                mf.attachmentView.setOnAttachmentClickListener(MessagePagerFragment.helper);
                            }
                            // The view is added full width with its height wrapping content. This
                            // step runs for cached views too.
                            mf.messageContainer.addView(mf.attachmentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        } else {
                            STWLoggerHelper.LOGGER.d(Pair.create("MessagePagerFragment", "setAttachmentViews"), "CUSTOM_VIEW", "Message without attachment");
                            mf.messageContainer.setVisibility(View.GONE);
                            mf.attachmentView = null;
                        }
                    }
                }

                // The acknowledge button is made visible only when the UI state allows
                // acknowledgements, the message requires one and it has not been sent yet. This
                // code never hides the button, so any other outcome leaves its visibility as it
                // was.
                boolean isMessageSendingAllowed = ((MessagePagerUIState) mf.viewModel.getUiState().getValue()).isMessageAckAllowed();
                LogHelper.logValue("isMessageAckAllowed", isMessageSendingAllowed, STWLoggerHelper.LOGGER,
                        Pair.create("MessagePagerFragment", "setMessageText"), "CUSTOM_VIEW");
                if (isMessageSendingAllowed) {
                    if (mf.message != null && ((STWMGMMessage) mf.message).isAckRequired() && !((STWMGMMessage) mf.message).isAckSent()) {
                        mf.actionButton.setVisibility(View.VISIBLE);
                    }
                }

                return res;
            }
            case 1:
                // Returns whatever configureMessageRequest returns, rather than Unit.
                return CreateConversationViewModel.configureMessageRequest(flag, (CompletionCallback) payload, (MessageRequest.Builder) arg);

            default: {
                MyBusinessError error = (MyBusinessError) arg;
                Function2 callBack = (Function2) payload;
                // A null callback means the error is dropped. Otherwise the callback gets the flag
                // first and the error second.
                if (callBack != null) {
                    callBack.invoke(flag, error);
                }
                return res;
            }
        }
    }

    /**
     * Builds a kind 1 binder directly, so callers need not pass the kind.
     */
    public MessageViewBinder(boolean f, CompletionCallback c) {
        kind = 1;
        this.flag = f;
        this.payload = c;
    }
}
