/*
 * Base class for the bookkeeping of attachment transfers. It links each request UUID to its
 * attachment UUID, each attachment to the set of its request UUIDs, and each request to the
 * listeners that want its events. A request must be registered with addOperationToQueue before
 * addRequestOperationListener will accept listeners for it. The UploadStatusDelegate held here
 * fans transfer events out to those listeners and then calls removeOperation, which drops the
 * request's entries. Subclasses supply the handle hooks that the delegate calls first. The maps
 * are plain HashMaps with no locking.
 */
package app.upload;

import app.media.StringUtil;
import app.di.PreferenceStore;
import core.SdkEnvironment;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.messaging.CloudServiceListener;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.gotev.uploadservice.OperationInfo;
import net.gotev.uploadservice.ServerResponse;

public abstract class AttachmentCloudService {
    /**
     * Read once, at class initialisation, from an integer resource, so the SDK context must
     * already be set by then.
     */
    public static final int maxConcurrentOperations = SdkEnvironment.sdkState.context.getResources().getInteger(2131427370);
    /**
     * Request UUID to attachment UUID; a request has one attachment, and re-adding a request UUID
     * overwrites it.
     */
    public final HashMap requestToAttachment = new HashMap();
    /**
     * Attachment UUID to the set of request UUIDs using it, kept in step with requestToAttachment
     * by addOperationToQueue and removeOperation.
     */
    public final HashMap attachmentToRequests = new HashMap();
    /**
     * Request UUID to its set of CloudServiceListener; addRequestOperationListener only creates an
     * entry for a request already in requestToAttachment.
     */
    public final HashMap requestListeners = new HashMap();
    public final UploadStatusDelegate statusDelegate = new UploadStatusDelegate(this);
    /**
     * Created on the first post rather than at construction.
     */
    public Handler mainHandler = null;

    public final void postToMainThread(Runnable runnable) {
        if(this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }

        Handler handler = this.mainHandler;
        handler.post(runnable);
    }

    /**
     * Drops a request from all three maps; a blank UUID is ignored. The attachment's set loses
     * this request and is deleted once it is empty, so existOperationInQueue stops reporting that
     * attachment after its last request goes. An empty or missing set is also removed.
     */
    public final void removeOperation(String requestUUID) {
        if(StringUtil.isBlank(requestUUID)) {
            return;
        }

        this.requestListeners.remove(requestUUID);
        String attachmentUUID = (String) this.requestToAttachment.remove(requestUUID);
        if(!StringUtil.isBlank(attachmentUUID)) {
            HashMap requestsByAttachment = this.attachmentToRequests;
            Set requests = (Set) requestsByAttachment.get(attachmentUUID);
            if(requests != null && !requests.isEmpty()) {
                if(requests.remove(requestUUID)) {
                    if(requests.isEmpty()) {
                        requestsByAttachment.remove(attachmentUUID);
                    }
                    else {
                        requestsByAttachment.put(attachmentUUID, requests);
                    }
                }

                return;
            }

            requestsByAttachment.remove(attachmentUUID);
        }
    }

    /**
     * Both UUIDs must be non-blank or nothing is stored. The set is created on the first request
     * for an attachment, and a repeated request UUID is kept only once by the set.
     */
    public final void addOperationToQueue(String requestUUID, String attachmentUUID) {
        if(StringUtil.anyBlank(requestUUID, attachmentUUID)) {
            Logger.w(Pair.create("AttachmentCloudServices", "addOperationToQueue"), "ATTACHMENT|CLOUD_OPERATION", " the requestUUID and/or attachmentUUID should not be empty");
            return;
        }

        this.requestToAttachment.put(requestUUID, attachmentUUID);
        HashMap requestsByAttachment = this.attachmentToRequests;
        Set requests = (Set) requestsByAttachment.get(attachmentUUID);
        if(requests == null) {
            requests = new HashSet();
        }

        requests.add(requestUUID);
        requestsByAttachment.put(attachmentUUID, requests);
    }

