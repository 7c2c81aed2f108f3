/*
 * One listener class serves three roles: the kind fixed at construction picks which static
 * MainApplication handler receives each event, with the application passed along.
 */
package app.config3;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener;

public final class EventDispatcher implements STWEventListener {
    public final int kind;
    public final MainApplication application;

    public EventDispatcher(MainApplication mainApplication, int i) {
        this.kind = i;
        this.application = mainApplication;
    }

    // Routes the event to the MainApplication handler selected by kind.
    @Override // com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
    public final void onEvent(STWEvent sTWEvent) {
        // kind is final, so a given instance always routes to the same handler.
        switch (this.kind) {
            case 0:
                MainApplication.onListenerEvent(this.application, sTWEvent);
                return;
            case 1:
                MainApplication.onSecondListenerEvent(this.application, sTWEvent);
                return;
            // Any kind other than 0 or 1, such as 2 or -1, falls through to this default handler.
            default:
                MainApplication.onDefaultListenerEvent(this.application, sTWEvent);
                return;
        }
    }
}
