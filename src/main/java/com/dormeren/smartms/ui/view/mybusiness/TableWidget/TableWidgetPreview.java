/*
 * Builds a table preview by appending child views in call order: a header line framed by
 * separators, one data line per JSON object (each followed by a separator), then footer rows. The
 * configuration setters, the numbered flag and setColumns must run before data or footer are
 * added, because addDataLine and setFooter read displayMode, processUuid, rows and columns. Footer
 * widgets are placed either under a column or in full-width rows sized from the static
 * TableWidgetPreviewLine.columnWidths. Number and currency footer items are then linked as
 * calculation observers, per column through subscribersByColumn or directly to other footer items.
 */
package com.dormeren.smartms.ui.view.mybusiness.TableWidget;

import app.util.ListUtils;
import app.util.StringUtils;
import app.util.ViewHelper;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import app.process.util.ProcessQueryHelper;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.calculate.CalculateObservable;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.calculate.CalculateObserver;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import tablewidget.TableWidgetLongClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tablewidget.TableWidgetFactory;

/**
 * Configuration fields are public and are read when lines are built, so later changes do not
 * affect lines that already exist.
 */
public class TableWidgetPreview extends LinearLayout {

    /**
     * Column definitions kept by setColumns; setFooter reads each entry's "visible" flag and
     * "uuid" and calls columns.length(), so it requires setColumns to have run first.
     */
    public JSONArray columns;
    /**
     * When true, the header is built with its fixed numbered columns, data lines also offer the
     * Copy action, and line titles are always counters instead of row labels.
     */
    public boolean numbered;
    /**
     * Value 1 is edit mode, where data lines get the long-click action menu; the value is also
     * passed to each data line and to the footer widget factory.
     */
    public int displayMode;
    public String processUuid;
    public Function0<Unit> callback;
    /**
     * Row labels used as data-line titles, but only for tables that are not numbered.
     */
    public ArrayList<String> rows;
    public String tableWidgetUuid;

    /**
     * flag for initialization
     */
    public boolean initialized = false;

    /** Whether the lines were changed (set once a line is deleted; read by the preview screen). */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * footer definition and footer data
     */
    public JSONArray footer;
    /**
     * Starts as an empty object so the optString lookups in setFooter work when no footer data is
     * given or when parsing it fails; values are keyed by footer widget uuid.
     */
    public JSONObject footerData = new JSONObject();

    /**
     * list of all dataLines in the widgetCell
     * @see TableWidgetPreviewLine
     */
    public final ArrayList<TableWidgetPreviewLine> lines = new ArrayList<>();

    /**
     * list of footer cells
     * @see TableWidgetPreviewLine
     */
    public final ArrayList<TableWidgetPreviewLine> footerLines = new ArrayList<>();
    /**
     * observers for TableWidget footer
     */
    public final HashMap<String, Set<CalculateObserver>> subscribersByColumn = new HashMap<>();

    public TableWidgetPreview(Context context) {
        // Delegates with no attributes and style 0, so all constructors end in the three-argument
        // super call.
        this(context, null);
    }

