package com.dormeren.smartms.ui.view.myrules;

import android.view.View;

/**
 * Row click of the navigation bar options list: the last ("none") row clears the selection and
 * checks itself; any other row toggles its key, unless its check box is disabled (two items are
 * already chosen). The list is then rebound so the enabled states follow.
 */
public final class NavBarOptionClickListener implements View.OnClickListener {

    private final NavBarOptionsView.OptionsAdapter adapter;
    private final int position;
    private final String key;
    private final NavBarOptionsView.OptionViewHolder holder;

    public NavBarOptionClickListener(NavBarOptionsView.OptionsAdapter adapter, int position, String key,
                                     NavBarOptionsView.OptionViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.key = key;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (position == adapter.getItemCount() - 1) {
            adapter.selectedItems.clear();
            adapter.noneSelected = true;
        } else if (holder.checkBox.isEnabled()) {
            if (!adapter.selectedItems.remove(key)) {
                adapter.selectedItems.add(key);
            }
            adapter.noneSelected = adapter.selectedItems.isEmpty();
        }
        adapter.notifyDataSetChanged();
    }
}
