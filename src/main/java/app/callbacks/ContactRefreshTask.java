/*
 * Loads the two contact lists for the contact-picker activity off the main thread and pushes them
 * into its views. onPreExecute shows the progress bar and may reset the tab counters.
 * doInBackground stores the search keyword on the activity and fetches company and other contacts
 * into the public fields. onPostExecute reads those fields back to set tab counts, adapter lists,
 * scroll position and whether the right tab is enabled. Every step reaches the activity through
 * reference and stops when it returns null.
 */
package app.callbacks;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.Manifest;
import android.content.Context;
import android.view.View;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.ui.activity.ProcessContactSelectedPictureActivity;
import com.dormeren.smartms.ui.view.contact.SwitchView;

import java.util.List;

import app.task.BaseAsyncTask;
import text.StringFormatter;
import app.util.PermissionUtil;

public final class ContactRefreshTask extends BaseAsyncTask {

  /**
   * The counts stay 0 when the matching list comes back null; doInBackground fills them and
   * onPostExecute shows them on the tabs.
   */
  public int mNotBusinessCount = 0;
  public int mBusinessCount = 0;
  /**
   * True only when a keyword was passed in; it makes onPostExecute scroll both lists back to the
   * top.
   */
  public boolean mHasKeyword = false;
  public List mBusinessContacts;
  public List mNotBusinessContacts;


  public ContactRefreshTask(ProcessContactSelectedPictureActivity activity) {
    super(activity, 0);
  }

  @Override
  public final Object doInBackground(Object[] args) {
    // The caller must pass a String[]; any other array type throws ClassCastException here.
    // ContactSearchListener passes exactly one element, the typed text.
    String[] params = (String[]) args;
    LOGGER.i(
      create("ProcessContactSelectedPictureActivity", "doInBackground"),
      "MY_BUSINESS",
      "Refresh contact data task is started");

    if (reference.get() == null) {
      return null;
    }

    // With no keyword, the activity's previous searchQuery is reused for both queries and
    // mHasKeyword stays false. An empty string still counts as a keyword, so clearing the search
    // box also scrolls to the top.
    if (params != null && params.length != 0) {
      ((ProcessContactSelectedPictureActivity) reference.get()).searchQuery = params[0];
      mHasKeyword = true;

    }

    ((ProcessContactSelectedPictureActivity) reference.get()).pendingMode = 21;

    LOGGER.d(
      create("ProcessContactSelectedPictureActivity", "doInBackground"),
      "MY_BUSINESS",
      "mSelectMode process: " + ((ProcessContactSelectedPictureActivity) reference.get()).pendingMode);

    // Get business contacts
    mBusinessContacts = STWContactManager.getInstance().getCompanyContacts((Context) reference.get(), 2, ((ProcessContactSelectedPictureActivity) reference.get()).searchQuery);
    // Get not business contacts
    mNotBusinessContacts = STWContactManager.getInstance().getSmartMSContacts((Context) reference.get(), ((ProcessContactSelectedPictureActivity) reference.get()).searchQuery);
    // A null list leaves its count at 0 and is only logged; onPostExecute then keeps the adapter's
    // previous list.
    if (mNotBusinessContacts != null) {
      mNotBusinessCount = mNotBusinessContacts.size();
    } else {
      LOGGER.d(
        create("ProcessContactSelectedPictureActivity", "doInBackground"),
        "MY_BUSINESS",
        "mNotBusinessContactsCursor is null");
    }

    if (mBusinessContacts != null) {
      mBusinessCount = mBusinessContacts.size();
    } else {
      LOGGER.d(
        create("ProcessContactSelectedPictureActivity", "doInBackground"),
        "MY_BUSINESS",
        "mBusinessContactsCursor is null");
    }

    return null;
  }

