/*
 * RecyclerView holder that only hands its item view to the base class.
 */
package renvavel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {
    public ChannelViewHolder(View view) {
        super(view);
    }
}
