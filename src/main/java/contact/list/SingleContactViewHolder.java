/*
 * Holds a single-contact row view and registers itself as that view's click and long-click
 * handler, forwarding enabled taps to the ContactSelectionListener as single-item clicks.
 */
package contact.list;

import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.contact.SingleContactItemView;

public final class SingleContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public final ContactSelectionListener listener;

    public SingleContactViewHolder(SingleContactItemView view, ContactSelectionListener l) {
        super(view);
        listener = l;
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (listener != null) {
            // A tap on a disabled row is only logged and never reaches the listener.
            if (itemView.isEnabled()) {
                this.getAdapterPosition();
                listener.onSingleItemClick(view);
            } else {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("SingleContactViewHolder", "onClick"),
                        "CONTACT", "Disabled contact item view is pressed");
            }
        }
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        // A long click is consumed whenever a listener exists, yet no listener method is called.
        if (listener != null) {
            this.getAdapterPosition();
            return true;
        }
        return false;
    }
}
