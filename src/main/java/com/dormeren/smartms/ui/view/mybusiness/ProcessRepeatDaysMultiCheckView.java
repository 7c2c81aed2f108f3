package com.dormeren.smartms.ui.view.mybusiness;

import app.util.ListUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.mybusiness.widgets.DayNumberAdapter;
import app.mybusiness.widgets.MyBusinessMarkerListener;

/**
 * A seven-column grid of days; the selection is held in the adapter and exposed as a comma-joined
 * string.
 */
public class  ProcessRepeatDaysMultiCheckView extends LinearLayout {

    /** Component ItemSelected Listener */
    public MyBusinessMarkerListener itemSelected;

    public final TextView leftLabel;
    public final TextView rightLabel;

    /** Component daysAdapter */
    public final DayNumberAdapter daysAdapter;

    /**
     * Instantiates a new repeat days multi check view.
     *
     * @param context
     *            the context
     */
    public ProcessRepeatDaysMultiCheckView(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new repeat days multi check view.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public ProcessRepeatDaysMultiCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new repeat days multi check view.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    @SuppressLint("InflateParams")
    public ProcessRepeatDaysMultiCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View layout = inflate(context, 2131559022, this);
        GridView grd = (GridView) layout.findViewById(2131362383);
        leftLabel = (TextView) layout.findViewById(2131364031);
        rightLabel = (TextView) layout.findViewById(2131364143);
        // Seven columns, so one grid row holds one week.
        grd.setNumColumns(7);
        daysAdapter = new DayNumberAdapter(this,getContext());
        grd.setAdapter(daysAdapter);
    }

    public DayNumberAdapter getDaysAdapter() {
        return daysAdapter;
    }

    public MyBusinessMarkerListener getItemSelected() {
        return itemSelected;
    }

    public String getSelectedDays() {
        // Values are joined with commas, for example ["1","3"] gives "1,3"; an empty selection
        // gives "".
        return daysAdapter == null ? "" : TextUtils.join(",", ListUtils.copyList(daysAdapter.selectedDays));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec;

        // Under wrap_content the grid is measured with an AT_MOST bound so it expands to show
        // every row instead of scrolling.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // The two leftmost bits in the height measure spec have
            // a special meaning, hence we can't use them to describe height.
            heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        } else {
            // Any other height should be respected as is.
            heightSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    /**
     * Sets the iitem selected.
     *
     * @param iitemSelected the new iitem selected
     */
    public void setIitemSelected(MyBusinessMarkerListener iitemSelected) {
        this.itemSelected = iitemSelected;
    }

    /**
     * Sets the selected day list.
     *
     * @param values the values
     */
    public void setSelectedDaysList(List<String> values) {
        if (daysAdapter != null) {
            // This empty list is replaced on the next line; the adapter ends up holding a copy of
            // values.
            daysAdapter.selectedDays = new ArrayList<>();
            daysAdapter.selectedDays = ListUtils.copyList(values);
            daysAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible always clears the selection, so setSelectedDaysList must be called
        // after the view is shown, or the chosen days are lost.
        if(visibility == VISIBLE) {
            daysAdapter.selectedDays = new ArrayList<>();
            daysAdapter.notifyDataSetChanged();
        }
    }
}
