/*
 * Inflates the table widget layout into this view and keeps its row container and its two buttons.
 * The decrement button shows a minus icon and the increment button a plus icon, both at the end
 * side. Each button gets a click listener built around this view: the minus button a preview
 * listener, the plus button an add-row listener. setAdapter clears the row container.
 */
package com.dormeren.smartms.ui.view.mybusiness.TableWidget;

import com.dormeren.smartms.R;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import tablewidget.TableWidgetAddRowClickListener;
import app.mybusiness.table.WidgetAdapter;
import tablewidget.TableWidgetListener;
import tablewidget.TableWidgetPreviewClickListener;

public class TableWidgetView extends LinearLayout {

    public final LinearLayout rowContainer;
    public final TextView decrementButton;
    public final TextView incrementButton;

    public TableWidgetView(Context context) {
        this(context, null);
    }

    public TableWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is inflated with this view as its root, so the looked-up children are
        // descendants of this view.
        View view = inflate(context, R.layout.table_widget_view, this);
        rowContainer = view.findViewById(R.id.llt_CONTENT);
        LinearLayout linearLayoutVisible = view.findViewById(R.id.llt_VISIBLE);
        decrementButton = view.findViewById(R.id.tv_DECREMENT);
        decrementButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_minus, 0);
        incrementButton = view.findViewById(R.id.tv_INCREMENT);
        incrementButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_add, 0);

        // Both listeners receive this view, so they can reach its row container and buttons.
        decrementButton.setOnClickListener(new TableWidgetPreviewClickListener(this));
        incrementButton.setOnClickListener(new TableWidgetAddRowClickListener(this));
    }

    public void setOnClickListener(final TableWidgetListener listener) {
    }

    /**
     * The adapter argument is not read. The method logs a debug message and removes every row from
     * the container.
     */
    public void setAdapter(WidgetAdapter adapter) {
        STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetView", "refreshView"), "MY_BUSINESSWIDGET", "The Adapter is null");
        rowContainer.removeAllViews();
    }
    public void setLinesCountChanged(boolean b) {

    }

    public TableWidgetListener getListener() {
        return null;
    }

    public void setLinesCountWasChanged(boolean b) {

    }

    public Pair<String, String> getValueCurrencyTypeWidgetByUuid(){
        throw null;
    }

}
