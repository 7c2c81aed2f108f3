/*
 * Shows a list of filter items as removable chips that flow left to right and wrap onto new rows.
 * setChipViewList stores the list and calls drawChips. drawChips inflates one chip per item, or
 * one chip per element of the first item's list data when that item is type 6 or 7, and bindChip
 * fills in each chip's text, background and cancel listener. onMeasure works out the wrapped size.
 * onLayout then regroups the measured children into rows with the same fit rule and places them,
 * so it relies on a measure pass having run first.
 */
package com.dormeren.smartms.ui.adapter.mybusiness;

import app.res.DrawableLoader;

import app.util.ListUtils;
import app.util.DateUtils2;
import app.util.StringUtils;

import ui.mybusiness.adapter.ChipLayoutParams;
import ui.mybusiness.adapter.ChipCancelListener;
import chip.RemoveChipViewListener;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessFilterData;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MBChipView extends ViewGroup {
    /**
     * These three lists run in parallel and are rebuilt on each onLayout call: index i in each one
     * describes the same row, giving its children, its tallest child height with margins, and its
     * left edge.
     */
    public final ArrayList<List<View>> rows = new ArrayList<>();
    public final ArrayList<Integer> rowHeights = new ArrayList<>();
    public final ArrayList<Integer> rowLefts = new ArrayList<>();

    /**
     * Scratch row that onLayout fills while grouping children; when onLayout ends it points at the
     * last row it placed.
     */
    public List<View> currentRow = new ArrayList<>();

    /**
     * Stays null until setChipViewList is called; while it is null or empty, drawChips only clears
     * the view.
     */
    public ArrayList<ProcessFilterData> chipViewList;

    public RemoveChipViewListener removeListener;

    public MBChipView(Context context) {
        super(context);
    }

    public MBChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MBChipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the display name from the item's data, which must be an STWContact or the cast throws.
     * Returns "" for a null item or a null or empty name, so the chip text is never set to null.
     */
    public static String getChipText(ProcessFilterData processFilterData) {
        if (processFilterData == null) {
            return "";
        }

        String chipText = ((STWContact) processFilterData.getData()).getDisplayName();

        if (StringUtils.isNullOrEmpty(chipText)) {
            return "";
        } else {
            return chipText;
        }
    }

    /**
     * removeAllViews runs first, so each redraw replaces the old chips instead of adding to them.
     * Only the first item's type picks the mode: in the list modes every other item in
     * chipViewList is ignored.
     */
    public final void drawChips() {
        removeAllViews();
        if (chipViewList != null && !chipViewList.isEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("MBChipView", "drawChipViewList"), "MY_BUSINESS", "listFilterDetailItems size = " + chipViewList.size());
            // For type 7 the first item's data is a list, and each element gets its own chip. A
            // fresh ProcessFilterData copies the id, tab and type and holds a single element as
            // its data. For example, a list of three categories gives three chips, and each is
            // bound with position 0.
            if (chipViewList.get(0).getType() == 7) {
                ProcessFilterData processFilterData = chipViewList.get(0);
                // With null data this returns after the children were already removed, leaving the
                // view empty.
                if (processFilterData.getData() == null) {
                    return;
                }
                List<Object> filter = (List<Object>) processFilterData.getData();
                for (int i = 0; i < filter.size(); i++) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_chip_view_item, this, false);
                    ProcessFilterData processFilterDataTmp = new ProcessFilterData();
                    processFilterDataTmp.setId(processFilterData.getId());
                    processFilterDataTmp.setProcessTab(processFilterData.getProcessTab());
                    processFilterDataTmp.setType(processFilterData.getType());
                    processFilterDataTmp.setData(filter.get(i));

                    bindChip(processFilterDataTmp, 0, getContext(), view);
                    addView(view);
                }
            } else if (chipViewList.get(0).getType() == 6) {
                ProcessFilterData processFilterData = chipViewList.get(0);
                if (processFilterData.getData() == null) {
                    return;
                }
                List<Object> filter = (List<Object>) processFilterData.getData();
                for (int i = 0; i < filter.size(); i++) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_chip_view_item, this, false);
                    ProcessFilterData processFilterDataTmp = new ProcessFilterData();
                    processFilterDataTmp.setId(processFilterData.getId());
                    processFilterDataTmp.setProcessTab(processFilterData.getProcessTab());
                    processFilterDataTmp.setType(processFilterData.getType());
                    processFilterDataTmp.setData(filter.get(i));

                    bindChip(processFilterDataTmp, 0, getContext(), view);
                    addView(view);
                }
            } else {
                // Every other type gives one chip per item, and the item's index in chipViewList
                // is passed as the position.
                for (int position = 0; position < chipViewList.size(); position++) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_chip_view_item, this, false);
                    bindChip(chipViewList.get(position), position, getContext(), view);
                    addView(view);
                }
            }

        }
    }

    /**
     * Finds the label, cancel icon and background layout inside the inflated chip. The item type
     * then picks the text and background. Types 1 to 3 show the contact name. Types 4 and 5 format
     * the data as a Date into the start or end string. Type 6 maps a status code, and type 7 shows
     * a category name. An unknown type leaves the layout's defaults but still gets a cancel
     * listener.
     */
    public final void bindChip(ProcessFilterData chipItem, int position, Context context, View itemView) {
        TextView chipView = itemView.findViewById(R.id.name);
        AppCompatImageView cancelView = itemView.findViewById(R.id.cancel);
        LinearLayout layoutBackground = itemView.findViewById(R.id.chip);

        switch (chipItem.getType()) {
            case 1:
                chipView.setText(getChipText(chipItem));
                layoutBackground.setBackground(DrawableLoader.getDrawable(context, R.drawable.my_business_green_round_view));
                break;
            case 2:
                chipView.setText(getChipText(chipItem));
                layoutBackground.setBackground(DrawableLoader.getDrawable(context, R.drawable.my_business_blue_round_view));
                break;
            case 3:
                chipView.setText(getChipText(chipItem));
                layoutBackground.setBackground(DrawableLoader.getDrawable(context, R.drawable.my_business_yellow_round_view));
                break;
            case 4:
                chipView.setText(context.getString(R.string.mybusiness_chip_view_start_text,
                        DateUtils2.formatShortDateDots(context, (Date) chipItem.getData())));
                layoutBackground.setBackground(DrawableLoader.getDrawable(context, R.drawable.my_business_yellow_round_view));
                break;
            case 5:
                chipView.setText(context.getString(R.string.mybusiness_chip_view_end_text,
                        DateUtils2.formatShortDateDots(context, (Date) chipItem.getData())));
                layoutBackground.setBackground(DrawableLoader.getDrawable(context, R.drawable.my_business_red_round_view));
                break;
            case 6:
                // The data is cast to int here, so for type 6 it must be a numeric code. Codes
                // other than 1, 2 and 3 leave the text and background unset.
                switch ((int) chipItem.getData()) {
                    case 1:
                        chipView.setText(context.getString(R.string.mybusiness_filter_status_received));
                        layoutBackground.setBackground(DrawableLoader.getDrawable(context, R.drawable.my_business_pink_round_view));
                        break;
                    case 2:
                        chipView.setText(context.getString(R.string.mybusiness_filter_status_not_received));
                        layoutBackground.setBackground(DrawableLoader.getDrawable(context, R.drawable.my_business_green_round_view));
                        break;
                    case 3:
                        chipView.setText(context.getString(R.string.mybusiness_filter_status_yet_to_be_sent));
                        layoutBackground.setBackground(DrawableLoader.getDrawable(context, 2131230909));
                        break;
                }


                break;

            case 7:
                // A null category leaves the label's text untouched, but the blue background is
                // still applied.
                if (chipItem.getData() != null) {
                    chipView.setText(((STWTemplateCategory) chipItem.getData()).categoryName);
                }
                layoutBackground.setBackground(DrawableLoader.getDrawable(context, R.drawable.my_business_blue_round_view));
                break;
        }

        // The listener gets this view, the item it was bound with and its position. For chips
        // expanded from a type 6 or 7 list, that item is the per-element copy and the position is
        // 0.
        cancelView.setOnClickListener(new ChipCancelListener(this, chipItem, position));
    }

    public void setChipViewList(List<ProcessFilterData> chipViewList) {
        // Each call replaces the stored list and rebuilds every chip at once.
        this.chipViewList = ListUtils.copyList(chipViewList);
        drawChips();
    }

    /**
     * Only stores the listener in the public removeListener field; nothing in this class calls it.
     */
    public void setOnRemoveChipViewListener(RemoveChipViewListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * onMeasure and onLayout cast every child's params to ChipLayoutParams. These three overrides
     * make sure children added with default, XML or foreign params still get that type; the
     * default is wrap-content in both directions.
     */
    @Override
    public final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ChipLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public final LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ChipLayoutParams(getContext(), attrs);
    }

    @Override
    public final LayoutParams generateLayoutParams(LayoutParams p) {
        return new ChipLayoutParams(p);
    }

    /**
     * The first pass groups visible children into rows. A new row starts when the used width plus
     * the next child's width with margins would pass the inner width. For example, with an inner
     * width of 300 and chips of 120, 120 and 100, the first two share a row at 240, and the third
     * makes 340, so it starts row two. Keep this rule the same as onMeasure's, or the rows placed
     * here won't match the height that was measured.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();
        rowLefts.clear();

        // This is the view width minus horizontal padding, the same width onMeasure wraps at.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();

        int currentRowHeight = 0;
        int lineWidthUsed = 0;

        currentRow.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            ChipLayoutParams params = (ChipLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.bottomMargin + params.topMargin;

            // Start a new row when the child does not fit in the remaining width
            if (lineWidthUsed + childWidth > width) {
                // Closing a row records its height, children and left edge before resetting the
                // counters. If the first visible child is wider than the inner width, an empty row
                // of height 0 is recorded ahead of it.
                rowHeights.add(currentRowHeight);
                rows.add(currentRow);

                rowLefts.add(
                        getPaddingLeft() + (int) ((width - lineWidthUsed) * 0.0)
                );

                currentRowHeight = 0;

                currentRow = new ArrayList<>();

                lineWidthUsed = 0;
            }

            lineWidthUsed += childWidth;
            currentRowHeight = Math.max(currentRowHeight, childHeight);

            currentRow.add(child);
        }

        // The last open row is always added, even when no child is visible; in that case it is one
        // empty row of height 0.
        rowHeights.add(currentRowHeight);
        rows.add(currentRow);

        rowLefts.add(getPaddingLeft() + (int) ((width - lineWidthUsed) * 0.0));

        // Rows stack down from the top padding, and each row's top is the previous top plus that
        // row's height.
        int layoutTop = getPaddingTop();

        int numberOfRows = rows.size();
        for (int i = 0; i < numberOfRows; i++) {
            currentRowHeight = rowHeights.get(i);

            currentRow = (List<View>) rows.get(i);
            int layoutLeft = rowLefts.get(i);

            int rowChildren = currentRow.size();
            for (int j = 0; j < rowChildren; j++) {
                View child = currentRow.get(j);

                if (child.getVisibility() == GONE) {
                    continue;
                }

                ChipLayoutParams params = (ChipLayoutParams)
                        child.getLayoutParams();

                // A MATCH_PARENT-height child is measured again, so its height exactly fills the
                // row's height minus its own vertical margins.
                if (params.height == LayoutParams.MATCH_PARENT) {
                    int width2;
                    int height;
                    if (params.width == LayoutParams.MATCH_PARENT) {
                        width2 = MeasureSpec.EXACTLY;
                        height = lineWidthUsed;
                    } else if (params.width < 0) {
                        width2 = MeasureSpec.AT_MOST;
                        height = lineWidthUsed;
                    } else {
                        width2 = MeasureSpec.EXACTLY;
                        height = params.width;
                    }

                    child.measure(
                            MeasureSpec.makeMeasureSpec(height, width2),
                            MeasureSpec.makeMeasureSpec(
                                    currentRowHeight - params.topMargin - params.bottomMargin,
                                    MeasureSpec.EXACTLY
                            )
                    );
                }

                // Children in a row sit side by side from the row's left edge, and each one moves
                // the next along by its measured width plus both horizontal margins.
                int realWidth = child.getMeasuredWidth();
                int realHeight = child.getMeasuredHeight();

                boolean vertical = Gravity.isVertical(-1);

                int childLeft;

                childLeft = layoutLeft + params.leftMargin;

                int childTop = layoutTop + params.topMargin;

                child.layout(childLeft, childTop, childLeft + realWidth, childTop + realHeight);

                layoutLeft += realWidth + params.leftMargin + params.rightMargin;
            }

            // The next row begins right below the tallest child of this row.
            layoutTop += currentRowHeight;
        }
    }

    /**
     * Gives the wrapped content size in both dimensions: the widest row plus horizontal padding,
     * and the sum of row heights plus vertical padding. In EXACTLY mode the width and the height
     * are the given sizes.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The inner width that chips wrap at, matching the width onLayout uses.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int givenHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = getPaddingTop() + getPaddingBottom();

        int currentHeight = 0;

        boolean newLine = false;

        int lineWidthUsed = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // newLine is set only for the last child. This folds the final line's width and height
            // into the totals, which otherwise are only added when a later child wraps. With no
            // children the loop doesn't run, and the size is just the padding.
            if (i == count - 1) {
                newLine = true;
            }

            if (child.getVisibility() == GONE) {
                // A GONE last child still closes the open line, so the last visible line is
                // counted.
                if (newLine) {
                    width = Math.max(width, lineWidthUsed);
                    height += currentHeight;
                }

                continue;
            }

            // Saved because lineWidthUsed is overwritten below and the wrap check needs the width
            // of the line before this child.
            int previousLineWidth = lineWidthUsed;

            measureChildWithMargins(
                    child, widthMeasureSpec, lineWidthUsed, heightMeasureSpec, height
            );

            ChipLayoutParams lp = (ChipLayoutParams) child.getLayoutParams();

            // Width spec: MATCH_PARENT gets exactly the inner width minus margins, wrap-content
            // gets at most the inner width, and a fixed width is used exactly.
            int childWidthMode;
            int childWidthSize = lp.width;

            if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthSize = viewWidth - (lp.leftMargin + lp.rightMargin);
                childWidthMode = MeasureSpec.EXACTLY;
            } else if (lp.width < 0) {
                childWidthMode = MeasureSpec.AT_MOST;
                childWidthSize = viewWidth;
            } else {
                childWidthMode = MeasureSpec.EXACTLY;
            }

            int childHeightMode = MeasureSpec.AT_MOST;
            int childHeightSize = lp.height;

            // Height spec: a fixed height is exact, an UNSPECIFIED parent passes UNSPECIFIED with
            // size 0, and otherwise the child may be at most the given height.
            if (lp.height >= 0) {
                childHeightMode = MeasureSpec.EXACTLY;
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightMode = MeasureSpec.UNSPECIFIED;
                childHeightSize = 0;
            } else {
                childHeightSize = givenHeight;
            }

            int childHeightSpec = MeasureSpec.makeMeasureSpec(
                    childHeightSize,
                    childHeightMode
            );

            child.measure(
                    MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode),
                    childHeightSpec
            );

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            lineWidthUsed = previousLineWidth + childWidth;

            // Wrap to a new line when the child overflows the available width
            if (lineWidthUsed > viewWidth) {
                width = Math.max(width, previousLineWidth);
                height += currentHeight;
                currentHeight =
                        child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                lineWidthUsed = childWidth;
            } else {
                currentHeight =
                        Math.max(
                                currentHeight,
                                child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                        );
            }

            if (newLine) {
                width = Math.max(width, lineWidthUsed);
                height += currentHeight;
            }
        }

        // In EXACTLY mode the width is overwritten with the given size below.
        width += getPaddingLeft() + getPaddingRight();

        if (widthMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        // An EXACTLY height replaces the summed row heights with the given size.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = givenHeight;
        }

        setMeasuredDimension(width, height);
    }

}
