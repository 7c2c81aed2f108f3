/*
 * Opens search in the picture selection activity from the contact bottom bar. After logging, it
 * casts the bar's listener to that activity, opens the search view if it is not already showing,
 * enables the back press callback, and hides the bottom bar.
 */
package app.contact.listeners;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.ProcessContactSelectedPictureActivity;
import com.dormeren.smartms.ui.view.contact.ContactBottomBar;

public final class SearchClickListener implements View.OnClickListener {

    public final ContactBottomBar bottomBar;

    public SearchClickListener(ContactBottomBar bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override
    public final void onClick(View view) {
        if (bottomBar.barListener == null) {
            return;
        }
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.i(Pair.create("ContactBottomBar", "initEvent"),
                "CONTACT",
                "Search contact button is pressed");
        // The cast throws ClassCastException if the bar's listener is any other kind of object.
        ProcessContactSelectedPictureActivity activity = (ProcessContactSelectedPictureActivity) bottomBar.barListener;
        logger.i(Pair.create("ProcessContactSelectedPictureActivity", "onClickSearch"), "MY_BUSINESS",
                "Search button is pressed");
        // The visibility check keeps an already open search from being reopened, but the bottom
        // bar is hidden either way.
        if (activity.searchView.getVisibility() != View.VISIBLE) {
            activity.searchView.openSearch();
            activity.getBackPressedCallback().setEnabled(true);
        }
        activity.contactBottomBar.setVisibility(View.GONE);
    }
}
