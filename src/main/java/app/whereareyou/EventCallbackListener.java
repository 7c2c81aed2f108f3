/*
 * Adapts a no-argument callback into an event listener whose behaviour is chosen by the kind given
 * at construction. DeletedConversationSubscriber uses kind 0 to react to conversation deletion.
 */
package app.whereareyou;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener;
import com.dormeren.smartms.voip.viewmodel.VoipChannelListViewModel;

import kotlin.jvm.functions.Function0;

public final class EventCallbackListener implements STWEventListener {
    public final Function0 callback;
    public final int kind;

    public EventCallbackListener(int i, Function0 function0) {
        this.kind = i;
        this.callback = function0;
    }

    @Override
    public final void onEvent(STWEvent stwEvent) {
        // Kind 0 logs and calls the callback, ignoring the event. Every other value passes the
        // callback and the event to VoipChannelListViewModel.handleChannelEvent.
        switch (this.kind) {
            case 0:
                STWLoggerHelper.LOGGER.d(Pair.create("WhereAreYouViewModel", "subscribeOnConversationEvents"), "GEOLOCATION_WHERE_ARE_YOU", "on conversation deleted");
                this.callback.invoke();
                break;
            default:
                VoipChannelListViewModel.handleChannelEvent(this.callback, stwEvent);
                break;
        }
    }
}
