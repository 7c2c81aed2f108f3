/*
 * Turns search-view events from the contact picker into contact reloads. Back and hide both cancel
 * the search. Each text change puts both lists into search mode and, unless the query is
 * unchanged, replaces any running ContactRefreshTask with a new one for the text.
 */
package app.callbacks;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.text.TextUtils;

import com.dormeren.smartms.ui.activity.ProcessContactSelectedPictureActivity;
import com.dormeren.smartms.ui.view.SearchViewListener;

import app.util.StringUtils;

public final class ContactSearchListener implements SearchViewListener {

  public final ProcessContactSelectedPictureActivity activity;

  public ContactSearchListener(ProcessContactSelectedPictureActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onSearchBackPressed() {
    activity.cancelSearch();
  }

  @Override
  public final void onTextSearchChanged(String searchText) {
    LOGGER.d(
      create("ProcessContactSelectedPictureActivity", "onSearchAction"),
      "MY_BUSINESS",
      "CONTACTS SEARCH CONTENT"
    );
    activity.contactListView.setSearchMode(true, searchText);
    activity.businessContactListView.setSearchMode(true, searchText);

    // Both lists enter search mode before these checks, even when no reload follows. An empty box
    // with no stored query loads nothing, while an empty box after "ann" does reload, with an
    // empty keyword.
    if ("".equals(searchText) && TextUtils.isEmpty(activity.searchQuery)) {
      return;
    }

    if (!StringUtils.isEmpty(searchText) && searchText.equals(activity.searchQuery)) {
      LOGGER.d(
        create("ProcessContactSelectedPictureActivity", "searchData"),
        "MY_BUSINESS",
        "Cancel searching : same key word");
      // Cancel if same query
      return;
    }

    // Only one refresh is kept: the old task is cancelled before the new one is stored in
    // refreshTask.
    if (activity.refreshTask != null) {
      LOGGER.d(
        create("ProcessContactSelectedPictureActivity", "searchData"),
        "MY_BUSINESS",
        "Cancel refresh contact data task");
      activity.refreshTask.cancel(true);
    }


    LOGGER.d(
      create("ProcessContactSelectedPictureActivity", "searchData"),
      "MY_BUSINESS",
      "Start refresh contact data task");
    activity.refreshTask = new ContactRefreshTask(activity);
    activity.refreshTask.execute(new String[]{searchText});

  }

  @Override
  public final void onViewHidden() {
    activity.cancelSearch();
  }
}
