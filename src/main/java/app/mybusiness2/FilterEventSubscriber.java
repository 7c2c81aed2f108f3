/*
 * An event-bus observer that only logs a warning when the received event is null; non-null events
 * cause no action.
 */
package app.mybusiness2;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.eventbus.EventObserver;
import events.MainEvent;

public final class FilterEventSubscriber extends EventObserver {
    @Override
    public final void onMessageEvent(Object event) {
        // The cast lets null through, so a null event reaches the check without throwing.
        if ((MainEvent) event == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("FilterProcessFragment", "onMessageEvent"), "MY_BUSINESS", "event is null, abort event received");
        }
    }
}
