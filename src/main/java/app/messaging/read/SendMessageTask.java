/*
 * Background task that sends an AttachmentData as a message, following one of two paths chosen by
 * the request's runtime class. An AttachmentMessageRequest names an existing ThreadItem, whose
 * recipient and group ids are resolved to contacts. An AttachmentDataWithRecipients carries
 * recipients and items, from which constructThread builds or finds a thread. Both paths reject an
 * empty stored file, reuse the thread's draft message or prepare a new one, save the thread where
 * the path requires it, set acknowledgement and read-receipt flags on class-type-1 messages, and
 * hand the message to the sender. Failures found along the way are posted through TaskExecutor as
 * runnables bound to callbackNotifier.
 */
package app.messaging.read;

import app.messaging2.SendMessageResultCallback;
import app.messaging3.AttachmentData;
import app.messaging3.AttachmentDataWithRecipients;
import app.messaging3.AttachmentMessageRequest;
import app.messaging3.MessagingManager;
import app.timer.TaskExecutor;
import app.di.PreferenceStore;
import app.media.CommonUtil;
import app.media.FileUtils;
import app.media.StringUtil;
import config.AppResources;
import core.SdkEnvironment;
import app.task.AsyncTaskBase;

import android.content.Context;
import android.util.Pair;

import com.facebook.imagepipeline.nativecode.b_2;
import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.service.SearchContactManager;
import com.dormeren.smartms.lib.core.service.SmartMSSender;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.List;

/**
 * Sends a message with its attachment, creating or updating the conversation it belongs to.
 */

public final class SendMessageTask extends AsyncTaskBase<AttachmentData, Void, Void> {
    /**
     * Used directly only by onFailure. doInBackground reports through callbackNotifier instead.
     */
    public final CompletionCallback callback;

    /**
     * Assigned once in the constructor to a new SendMessageResultCallback wrapping this task, so
     * it is never null in doInBackground.
     */
    public final SendMessageResultCallback callbackNotifier;

    public SendMessageTask(AttachmentData request, CompletionCallback callback) {
        super(null, request, 1);

        this.callback = callback;
        this.callbackNotifier = new SendMessageResultCallback(this);
    }

