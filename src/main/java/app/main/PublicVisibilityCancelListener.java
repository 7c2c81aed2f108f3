/*
 * Handles the Cancel button of the public-visibility dialog built by ShowVisibilityDialogTask,
 * using that task's publicVisible flag and callback. When publicVisible is set, it asks
 * STWContactManager to turn visibility off. Otherwise it opens the store page of the configured
 * target application. In both cases it then posts MainEvent 2037.
 */
package app.main;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import logging.LogHelper;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import app.eventbus.MessageEventBusService;
import events.MainEvent;

public final class PublicVisibilityCancelListener
        implements DialogInterface.OnClickListener {

    public final ShowVisibilityDialogTask task;

    public PublicVisibilityCancelListener(ShowVisibilityDialogTask task) {
        this.task = task;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onClick(final DialogInterface dialog, final int which) {
        LOGGER.i(Pair.create("AccountServiceManager", "showChangePublicVisibilityDialog"), "SETTINGS|SETTINGS_USER", " change public visibility dialog : Cancel button is pressed ");
        if (task.publicVisible) {
            // The result arrives through task.callback; the VisibilityChangeCallback the task was
            // built with posts MainEvent 2037 again on success or error.
            STWContactManager.getInstance().setUserPublicVisibility(false, task.callback);
        } else {
            String targetApplication = MainApplication.getContext().getResources().getString(R.string.app_config_application_target_target_application_package);
            Uri uri = Uri.parse("market://details?id=" + targetApplication);
            Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
            // The activity is started from the application context rather than an activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK in that case.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                MainApplication.getContext().startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // This is the fallback when no app handles market URIs: the store URL resource is
                // formatted with the same package name and opened instead.
                MainApplication.getContext().startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(MainApplication.getContext().getResources()
                                .getString(R.string.app_custom_local_const_url_google_play_market, MainApplication.getContext().getResources().getString(R.string.app_config_application_target_target_application_package))))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        MessageEventBusService.getInstance().post(new MainEvent(2037, null));
    }
}
