package app.mybusiness.process;

import app.api.EventBus;

/**
 * Holds one shared instance of this EventBus subclass.
 */
public final class SingletonHolder extends EventBus {
    public static final SingletonHolder INSTANCE = new SingletonHolder();
}
