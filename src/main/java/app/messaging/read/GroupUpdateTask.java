/*
 * Background task that builds a conversation admin request from a thread id, a list of contact ids
 * and a silent flag, and hands it to the shared sender. Before sending, it posts a
 * BatchOperationRunnable on a main-looper handler and creates a GroupListCallback that shares that
 * handler. The runnable and the callback both carry the same ids, thread, silent and forceSync
 * values and user callback.
 */
package app.messaging.read;

import app.task.AsyncTaskBase;

import android.os.Handler;
import android.os.Looper;

import app.media.CommonUtil;
import app.sip.RequestContext;
import app.sip.request.ServiceConvAdminRequest;
import account.response.ResponseResolver;
import core.SdkEnvironment;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.service.BatchOperationRunnable;
import com.dormeren.smartms.lib.core.service.GroupListCallback;
import com.dormeren.smartms.lib.core.service.SmartMSSender;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sends a conversation admin request for the given contacts.
 */

public final class GroupUpdateTask extends AsyncTaskBase<Void, Void, Void> {

    public final String threadId;
    public final boolean silent;
    public final boolean forceSync;
    public final STWOperationCallback callback;

    public final ArrayList<String> contactIds;

    /**
     * @param contactIds list of contact ids
     * @param callback   user defined callback
     */
    public GroupUpdateTask(String threadId, List<String> contactIds, boolean silent, boolean forceSync, STWOperationCallback callback) {
        super(null, null, 1);
        this.callback = callback;
        this.threadId = threadId;
        this.contactIds = CommonUtil.copyList(contactIds);
        this.silent = silent;
        // forceSync never reaches the request. Only the delayed runnable and the response callback
        // receive it.
        this.forceSync = forceSync;
    }

    @Override
    public Void doInBackground(Void aVoid) {

        SmartMSSender sender = SmartMSSender.getInstance();
        // No check is made on contactIds or threadId before they go into the request.
        ServiceConvAdminRequest request = new ServiceConvAdminRequest(SdkEnvironment.sdkState.context, contactIds, threadId, silent);
        // A request without a uuid gets a random one before it is scheduled or sent.
        if (request.uuid == null) {
            request.uuid = UUID.randomUUID().toString();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // time out the request after 10 seconds
        handler.postDelayed(new BatchOperationRunnable(sender, request, contactIds, threadId, silent, forceSync, callback), 10000L);
        GroupListCallback listCallback = new GroupListCallback(sender, handler, contactIds, threadId, silent, forceSync, callback);
        sender.sendNetMessage(new RequestContext(request, listCallback, new ResponseResolver(5)), null);
        // Returns at once. The outcome reaches the callback only through listCallback or the
        // delayed runnable, and no onFailure is overridden here.
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        //nothing to do for now
    }
}
