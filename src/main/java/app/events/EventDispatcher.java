/*
 * Static registry that maps each EventListener to the event type strings it accepts. dispatch
 * delivers an event to every listener whose array contains the event's type. Because the map is a
 * LinkedHashMap, listeners are called in insertion order.
 */
package app.events;

import kotlin.collections.ArraysKt;

import com.dormeren.smartms.schedulingcore.service.events.Event;
import com.dormeren.smartms.schedulingcore.service.events.EventListener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class EventDispatcher {
    public static final LinkedHashMap<EventListener, String[]> listeners;

    static {
        listeners = new LinkedHashMap<>();
    }
    public static void dispatch(Event event) {
        Iterator iterator = EventDispatcher.listeners.entrySet().iterator();

        EventListener listener;
        String[] types;
        while (iterator.hasNext()) {
            Map.Entry<EventListener, String[]> item = (Map.Entry) iterator.next();

            listener = item.getKey();
            types = item.getValue();
            // An empty types array never matches, and a type listed twice still calls onEvent only
            // once.
            if (ArraysKt.contains(types, event.getType())) {
                listener.onEvent(event);
            }
        }
    }
}
