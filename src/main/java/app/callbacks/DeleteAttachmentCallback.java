/*
 * Handles the result of an attachment delete on the media preview screen, which it reaches through
 * the dialog listener's target. Both outcomes dismiss the progress dialog. Only success hides the
 * keyboard, sets result code 1819 and finishes the screen; an error just logs and leaves the
 * screen open.
 */
package app.callbacks;

import android.app.Activity;
import android.util.Pair;

import app.util.CommonUtil;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import app.dialog.ProgressDialogs;

public final class DeleteAttachmentCallback implements STWOperationCallback {
    public final GenericDialogClickListener host;

    public DeleteAttachmentCallback(GenericDialogClickListener dialogClickListener) {
        this.host = dialogClickListener;
    }

    public final void onError(com.dormeren.smartms.lib.core.api.Error error) {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseMediaPreviewActivity", "deleteAttachment"), "ATTACHMENT", "onError: " + error);
        // getTarget must return a BaseMediaPreviewActivity, or this cast throws.
        ProgressDialogs.dismiss((BaseMediaPreviewActivity) this.host.getTarget());
    }

    public final void onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseMediaPreviewActivity", "deleteAttachment"), "ATTACHMENT", "onSuccess");
        ProgressDialogs.dismiss((BaseMediaPreviewActivity) this.host.getTarget());
        Activity activity = (BaseMediaPreviewActivity) this.host.getTarget();
        CommonUtil.hideKeyboard(activity);
        activity.setResult(1819);
        activity.finish();
    }
}