  @Override
  public final void onPostExecute(Object result) {
    // result is null here because doInBackground returns null on every path, so the cast cannot
    // fail.
    super.onPostExecute((Void) result);
    LOGGER.i(
      create("ProcessContactSelectedPictureActivity", "onPostExecute"),
      "MY_BUSINESS",
      "End refresh contact data task");
    StringFormatter.appendAndLog(
      new StringBuilder("Number of not business contact is ").append(mNotBusinessCount)
        .append("\n Number of business contact is "),
      mBusinessCount,
      LOGGER,
      create("ProcessContactSelectedPictureActivity", "onPostExecute"),
      "MY_BUSINESS");
    // The counts are logged before this check, so they reach the log even when the activity is
    // gone and no view is touched.
    if (reference.get() == null) {
      return;
    }

    ((ProcessContactSelectedPictureActivity) reference.get()).updateSelectionModel();
    ((ProcessContactSelectedPictureActivity) reference.get()).progressBar.setVisibility(View.GONE);
    // With READ_CONTACTS granted, the right tab shows the count even when it is 0; without it, a
    // count of 0 clears the badge by passing null. For example, no permission and 0 contacts gives
    // null, while 3 contacts gives 3 either way.
    if (PermissionUtil.hasPermission(MainApplication.getContext(), Manifest.permission.READ_CONTACTS)) {
      ((ProcessContactSelectedPictureActivity) reference.get()).switchView.setRightTabNum(mNotBusinessCount);
    } else if (mNotBusinessCount > 0) {
      ((ProcessContactSelectedPictureActivity) reference.get()).switchView.setRightTabNum(mNotBusinessCount);
    } else {
      ((ProcessContactSelectedPictureActivity) reference.get()).switchView.setRightTabNum(null);
    }
    ((ProcessContactSelectedPictureActivity) reference.get()).switchView.setLeftTabNum(mBusinessCount);
    // Each adapter is updated only when both it and its list exist, so a failed query leaves the
    // old list on screen.
    if (((ProcessContactSelectedPictureActivity) reference.get()).businessContactAdapter != null && mBusinessContacts != null) {
      ((ProcessContactSelectedPictureActivity) reference.get()).businessContactAdapter.setContactList(mBusinessContacts);
    }

    if (((ProcessContactSelectedPictureActivity) reference.get()).contactAdapter != null && mNotBusinessContacts != null) {
      ((ProcessContactSelectedPictureActivity) reference.get()).contactAdapter.setContactList(mNotBusinessContacts);
    }
    if (mHasKeyword) {
      ((ProcessContactSelectedPictureActivity) reference.get()).contactListView.getLayoutManager().scrollToPosition(0);
      ((ProcessContactSelectedPictureActivity) reference.get()).businessContactListView.getLayoutManager().scrollToPosition(0);
    }

    // Only the list of the current tab is refreshed: mode 0 refreshes the business list and mode 1
    // the other list. Any other mode refreshes neither.
    if (((ProcessContactSelectedPictureActivity) reference.get()).getSwitchMode() == 0 && ((ProcessContactSelectedPictureActivity) reference.get()).businessContactListView.getAdapter() != null) {
      ((ProcessContactSelectedPictureActivity) reference.get()).businessContactListView
        .refreshList();
    } else if (((ProcessContactSelectedPictureActivity) reference.get()).getSwitchMode() == 1 && ((ProcessContactSelectedPictureActivity) reference.get()).contactListView.getAdapter() != null) {
      ((ProcessContactSelectedPictureActivity) reference.get()).contactListView
        .refreshList();
    }
    ProcessContactSelectedPictureActivity activity = (ProcessContactSelectedPictureActivity) reference.get();
    // pendingMode was set to 21 in doInBackground and is read again here. Modes 1, 9, 13 and 15
    // switch to tab 0 and lock the right tab; every other value unlocks it.
    int selectMode = activity.pendingMode;
    // Group conversation modes keep the contact switch disabled
    if (selectMode != 1 && selectMode != 9 && selectMode != 13 && selectMode != 15) {
      LOGGER.i(
        create("ProcessContactSelectedPictureActivity", "refreshSwitchView"),
        "MY_BUSINESS",
        "Not Group Conversation Mode : Enable Contact SwitchView");
      activity.switchView.rightTabEnabled = true;
    } else {
      LOGGER.i(
        create("ProcessContactSelectedPictureActivity", "refreshSwitchView"),
        "MY_BUSINESS",
        "Group Conversation Mode : Disable Contact SwitchView");
      SwitchView switchView = activity.switchView;
      switchView.switchToTab(0);
      switchView.rightTabEnabled = false;
    }
  }

  @Override
  public final void onPreExecute() {
    super.onPreExecute();
    // Nothing is shown when the activity is gone; the progress bar made visible next is hidden
    // again in onPostExecute.
    if (reference.get() == null) {
      return;
    }
    ((ProcessContactSelectedPictureActivity) reference.get()).progressBar.setVisibility(View.VISIBLE);
    // The tabs are reset only when switchView exists and either public visibility is allowed or
    // areTabsValid is true. The flag is then cleared, so later runs reset the tabs only when
    // areTabsValid returns true.
    if (((ProcessContactSelectedPictureActivity) reference.get()).switchView != null
      && (((ProcessContactSelectedPictureActivity) reference.get()).getAllowPublicVisibility() || ((ProcessContactSelectedPictureActivity) reference.get()).switchView
      .areTabsValid())) {
      ((ProcessContactSelectedPictureActivity) reference.get()).switchView.setRightTabNum(null);
      ((ProcessContactSelectedPictureActivity) reference.get()).switchView.setLeftTabNum("");
      ((ProcessContactSelectedPictureActivity) reference.get()).switchView.switchToTab(0);
      ((ProcessContactSelectedPictureActivity) reference.get()).setAllowPublicVisibility(false);
    }
  }
}
