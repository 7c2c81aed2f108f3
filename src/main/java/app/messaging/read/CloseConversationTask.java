/*
 * Asks the server to close a conversation by sending a service message of type 30 for the given
 * thread. doInBackground builds that message and gathers the thread's group contacts and its
 * recipient phones, minus the user's own number. It stops with RecipientNotFoundRunnable when both
 * sets are empty, or with ConversationNotFoundNotifier when the context or thread is null.
 * Otherwise it arms a 10-second RequestTimeoutAction on a main-thread Handler and sends a
 * ConversationRequest, whose ServiceMessageCallback gets that same handler. onPostExecute only
 * logs.
 */
package app.messaging.read;

import app.task.AsyncTaskBase;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.service.SmartMSSender;
import com.dormeren.smartms.lib.core.service.ServiceMessageCallback;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.handlers.RequestTimeoutAction;
import account.AccountManager;
import account.response.ResponseResolver;
import app.media.CommonUtil;
import app.media.RecipientUtil;
import app.media.StringUtil;
import app.messaging3.ConversationNotFoundNotifier;
import app.messaging3.MessagingManager;
import app.messaging3.RecipientNotFoundRunnable;
import app.sip.RequestContext;
import app.sip.request.ConversationRequest;
import app.timer.TaskExecutor;
import core.SdkEnvironment;

public final class CloseConversationTask extends AsyncTaskBase {
    public final STWOperationCallback callback;
    public final ThreadItem thread;
    public final Context context;

    public CloseConversationTask(final Context context, final ThreadItem thread, final STWOperationCallback callback) {
        super(null, null, 1);
        this.callback = callback;
        this.thread = thread;
        this.context = context;
    }

    @Override
    public final Object doInBackground(final Object unused) {
        MessagingManager manager = MessagingManager.INSTANCE;
        final Context context = this.context;
        final STWOperationCallback callback = this.callback;

        if (context != null && thread != null) {
            String date;
            // A fresh uuid identifies this close request. A single System.currentTimeMillis string
            // serves as both the local date and the server date.
            String uuid = UUID.randomUUID().toString();
            date = String.valueOf(System.currentTimeMillis());

            ServiceMessage message = new ServiceMessage();
            message._setThreadId(thread.getId());
            message._setGroupId(thread.getGroupId());
            message._setUuid(uuid);
            message._setLocalDate(date);
            message._setServerDate(date);
            message._setMessageType(30);
            message._setSenderNumber(AccountManager.INSTANCE.getUserName(context));

            List contactItemsList = CommonUtil.getContactItems(context, thread.getGroupContactIds());
            // The thread stores its recipient ids space-separated, and each one is resolved to, or
            // created as, a PhoneItem.
            ArrayList recipientUuids = StringUtil.splitToList(thread.getRecipientIds(), " ");
            List recipients = PhoneDataProvider.getInstance().getOrCreatePhonesByNumbers(context, recipientUuids);

            PhoneItem currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context);
            // The user's own international number is removed so that the request is not addressed
            // back to the sender. When there is no current phone, the list is used unchanged.
            List triggerRecipients = (currentPhone != null) ? RecipientUtil.removePhoneItemsByNumber(currentPhone.getInternationalNumber(), recipients) : recipients;

            // At least one of the two lists must be non-empty. For example, a thread with no group
            // contacts whose only recipient is the user leaves both empty, so nothing is sent.
            if ((contactItemsList == null || contactItemsList.isEmpty()) && (triggerRecipients == null || triggerRecipients.isEmpty())) {
                if (callback != null) {
                    TaskExecutor.post(new RecipientNotFoundRunnable(callback));
                }
            } else {
                SmartMSSender sender = SmartMSSender.getInstance();
                ConversationRequest request = new ConversationRequest(SdkEnvironment.sdkState.context);
                String str;

                if (triggerRecipients == null && contactItemsList == null) {
                    Logger.e(Pair.create("CloseConversationRequest", "CloseConversationRequest"), "SIP|SIP_REQUEST", "messageRequest or recipient || recipients contact group are null");
                    str = uuid;
                } else {
                    request.message = message;
                    str = uuid;
                    request.msisdns = CommonUtil.copyList(triggerRecipients);
                    request.recipients = CommonUtil.copyList(contactItemsList);
                }

                Handler handler = new Handler(Looper.getMainLooper());
                RequestTimeoutAction timeoutAction = new RequestTimeoutAction(sender, request, message, callback, 4, false);

                // str holds the uuid created above in both branches, and that uuid is never blank,
                // so the request carries it.
                if (!StringUtil.isBlank(str)) {
                    request.uuid = str;
                }

                // The timeout of 10000 ms, or 10 seconds, is posted before the send call. The same
                // handler and message are also passed to ServiceMessageCallback.
                handler.postDelayed(timeoutAction, 10000L);
                sender.sendNetMessage(new RequestContext(request, new ServiceMessageCallback(sender, handler, message, callback, 0), new ResponseResolver(5)), null);
            }
        } else if (callback != null) {
            TaskExecutor.post(new ConversationNotFoundNotifier(callback));
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Object unused) {
        STWLoggerHelper.LOGGER.d(Pair.create("CloseConversationTask", "onComplete"), "THREAD", "close conversation Task finished");
    }
}
