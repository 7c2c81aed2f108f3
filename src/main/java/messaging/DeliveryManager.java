package messaging;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

/**
 * The pending message fallbacks and deliveries, each keyed by message, with the timer scheduled
 * for it. Switching SMS fallback off cancels every timer of a pending entry and clears the pending
 * maps (SmsFallbackToggleListener).
 */
public final class DeliveryManager {
    public static DeliveryManager instance;

    public final LinkedHashMap<String, Object> pendingFallbacks = new LinkedHashMap<>();
    public final Map<String, ScheduledFuture<?>> fallbackTimers = new HashMap<>();
    public final LinkedHashMap<String, Object> pendingDeliveries = new LinkedHashMap<>();
    public final Map<String, ScheduledFuture<?>> deliveryTimers = new HashMap<>();
}
