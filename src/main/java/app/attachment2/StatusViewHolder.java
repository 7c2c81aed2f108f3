/*
 * Holds a status row's label, detail text and radio button, found once at creation;
 * StatusClickListener and ActionClickListener action 1 read its adapter position on click.
 */
package app.attachment2;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class StatusViewHolder extends RecyclerView.ViewHolder {
    public final TextView labelText;
    public final TextView detailText;
    public final RadioButton radioButton;

    public StatusViewHolder(View view) {
        super(view);
        this.labelText = view.findViewById(2131363853);
        this.detailText = view.findViewById(2131363851);
        this.radioButton = view.findViewById(2131363852);
    }
}
