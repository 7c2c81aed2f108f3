/*
 * Holds a group contact row view and registers itself as that view's click and long-click handler,
 * forwarding enabled taps to the ContactSelectionListener as group clicks.
 */
package contact.list;

import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.contact.GroupContactItemView;

public final class GroupContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public final ContactSelectionListener listener;

    public GroupContactViewHolder(GroupContactItemView view, ContactSelectionListener l) {
        super(view);
        listener = l;
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        if (listener != null) {
            // A tap on a disabled row is only logged and never reaches the listener.
            if (itemView.isEnabled()) {
                this.getAdapterPosition();
                listener.onGroupItemClick(view);
            } else {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("GroupContactViewHolder", "onGroupContactItemClick"),
                        "CONTACT", "A disabled contact item is pressed");
            }
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        // A long click is consumed whenever a listener exists, yet no listener method is called.
        if (listener != null) {
            this.getAdapterPosition();
            return true;
        }
        return false;
    }
}
