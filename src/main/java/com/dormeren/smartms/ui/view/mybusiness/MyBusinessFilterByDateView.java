/*
 * Lets the user pick a start date and an end date for a filter, from a vertical divided list
 * backed by DateOptionAdapter. The adapter's startDate and endDate calendars are the shared state.
 * setStartDate and setDueDate write them from epoch-millisecond strings, the adapter's rows and
 * its FilterByDateListener work on them, and fillFilterParams reads them back. It hands them to a
 * FilterSelectionListener as Date values.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import app.util.StringUtils;

import ui.mybusiness.adapter.DateOptionAdapter;

import logging.LogHelper;

import app.mybusiness2.FilterSelectionListener;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.Calendar;
import java.util.Date;

import app.mybusiness.widgets.FilterByDateListener;

public class MyBusinessFilterByDateView extends MyBusinessFilterEditionView {

	public final DateOptionAdapter dateOptionAdapter;
	public final RecyclerView recyclerView;


	public MyBusinessFilterByDateView(Context context) {
		this(context, null);
	}

	public MyBusinessFilterByDateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyBusinessFilterByDateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View.inflate(getContext(), com.dormeren.smartms.R.layout.mybusiness_options_item_content_date, this);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		dateOptionAdapter = new DateOptionAdapter(getContext());
		dateOptionAdapter.dateChangeCallback = new FilterByDateListener(this);
		dateOptionAdapter.notifyDataSetChanged();
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		recyclerView.setAdapter(dateOptionAdapter);

	}

	public DateOptionAdapter getMyBusinessDateOptionAdapter() {
		return dateOptionAdapter;
	}

	@Override
	public final boolean fillFilterParams(int iType, FilterSelectionListener callback) {
		// The adapter field is final and set in the constructor, so the branch below runs and the
		// method returns true. iType plays no part in the result.
		boolean result = false;
		if (dateOptionAdapter != null) {

			// 4 is the start date, 5 the due date
			Date dateSart = dateOptionAdapter.startDate != null
					? new Date(dateOptionAdapter.startDate.getTimeInMillis()) : null;
			// An unset calendar is still reported, as null, so the callback always receives both
			// keys.
			callback.onContactSelected(4, dateSart);

			Date dateEnd = dateOptionAdapter.endDate != null
					? new Date(dateOptionAdapter.endDate.getTimeInMillis()) : null;
			callback.onContactSelected(5, dateEnd);

			result = true;
		}
		return result;
	}

	/*set values*/
	public void setDueDate(String dueDate){
		// Input that StringUtils.isEmpty treats as empty leaves the current end date as it is. Any
		// other string must be a decimal count of milliseconds since the epoch, so "0" gives the
		// epoch instant itself. Long.valueOf throws NumberFormatException on anything else.
		if (!StringUtils.isEmpty(dueDate))
		{
			LogHelper.logValue(" dueDate = ", dueDate, STWLoggerHelper.LOGGER, Pair.create("MyBusinessFilterAndSortOptionsByDateView", "setDueDate") , "MY_BUSINESS");
			if (dateOptionAdapter != null)
			{
				Date date = new Date(Long.valueOf(dueDate));
				// Calendar.getInstance uses the default time zone and locale, which shape the
				// calendar's field values but not the stored instant.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(date.getTime());
				dateOptionAdapter.endDate = calendar;
				// Rebinds every row so the list shows the new date.
				dateOptionAdapter.notifyDataSetChanged();
			}
		}
	}

	public void setStartDate(String startDate) {
		if (!StringUtils.isEmpty(startDate))
		{
			LogHelper.logValue(" startDate = ", startDate, STWLoggerHelper.LOGGER, Pair.create("MyBusinessFilterAndSortOptionsByDateView", "setStartDate") , "MY_BUSINESS");
			if (dateOptionAdapter != null)
			{
				// Same parsing and empty-input rule as setDueDate, but this one writes startDate.
				Date date = new Date(Long.valueOf(startDate));
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(date.getTime());
				dateOptionAdapter.startDate = calendar;
				dateOptionAdapter.notifyDataSetChanged();
			}
		}
	}
}
