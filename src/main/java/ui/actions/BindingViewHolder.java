package ui.actions;

import androidx.recyclerview.widget.C0_2;

import app.databinding.TextValueBinding;

/**
 * Holds the TextValueBinding and registers its root as the item view.
 */
public final class BindingViewHolder extends C0_2 {
    public final TextValueBinding binding;

    public BindingViewHolder(TextValueBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
