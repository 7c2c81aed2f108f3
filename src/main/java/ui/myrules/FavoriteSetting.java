/*
 * Data for one favorite entry: fixed title, rank, subtitle and code, plus mutable selection,
 * display and callback fields. It also keeps a list of Span items with a cursor, position, which
 * getCurrentItem reads and advance moves forward, wrapping to the start after the last item.
 */
package ui.myrules;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

public final class FavoriteSetting {
    public Bitmap icon;

    public View.OnClickListener clickListener;

    public ItemCallback callback;

    public String label;

    public final String title;

    public List items;
    public int selectedIndex= -1;
    public int position= 0;

    public final int rank;

    public final String subtitle;

    public final int code;

    public Boolean selected;

    public FavoriteSetting(String title, int rank, String subtitle, int code) {
        this.title = title;
        this.rank = rank;
        this.subtitle = subtitle;
        this.code = code;
    }

    public final Span getCurrentItem() {
        List list = this.items;
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Returns null for a null or empty list; otherwise position must lie within the list's
        // bounds, or get throws.
        return (Span) this.items.get(this.position);
    }

    public final void advance() {
        List list = this.items;
        if (list == null || list.isEmpty()) {
            return;
        }
        // With three items, position goes 0, 1, 2, then back to 0.
        if (this.position < this.items.size() - 1) {
            this.position++;
        } else {
            this.position = 0;
        }
    }

    public final void setSelected(boolean selected) {
        this.selected = Boolean.valueOf(selected);
    }
}
