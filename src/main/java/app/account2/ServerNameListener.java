package app.account2;

import events.EventProducer;
import events.FilterHost;

import logging.LogHelper;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.settings.STWServerNameCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * The target must also be a FilterHost, or the send throws ClassCastException.
 */
public final class ServerNameListener implements STWServerNameCallback {
    public final EventProducer target;

    public ServerNameListener(EventProducer eventProducer) {
        this.target = eventProducer;
    }

    @Override
    public final void onServerNameChanged(String serverName) {
        LogHelper.debugString("serverNameChanged: ", serverName, STWLoggerHelper.LOGGER, Pair.create("ServerNameObserver", "serverNameListener"), "Account");
        // A null name is logged but not forwarded, so subscribers only receive non-null names.
        if (serverName != null) {
            ((FilterHost) this.target).send(serverName);
        }
    }
}
