/*
 * Connects a MyBusinessFilterByDateView to the DateChangeCallback interface by keeping a final
 * reference to that view; it declares no methods of its own.
 */
package app.mybusiness.widgets;

import com.dormeren.smartms.ui.view.mybusiness.MyBusinessFilterByDateView;

import ui.mybusiness.adapter.DateChangeCallback;

public final class FilterByDateListener implements DateChangeCallback {
    public final MyBusinessFilterByDateView filterView;

    public FilterByDateListener(MyBusinessFilterByDateView myBusinessFilterByDateView) {
        this.filterView = myBusinessFilterByDateView;
    }
}
