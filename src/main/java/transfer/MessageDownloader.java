package transfer;

import android.content.Context;

import app.callback2.RequestCallback;
import app.sip.RequestContext;
import app.sip.request.AttachmentDownloadedRequest;
import app.sip.request.BaseRequest;
import account.response.ResponseResolver;

import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;

/**
 * Downloads the attachment of a message: the "message and its context" role of the R8 merge
 * app/common/CallOverlayBinding (downloadAttachment). The attachment-downloaded request of the
 * message's attachment goes to the callback's dispatch (SmartMSSender.sendNetMessage), which runs
 * the file transfer first and tells the callback of each step; once the file is stored,
 * AttachmentDownloadedTask sends the request itself on SIP.
 */
public final class MessageDownloader {
    public final MgmMessage message;
    public final Context context;

    public MessageDownloader(MgmMessage message, Context context) {
        this.message = message;
        this.context = context;
    }

    public void download(RequestCallback callback) {
        BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(message.getAttachmentId());

        // make OTA attachment Download request
        BaseRequest request = new AttachmentDownloadedRequest(context, attachment);
        // The request carries the uuid of the message it is about, for whoever reads the answer.
        request.userData = message.getUuid();

        // Kind 6 is the attachment-downloaded request (RequestHelper's resend kinds); the server's
        // answer is only logged, as for the other senders of this request.
        RequestContext requestContext = new RequestContext(request, new DataProvider(6), new ResponseResolver(false));
        callback.dispatch(requestContext, callback);
    }
}
