/*
 * Loads company and local contacts for the vCard search screen in the background, optionally
 * filtered by a search string, then fills that screen's tab counts and two adapters.
 * doInBackground stores both lists and their sizes in fields that onPostExecute reads later, so
 * these fields carry results between the two threads. The activity is reached through the base
 * class's reference, and each step checks it for null, skipping its work if the screen is gone. On
 * completion the activity's loadTask is cleared.
 */
package app.callbacks;

import android.content.Context;
import android.util.Pair;

import app.util.PermissionUtil;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.VCardSearchActivity;
import text.StringFormatter;
import app.task.BaseAsyncTask;

import java.util.List;

public final class ContactsRefreshTask extends BaseAsyncTask {
    /**
     * allCount is the local list's size and businessCount the company list's size; each stays 0
     * when its list comes back null.
     */
    public int allCount = 0;
    public int businessCount = 0;
    /**
     * Set when a search string was passed, so that onPostExecute scrolls both lists back to the
     * top.
     */
    public boolean hasSearchQuery = false;
    public List localContacts;
    public List companyContacts;

    public ContactsRefreshTask(VCardSearchActivity vCardSearchActivity) {
        super(vCardSearchActivity, 0);
    }


    @Override
    public final Object doInBackground(Object[] params) {
        STWLoggerHelper.LOGGER.d(Pair.create("VCardSearchActivity", "doInBackground"), "ATTACHMENT", "Enter RefreshDataAsyncTask doInBackground");
        if (reference.get() != null) {
            String str;
            String[] args = (String[]) params;
            // No argument means an unfiltered load; the company query is passed 2 in both
            // branches.
            if (args == null || args.length == 0) {
                companyContacts = STWContactManager.getInstance().getCompanyContacts((Context) reference.get(), 2);
                localContacts = STWContactManager.getInstance().getAllLocalContacts((Context) reference.get());
            } else {
                str = args[0];
                (((VCardSearchActivity) reference.get())).searchQuery = str;
                hasSearchQuery = true;
                companyContacts = STWContactManager.getInstance().getCompanyContacts((Context) reference.get(), 2, (((VCardSearchActivity) reference.get())).searchQuery);
                localContacts = STWContactManager.getInstance().getAllLocalContacts((Context) reference.get(), (((VCardSearchActivity) reference.get())).searchQuery);
            }

            if (localContacts != null) {
                allCount = localContacts.size();
            }
            if (companyContacts != null) {
                businessCount = companyContacts.size();
            }
            STWLoggerHelper.LOGGER.d(Pair.create("VCardSearchActivity", "doInBackground"), "ATTACHMENT", "Exit RefreshDataAsyncTask doInBackground");
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute((Void) o);
        StringFormatter.appendAndLog(new StringBuilder(" RefreshDataAsyncTask onPostExecute allCount ").append(allCount).append(" businessCount "), businessCount, STWLoggerHelper.LOGGER, Pair.create("VCardSearchActivity", "onPostExecute"), "ATTACHMENT");
        if (reference.get() == null) {
            return;
        }

        if ((((VCardSearchActivity) reference.get())).switchView != null) {
            // With read-contacts permission the local count is always shown, even 0. Without it a
            // positive count is still shown; otherwise the right tab number is cleared with null.
            if (PermissionUtil.hasPermission(MainApplication.getContext(), "android.permission.READ_CONTACTS")) {
                (((VCardSearchActivity) reference.get())).switchView.setRightTabNum(allCount);
            } else if (allCount > 0) {
                (((VCardSearchActivity) reference.get())).switchView.setRightTabNum(allCount);
            } else {
                (((VCardSearchActivity) reference.get())).switchView.setRightTabNum(null);
            }
            (((VCardSearchActivity) reference.get())).switchView.setLeftTabNum(businessCount);
        }
        // Each adapter is updated only if it exists, and a null list from the background step is
        // passed through unchanged.
        if ((((VCardSearchActivity) reference.get())).allContactsAdapter != null) {
            (((VCardSearchActivity) reference.get())).allContactsAdapter.setContactList(companyContacts);
            if (hasSearchQuery) {
                ((VCardSearchActivity) reference.get()).allContactsRecyclerView.getLayoutManager().scrollToPosition(0);
            }
        }
        if ((((VCardSearchActivity) reference.get())).businessAdapter != null) {
            (((VCardSearchActivity) reference.get())).businessAdapter.setContactList(localContacts);
            if (hasSearchQuery) {
                ((VCardSearchActivity) reference.get()).businessRecyclerView.getLayoutManager().scrollToPosition(0);
            }
        }
        (((VCardSearchActivity) reference.get())).loadTask = null;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // Before loading, valid tabs are blanked so that stale counts are not shown while the
        // query runs.
        if (reference.get() != null && (((VCardSearchActivity) reference.get())).switchView != null && (((VCardSearchActivity) reference.get())).switchView.areTabsValid()) {
            (((VCardSearchActivity) reference.get())).switchView.setRightTabNum(null);
            (((VCardSearchActivity) reference.get())).switchView.setLeftTabNum("");
        }

    }
}
