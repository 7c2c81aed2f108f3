/*
 * Cancels the search in its MyRulesPackageListFragment when back is pressed. It is built disabled,
 * so it intercepts back presses only after something enables it; while enabled, the press is
 * consumed here and only triggers cancelSearch.
 */
package app.settings;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.util.Pair;

import androidx.activity.OnBackPressedCallback;

public final class MyRulesBackPressedCallback extends OnBackPressedCallback {

    private static final String TAG_MY_RULES_FRAGMENT = "MyRulesPackageListFragment";
    private static final String MY_BUSINESS_FEATURE = "MY_BUSINESS";

    public final MyRulesPackageListFragment fragment;

    public MyRulesBackPressedCallback(MyRulesPackageListFragment fragment) {
        super(false);
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        LOGGER.i(Pair.create(TAG_MY_RULES_FRAGMENT, "handleOnBackPressed"), MY_BUSINESS_FEATURE, "onBackPressedCallback is desabled " + "handle back press");
        fragment.cancelSearch();
    }
}
