/*
 * Backs an autocomplete dropdown with string suggestions. allItems is built from the constructor
 * list, and SuggestionFilter matches typed text against it. The filter then refills visibleItems,
 * which getCount, getItem and getView read. At most three rows are shown, and the row backgrounds
 * alternate. View holders cache each row's TextView, so recycled rows skip findViewById.
 */
package app.autocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.ListUtils;

import com.dormeren.smartms.R;

import java.util.ArrayList;
import java.util.List;

public final class SuggestionAdapter extends ArrayAdapter {
    public final LayoutInflater inflater;
    /**
     * Filled only by SuggestionFilter.publishResults. It starts empty, so nothing shows before the
     * first filter pass.
     */
    public final ArrayList visibleItems = new ArrayList();
    public ArrayList allItems;

    public SuggestionAdapter(Context context, List list) {
        super(context, 0, list);
        this.allItems = ListUtils.toArrayList(list);

        this.inflater = LayoutInflater.from(this.getContext());
    }

    public int getCount() {
        ArrayList visibleItems = this.visibleItems;
        // Caps the dropdown at three rows: five matches still give 3, while two matches give 2.
        if (visibleItems.size() > 2) {
            return 3;
        }
        return visibleItems.size();
    }

    public Object getItem(int id) {
        Object item = this.visibleItems.get(id);
        return (String) item;
    }

    public View getView(int position, View view, ViewGroup parent) {
        final SuggestionViewHolder holder;
        if (view == null) {
            holder = new SuggestionViewHolder();
            // Inflates without attaching to parent, because the list view attaches the returned
            // row itself.
            view = this.inflater.inflate(R.layout.adapter_sugestion_item, parent, false);

            holder.textView = (TextView) view.findViewById(R.id.text_view);
            view.setTag(holder);
        } else {
            holder = (SuggestionViewHolder) view.getTag();
        }

        String item = (String) this.visibleItems.get(position);
        // Odd rows get the alternate colour. Even rows have their background cleared, so recycled
        // rows do not keep that colour when reused.
        if (position % 2 != 0) {
            TextView textView = holder.textView;
            Context context = this.getContext();
            int id = R.color.even_color;

            int backgroundColor = ContextCompat.getColor(context, id);

            textView.setBackgroundColor(backgroundColor);
        } else {
            holder.textView.setBackground(null);
        }

        holder.textView.setText(item);
        return view;
    }

    /**
     * Each call builds a new filter from the current allItems.
     */
    public Filter getFilter() {

        return new SuggestionFilter(this, this, this.allItems);
    }
}
