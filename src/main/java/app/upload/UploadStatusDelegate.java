/*
 * Bridges upload-service status events to an AttachmentCloudService. Each event first calls the
 * service's matching handle hook, then looks up the listeners registered under the event's
 * operation ID and calls each of them. Cancel, completion and error are terminal: after notifying,
 * they call removeOperation, so later events for that ID reach no listener. Progress leaves the
 * entry in place.
 */
package app.upload;

import android.util.Pair;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.messaging.CloudServiceListener;
import com.dormeren.smartms.lib.logger.Logger;

import app.di.PreferenceStore;

import java.util.Iterator;
import java.util.Set;

import net.gotev.uploadservice.OperationInfo;
import net.gotev.uploadservice.OperationStatusDelegate;
import net.gotev.uploadservice.ServerResponse;

public final class UploadStatusDelegate implements OperationStatusDelegate {
    public final AttachmentCloudService service;

    public UploadStatusDelegate(AttachmentCloudService service) {
        this.service = service;
    }

    @Override  // net.gotev.uploadservice.OperationStatusDelegate
    public final void onCancelled(OperationInfo info) {
        this.service.handleCancelled(info);
        String operationId = info.getOperationId();
        Logger.d(Pair.create("AttachmentCloudServices", "mCloudServiceListener"), "NETWORK|HTTP_TRANSACTION", PreferenceStore.concat("Transaction (requestUUID : ", operationId, ") upload canceled"));

        // The operation ID is used as the request UUID key. When no listeners are registered, only
        // the hook and the log run.
        Set listeners = (Set) this.service.requestListeners.get(operationId);
        if(listeners != null) {
            Iterator iterator = listeners.iterator();
            while(iterator.hasNext()) {
                ((CloudServiceListener)iterator.next()).onCancelled();
            }
        }

        // Removal has to follow the loop, because removing first would discard the listener set
        // before it is read.
        this.service.removeOperation(info.getOperationId());
    }

    @Override  // net.gotev.uploadservice.OperationStatusDelegate
    public final void onCompleted(OperationInfo info, ServerResponse serverResponse) {
        this.service.handleCompleted(info, serverResponse);
        Logger.d(Pair.create("AttachmentCloudServices", "mCloudServiceListener"), "NETWORK|HTTP_TRANSACTION", "Transaction (requestUUID : " + info.getOperationId() + ", serverResponse  : " + serverResponse.getHttpCode() + ")");

        String operationId = info.getOperationId();
        // Listeners receive only the HTTP code, not the response itself.
        Set listeners = (Set) this.service.requestListeners.get(operationId);
        if(listeners != null) {
            Iterator iterator = listeners.iterator();
            while(iterator.hasNext()) {
                ((CloudServiceListener)iterator.next()).onCompleted(serverResponse.getHttpCode());
            }
        }

        this.service.removeOperation(info.getOperationId());
    }

    @Override  // net.gotev.uploadservice.OperationStatusDelegate
    public final void onError(OperationInfo info, Exception exception) {
        this.service.handleError(info, exception);
        String operationId = info.getOperationId();
        Logger.e(Pair.create("AttachmentCloudServices", "mCloudServiceListener"), exception, "NETWORK|HTTP_TRANSACTION", Intrinsics.stringPlus("Transaction requestUUID : ", operationId));

        Set listeners = (Set) this.service.requestListeners.get(operationId);
        if(listeners != null) {
            Iterator iterator = listeners.iterator();
            while(iterator.hasNext()) {
                ((CloudServiceListener)iterator.next()).onError(exception);
            }
        }

        this.service.removeOperation(info.getOperationId());
    }

    @Override  // net.gotev.uploadservice.OperationStatusDelegate
    public final void onProgress(OperationInfo info) {
        // Progress does not remove the operation, so the same listeners get every update until a
        // terminal event, each receiving completed and total bytes.
        this.service.handleProgress(info);
        String operationId = info.getOperationId();
        Set listeners = (Set) this.service.requestListeners.get(operationId);
        if(listeners != null) {
            Iterator iterator = listeners.iterator();
            while(iterator.hasNext()) {
                ((CloudServiceListener)iterator.next()).onProgress(info.getCompletedBytes(), info.getTotalBytes());
            }
        }
    }
}
