/*
 * Row holder for FavoriteAdapter; label and icon stay null until onCreateViewHolder fills them
 * after inflation.
 */
package ui.myrules;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class FavoriteViewHolder extends RecyclerView.ViewHolder {
    public TextView label;
    public ImageView icon;

    public FavoriteViewHolder(View view) {
        super(view);
    }
}
