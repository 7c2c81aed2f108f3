/*
 * Builds the rows of a table preview as horizontal lines of cells separated by 2-pixel black
 * dividers: one header line, then data lines and footer lines. Each line lays out divider, cell,
 * divider, cell and so on, so column n sits at child 2n + 1. All lines share the static column
 * widths, column definitions and line list. createHeader must run first, because it allocates the
 * widths and resets the shared state. Each later line registers itself, and when one of its cells
 * measures wider than its column, resizeColumn widens that child in every registered line. Data
 * lines also keep their widgets, which extractData and getEditView use.
 */
package com.dormeren.smartms.ui.view.mybusiness.TableWidget;

import com.dormeren.smartms.R;

import app.util.ViewHelper;

import app.process.util.ProcessQueryHelper;

import form.widget.BaseWidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tablewidget.TableWidgetFactory;

public class TableWidgetPreviewLine extends LinearLayout {

    /**
     * Every line of the current table, header first. resizeColumn walks this list to widen a
     * column everywhere. createHeader clears it, and the static field is shared by all instances,
     * so building a second header detaches every earlier line from later resizes.
     */
    public static final ArrayList allLines = new ArrayList();
    /**
     * Width per column: index 0 is the title/index column, and index i + 1 is table column i. It
     * stays null until createHeader allocates it, so every other builder and resizeColumn depends
     * on a header having been built. Widths only grow after that.
     */
    public static int[] columnWidths;
    /**
     * Number of data lines built since the last header. Each data line takes the current value as
     * its zero-based index.
     */
    public static int linesCount = 0;

    /**
     * Filled in parallel by createDataLine, one entry for each column whose widget was created.
     * Both stay null on header and footer lines.
     */
    public ArrayList widgetList, widgetItemList;
    public LinearLayout editView;
    /**
     * displayMode has to be set through setDisplayMode before createDataLine, which passes it to
     * the widget factory.
     */
    public int index,displayMode;
    public String title;
    public static ArrayList registeredLines;

    /**
     * Column definitions of the table being previewed, set by the header line (createHeader) and
     * read by every data line created after it; data lines hold their values by column uuid.
     */
    public static JSONArray columns;

    /**
     * Counts data lines only. Header and footer lines do not change it.
     */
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

