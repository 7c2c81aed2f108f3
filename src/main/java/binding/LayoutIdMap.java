/*
 * Static lookup table for the eight data-bound layouts. The static initializer fills it with four
 * putEntries calls, each passing two numeric layout ids and two layout tag strings. The HashMap is
 * created with capacity 8.
 */
package binding;

import text.StringFormatter;
import logging.LogHelper;

import java.util.HashMap;

public abstract class LayoutIdMap {
    
    public static final HashMap layoutIds = new HashMap<>(8);
    
    static {
        StringFormatter.putEntries(2131558487, layoutIds, "layout/activity_notification_center_0", 2131558500, "layout/activity_search_0");
        StringFormatter.putEntries(2131558710, layoutIds, "layout/fragment_scheduling_0", 2131558783, "layout/item_service_order_0");
        StringFormatter.putEntries(2131558784, layoutIds, "layout/item_service_order_completed_0", 2131558785,
                "layout/item_service_order_notification_0");
        StringFormatter.putEntries(2131559026, layoutIds, "layout/view_scheduling_daily_0", 2131559027, "layout/view_search_bar_0");
    }

}
