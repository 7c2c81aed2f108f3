package app.mybusiness.process;

import app.api.EventBus;

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;

/**
 * Holds one shared instance of this EventBus subclass.
 */
public final class SingletonHolder extends EventBus {
    public static final SingletonHolder INSTANCE = new SingletonHolder();

    /** The one holder (same as INSTANCE), under the names callers use. */
    public static final SingletonHolder instance = INSTANCE;

    public static final SingletonHolder eventBus = INSTANCE;

    /** Hands the event to the listeners of this bus (dispatchEvent). */
    public final void post(STWEvent event) {
        dispatchEvent(event);
    }

    /** Same as post. */
    public final void emit(STWEvent event) {
        dispatchEvent(event);
    }
}
