/*
 * Handles a tap on an OperationalStatusAdapter2 row: it passes the row's current position and the
 * captured status to the adapter's listener, then redraws every row, or does nothing without a
 * listener.
 */
package app.attachment2;

import android.view.View;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus;

public final class StatusClickListener implements View.OnClickListener {
    public final OperationalStatusAdapter2 adapter;
    public final StatusViewHolder holder;
    public final STWOperationalStatus status;

    public StatusClickListener(OperationalStatusAdapter2 adapter, StatusViewHolder holder, STWOperationalStatus status) {
        this.adapter = adapter;
        this.holder = holder;
        this.status = status;
    }

    @Override
    public final void onClick(View view) {
        if (this.adapter.listener != null) {
            // The position is read at click time, so it follows moves since binding and is
            // NO_POSITION (-1) for a row being removed.
            this.adapter.listener.onStatusItemClicked(this.holder.getAdapterPosition(), this.status);
            this.adapter.notifyDataSetChanged();
        }
    }
}
