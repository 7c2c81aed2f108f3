/*
 * Compound list view that inflates its own layout, sets up a vertical RecyclerView with dividers
 * and a MyRulesPackageAdapter, and is bound to data in a second step. setActivity fetches the
 * activity-scoped MyRulesPackageViewModel and observes its myRulesPackage data with a
 * MyRulesPackageObserver that receives this view. Until setActivity is called, the list stays
 * empty.
 */
package com.dormeren.smartms.myrules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.myrules.MyRulesPackageAdapter;
import com.dormeren.smartms.myrules.observer.MyRulesPackageObserver;
import com.dormeren.smartms.myrules.viewmodel.MyRulesPackageViewModel;

public final class MyRulesPackageListView extends RelativeLayout {
    public static final int DEFAULT_DEF_STYLE = 0;

    public final RecyclerView recyclerView;
    public MyRulesPackageAdapter adapter;

    public AppCompatActivity activity;
    public MyRulesPackageViewModel viewModel;

    public MyRulesPackageListView(Context context) {
        this(context, null, 0);
    }

    public MyRulesPackageListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated into this view before findViewById runs, or the recycler lookup
     * returns null and every later setup call fails.
     */
    public MyRulesPackageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_my_rules_package_list, this, true);

        recyclerView = findViewById(R.id.view_my_rules_package_list_recycler);

        // Fixed size lets RecyclerView skip relayout of the whole list when adapter content
        // changes, which assumes the list's own bounds do not depend on its items.
        recyclerView.setHasFixedSize(true);
        adapter = new MyRulesPackageAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    }

    /**
     * The view model is scoped to the activity, so other views in the same activity share this
     * instance; the observer follows the activity's lifecycle, and each further call adds another
     * observer.
     */
    public final void setActivity(AppCompatActivity activity) {
        this.activity = activity;
        viewModel = ViewModelProviders.of(activity).get(MyRulesPackageViewModel.class);

        viewModel.myRulesPackage.observe(this.activity, new MyRulesPackageObserver(this));
    }
}
