/*
 * Lets the user pick phones and contact groups from two tabbed lists. Depending on an integer
 * select mode taken from the launching intent, it then returns the picks as an activity result,
 * starts an outgoing call, transfers an existing call session or starts video streaming. onCreate
 * reads the received participants and groups, builds one ContactSelectedModel shared by both list
 * adapters, and registers account and contact-update listeners that reload the lists through a
 * support loader or, for a prearranged call, from the call's participants. Selection state lives
 * in four lists (selectedPhones, selectedGroups, receivedPhones, groupsInThread). Click handlers
 * change them, recompute selectMode from all four and call updateBottomBar, which pushes the lists
 * to the model and redraws the bar, switch and counters. The listeners registered in onCreate and
 * registerSessionEvents are released in onDestroy.
 */
package com.dormeren.smartms.ui.activity;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountChanged;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.SessionStateListener;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactUpdateListener;
import com.dormeren.smartms.lib.core.api.contact.STWSearchController;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.ContactSelectedModel;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.BaseTopBar;
import com.dormeren.smartms.ui.view.OperationalStatusButton;
import com.dormeren.smartms.ui.view.contact.ContactBottomBar;
import com.dormeren.smartms.ui.view.contact.ContactListView;
import com.dormeren.smartms.ui.view.contact.ContactSearchView;
import com.dormeren.smartms.ui.view.contact.ContactSelectedView;
import com.dormeren.smartms.ui.view.contact.GroupContactItemView;
import com.dormeren.smartms.ui.view.contact.SingleContactItemView;
import com.dormeren.smartms.ui.view.contact.SwitchView;
import com.teamontherun.R;

import events.MainEvent;
import app.main.common.lib.framework.android.dialog.DialogHelper;
import app.main.common.ui.activity.LoadMoreListener;
import app.callbacks.NavigationClickListener;
import app.main.common.ui.activity.PhoneSelectionDialogListener;
import app.main.common.ui.activity.PttGroupAlertListener;
import app.main.common.ui.activity.SearchControllerCallback;
import app.main.common.ui.activity.SessionListener;
import app.contact.ui2.PhoneListAdapter;
import app.contacts5.ContactFilter;
import app.main.common.ui.adapter.contact.ContactListAdapter;
import app.main.common.ui.adapter.contact.ContactListCallback;
import app.main.common.ui.helper.CellularCallHelper;
import app.main.common.ui.listener.search.SearchActionListener;
import app.main.common.ui.loader.ContactLoader;
import app.client.core.util.CallLauncher;
import app.util.VoipCallUtil;
import app.client.core.util.ContactIconUtils;
import app.main.common.util.PermissionUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Search group, mc and phone list
 */
