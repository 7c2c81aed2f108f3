/*
 * Logs the disconnected-users feature flag and forwards it on the message event bus as event 2101
 * with the boolean as payload, so subscribers get the change without registering with the account
 * settings API.
 */
package app.main;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import com.dormeren.smartms.lib.core.api.account.settings.STWDisconnectedUserFeatureChangedListener;

import app.eventbus.MessageEventBusService;
import events.MainEvent;

public final class DisconnectedUserFeatureListener implements STWDisconnectedUserFeatureChangedListener {

    @Override
    public final void onDisconnectedUsersFeatureChanged(boolean isDisplayDisconnectedUsers) {
        LOGGER.i(create("MainManager", "onDisconnectedUsersFeatureChanged"), "SETTINGS|SETTINGS_USER", "isDisplayDisconnectedUsers feature allowed = " + isDisplayDisconnectedUsers);
        MessageEventBusService.getInstance().post(new MainEvent(2101, isDisplayDisconnectedUsers));
    }
}
