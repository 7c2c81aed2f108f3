package com.dormeren.smartms.ui.view.mybusiness.TableWidget;

import com.dormeren.smartms.R;

import app.util.ViewHelper;

import app.process.util.ProcessQueryHelper;

import form.widget.BaseWidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One horizontal table row; columnWidths and allLines are static, so column widths are shared by
 * every line in the process and resizing one column resizes it in all registered lines.
 */
public class TableWidgetPreviewLine extends LinearLayout {

    public static final ArrayList allLines = new ArrayList();
    public static int[] columnWidths;
    public static int linesCount = 0;

    public ArrayList widgetList, widgetItemList;
    public LinearLayout editView;
    public int index,displayMode;
    public String title;
    public static ArrayList registeredLines;

    public static int getLinesCount() {
        return linesCount;
    }

    public TableWidgetPreviewLine(Context context) {
        this(context, null);
    }

    public TableWidgetPreviewLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableWidgetPreviewLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.table_widget_cell_background);
    }

    public final void addHorizontalDivider(LinearLayout container) {
        View horizontalDivider = new View(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        horizontalDivider.setLayoutParams(params);
        horizontalDivider.setBackgroundColor(Color.BLACK);
        container.addView(horizontalDivider);
    }

    /**
     * Sets columnWidths[0], so columnWidths must be allocated before this runs. When hidden, the
     * placeholder text keeps the cell measured and sized the same as a visible header.
     */
    public final void addHeaderCell(boolean showHeader) {
        CustomFontTextView header = new CustomFontTextView(getContext());
        if (showHeader) {
            header.setText(R.string.DIRECTION_QTY_KW);
            header.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE so the cell still takes up its width and the columns stay
            // aligned with lines that show the header.
            header.setText("###############");
            header.setVisibility(INVISIBLE);
        }

        header.setGravity(Gravity.CENTER);
        header.setTypeface(null, Typeface.BOLD);
        header.setTextColor(
                ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.colorGray3, R.color.colorGray3));
        header.setPadding(10, 10, 10, 10);
        header.setSingleLine(true);
        header.setMaxLines(1);
        header.setEllipsize(TextUtils.TruncateAt.END);
        // The header is column 0; the measured width becomes the starting width that later
        // resizeColumn calls compare against.
        columnWidths[0] = ViewHelper.measureWidth(50, header);

        addView(header);

        addVerticalDivider();
    }

    public final void addVerticalDivider() {
        View verticalDivider = new View(getContext());
        LayoutParams params = new LayoutParams(2, LayoutParams.MATCH_PARENT);
        verticalDivider.setLayoutParams(params);
        verticalDivider.setBackgroundColor(Color.BLACK);

        addView(verticalDivider);
    }

    public final void addSpacer(int width) {
        View spacerView = new View(getContext());
        LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        spacerView.setLayoutParams(params);
        spacerView.setBackgroundColor(Color.TRANSPARENT);

        addView(spacerView);
    }

    /**
     * Columns only grow: a width at or below the current one is ignored, so the widest cell seen
     * so far wins. Synchronized on this instance only, not on the shared static state.
     */
    public final synchronized void resizeColumn(int columnPosition, int newWidth) {
        if (newWidth <= columnWidths[columnPosition]) {
            STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetPreviewLine", "notifyColumnSizeChanged"),
                    "MY_BUSINESSWIDGET", "No need to notify the size changes");
            return;
        }

        STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetPreviewLine", "notifyColumnSizeChanged"), "MY_BUSINESSWIDGET",
                "The size of column " + columnPosition + " was changed from " + columnWidths[columnPosition] + " to " + newWidth);

        // Apply the new width to the matching child of every registered line
        Iterator iterator = allLines.iterator();
        while (iterator.hasNext()) {
            TableWidgetPreviewLine line = (TableWidgetPreviewLine) iterator.next();
            // Children alternate cell, divider, cell, divider, so column n sits at child 2n+1; for
            // example column 2 is child 5.
            View column = line.getChildAt((columnPosition * 2) + 1);

            if (column != null) {
                ViewGroup.LayoutParams params = column.getLayoutParams();

                if (params == null) {
                    params = new LayoutParams(newWidth, LayoutParams.WRAP_CONTENT);
                } else {
                    params.width = newWidth;
                }

                column.setLayoutParams(params);
            } else {
                // Used for lines with fewer children than the index needs; child 2 is then resized
                // instead.
                column = line.getChildAt(2);
                if (column != null) {
                    ViewGroup.LayoutParams params = column.getLayoutParams();

                    if (params == null) {
                        params = new LayoutParams(newWidth, LayoutParams.WRAP_CONTENT);
                    } else {
                        params.width = newWidth;
                    }

                    column.setLayoutParams(params);
                }
            }
        }

        // Stored after all lines are updated, so the comparison above always uses the previous
        // width.
        columnWidths[columnPosition] = newWidth;
    }


    /**
     * Built once and cached; on later calls it is detached from its old parent first, because a
     * view can have only one parent.
     */
    public View getEditView() {
        if(editView!=null){
            LinearLayout parent = (LinearLayout) editView.getParent();
            if (parent != null)
                parent.removeView(editView);
            return editView;
        }else {
            editView = new LinearLayout(getContext());
            editView.setOrientation(VERTICAL);

            if (widgetList == null || widgetList.isEmpty()) {
                return editView;
            }

            Iterator iterator = widgetList.iterator();
            while (iterator.hasNext()) {

                BaseWidget widget = (BaseWidget) iterator.next();

                TableLayout tableLayout = new TableLayout(getContext());
                TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                tableLayoutParams.setMargins(70, 0, 70, 0);
                tableLayout.setLayoutParams(tableLayoutParams);
                tableLayout.setStretchAllColumns(true);

                Iterator iteratorRow = widget.rows.iterator();
                while (iteratorRow.hasNext()) {
                    // The widget's existing TableRow objects are moved into this layout, so each
                    // must not already have a parent.
                    TableRow row = (TableRow) iteratorRow.next();
                    tableLayout.addView(row);
                }

                // Separator line below the widget's rows
                View view = new View(getContext());
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                view.setLayoutParams(lineParams);
                view.setBackgroundColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.colorGrayPrimary, R.color.grayLight));

                tableLayout.addView(view);
                editView.addView(tableLayout);
            }

            return editView;
        }
    }

    public List<WidgetItem> getWidgetItemList() {
        return widgetItemList;
    }

    public List<BaseWidget> getWidgetList() {
        return widgetList;
    }

    public void setDisplayMode(int displayMode){
        this.displayMode = displayMode;
    }

    /**
     * Expects child 1 to be a LinearLayout whose first child is a TextView; the label shows index
     * + 1, so index 0 displays "1".
     */
    public void setIndex(int index, boolean changeLabel){
        this.index = index;
        if(changeLabel) {
            LinearLayout cell2 = (LinearLayout) this.getChildAt(1);
            TextView index1 = (TextView) cell2.getChildAt(0);
            index1.setText(String.valueOf(index + 1));
        }
    }

    public int getIndex(){
        return this.index;
    }
    public String getTitle(){
        return this.title;
    }
}
