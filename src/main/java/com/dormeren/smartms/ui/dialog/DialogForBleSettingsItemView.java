/*
 * Dialog body that lists named options in a ListView. The names and the selected index go to a
 * BleOptionNameAdapter together with this view. The two list constructors differ only in the extra
 * flag passed to the adapter. The plain context constructor inflates nothing, so listOptions stays
 * null for that instance.
 */
package com.dormeren.smartms.ui.dialog;

import app.dialog.BleOptionNameAdapter;
import app.util.ListUtils;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.ArrayList;
import java.util.List;

public class DialogForBleSettingsItemView extends LinearLayout {

    public ListView listOptions;
    /**
     * Holds -1 until a constructor stores the caller's index.
     */
    public int selectedItem = -1;

    public DialogForBleSettingsItemView(Context context, List<String> names, int selectedItem) {
        super(context);
        ArrayList<String> optionsNames = ListUtils.toArrayList(names);
        this.selectedItem = selectedItem;
        // Must run before setAdapter below, since it is what assigns listOptions.
        initView(context);

        STWLoggerHelper.LOGGER.d(Pair.create("DialogForBleSettingsItemView", "initData"), "SETTINGS",
                "inti data for button actions");

        // Besides the names and the starting index, the adapter receives this view.
        final BleOptionNameAdapter bleOptionNameAdapter = new BleOptionNameAdapter(this, context, optionsNames, this.selectedItem);

        listOptions.setAdapter(bleOptionNameAdapter);
    }

    public DialogForBleSettingsItemView(Context context, List<String> names, int selectedItem, boolean isForPTTOne) {
        super(context);
        ArrayList<String> optionsNames = ListUtils.toArrayList(names);
        this.selectedItem = selectedItem;
        initView(context);

        STWLoggerHelper.LOGGER.d(Pair.create("DialogForBleSettingsItemView", "initData"), "SETTINGS",
                "isForPTTOne "+isForPTTOne);

        final BleOptionNameAdapter bleOptionNameAdapter = new BleOptionNameAdapter(this, context, optionsNames, this.selectedItem, isForPTTOne);

        listOptions.setAdapter(bleOptionNameAdapter);
    }

    public DialogForBleSettingsItemView(Context context) {
        super(context);
    }

    /**
     * Inflating with this as root attaches the layout here, and the list is found by its id inside
     * that layout.
     */
    public final void initView(Context context) {
        STWLoggerHelper.LOGGER.d(Pair.create("DialogForBleSettingsItemView", "initView"), "SETTINGS",
                "initView");

        final View hintLayout = inflate(context, R.layout.layout_dialog_ptt_group_selection, this);
        listOptions = (ListView) hintLayout.findViewById(R.id.keySelection);
    }

    public ListView getListOptionsName() {
        return listOptions;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        // Only stores the index; the list and its adapter are not refreshed here.
        this.selectedItem = selectedItem;
    }
}