    public final void addHeaderCell(boolean showHeader) {
        CustomFontTextView header = new CustomFontTextView(getContext());
        if (showHeader) {
            header.setText(R.string.DIRECTION_QTY_KW);
            header.setVisibility(VISIBLE);
        } else {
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
        // The measured width of this cell becomes the starting width of column 0. The hidden
        // variant uses INVISIBLE rather than GONE, so the cell keeps its layout space.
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

    /**
     * A transparent placeholder of a given width. Footer lines use it in place of the title cell
     * and of columns that have no footer widget, so later cells stay in line.
     */
    public final void addSpacer(int width) {
        View spacerView = new View(getContext());
        LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        spacerView.setLayoutParams(params);
        spacerView.setBackgroundColor(Color.TRANSPARENT);

        addView(spacerView);
    }

    /**
     * Widths only grow. A request no wider than the stored width is logged and ignored. Example:
     * column 2 stored at 120, cell measures 150, so child 5 of every registered line becomes 150
     * wide and the stored width becomes 150. A later request of 140 then returns early. The lock
     * is held on this instance only.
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
            // Skips the leading divider and one divider per column: column 0 is child 1, column 3
            // is child 7.
            View column = line.getChildAt((columnPosition * 2) + 1);

            if (column != null) {
                ViewGroup.LayoutParams params = column.getLayoutParams();

                // A child without layout params gets new ones with the new width and wrap-content
                // height.
                if (params == null) {
                    params = new LayoutParams(newWidth, LayoutParams.WRAP_CONTENT);
                } else {
                    params.width = newWidth;
                }

                column.setLayoutParams(params);
            } else {
                // Lines with fewer children than the index needs have no cell for this column and
                // are left as they are.
                continue;
            }
        }

        // Stored only after every line has been updated, so later comparisons use the widened
        // value.
        columnWidths[columnPosition] = newWidth;
    }


    /**
     * Builds the header line of a new table: a leading divider, the index header (column 0, shown
     * only for numbered tables), then one title cell and divider per column, so column n is child
     * 2n + 1 as resizeColumn expects. A new header starts a new table, so the shared widths, lines
     * and line count start over. Hidden columns keep a zero-width cell (and their divider), which
     * keeps the child positions and the footer offsets (width + 2 per column) in step.
     */
    public final void createHeader(JSONArray columns, boolean numbered) {
        TableWidgetPreviewLine.columns = columns;
        int columnsCount = columns == null ? 0 : columns.length();
        // One extra slot for the title/index column, which sits ahead of the table columns.
        columnWidths = new int[columnsCount + 1];
        allLines.clear();
        linesCount = 0;
        // The header registers itself first, so widths set by later data and footer lines reach it
        // too.
        allLines.add(this);

        addVerticalDivider();
        addHeaderCell(numbered);
        for (int i = 0; i < columnsCount; i++) {
            // An entry that is not a JSON object reads as null. It gets an empty label and a zero
            // width.
            JSONObject column = columns.optJSONObject(i);
            CustomFontTextView header = new CustomFontTextView(getContext());
            header.setText(column == null ? "" : column.optString("label"));
            header.setGravity(Gravity.CENTER);
            header.setTypeface(null, Typeface.BOLD);
            header.setTextColor(
                    ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.colorGray3, R.color.colorGray3));
            header.setPadding(10, 10, 10, 10);
            header.setSingleLine(true);
            header.setMaxLines(1);
            header.setEllipsize(TextUtils.TruncateAt.END);
            // A column with no "visible" key counts as visible.
            boolean visible = column != null && column.optBoolean("visible", true);
            columnWidths[i + 1] = visible ? ViewHelper.measureWidth(50, header) : 0;
            header.setLayoutParams(new LayoutParams(columnWidths[i + 1], LayoutParams.WRAP_CONTENT));
            addView(header);
            addVerticalDivider();
        }
    }

    /**
     * Builds one data line: the title cell (column 0, a LinearLayout holding the title text, as
     * setIndex expects), then the preview of one widget per column, made from the column
     * definition and given the line's value under the column uuid. A cell wider than its column
     * widens the column in every line.
     */
    public final void createDataLine(JSONObject data, String processUuid, String title) {
        this.title = title;
        // Example: after a header and two data lines, this line gets index 2 and linesCount
        // becomes 3.
        this.index = linesCount;
        linesCount++;
        widgetList = new ArrayList();
        widgetItemList = new ArrayList();
        // The line registers itself before its cells are built. Then resizeColumn, called during
        // this build, also updates this line's own cells that are already added.
        allLines.add(this);

        addVerticalDivider();
        LinearLayout titleCell = new LinearLayout(getContext());
        titleCell.setOrientation(VERTICAL);
        titleCell.setGravity(Gravity.CENTER);
        CustomFontTextView titleView = new CustomFontTextView(getContext());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(
                ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.colorGray3, R.color.colorGray3));
        titleView.setPadding(10, 10, 10, 10);
        titleView.setSingleLine(true);
        titleCell.addView(titleView);
        // The cell is first given the current column width. It is added before resizeColumn runs,
        // so a wider title widens child 1 of this line as well.
        int titleWidth = ViewHelper.measureWidth(columnWidths[0], titleView);
        titleCell.setLayoutParams(new LayoutParams(columnWidths[0], LayoutParams.WRAP_CONTENT));
        addView(titleCell);
        if (titleWidth > columnWidths[0]) {
            resizeColumn(0, titleWidth);
        }
        addVerticalDivider();

        int columnsCount = columns == null ? 0 : columns.length();
        for (int i = 0; i < columnsCount; i++) {
            JSONObject column = columns.optJSONObject(i);
            // A null column definition skips the factory. The context is cast to Activity, so data
            // lines must be created in an Activity context.
            Pair p = column == null ? null
                    : TableWidgetFactory.createWidget(getContext(), column, displayMode, (Activity) getContext(), processUuid);
            BaseWidget widget = p == null ? null : (BaseWidget) p.first;
            WidgetItem item = p == null ? null : (WidgetItem) p.second;
            View cell;
            boolean visible = false;
            if (widget == null || item == null) {
                // Unknown cell types get an empty cell so the columns stay aligned.
                cell = new View(getContext());
            } else {
                // The value is looked up under the item's uuid. A missing key or null data gives
                // the widget null.
                widget.setWidgetData(data == null ? null : data.optString(item.getUuid(), null));
                widgetList.add(widget);
                // Only created widgets are kept. Both lists stay in step with each other, but not
                // with column positions when a column produced no widget.
                widgetItemList.add(item);
                cell = widget.createPreview();
                visible = item.isVisible();
            }
            // Hidden or unknown cells count as width 0, so they never widen a column. They still
            // take the current column width.
            int width = visible ? ViewHelper.measureWidth(columnWidths[i + 1], cell) : 0;
            cell.setLayoutParams(new LayoutParams(columnWidths[i + 1], LayoutParams.WRAP_CONTENT));
            addView(cell);
            if (width > columnWidths[i + 1]) {
                resizeColumn(i + 1, width);
            }
            addVerticalDivider();
        }
    }

