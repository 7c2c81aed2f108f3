/*
 * Click handler for the update button: it reads the application link from account settings, opens
 * it with a view intent and finishes the update activity. An empty link leaves everything as it
 * is.
 */
package app.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.UpdateVersionActivity;

import app.util.StringUtils;

public final class UpdateButtonClickListener implements View.OnClickListener {
    public final UpdateVersionActivity activity;

    public UpdateButtonClickListener(UpdateVersionActivity updateVersionActivity) {
        this.activity = updateVersionActivity;
    }

    @Override
    public final void onClick(View view) {
        STWLoggerHelper.LOGGER.i(Pair.create("UpdateVersionActivity", "initEvent"), "APPLICATION", "Click on update button");
        String applicationLink = STWAccountSettings.getInstance().getApplicationLink(this.activity);
        if (StringUtils.isEmpty(applicationLink)) {
            return;
        }
        Uri uriParse = Uri.parse(applicationLink);
        Intent intent = new Intent("android.intent.action.VIEW", uriParse);
        // setFlags replaces any flags already on the intent with this single value, and finish
        // runs right after the launch, so the update screen closes once the link is opened.
        intent.setFlags(268435456);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
