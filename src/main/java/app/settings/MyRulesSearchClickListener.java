/*
 * Switches the My Rules package list screen into search mode when its search button is pressed. A
 * new BaseSearchView becomes the action bar's full-size custom view and is stored on the fragment.
 * The fragment's back-press callback is enabled, its callback dispatcher receives search events,
 * and the package adapter's filter is reset. When the activity has no support action bar, nothing
 * beyond logging happens.
 */
package app.settings;

import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.ExtraMainActivity;
import com.dormeren.smartms.ui.view.BaseSearchView;

public final class MyRulesSearchClickListener implements View.OnClickListener {

    private final MyRulesPackageListFragment fragment;

    public MyRulesSearchClickListener(MyRulesPackageListFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View view) {
        STWLoggerHelper.LOGGER.i(Pair.create("MyRulesPackageListFragment", "initEvent"), "MY_BUSINESS", " My Rules screen : Search Button is pressed");
        STWLoggerHelper.LOGGER.i(Pair.create("MyRulesPackageListFragment", "performSearch"), "MY_BUSINESS", " My Business screen : Search Button is pressed");
        // Casts the host activity to AppCompatActivity; a host of any other type fails here with
        // ClassCastException.
        final ActionBar supportActionBar = ((androidx.appcompat.app.AppCompatActivity) fragment.getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            fragment.searchView = new BaseSearchView(fragment.getActivity());
            // -1 for width and height is MATCH_PARENT, so the search view fills the action bar.
            final ActionBar.LayoutParams params = new ActionBar.LayoutParams(-1, -1);
            supportActionBar.setCustomView(fragment.searchView, params);
            supportActionBar.show();
            // The title is hidden only when hosted by ExtraMainActivity.
            if (fragment.getActivity() instanceof ExtraMainActivity) {
                supportActionBar.setDisplayShowTitleEnabled(false);
            }
            // This makes the options menu be rebuilt now that the custom search view is in place.
            supportActionBar.invalidateOptionsMenu();
            fragment.searchView.showSearchInput();
            // Enabling the callback routes back presses to the fragment while the search view is
            // active.
            fragment.getBackPressCallback().setEnabled(true);
            fragment.searchView.setHintLabel(fragment.getString(2132018444));
            fragment.searchView.setSearchListener(fragment.getCallbackDispatcher());
            // An empty filter string starts the search from the full package list instead of the
            // result of a previous query.
            fragment.packageAdapter.getFilter().filter("");
        }
    }
}
