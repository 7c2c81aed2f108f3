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

import app.background.BaseAsyncTask;
import app.text.StringFormatter;
import app.util.PermissionUtil;

public final class ContactRefreshTask extends BaseAsyncTask {

  public int mNotBusinessCount = 0;
  public int mBusinessCount = 0;
  public boolean mHasKeyword = false;
  public List mBusinessContacts;
  public List mNotBusinessContacts;


  public ContactRefreshTask(ProcessContactSelectedPictureActivity activity) {
    super(activity, 0);
  }

  @Override
  public final Object doInBackground(Object[] args) {
    String[] params = (String[]) args;
    LOGGER.i(
      create("ProcessContactSelectedPictureActivity", "doInBackground"),
      "MY_BUSINESS",
      "Refresh contact data task is started");

    if (activityRef.get() == null) {
      return null;
    }

    if (params != null && params.length != 0) {
      ((ProcessContactSelectedPictureActivity) activityRef.get()).searchQuery = params[0];
      mHasKeyword = true;

    }

    ((ProcessContactSelectedPictureActivity) activityRef.get()).pendingMode = 21;

    LOGGER.d(
      create("ProcessContactSelectedPictureActivity", "doInBackground"),
      "MY_BUSINESS",
      "mSelectMode process: " + ((ProcessContactSelectedPictureActivity) activityRef.get()).pendingMode);

    // Get business contacts
    mBusinessContacts = STWContactManager.getInstance().getCompanyContacts((Context) activityRef.get(), 2, ((ProcessContactSelectedPictureActivity) activityRef.get()).searchQuery);
    // Get not business contacts
    mNotBusinessContacts = STWContactManager.getInstance().getSmartMSContacts((Context) activityRef.get(), ((ProcessContactSelectedPictureActivity) activityRef.get()).searchQuery);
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
    if (activityRef.get() == null) {
      return;
    }

    ((ProcessContactSelectedPictureActivity) activityRef.get()).updateSelectionModel();
    ((ProcessContactSelectedPictureActivity) activityRef.get()).progressBar.setVisibility(View.GONE);
    if (PermissionUtil.hasPermission(MainApplication.getContext(), Manifest.permission.READ_CONTACTS)) {
      ((ProcessContactSelectedPictureActivity) activityRef.get()).switchView.setRightTabNum(mNotBusinessCount);
    } else if (mNotBusinessCount > 0) {
      ((ProcessContactSelectedPictureActivity) activityRef.get()).switchView.setRightTabNum(mNotBusinessCount);
    } else {
      ((ProcessContactSelectedPictureActivity) activityRef.get()).switchView.setRightTabNum(null);
    }
    ((ProcessContactSelectedPictureActivity) activityRef.get()).switchView.setLeftTabNum(mBusinessCount);
    if (((ProcessContactSelectedPictureActivity) activityRef.get()).businessContactAdapter != null && mBusinessContacts != null) {
      ((ProcessContactSelectedPictureActivity) activityRef.get()).businessContactAdapter.j(mBusinessContacts);
    }

    if (((ProcessContactSelectedPictureActivity) activityRef.get()).contactAdapter != null && mNotBusinessContacts != null) {
      ((ProcessContactSelectedPictureActivity) activityRef.get()).contactAdapter.j(mNotBusinessContacts);
    }
    if (mHasKeyword) {
      ((ProcessContactSelectedPictureActivity) activityRef.get()).contactListView.getLayoutManager().r0(0);
      ((ProcessContactSelectedPictureActivity) activityRef.get()).businessContactListView.getLayoutManager().r0(0);
    }

    if (((ProcessContactSelectedPictureActivity) activityRef.get()).switchMode == 0 && ((ProcessContactSelectedPictureActivity) activityRef.get()).businessContactListView.getAdapter() != null) {
      ((ProcessContactSelectedPictureActivity) activityRef.get()).businessContactListView
        .r();
    } else if (((ProcessContactSelectedPictureActivity) activityRef.get()).switchMode == 1 && ((ProcessContactSelectedPictureActivity) activityRef.get()).contactListView.getAdapter() != null) {
      ((ProcessContactSelectedPictureActivity) activityRef.get()).contactListView
        .r();
    }
    ProcessContactSelectedPictureActivity activity = (ProcessContactSelectedPictureActivity) activityRef.get();
    int selectMode = activity.pendingMode;
    // Group conversation modes keep the contact switch disabled
    if (selectMode != 1 && selectMode != 9 && selectMode != 13 && selectMode != 15) {
      LOGGER.i(
        create("ProcessContactSelectedPictureActivity", "refreshSwitchView"),
        "MY_BUSINESS",
        "Not Group Conversation Mode : Enable Contact SwitchView");
      activity.switchView.switchEnabled = true;
    } else {
      LOGGER.i(
        create("ProcessContactSelectedPictureActivity", "refreshSwitchView"),
        "MY_BUSINESS",
        "Group Conversation Mode : Disable Contact SwitchView");
      SwitchView switchView = activity.switchView;
      switchView.switchToTab(0);
      switchView.switchEnabled = false;
    }
  }

  @Override
  public final void onPreExecute() {
    super.onPreExecute();
    if (activityRef.get() == null) {
      return;
    }
    ((ProcessContactSelectedPictureActivity) activityRef.get()).progressBar.setVisibility(View.VISIBLE);
    if (((ProcessContactSelectedPictureActivity) activityRef.get()).switchView != null
      && (((ProcessContactSelectedPictureActivity) activityRef.get()).allowPublicVisibility || ((ProcessContactSelectedPictureActivity) activityRef.get()).switchView
      .areTabsValid())) {
      ((ProcessContactSelectedPictureActivity) activityRef.get()).switchView.setRightTabNum(null);
      ((ProcessContactSelectedPictureActivity) activityRef.get()).switchView.setLeftTabNum("");
      ((ProcessContactSelectedPictureActivity) activityRef.get()).switchView.switchToTab(0);
      ((ProcessContactSelectedPictureActivity) activityRef.get()).allowPublicVisibility = false;
    }
  }
}
