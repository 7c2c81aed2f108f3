/*
 * Toggles one option in the Bluetooth option list and writes the result into the adapter's
 * selected index.
 */
package app.dialog;

import android.util.Pair;
import android.view.View;
import android.widget.RadioButton;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class RadioChannelClickListener implements View.OnClickListener {
    public final int position;
    public final RadioButton radioButton;
    public final BleOptionNameAdapter adapter;

    public RadioChannelClickListener(BleOptionNameAdapter adapter, int position, RadioButton radioButton) {
        this.adapter = adapter;
        this.position = position;
        this.radioButton = radioButton;
    }

    @Override
    public void onClick(View v) {
        // Tapping the row that is already selected unchecks it, so the branch below clears the
        // selection to -1.
        if (adapter.selectedPosition == position) {
            STWLoggerHelper.LOGGER.d(Pair.create("BLEOptionNameAdapter", "onStateChangedListener")
                    , "SETTINGS", "selectedChannel " + adapter.selectedPosition + " - position = " + position);
            radioButton.setChecked(false);
        }

        if (radioButton.isChecked()) {
            adapter.selectedPosition = position;
        } else {
            adapter.selectedPosition = -1;
        }
        // Redraws every row so only the new index shows as checked, then reports that index,
        // possibly -1, to the dialog view.
        adapter.notifyDataSetChanged();
        adapter.dialogView.setSelectedItem(adapter.selectedPosition);
    }
}
