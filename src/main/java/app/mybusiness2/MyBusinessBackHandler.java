/*
 * Handles the back button for a MyBusinessFragment in priority order. A visible search view is
 * cancelled first. Otherwise, when the switch view's selected index is 1 and the template list's
 * favorite view is visible and in edit mode, edit mode is turned off. In every other case the
 * press is only logged.
 */
package app.mybusiness2;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.contact.SwitchView;

import app.databinding.ComposeContainerBaseBinding;
import androidx.activity.OnBackPressedCallback;

public final class MyBusinessBackHandler extends OnBackPressedCallback {
    public final MyBusinessFragment fragment;

    public MyBusinessBackHandler(MyBusinessFragment fragment) {
        // Passes false to the OnBackPressedCallback constructor, so the handler starts disabled.
        super(false);
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.d(Pair.create("MyBusinessFragmentKt", "handleOnBackPressed"), "MY_BUSINESS", "back button pressed");
        View view = this.fragment.searchView;
        // The search view takes priority: cancelling it returns at once, so favorite edit mode is
        // left unchanged.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            this.fragment.cancelSearch();
            return;
        }
        ComposeContainerBaseBinding composeContainerBaseBinding = this.fragment.binding;
        // A null binding or switch view, or any selected index other than 1, ends the handling
        // here with no further action.
        if (composeContainerBaseBinding != null) {
            SwitchView switchView = composeContainerBaseBinding.switchView;
            if (switchView != null && switchView.getSelected() == 1) {
                TemplateListFragment templateFragment = this.fragment.templateListFragment;
                // A GONE favorite view counts as not editing, so isEditMode is not asked.
                if (templateFragment != null
                        && (templateFragment.getBinding().favoriteView.getVisibility() == View.GONE
                                ? false
                                : templateFragment.getBinding().favoriteView.isEditMode())) {
                    // Back in edit mode leaves edit mode.
                    logger.d(Pair.create("MyBusinessFragmentKt", "handleOnBackPressed"), "MY_BUSINESS", "Cancel Favorite process resource edit mode");
                    templateFragment.getBinding().favoriteView.setEditMode(false);
                }
            }
        }
    }

}
