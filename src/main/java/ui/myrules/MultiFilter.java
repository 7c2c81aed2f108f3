/*
 * Filters the rows of the adapter held in target, with mode choosing how: list modes match a
 * lowercase query as a substring of each item's text, and the cursor mode hands the query to the
 * CursorAdapter. performFiltering runs on the Filter's worker thread and only reads the adapter's
 * full list; publishResults runs on the UI thread, where it replaces the adapter's visible list or
 * cursor and lets it refresh. The two steps cast target by the same mode, so mode and adapter type
 * must agree.
 */
package ui.myrules;

import android.database.Cursor;
import android.widget.Filter;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Mode 0 filters a FavoriteAdapter, mode 1 a RulesPackageAdapter, mode 2 cursor-backed suggestions.
public final class MultiFilter extends Filter {
    public final int mode;

    public Object target;

    public MultiFilter(RecyclerView.Adapter adapter, int mode) {
        this.mode = mode;
        this.target = adapter;
    }

    @Override
    public CharSequence convertResultToString(Object obj) {
        switch (this.mode) {
            case 2:
                // Delegates to the CursorAdapter, so the text for a chosen result comes from its
                // cursor row.
                return ((CursorAdapter) this.target).convertToString((Cursor) obj);
            default:
                return super.convertResultToString(obj);
        }
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence charSequence) {
        String str;
        Cursor cursor;
        switch (this.mode) {
            case 0:
                // The query is lowercased like the subtitles, so matching ignores case.
                String query = charSequence.toString().toLowerCase(Locale.getDefault());
                Object favoriteVisible;
                // An empty query returns the full list itself rather than a filtered copy,
                // restoring every row.
                if (query.isEmpty()) {
                    FavoriteAdapter favoriteAdapter = (FavoriteAdapter) this.target;
                    favoriteVisible = favoriteAdapter.allItems;
                } else {
                    ArrayList matches = new ArrayList();
                    for (FavoriteSetting favoriteSetting : (List<FavoriteSetting>) ((FavoriteAdapter) this.target).allItems) {
                        // Example: query "ho" matches subtitle "Home", lowered to "home";
                        // subtitles must be non-null.
                        if (favoriteSetting.subtitle.toLowerCase(Locale.getDefault()).contains(query)) {
                            matches.add(favoriteSetting);
                        }
                    }
                    favoriteVisible = matches;
                }
                Filter.FilterResults results = new Filter.FilterResults();
                results.values = favoriteVisible;
                return results;
            case 1:
                String packageQuery = charSequence.toString().toLowerCase(Locale.getDefault());
                Object packageVisible;
                if (packageQuery.isEmpty()) {
                    packageVisible = ((RulesPackageAdapter) this.target).items;
                } else {
                    ArrayList packageMatches = new ArrayList();
                    for (MyRulesPackageItem myRulesPackageItem : (List<MyRulesPackageItem>) ((RulesPackageAdapter) this.target).items) {
                        // Labels are localized with the adapter's context on each pass, so
                        // matching follows the current language.
                        if (myRulesPackageItem.getLocalizedLabel(((RulesPackageAdapter) this.target).context).toLowerCase(Locale.getDefault()).contains(packageQuery)) {
                            packageMatches.add(myRulesPackageItem);
                        }
                    }
                    packageVisible = packageMatches;
                }
                Filter.FilterResults packageResults = new Filter.FilterResults();
                packageResults.values = packageVisible;
                return packageResults;
            default:
                // Without a FilterQueryProvider the CursorAdapter returns its current cursor,
                // which publishResults then leaves in place.
                cursor = ((CursorAdapter) this.target).runQueryOnBackgroundThread(charSequence);
                Filter.FilterResults cursorResults = new Filter.FilterResults();
                if (cursor != null) {
                    // count is filled so Filter callers learn the result size; a null cursor gives
                    // zero.
                    cursorResults.count = cursor.getCount();
                    cursorResults.values = cursor;
                } else {
                    cursorResults.count = 0;
                    cursorResults.values = null;
                }
                return cursorResults;
        }
    }

    @Override
    public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        switch (this.mode) {
            case 0:
                // Setting visibleItems before notifying lets getItemCount and onBindViewHolder
                // read the new rows.
                ArrayList favoriteValues = (ArrayList) filterResults.values;
                ((FavoriteAdapter) this.target).visibleItems = favoriteValues;
                ((FavoriteAdapter) this.target).notifyDataSetChanged();
                return;
            case 1:
                ArrayList packageValues = (ArrayList) filterResults.values;
                ((RulesPackageAdapter) this.target).visibleItems = packageValues;
                ((RulesPackageAdapter) this.target).notifyDataSetChanged();
                return;
            default:
                Cursor cursor = ((CursorAdapter) this.target).getCursor();
                Object obj = filterResults.values;
                // Null results and the cursor already shown are skipped; otherwise changeCursor
                // swaps in the new cursor and closes the old one.
                if (obj == null || obj == cursor) {
                    return;
                }
                ((CursorAdapter) this.target).changeCursor((Cursor) obj);
                return;
        }
    }

    /**
     * Cursor mode with target left null, so target must be assigned before filtering.
     */
    public MultiFilter() {
        this.mode = 2;
    }
}
