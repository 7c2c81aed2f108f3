/*
 * Shows a list of filter or sort entries in a RecyclerView with a reset button, and turns the
 * chosen filters into STWProcessManager calls. setFilterData must be called first, because it
 * builds the FilterAndSortAdapter. Until then applyFilter returns false, getData returns null and
 * getSelectedSortType returns 0. applyFilter overrides the MyBusinessFilterEditionView hook: it
 * maps each entry's localized name to a data type and joins the entry's detail values into one
 * comma-separated string. Each constructor inflates the layout through initViews after the parent
 * constructor has run.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.data.item.FilterAndSortItem;
import com.dormeren.smartms.lib.core.data.item.ProcessFilterItem;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import text.StringFormatter;
import app.core.base.lib.framework.android.dialog.DialogHelper;
import app.core.base.ui.adapter.filter.FilterAndSortAdapter;
import app.util.StringUtils;

import java.util.List;

public class MyBusinessFilterAndSortOptionsView extends MyBusinessFilterEditionView {
    public RecyclerView recyclerView;
    public Button       resetButton;
    public FilterAndSortAdapter adapter;

    public MyBusinessFilterAndSortOptionsView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public MyBusinessFilterAndSortOptionsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
         initViews(context);
    }

    public MyBusinessFilterAndSortOptionsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates into this view and keeps the list and the reset button. It is final, so a subclass
     * cannot alter what the constructors call.
     */
    public final void initViews(Context context) {
        View view = View.inflate(context, R.layout.view_my_business_filter_sort_options, this);

        CustomFontTextView infoTextView = view.findViewById(R.id.view_my_business_filter_sort_options_result_info);
        recyclerView = view.findViewById(R.id.view_my_business_filter_sort_options_recycler);
        resetButton = view.findViewById(R.id.view_my_business_filter_sort_options_reset_filters);
    }

    /**
     * Makes one STWProcessManager.filter call per non-null entry, each with the same type. Returns
     * true whenever the adapter holds a non-empty filter list, even if every entry is null.
     */
    @Override
    public boolean applyFilter(int type, int id) {
        if (adapter != null) {
            List<FilterAndSortItem> filters = adapter.getFilterItems();

            if (filters != null && DialogHelper.isNotEmpty(filters)) {
                for (FilterAndSortItem item : filters) {
                    if (item != null) {

                        // data type: 2 started by, 1 owner, 3 receiver, -1 for any other filter
                        int dataType = -1;

                        // Names are compared against the localized string resources, so an entry
                        // matches only when its name equals the current locale's text; any other
                        // name keeps -1.
                        if (getContext().getString(R.string.my_business_filter_started_by).equals(item.getName())) {
                            dataType = 2;
                        } else if (getContext().getString(R.string.my_business_filter_owner).equals(item.getName())) {
                            dataType = 1;
                        } else if (getContext().getString(R.string.my_business_filter_receiver).equals(item.getName())) {
                            dataType = 3;
                        }

                        List<ProcessFilterItem> dataList = item.getFilterListDetailItems();

                        // Joins detail values with commas, for example A, B and C into "A,B,C": a
                        // comma is added before each value once data is non-empty. Null details
                        // are skipped, and a null or empty detail list sends an empty string.
                        String data = "";

                        if (dataList != null && DialogHelper.isNotEmpty(dataList)) {
                            for (ProcessFilterItem i : dataList) {
                                if (i != null) {
                                    if (!StringUtils.isEmpty(data)) {
                                        data = StringFormatter.concat(data, ",");
                                    }
                                    data = StringFormatter.newBuilder(data).append(i.getData()).toString();
                                }
                            }
                        }

                        STWProcessManager.getInstance().filter(getContext(), type, dataType, data);
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Nullable
    public List<FilterAndSortItem> getData() {
        return adapter != null ? adapter.getFilterItems() : null;
    }

    /**
     * Returns the sort id of the first selected entry. It returns 0 when there is no adapter, when
     * the adapter is not showing sort options, or when nothing is selected.
     */
    public int getSelectedSortType() {
        int sort = 0;

        // display type 2 is the sort options list
        if (adapter != null &&
                2 == adapter.displayType) {

            List<FilterAndSortItem> items = adapter.items;
            if (items != null) {
                for (FilterAndSortItem item : items) {
                    if (item.isSelected()) {
                        sort = item.getSortId();
                        break;
                    }
                }
            }
        }
        return sort;
    }

    public void setDeleteAllVisibility(boolean visible) {
        resetButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null or empty list leaves any earlier adapter and the reset button untouched. Otherwise a
     * new adapter replaces the old one, and the reset button stays hidden until
     * setOnDeleteAllFiltersClickListener or setDeleteAllVisibility shows it.
     */
    public void setFilterData(@Nullable List<FilterAndSortItem> filters, int filterType, @Nullable FilterAndSortAdapter.OnFilterListener listener) {
        if (filters != null && !filters.isEmpty()) {
            adapter = new FilterAndSortAdapter(filters, filterType, listener);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            resetButton.setVisibility(View.GONE);
        }
    }

    /**
     * Setting a listener also makes the reset button visible, even when the listener is null.
     */
    public void setOnDeleteAllFiltersClickListener(@Nullable OnClickListener listener) {
        resetButton.setVisibility(View.VISIBLE);
        resetButton.setOnClickListener(listener);
    }
}
