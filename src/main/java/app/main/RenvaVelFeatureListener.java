/*
 * Forwards changes to the RenvaVel request feature flags from account settings onto the message
 * event bus. Both callbacks post event 2112 with their boolean as payload, so a subscriber
 * receives the user-level and the channel-level change in the same form.
 */
package app.main;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import com.dormeren.smartms.lib.core.api.account.settings.STWRenvaVelRequestFeatureChangedListener;

import app.eventbus.MessageEventBusService;
import events.MainEvent;

public final class RenvaVelFeatureListener implements STWRenvaVelRequestFeatureChangedListener {

    @Override
    public final void onRenvaVelRequestFeatureChanged(boolean renvaVelFeatureIsEnabled) {
        LOGGER.i(create("MainManager", "onRenvaVelRequestFeatureChanged"), "SETTINGS|SETTINGS_USER", "isRenvaVelRequest feature allowed = " + renvaVelFeatureIsEnabled);
        MessageEventBusService.getInstance().post(new MainEvent(2112, renvaVelFeatureIsEnabled));
    }

    @Override
    public final void onChannelRenvaVelRequestFeatureChanged(boolean isChannelRenvaVelRequestFeatureChanged) {
        LOGGER.i(create("MainManager", "onRenvaVelRequestFeatureChanged"), "SETTINGS|SETTINGS_USER", "isChannelRenvaVelRequestFeatureChanged feature allowed = " + isChannelRenvaVelRequestFeatureChanged);
        // Only the logged text differs from the method above; the posted event is built the same
        // way.
        MessageEventBusService.getInstance().post(new MainEvent(2112, isChannelRenvaVelRequestFeatureChanged));
    }

}