    /**
     * The line's values as one JSON object: each widget's data under its column uuid, the form
     * the table keeps its rows in (TableItem.parseData reads them back the same way).
     */
    public JSONObject extractData() {
        JSONObject data = new JSONObject();
        // Header and footer lines have no widgets, so they give an empty object.
        if (widgetList == null) {
            return data;
        }
        for (Object o : widgetList) {
            BaseWidget widget = (BaseWidget) o;
            try {
                // A JSONException is logged and only that column is left out. The other columns
                // are still added.
                data.put(widget.getItem().getUuid(), widget.extractData2());
            } catch (JSONException e) {
                STWLoggerHelper.LOGGER.e(Pair.create("TableWidgetPreviewLine", "extractData"), e, "MY_BUSINESSWIDGET",
                        "Error when extracting line data");
            }
        }
        return data;
    }

    /**
     * Builds one footer line: an empty title cell, then per table column (key = column index) the
     * footer widget of that column at this depth, shown as its label over its preview, or an empty
     * cell when the column has none. A cell wider than its column widens the column everywhere.
     */
    public final void createFooterCell(SparseArray<BaseWidget> footerCellArray) {
        allLines.add(this);
        addVerticalDivider();
        // The spacer matches column 0's width, so footer columns line up under the title column.
        addSpacer(columnWidths[0]);
        addVerticalDivider();
        for (int i = 0; i < footerCellArray.size(); i++) {
            // SparseArray keys come in ascending order, and one is added to step past the title
            // column. A cell lands at its column's child position only if every earlier column has
            // an entry.
            int column = footerCellArray.keyAt(i) + 1;
            BaseWidget widget = footerCellArray.valueAt(i);
            // Keys past the last defined column are ignored.
            if (column >= columnWidths.length) {
                continue;
            }
            if (widget == null) {
                addSpacer(columnWidths[column]);
                addVerticalDivider();
                continue;
            }
            LinearLayout footerCellLayout = new LinearLayout(getContext());
            footerCellLayout.setOrientation(VERTICAL);
            footerCellLayout.setGravity(Gravity.CENTER);
            TextView footerTitle = new CustomFontTextView(getContext());
            footerTitle.setText(widget.getItem().getLabel());
            footerTitle.setGravity(Gravity.CENTER);
            footerTitle.setTypeface(null, Typeface.BOLD);
            footerTitle.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.tbFontColorLight, R.color.tbFontColorLight));
            footerTitle.setPadding(10, 10, 10, 10);
            footerTitle.setSingleLine();
            footerTitle.setMaxLines(1);
            footerTitle.setEllipsize(TextUtils.TruncateAt.END);
            // The cell's width is the larger of the label and the preview. Example: column 100,
            // label 90, preview 130, so the column widens to 130 in every line.
            int maxWidth = ViewHelper.measureWidth(columnWidths[column], footerTitle);
            footerCellLayout.addView(footerTitle);
            addHorizontalDivider(footerCellLayout);
            View footerWidget = widget.createPreview();
            int w = ViewHelper.measureWidth(columnWidths[column], footerWidget);
            footerCellLayout.addView(footerWidget);
            if (w > maxWidth) {
                maxWidth = w;
            }
            footerCellLayout.setLayoutParams(new LayoutParams(columnWidths[column], LayoutParams.WRAP_CONTENT));
            addView(footerCellLayout);
            if (maxWidth > columnWidths[column]) {
                resizeColumn(column, maxWidth);
            }
            addVerticalDivider();
        }
    }

    /**
     * The edit form is built once and then cached. A later call only detaches it from its previous
     * parent, which must be a LinearLayout, so it can be added elsewhere. If the first call finds
     * no widgets, the empty form is cached and returned from then on.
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
                // Each widget's rows go in their own table with 70-pixel side margins and all
                // columns stretched, followed by a 2-pixel separator line.
                tableLayoutParams.setMargins(70, 0, 70, 0);
                tableLayout.setLayoutParams(tableLayoutParams);
                tableLayout.setStretchAllColumns(true);

                Iterator iteratorRow = widget.getRows().iterator();
                while (iteratorRow.hasNext()) {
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
     * With changeLabel, the text of child 1's first child becomes the one-based index, so index 4
     * shows "5". This fits the title cell of data lines only, where child 1 is a LinearLayout.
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
