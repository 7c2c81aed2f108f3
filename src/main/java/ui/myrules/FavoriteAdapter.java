/*
 * RecyclerView adapter that shows FavoriteSetting rows, each with a subtitle label and an icon
 * whose image and selected state follow the setting's selected flag. allItems is the full list
 * given at construction; visibleItems starts as that same list and is replaced by the MultiFilter
 * from getFilter, which then notifies the adapter. Clicks on a row's icon go to a
 * VoipActionClickListener built with this adapter, the setting and the holder.
 */
package ui.myrules;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.SwitchCallbackAdapter;
import app.voip.click.VoipActionClickListener;

import java.util.List;

public final class FavoriteAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Full list; mode 0 filtering always searches this, never visibleItems.
     */
    public final List allItems;
    public final SwitchCallbackAdapter clickListener;
    /**
     * Rows currently shown; null makes getItemCount return zero and binding do nothing.
     */
    public List visibleItems;

    public FavoriteAdapter(List list, SwitchCallbackAdapter switchCallbackAdapter) {
        this.allItems = list;
        this.visibleItems = list;
        this.clickListener = switchCallbackAdapter;
    }

    @Override
    public final Filter getFilter() {
        return new MultiFilter(this, 0);
    }

    @Override
    public final int getItemCount() {
        List list = this.visibleItems;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FavoriteViewHolder favoriteViewHolder = (FavoriteViewHolder) holder;
        List list = this.visibleItems;
        if (list != null) {
            FavoriteSetting favoriteSetting = (FavoriteSetting) list.get(position);
            String str = favoriteSetting.subtitle;
            favoriteViewHolder.label.setText(str);
            // selected must be set before binding, since unboxing a null Boolean throws.
            if (favoriteSetting.selected.booleanValue()) {
                favoriteViewHolder.icon.setImageResource(2131231548);
                favoriteViewHolder.icon.setSelected(true);
            } else {
                favoriteViewHolder.icon.setImageResource(2131231547);
                favoriteViewHolder.icon.setSelected(false);
            }


            // A new listener on each bind ties the click to the setting now at this position, not
            // one from an earlier use of the recycled holder.
            favoriteViewHolder.icon.setOnClickListener(new VoipActionClickListener(this, favoriteSetting, 4, favoriteViewHolder));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(2131558765, viewGroup, false);
        FavoriteViewHolder favoriteViewHolder = new FavoriteViewHolder(view);
        favoriteViewHolder.label = (TextView) view.findViewById(2131363270);
        favoriteViewHolder.icon = (ImageView) view.findViewById(2131363269);
        return favoriteViewHolder;
    }
}
