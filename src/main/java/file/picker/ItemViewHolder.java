/*
 * Holds one file picker row's views and forwards clicks and long clicks to an ItemClickListener,
 * passing the row's current adapter position.
 */
package file.picker;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView icon;
    public LinearLayout layout;
    public ItemClickListener listener;

    /**
     * Only the item view is set here. The view fields and listener are filled in by the code that
     * creates the holder, and the holder must be registered as the view's click listeners for
     * either callback to run.
     */
    public ItemViewHolder(@NonNull View view) {
        super(view);
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, so it is RecyclerView.NO_POSITION (-1) for a row no
        // longer bound to the adapter.
        if (listener != null) listener.onClick(getBindingAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) listener.onItemLongClick(getBindingAdapterPosition());
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
