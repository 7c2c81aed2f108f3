/*
 * Builds ACTION_SEND_MULTIPLE intents carrying file URIs and opens the system chooser so the user
 * can send them by mail. sendEmail works only when the account manager reports debug action mode.
 * sendReport addresses the support mail address and puts device details in the body.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import app.util.StringUtils;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;

import java.util.ArrayList;
import java.util.List;

public final class EmailSender {

    /**
     * Silently does nothing without a context or when debug action mode is off; an empty uriList
     * is logged as a warning and no intent is sent.
     */
    public void sendEmail(Context context, String subject, ArrayList<Uri> uriList) {

        if (context == null) {
            return;
        }

        if (!STWAccountManager.getInstance().isDebugActionModeEnabled(context, context.getResources().getBoolean(R.bool.IS_NON_RELEASE_BUILD))) {
            return;
        }

        if (uriList.isEmpty()) {
            STWLoggerHelper.LOGGER.w(null, "APPLICATION", "context or uriList are null!");
            return;
        }

        String appName = STWAccountManagerKt.INSTANCE.getAppName(context, context.getResources().getString(R.string.app_name));
        // The subject is prefixed with the app name returned by the account manager, which is
        // given the app_name string.
        subject = StringUtils.join(appName, ":", subject);

        //Create the intent and start the chooser
        Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.setType("plain/text");
        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        context.startActivity(Intent.createChooser(sharingIntent, "Email:"));
    }

    public void sendReport(Context context, List<Uri> uriList) {

        if (context == null) {
            return;
        }

        String supportMail = STWAccountManager.getInstance().getSupportMail(context);
        String[] addressChooser = new String[]{supportMail};
        // The app_name string passed here has all whitespace removed before it can appear in the
        // subject.
        String header = STWAccountManagerKt.INSTANCE.getAppName(
                context,
                context.getString(R.string.app_name).replaceAll("\\s+","")
        );
        String subject = StringUtils.concat(header, ": Reports");

        final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, addressChooser);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(CommonUtil.getDeviceInfo(context)));
        emailIntent.setType("text/html");

        // putParcelableArrayListExtra takes an ArrayList, so the list is copied into one; a null
        // or empty list sends the mail without attachments.
        if (uriList != null && !uriList.isEmpty()) {
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uriList));
        }
        context.startActivity(Intent.createChooser(emailIntent, "Email:"));
    }
}
