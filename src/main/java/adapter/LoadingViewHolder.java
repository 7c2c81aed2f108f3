/*
 * Minimal view holder that only wraps a row view and adds no fields or behaviour.
 */
package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class LoadingViewHolder extends RecyclerView.ViewHolder {

    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
