/*
 * Sends a request for the current user to leave a group conversation, or to remove another member
 * when a number is given. doInBackground checks the context and thread, builds a ServiceMessage
 * describing the change and resolves the remaining participants. It then sends a LeaveGroupRequest
 * through SmartMSSender with a result callback, a retry policy and a ten-second timeout posted on
 * the main looper. Every early exit reports by posting a runnable with the callback on
 * TaskExecutor. onPostExecute does nothing, so the outcome reaches the caller only through the
 * callback.
 */
package app.messaging.read;

import app.task.AsyncTaskBase;
import app.media.CommonUtil;
import app.media.RecipientUtil;
import app.media.StringUtil;
import account.AccountManager;
import app.messaging3.ConversationNotFoundRunnable;
import app.messaging3.RecipientNotFoundAlert;
import app.messaging3.RemovedMsisdnNotFoundRunnable;
import app.sip.RequestContext;
import app.sip.request.BaseRequest;
import app.sip.request.LeaveGroupRequest;
import account.response.ResponseResolver;
import app.handlers.RequestTimeoutAction;
import app.timer.TaskExecutor;
import core.SdkEnvironment;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.service.ServiceMessageCallback;
import com.dormeren.smartms.lib.core.service.SmartMSSender;
import com.dormeren.smartms.lib.logger.Logger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class LeaveGroupTask extends AsyncTaskBase {
    public final STWOperationCallback callback;
    public final ThreadItem thread;
    public final Context context;
    /**
     * Number of the member to remove. Blank or null means the current user leaves.
     */
    public final String removedMsisdn;

    public LeaveGroupTask(Context context, ThreadItem threadItem, String str, STWOperationCallback sTWOperationCallback) {
        super(null, null, 1);
        this.callback = sTWOperationCallback;
        this.thread = threadItem;
        this.context = context;
        this.removedMsisdn = str;
    }

    @Override
    public final Object doInBackground(Object params) {
        Context context = this.context;
        STWOperationCallback sTWOperationCallback = this.callback;
        // A null context or a null thread both end at ConversationNotFoundRunnable at the bottom
        // of the method.
        if (context != null) {
            ThreadItem threadItem = this.thread;
            if (threadItem != null) {
                String uuid = UUID.randomUUID().toString();
                String groupId = threadItem.getGroupId();
                ServiceMessage serviceMessage = new ServiceMessage();
                serviceMessage._setThreadId(threadItem.getId());
                serviceMessage._setGroupId(groupId);
                serviceMessage._setUuid(uuid);
                serviceMessage._setLocalDate(String.valueOf(System.currentTimeMillis()));
                // The server date is set to the same local timestamp.
                serviceMessage._setServerDate(serviceMessage.getLocalDate());
                String currentUserInternNumber = AccountManager.INSTANCE.getUserName(context);
                serviceMessage._setSenderNumber(currentUserInternNumber);
                String removedMsisdn = this.removedMsisdn;
                // A blank number gives message type 4 with the current user as the impacted user.
                // Otherwise the message gets type 27 with the given number, but only when a phone
                // row exists for it. If none exists, RemovedMsisdnNotFoundRunnable is posted and
                // nothing is sent.
                if (StringUtil.isBlank(removedMsisdn)) {
                    serviceMessage._setImpactedUserNumber(currentUserInternNumber);
                    serviceMessage._setMessageType(4);
                } else {
                    Logger.d(new Pair<>("MessagingManager", "sendLeaveGroupRequest"), "MESSAGE", "removedMsisdn = " + removedMsisdn);
                    if (PhoneDataProvider.getInstance().getPhoneByNumber(removedMsisdn) == null) {
                        if (sTWOperationCallback != null) {
                            TaskExecutor.execute(new RemovedMsisdnNotFoundRunnable(sTWOperationCallback));
                        }
                        return null;
                    }
                    serviceMessage._setImpactedUserNumber(removedMsisdn);
                    serviceMessage._setMessageType(27);
                }
                List contactItems = CommonUtil.getContactItems(context, threadItem.getGroupContactIds());
                ArrayList splitToList = StringUtil.splitToList(threadItem.getRecipientIds(), " ");
                // Remaining recipients are the thread's phones minus the current phone when one is
                // found, plus its group contacts. With none at all the request is not sent and
                // RecipientNotFoundAlert is posted.
                List list = PhoneDataProvider.getInstance().getOrCreatePhonesByNumbers(context, splitToList);
                PhoneItem currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context);
                if (currentPhone != null) {
                    list = RecipientUtil.removePhoneItemsByNumber(currentPhone.getInternationalNumber(), list);
                }
                // && binds tighter than ||, so the request goes out when either list is non-empty.
                if (contactItems != null && !contactItems.isEmpty() || list != null && !list.isEmpty()) {
                    SmartMSSender instance = SmartMSSender.getInstance();
                    String threadId = threadItem.getId();
                    // The request is built with the SDK's stored context, not this task's context,
                    // and carries the removed number, which may be blank.
                    BaseRequest request = new LeaveGroupRequest(SdkEnvironment.sdkState.context, threadId, removedMsisdn);
                    Handler handler = new Handler(Looper.getMainLooper());
                    RequestTimeoutAction timeoutRunnable = new RequestTimeoutAction(instance, request, serviceMessage, sTWOperationCallback, 5, false);
                    // the response timeout is only armed when the request carries an id
                    if (!StringUtil.isBlank(uuid)) {
                        // uuid comes from UUID.randomUUID and is never blank, so the request id is
                        // always set and the 10000 ms timeout is always posted.
                        request.uuid = uuid;
                        handler.postDelayed(timeoutRunnable, 10000L);
                    }
                    // The same main-looper handler that holds the timeout is handed to the result
                    // callback, along with the service message and the caller's callback.
                    ServiceMessageCallback resultCallback = new ServiceMessageCallback(instance, handler, serviceMessage, sTWOperationCallback, 1);
                    ResponseResolver retryPolicy = new ResponseResolver(5);
                    instance.sendNetMessage(new RequestContext(request, resultCallback, retryPolicy), null);
                    return null;
                }
                if (sTWOperationCallback != null) {
                    TaskExecutor.execute(new RecipientNotFoundAlert(sTWOperationCallback));
                }
                return null;
            }
        }
        if (sTWOperationCallback != null) {
            TaskExecutor.execute(new ConversationNotFoundRunnable(sTWOperationCallback));
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
    }
}
