package messaging;

/**
 * The SMS fallback manager singleton. The settings screen's SMS-fallback switch makes sure it
 * exists before stopping the pending fallback timers, which DeliveryManager holds.
 */
public final class SmsFallbackManager {
    public static SmsFallbackManager instance;
}
