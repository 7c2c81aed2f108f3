/*
 * Creates or updates a conversation thread from a ConversationCreationRequest in the background.
 * doInBackground builds the thread from the recipients and group contacts, fills in the type, the
 * group name and any missing ids, and saves it. On success it records the searched contacts, posts
 * ActionTask 29 with the thread and synchronizes guest contacts. Results go through failureAction,
 * a CreateConversationResultCallback built around this task. callback is used directly only by
 * onFailure, with code 4.
 */
package app.messaging.read;

import app.task.AsyncTaskBase;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.messaging.CreateConversationCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.service.SearchContactManager;

import java.util.UUID;

import app.contact4.ContactManager;
import app.dispatch.ActionTask;
import app.media.CommonUtil;
import app.media.StringUtil;
import app.messaging2.CreateConversationResultCallback;
import messaging.ConversationCreationRequest;
import app.timer.TaskExecutor;
import core.SdkEnvironment;

public final class CreateConversationTask extends AsyncTaskBase {
    public final CreateConversationCallback callback;
    public final CreateConversationResultCallback failureAction;

    public CreateConversationTask(ConversationCreationRequest params, CreateConversationCallback callback) {
        super(null, params, 1);
        failureAction = new CreateConversationResultCallback(this);
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(final Object o) {
        // The argument is cast to ConversationCreationRequest, the type that was passed to the
        // base constructor.
        ConversationCreationRequest params = (ConversationCreationRequest) o;
        String now = String.valueOf(System.currentTimeMillis());
        Context context = SdkEnvironment.sdkState.context;

        Pair result = com.facebook.imagepipeline.nativecode.b_2.constructThread(context, CommonUtil.copyList(params.recipients), CommonUtil.copyList(params.groupContacts), now, params.extra, params.threadType);
        ThreadItem thread = (ThreadItem) result.first;

        // result.second is true when the thread already existed. The notifier is posted, but
        // execution continues, so the existing thread is still updated and saved below.
        if (((Boolean) result.second) && (failureAction != null)) {
            TaskExecutor.post(new ConversationExistsNotifier(failureAction));
        }

        // Recipients are updated with the thread's current type, which is read before
        // params.threadType overwrites it on the next line.
        com.facebook.imagepipeline.nativecode.b_2.updateThreadRecipients(thread, CommonUtil.copyList(params.recipients), CommonUtil.copyList(params.groupContacts), thread.getThreadType());
        thread._setThreadType(params.threadType);
        thread._setGroupName(params.groupName);

        // Existing ids are kept, and new ones are generated only when blank. A group id is
        // generated only for type 2, checked after the type was set from params.
        if (StringUtil.isBlank(thread.getThreadUuid())) {
            thread._setThreadUuid(UUID.randomUUID().toString());
        }

        if (thread.getThreadType() == 2 && StringUtil.isBlank(thread.getGroupId())) {
            thread._setGroupId(UUID.randomUUID().toString());
        }

        // A null result from addOrUpdateThread is treated as a failed save.
        if (ThreadDataProvider.getInstance().addOrUpdateThread(SdkEnvironment.sdkState.context, thread) == null) {
            if (failureAction != null) {
                TaskExecutor.post(new ConversationFailureNotifier(failureAction));
            }
        } else {
            SearchContactManager.getInstance().addContactFromSearch(context, CommonUtil.copyList(params.groupContacts), CommonUtil.copyList(params.recipients));
            if (failureAction != null) {
                TaskExecutor.post(new ActionTask(29, failureAction, thread));
            }
            ContactManager.getInstance().synchronizeGuestContacts(context, CommonUtil.copyList(params.recipients), CommonUtil.copyList(params.groupContacts));
        }
        return null;
    }

    @Override
    public final void onFailure(final Exception exception) {
        if (callback != null) {
            MessagingError error = new MessagingError(4, "An error occurred when trying to create new conversation! with exception : " + (exception != null ? exception.getMessage() : "<null>"));
            callback.onError(error);
        }
    }
}
