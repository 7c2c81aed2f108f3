/*
 * Handles a filter switch reported from the contact bottom bar. When the bar has a listener and
 * the position is 2, that listener is taken to be the picture selection activity. The listener
 * updates the activity's selection model, reloads the contacts of the tab the activity shows, and
 * writes their count into that tab's badge on the switch view. Any other position only writes a
 * log entry.
 */
package app.contact.listeners;

import app.util.PermissionUtil;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.ui.activity.ProcessContactSelectedPictureActivity;
import com.dormeren.smartms.ui.view.contact.ContactBottomBar;

import java.util.List;

public final class ContactFilterTabListener implements ContactFilterSwitchListener {

    public final ContactBottomBar bottomBar;

    public ContactFilterTabListener(ContactBottomBar bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override
    public final void onFilterSwitched(int position) {
        if (bottomBar.barListener == null) {
            return;
        }
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.i(Pair.create("ContactBottomBar", "initEvent"),
                "CONTACT",
                "Contact filter switcher is pressed");

        if (position == 2) {
            // The cast throws ClassCastException if the bar's listener is any other type, so
            // position 2 must only come from bars owned by this activity.
            ProcessContactSelectedPictureActivity activity =
                    (ProcessContactSelectedPictureActivity) bottomBar.barListener;
            activity.updateSelectionModel();
            // Refresh the contacts of the tab currently shown
            if (activity.getSwitchMode() == 0) {
                logger.d(Pair.create("ProcessContactSelectedPictureActivity", "refreshBusinessTab"),
                        "MY_BUSINESS", "Refresh business contacts tab");
                // Company contacts are fetched with a fixed argument of 2 and no search query; a
                // null list still goes to the adapter, but the left badge keeps its value.
                List<ContactItem> companyContacts =
                        STWContactManager.getInstance().getCompanyContacts(activity, 2);
                activity.businessContactAdapter.setContactList(companyContacts);
                if (companyContacts != null) {
                    activity.switchView.setLeftTabNum(companyContacts.size());
                }
            }
            // Modes 0 and 1 are tested separately, so any other mode reloads nothing.
            if (1 == activity.getSwitchMode()) {
                logger.d(Pair.create("ProcessContactSelectedPictureActivity", "refreshNotBusinessTab"),
                        "MY_BUSINESS", "Refresh not business contacts tab");
                List<ContactItem> smartMSContacts =
                        STWContactManager.getInstance().getSmartMSContacts(activity, activity.searchQuery);
                activity.contactAdapter.setContactList(smartMSContacts);
                // With the contacts permission, a non-null list shows its size even when it is 0;
                // without it, an empty or null list clears the badge.
                if (PermissionUtil.hasPermission(activity.getApplicationContext(), "android.permission.READ_CONTACTS")
                        && smartMSContacts != null) {
                    activity.switchView.setRightTabNum(smartMSContacts.size());
                } else if (smartMSContacts != null && !smartMSContacts.isEmpty()) {
                    activity.switchView.setRightTabNum(smartMSContacts.size());
                } else {
                    activity.switchView.setRightTabNum(null);
                }
            }
        }
    }
}
