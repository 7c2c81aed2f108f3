package app.attachment2;

import android.view.View;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus;

/**
 * Radio-row click that reports position and status, then redraws the list so only the chosen row
 * shows as selected.
 */
public final class StatusClickListener implements View.OnClickListener {
    public final DateWidget adapter;
    public final StatusViewHolder holder;
    public final STWOperationalStatus status;

    public StatusClickListener(DateWidget adapter, StatusViewHolder holder, STWOperationalStatus status) {
        this.adapter = adapter;
        this.holder = holder;
        this.status = status;
    }

    @Override
    public final void onClick(View view) {
        // With no callback the click does nothing.
        if (this.adapter.callback != null) {
            this.adapter.callback.onStatusItemClicked(this.holder.getAdapterPosition(), this.status);
            this.adapter.notifyDataSetChanged();
        }
    }
}
