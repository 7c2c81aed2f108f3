package com.dormeren.smartms.ui.view.mybusiness.TableWidget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dormeren.smartms.R;

import tablewidget.TableWidgetDeleteClickListener;

/**
 * Header row of one group (row) of a table widget: the row title, a delete icon shown while rows
 * can be removed, and an arrow that follows the expanded state of the row's cells. The rank is the
 * row index in the table; TableWidgetView toggles the cells below the header on click.
 */
public class TableWidgetGroupView extends LinearLayout {

    /** Called with this header when its delete icon is tapped (see TableWidgetDeleteClickListener). */
    public View.OnClickListener deleteClickListener;

    private int rank;
    private boolean expanded;
    private final TextView titleView;
    private final ImageView deleteIcon;
    private final ImageView expandIcon;

    public TableWidgetGroupView(@NonNull Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        deleteIcon = new ImageView(context);
        deleteIcon.setImageResource(R.drawable.ic_delete_items_line_24);
        deleteIcon.setVisibility(GONE);
        deleteIcon.setOnClickListener(new TableWidgetDeleteClickListener(this));
        addView(deleteIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        expandIcon = new ImageView(context);
        addView(expandIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setExpanded(false);
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        expandIcon.setImageResource(expanded ? R.drawable.ic_arrow_drop_up_icon : R.drawable.ic_arrow_drop_down_icon);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Rows can be deleted only while the table is being filled (creation mode 1) and its rows are
     * added by the user (a dynamic table, which starts without row titles).
     */
    public void setCreationMode(int creationMode, boolean dynamicRows) {
        deleteIcon.setVisibility(creationMode == 1 && dynamicRows ? VISIBLE : GONE);
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        this.deleteClickListener = listener;
    }
}
