/*
 * Lets the user pick contacts, groups and phone numbers from a list and returns the chosen set to
 * the calling screen as the activity result. onCreate reads intent extras and picks one of three
 * modes: a filter-selection mode, an auto-routing mode that returns the supplied selection at
 * once, or a normal mode with a previous-recipients toggle and an optional custom list. List
 * content comes from a loader, from a search controller, or from a locally filtered custom list;
 * the loader and custom paths end in fillContactAdapter. Item clicks, the previous-recipients
 * toggle and results from a child screen all edit the shared lists selectedContactList,
 * selectedContacts and selectedPhones. After each edit the code copies them into selectedModel and
 * refreshes the subtitle count and whether the floating actions are enabled. Done, Submit, Save
 * and Complete (when it asks nothing) write selectedContacts and selectedPhones into the launch
 * intent through ProcessIntentHelper, set RESULT_OK and finish.
 */
package com.dormeren.smartms.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.contact.STWSearchController;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.ContactSelectedModel;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.ui.view.BaseTopBar;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.contact.ContactListView;
import com.dormeren.smartms.ui.view.contact.GroupContactItemView;
import com.dormeren.smartms.ui.view.contact.MyBusinessContactSearchView;
import com.dormeren.smartms.ui.view.contact.SingleContactItemView;
import com.dormeren.smartms.util.CommonUtil;
import com.teamontherun.R;

import events.MainEvent;
import app.config5.AppConstants;
import app.client.core.lib.ui.common.dialog.DialogHelper;
import app.client.core.ui.activity.CompleteDialogListener;
import app.client.core.ui.activity.ContactNameComparator;
import app.call4.ContactSearchCallback;
import app.client.core.ui.activity.ContactSelectionLoadMoreListener;
import app.client.core.ui.activity.ContactSelectionNavigationListener;
import app.client.core.ui.activity.FilterItemSelectedListener;
import app.client.core.ui.activity.PreviousContactComparator;
import app.client.core.ui.adapter.PreviousRecipientAdapter;
import app.client.core.ui.adapter.contact.ContactListAdapter;
import app.client.core.ui.adapter.contact.ContactListCallback;
import app.client.core.ui.intent.ProcessIntentHelper;
import app.client.core.ui.loader.ContactDataLoader;
import app.client.core.ui.spinner.FilterMenuItem;
import app.client.core.ui.spinner.FilterSpinnerAdapter;
import app.client.core.util.ContactIconUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * This class provides the ability to select one or more contacts to create / use process with
 */

public class MyBusinessContactSelectionActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks,
        BaseTopBar.TopBarListener, MBFloatingMenu.OnOptionClickListener, ContactListCallback {

    /**
     * Built in onCreate with a ContactSearchCallback bound to this activity and the value 50.
     * performSearch uses it for non-empty queries outside custom routing, and it is cancelled when
     * a query is cleared or search is closed.
     */
    public STWSearchController searchController;

    /**
     * Built only on the non-auto-routing path of onCreate, because onCreate returns before this
     * point when auto routing is enabled. It gets the shared selectedModel and this activity as
     * its list callback.
     */
    public ContactListAdapter contactAdapter;

    /**
     * restartLoader shows this bar, and fillContactAdapter hides it once a non-null contact list
     * arrives.
     */
    public ProgressBar loadingProgress;

    /**
     * UI widgets needed to display the contact list
     */
    public ContactListView contactListView;
    /**
     * The subtitle shows the deduplicated selection count written by updateSelectedCount, or no
     * subtitle when the count is zero.
     */
    public Toolbar toolbar;
    public MyBusinessContactSearchView searchView;
    public MBFloatingMenu floatingMenu;
    /**
     * Shown only when previous contacts or previous phones were passed in; otherwise set to GONE.
     */
    public LinearLayout previousRecipientsLayout;
    /**
     * Its checked state is always reset to allPreviousSelected after each toggle, so the user's
     * own tap on the box never decides its final state.
     */
    public CheckBox previousRecipientsCheckBox;
    public TextView previousRecipientsText;
    /**
     * Opens a dialog that lists previousContactList; the text and the checkbox share the toggle
     * listener instead.
     */
    public AppCompatImageView previousRecipientsImage;

    /**
     * Contacts returned to the caller: groups picked in the list, contacts from the previous
     * selection, and groups from a child screen result. Single contacts picked in the list are not
     * stored here; only their first phone goes into selectedPhones.
     */
    public ArrayList<ContactItem> selectedContacts = new ArrayList<>();
    /**
     * Phones returned to the caller. A single-contact click adds only the first phone from
     * getContactPhones, and the previous-recipient toggle adds or removes previousPhones.
     */
    public ArrayList<PhoneItem> selectedPhones = new ArrayList<>();
    /**
     * Every item shown as selected, single contacts and groups alike. It drives the subtitle count
     * and the floating-action state but is not itself put into the result.
     */
    public List<ContactItem> selectedContactList = new ArrayList<>();
    /**
     * Null when not searching, and "" while the search view is open with no text. Loaders and the
     * adapter read it, so it must be set before restartLoader runs.
     */
    public String searchQuery;
    /**
     * Compared with the string carried by event 2086 to decide whether this screen should close.
     */
    public String processUuid;
    /**
     * The value "custom" switches loading, searching and loadCompanyContacts to
     * customFilterContacts instead of the loader, the search controller or the contact manager.
     */
    public String manualRoutingListType;
    /**
     * Passed to the loader, the search controller and filterCustomContacts. In
     * filterCustomContacts, 1 keeps only groups, 2 keeps only single contacts, and any other
     * value, including the default 3, keeps everything.
     */
    public int contactFilterMode = 3;
    /**
     * When true, onCreate returns the supplied previous selection at once and skips building the
     * list UI.
     */
    public boolean isAutoRoutingEnabled;
    /**
     * When true, the floating actions are enabled only while something is selected; when false,
     * refreshSelectionState always enables them and the other two update methods never disable
     * them.
     */
    public boolean selectionRequired = true;
    /**
     * Tells whether the previous-recipient set is currently merged into the selection.
     * updatePreviousSelection acts on its current value and flips it. Item clicks set it when the
     * selection covers every previous contact and clear it when a previous contact is unselected.
     */
    public boolean allPreviousSelected = false;
    /**
     * Copied into the adapter on every fill of the list.
     */
    public boolean selectRecipientsFromGroup;
    /**
     * Built once in onCreate from contacts resolved from customPhones plus customContacts, then
     * sorted with ContactNameComparator. It is the only source for filterCustomContacts.
     */
    public List<ContactItem> customFilterContacts = new ArrayList<>();
    /**
     * Raw intent extras; each stays null when its key is missing or when auto routing is enabled.
     */
    public ArrayList<PhoneItem> customPhones;
    public ArrayList<ContactItem> customContacts;
    public ArrayList<PhoneItem> previousPhones;
    public ArrayList<ContactItem> previousContacts;
    /**
     * Previous recipients merged from contacts resolved from previousPhones and from
     * previousContacts, with equals-based duplicates skipped, then sorted with
     * PreviousContactComparator. It feeds the previous-recipients dialog and the
     * all-previous-selected checks.
     */
    public ArrayList<ContactItem> previousContactList = new ArrayList<>();

    /**
     * Spinner position that onPrepareOptionsMenu restores when contactFilterMode is not 3.
     */
    public int filterPosition = 0;
    /**
     * Read from the intent; when true, the Save menu item is hidden and a different
     * floating-action visibility set is used.
     */
    public boolean isSelectionForFilter = false;
    /**
     * Cleared by fillContactAdapter whether or not data arrived; nothing in this class sets it to
     * true.
     */
    public boolean refreshing = false;
    /**
     * Shared with contactAdapter from construction. Every selection change pushes the current
     * selectedContacts and selectedPhones into it.
     */
    public ContactSelectedModel selectedModel;

    @Override
    public int getActivityMode() {
        // Fixed mode value this activity reports through the overridden getActivityMode.
        return 2;
    }

    /**
     * what to do when click on Done button
     */
    @Override
    public void onClickDone() {
        STWLoggerHelper.LOGGER.i(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                "onClickDone"), "MY_BUSINESS", "Done button clicked");
        // Keyboard is hidden before the screen closes so it does not stay up over the caller.
        DialogHelper.hideKeyboard(this);
        Intent intent = getIntent();
        // getIntent() returns the same launch intent already held in intent, so the selection
        // written here is carried by the result set on the next line.
        ProcessIntentHelper.putSelection(getIntent(), selectedContacts, selectedPhones);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * what to do when click on Complete button
     */

    @Override
    public void onClickComplete() {
        STWLoggerHelper.LOGGER.i(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                "onClickComplete"), "MY_BUSINESS", "Complete button clicked");
        DialogHelper.hideKeyboard(this);
        // With the preference on (default from AppConstants), a confirmation dialog with an
        // ask-again option is shown, and CompleteDialogListener handles the positive answer. With
        // it off, the selection is returned at once, as Done does.
        if (DialogHelper.getPreferences(this).getBoolean("ask_complete_process_dialog",
                AppConstants.DEFAULT_ASK_COMPLETE_PROCESS_DIALOG)) {
            CompleteDialogListener positiveListener = new CompleteDialogListener(MyBusinessContactSelectionActivity.this);
            DialogHelper.showAskAgainDialog(this,
                    getString(R.string.my_business_process_complete_dialog_title),
                    getString(R.string.my_business_process_complete_dialog_Content),
                    R.string.global_positive,
                    R.string.global_negative,
                    R.string.dialog_global_ask_again_message, true, positiveListener);
        } else {
            Intent intent = getIntent();
            ProcessIntentHelper.putSelection(intent, selectedContacts, selectedPhones);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * what to do when click on Submit Button
     */
    @Override
    public void onClickSubmit() {
        STWLoggerHelper.LOGGER.i(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                "onClickSubmit"), "MY_BUSINESS", "Submit button clicked");
        DialogHelper.hideKeyboard(this);
        // Submit and the auto-routing path in onCreate both end here, and both return the current
        // selection with RESULT_OK.
        handleSubmitProcess();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        STWLoggerHelper.LOGGER.d(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                "onActivityResult"), "MY_BUSINESS", "requestCode = " + requestCode
                + " resultCode " + resultCode + " data = " + data);
        // Only an OK result for request code 1801 that carries data is handled; any other result
        // leaves the selection unchanged.
        if (requestCode == 1801 && resultCode == RESULT_OK
                && data != null) {
            // The first inner pair holds the last contacts and the last phones; the second holds
            // the included last contacts and the contacts to add to selectedContactList.
            Pair<Pair<ArrayList<ContactItem>, ArrayList<PhoneItem>>,
                    Pair<ArrayList<ContactItem>, ArrayList<ContactItem>>> results = ProcessIntentHelper.getSelection(data);
            if (results == null) {
                return;
            }
            ArrayList<ContactItem> lastContacts;
            ArrayList<ContactItem> includedLastContacts = null;
            // All three selection lists are replaced, not merged, so the child screen's result
            // alone defines the new selection.
            selectedPhones = new ArrayList<>();
            selectedContactList = new ArrayList<>();
            selectedContacts = new ArrayList<>();
            if (results.first != null) {
                lastContacts = results.first.first;
                ArrayList<PhoneItem> lastPhones = results.first.second;
                // Each returned phone is resolved to its contact, which is added to
                // selectedContactList unless ContactIconUtils.containsContact finds it already.
                // The phone list itself then becomes selectedPhones.
                if (lastPhones != null && DialogHelper.isNotEmpty(lastPhones)) {
                    for (PhoneItem phoneItem : lastPhones) {
                        ContactItem contact = STWContactManager.getInstance()
                                .getSingleContactByPhoneItem(this,
                                        phoneItem);
                        if (!ContactIconUtils.containsContact(selectedContactList, contact)) {
                            selectedContactList.add(contact);
                        }
                    }
                    selectedPhones = lastPhones;
                }
            } else {
                lastContacts = null;
            }

            if (results.second != null) {
                includedLastContacts = results.second.first;
                for (ContactItem contact : results.second.second) {
                    if (!ContactIconUtils.containsContact(selectedContactList, contact)) {
                        selectedContactList.add(contact);
                    }
                }
                // Only groups from the merged list go into selectedContacts, matching how a group
                // click adds to both lists while a single contact adds only a phone.
                for (ContactItem contactItem : selectedContactList) {
                    boolean alreadyAdded = ContactIconUtils.containsContact(selectedContacts, contactItem);
                    if (contactItem.isGroup() && !alreadyAdded) {
                        selectedContacts.add(contactItem);
                    }
                }
            }
            // If any last or included-last contacts came back, the flag is cleared so
            // updatePreviousSelection(false) adds the whole previous set and checks the box. If
            // both are empty, the flag is set, so the call takes the removal branch: with false,
            // previous phones and contacts stay selected, but previousContactList is removed from
            // selectedContactList and the adapter's previous marking is cleared.
            if (DialogHelper.isNotEmpty(lastContacts) || DialogHelper.isNotEmpty(includedLastContacts)) {
                allPreviousSelected = false;
            } else {
                allPreviousSelected = true;
            }
            updatePreviousSelection(false);
        }
    }

    /**
     * what to do when the activity created
     *
     * @param savedInstanceState : current saved instance
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the activity layout
        setContentView(R.layout.activity_my_business_contact_selection);

        toolbar = findViewById(R.id.activity_my_business_contact_selection_toolbar);
        toolbar.setTitle(getString(R.string.my_business_select_contact_title));
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_icon);
        // getSupportActionBar() is non-null here only because setSupportActionBar was called just
        // before it.
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        previousRecipientsLayout = findViewById(R.id.activity_my_business_contact_selection_select_previous_recipients);
        // instantiate the search view
        searchView = findViewById(R.id.activity_my_business_contact_selection_search);
        // instantiate the contact list
        contactListView = findViewById(R.id.process_contact_list);
        loadingProgress = findViewById(R.id.activity_my_business_contact_selection_loading_progress);
        previousRecipientsCheckBox = findViewById(R.id.activity_my_business_contact_selection_select_previous_recipients_check);
        previousRecipientsImage = findViewById(R.id.activity_my_business_contact_selection_display_previous_recipients_image_view);
        previousRecipientsText = findViewById(R.id.activity_my_business_contact_selection_previous_recipients_text_view);
        // RecyclerView needs a layout manager before it can show the adapter set later in
        // onCreate.
        contactListView.setLayoutManager(new LinearLayoutManager(this));
        videoStreamingBar = findViewById(R.id.video_streaming_header_bar);
        floatingMenu = findViewById(R.id.activity_my_business_contact_selection_floating_action_menu);
        // Actions start disabled, and refreshSelectionState later enables them according to
        // selectionRequired and the selection.
        floatingMenu.setActionsEnabled(false);
        searchController = STWContactManager.getInstance().
                createSearchController(new ContactSearchCallback(MyBusinessContactSelectionActivity.this), 50);

        // get the intent extras
        Intent intent = getIntent();

        // A null intent skips every extra, so the screen opens in normal mode with the default
        // values.
        if (intent != null) {
            isSelectionForFilter = intent.getBooleanExtra("is_selection_for_filter", false);
            // Filter-selection mode reads its own selection rule and filter mode.
            // invalidateOptionsMenu lets onCreateOptionsMenu recompute spinner and Save visibility
            // from these values.
            if (isSelectionForFilter) {
                // this is a selection for group in business menu
                selectionRequired = intent.getBooleanExtra("selection_required", true);
                contactFilterMode = intent.getIntExtra("contact_filter_mode", 3);
                invalidateOptionsMenu();
                //Actions are not visible (Done, complete and submit)
                floatingMenu.setActionsVisibility(false, false, false, true);
            } else {
                // Normal and auto-routing modes both read the process and routing extras before
                // branching.
                processUuid = intent.getStringExtra("process_uuid");
                isAutoRoutingEnabled = intent.getBooleanExtra("is_auto_routing_enabled", false);
                manualRoutingListType = intent.getStringExtra("manual_routing_list_type");
                selectRecipientsFromGroup = intent.getBooleanExtra("manual_routing_select_recipients_from_group", false);
                if (isAutoRoutingEnabled) {
                    // getParcelableArrayListExtra returns null for a missing key, so in auto
                    // routing the returned selection may carry null lists.
                    selectedPhones = intent.getParcelableArrayListExtra("previous_Selected_phones");
                    selectedContacts = intent.getParcelableArrayListExtra("previous_Selected_contacts");
                    // Returns the selection and finishes while onCreate is still running; onCreate
                    // then logs and returns before the list UI is built.
                    handleSubmitProcess();
                } else {
                    // Defaults to true. It decides which single floating action is visible: the
                    // one for Complete when true, the one for Done otherwise.
                    boolean isCompleteAction = intent.getBooleanExtra("is_complete_action", true);
                    STWLoggerHelper.LOGGER.d(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                            "initResolver"), "MY_BUSINESS", "isCompleteAction " + isCompleteAction);
                    if (isCompleteAction) {
                        floatingMenu.setActionsVisibility(false, false, true, false);
                    } else {
                        floatingMenu.setActionsVisibility(false, true, false, false);
                    }
                }
            }
            // if autoRouting option is enabled then no need to read the remaining extras
            if (!isAutoRoutingEnabled) {
                customPhones = intent.getParcelableArrayListExtra("custom_phone_list");
                customContacts = intent.getParcelableArrayListExtra("custom_contact_list");
                previousPhones = intent.getParcelableArrayListExtra("previous_Selected_phones");
                previousContacts = intent.getParcelableArrayListExtra("previous_Selected_contacts");
                selectionRequired = intent.getBooleanExtra("selection_required", true);
                // The previous-recipients row appears when either previous list holds at least one
                // item.
                if ((previousContacts != null && !previousContacts.isEmpty())) {
                    previousRecipientsLayout.setVisibility(View.VISIBLE);
                } else if (previousPhones != null && !previousPhones.isEmpty()){
                    previousRecipientsLayout.setVisibility(View.VISIBLE);
                } else{
                    previousRecipientsLayout.setVisibility(View.GONE);
                }
            }
        }
        if (isAutoRoutingEnabled) {
            STWLoggerHelper.LOGGER.i(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                    "onCreate"), "MY_BUSINESS", "AutoRouting option is enabled, user will be redirected to Process Options Activity");
            return;
        }
        // A fresh model is shared with the adapter. The adapter's first argument is null, and the
        // list is filled later by the loader.
        selectedModel = new ContactSelectedModel();
        // instantiate UI elements listeners
        contactAdapter = new ContactListAdapter(null, selectedModel, this);
        contactListView.setAdapter(contactAdapter);
        toolbar.setNavigationOnClickListener(new ContactSelectionNavigationListener(this));
        contactListView.setOnLoadMoreListener(new ContactSelectionLoadMoreListener(this));
        searchView.setTopBarListener(this);
        previousRecipientsText.setOnClickListener(previousRecipientsClickListener);
        previousRecipientsCheckBox.setOnClickListener(previousRecipientsClickListener);
        previousRecipientsImage.setOnClickListener(displayPreviousRecipientsClickListener);
        floatingMenu.setOptionOnClickListener(this);
        // Must run after contactAdapter exists, because it restarts loader 12 and the load results
        // are delivered into the adapter.
        refreshSelectionState();
        contactAdapter.displayMode = 1;
        // Display mode 1 is set after refreshSelectionState, and the adapter is redrawn to apply
        // it.
        contactAdapter.notifyDataSetChanged();
        // build the custom contact list from the custom phones
        if (customPhones != null && DialogHelper.isNotEmpty(customPhones)) {
            for (PhoneItem phoneItem : customPhones) {
                // Custom phones with no system contact id are skipped. A lookup that finds no
                // contact is skipped as well.
                if (phoneItem != null && !StringUtils.isEmpty(phoneItem.getSystemContactId())) {
                    // Resolved contacts join customFilterContacts; duplicates are not checked on
                    // this path.
                    ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(this, phoneItem);
                    if (contactItem != null) {
                        customFilterContacts.add(contactItem);
                    }
                }
            }
        }
        if (previousPhones != null && DialogHelper.isNotEmpty(previousPhones)) {
            for (PhoneItem phoneItem : previousPhones) {
                // Duplicates are skipped with equals-based contains, unlike the
                // ContactIconUtils.containsContact checks used for the selection lists.
                ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(this, phoneItem);
                if (contactItem != null && !previousContactList.contains(contactItem)) {
                    previousContactList.add(contactItem);
                }
            }
        }
        if (customContacts != null && DialogHelper.isNotEmpty(customContacts)) {
            // Custom contacts are appended as passed, without a duplicate check against the
            // phone-resolved ones.
            customFilterContacts.addAll(customContacts);
        }
        if (previousContacts != null && DialogHelper.isNotEmpty(previousContacts)) {
            for (ContactItem contactItem : previousContacts) {
                if (contactItem != null && !previousContactList.contains(contactItem)) {
                    previousContactList.add(contactItem);
                }
            }
        }
        // Both lists are sorted once here; filterCustomContacts keeps this order in its results.
        Collections.sort(customFilterContacts, new ContactNameComparator(MyBusinessContactSelectionActivity.this));
        Collections.sort(previousContactList, new PreviousContactComparator(MyBusinessContactSelectionActivity.this));
        // allPreviousSelected starts false, so this takes the adding branch. For example, with
        // previousPhones [p1] the screen opens with p1 selected, its contact counted and the box
        // checked. With both previous lists empty, the flag stays false and the box is unchecked.
        updatePreviousSelection(true);
    }

    @Override
    @NonNull
    public Loader<Pair<List<ContactItem>, Boolean>> onCreateLoader(int id, @Nullable Bundle args) {
        // A new loader is built on each restart, so it takes the current searchQuery and
        // contactFilterMode at that moment.
        Loader<Pair<List<ContactItem>, Boolean>> loader = new ContactDataLoader(this, searchQuery, contactFilterMode);
        // forceLoad starts loading at once, without waiting on the loader's own start handling.
        loader.forceLoad();
        return loader;
    }


    /**
     * Launch a search action
     *
     * @param searchType the search type
     * @param searchText the search text
     */

    @Override
    public void onSearchAction(int searchType, @NonNull String searchText) {
        STWLoggerHelper.LOGGER.d(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                "onSearchAction"), "CONTACT", "on Search Action");
        // set the list in search mode
        contactListView.setSearchMode(true, searchText);
        invalidateOptionsMenu();
        // Empty text with no earlier query means nothing changed, so no reload or search is
        // started.
        if ("".equals(searchText) && TextUtils.isEmpty(searchQuery)) {
            return;
        }
        // Text events are ignored while the search view is hidden.
        if (searchView.getVisibility() == View.VISIBLE) {
            performSearch(searchText);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        STWLoggerHelper.LOGGER.d(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                "onCreateOptionsMenu"), "MY_BUSINESS_PROCESS", "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.mybusiness_contact_selection_activity_menu, menu);
        MenuItem spinnerItem = menu.findItem(R.id.menu_action_filter);
        // In filter-selection mode the spinner is shown only for filter mode 3; in normal mode it
        // is always shown.
        if (isSelectionForFilter && 3 != contactFilterMode) {
            spinnerItem.setVisible(false);
        } else {
            spinnerItem.setVisible(true);
            Spinner spinner = (Spinner) spinnerItem.getActionView();
            // Create an adapter that contains the items for the spinner
            ArrayList<FilterMenuItem> items = new ArrayList<>();
            // Items are added as All, Group, Single, which puts them at spinner positions 0, 1 and
            // 2.
            items.add(new FilterMenuItem(getResources().getString(R.string.mybusiness_menu_action_contact_selection_all),
                    R.drawable.ic_group_contact_pressed, R.drawable.ic_group_contact));
            items.add(new FilterMenuItem(getResources().getString(R.string.mybusiness_menu_action_contact_selection_group),
                    R.drawable.ic_group_contact_pressed, R.drawable.ic_group_contact));
            items.add(new FilterMenuItem(getResources().getString(R.string.mybusiness_menu_action_contact_selection_single),
                    R.drawable.ic_single_contact_pressed, R.drawable.ic_single_contact));
            FilterSpinnerAdapter adapter = new FilterSpinnerAdapter(MyBusinessContactSelectionActivity.this,
                    items);
            spinner.setAdapter(adapter);
            // Background and padding are cleared so the spinner sits flush in the toolbar.
            spinner.setBackground(null);
            spinner.setOnItemSelectedListener(new FilterItemSelectedListener(MyBusinessContactSelectionActivity.this, adapter));
            spinner.setPadding(0, 0, 0, 0);
        }
        // Save is hidden for good in filter-selection mode; onPrepareOptionsMenu never sets it
        // visible there.
        if (isSelectionForFilter) {
            //Action save is not visible
            MenuItem saveMenuItem = menu.findItem(R.id.menu_action_save_process);
            saveMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Uses the same loader id as restartLoader, so the last contact loader is destroyed with
        // the screen.
        getSupportLoaderManager().destroyLoader(12);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while searching only closes the search, reloads and consumes the key. Otherwise
            // a cancelled result with the current selection is set and the default back handling
            // runs.
            if (searchView.getVisibility() == View.VISIBLE) {
                onCancelSearch(0);
                refreshSelectionState();
                return true;
            } else {
                setResult(RESULT_CANCELED, ProcessIntentHelper.putSelection(null, selectedContacts, selectedPhones));
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, @NonNull Object data) {
        // The loader produces a Pair of contact list and flag; the raw cast passes it on
        // unchecked.
        onContactsLoaded((Pair) data);
    }

    @Override
    public void onMainEventReceived(@Nullable MainEvent event) {
        // A null event is logged and ignored.
        if (event == null) {
            STWLoggerHelper.LOGGER.w(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                    "onMainEventReceived"), "MESSAGE", "event is null, abort event received");
            return;
        }
        int action = event.action;
        STWLoggerHelper.LOGGER.d(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                "onMainEventReceived"), "MESSAGE", "event received with action = " + action);
        Object data = event.data;
        if (action == 2034) {
            STWLoggerHelper.LOGGER.d(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                    "onMainEventReceived"), "MY_BUSINESS", "Observer : ALLOW_MY_BUSINESS_FEATURE_CHANGED");
            // Event 2034 sends the user to the home screen with no transition animation.
            DialogHelper.navigateToHome(MyBusinessContactSelectionActivity.this, CommonUtil.TransitionAnimationEnum.NO_TRANSITION, -1);
        } else if (action == 2086) {
            STWLoggerHelper.LOGGER.d(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                    "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_OWNER_CHANGED");
            // For event 2086 the data is cast to a String. The screen closes only when that string
            // equals this screen's process uuid and the process is either gone or no longer owned
            // by the user; other values are ignored.
            if (data != null) {
                // This local shadows the field, so the next line compares it with the field
                // through this.
                String processUuid = (String) data;
                if (processUuid.equals(this.processUuid)) {
                    ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
                    if (processItem != null) {
                        if (!processItem.isIOwn()) {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The superclass result is ignored, and this method always reports the item as handled.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_action_save_process) {
            STWLoggerHelper.LOGGER.i(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                    "onClickSave"), "MY_BUSINESS", "Save button clicked");
            DialogHelper.hideKeyboard(this);
            Intent intent = getIntent();
            // A new intent is created when none exists, so the Save result always carries an
            // intent.
            if (intent == null) {
                intent = new Intent();
            }
            // Marks this result as coming from Save rather than from Done, Complete or Submit.
            intent.putExtra("is_save_action", true);
            ProcessIntentHelper.putSelection(intent, selectedContacts, selectedPhones);
            setResult(RESULT_OK, intent);
            finish();
        } else if (item.getItemId() == R.id.menu_action_search) {
            STWLoggerHelper.LOGGER.i(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                    "onClickSearch"), "MY_BUSINESS", "Search button clicked");
            // make the search view to be visible
            if (searchView.getVisibility() != View.VISIBLE) {
                searchView.showSearch();
                performSearch("");
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        //Select the last item selected in filter spinner
        if (3 != contactFilterMode) {
            Spinner spinner = (Spinner) menu.findItem(R.id.menu_action_filter).getActionView();
            if (spinner != null) {
                spinner.setSelection(filterPosition);
                spinner.setPadding(0, 0, 0, 0);
            }
        }
        //when searching there is no need to add an item for save selection
        MenuItem searchMenuItem = menu.findItem(R.id.menu_action_search);
        MenuItem saveMenuItem = menu.findItem(R.id.menu_action_save_process);
        // In search mode both Search and Save are hidden. Otherwise Search is shown and Save is
        // shown only outside filter-selection mode.
        if (contactListView != null && contactListView.searchMode) {
            searchMenuItem.setVisible(false);
            saveMenuItem.setVisible(false);
        } else {
            searchMenuItem.setVisible(true);
            if (!isSelectionForFilter) {
                saveMenuItem.setVisible(true);
            }
        }
        return true;
    }

    /**
     * Get back to menu UI mode
     *
     * @param searchType Type of search
     */
    @Override
    public void onCancelSearch(int searchType) {
        STWLoggerHelper.LOGGER.d(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                "onCancelSearch"), "CONTACT", "CANCEL SEARCH");
        // set the list out of search mode
        searchController.cancelSearch();
        searchView.collapseSearch();
        contactListView.setSearchMode(false, null);
        invalidateOptionsMenu();
        // Clearing the query to null before refreshSelectionState restarts the loader without a
        // search filter.
        this.searchQuery = null;
        refreshSelectionState();
    }

    /**
     * on activity stopped
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fill the contact list with data
     *
     * @param contactsMgmEntry : the management entry to fill the list
     */


    public void fillContactAdapter(Pair<List<ContactItem>, Boolean> contactsMgmEntry) {
        // A null entry only clears the loading flags and leaves the progress bar and the list as
        // they were.
        if (contactsMgmEntry == null) {
            this.contactAdapter.loading = false;
            refreshing = false;
            return;
        }
        List<ContactItem> mgmCount = contactsMgmEntry.first;
        // A null list returns before any UI change, so the loading flags and the progress bar stay
        // as they were.
        if (mgmCount == null) {
            return;
        }
        STWLoggerHelper.LOGGER.d(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                "fillContactAdapter"), "MY_BUSINESS", "RefreshDataAsyncTask onPostExecute mgmCount " + mgmCount.size());
        this.loadingProgress.setVisibility(View.GONE);
        if (this.contactAdapter != null) {
            // The adapter gets the query before the contacts, so it can use the query when it
            // draws the new rows.
            this.contactAdapter.searchQuery = searchQuery;
            this.contactAdapter.setContacts(mgmCount);
            this.contactAdapter.dataLoaded = true;
            this.contactAdapter.notifyDataSetChanged();
            this.contactAdapter.selectRecipientsFromGroup = selectRecipientsFromGroup;
            this.contactAdapter.notifyDataSetChanged();
            // The previous-recipient marking is applied again after every fill, because
            // setContacts replaces the rows.
            this.contactAdapter.setPreviousSelection(previousPhones, previousContacts);
        }
        // Ends the list's load-more state; the Boolean part of the pair is not read here.
        contactListView.onLoadMoreComplete();
        if (this.contactAdapter != null) {
            this.contactAdapter.loading = false;
        }
        refreshing = false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }

    @Override
    public void onShow(@NonNull View view) {

    }

    @Override
    public void onHidden(@NonNull View view) {

    }

    /**
     * filter the contact List based on the given fitler and the search query
     *
     * @param filter      Filter mode
     * @param searchQuery Search query
     * @return List of filered contact
     */


    @NonNull
    public List<ContactItem> filterCustomContacts(int filter, @NonNull String searchQuery) {
        List<ContactItem> res = new ArrayList<>();
        // Filter 1 keeps only groups, filter 2 only single contacts, and anything else keeps all,
        // each also passing matchesSearch. For example, filter 2 with query "jo" over [group
        // "joggers", single "john"] returns [john]; filter 3 returns both.
        if (filter == 1) {
            if (customFilterContacts != null && !customFilterContacts.isEmpty()) {
                for (ContactItem item : customFilterContacts) {
                    if (item.isGroup()) {
                        // only the groups
                        if (matchesSearch(item, searchQuery)) {
                            res.add(item);
                        }
                    }
                }
            }
        } else if (filter == 2) {
            if (customFilterContacts != null && !customFilterContacts.isEmpty()) {
                for (ContactItem item : customFilterContacts) {
                    if (!item.isGroup()) {
                        // only the single contacts
                        if (matchesSearch(item, searchQuery)) {
                            res.add(item);
                        }
                    }
                }
            }
        } else {
            if (customFilterContacts != null && !customFilterContacts.isEmpty()) {
                for (ContactItem item : customFilterContacts) {
                    if (matchesSearch(item, searchQuery)) {
                        // if no query or item matches the given query then added to the list
                        res.add(item);
                    }
                }
            }
        }
        return res;
    }

    /**
     * associate click listeners to the UI elements
     */
    public View.OnClickListener previousRecipientsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            STWLoggerHelper.LOGGER.i(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                    "onAttachmentClick"), "MY_BUSINESS_PROCESS", "select previous recipients clicked");
            // to update selection of previous recipients when choosing the check box or the text itself
            updatePreviousSelection(true);
        }
    };

    /**
     * to update the selected contacts/groups/phones all time
     */
    public void updateSelectedCount() {
        int selectedCount = 0;
        if (DialogHelper.isNotEmpty(selectedContactList)) {
            // count each selected contact only once
            HashSet<ContactItem> items = new HashSet<>();
            for (ContactItem item : selectedContactList) {
                if (item == null) {
                    STWLoggerHelper.LOGGER.w(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                            "setSelectedContactsCount"), "MY_BUSINESS_PROCESS", "Contact is null");
                } else {
                    items.add(item);
                }
            }
            selectedCount = items.size();
        }
        STWLoggerHelper.LOGGER.d(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                "setSelectedCount"), "MY_BUSINESS", "Count of contact item selected : " + selectedCount);
        // Zero clears the subtitle instead of showing a zero count.
        if (selectedCount == 0) {
            toolbar.setSubtitle(null);
        } else {
            String counter = getResources().
                    getQuantityString(R.plurals.my_business_process_contacts_selected_count,
                            selectedCount, selectedCount);
            toolbar.setSubtitle(counter);
        }
        // When selection is not required the enabled state is left unchanged, since
        // refreshSelectionState already enabled it.
        if (selectionRequired) {
            floatingMenu.setActionsEnabled(selectedCount > 0);
        }

        // Redraws every row so the check marks follow selectedModel.
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * this make the complete menu icon enabled or not depending on the selection
     */
    public void updateDoneButtonState() {
        // Only selectedContactList is checked. An empty list disables the actions only when
        // selection is required.
        if (DialogHelper.isNotEmpty(selectedContactList)) {
            floatingMenu.setActionsEnabled(true);
        } else if (selectionRequired) {
            floatingMenu.setActionsEnabled(false);
        }
    }

    /**
     * perform the search logic, in case we will search locally or remotely
     *
     * @param searchQuery searched query to perform the search
     */

    public final void performSearch(@NonNull String searchQuery) {
        STWLoggerHelper.LOGGER.d(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                "searchData"), "MY_BUSINESS", "searchData : search contact data");
        // Stored before branching so the loader, the adapter and the custom filter all see the
        // same query.
        this.searchQuery = searchQuery;
        // Empty text reloads the full list through the loader and cancels any pending controller
        // search.
        if (searchQuery.equals("")) {
            restartLoader();
            searchController.cancelSearch();
        } else if (manualRoutingListType != null && manualRoutingListType.equals("custom")) {
            List<ContactItem> customSearchList = filterCustomContacts(contactFilterMode, this.searchQuery);
            fillContactAdapter(new Pair<>(customSearchList, true));
        } else {
            // Other queries go to the search controller along with the current filter mode.
            searchController.search(this, this.searchQuery, contactFilterMode);
        }
    }

    /**
     * Return the current selection to the caller and close the screen
     */
    public final void handleSubmitProcess() {
        Intent intent = getIntent();
        STWLoggerHelper.LOGGER.d(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                "handleSubmitProcess"), "MY_BUSINESS", "Version != 0:  new version for existing process, then submit " +
                "new version without choosing options");
        // In auto routing, selectedContacts and selectedPhones are exactly the previous-selection
        // extras read in onCreate.
        ProcessIntentHelper.putSelection(intent, selectedContacts, selectedPhones);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * refresh the main composer UI
     */
    public void refreshSelectionState() {
        // With selection required, any selected phone or any selected list item enables the
        // actions. For example, no phones but selectedContactList [A] still enables them. Without
        // the requirement they are always enabled.
        if (selectionRequired) {
            // a phone number selection is required here ... we should check if some phone numbers are selected
            if (selectedPhones == null || selectedPhones.isEmpty()) {
                if (selectedContactList == null || selectedContactList.isEmpty()) {
                    floatingMenu.setActionsEnabled(false);
                } else {
                    floatingMenu.setActionsEnabled(true);
                }
            } else {
                floatingMenu.setActionsEnabled(true);
            }
        } else {
            // no selection is required
            floatingMenu.setActionsEnabled(true);
        }
        // Every call reloads the list, so it also reapplies the current query and filter mode.
        restartLoader();
    }

    /**
     * Restart the loader and call onCreateLoader with the saved callbacks
     */


    public void restartLoader() {
        // Destroy comes before init because initLoader alone would reuse an existing loader with
        // id 12 and skip onCreateLoader, so a new query or filter mode would not take effect.
        getSupportLoaderManager().destroyLoader(12);
        loadingProgress.setVisibility(View.VISIBLE);
        getSupportLoaderManager().initLoader(12, null, this);
    }

    /**
     * load company contacts
     */

    public void loadCompanyContacts() {
        List<ContactItem> companyContacts;
        // Custom routing ignores any query here; otherwise the contact manager supplies company
        // contacts for the current filter mode.
        if (manualRoutingListType != null && manualRoutingListType.equals("custom")) {
            companyContacts = filterCustomContacts(contactFilterMode, "");
        } else {
            companyContacts = STWContactManager.getInstance().getCompanyContacts(this, contactFilterMode);
        }
        // A null result leaves the adapter's contacts unchanged, and no redraw is requested here.
        if (companyContacts != null) {
            contactAdapter.setContacts(companyContacts);
        }
    }

    public final boolean matchesSearch(ContactItem item, String searchQuery) {
        // An empty query matches everything. The name matches at its start or after a space,
        // hyphen, en dash, em dash or "("; the position at its start or after a space; the email
        // at its start or after "@" or "/". For example, name "anne-marie smith" matches "marie"
        // through "-marie" but not "arie". contains is case-sensitive.
        return StringUtils.isEmpty(searchQuery) ||
                (item.getNormalizedName() != null &&
                        (StringUtils.startsWith(item.getNormalizedName(), String.valueOf(searchQuery))
                                || item.getNormalizedName().contains(" " + searchQuery)
                                || item.getNormalizedName().contains("-" + searchQuery)
                                || item.getNormalizedName().contains("\u2013" + searchQuery)
                                || item.getNormalizedName().contains("\u2014" + searchQuery)
                                || item.getNormalizedName().contains("(" + searchQuery)))
                ||
                (item.getPosition() != null &&
                        (StringUtils.startsWith(item.getPosition(), String.valueOf(searchQuery)) ||
                                item.getPosition().contains(" " + searchQuery)))
                ||
                (item.getEmail() != null &&
                        (StringUtils.startsWith(item.getEmail(), String.valueOf(searchQuery))
                                || item.getEmail().contains("@" + searchQuery)
                                || item.getEmail().contains("/" + searchQuery)));
    }

    @Override
    public void onSelectionChanged(int count) {

    }

    @Override
    public boolean onItemLongClick(@Nullable View v, int position) {
        return false;
    }

    @Override
    public void onItemRemoved(int position) {

    }

    @Override
    public boolean onItemTouch(@Nullable View v, int position) {
        return false;
    }

    @Override
    public void onItemCheckedChanged(int position, boolean checked) {

    }

    /**
     * what to happen when click on a single contact item in contact list
     *
     * @param view     single contact item view
     * @param position position of single contact item
     */

    @Override
    public void onSingleContactItemClick(@NonNull View view, int position) {
        SingleContactItemView itemView = (SingleContactItemView) view;
        ContactItem item = itemView.getContactItem();
        STWLoggerHelper.LOGGER.i(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                "onSingleContactItemClick"), "CONTACT", "Single Contact item is clicked");
        if (item == null) {
            STWLoggerHelper.LOGGER.w(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                    "onSingleContactItemClick"), "CONTACT", "Contact item is null");
            return;
        }
        // an external video source cannot be selected
        PhoneItem phoneItem = STWContactManager.getInstance().getBusinessPhone(this, item);
        // A business phone of type 3 is only logged; the click changes nothing.
        if (phoneItem!=null && phoneItem.getType() == 3) {
            STWLoggerHelper.LOGGER.i(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                    "onSingleContactItemClick"), "CONTACT", "EXTERNAL VIDEO SOURCE");
        } else {
            // check whether the item has been already selected or not
            if (!itemView.checked) {
                // add the item to the selected list
                selectedContactList.add(item);
                // Only the contact's first phone is selected or later removed; any other phones
                // are not touched.
                List<PhoneItem> phoneItems = STWContactManager.getInstance().getContactPhones(this, item);
                if (phoneItems != null && DialogHelper.isNotEmpty(phoneItems)) {
                    selectedPhones.add(phoneItems.get(0));
                }
                // The model is updated before the view is checked, so the redraw in
                // updateSelectedCount reads the new lists.
                selectedModel.setGroupBusinessContactList(selectedContacts);
                selectedModel.setPhoneSelectedList(selectedPhones);
                itemView.setChecked(true);
                // check if the contact item is selected or not
                updateSelectedCount();
                // update the done option regarding the current selection count
                updateDoneButtonState();
                // Once every previous contact is selected, the flag and the box are set.
                // containsAll on an empty previousContactList is true, so with no previous
                // recipients any added item sets them.
                if (selectedContactList.containsAll(previousContactList)) {
                    allPreviousSelected = true;
                    previousRecipientsCheckBox.setChecked(true);
                }
            } else {
                // if the item is already added here we want to deselect it
                // first we should remove the associated phones from the selected phone list
                List<PhoneItem> phoneItems = STWContactManager.getInstance().getContactPhones(this, item);
                if (phoneItems != null && DialogHelper.isNotEmpty(phoneItems)) {
                    selectedPhones.remove(phoneItems.get(0));
                }
                selectedModel.setGroupBusinessContactList(selectedContacts);
                selectedModel.setPhoneSelectedList(selectedPhones);
                // List.remove removes only the first equal occurrence, so an item added twice
                // keeps one copy.
                selectedContactList.remove(item);
                itemView.setChecked(false);
                // check if the contact item is selected or not
                updateSelectedCount();
                // update the done option regarding the current selection count
                updateDoneButtonState();
                // Unselecting a previous recipient clears the all-previous flag and the box, but
                // only when the flag was set.
                boolean containsContact = previousContactList.contains(item) && allPreviousSelected;
                if (containsContact) {
                    allPreviousSelected = false;
                    previousRecipientsCheckBox.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onGroupContactItemClick(@NonNull View view, int position) {
        GroupContactItemView itemView = (GroupContactItemView) view;
        ContactItem contact = itemView.getContactItem();
        // A group that denies transmission shows a toast and is neither selected nor unselected.
        if (contact != null && contact.isGroupDenyTransmission()) {
            STWLoggerHelper.LOGGER.d(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                    "onGroupContactItemClick"),
                    "CONTACT", "The selected Group is denied to transmit");
            Toast.makeText(MyBusinessContactSelectionActivity.this.getApplicationContext(), getResources().getString(R.string.voip_walkie_talkie_channel_deny), Toast.LENGTH_SHORT).show();
        } else {
            if (!itemView.checked) {
                // add the item to the selected list
                selectedContactList.add(contact);
                // Groups go into both lists: selectedContactList for the count, selectedContacts
                // for the result.
                selectedContacts.add(contact);
                selectedModel.setGroupBusinessContactList(selectedContacts);
                selectedModel.setPhoneSelectedList(selectedPhones);
                itemView.setChecked(true);
                // check if the contact item is selected or not
                updateSelectedCount();
                // update the done option regarding the current selection count
                updateDoneButtonState();
                // Same all-previous check as for single contacts, including the case where the
                // previous list is empty.
                if (selectedContactList.containsAll(previousContactList)) {
                    allPreviousSelected = true;
                    previousRecipientsCheckBox.setChecked(true);
                }
            } else {
                // if the item is already added here we want to deselect it
                selectedContacts.remove(contact);
                selectedModel.setGroupBusinessContactList(selectedContacts);
                selectedModel.setPhoneSelectedList(selectedPhones);
                selectedContactList.remove(contact);
                itemView.setChecked(false);
                // check if the contact item is selected or not
                updateSelectedCount();
                // update the done option regarding the current selection count
                updateDoneButtonState();
                // Unselecting a group from the previous set clears the flag and the box only when
                // they were set.
                boolean containsContact = previousContactList.contains(contact) && allPreviousSelected;
                if (containsContact) {
                    allPreviousSelected = false;
                    previousRecipientsCheckBox.setChecked(false);
                }
            }
        }
    }

    public View.OnClickListener displayPreviousRecipientsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            STWLoggerHelper.LOGGER.i(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                    "displayPreviousRecipientDialog"), "MY_BUSINESS_PROCESS", "display previous recipients clicked");
            // The dialog lists previousContactList with only a positive button; nothing opens when
            // that list is empty.
            if (previousContactList != null && !previousContactList.isEmpty()) {
                PreviousRecipientAdapter previousRecipientAdapter =
                        new PreviousRecipientAdapter(MyBusinessContactSelectionActivity.this, R.layout.contact_item, previousContactList);
                DialogHelper.showListDialog(MyBusinessContactSelectionActivity.this,
                        getString(R.string.my_business_previous_recipients),
                        previousRecipientAdapter, R.string.global_positive, 0, true,
                        null, null, null);
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                        "displayPreviousRecipientDialog"), "MY_BUSINESS", "no contact to show ");
            }
        }
    };

    /**
     * @param updateSelection : to update the selectedPhones and SelectedContacts list if it's wanted:
     *                        example if we click the title text view we want to update the selection
     *                        so to check/uncheck the checkBox at first,
     *                        but if we click on previous recipients dialog we need only to check or uncheck the checkBox
     *                        and no update in the selectedPhones list
     */
    public void updatePreviousSelection(boolean updateSelection) {
        // The branch follows the current flag, not the parameter. The adding branch runs whatever
        // the parameter, while the removing branch uses it to decide whether phones and
        // previousContacts are removed.
        if (!allPreviousSelected) {
            // add all previous contacts
            if (previousPhones != null && DialogHelper.isNotEmpty(previousPhones)) {
                // A phone that is already selected is not added a second time.
                for (PhoneItem previousPhone : previousPhones) {
                    // Phones already selected are skipped by equality. For example, previousPhones
                    // [p1, p2] with selectedPhones [p1] gives [p1, p2].
                    if (!selectedPhones.contains(previousPhone)) {
                        selectedPhones.add(previousPhone);
                    }
                }
                // The flag is set only when a previous source list has items, so with no previous
                // data a toggle leaves it false.
                allPreviousSelected = true;

            }
            if (previousContacts != null && DialogHelper.isNotEmpty(previousContacts)) {
                for (ContactItem contactItem : previousContacts) {
                    if (!ContactIconUtils.containsContact(selectedContacts, contactItem)) {
                        selectedContacts.add(contactItem);
                    }
                }
                allPreviousSelected = true;
            }
            if (previousContactList != null && DialogHelper.isNotEmpty(previousContactList)) {
                for (ContactItem previousContactItem : previousContactList) {
                    // The resolved previous contacts join the displayed selection, using the same
                    // duplicate check as the child-result path.
                    if (!ContactIconUtils.containsContact(selectedContactList, previousContactItem)) {
                        selectedContactList.add(previousContactItem);
                    }
                }
            }
            // Tells the adapter which phones and contacts to show as previous recipients.
            contactAdapter.setPreviousSelection(previousPhones, previousContacts);
        } else {
            // remove all previous contacts
            if (previousPhones != null && DialogHelper.isNotEmpty(previousPhones)) {
                if (updateSelection) {
                    // Previous phones are removed from the result, and each phone's resolved
                    // contact from the displayed selection; this only happens when updateSelection
                    // is true.
                    selectedPhones.removeAll(previousPhones);
                    for(PhoneItem previousSelectedPhoneItem:previousPhones){
                        ContactItem contact = STWContactManager.getInstance()
                                .getSingleContactByPhoneItem(MyBusinessContactSelectionActivity.this,
                                        previousSelectedPhoneItem);
                        selectedContactList.remove(contact);
                    }
                }
            }
            if (previousContacts != null && DialogHelper.isNotEmpty(previousContacts)) {
                if (updateSelection) {
                    // Previous contacts leave both the result list and the displayed list, again
                    // only when updateSelection is true.
                    selectedContacts.removeAll(previousContacts);
                    selectedContactList.removeAll(previousContacts);
                }
            }
            if (previousContactList != null && DialogHelper.isNotEmpty(previousContactList)) {
                // previousContactList leaves the displayed selection whatever the parameter, so
                // the count drops even when phones and contacts stay in the result.
                selectedContactList.removeAll(previousContactList);
            }
            // The adapter's previous marking is cleared and the flag reset, so the next toggle
            // adds the set again.
            contactAdapter.setPreviousSelection(null, null);
            allPreviousSelected = false;
        }
        // Once either branch has run, the model, the checkbox, the count and the action state are
        // all brought in line with the lists.
        selectedModel.setPhoneSelectedList(selectedPhones);
        selectedModel.setGroupBusinessContactList(selectedContacts);
        previousRecipientsCheckBox.setChecked(allPreviousSelected);
        updateSelectedCount();
        updateDoneButtonState();
    }

    /**
     * when the contacts list is loaded
     *
     * @param data all the found contact
     */
    public void onContactsLoaded(@NonNull Pair data) {
        STWLoggerHelper.LOGGER.i(Pair.create(MyBusinessContactSelectionActivity.class.getSimpleName(),
                "onLoadFinished"), "MY_BUSINESS", "End refresh contact data task");
        if (manualRoutingListType != null && manualRoutingListType.equals("custom")) {
            // In custom routing mode the loader's result is ignored and the prebuilt custom list,
            // filtered by the current filter mode, is shown. The false flag marks this list as not
            // coming from a search.
            fillContactAdapter(Pair.create(filterCustomContacts(contactFilterMode, ""), false));
        } else {
            // Outside custom routing, the loader's pair is passed through unchanged.
            fillContactAdapter(data);
        }
    }
}
