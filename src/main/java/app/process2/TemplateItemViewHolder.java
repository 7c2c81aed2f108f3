/*
 * Bare RecyclerView holder that only wraps the given item view, adding nothing.
 */
package app.process2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class TemplateItemViewHolder extends RecyclerView.ViewHolder {
    public TemplateItemViewHolder(final View view) {
        super(view);
    }
}
