/*
 * Holds the loading row view and keeps a reference to its title TextView, looked up by resource
 * id.
 */
package contact.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LoadingViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;

    public LoadingViewHolder(View view) {
        super(view);
        ProgressBar progressBar = (ProgressBar) view.findViewById(2131364745);
        // findViewById returns null if the inflated layout has no view with this id.
        this.titleView = (TextView) view.findViewById(2131364746);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(2131364744);
    }
}
