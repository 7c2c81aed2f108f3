/*
 * Deletes a batch of conversations in the background, then sends delete requests for the threads
 * and clears their pending attachments. doInBackground walks the copied thread list twice before
 * any local delete. The first pass collects each thread's not-downloaded and not-uploaded
 * attachments. The second picks the threads that need a delete-conversation request. The threads
 * are then removed through ThreadDataProvider, and the requests and attachment calls go out.
 * onPostExecute reports success to the optional callback, and onError wraps the exception in a
 * MessagingError with code 12.
 */
package app.messaging.read;

import app.contacts.LocalDao;
import app.task.AsyncTaskBase;
import app.media.CommonUtil;
import app.media.StringUtil;
import app.messaging3.MessagingManager;
import app.webchat.DrmHelper;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DeleteConversationTask extends AsyncTaskBase {
    public final STWOperationCallback callback;
    public final ArrayList threadItems;
    public final Context context;

    public DeleteConversationTask(Context context, List list, STWOperationCallback sTWOperationCallback) {
        super(null, null, 1);
        this.callback = sTWOperationCallback;
        this.threadItems = CommonUtil.copyList(list);
        this.context = context;
    }

    @Override
    public final Object doInBackground(Object params) {
        List list;
        // arrayList gathers attachments of these threads that are not yet downloaded, and
        // arrayList2 those not yet uploaded. A null query result for a thread simply adds nothing.
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        ArrayList<ThreadItem> arrayList3 = this.threadItems;
        for (ThreadItem threadItem : arrayList3) {
            List queryAttachmentNotDownloadedByThreadById = LocalDao.queryAttachmentNotDownloadedByThreadById(threadItem.getId());
            List queryAttachmentNotUploadedByThreadById = LocalDao.queryAttachmentNotUploadedByThreadById(threadItem.getId());
            if (queryAttachmentNotDownloadedByThreadById != null) {
                arrayList.addAll(queryAttachmentNotDownloadedByThreadById);
            }
            if (queryAttachmentNotUploadedByThreadById != null) {
                arrayList2.addAll(queryAttachmentNotUploadedByThreadById);
            }
        }
        Context context = this.context;
        // With no context no thread is selected for a delete request, so list stays null. The
        // local delete below still receives the same null context.
        if (context == null) {
            list = null;
        } else {
            list = null;
            // Selection by thread type: type 2 needs a non-blank group id, type 1 a non-blank
            // thread uuid, and type 0 is always taken. Any other type or a null item is skipped.
            // The list is created lazily, so it stays null when nothing matches. For example,
            // threads of type 0, type 1 with a blank uuid, and type 2 with a group id give a list
            // of two.
            for (ThreadItem threadItem2 : arrayList3) {
                if (threadItem2 != null) {
                    int threadType = threadItem2.getThreadType();
                    if (threadType == 2) {
                        if (!StringUtil.isBlank(threadItem2.getGroupId())) {
                            if (list == null) {
                                list = new ArrayList();
                            }
                            list.add(threadItem2);
                        }
                    } else if (threadType == 1) {
                        if (!StringUtil.isBlank(threadItem2.getThreadUuid())) {
                            if (list == null) {
                                list = new ArrayList();
                            }
                            list.add(threadItem2);
                        }
                    } else if (threadType == 0) {
                        if (list == null) {
                            list = new ArrayList();
                        }
                        list.add(threadItem2);
                    }
                }
            }
        }
        // threads whose rows were removed still need their messages deleted
        List deletedThreads = ThreadDataProvider.getInstance().deleteOnlyThreadsBulkMode(context, arrayList3);
        // The first bulk call gets every copied thread, and only its returned subset reaches the
        // second call. That call is skipped when the subset is null or empty.
        if (CommonUtil.isNotEmpty(deletedThreads)) {
            STWLoggerHelper.LOGGER.d(new Pair<>("DeleteConversationTask", "doInBackground"), "THREAD", "count of thread List NeedDeleteMessages = " + deletedThreads.size());
            ThreadDataProvider.getInstance().deleteThreadsBulkMode(context, deletedThreads);
        }
        // One delete request is sent per selected thread, each logged with its thread id, after
        // the local delete has run.
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ThreadItem threadItem3 = (ThreadItem) it.next();
                STWLoggerHelper.LOGGER.d(new Pair<>("DeleteConversationTask", "doInBackground"), "THREAD", "send Delete Conversation Request - conversation id = " + threadItem3.getId());
                DrmHelper.getInstance().sendDeleteConversationRequest(threadItem3);
            }
        }
        // Not-downloaded attachments get a delete request only when their server id is non-null
        // and non-empty.
        if (CommonUtil.isNotEmpty(arrayList)) {
            STWLoggerHelper.LOGGER.d(new Pair<>("DeleteConversationTask", "doInBackground"), "THREAD", "count of relatedNotDownloadedAttachments = " + arrayList.size());
            if (!arrayList.isEmpty()) {
                Iterator it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    BaseAttachment baseAttachment = (BaseAttachment) it2.next();
                    String serverId = baseAttachment.getServerId();
                    if (serverId != null && !serverId.isEmpty()) {
                        MessagingManager.sendDeleteAttachmentRequest(serverId);
                    }
                }
            }
        }
        // Not-uploaded attachments get a cancel request whenever the server id is non-null, an
        // empty id included, and this call also takes the context.
        if (CommonUtil.isNotEmpty(arrayList2)) {
            STWLoggerHelper.LOGGER.d(new Pair<>("DeleteConversationTask", "doInBackground"), "THREAD", "count of relatedNotUploadedAttachments = " + arrayList2.size());
            if (!arrayList2.isEmpty()) {
                Iterator it3 = arrayList2.iterator();
                while (it3.hasNext()) {
                    BaseAttachment baseAttachment2 = (BaseAttachment) it3.next();
                    String serverId2 = baseAttachment2.getServerId();
                    if (serverId2 != null) {
                        MessagingManager.sendCancelAttachmentRequest(context, serverId2);
                    }
                }
            }
        }
        // The result is null and onPostExecute does not read it.
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        // Success here means only that doInBackground returned without throwing. It is logged and
        // passed to onSuccess when a callback was given.
        STWLoggerHelper.LOGGER.d(new Pair<>("DeleteConversationTask", "onComplete"), "THREAD", "delete conversation Task finished");
        STWOperationCallback sTWOperationCallback = this.callback;
        if (sTWOperationCallback != null) {
            sTWOperationCallback.onSuccess();
        }
    }

    @Override
    public final void onError(Exception exc) {
        // Without a callback the error is dropped. Otherwise the text ends with the exception
        // message, or with <null> when no exception was passed.
        STWOperationCallback sTWOperationCallback = this.callback;
        if (sTWOperationCallback != null) {
            StringBuilder sb = new StringBuilder("An error occurred when trying to delete the conversation ");
            sb.append(exc != null ? exc.getMessage() : "<null>");
            sTWOperationCallback.onError(new MessagingError(12, sb.toString()));
        }
    }
}
