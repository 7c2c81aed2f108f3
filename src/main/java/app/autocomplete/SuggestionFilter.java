/*
 * Case-insensitive prefix filter for SuggestionAdapter. performFiltering collects matching items
 * from originalItems into a TreeSet, which drops duplicates and sorts them in natural string
 * order. It then hands a list copy over as the results. publishResults replaces the adapter's
 * visibleItems with that list and asks the adapter to redraw.
 */
package app.autocomplete;

import android.widget.Filter;

import app.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public final class SuggestionFilter extends Filter {
    public final ArrayList originalItems;
    public final TreeSet matchedItems;
    public final SuggestionAdapter adapter;
    public final SuggestionAdapter owner;

    public SuggestionFilter(SuggestionAdapter adapter, SuggestionAdapter owner, ArrayList arrayList) {
        this.adapter = adapter;
        this.owner = owner;
        this.originalItems = ListUtils.toArrayList(arrayList);
        this.matchedItems = new TreeSet();
    }

    public Filter.FilterResults performFiltering(CharSequence ch) {
        // matchedItems is reused between calls, so it is cleared first. A null or empty constraint
        // returns an empty list.
        this.matchedItems.clear();
        Filter.FilterResults results = new Filter.FilterResults();
        if (ch != null && ch.length() > 0) {
            // Both sides are lowered with the default locale, so "Ap" matches both "apple" and
            // "APRIL".
            String needle = ch.toString().toLowerCase(Locale.getDefault());

            for (Object o : this.originalItems) {
                String item = (String) o;
                if (item.toLowerCase(Locale.getDefault()).startsWith(needle)) {
                    this.matchedItems.add(item);
                }
            }

        }

        // Copied out so that later clears of matchedItems do not alter results that were already
        // published.
        results.values = new ArrayList(this.matchedItems);
        results.count = this.matchedItems.size();
        return results;
    }

    public void publishResults(CharSequence constraint, FilterResults results) {
        SuggestionAdapter adapter = this.adapter;
        java.util.ArrayList visibleItems = (java.util.ArrayList) adapter.visibleItems;
        if (visibleItems != null) {
            if (!visibleItems.isEmpty()) {
                visibleItems.clear();
            }
        }
        List resultValues = (java.util.List) results.values;
        adapter.visibleItems.addAll(resultValues);
        this.owner.notifyDataSetChanged();
    }
}
