/*
 * Feeds a list of option names into a single-choice list of radio buttons in the Bluetooth
 * settings dialog. The adapter holds the selected index. RadioChannelClickListener updates that
 * index on each tap, then asks the list to redraw and passes the index back to the dialog view.
 * While binding a row, the adapter disables the entry whose name matches the contact of the
 * channel stored for the other PTT button, so that name cannot be picked for this one.
 */
package app.dialog;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.ui.dialog.DialogForBleSettingsItemView;

import java.util.ArrayList;
import java.util.List;

import preferences.PreferenceHelper;

public final class BleOptionNameAdapter extends BaseAdapter {
    /**
     * Raw list whose elements are used as CharSequence labels and compared with contact names;
     * both constructors store the caller's list as given.
     */
    public final List items;
    public final Context context;
    public final LayoutInflater inflater;
    public final DialogForBleSettingsItemView dialogView;
    /**
     * Holder of the row most recently bound; getView reassigns it on every call.
     */
    public RadioViewHolder holder;
    /**
     * Index of the checked row, or -1 after a tap clears the selection.
     */
    public int selectedPosition;
    /**
     * True when the list picks the channel for the first PTT button; the four-argument constructor
     * leaves it false.
     */
    public boolean isPttOne;


    public BleOptionNameAdapter(DialogForBleSettingsItemView dialogView, Context context, ArrayList items, int selectedPosition) {
        this.holder = null;
        this.dialogView = dialogView;
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BleOptionNameAdapter(DialogForBleSettingsItemView dialogView, Context context, ArrayList items, int selectedPosition, boolean isPttOne) {
        this.holder = null;
        this.dialogView = dialogView;
        this.context = context;
        this.items = items;
        this.isPttOne = isPttOne;
        this.selectedPosition = selectedPosition;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        STWLoggerHelper.LOGGER.d(Pair.create("BLEOptionNameAdapter", "getView"), "SETTINGS", "position " + position);
        // Inflates a row only when the list offers no recycled view; a recycled view already
        // carries its holder as its tag.
        if (view == null) {
            holder = new RadioViewHolder();
            view = inflater.inflate(R.layout.view_for_ble_available_option_name_item, parent, false);
            holder.radioButton = view.findViewById(R.id.radioButton);
            view.setTag(holder);
        } else {
            holder = (RadioViewHolder) view.getTag();
        }

        // Stores the row position on the button as its tag.
        holder.radioButton.setTag(position);
        holder.radioButton.setText((CharSequence) items.get(position));
        if (selectedPosition == (position)) {
            holder.radioButton.setChecked(true);
        }
        STWLoggerHelper.LOGGER.d(Pair.create("BLEOptionNameAdapter", "initChannelItem"), "SETTINGS", "position " + position + " | isForPTT1 = " + isPttOne);
        String mPttOneChannelGroupId = PreferenceHelper.getPreferences(context).getString("settingPttOneChannel", "");
        String mPttTwoChannelGroupId = PreferenceHelper.getPreferences(context).getString("settingPttTwoChannel", "");
        STWLoggerHelper.LOGGER.d(Pair.create("BLEOptionNameAdapter", "initChannelItem"), "SETTINGS", "mPttOneChannelGroupId " + mPttOneChannelGroupId);
        STWLoggerHelper.LOGGER.d(Pair.create("BLEOptionNameAdapter", "initChannelItem"), "SETTINGS", "mPttTwoChannelGroupId " + mPttTwoChannelGroupId);
        // A row is disabled only when it names the contact of the other button's stored channel;
        // when no contact matches that stored id, setEnabled is not called at all.
        if (isPttOne) {
            ContactItem pttItem = STWContactManager.getInstance().getContactByGroupId(context, mPttTwoChannelGroupId);
            if (pttItem != null)
                holder.radioButton.setEnabled(!items.get(position).equals(pttItem.getContactName()));
        } else {
            ContactItem pttItem = STWContactManager.getInstance().getContactByGroupId(context, mPttOneChannelGroupId);
            if (pttItem != null)
                holder.radioButton.setEnabled(!items.get(position).equals(pttItem.getContactName()));
        }

        // Sets the checked state both ways, which clears a check left on a recycled row by another
        // position.
        holder.radioButton.setChecked(position == selectedPosition);
        // A fresh listener on each bind ties the click to the position this row shows now.
        holder.radioButton.setOnClickListener(new RadioChannelClickListener(this, position, holder.radioButton));

        return view;
    }


}