public class VoipSearchActivity extends BaseActivity
        implements SwitchView.OnSwitchListener,
        SearchActionListener, ContactListCallback,
        BaseTopBar.TopBarListener,
        LoaderManager.LoaderCallbacks {

    public Toolbar toolbar;

    public ContactSelectedView selectedView;
    public ContactSearchView searchView;
    public SwitchView switchView;
    public ContactBottomBar contactBottomBar;
    public OperationalStatusButton operationalStatusButton;

    public ContactListView allContactList;
    public ContactListView mgmContactList;
    public ProgressBar loadingProgress;

    // mode for the select interface
    public int selectMode;
    /**
     * Call kind passed in the intent. handleDone forwards it to startOutgoingCall for modes 8, 13
     * and 14. updateBottomBarButtons reads it to decide whether the dialer and check buttons are
     * enabled, for example value 6 needs at least two recipients or one group.
     */
    public int callType;
    /**
     * Index of the visible tab: 0 shows mgmContactList, 1 shows allContactList. loadTabData
     * rebuilds only this tab, and applyLoadedContacts refreshes only this tab's list view.
     */
    public int currentTab = 0;

    /**
     * Cleared by the first onCreateLoader. After that, the tab badges are blanked and tab 0
     * reselected only when the switch itself asks for a reset, so later reloads keep the user's
     * tab.
     */
    public boolean firstLoad = true;

    // selected model
    public ContactSelectedModel selectedModel;

    // selected list in select mode
    public ArrayList<PhoneItem> selectedPhones = new ArrayList<>();
    /**
     * Both selection lists are non-null from the start. onContactSelectedDone and a failed call
     * with revert replace them with copies of the received lists rather than emptying them, so
     * they must be pushed to the model again afterwards.
     */
    public ArrayList<ContactItem> selectedGroups = new ArrayList<>();

    // received list in add/invite mode
    public ArrayList<PhoneItem> receivedPhones;
    /**
     * Read from the intent only for multi-select modes other than 23. onCreate turns a null into
     * an empty list when extras exist; without extras it stays null, which is why the counting
     * code checks it for null.
     */
    public ArrayList<ContactItem> groupsInThread;

    /**
     * This ArrayList contains the participants of the voip call that is to be escalated
     * This is the case of adding new pre-arranged recipients to the current PTT/Voice conference
     */
    public ArrayList<PhoneItem> prearrangedParticipants;

    /**
     * This boolean indicates whether it is a DATA conference call creation mode
     */
    public Boolean prearrangedCall = Boolean.FALSE;

    // Adapter for contact list
    public ContactListAdapter allContactAdapter;
    /**
     * Both adapters share one selectedModel. The click handlers test only mgmContactAdapter.mode
     * to decide between toggling rows and plain adding, and every place that changes the mode
     * changes both adapters together.
     */
    public ContactListAdapter mgmContactAdapter;

    /**
     * Last query handed to searchContacts. Null or empty means no search. Each ContactLoader is
     * built with it, so a reload during a search loads filtered data.
     */
    public String searchText;
    /**
     * Set true when a loader is created and false once its data is delivered through onLoadedData.
     * onResume reloads only while it is true, and it starts true so the first resume performs the
     * initial load.
     */
    public boolean resumeRefresh = true;
    /**
     * Sizes from the last loaded pair. They are kept in fields so the badges can still be set when
     * one half of a later pair is null, as with the prearranged-call lists whose second half is
     * always null.
     */
    public int rightTabCount = 0;
    public int leftTabCount = 0;

    /**
     * Reset together with the mgm adapter's loading flag at the end of every applyLoadedContacts,
     * including the early return on null data.
     */
    public boolean loadingData = false;
    /**
     * While true, refreshContactList returns at once and loadTabData reruns the search for tab 0
     * instead of reading the cache. onCancelSearch, onKeyDown, onResume, an empty query and a
     * reverted call all set it to false before reloading.
     */
    public boolean searchFromServer = false;

    /**
     * Session id from the intent. It is used to fetch the call for prearranged lists and for
     * transfers, and to register for session events in modes 12 and 24.
     */
    public String sessionId;
    /**
     * True while sessionStateListener is registered with the call manager. registerSessionEvents
     * uses it to unregister before registering again, and onDestroy uses it to unregister at most
     * once.
     */
    public boolean sessionRegistered;

    /**
     * Created in onCreate before registerSessionEvents can run, so it is non-null whenever it is
     * registered or unregistered.
     */
    @Nullable
    public SessionStateListener sessionStateListener;

    // Search Controller to search for contact in the SDK's cache
    public STWSearchController searchController;

    /**
     * Holds the overlay-permission dialog returned in mode 23. A later handleDone or onDestroy
     * dismisses it and sets the field back to null.
     */
    public AlertDialog alertDialog;

    /**
     * Reloads the lists when profile information or the profile picture changes; settings updates
     * are ignored. Registered in onCreate and removed in onDestroy.
     */
    public STWAccountChanged accountChangedListener = new STWAccountChanged() {
        @Override
        public void onProfileInformationChanged() {
            refreshContactList();
        }

        @Override
        public void onProfileSettingsUpdated() {
        }

        @Override
        public void onProfilePictureChanged() {
            refreshContactList();
        }
    };

    /**
     * Only single-contact and subscriber-list updates trigger a reload. Group, local-contact and
     * deletion events are ignored here; group changes reach the screen through onMainEventReceived
     * action 2079 instead.
     */
    public STWContactUpdateListener contactUpdateListener = new STWContactUpdateListener() {
        @Override
        public void onSingleContactsUpdated(String message) {
            refreshContactList();
        }

        @Override
        public void onGroupListUpdated() {
        }

        @Override
        public void onSubscriberListUpdated() {
            refreshContactList();
        }

        @Override
        public void onLocalContactUpdated() {
        }

        @Override
        public void onSubscribersDeletedFromOrganisation(@NonNull List<String> list) {
        }
    };

    @Override
    public int getScreenId() {
        return 44;
    }

    /**
     * Order matters here. Intent extras are read first so selectMode is final before the bottom
     * bar and adapters are configured. The selection model is built from the lists before the
     * adapters that share it. Listeners are attached only after every view field has been bound.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_selected);

        // Without extras, selectMode stays 0 and sessionId null, and receivedPhones and
        // groupsInThread stay null because the null checks below run only inside this block.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // first get those datas
            selectMode = bundle.getInt("contact_select_mode");

            callType = bundle.getInt("call_type");
            // Fixed-selection modes count as single-select. The flag decides whether participants
            // are read from the intent and is passed to updateSelectMode each time it recomputes
            // the mode.
            boolean multiSelect = !ContactIconUtils.isFixedSelectionMode(selectMode);

            // Mode 23 never reads received participants or groups, so it starts with empty
            // received lists once the null checks below run.
            if (selectMode != 23 && multiSelect) {
                receivedPhones = bundle.getParcelableArrayList("data_voip_participant_list");
                // prearrangedCall makes refreshContactList and loadTabData list the call's
                // participants instead of the company contacts.
                prearrangedCall = bundle.getBoolean("data_is_prearranged_call", false);
                if (bundle.containsKey("data_voip_participant_list_of_prearranged_call")) {
                    prearrangedParticipants = bundle.getParcelableArrayList("data_voip_participant_list_of_prearranged_call");
                }
                PhoneItem userPhone = STWAccountSettings.getInstance().getUserPhone(this);

                if (userPhone != null && receivedPhones != null) {
                    LOGGER.w(
                            Pair.create("VoipSearchActivity", "searchData"),
                            "CONTACT",
                            "mReceivedPhoneList : " + receivedPhones.size());
                    // The signed-in user's own phone is dropped from the received list, using
                    // PhoneItem equality, so the user is not counted or shown as a received
                    // participant.
                    receivedPhones.remove(userPhone);
                }
                groupsInThread = bundle.getParcelableArrayList("data_voip_group_in_thread_list");
            }

            // init all selected lists
            if (groupsInThread == null) {
                groupsInThread = new ArrayList<>();
            }
            if (receivedPhones == null) {
                receivedPhones = new ArrayList<>();
            }
            if (selectedGroups == null) {
                selectedGroups = new ArrayList<>();
            }
            if (selectedPhones == null) {
                selectedPhones = new ArrayList<>();
            }

            // Mode 8 preselects the passed participants. They are copied into a new list, so later
            // changes to selectedPhones do not alter the list held by the intent bundle.
            if (selectMode == 8 &&
                    bundle.containsKey("data_voip_participant_list")) {
                selectedPhones = new ArrayList<>(bundle.<PhoneItem>getParcelableArrayList("data_voip_participant_list"));
            }

            // check all received numbers
            selectMode = ContactIconUtils.updateSelectMode(selectedGroups, selectedPhones, groupsInThread, receivedPhones, multiSelect, selectMode);

            // Read after the mode is settled; the session registration at the end of onCreate
            // depends on it being set.
            sessionId = bundle.getString("session_id");
        }

        selectedView = findViewById(R.id.contact_selected_selected);
        searchView = findViewById(R.id.contact_selected_search);
        switchView = findViewById(R.id.contact_switch);
        allContactList = findViewById(R.id.contact_list_all);
        mgmContactList = findViewById(R.id.contact_list_mgm);
        loadingProgress = findViewById(R.id.contact_loading);
        contactBottomBar = findViewById(R.id.contact_bottom_bar);

        switchView.setRightText(R.string.contact_switch_all);
        switchView.setLeftText(R.string.contact_switch_mgm);

        // When the switch asks for it, the right badge is cleared and the left badge set to an
        // empty label until counts arrive from the loader.
        if (switchView.shouldResetTabNum()) {
            switchView.setRightTabNum(null);
            switchView.setLeftTabNum("");
        }
        // select the first tab by default
        switchView.selectTab(0);
        // init view
        contactBottomBar.setMultiselectBtnVisibility(false);
        contactBottomBar.setAdvancedContactFilterEnabled(false);
        contactBottomBar.initButtons();

        // These five modes show no filter buttons. updateBottomBarFilter applies the same test
        // again later in onCreate and whenever the user returns to tab 0.
        if (selectMode == 7 ||
                selectMode == 25 ||
                selectMode == 19 ||
                selectMode == 22 ||
                selectMode == 24) {
            contactBottomBar.hideFilterButtons();
        }

        contactBottomBar.setMode(0);

        allContactList.setLayoutManager(new LinearLayoutManager(this));
        mgmContactList.setLayoutManager(new LinearLayoutManager(this));

        videoStreamingBar = findViewById(R.id.video_streaming_header_bar);
        operationalStatusButton = findViewById(R.id.contact_operation_status_button);

        // The operational status button stays hidden on this screen.
        operationalStatusButton.setHidden(true);

        toolbar = findViewById(R.id.contact_selected_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the bound toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHomeIcon(R.drawable.ic_back_icon_primary);
        getSupportActionBar().setTitle(R.string.my_business_select_contact_title);

        // Runs before the model and adapters exist. It reads only the selection lists and the two
        // top bars, so it is safe this early and sets the home icon to match any received
        // participants.
        updateSelectionCount();

        // init Contact Search Controller bounded with the activity's context
        searchController = STWContactManager.getInstance().createSearchController(
                new SearchControllerCallback(this),
                50);

        // init contact selected model
        selectedModel = new ContactSelectedModel();
        // The model receives the same list objects as the fields, so in-place adds and removes are
        // seen by both adapters. A field reassigned to a new list must be pushed again through
        // updateSelectionModel.
        selectedModel.setPhoneSelectedList(selectedPhones);
        selectedModel.setGroupBusinessContactList(selectedGroups);
        selectedModel.setPhoneReceivedList(receivedPhones);
        selectedModel.setGroupContactBusinessReceivedList(groupsInThread);

        // Both adapters start with no rows; data arrives from the loader through
        // applyLoadedContacts.
        allContactAdapter = new ContactListAdapter(null, selectedModel, this);
        allContactList.setAdapter(allContactAdapter);

        mgmContactAdapter = new ContactListAdapter(null, selectedModel, this);
        mgmContactList.setAdapter(mgmContactAdapter);

        switchView.setOnSwitchListener(this);
        searchView.setTopBarListener(this);
        selectedView.setTopBarListener(this);
        contactBottomBar.setContactBottomBarListener(this);

        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        // Only the mgm list gets a load-more listener; the all-contacts list is filled in one go.
        mgmContactList.setOnLoadMoreListener(new LoadMoreListener(this));

        sessionStateListener = new SessionListener(this);

        // Mode 24 hides the filter buttons here but is not in the plain-tap set below, so it gets
        // checkable rows without filter buttons.
        updateBottomBarFilter();

        // adapter mode 0: normal mode, 1: editable (multi-select) mode
        if (selectMode == 7
                || selectMode == 25
                || selectMode == 19
                || selectMode == 22) {
            // Modes 7, 19, 22 and 25 complete on a single tap in plain row mode. Every other mode
            // starts in the checkable mode 1.
            allContactAdapter.mode = 0;
            allContactAdapter.notifyDataSetChanged();
            mgmContactAdapter.mode = 0;
            mgmContactAdapter.notifyDataSetChanged();
        } else {
            allContactAdapter.mode = 1;
            allContactAdapter.notifyDataSetChanged();
            mgmContactAdapter.mode = 1;
            mgmContactAdapter.notifyDataSetChanged();
        }

        // Only redraws the empty tab-0 list. The first real load happens in onResume, because
        // resumeRefresh starts true and makes it call refreshContactList.
        refreshAdapters(currentTab);

        // registerAccountChanged
        STWAccountSettings.getInstance().registerAccountChanged(accountChangedListener);

        STWContactManager.getInstance().registerContactListUpdatesListener(contactUpdateListener);

        // Session events are followed only for modes 12 and 24, and only when the intent supplied
        // a session id.
        if ((selectMode == 12
                || selectMode == 24)
                && !StringUtils.isEmpty(sessionId)) {
            registerSessionEvents(sessionId);
        }
    }

    /**
     * Same five modes as in onCreate hide the filter buttons. onSwitch calls this on returning to
     * tab 0 because tab 1 always hides them.
     */
    public final void updateBottomBarFilter() {
        if (selectMode == 7
                || selectMode == 25
                || selectMode == 19
                || selectMode == 22
                || selectMode == 24) {
            contactBottomBar.hideFilterButtons();
        } else {
            contactBottomBar.showFilterButtons();
        }
    }

    /**
     * Uses one of two data sources. Outside a prearranged call, it reloads through the loader,
     * which rebuilds a ContactLoader with the current filter and searchText. In a prearranged
     * call, it builds the participant list at once and passes it to applyLoadedContacts. If the
     * call is no longer found, the lists are left unchanged.
     */
    public void refreshContactList() {
        if (searchFromServer) {
            LOGGER.d(Pair.create("VoipSearchActivity", "refreshContactList"),
                    "CONTACT",
                    "The Contact list is in SearchFromServer mode. No need to refresh");
            return;
        }
        if (!prearrangedCall) {
            // Destroying the loader first makes initLoader call onCreateLoader again. initLoader
            // alone would reuse the existing loader built with the old filter and query.
            getSupportLoaderManager().destroyLoader(22);
            getSupportLoaderManager().initLoader(22, null, this);
        } else {
            STWVCall call = STWCallManager.getInstance().getCallWithID(sessionId);
            if (call != null) {
                Pair<List<ContactItem>, List<ContactItem>> pair;
                // In a large group the participants come from the intent's prearranged list,
                // otherwise from the live call. Either way the pair's second half is null, so only
                // the mgm list and its badge change.
                if (call.isInLargeGroup()) {

                    pair = new Pair<>(
                            ContactIconUtils.toContactItems(
                                    this,
                                    prearrangedParticipants), null);

                } else {
                    pair = new Pair<>(
                            ContactIconUtils.toContactItems(
                                    this,
                                    call.getAllParticipantPhoneItems()), null);
                }
                applyLoadedContacts(pair);
            }
        }
    }

    /**
     * Standard refresh after a selection change. The model is updated first so the adapters redraw
     * against the current lists, then buttons, switch lock, counters and group filter follow.
     */
    public void updateBottomBar() {
        updateSelectionModel();
        updateBottomBarButtons();
        updateSwitchEnabled();
        updateSelectionCount();
        updateBottomBarVisibility();
    }

    /**
     * Enables the group filter only when the selected phones allow it
     */
    public final void updateBottomBarVisibility() {
        // An admin or external phone among the picks disables the group filter and clears its
        // background to transparent (colour 0). Otherwise the filter is enabled again, for example
        // after that phone is unchecked.
        boolean hasAdminPhone = ContactIconUtils.hasAdminPhone(selectedPhones);
        boolean hasExternalPhone = ContactIconUtils.hasExternalPhone(selectedPhones);

        if (!hasAdminPhone && !hasExternalPhone) {
            contactBottomBar.setGroupFilterEnabled(true);
        } else {
            contactBottomBar.setGroupFilterEnabled(false);
            contactBottomBar.getGroupFilterBtn().setBackgroundColor(0);
        }
    }

    /**
     * Drops the user's picks by resetting both selection lists to copies of the received lists,
     * then leaves search mode and reloads. The mode argument is not read.
     */
    @Override
    public void onContactSelectedDone(int mode) {
        LOGGER.d(
                Pair.create("VoipSearchActivity", "onContactSelectedDone"),
                "VOIP",
                "CONTACTS_SEARCH_DONE");
        selectedGroups = new ArrayList<ContactItem>(groupsInThread);
        selectedPhones = new ArrayList<PhoneItem>(receivedPhones);
        updateSelectionModel();
        updateBottomBarButtons();
        updateSelectionCount();
        updateBottomBarVisibility();
        updateSwitchEnabled();
        searchFromServer = false;
        refreshContactList();
    }

    /**
     * Rebuilds only the visible tab from the contact manager rather than through the loader. On
     * tab 0 with an active server search, the search is rerun. Otherwise the mgm adapter gets the
     * company contacts for the current filter, or the prearranged call's participants. On tab 1
     * the all-contacts adapter is refilled.
     */
    public final void loadTabData() {
        updateSelectionModel();
        List<ContactItem> adapterList;
        if (currentTab == 0) {
            if (searchFromServer) {
                searchContacts(searchText);
            } else {
                int advancedFilterType = contactBottomBar.getFilterMode();
                // Starts empty, so a prearranged call whose session has disappeared shows an empty
                // list with a count of 0.
                adapterList = new ArrayList<>();
                if (!prearrangedCall) {
                    adapterList = STWContactManager.getInstance().getCompanyContacts(this, advancedFilterType);
                } else {
                    STWVCall call = STWCallManager.getInstance().getCallWithID(sessionId);
                    if (call != null) {
                        if (call.isInLargeGroup()) {
                            adapterList = ContactIconUtils.toContactItems(
                                    this,
                                    prearrangedParticipants);
                        } else {
                            adapterList = ContactIconUtils.toContactItems(
                                    this,
                                    call.getAllParticipantPhoneItems());
                        }
                    }
                }
                mgmContactAdapter.setData(adapterList);
                // setData still receives a null list, but the left badge then keeps its previous
                // value.
                if (adapterList != null) {
                    switchView.setLeftTabNum(adapterList.size());
                }
            }
        }
        if (1 == currentTab) {
            adapterList = STWContactManager.getInstance().getSmartMSContacts(this);
            allContactAdapter.setData(adapterList);
            // With contact permission the badge shows the exact count, including 0. Without it, an
            // empty or null list clears the badge: 0 contacts and no permission gives
            // setRightTabNum(null), while 5 contacts gives 5.
            if (PermissionUtils.hasPermission(this,
                    Manifest.permission.READ_CONTACTS) && adapterList != null) {
                switchView.setRightTabNum(adapterList.size());
            } else {
                if (adapterList != null && !adapterList.isEmpty()) {
                    switchView.setRightTabNum(adapterList.size());
                } else {
                    switchView.setRightTabNum(null);
                }
            }
        }
    }

    /**
     * Counts picks plus received items, shown in both top bars. Example: 2 picked phones, 1 picked
     * group, 3 received phones and 1 group in thread gives 7. It gives 6 when prearrangedCall is
     * true, because received groups are not counted then. The selected bar is shown only while the
     * search view is gone, so an open search keeps its own counter.
     */
    public final void updateSelectionCount() {
        if (
                !(selectedPhones.isEmpty() && selectedGroups.isEmpty()) ||
                        DialogHelper.isNotEmpty(receivedPhones) ||
                        DialogHelper.isNotEmpty(groupsInThread)
        ) {
            if (searchView.getVisibility() == View.GONE) {
                selectedView.setVisibility(View.VISIBLE);
                setHomeIcon(R.drawable.ic_done_icon_primary);
            }

            int count = selectedPhones.size() + selectedGroups.size();
            if (receivedPhones != null) {
                count += receivedPhones.size();
            }
            if (groupsInThread != null && !prearrangedCall) {
                count += groupsInThread.size();
            }
            selectedView.setSelectedCount(count, selectedView.getVisibility());
            searchView.setSelectedCount(count);
        } else {
            // Nothing picked or received: both counters return to zero, the selected bar hides and
            // the back icon returns.
            searchView.setSelectedCount(0);
            selectedView.setVisibility(View.GONE);
            setHomeIcon(R.drawable.ic_back_icon_primary);
        }
    }

    /**
     * Sets up the bar for each mode; modes not listed leave it as it is. Case 23 falls into 8 and
     * both fall into 13 and 14, so mode 23 gets the streaming icon, the visible check button and
     * the selection rules.
     */
    public final void updateBottomBarButtons() {
        switch (selectMode) {
            case 7:
            case 19:
            case 22:
            case 25:
                // No check button in single-tap modes, because the pick is completed directly from
                // addContactSelection.
                contactBottomBar.setCheckBtnEnabled(false);
                contactBottomBar.setCheckBtnVisibility(false);
                break;
            case 12:
            case 15:
            case 16: {
                boolean isCallOutAllowed = STWCallManager.getInstance().isCallOutAllowed(this);
                contactBottomBar.setOpenDialerBtnVisibility(isCallOutAllowed);
                // The dialer is shown when call-out is allowed but is disabled while adding to a
                // prearranged call.
                contactBottomBar.setOpenDialerBtnEnabled(!prearrangedCall);
                contactBottomBar.setCheckBtnEnabled(true);
                break;
            }
            case 24: {
                contactBottomBar.setCheckContactBtnIcon(R.drawable.selector_voip_call_bottom_bar);
                // The transfer dialer is offered only for callType 1 and only when call-out is
                // allowed.
                if (callType == 1) {
                    boolean isCallOutAllowed = STWCallManager.getInstance().isCallOutAllowed(this);
                    contactBottomBar.setOpenDialerBtnVisibility(isCallOutAllowed);
                    contactBottomBar.setOpenDialerBtnEnabled(isCallOutAllowed);
                } else {
                    contactBottomBar.setOpenDialerBtnVisibility(false);
                    contactBottomBar.setOpenDialerBtnEnabled(false);
                }
                if (callType == 1 ||
                        callType == 2) {
                    // Transfers need at least one picked phone. With none, the check button is
                    // disabled and both counters are zeroed even if received items exist.
                    if (!selectedPhones.isEmpty()) {
                        contactBottomBar.setCheckBtnEnabled(true);
                    } else {
                        contactBottomBar.setCheckBtnEnabled(false);
                        selectedView.setSelectedCount(0, selectedView.getVisibility());
                        searchView.setSelectedCount(0);
                    }
                }
                break;
            }
            case 23:
                contactBottomBar.setCheckContactBtnIcon(R.drawable.selector_video_streaming_bottom_bar);
                // falls through
            case 8:
                contactBottomBar.setCheckBtnVisibility(true);
                // falls through
            case 13:
            case 14:
                contactBottomBar.setSelectionEnabled(true);
                // callType 6 needs more than one recipient unless a group is picked. One phone
                // leaves the button disabled, while two phones or any single group enable it.
                if (callType != 6) {
                    if (selectedPhones.isEmpty() && selectedGroups.isEmpty()) {
                        contactBottomBar.setCheckBtnEnabled(false);
                        selectedView.setSelectedCount(0, selectedView.getVisibility());
                        searchView.setSelectedCount(0);
                    } else {
                        contactBottomBar.setCheckBtnEnabled(true);
                    }
                } else {
                    int total = selectedPhones.size() + selectedGroups.size();
                    if (total > 1 || selectedGroups.size() > 0) {
                        contactBottomBar.setCheckBtnEnabled(true);
                    } else {
                        contactBottomBar.setCheckBtnEnabled(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tab switching is locked in single-select modes and enabled in every other mode.
     */
    public final void updateSwitchEnabled() {
        boolean singleSelect = ContactIconUtils.isSingleSelectMode(selectMode);
        switchView.setSwitchEnabled(!singleSelect);
    }

    /**
     * Set actionBars Left Icon of VoipSearchActivity
     *
     * @param icon:Drawable id of the icon that needs to be used
     */
    public void setHomeIcon(int icon) {
        // Only the drawable changes. The navigation click handler is set once in onCreate, so back
        // and done share one handler.
        Drawable drawable = ContextCompat.getDrawable(this, icon);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

    }

    /**
     * Resets the switch view state to the first tab
     */
    public void resetSwitchSelection() {
        // Used before hiding the switch, so the hidden switch rests on tab 0.
        if (switchView != null) {
            switchView.selectTab(0);
        }
    }

    /**
     * Moves the current session to another number. A missing session only logs and keeps the
     * screen open. A held session finishes the screen without transferring. Once a transfer is
     * requested, both success and error finish the screen.
     */
    public final void transferCall(boolean addExternalNumber, String phone) {
        STWVCall stwCall = STWCallManager.getInstance().getCallWithID(sessionId);
        if (stwCall == null) {
            LOGGER.w(
                    Pair.create("VoipSearchActivity", "transferCall"),
                    "VOIP",
                    "cannot Transfer call to this number: session is null "
            );
            return;
        }
        if (stwCall.isSessionOnHold()) {
            LOGGER.w(
                    Pair.create("VoipSearchActivity", "transferCall"),
                    "VOIP",
                    "session on Hold can't transfer the call "
            );
            finish();
            return;
        }

        CompletionCallback callback = new CompletionCallback() {
            @Override
            public void onCompletion(@NonNull STWVCall stwCall) {
                LOGGER.d(
                        Pair.create("VoipSearchActivity", "transferCall"),
                        "VOIP",
                        "onCompletion transferred ");
                finish();
            }

            @Override
            public void onError(@NonNull CallError error) {
                CallError mError = (CallError) error;
                LOGGER.d(
                        Pair.create("VoipSearchActivity", "startOrTransferCallOut"),
                        "VOIP",
                        "onCompletion transferred " + " error = " + mError.getMessage());
                finish();
            }
        };

        // The anonymous setting is read from preferences only when call-out is allowed. It
        // defaults to false and is used only by the external transfer.
        boolean anonymousCallOut = false;
        if (STWCallManager.getInstance().isCallOutAllowed(this)) {
            SharedPreferences prefs = DialogHelper.getPreferences(this);
            anonymousCallOut = prefs
                    .getBoolean(
                            "setting_anonymous_call_out",
                            false);
            LOGGER.d(
                    Pair.create("VoipSearchActivity", "transferCall"),
                    "VOIP",
                    "currentAnonymousCallOutSetting : " + anonymousCallOut
            );
        }

        if (addExternalNumber) {
            LOGGER.d(
                    Pair.create("VoipSearchActivity", "transferCall"),
                    "VOIP",
                    "Call is transferred to an external phone number"
            );
            STWCallManager.getInstance().transferCallToExternal(this,
                    phone,
                    stwCall,
                    anonymousCallOut,
                    callback
            );
        } else {
            LOGGER.d(
                    Pair.create("VoipSearchActivity", "transferCall"),
                    "VOIP",
                    "Call is transferred to an internal contact"
            );
            STWCallManager.getInstance().transferCall(this,
                    phone,
                    stwCall,
                    callback
            );
        }
    }

    /**
     * Points the shared model at the current list objects, which is required after any field has
     * been reassigned to a new list, then redraws both adapters.
     */
    public void updateSelectionModel() {
        selectedModel.setGroupBusinessContactList(selectedGroups);
        selectedModel.setPhoneSelectedList(selectedPhones);
        selectedModel.setPhoneReceivedList(receivedPhones);
        selectedModel.setGroupContactBusinessReceivedList(groupsInThread);
        mgmContactAdapter.selectedModel = selectedModel;
        mgmContactAdapter.notifyDataSetChanged();
        allContactAdapter.selectedModel = selectedModel;
        allContactAdapter.notifyDataSetChanged();
    }

    /**
     * Long clicks on either row type are not consumed, so the view's default handling proceeds.
     */
    @Override
    public boolean onGroupContactItemLongClick(@NonNull final View view, final int position) {
        return false;
    }

    @Override
    public boolean onSingleContactItemLongClick(@NonNull final View view, final int position) {
        return false;
    }

    /**
     * Rejections come first: disabled rows only log, and an admin contact cannot be mixed with
     * other picks in either direction. Only in checkable mode is a transmit-denied group refused
     * and a checked row toggled off. In plain mode an accepted tap adds the group without
     * refreshing the bar.
     */
    @Override
    public void onGroupContactItemClick(@NonNull final View view, final int position) {
        GroupContactItemView groupContactItemView = (GroupContactItemView) view;
        ContactItem item = groupContactItemView.getContactItem();
        if (!groupContactItemView.isEnabled()) {
            LOGGER.d(
                    Pair.create("VoipSearchActivity", "onGroupContactItemClick"),
                    "VOIP",
                    "onItemClick : a disabled contact item is clicked"
            );
        } else if (selectedPhones.size() == 1 && selectedPhones.get(0).isAdminType()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cant_add_server_contact, item.getContactName()), Toast.LENGTH_SHORT).show();
        } else if (!selectedPhones.isEmpty() && item != null && item.isAdminType()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cant_add_server_contact, item.getContactName()), Toast.LENGTH_SHORT).show();
        } else {
            if (mgmContactAdapter.mode == 1) {
                if (item != null && item.isGroupDenyTransmission()) {
                    LOGGER.d(
                            Pair.create("VoipSearchActivity", "onGroupContactItemClick"),
                            "CONTACT",
                            "The selected Group is denied to transmit");
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.voip_walkie_talkie_channel_deny),
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    if (groupContactItemView.checked) {
                        // Removal relies on ContactItem equality. updateSelectMode then recomputes
                        // the mode from what remains in all four lists.
                        selectedGroups.remove(item);
                        boolean multiSelect = !ContactIconUtils.isFixedSelectionMode(selectMode);
                        selectMode = ContactIconUtils.updateSelectMode(selectedGroups,
                                selectedPhones,
                                groupsInThread,
                                receivedPhones,
                                multiSelect,
                                selectMode);
                        groupContactItemView.setChecked(false);
                    } else {
                        addGroupSelection(item);
                    }

                    updateBottomBar();
                }
            } else {
                addGroupSelection(item);
            }
        }
    }

    /**
     * A business phone of type 3 is only logged and never selected. The admin mixing rules match
     * the group handler. In checkable mode a tap toggles the contact's phones; in plain mode it
     * always adds.
     */
    @Override
    public void onSingleContactItemClick(@NonNull final View view, final int position) {
        SingleContactItemView singleContactItemView = (SingleContactItemView) view;
        ContactItem item = singleContactItemView.getContactItem();
        if (item == null) {
            LOGGER.w(
                    Pair.create("VoipSearchActivity", "onSingleContactItemClick"),
                    "CONTACT",
                    "Contact item is null"
            );
            return;
        }
        if (!singleContactItemView.isEnabled()) {
            LOGGER.d(
                    Pair.create("VoipSearchActivity", "onSingleContactItemClick"),
                    "VOIP",
                    "onItemClick : a disabled contact item is clicked"
            );
        } else {
            PhoneItem phone = STWContactManager.getInstance().getBusinessPhone(this, item);
            if (phone != null && phone.getType() == 3) {
                LOGGER.i(
                        Pair.create("VoipSearchActivity", "onSingleContactItemClick"),
                        "CONTACT",
                        "EXTERNAL VIDEO SOURCE");
            } else if (selectedPhones.size() == 1 && selectedPhones.get(0).isAdminType()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.cant_add_server_contact, item.getContactName()), Toast.LENGTH_SHORT).show();
            } else if (!selectedPhones.isEmpty() && item.isAdminType()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.cant_add_server_contact, item.getContactName()), Toast.LENGTH_SHORT).show();
            } else {
                if (mgmContactAdapter.mode == 1) {
                    // In mode 24 the list is emptied before every tap, so a new pick replaces the
                    // previous one and at most the latest phone is transferred.
                    if (selectMode == 24) {
                        selectedPhones.clear();
                    }
                    if (singleContactItemView.checked) {
                        // Removes every phone of this contact by its system contact id. The
                        // returned list is assigned back, and updateBottomBar below pushes it to
                        // the model.
                        selectedPhones = ContactIconUtils.removeContactPhones(selectedPhones, item.getSystemContactId());
                        boolean multiSelect = !ContactIconUtils.isFixedSelectionMode(selectMode);
                        selectMode = ContactIconUtils.updateSelectMode(selectedGroups,
                                selectedPhones,
                                groupsInThread,
                                receivedPhones,
                                multiSelect,
                                selectMode);
                        singleContactItemView.setChecked(false);
                    } else {
                        addContactSelection(singleContactItemView, item);
                    }
                    updateBottomBar();
                } else {
                    addContactSelection(singleContactItemView, item);
                }
            }
        }
    }

    /**
     * An empty query leaves search mode, reloads and cancels any running search. Any other query
     * goes to the search controller, or, in a prearranged call, filters the mgm adapter's current
     * rows locally without a server request.
     */
    public final void searchContacts(String s) {
        LOGGER.d(
                Pair.create("VoipSearchActivity", "searchData"),
                "VOIP",
                "searchData : search contact data");
        searchText = s;
        if ("".equals(s)) {
            searchFromServer = false;
            refreshContactList();
            searchController.cancelSearch();
        } else {
            int advancedFilterType = contactBottomBar.getFilterMode();
            if (selectMode == 7
                    || selectMode == 25
                    || selectMode == 19
                    || selectMode == 22
                    || selectMode == 24) {
                advancedFilterType = 2; // force the multi-contact filter
            }
            if (!prearrangedCall) {
                searchController.search(this, searchText, advancedFilterType);
            } else {
                ContactFilter mConferenceParticipantsFilter =
                        new ContactFilter(
                                Objects.requireNonNull(mgmContactAdapter));
                mConferenceParticipantsFilter.filter(searchText);
            }
        }
    }

    /**
     * Mode 24 opens the dialer with flag 2 and the session id under request 1841, whose result
     * becomes an external transfer. Every other mode uses flag 1 and request 1828, whose result is
     * returned to the caller as an invited external phone.
     */
    @Override
    public void onClickOpenDialer(@NonNull View view) {
        LOGGER.d(
                Pair.create("VoipSearchActivity", "onClickOpenDialer"),
                "VOIP",
                "start DialerActivity");
        Intent dialerIntent = new Intent(this, DialerActivity.class);
        if (24 == selectMode) {
            LOGGER.d(
                    Pair.create("VoipSearchActivity", "onClickOpenDialer"),
                    "VOIP",
                    "start DialerActivity to transfer a free call");
            dialerIntent.putExtra(
                    "extra_need_add_eternal_number_call",
                    2);
            dialerIntent.putExtra("session_id", sessionId);
            dialerIntent.putExtra("contact_select_mode", 24);
            startActivityForResult(dialerIntent,
                    1841);
        } else {
            LOGGER.d(
                    Pair.create("VoipSearchActivity", "onClickOpenDialer"),
                    "VOIP",
                    "start DialerActivity to add a new contact to PTT or conf call");
            dialerIntent.putExtra("extra_need_add_eternal_number_call", 1);
            startActivityForResult(dialerIntent, 1828);
        }
    }

    /**
     * One-way switch to checkable rows. It does nothing once the adapters are already in mode 1,
     * and nothing in this screen switches them back.
     */
    @Override
    public void onClickOpenMultiselectMode(@NonNull View view) {
        if (allContactAdapter.mode == 0) {
            LOGGER.i(
                    Pair.create("VoipSearchActivity", "onClickOpenMultiselectMode"),
                    "VOIP",
                    "contacts list change to editable mode");
            allContactAdapter.mode = 1;
            allContactAdapter.notifyDataSetChanged();
            mgmContactAdapter.mode = 1;
            mgmContactAdapter.notifyDataSetChanged();
            refreshAdapters(currentTab);
            updateBottomBarButtons();
        }
    }

    /**
     * The conversation button and the done button both complete the selection through handleDone.
     */
    @Override
    public void onClickOpenConversation(@NonNull View view) {
        handleDone();
    }

    @Override
    public void onClickShareVideoStreaming(@NonNull View view) {
    }

    @Override
    public void onClickDone(@NonNull View view) {
        handleDone();
    }

    /**
     * Opening search hides the selected bar and shows the back icon. updateSelectionCount shows
     * the bar again only once the search view is GONE.
     */
    @Override
    public void onClickSearch(@NonNull View view) {
        if (searchView.getVisibility() != View.VISIBLE) {
            selectedView.setVisibility(View.GONE);
            searchView.showSearch();
            setHomeIcon(R.drawable.ic_back_icon_primary);
        }
    }

    @Override
    public void onCheckedChanged(int type, boolean checked) {
        //nothing to do
    }

    @Override
    public void onClickCall(@NonNull View view) {
        //nothing to do
    }

    @Override
    public void onClickMenu(@NonNull View view) {
        //nothing to do
    }

    @Override
    public void onClickInviteExternalUser(@NonNull View view) {
        //nothing to do
    }

    @Override
    public void onTabReselected(int mode) {
        // do nothing
    }

    /**
     * Switches which list is visible and records the tab for later reloads. Tab 1 requests contact
     * permission with request code 256 when it is missing, but shows the list anyway and always
     * hides the filter buttons.
     */
    @Override
    public void onSwitch(int tab) {
        currentTab = tab;
        switch (currentTab) {
            case 0:
                LOGGER.d(
                        Pair.create("VoipSearchActivity", "onSwitch"),
                        "VOIP",
                        "onSwitch : choose the mgm"
                );
                allContactList.setVisibility(View.GONE);
                mgmContactList.setVisibility(View.VISIBLE);
                updateBottomBarFilter();
                break;
            case 1:
                LOGGER.d(
                        Pair.create("VoipSearchActivity", "onSwitch"),
                        "VOIP",
                        "onSwitch : choose the all"
                );
                if (!PermissionUtils.hasPermission(this,
                        Manifest.permission.READ_CONTACTS)) {
                    LOGGER.d(
                            Pair.create("VoipSearchActivity", "onCreate"),
                            "CONTACT",
                            "Request read contact permission for marshmallow device");
                    PermissionUtils.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            256);
                }
                allContactList.setVisibility(View.VISIBLE);
                mgmContactList.setVisibility(View.GONE);
                contactBottomBar.hideFilterButtons();
                break;
            default:
                break;
        }
        // Runs for both tabs, so a switch always redraws the newly visible list.
        refreshAdapters(currentTab);
    }

    /**
     * Paging, refresh and filter events all rebuild the visible tab through loadTabData rather
     * than the loader.
     */
    @Override
    public void onDataRequested() {
        loadTabData();
    }

    @Override
    public void onContactsRefreshed() {
        loadTabData();
    }

    @Override
    public void onFilterChanged() {
        loadTabData();
    }

    /**
     * Both lists enter search mode on every change. An empty text is ignored only when no earlier
     * query exists, so clearing a real query still resets the lists through searchContacts.
     */
    @Override
    public void onSearchQueryChanged(int id, @NonNull String text) {
        allContactList.setSearchMode(true, text);
        mgmContactList.setSearchMode(true, text);
        if ("".equals(text) && TextUtils.isEmpty(searchText)) {
            return;
        } else {
            searchContacts(text);
        }
    }

    /**
     * Always leaves search mode and cancels the controller. The lists are reloaded only if a query
     * had been entered, so opening and closing an empty search costs no reload.
     */
    @Override
    public void onCancelSearch(int id) {
        LOGGER.i(
                Pair.create("VoipSearchActivity", "cancelSearch"),
                "CONTACT",
                "CANCEL_SEARCH");
        searchFromServer = false;
        searchController.cancelSearch();
        allContactList.setSearchMode(false, null);
        mgmContactList.setSearchMode(false, null);
        searchView.hideSearch();
        if (StringUtils.isEmpty(searchText)) {
            return;
        }
        searchText = null;
        refreshContactList();
    }

    /**
     * Checks the row and recomputes selectMode from all four lists. Updating the bottom bar is
     * left to the caller.
     */
    public void addPhoneToSelection(PhoneItem phoneItem, SingleContactItemView itemView) {
        selectedPhones.add(phoneItem);
        itemView.setChecked(true);
        boolean multiSelect = !ContactIconUtils.isFixedSelectionMode(selectMode);
        selectMode = ContactIconUtils.updateSelectMode(
                selectedGroups, selectedPhones, groupsInThread, receivedPhones, multiSelect, selectMode);
    }

    /**
     * Picks which of the contact's phones can be selected: server phones for pushed contacts, and
     * business phones in every mode except 19. No phone gives a toast. One phone is added unless
     * it is the user's own. Several phones are deduplicated and, if more than one distinct number
     * remains, offered in a dialog. Always returns true.
     */
    public final boolean addContactSelection(SingleContactItemView singleContactItemView, ContactItem item) {
        LOGGER.d(
                Pair.create("VoipSearchActivity", "handleCheckContact"),
                "VOIP",
                "handleCheckContact : single contact checked");

        List<PhoneItem> phoneList = STWContactManager.getInstance().getContactPhones(this, item);
        if (item.isPushedFromServer()) {
            phoneList = ContactIconUtils.filterServerPhones(phoneList);
        } else if (selectMode != 19) {
            phoneList = ContactIconUtils.filterBusinessPhones(phoneList);
        }
        if (phoneList == null || phoneList.isEmpty()) {
            Toast.makeText(VoipSearchActivity.this,
                    R.string.contact_phone_not_exist,
                    Toast.LENGTH_SHORT
            ).show();
        } else if (phoneList.size() == 1) {
            PhoneItem payPhoneItem = phoneList.get(0);
            // Objects.equals also handles a null user phone. The user's own number is refused with
            // a toast instead of being added.
            if (Objects.equals(STWAccountSettings.getInstance().getUserPhone(this), payPhoneItem)) {
                Toast.makeText(VoipSearchActivity.this,
                        R.string.could_not_add_himself_message,
                        Toast.LENGTH_SHORT
                ).show();
            } else {
                addPhoneToSelection(payPhoneItem, singleContactItemView);
                // Single-tap modes finish here: 7, 19 and 22 go to handleDone, and 25 returns the
                // chosen number as the activity result.
                if (selectMode == 7
                        || selectMode == 19
                        || selectMode == 22) {
                    handleDone();
                } else if (selectMode == 25) {
                    if (selectedPhones == null || selectedPhones.isEmpty()) {
                        LOGGER.w(
                                Pair.create("VoipSearchActivity",
                                        "handleBackToCallForwardingSettings"),
                                "VOIP",
                                "Empty selected phone");
                        finish();
                    } else {
                        String selectedPhone = selectedPhones.get(0).getInternationalNumber();
                        // An empty international number is only logged, and the screen stays open.
                        if (StringUtils.isEmpty(selectedPhone)) {
                            LOGGER.w(
                                    Pair.create("VoipSearchActivity",
                                            "handleBackToCallForwardingSettings"),
                                    "VOIP",
                                    "Empty international phone number");
                        } else {
                            // The plus sign is stripped before returning, for example +12345
                            // becomes 12345.
                            if (selectedPhone.contains("+")) {
                                selectedPhone = selectedPhone.replace("+", "");
                            }
                            LOGGER.d(
                                    Pair.create("VoipSearchActivity",
                                            "handleBackToCallForwardingSettings"),
                                    "VOIP",
                                    "Selected phone = " + selectedPhone);
                            Intent data = new Intent();
                            data.putExtra("voipCallForwardSettingPhoneExtra",
                                    selectedPhone);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                }
            }
        } else {
            // If duplicates collapse to one distinct number, the first raw entry is added without
            // a dialog. Only modes 7 and 22 complete immediately on this path.
            List<PhoneItem> phoneItems = DialogHelper.distinctPhones(phoneList);
            if (phoneItems.size() == 1) {
                addPhoneToSelection(phoneList.get(0), singleContactItemView);
                if (selectMode == 7 || selectMode == 22) {
                    handleDone();
                }
            } else {
                // The dialog lists the distinct phones under the contact's name, and the listener
                // receives the row so the pick can be checked.
                DialogHelper.showAdapterDialog(this,
                        item.getContactName(),
                        new PhoneListAdapter(this, phoneItems),
                        true,
                        new PhoneSelectionDialogListener(this, phoneItems, singleContactItemView)
                );
            }
        }
        return true;
    }

    /**
     * Appends the group and recomputes selectMode from all four lists. Returns true, and the
     * caller refreshes the bar when needed.
     */
    public final boolean addGroupSelection(ContactItem item) {
        LOGGER.d(
                Pair.create("VoipSearchActivity", "handleCheckContact"),
                "VOIP",
                "handleCheckContact : contact group checked"
        );
        selectedGroups.add(item);
        boolean multiSelect = !ContactIconUtils.isFixedSelectionMode(selectMode);
        selectMode = ContactIconUtils.updateSelectMode(
                selectedGroups, selectedPhones, groupsInThread, receivedPhones, multiSelect, selectMode);
        return true;
    }

    @Override
    public void onActivityResult(
            final int requestCode,
            final int resultCode,
            @Nullable final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        LOGGER.d(
                Pair.create("VoipSearchActivity", "onActivityResult"),
                "VOIP",
                "requestCode = " + requestCode
        );

        // Result of the dialer opened outside mode 24. A null data intent is ignored and the
        // screen stays open.
        if (1828 == requestCode) {
            LOGGER.d(
                    Pair.create("VoipSearchActivity", "onActivityResult"),
                    "CALL_OUT",
                    "Request code: EXTRA_ETERNAL_NUMBER_TO_BE_ADDED_TO_PTT_CONF_CALL"
            );
            if (data != null) {
                String externalPhone = data.getStringExtra("extra_external_number_to_added_to_ptt_conf_call");
                DialogHelper.hideKeyboard(this);

                Intent intent = new Intent(this, MessageActivity.class);
                Bundle bundle = new Bundle();
                // The dialed number goes back to the caller under invitedExternalPhone, and the
                // screen closes with RESULT_OK.
                bundle.putString("invitedExternalPhone", externalPhone);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        if (1841 == requestCode) {
            LOGGER.d(
                    Pair.create("VoipSearchActivity", "onActivityResult"),
                    "CALL_OUT",
                    "Request code: DIALER_TRANSFER_FREE_CALL_TO_ETERNAL_NUMBER"
            );
            if (data != null) {
                String externalPhone = data.getStringExtra("extra_external_number_to_be_transferred_to");
                // Result of the mode-24 dialer: the session is transferred to the dialed external
                // number, with the anonymous setting applied.
                transferCall(true, externalPhone);
            }
        }
    }

    /**
     * Completes the selection according to selectMode. Modes 7 and 22 start calls of types 1 and 2
     * and revert picks on failure. Modes 8, 13 and 14 start a call of callType, first showing a
     * two-choice list when a picked group has reception-only members. Modes 12, 15 and 16 return
     * the picks. 19 places a cellular call, 24 transfers the session and 23 starts video streaming
     * once overlay permission is granted.
     */
    public void handleDone() {
        LOGGER.d(
                Pair.create("VoipSearchActivity", "handleBackToVoipActivity"),
                "VOIP",
                "mSelectMode : " + selectMode
        );
        DialogHelper.hideKeyboard(this);

        Intent intent = new Intent(this, MessageActivity.class);
        Bundle bundle = new Bundle();
        // Groups are put into the bundle up front, but only modes 12, 15 and 16 attach the bundle
        // to a result.
        bundle.putParcelableArrayList("invitedgroups", selectedGroups);
        switch (selectMode) {
            case 7: {
                startOutgoingCall(
                        this,
                        selectedPhones,
                        selectedGroups,
                        1,
                        null,
                        false,
                        false,
                        true
                );
                break;
            }
            case 8:
            case 13:
            case 14: {
                boolean existContactGroupWithAvailableOnlyReception =
                        ContactIconUtils.existContactGroupWithAvailableOnlyReception(selectedGroups);
                LOGGER.d(
                        Pair.create("VoipSearchActivity", "handlePTTAndConferenceCallOption"),
                        "VOIP",
                        "existContactGroupWithAvailableOnlyReception = " + existContactGroupWithAvailableOnlyReception);
                if (existContactGroupWithAvailableOnlyReception) {
                    ArrayList<String> buttonTitles = new ArrayList<>();
                    buttonTitles.add(getString(R.string.user_availability_launch_receive_ptt_call_group_alert_available_contact));
                    buttonTitles.add(getString(R.string.user_availability_launch_receive_ptt_call_group_alert_all_group_contacts));
                    // The list title depends on callType: 4 and 6 have their own titles, and any
                    // other type gets an empty title.
                    String title = callType == 4 ?
                            getString(R.string.user_availability_launch_receive_ptt_call_group_alert_title)
                            : callType == 6 ?
                            getString(R.string.user_availability_launch_receive_conference_call_group_alert_title)
                            : "";
                    DialogHelper.showListDialog(this, title, buttonTitles, true, new PttGroupAlertListener(this));
                } else {
                    startOutgoingCall(
                            this,
                            selectedPhones,
                            selectedGroups,
                            callType,
                            null,
                            false,
                            false,
                            false
                    );
                }
                break;
            }
            case 12:
            case 15:
            case 16: {
                bundle.putParcelableArrayList("invitedPhones", selectedPhones);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case 19: {
                // The cellular call is placed and the screen finishes, without reaching the mode 24
                // branch below.
                PhoneItem phoneItem = selectedPhones.get(0);
                if (phoneItem != null) {
                    CellularCallHelper.callPhone(this, phoneItem);
                }
                finish();
                break;
            }
            case 24: {
                if (selectedPhones == null || selectedPhones.isEmpty()) {
                    LOGGER.w(
                            Pair.create("VoipSearchActivity", "handleBackToVoipActivity"),
                            "VOIP",
                            "mAddedPhoneSelectedList is null or empty !!"
                    );
                    finish();
                    return;
                }
                PhoneItem phoneItem = selectedPhones.get(0);
                if (phoneItem == null) {
                    LOGGER.w(
                            Pair.create("VoipSearchActivity", "handleBackToVoipActivity"),
                            "VOIP",
                            "cannot Transfer call to this number: PhoneItem is null ");
                    finish();
                    return;
                }
                // An internal transfer uses the international number of the first picked phone.
                transferCall(false, phoneItem.getInternationalNumber());
                break;
            }
            case 22: {
                startOutgoingCall(
                        this,
                        selectedPhones,
                        selectedGroups,
                        2,
                        null,
                        false,
                        false,
                        true
                );
                break;
            }
            case 23: {
                if (selectedPhones == null && selectedGroups == null) {
                    LOGGER.d(
                            Pair.create("VoipSearchActivity", "handleBackToVoipActivity"),
                            "VIDEO_STREAMING",
                            " not launch Video Streaming because recipient is null");
                    break;
                }

                // A dialog kept from an earlier attempt is dismissed before permission is checked
                // again.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }

                // The returned pair holds the permission state as a Boolean first and an
                // AlertDialog second. The dialog is kept in alertDialog so it can be dismissed
                // later.
                Pair pair = PermissionUtils.checkOverlayPermission(this,
                        R.string.video_streaming_overlay_permission_title,
                        R.string.video_streaming_overlay_permission_body,
                        0);

                LOGGER.d(
                        Pair.create("VoipSearchActivity", "handleBackToVoipActivity"),
                        "VOIP",
                        "MODE_VIDEO_STREAMING_SHARE : isOverlayPermissionEnabled = " + pair.first);

                // If the permission is disabled, we define the displayed alert dialog
                if (!(Boolean) pair.first) {
                    alertDialog = (AlertDialog) pair.second;
                    break;
                }

                // On success the screen finishes with RESULT_OK. On error the code goes to the
                // shared VoIP failure handler and the screen stays open with the picks intact.
                CallLauncher.startVideoStreaming(this, selectedPhones, selectedGroups, new CompletionCallback() {
                    @Override
                    public void onCompletion(STWVCall stwCall) {
                        VoipSearchActivity.this.setResult(RESULT_OK);
                        VoipSearchActivity.this.finish();
                    }

                    @Override
                    public void onError(CallError error) {
                        CallError mError = (CallError) error;
                        VoipCallUtil.handleLaunchVoIPCallFailed(mError.getCode(), VoipSearchActivity.this);
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * Redraws only the adapter and list of the given tab; any other value does nothing.
     */
    public final void refreshAdapters(int tab) {
        switch (tab) {
            case 0:
                mgmContactAdapter.notifyDataSetChanged();
                mgmContactList.refreshList();
                break;
            case 1:
                allContactAdapter.notifyDataSetChanged();
                allContactList.refreshList();
                break;
            default:
                break;
        }
    }

    /**
     * Marks the load as delivered so onResume does not reload again, then applies the pair.
     */
    public void onLoadedData(@Nullable Pair data) {
        resumeRefresh = false;
        applyLoadedContacts(data);
    }

    /**
     * Each creation sets resumeRefresh and shows the spinner, then builds a ContactLoader from the
     * current filter, searchText and selectMode. forceLoad starts the load at once.
     */
    @NonNull
    @Override
    public Loader<Pair<List<ContactItem>, List<ContactItem>>> onCreateLoader(int id, @Nullable Bundle args) {
        resumeRefresh = true;
        loadingProgress.setVisibility(View.VISIBLE);
        // Only the first load, or a switch that asks for it, blanks the badges and reselects tab
        // 0.
        if (switchView != null && (firstLoad || switchView.shouldResetTabNum())) {
            switchView.setRightTabNum(null);
            switchView.setLeftTabNum("");
            switchView.selectTab(0);
            firstLoad = false;
        }
        Loader<Pair<List<ContactItem>, List<ContactItem>>> loader = new ContactLoader(
                this,
                contactBottomBar.getFilterMode(),
                searchText,
                selectMode);
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, @Nullable Object o) {
        // The untyped result is cast to the pair type that ContactLoader produces.
        onLoadedData((Pair) o);
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        //do nothing
    }

    /**
     * The pair holds the mgm list first and the all-contacts list second. A null half leaves that
     * adapter's data and count unchanged. Null data only clears the loading flags. Example: a pair
     * of 12 and null sets the left badge to 12 and keeps the previous right count.
     */
    public void applyLoadedContacts(Pair<List<ContactItem>, List<ContactItem>> data) {
        if (data == null) {
            // reset loading mark if data is null
            mgmContactAdapter.loading = false;
            loadingData = false;
            return;
        }
        List<ContactItem> smartMSContactItemList = data.first;
        List<ContactItem> companyContactItemList = data.second;

        if (companyContactItemList != null) {
            rightTabCount = companyContactItemList.size();
        }

        if (smartMSContactItemList != null) {
            leftTabCount = smartMSContactItemList.size();
        }
        if (switchView != null) {
            // Same badge rule as loadTabData: with permission the count is always shown, without
            // it a zero count clears the badge.
            if (PermissionUtils.hasPermission(this,
                    Manifest.permission.READ_CONTACTS)) {
                switchView.setRightTabNum(rightTabCount);
            } else {
                if (rightTabCount > 0) {
                    switchView.setRightTabNum(rightTabCount);
                } else {
                    switchView.setRightTabNum(null);
                }
            }
            switchView.setLeftTabNum(leftTabCount);

            // The switch is shown only when visibility change and public visibility are both
            // enabled. Otherwise tab 0 is selected and the switch hidden. Action 2037 in
            // onMainEventReceived applies the same rule.
            if (!STWContactManager.getInstance().isPublicVisibilityChangeEnabled(this)) {
                resetSwitchSelection();
                switchView.setVisibility(View.GONE);
            } else if (STWContactManager.getInstance().isPublicVisibilityEnabled(VoipSearchActivity.this)) {
                switchView.setVisibility(View.VISIBLE);
            } else {
                resetSwitchSelection();
                switchView.setVisibility(View.GONE);
            }
        }
        updateSelectionModel();
        loadingProgress.setVisibility(View.GONE);
        if (mgmContactAdapter != null) {
            if (smartMSContactItemList != null) {
                mgmContactAdapter.setData(smartMSContactItemList);
            }

        }
        if (allContactAdapter != null) {
            if (companyContactItemList != null) {
                allContactAdapter.setData(companyContactItemList);
            }
        }
        // When the mgm list is in search mode, the all-contacts list is scrolled back to its first
        // row.
        if (mgmContactList.searchMode) {
            allContactList.getLayoutManager().scrollToPosition(0);
        }

        // Only the visible tab's list view is refreshed, and only once its adapter is attached.
        if (currentTab == 0 && mgmContactList.getAdapter() != null) {
            mgmContactList.refreshList();
        } else if (currentTab == 1 && allContactList.getAdapter() != null) {
            allContactList.refreshList();
        }

        updateBottomBarVisibility();
        updateSwitchEnabled();

        updateBottomBarButtons();
        // Cleared last, after the bar and switch have been updated from the new data.
        mgmContactAdapter.loading = false;
        loadingData = false;
    }

    /**
     * Unregisters first when already registered, so the listener is not added twice, then
     * registers it for the given session id and records that state.
     */
    private void registerSessionEvents(String callSessionId) {
        LOGGER.d(
                Pair.create("VoipSearchActivity", "registerSessionEvents"),
                "VOIP",
                "register for voip events"
        );

        if (sessionRegistered) {
            STWCallManager.getInstance().unregisterForSessionEvents(
                    null,
                    sessionStateListener,
                    null,
                    null
            );
        }
        STWCallManager.getInstance().registerForSessionEvents(
                null,
                sessionStateListener,
                null,
                null,
                callSessionId
        );
        sessionRegistered = true;

    }

    @Override
    public void onResume() {
        // Reloads only when the last loader has not delivered data; the first resume after
        // onCreate always loads because resumeRefresh starts true.
        super.onResume();
        if (resumeRefresh) {
            searchFromServer = false;
            refreshContactList();
        }
    }

    /**
     * Handles three actions: 2037 reapplies the switch visibility rule, 2079 reloads the lists,
     * and 2095 closes the screen. A null event or any other action is only logged.
     */
    @Override
    public void onMainEventReceived(@Nullable MainEvent event) {
        if (null == event) {
            LOGGER.w(
                    Pair.create("VoipSearchActivity", "onMainEventReceived"),
                    "MESSAGE",
                    "event is null, abort event received");
            return;
        }
        int action = event.action;
        LOGGER.d(
                Pair.create("VoipSearchActivity", "onMainEventReceived"),
                "MESSAGE",
                "event received with action = " + action
        );
        switch (action) {
            case 2037:
                if (!STWContactManager.getInstance().isPublicVisibilityChangeEnabled(this)) {
                    if (switchView != null) {
                        resetSwitchSelection();
                        switchView.setVisibility(View.GONE);
                    }
                } else {
                    if (STWContactManager.getInstance().isPublicVisibilityEnabled(this)) {
                        if (switchView != null) {
                            switchView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (switchView != null) {
                            resetSwitchSelection();
                            switchView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 2079:
                LOGGER.d(
                        Pair.create("VoipSearchActivity", "onMainEventReceived"),
                        "VOIP|VOIP_Channel",
                        "update UI : ON_GROUP_CONTACT_UPDATED");
                refreshContactList();
                break;
            case 2095:
                LOGGER.d(
                        Pair.create("VoipSearchActivity", "onMainEventReceived"),
                        "CONTACT",
                        "Observer :CHOICE_PUT_ON_HOLD_OR_END_CALL_OUTGOING_DIALOG");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHidden(@NonNull View view) {
        //do nothing
    }

    @Override
    public void onShow(@NonNull View view) {
        //do nothing
    }

    /**
     * Starts a call through CallLauncher with the given phones, groups and type. On success the
     * call screen opens for the new session and this screen finishes. On error the failure is
     * reported, and when needRevert is set the picks are reset to the received lists and the lists
     * reloaded.
     */
    public void startOutgoingCall(
            final Context context,
            final ArrayList<PhoneItem> phones,
            final ArrayList<ContactItem> groups,
            final int type,
            String bodyContext,
            boolean isForward,
            boolean isAutomaticVoiptone,
            final boolean needRevert) {

        // Example: type 1 with phones that may be called out gives audio type 4; type 2 always
        // gives 2.
        boolean callOutAllowed = PermissionUtils.canCallOut(context, null, phones)
                && 1 == type;

        CallLauncher.startCall(context,
                phones,
                groups,
                type,
                null,
                isForward,
                false,
                isAutomaticVoiptone,
                true,
                false,
                false,
                false,
                true,
                // audio type: 4 when the call can go out, 2 otherwise
                callOutAllowed ? 4 : 2,
                false,
                new CompletionCallback() {
                    @Override
                    public void onCompletion(STWVCall stwCall) {
                        if (stwCall != null) {
                            VoipCallUtil.startCallScreen(context,
                                    type,
                                    stwCall.getSessionIdentifier(),
                                    false,
                                    true,
                                    false);
                        }
                        // finish runs on success even when no call object is returned.
                        finish();
                    }

                    @Override
                    public void onError(CallError error) {
                        CallError mError = (CallError) error;
                        LOGGER.e(
                                Pair.create("VoipSearchActivity", "handleOutgoingCall"),
                                "VOIP",
                                "error while starting voip call!!");
                        VoipCallUtil.handleLaunchVoIPCallFailed(mError.getCode(), context);
                        if (needRevert) {
                            // Reverting restores copies of the lists the screen started with, so
                            // the failed picks are dropped and the model is updated before the
                            // reload.
                            selectedGroups = DialogHelper.copyList(DialogHelper.copyList(groupsInThread));
                            selectedPhones = DialogHelper.copyList(DialogHelper.copyList(receivedPhones));
                            updateSelectionModel();
                            searchFromServer = false;
                            refreshContactList();
                        }
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        // Releases the kept dialog and then every listener registered in onCreate and
        // registerSessionEvents, before the base class tears down.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        LOGGER.d(
                Pair.create("VoipSearchActivity", "unregisterSessionEvents"),
                "VOIP|VOIP_Walkie_Talkie",
                "unregister for voip events:");
        if (sessionRegistered) {
            STWCallManager.getInstance().unregisterForSessionEvents(
                    null,
                    sessionStateListener,
                    null,
                    null);
            sessionRegistered = false;
        }
        STWAccountSettings.getInstance().unregisterAccountChanged(accountChangedListener);
        STWContactManager.getInstance().unregisterContactListUpdatesListener(contactUpdateListener);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        LOGGER.i(
                Pair.create("VoipSearchActivity",
                        "onStop()"),
                "VOIP",
                "onStop()");
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back hides the keyboard and finishes without setting a result here.
        LOGGER.i(
                Pair.create("VoipSearchActivity", "onBackPressed"),
                "VOIP",
                "Search Contact : Contact back button is pressed");
        DialogHelper.hideKeyboard(this);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // While search is visible, back closes it, clears the query and reloads the lists instead
        // of leaving the screen. Other keys, and back without search, use the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && searchView.getVisibility() == View.VISIBLE) {
            searchText = null;
            searchView.hideSearch();
            searchFromServer = false;
            refreshContactList();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
