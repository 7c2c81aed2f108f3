/*
 * RecyclerView adapter that lists MyRulesPackageItem entries by label, localized with the stored
 * context. items is the full list; visibleItems starts as that same list, and the MultiFilter from
 * getFilter replaces it with matching items, then notifies. Rows use the same layout as
 * FavoriteAdapter but get a fixed icon once at creation, and a click on a whole row goes to an
 * ActionClickListener built with this adapter and the item.
 */
package ui.myrules;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;

import app.attachment2.ActionClickListener;
import app.template.download.TaskExecutor;

import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem;

import java.util.List;

public final class RulesPackageAdapter extends RecyclerView.Adapter implements Filterable {
    public final Context context;
    public final List items;
    /**
     * Rows currently shown; null makes getItemCount report zero and binding do nothing.
     */
    public List visibleItems;
    public TaskExecutor executor;

    public RulesPackageAdapter(Context context, List list) {
        this.context = context;
        this.items = list;
        this.visibleItems = list;
    }

    @Override
    public final Filter getFilter() {
        return new MultiFilter(this, 1);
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
        RuleViewHolder ruleViewHolder = (RuleViewHolder) holder;
        List list = this.visibleItems;
        if (list != null) {
            MyRulesPackageItem myRulesPackageItem = (MyRulesPackageItem) list.get(position);
            // Localized on every bind, so a language change shows after the next refresh.
            String localizedLabel = myRulesPackageItem.getLocalizedLabel(this.context);
            ruleViewHolder.label.setText(localizedLabel);
            // A new listener per bind ties the click to the item now at this position, not one
            // from an earlier use of the holder.
            ruleViewHolder.itemView.setOnClickListener(new ActionClickListener(3, this, myRulesPackageItem));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(2131558765, viewGroup, false);
        RuleViewHolder ruleViewHolder = new RuleViewHolder(view);
        ruleViewHolder.label = (TextView) view.findViewById(2131363270);
        ((ImageView) view.findViewById(2131363269)).setImageResource(2131231629);
        return ruleViewHolder;
    }
}