    /**
     * Returns true when the listener is stored or already present, and false on a blank UUID, a
     * null listener or a request not yet queued. Example: after addOperationToQueue("r1", "a1"),
     * adding listener L for "r1" twice stores it once and returns true both times, while adding it
     * for "r2" returns false.
     */
    public final boolean addRequestOperationListener(String requestUUID, CloudServiceListener cloudServiceListener) {
        Logger.d(Pair.create("AttachmentCloudServices", "addRequestOperationListener"), "ATTACHMENT|CLOUD_OPERATION", "add request ");

        if(StringUtil.isBlank(requestUUID)) {
            Logger.w(Pair.create("AttachmentCloudServices", "addRequestOperationListener"), "ATTACHMENT|CLOUD_OPERATION", " the requestUUID should not be empty");
            return false;
        }

        if(cloudServiceListener == null) {
            Logger.w(Pair.create("AttachmentCloudServices", "addRequestOperationListener"), "ATTACHMENT|CLOUD_OPERATION", " the cloudServiceListener is null");
            return false;
        }

        if(this.requestToAttachment.containsKey(requestUUID)) {
            HashMap listenersByRequest = this.requestListeners;
            Set listeners = (Set) listenersByRequest.get(requestUUID);
            if(listeners == null) {
                listeners = new HashSet();
            }

            if(!listeners.isEmpty() && listeners.contains(cloudServiceListener)) {
                Logger.i(Pair.create("AttachmentCloudServices", "addRequestOperationListener"), "ATTACHMENT|CLOUD_OPERATION", " the given requestUUID already exist in the cloudServiceListener queue");
            }
            else {
                Logger.d(Pair.create("AttachmentCloudServices", "addRequestOperationListener"), "ATTACHMENT|CLOUD_OPERATION", PreferenceStore.concat("add requestUUID (", requestUUID, ") to the cloudServiceListener queue"));
                listeners.add(cloudServiceListener);
                listenersByRequest.put(requestUUID, listeners);
            }

            return true;
        }

        Logger.w(Pair.create("AttachmentCloudServices", "addRequestOperationListener"), "ATTACHMENT|CLOUD_OPERATION", " the given requestUUID does not exist in the uploading/downloading queue");
        return false;
    }

    /**
     * Unlike adding, this does not check the queue. An unknown request or an absent listener is a
     * no-op, and an emptied set stays in the map until removeOperation.
     */
    public final void removeRequestOperationListener(String requestUUID, CloudServiceListener cloudServiceListener) {
        Logger.d(Pair.create("AttachmentCloudServices", "removeRequestOperationListener"), "ATTACHMENT|CLOUD_OPERATION", "remove request ");

        if(StringUtil.isBlank(requestUUID)) {
            Logger.w(Pair.create("AttachmentCloudServices", "removeRequestOperationListener"), "ATTACHMENT|CLOUD_OPERATION", " the requestUUID should not be empty");
            return;
        }

        if(cloudServiceListener == null) {
            Logger.w(Pair.create("AttachmentCloudServices", "removeRequestOperationListener"), "ATTACHMENT|CLOUD_OPERATION", " the cloudServiceListener is null");
            return;
        }

        HashMap listenersByRequest = this.requestListeners;
        Set listeners = (Set) listenersByRequest.get(requestUUID);
        if(listeners != null) {
            Logger.d(Pair.create("AttachmentCloudServices", "removeRequestOperationListener"), "ATTACHMENT|CLOUD_OPERATION", PreferenceStore.concat("remove requestUUID (", requestUUID, ") from cloudServiceListener queue"));
            listeners.remove(cloudServiceListener);
            listenersByRequest.put(requestUUID, listeners);
        }
    }

    /**
     * True only when both keys are present; it does not check that the request belongs to that
     * attachment, so "r1" with "a2" is true if each is queued for something.
     */
    public final boolean existOperationInQueue(String requestUUID, String attachmentUUID) {
        boolean anyBlank = StringUtil.anyBlank(new CharSequence[]{requestUUID, attachmentUUID});
        if(anyBlank) {
            Logger.w(Pair.create("AttachmentCloudServices", "existOperationInQueue"), "ATTACHMENT|CLOUD_OPERATION", " the requestUUID and/or attachmentUUID are null");
            return false;
        }

        if(this.requestToAttachment.containsKey(requestUUID) && this.attachmentToRequests.containsKey(attachmentUUID)) {
            return true;
        }

        return false;
    }

    /**
     * These hooks are called by UploadStatusDelegate before listeners are notified and, for
     * terminal events, before the operation is removed.
     */
    public abstract void handleCancelled(OperationInfo info);

    public abstract void handleCompleted(OperationInfo info, ServerResponse response);

    public abstract void handleError(OperationInfo info, Exception exception);

    public abstract void handleProgress(OperationInfo info);
}
