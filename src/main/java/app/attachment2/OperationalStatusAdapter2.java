/*
 * Shows a RecyclerView list of operational statuses, with one extra "no status" row at position 0
 * before the supplied items. On every bind it reads the user's current status from account
 * settings and checks the radio button of the row that matches it. Row 0 matches status 0, and
 * other rows match their status server id. Each row's click is handed to a listener object that
 * receives this adapter and the row's holder: ActionClickListener for row 0, and
 * StatusClickListener, which also receives the status, for the others.
 */
package app.attachment2;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import app.callback.SwitchCallbackAdapter;

import java.util.ArrayList;
import java.util.List;

public final class OperationalStatusAdapter2 extends RecyclerView.Adapter {

    public final Context context;
    public final ArrayList items = new ArrayList<>();
    public final SwitchCallbackAdapter listener;

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter; a
     * null list gives only the "no status" row.
     */
    public OperationalStatusAdapter2(Context context, List list, SwitchCallbackAdapter switchCallbackAdapter) {
        this.context = context;
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        this.listener = switchCallbackAdapter;
    }

    @Override
    public final int getItemCount() {
        if (items == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("OperationalStatusRecyclerViewAdapter", "getItemCount"), "OPERATIONAL_STATUS", "Operational status list is empty");
            return 0;
        }
        // The first row is the "no operational status" entry
        return items.size() + 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StatusViewHolder ViewHolder = (StatusViewHolder) viewHolder;
        PhoneItem userPhone;
        // Stays 0 when no user phone is stored, so the "no status" row is then the checked one.
        int operationalStatus = 0;
        userPhone = STWAccountSettings.getInstance().getUserPhone(this.context);
        if (userPhone != null) {
            operationalStatus = userPhone.getOperationalStatus();
        }
        if (position == 0) {
            // The int overload of setText takes a string resource id.
            ViewHolder.labelText.setText(2132018634);
            ViewHolder.detailText.setVisibility(View.GONE);
            // Holders are reused, so the detail text is cleared as well as hidden, which keeps a
            // previous status's description from lingering.
            ViewHolder.detailText.setText("");
            ViewHolder.radioButton.setChecked(operationalStatus == 0);
            ViewHolder.itemView.setOnClickListener(new ActionClickListener(1, this, ViewHolder));
            return;
        }
        // Shifts by one for the leading row: position 1 reads items[0], and position items.size()
        // reads the last item.
        STWOperationalStatus status = (STWOperationalStatus) items.get(position - 1);
        String label = (status.getCode() + " - " + status.getLabel());
        ViewHolder.labelText.setText(label);
        ViewHolder.detailText.setVisibility(View.VISIBLE);
        ViewHolder.detailText.setText(status.getDescription());
        // The stored status is compared with the server id, not with the displayed code.
        ViewHolder.radioButton.setChecked(operationalStatus == status.getServerId());
        ViewHolder.itemView.setOnClickListener(new app.attachment2.StatusClickListener(this, ViewHolder, status));
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558922, parent, false);
        return new StatusViewHolder(view);
    }
}
