/*
 * Background task that stores a vCard attachment through insertVCardAttachmentIntoVcfFile and, on
 * success, hands the returned Uri back to the contact details activity as its result before
 * finishing it. The base class is given null, the attachment and 0. A null attachment or a failed
 * write produces a null Uri, which leaves the activity open.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.VCardAttachment;
import com.dormeren.smartms.ui.activity.VCardContactDetailsActivity;
import app.task.AsyncTaskBase;

public final class VCardSaveTask extends AsyncTaskBase {
    public final Context context;
    public final VCardContactDetailsActivity activity;

    public VCardSaveTask(VCardContactDetailsActivity vCardContactDetailsActivity, Context context, VCardAttachment vCardAttachment) {
        super(null, vCardAttachment, 0);
        this.activity = vCardContactDetailsActivity;
        this.context = context;
    }

    @Override
    public final Object doInBackground(Object o) {
        VCardAttachment vCardAttachment = (VCardAttachment) o;
        Uri uri = null;
        // A null attachment is only logged and yields null, so onResult does nothing.
        if (vCardAttachment == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("VCardContactDetailsActivity", "doInBackground"), "CONTACT", "VCardSaveTask : VCardAttachment is null");
            return uri;
        }
        try {
            uri = VCardAttachment.insertVCardAttachmentIntoVcfFile(this.context, vCardAttachment);
        } catch (Exception e) {
            STWLoggerHelper.LOGGER.e(Pair.create("VCardContactDetailsActivity", "doInBackground"), e, "CONTACT", "VCardSaveTask : An exception is occurred when trying to create a vcard file!");
        }
        return uri;
    }

    @Override
    public final void onResult(Object o) {
        Uri uri = (Uri) o;
        if (uri != null) {
            Intent intent = new Intent();
            intent.setData(uri);
            Activity activity = this.activity;
            // Result -1 with the Uri as intent data passes the file to whoever started this
            // screen.
            activity.setResult(-1, intent);
            activity.finish();
        }
    }

    @Override
    public final void onError(Exception exc) {
        STWLoggerHelper.LOGGER.e(Pair.create("VCardContactDetailsActivity", "onError"), exc, "CONTACT", "VCardSaveTask : An exception is occurred when trying to create a vcard file!");
    }

    @Override
    public final void onStarted() {
        STWLoggerHelper.LOGGER.d(Pair.create("VCardContactDetailsActivity", "onStart"), "CONTACT", "VCardSaveTask is started");
    }
}
