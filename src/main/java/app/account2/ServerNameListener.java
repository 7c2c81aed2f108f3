/*
 * Relays server-name change callbacks into a coroutine producer. Each value is logged first, and
 * only non-null names are forwarded.
 */
package app.account2;

import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.channels.ChannelsKt;

import logging.LogHelper;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.settings.STWServerNameCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class ServerNameListener implements STWServerNameCallback {
    public final ProducerScope target;

    public ServerNameListener(ProducerScope eventProducer) {
        this.target = eventProducer;
    }

    @Override
    public final void onServerNameChanged(String serverName) {
        // Logging comes before the null check, so a null name still shows up in the log.
        LogHelper.logValue("serverNameChanged: ", serverName, STWLoggerHelper.LOGGER, Pair.create("ServerNameObserver", "serverNameListener"), "Account");
        // A null name is dropped without reaching the channel, so collectors only ever receive
        // non-null strings.
        if (serverName != null) {
            ChannelsKt.trySendBlocking(this.target, serverName);
        }
    }
}
