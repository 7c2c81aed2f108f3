/*
 * Handles the result of an attachment request that is sent through SmartMSSender. dispatch passes
 * the request context and the callback to the sender. On success, a blank thumbnail path makes it
 * ask AttachmentManager to fetch the thumbnail, and that fetch reports to the same
 * STWOperationCallback. Any other path reports success to that callback straight away.
 */
package app.messaging3;

import android.content.Context;
import android.util.Pair;

import app.callback2.RequestCallback;
import app.sip.RequestContext;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.service.SmartMSSender;
import app.media.StringUtil;
import com.dormeren.smartms.lib.logger.Logger;

public final class AttachmentDownloadCallback implements RequestCallback {
    public final STWOperationCallback callback;
    public final BaseAttachment attachment;
    public final Context context;
    public final AttachmentManager manager;


    /**
     * constructor
     */
    public AttachmentDownloadCallback(AttachmentManager manager, STWOperationCallback callback, BaseAttachment attachment, Context context) {
        this.manager = manager;
        this.callback = callback;
        this.attachment = attachment;
        this.context = context;

    }

    @Override
    public void dispatch(RequestContext requestContext, RequestCallback requestCallback) {
        // The request goes out through the shared SmartMSSender instance, together with the
        // callback that was passed in.
        SmartMSSender.getInstance().sendNetMessage(requestContext, requestCallback);
    }


    @Override
    public void onSuccess() {
        // The caller is told of success only when no thumbnail fetch follows; otherwise the
        // thumbnail result alone reaches the callback.
        if (null != callback && !StringUtil.isBlank(attachment.getThumbnailPath())) {
            callback.onSuccess();
        }

        // The attachment's type picks the thumbnail URL inside downloadAttachment, and a null
        // callback is passed on unchanged.
        if (StringUtil.isBlank(attachment.getThumbnailPath())) {
            Logger.d(Pair.create("AttachmentManager", "downloadAttachment"), "MESSAGE",
                    "attachment thumbnail path is empty !");
            manager.downloadAttachment(context, attachment, callback);
        }
    }


}
