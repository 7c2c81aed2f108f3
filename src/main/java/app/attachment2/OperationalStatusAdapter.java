/*
 * Shows STWOperationalStatus entries as checkbox rows labelled "code - label". Its public counters
 * are shared with ActionClickListener action 0, which each row's checkbox uses to adjust
 * selectedCount and allSelected on click. On binding, applySelectAll forces every box to
 * allSelected. Otherwise, rows whose server id is listed in selectedIds are checked and counted,
 * and the running count and total go to the listener's setAllSelected. A null statuses list yields
 * no rows.
 */
package app.attachment2;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.SwitchCallbackAdapter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class OperationalStatusAdapter extends RecyclerView.Adapter {
    public final SwitchCallbackAdapter listener;
    /**
     * Server ids as strings; each is parsed with Integer.parseInt at bind time, so a non-numeric
     * entry throws NumberFormatException.
     */
    public List selectedIds;
    public ArrayList statuses;
    /**
     * When true, binding ignores selectedIds and sets every box to allSelected.
     */
    public boolean applySelectAll = false;
    public boolean allSelected = false;
    public int selectedCount = 0;
    public boolean userChanged = false;
    /**
     * Server ids already added to selectedCount; emptied whenever a match is found while
     * selectedCount is 0, so counting restarts after the count drops to zero.
     */
    private final HashSet countedIds = new HashSet();

    public OperationalStatusAdapter(SwitchCallbackAdapter listener) {
        this.listener = listener;
        statuses = null;
    }

    @Override
    public final int getItemCount() {
        if (statuses == null) {
            STWLoggerHelper.LOGGER.d(
                (Pair) Pair.create("OperationalStatusRecyclerViewAdapter", "getItemCount"),
                "OPERATIONAL_STATUS",
                "Operational status list is empty"
            );
            return 0;
        }
        return statuses.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int index;
        CheckableViewHolder checkableViewHolder = (CheckableViewHolder) viewHolder;
        if (statuses == null || statuses.size() == 0) {
            STWLoggerHelper.LOGGER.w((Pair) Pair.create("OperationalStatusRecyclerViewAdapter", "setSavedOptions"), "OPERATIONAL_STATUS", "mOperationalStatusItemList is null !");
            return;
        }
        STWOperationalStatus statusItem = (STWOperationalStatus) statuses.get(i);
        if (statusItem != null) {
            STWOperationalStatus operationalStatusItem = statusItem;
            String status = operationalStatusItem.getCode() + " - " + operationalStatusItem.getLabel();
            checkableViewHolder.label.setText(status);
            CheckBox checkBox = checkableViewHolder.checkBox;
            // State the recycled view carries from its previous row, read before this row changes
            // it; a box left checked for a row not in selectedIds is unchecked below.
            boolean isChecked = checkBox.isChecked();
            STWLoggerHelper.LOGGER.d((Pair) Pair.create("OperationalStatusRecyclerViewAdapter", "onBindViewHolder"), "OPERATIONAL_STATUS", "Position :" + i + ", isChecked : " + isChecked);
            if (applySelectAll) {
                checkBox.setChecked(allSelected);
            } else if (selectedIds != null && selectedIds.size() > 0) {
                boolean found;
                // The server id is cast to int before it is compared with the parsed strings.
                index = (int) operationalStatusItem.getServerId();
                if (selectedIds != null && selectedIds.size() != 0) {
                    found = false;
                    Iterator iterator = selectedIds.iterator();
                    while (iterator.hasNext()) {
                        int selectedId = Integer.parseInt((String) iterator.next());
                        if (selectedId == index) {
                            found = true;
                            break;
                        }
                    }
                } else {
                    found = false;
                }
                if (found) {
                    // Each matching row is counted once, however often it is rebound.
                    if (selectedCount == 0) {
                        countedIds.clear();
                    }
                    if (countedIds.add(index)) {
                        ++selectedCount;
                    }
                    if (listener != null) {
                        // Called on every matching bind, even when the count did not change, so
                        // the listener must tolerate repeated calls.
                        listener.setAllSelected(selectedCount, statuses.size());
                    }
                    checkBox.setChecked(true);
                } else if (isChecked) {
                    checkBox.setChecked(false);
                }
            }
            // A new listener is set on every bind, replacing the one the reused holder had before.
            checkBox.setOnClickListener((View.OnClickListener) new ActionClickListener(0, this, checkableViewHolder));
        }
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        return new CheckableViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(2131558594, viewGroup, false));
    }
}
