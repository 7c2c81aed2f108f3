package com.dormeren.smartms.ui.view;

import com.dormeren.smartms.R;

import app.callbacks.MultiItemClickListener;
import app.attachment2.CalendarAgendaAdapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A popup window that is designed as a list of options.
 * It dismisses itself when the "Menu" key is pressed.
 */
public final class ListPopupMenu {
    // The window showing the options list
    public final PopupWindow popupWindow;
    public final ListView listView;
    public final PopupItemClickCallback listener;

    public final CalendarAgendaAdapter adapter;

    /**
     * Widest item width and sum of item heights, filled in by the constructor; both stay 0 when
     * there are no options.
     */
    public int maxWidth;
    public int totalHeight;

    public ListPopupMenu(Context context, List options, PopupItemClickCallback listener) {
        // Inflate ListPopupMenu
        View view = View.inflate(context, R.layout.list_popup_menu, null);
        // Perform Binding
        listView = (ListView) view.findViewById(R.id.optionsListView);
        listView.setDivider(null);
        adapter = new CalendarAgendaAdapter(context, options);
        listView.setAdapter(adapter);
        this.listener = listener;

        // The item click listener is built with mode 4 and handed this menu.
        listView.setOnItemClickListener(new MultiItemClickListener(this,4));

        popupWindow = new PopupWindow(view);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the window can be dismissed by an outside touch; colour
        // 0 keeps it transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);// lets the content view receive key events

        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);

        // Measure the items to get the widest width and the total height
        int itemsCount = adapter.getCount();
        for (int i = 0; i < itemsCount; ++i) {
            // A fresh view is built per item, with no recycling, only for measuring.
            View viewForEach = adapter.getView(i, null, listView);
            // Both specs 0 mean UNSPECIFIED, giving each item its natural size. For example, items
            // 120, 200 and 90 wide and 48 high each give maxWidth 200 and totalHeight 144.
            viewForEach.measure(0, 0);
            int width = viewForEach.getMeasuredWidth();
            int height = viewForEach.getMeasuredHeight();
            if (maxWidth < width) {
                maxWidth = width;
            }
            totalHeight += height;
        }

        // Without focus in touch mode the content view gets no key events, so the Menu key
        // listener would never fire.
        view.setFocusableInTouchMode(true);

        view.setOnKeyListener(new PopupMenuKeyListener(this));
    }

    public final void hide() {
        popupWindow.dismiss();
    }
}
