/*
 * Receives the result of a public-visibility request and posts MainEvent 2037 in both outcomes,
 * the same event the dialog buttons post. Subscribers therefore cannot tell success from failure
 * by the event alone. Success is logged at info level and errors at warning level.
 */
package app.main;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.util.Pair;

import androidx.annotation.NonNull;

import logging.LogHelper;
import com.dormeren.smartms.lib.core.api.contact.ContactsError;
import com.dormeren.smartms.lib.core.api.contact.STWContactSettingRequestCallback;
import app.eventbus.MessageEventBusService;
import events.MainEvent;

/**
 * A class to handle user contact visibility change.
 */
public final class VisibilityChangeCallback
        implements STWContactSettingRequestCallback {

    @Override
    public void onError(@NonNull ContactsError error) {
        LOGGER.w(Pair.create("AccountServiceManager", "showChangePublicVisibilityDialog"), "SETTINGS|SETTINGS_USER", "onChangeVisibilityError : error ");
        MessageEventBusService.getInstance().post(new MainEvent(2037, null));
    }

    @Override
    public void onSuccess() {
        LOGGER.i(Pair.create("AccountServiceManager", "showChangePublicVisibilityDialog"), "SETTINGS|SETTINGS_USER", "onChangeVisibilitySuccess ");
        MessageEventBusService.getInstance().post(new MainEvent(2037, null));
    }
}
