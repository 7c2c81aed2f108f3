/*
 * Base list adapter that gives each added item an integer id from a running counter, kept in a
 * HashMap keyed by the item itself, and reports stable ids.
 */
package ui.draggable;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class StableIdListAdapter extends BaseAdapter implements DraggableGridAdapter {
    public int nextId = 0;
    public final HashMap idByItem = new HashMap();
    public final ArrayList items = new ArrayList();
    public final Context context;
    public final int viewTypeCount;

    public StableIdListAdapter(Context context, List initialItems) {
        this.context = context;
        this.viewTypeCount = 3;
        this.addItems(initialItems);
    }

    public final void addItems(List items) {
        Iterator iterator = items.iterator();

        while(iterator.hasNext()) {
            Object item = iterator.next();
            // The counter is never reset, even by replaceItems, so ids keep rising across
            // replacements. Equal items share one map key, so the later id overwrites the earlier
            // one and every matching position reports it.
            this.idByItem.put(item, this.nextId++);
        }

        this.items.addAll(items);
    }

    public void replaceItems(List items) {
        this.idByItem.clear();
        this.items.clear();
        // Notifies once after clearing and again after refilling.
        this.notifyDataSetChanged();
        this.addItems(items);
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int index) {
        return this.items.get(index);
    }

    @Override
    public final long getItemId(int position) {
        // Positions outside the list size return -1.
        return position >= 0 && position < this.items.size() ? (long)(Integer)this.idByItem.get(this.getItem(position)) : -1L;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }
}
