package app.mybusiness.widgets;

import com.dormeren.smartms.ui.view.mybusiness.MyBusinessProcessItemView;

/**
 * Click and long click on a process row (MyBusinessProcessItemView); the process list fragment
 * implements it.
 */
public interface ItemClickCallback {
    void onChildItemClick(MyBusinessProcessItemView processItemView);

    void onChildItemLongClick(MyBusinessProcessItemView processItemView);
}
