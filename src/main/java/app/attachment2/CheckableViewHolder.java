/*
 * Row holder for the operational-status checklist: finds the label and checkbox once, and
 * ActionClickListener action 0 reads checkBox to learn the new state.
 */
package app.attachment2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class CheckableViewHolder extends RecyclerView.ViewHolder {
    public final TextView label;
    public final CheckBox checkBox;
    public CheckableViewHolder(View view) {
        super(view);
        label = view.findViewById(2131362562);
        checkBox = view.findViewById(2131362561);
    }
}
