/*
 * RecyclerView view holder for a day row. It keeps a reference to the owning history adapter and
 * looks up the title, subtitle and time text views once, so binding code can fill them without
 * searching the view tree again.
 */
package adapter;

import com.dormeren.smartms.R;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DayItemViewHolder extends RecyclerView.ViewHolder {

    public final HistoryProcessRecyclerViewAdapter owner;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView timeText;

    public DayItemViewHolder(HistoryProcessRecyclerViewAdapter owner, View itemView) {
        super(itemView);
        this.owner = owner;
        // Each cast assumes the row layout holds a TextView under that id; a missing id leaves the
        // field null.
        titleText = (TextView) itemView.findViewById(R.id.day_title);
        subtitleText = (TextView) itemView.findViewById(R.id.day_subtitle);
        timeText = (TextView) itemView.findViewById(R.id.day_time);
    }
}
