/*
 * RecyclerView view holder that adds nothing to its base class; it only wraps the given item view.
 */
package app.childviews;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ChildViewHolder extends RecyclerView.ViewHolder {
    public static final int $stable;

    static {
        $stable = 0;
    }

    public ChildViewHolder(View view) {
        super(view);
    }
}
