/*
 * RecyclerView view holder that keeps the TextValueBinding whose root view it holds.
 */
package ui.actions;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.databinding.TextValueBinding;

public final class BindingViewHolder extends ViewHolder {
    public final TextValueBinding binding;

    public BindingViewHolder(TextValueBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