    @Override
    public Void doInBackground(AttachmentData attachmentData) {
        // Compares the runtime class name case-insensitively with the two request class names
        // rather than using instanceof. An instance of any other class, subclasses included,
        // matches neither branch and returns null without sending or reporting.
        if (attachmentData.getClass().getName().equalsIgnoreCase(AttachmentMessageRequest.class.getName())) {

            AttachmentMessageRequest request = (AttachmentMessageRequest) attachmentData;
            BaseAttachment attachment = request.attachment;
            // Rejected only if the attachment is downloadable, has a non-blank path and the stored
            // file there has size 0 or less. A null attachment or a blank path skips this check
            // and the task continues.
            if(attachment != null && BaseAttachment.isDownloadableAttachment(attachment) && !StringUtil.isBlank(attachment.getAttachmentPath()) && FileUtils.getStoredFileSize(attachment.getAttachmentPath()) <= 0) {
                if(callbackNotifier != null) {
                    TaskExecutor.execute(new EmptyAttachmentErrorNotifier(callbackNotifier));
                }
                return null;
            }
            ThreadItem requestThread = request.thread;
            // Recipient ids are split on a single space and passed with the SDK context to the
            // phone provider. Group ids are resolved separately into contact items.
            List<String> userList = StringUtil.splitToList(requestThread.getRecipientIds(), " ");
            List listUserContact =
                    PhoneDataProvider.getInstance().getOrCreatePhonesByNumbers(SdkEnvironment.sdkState.context, userList);

            List listGroupContact = CommonUtil.getContactItems(SdkEnvironment.sdkState.context, requestThread.getGroupContactIds());

            // Sending needs at least one resolved user contact or group contact.
            if ((listUserContact != null && !listUserContact.isEmpty()) || (listGroupContact != null && !listGroupContact.isEmpty())) {

                // thread is a separate object built from requestThread, and only it gets the
                // recipient update. The draft check and prepareMessageForSending below still read
                // requestThread.
                ThreadItem thread = new ThreadItem(requestThread);
                b_2.updateThreadRecipients(thread, listUserContact, listGroupContact, thread.getThreadType());

                //check if it is supposed to send message from draft
                BaseMessage reusedMessage = requestThread.hasDraft()
                        ? MessagingManager.INSTANCE.updateDraftMessage(SdkEnvironment.sdkState.context,
                        request.name, attachment,
                        requestThread.getId())
                        : null;

                // With no draft to reuse, a new message is prepared, and on success the prepared
                // thread replaces the one just updated. A null pair leaves reusedMessage null,
                // which reports kind 0 (code 4) below.
                if (reusedMessage == null) {
                    Pair<ThreadItem, BaseMessage> threadMessagePair = b_2
                            .prepareMessageForSending(requestThread.getId(), true, requestThread,requestThread.getThreadType(),
                                    attachment, null, request.name, 4, requestThread.getGroupName(), request.type);

                    if (threadMessagePair != null) {
                        thread = threadMessagePair.first;
                        reusedMessage = threadMessagePair.second;
                    }
                }

                if (thread != null && reusedMessage != null) {
                    // A thread that still has a draft is not saved here. Otherwise the saved
                    // thread's id goes onto the message, and a failed save reports code 4 and
                    // stops before sending.
                    if (!thread.hasDraft()) {
                        ThreadItem thr = ThreadDataProvider.getInstance().addOrUpdateThread(SdkEnvironment.sdkState.context, thread);
                        if (thr == null) {
                            if (callbackNotifier != null) {
                                TaskExecutor.execute(new ConversationErrorNotifier(callbackNotifier));
                            }
                            return null;
                        }
                        reusedMessage._setThreadId(thr.getId());
                    }
                    // Class type 1 is cast to MgmMessage. It takes the request's enabled flag as
                    // requires-ack, and the stored ReadReceiptStatus preference, defaulting to
                    // AppResources.fourthFlag, as the read-receipt request.
                    if (reusedMessage.getClassInstanceType() == 1) {
                        ((MgmMessage) reusedMessage)._setRequiresAck(request.enabled);
                        ((MgmMessage) reusedMessage)._setRequestReadReceipt(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                                .getBoolean("ReadReceiptStatus", AppResources.fourthFlag));
                    }
                    //sending the message
                    SmartMSSender.getInstance().sendMessage(listUserContact, listGroupContact, reusedMessage, false, null, null,callbackNotifier);
                } else {
                    //error handling
                    if (callbackNotifier != null) {
                        TaskExecutor.execute(new MessageErrorRunnable(callbackNotifier, 0));
                    }
                }

            } else {
                // Only a warning is logged here, and neither callback is notified.
                Logger.w(Pair.create("MgmMessage", "handleSendMessage"), "MESSAGE",
                        "users and groups is null or empty");
            }

        } else if (attachmentData.getClass().getName().equalsIgnoreCase(AttachmentDataWithRecipients.class.getName())) {

            AttachmentDataWithRecipients request = (AttachmentDataWithRecipients) attachmentData;
            BaseAttachment attachment = request.attachment;
            // Same empty-file rule as the first path. The error goes through
            // EmptyAttachmentErrorReporter, which reports the same code 14.
            if(attachment != null && BaseAttachment.isDownloadableAttachment(attachment) && !StringUtil.isBlank(attachment.getAttachmentPath()) && FileUtils.getStoredFileSize(attachment.getAttachmentPath()) <= 0) {
                if(callbackNotifier != null) {
                    TaskExecutor.execute(new EmptyAttachmentErrorReporter(callbackNotifier));
                }
                return null;
            }
            Context context = SdkEnvironment.sdkState.context;
            // The current time in milliseconds, as a decimal string, is passed to constructThread
            // along with the recipients and items.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            Pair<ThreadItem, Boolean> threadInfo = b_2.constructThread(context, CommonUtil.copyList(request.recipients), CommonUtil.copyList(request.items), timeStamp, request.flag, request.limit);
            ThreadItem thread = threadInfo.first;
            // This flag later decides whether the type and name are overwritten, and it is also
            // passed to prepareMessageForSending.
            boolean newThreadCreated = threadInfo.second;

            b_2.updateThreadRecipients(thread, CommonUtil.copyList(request.recipients), CommonUtil.copyList(request.items), thread.getThreadType());

            // For a thread that already existed, the request's limit becomes the thread type and
            // its label the group name. A newly built thread keeps what constructThread gave it.
            if (!newThreadCreated) {
                thread._setThreadType(request.limit);
                thread._setGroupName(request.label);
            }

            //check if it is supposed to send message from draft
            BaseMessage reusedMessage = thread.hasDraft()
                    ? MessagingManager.INSTANCE.updateDraftMessage(SdkEnvironment.sdkState.context,
                    request.name, attachment,
                    thread.getId())
                    : null;

            // Unlike the first path, the thread is saved only when no draft message was reused. A
            // failed save reports code 4 through ConversationErrorReporter before anything is
            // sent.
            if (reusedMessage == null) {
                Pair<ThreadItem, BaseMessage> threadMessagePair = b_2.prepareMessageForSending(thread.getId(), newThreadCreated, thread,thread.getThreadType(), attachment, null, request.name,
                        4, thread.getGroupName(), request.type);

                if (threadMessagePair != null) {
                    thread = threadMessagePair.first;
                    reusedMessage = threadMessagePair.second;
                }

                if (ThreadDataProvider.getInstance().addOrUpdateThread(context, thread) == null) {
                    if (callbackNotifier != null) {
                        TaskExecutor.execute(new ConversationErrorReporter(callbackNotifier));
                    }
                    return null;
                }

            }
            if (thread != null && reusedMessage != null) {
                // The message always takes the current thread's id here, whether it came from a
                // draft or was just prepared.
                reusedMessage._setThreadId(thread.getId());
                if (reusedMessage.getClassInstanceType() == 1) {
                    ((MgmMessage) reusedMessage)._setRequiresAck(request.enabled);
                    ((MgmMessage) reusedMessage)._setRequestReadReceipt(PreferenceStore.getPreferences(context)
                            .getBoolean("ReadReceiptStatus", AppResources.fourthFlag));
                }

                //add the List as Contact
                SearchContactManager.getInstance().addContactFromSearch(context, CommonUtil.copyList(request.items), CommonUtil.copyList(request.recipients));

                // callbackNotifier is the result callback, so send results and the error runnables
                // above all report through the same SendMessageResultCallback.
                SmartMSSender.getInstance().sendMessage(CommonUtil.copyList(request.recipients), CommonUtil.copyList(request.items), reusedMessage, false, null, null,callbackNotifier);

            } else {
                //error handling
                if (callbackNotifier != null) {
                    // A failed preparation on this path reports kind 1 (code 7), while the first
                    // path uses kind 0 (code 4).
                    TaskExecutor.execute(new MessageErrorRunnable(callbackNotifier, 1));
                }
            }

        }
        return null;
    }

    @Override
    public void onFailure(Exception e) {
        // Reports code 7 straight to the caller's callback, not through callbackNotifier. A null
        // exception puts "<null>" where its message would go.
        if (callback != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("An error occurred when trying to execute the sending of the message! with ")
                    .append("exception : ")
                    .append(e != null ? e.getMessage() : "<null>");

            callback.onError(new MessagingError(7, builder.toString()));
        }
    }
}
