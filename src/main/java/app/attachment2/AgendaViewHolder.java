/*
 * Holds one agenda row's hour, minute and title views, kept in the row's tag for reuse.
 */
package app.attachment2;

import android.widget.TextView;

public final class AgendaViewHolder {
    public TextView hourText;
    public TextView minuteText;
    public TextView titleText;
}
