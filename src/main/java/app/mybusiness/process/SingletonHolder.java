package app.mybusiness.process;

import app.api.EventBus;

/**
 * Holds one shared instance of this EventBus subclass.
 */
public final class SingletonHolder extends EventBus {
    public static final SingletonHolder INSTANCE = new SingletonHolder();

    /** The one holder (same as INSTANCE), under the names callers use. */
    public static final SingletonHolder instance = INSTANCE;

    public static final SingletonHolder eventBus = INSTANCE;
}