    public TableWidgetPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableWidgetPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Creates a dynamic view separator
     */
    public final void addSeparator() {
        View separator = new View(getContext());
        // A full-width bar two pixels high placed between header, data lines and footer.
        separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2));
        separator.setBackgroundColor(Color.BLACK);
        addView(separator);
    }

    /**
     * Creates a preview of a dataLine in TableWidget's body
     *
     * @param data data to create dataLine widgets with
     * @see TableWidgetPreviewLine
     */
    public final void addDataLine(JSONObject data) {
        final TableWidgetPreviewLine dataLine = new TableWidgetPreviewLine(getContext());
        // Set before createDataLine so the line is built for the current mode.
        dataLine.setDisplayMode(displayMode);
        ArrayList<String> tags = new ArrayList<>();
        // Delete is always offered, while Copy is added only for numbered tables.
        tags.add(getContext().getString(R.string.operation_delete));
        String title = null;
        if (numbered) {
            tags.add(getContext().getString(R.string.operation_copy));
        }
        // The title comes from the count returned by the new line's getLinesCount(). Without
        // numbering and with row labels, it is the label at that index, so rows needs an entry
        // there. Otherwise it is the count plus one; for example, a count of 2 gives the title
        // "3".
        if ((!numbered) && (rows != null) && (!rows.isEmpty())) {
            int i = dataLine.getLinesCount();
            title = rows.get(i);
        } else {
            title = String.valueOf(dataLine.getLinesCount() + 1);
        }

        // if we are in edit mode -> creates a longClickListener for deleteMenu
        if (displayMode == 1) {
            dataLine.setOnLongClickListener(new TableWidgetLongClickListener(this, tags, dataLine));
        } else {
            // if data we are in display mode -> remove longClickListener for deleteMenu
            dataLine.setOnLongClickListener(null);
        }
        // The line is built before it is attached. It is then recorded in lines, which getData
        // serialises in the same order, and a separator follows it.
        dataLine.createDataLine(data, processUuid, title);
        addView(dataLine);
        lines.add(dataLine);
        addSeparator();
    }

    /**
     * @return data as dataLines in Json
     */
    public String getData() {
        // Returns one extracted object per data line in insertion order; with no lines the result
        // is "[]".
        final JSONArray arr = new JSONArray();
        for (TableWidgetPreviewLine line : lines) {
            JSONObject data = line.extractData();
            arr.put(data);
        }
        return arr.toString();
    }

    /**
     * create the header line based on column widgets.
     * creates fixed columns in case of "numbered" table
     *
     * @param columns columns json array
     */
    public void setColumns(JSONArray columns) {
        // The header is framed by separators above and below, and numbered must already be set
        // because createHeader receives it.
        this.columns = columns;
        this.addSeparator();
        final TableWidgetPreviewLine line = new TableWidgetPreviewLine(getContext());
        line.createHeader(columns, numbered);
        addView(line);
        this.addSeparator();
    }

    /**
     * create table cells for each line
     *
     * @param data json array with data
     */
    public void setData(String data) {
        // Empty input only logs a warning and adds no lines.
        if (StringUtils.isEmpty(data)) {
            STWLoggerHelper.LOGGER.w(Pair.create("TableWidgetPreview", "setData"), "MY_BUSINESSWIDGET", "data is empty");
            return;
        }

        try {
            // getJSONObject throws for an element that is not an object. Lines added before that
            // element remain; for example, if the third element is a string, two lines stay and
            // the error is logged.
            final JSONArray arr = new JSONArray(data);
            for (int i = 0; i < arr.length(); i++) {
                addDataLine(arr.getJSONObject(i));
            }
        } catch (JSONException e) {
            STWLoggerHelper.LOGGER.e(Pair.create("TableWidgetPreview", "setFooter"), e, "MY_BUSINESS", "Error when parsing data");
        }
    }

    /**
     * create footer cell based on footer widgets and footer Data
     * column widgets are used to calculate cell widths
     * and are later used to give displayed values to footer cells
     *
     * @param footer     footer definition (as json)
     * @param footerData footer data (as json)
     */
    public void setFooter(final JSONArray footer, final String footerData) {
        // The definition is stored even when null. A footerData string that cannot be parsed keeps
        // the previous footerData object.
        this.footer = footer;
        if (!StringUtils.isEmpty(footerData)) {
            try {
                this.footerData = new JSONObject(footerData);
            } catch (JSONException e) {
                STWLoggerHelper.LOGGER.e(Pair.create("TableWidgetPreview", "setFooter"), e, "MY_BUSINESS", "Error when parsing footer data");
            }
        }
        if (footer != null) {
            this.addSeparator();
            final ArrayList<BaseWidget> tableFooterWidgets = new ArrayList<>();
            final ArrayList<WidgetItem> calculatedPropList = new ArrayList<>();
            SparseArray<List<BaseWidget>> footerWidgetsByColumn = new SparseArray<>();
            int maxFooterSize = 0;
            // Maps each visible column uuid to its index; hidden columns are left out, so widgets
            // pointing at them fall back to the table footer.
            HashMap<String, Integer> columnUuidTable = new HashMap<>();
            for (int i = 0; i < columns.length(); i++) {
                if (columns.optJSONObject(i).optBoolean("visible")) {
                    columnUuidTable.put(columns.optJSONObject(i).optString("uuid"), i);
                }
            }
            for (int i = 0; i < footer.length(); i++) {
                // The context is cast to Activity, so this view must be created with an Activity
                // context.
                Pair<BaseWidget, WidgetItem> p = TableWidgetFactory.getInstance().createWidget(getContext(), footer.optJSONObject(i), displayMode, (Activity) getContext(), processUuid);

                BaseWidget widget = p.first;
                WidgetItem item = p.second;
                // add the extracted widget to the widgets list in order to enable access to them later.
                if ((widget == null) || (item == null)) {
                    // Entries the factory could not turn into both a widget and an item are
                    // skipped entirely, including for calculations.
                    continue;
                }
                // Each widget is filled from footerData by its own uuid, and gets null when no
                // value exists.
                widget.setWidgetData(this.footerData.optString(widget.getItem().getUuid(), null));
                if (widget.getItem().isVisible()) {
                    // Placement depends on the bottom widget type: "table" goes to the full-width
                    // rows, while "column" and "cell" stack under a column. Any other type, or an
                    // invisible widget, is not placed but can still take part in calculations.
                    if ("table".equals(widget.getItem().getBottomWidgetType())) {
                        tableFooterWidgets.add(widget);
                    } else if ("column".equals(widget.getItem().getBottomWidgetType()) || "cell".equals(widget.getItem().getBottomWidgetType())) {
                        if (columnUuidTable.get(widget.getItem().getDisplayPositionUUID()) != null) {
                            int column = columnUuidTable.get(widget.getItem().getDisplayPositionUUID());
                            if (footerWidgetsByColumn.get(column) == null) {
                                footerWidgetsByColumn.put(column, new ArrayList<>());
                            }
                            footerWidgetsByColumn.get(column).add(widget);
                            // The tallest stack decides how many footer rows are built; for
                            // example, two widgets under column 0 and one under column 3 give two
                            // rows.
                            if (footerWidgetsByColumn.get(column).size() > maxFooterSize) {
                                maxFooterSize = footerWidgetsByColumn.get(column).size();
                            }
                            // The widget's own uuid is mapped to the same column, so a later
                            // widget whose display position is this widget lands in that column
                            // too. That only works when the target appears earlier in the footer
                            // array.
                            columnUuidTable.put(widget.getItem().getUuid(), column);
                        } else {
                            STWLoggerHelper.LOGGER.w(Pair.create("TableWidgetPreview", "createFooter"), "MY_BUSINESSWIDGET", "No such column/footerCell in Table : " + widget.getItem().getDisplayPositionUUID());
                            // A widget whose position is unknown is not dropped but shown as a
                            // full-width footer row.
                            tableFooterWidgets.add(widget);
                        }
                    }
                }
                // Number and currency items are collected whether or not they are visible, because
                // any of them may observe or be observed.
                if (("number".equals(widget.getItem().getType())) || ("currency".equals(widget.getItem().getType()))) {
                    calculatedPropList.add(p.second);
                }
            }

            // Row i takes the i-th widget of each column and null for columns with fewer widgets.
            // Every column index, including hidden ones, gets an entry.
            for (int i = 0; i < maxFooterSize; i++) {
                SparseArray<BaseWidget> footerCellArray = new SparseArray<>();
                for (int x = 0; x < columns.length(); x++) {
                    if (footerWidgetsByColumn.get(x) == null || footerWidgetsByColumn.get(x).size() <= i) {
                        footerCellArray.put(x, null);
                    } else {
                        footerCellArray.put(x, footerWidgetsByColumn.get(x).get(i));
                    }
                }
                TableWidgetPreviewLine line = new TableWidgetPreviewLine(getContext());
                line.createFooterCell(footerCellArray);
                addView(line);
                footerLines.add(line);
            }
            for (BaseWidget widget : tableFooterWidgets) {
                if (widget.getItem().isVisible()) {
                    TableWidgetPreviewLine line = new TableWidgetPreviewLine(getContext());
                    line.setPadding(0, 20, 0, 0);
                    // last column with a non zero width
                    int column = TableWidgetPreviewLine.columnWidths.length - 1;
                    if (column > 0)
                        while (column >= 0 && TableWidgetPreviewLine.columnWidths[column] == 0) column--;
                    // The offset is the sum of the earlier column widths plus 2 for each. For
                    // example, widths 100, 150 and 0 select column 1, giving an offset of 102.
                    int offset = 0;
                    for (int x = 0; x < column; x++) {
                        offset += TableWidgetPreviewLine.columnWidths[x] + 2;
                    }
                    line.addSpacer(offset);
                    line.addVerticalDivider();
                    LinearLayout footerCellLayout = new LinearLayout(line.getContext());
                    footerCellLayout.setOrientation(LinearLayout.VERTICAL);
                    footerCellLayout.setGravity(Gravity.CENTER);
                    footerCellLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    line.addHorizontalDivider(footerCellLayout);
                    line.addHorizontalDivider(footerCellLayout);
                    String label = widget.getItem().getLabel();

                    TextView footerTitle = new CustomFontTextView(line.getContext());
                    footerTitle.setText(label);
                    footerTitle.setGravity(Gravity.CENTER);
                    footerTitle.setTypeface(null, Typeface.BOLD);
                    footerTitle.setTextColor(ProcessQueryHelper.resolveThemeColor(line.getContext(), R.attr.tbFontColorLight, R.color.tbFontColorLight));
                    footerTitle.setPadding(100, 10, 100, 10);
                    footerTitle.setSingleLine();
                    footerTitle.setMaxLines(1);
                    footerTitle.setEllipsize(TextUtils.TruncateAt.END);
                    // The title's measured width starts the running maximum that decides the cell
                    // width.
                    int maxWidth = ViewHelper.measureWidth(TableWidgetPreviewLine.columnWidths[column], footerTitle);
                    footerCellLayout.addView(footerTitle);
                    line.addHorizontalDivider(footerCellLayout);

                    final View footerWidget = widget.createPreview();

                    // Only views whose class is exactly TextView are shortened, not its
                    // subclasses. Text longer than 30 characters keeps its first 27 characters
                    // plus "...", giving 30 characters in all.
                    if (footerWidget.getClass() == TextView.class) {
                        final TextView t = (TextView) footerWidget;
                        final String txt = t.getText().toString();
                        if (txt.length() > 30) {
                            t.setText(txt.substring(0, 27) + "...");
                        }
                    }
                    int w = ViewHelper.measureWidth(TableWidgetPreviewLine.columnWidths[column], footerWidget);
                    footerCellLayout.addView(footerWidget);
                    // maxWidth becomes the larger of the title width and the widget width.
                    if (w >= maxWidth) {
                        maxWidth = w;
                    }
                    // If the content is at least as wide as the column, the cell takes that width
                    // and resizeColumn widens the column to match. Otherwise the cell simply uses
                    // the column width.
                    if (maxWidth >= TableWidgetPreviewLine.columnWidths[column]) {
                        footerCellLayout.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, LayoutParams.WRAP_CONTENT));
                        line.resizeColumn(column, maxWidth);
                    } else {
                        LinearLayout.LayoutParams params = (new LinearLayout.LayoutParams(TableWidgetPreviewLine.columnWidths[column], LayoutParams.WRAP_CONTENT));
                        footerCellLayout.setLayoutParams(params);
                    }
                    line.addHorizontalDivider(footerCellLayout);

                    line.addView(footerCellLayout);
                    line.addVerticalDivider();
                    // The line is registered in the shared static allLines list alongside the
                    // other table lines, and also in this table's footerLines.
                    TableWidgetPreviewLine.allLines.add(line);
                    addView(line);
                    footerLines.add(line);
                }
            }
            // Each collected item is cast to CalculateObserver, so number and currency items must
            // implement it. Operands that contain the "columnUuid" marker subscribe to a column;
            // any other operand subscribes to the footer item with that uuid.
            for (WidgetItem t : calculatedPropList) {

                CalculateObserver observer = (CalculateObserver) t;
                List<Pair<String, Boolean>> operandList = observer.getOperandList();
                if (operandList != null) {
                    for (Pair<String, Boolean> operand : operandList) {
                        final String uuid = operand.first;
                        if (uuid.contains("columnUuid")) {
                            // The column uuid is the text after the marker; for example,
                            // "columnUuidabc" gives "abc".
                            final String columnUuid = uuid.split("columnUuid")[1];
                            // A HashSet is used, so an observer that names the same column twice
                            // is stored once.
                            Set<CalculateObserver> currentColumnObservers = subscribersByColumn.get(columnUuid);
                            if (currentColumnObservers == null) {
                                currentColumnObservers = new HashSet<>();
                            }
                            currentColumnObservers.add(observer);
                            subscribersByColumn.put(columnUuid, currentColumnObservers);
                        } else {
                            // Only the first item with a matching uuid is used, and the operand's
                            // Boolean flag is passed on with the subscription. Operands naming
                            // uuids outside calculatedPropList get no subscription.
                            for (WidgetItem tt : calculatedPropList) {
                                if (uuid.equals(tt.getUuid())) {
                                    CalculateObservable observable = (CalculateObservable) tt;
                                    observable.registerSubscriber(operand.second, uuid, observer);
                                    break;
                                }
                            }

                        }
                    }

                }
            }
        } else {
            // A table without a footer only logs this at debug level and adds no rows.
            STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetPreview", "createFooter"), "MY_BUSINESSWIDGET", "Table without footer");
        }
    }

    public void setDisplayMode(int displayMode) {
        // Must be set before adding data lines or a footer, since both read it when they are
        // built.
        this.displayMode = displayMode;
    }

    public void setProcessUuid(String processUuid) {
        // Passed to every data line and to the footer widget factory, so it must be set before
        // they are built.
        this.processUuid = processUuid;
    }

    public void setRows(ArrayList<String> rows) {
        // Stored through ListUtils.copyList; it is read only when titling lines that are not
        // numbered.
        this.rows = ListUtils.copyList(rows);
    }

    public void setTableWidgetUUID(String uuid) {
        tableWidgetUuid = uuid;
    }

}
