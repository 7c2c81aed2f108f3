/*
 * Background task that looks up a thread, keeps those requested contact ids that belong to its
 * member ids and resolve to group contacts, and sends a conversation request for them. If nothing
 * qualifies, it posts an EmptyGroupListNotifier and bus event 318 for the thread. Otherwise it
 * schedules a SendRequestRunnable on the main looper and registers a ContextRequestCallback. Both
 * get the same sender, context, ids, thread and callback, and the handler is shared with the
 * callback.
 */
package app.messaging.read;

import app.task.AsyncTaskBase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.media.CommonUtil;
import app.sip.RequestContext;
import app.sip.request.ConversationRequest;
import account.response.ResponseResolver;
import core.SdkEnvironment;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.service.ContextRequestCallback;
import com.dormeren.smartms.lib.core.service.EmptyGroupListNotifier;
import com.dormeren.smartms.lib.core.service.SendRequestRunnable;
import com.dormeren.smartms.lib.core.service.SmartMSSender;
import app.timer.TaskExecutor;
import events.BusEvent;
import app.eventbus.MessageEventBusService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sends a conversation request for the given contacts that are groups of the conversation.
 */

public final class GroupMembersAddTask extends AsyncTaskBase<Void, Void, Void> {
    public final STWOperationCallback callback;
    public final String threadId;
    public final Context context;
    /**
     * Read only in doInBackground, where each id is checked against the thread's member ids.
     */
    public final ArrayList<String> contactIds;

    /**
     * @param context the application context
     */
    public GroupMembersAddTask(Context context, String threadId, List<String> contactIds, STWOperationCallback callback) {
        super(null, null, 1);
        this.context = context;
        this.callback = callback;
        this.threadId = threadId;
        this.contactIds = CommonUtil.copyList(contactIds);
    }

    @Override
    public Void doInBackground(Void aVoid) {
        // When the contact list is null, or no thread matches threadId, the task returns without
        // calling the callback or posting any event.
        if (contactIds != null) {
            ThreadItem conversation = ThreadDataProvider.getInstance().getThreadById(threadId);
            if (conversation != null) {
                String memberIds = conversation.getGroupContactIds();
                // A conversation with no group members reports an empty group list and returns.
                if (memberIds == null || memberIds.isEmpty()) {
                    if (callback != null) {
                        TaskExecutor.execute(new EmptyGroupListNotifier(callback));
                    }
                    MessageEventBusService.getInstance().post(new BusEvent(318, threadId));
                    return null;
                }
                ArrayList<String> groupThreadsIDs = null;
                for (String contactId : contactIds) {
                    // contains is a substring test on the whole member-id string, so an id counts
                    // as a member whenever its text appears anywhere in that string.
                    if (memberIds.contains(contactId)) {
                        ContactItem groupContact = ContactDataProvider.getInstance().getGroupContactByGroupId(context, contactId);

                        // Only ids that resolve to a group contact are kept. The list stays null
                        // until the first match, so nothing is allocated when no id qualifies.
                        if (groupContact != null && groupContact.isGroup()) {
                            if (groupThreadsIDs == null) {
                                groupThreadsIDs = new ArrayList<>();
                            }
                            groupThreadsIDs.add(contactId);
                        }
                    }
                }

                SmartMSSender sender = SmartMSSender.getInstance();
                // Reached when no requested id passed both checks. The result is then the same as
                // for a thread without members: an empty-group notice plus event 318.
                if (!CommonUtil.isNotEmpty(groupThreadsIDs)) {
                    if (callback != null) {
                        TaskExecutor.execute(new EmptyGroupListNotifier(callback));
                    }
                    MessageEventBusService.getInstance().post(new BusEvent(318, threadId));
                } else {
                    ConversationRequest request = new ConversationRequest(SdkEnvironment.sdkState.context, threadId, groupThreadsIDs);
                    // A request without a uuid gets a random one before it is scheduled or sent.
                    if (request.uuid == null) {
                        request.uuid = UUID.randomUUID().toString();
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    // time out the request after 10 seconds
                    handler.postDelayed(new SendRequestRunnable(sender, request, context, groupThreadsIDs, threadId, callback), 10000L);
                    // Gets the same handler that holds the delayed runnable, plus the same ids,
                    // thread and callback.
                    ContextRequestCallback requestCallback = new ContextRequestCallback(sender, handler, context, groupThreadsIDs, threadId, callback);
                    // The task itself never calls the callback on this path. Any outcome is left
                    // to requestCallback and the delayed runnable.
                    sender.sendNetMessage(new RequestContext(request, requestCallback, new ResponseResolver(5)), null);
                }
            }

        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        //nothing to do for now
    }

    @Override
    public void onFailure(Exception e) {
        // Reports the failure as MessagingError code 17, carrying the exception's message. With no
        // callback, the failure is dropped.
        if (callback != null) {
            callback.onError(new MessagingError(17,
                    e.getMessage()));
        }
    }
}
