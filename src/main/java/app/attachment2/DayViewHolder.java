/*
 * Caches one month cell's container, day label and event marker, kept in the cell view's tag.
 */
package app.attachment2;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class DayViewHolder {
    public RelativeLayout dayContainer;
    public TextView dayLabel;
    public View eventMarker;
}
