package adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.mybusiness.MyBusinessFilterItemView;

import java.util.List;

import app.filter.SortOption;

/**
 * Single-choice list of sort options: one row per option with its name and a radio check. The
 * option whose type equals the given selected type starts selected; a tap selects that option and
 * clears the others. The current choice is read back from {@link #options}.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortViewHolder> {

    public final List<SortOption> options;

    public SortAdapter(int selectedType, List<SortOption> options) {
        this.options = options;
        if (options != null) {
            for (SortOption option : options) {
                option.setSelected(option.getType() == selectedType);
            }
        }
    }

    @NonNull
    @Override
    public SortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyBusinessFilterItemView itemView = new MyBusinessFilterItemView(parent.getContext());
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The row takes the tap; the radio button only shows the state.
        itemView.radioButton.setClickable(false);
        return new SortViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SortViewHolder holder, int position) {
        SortOption option = options.get(position);
        MyBusinessFilterItemView itemView = holder.rowView;
        itemView.setTitle(option.getName());
        itemView.setSubTitle("");
        itemView.setPriorityIcon(0);
        itemView.setChecked(option.isSelected());
        itemView.value = option;
        itemView.setOnClickListener(v -> select(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    /**
     * Selects the option at the position and clears every other one.
     */
    public void select(int position) {
        if (options == null || position < 0 || position >= options.size()) {
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            options.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    public static class SortViewHolder extends RecyclerView.ViewHolder {
        public final MyBusinessFilterItemView rowView;

        public SortViewHolder(@NonNull MyBusinessFilterItemView rowView) {
            super(rowView);
            this.rowView = rowView;
        }
    }
}
