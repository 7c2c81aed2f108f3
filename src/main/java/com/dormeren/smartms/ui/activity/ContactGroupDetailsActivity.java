/*
 * Shows the members of one contact group: the group id from the launching intent selects a locally
 * stored group, a loader turns that group into a list of member contacts, and the list is shown
 * with groups first and a subtitle that counts groups and users. After each load, the stored
 * group's age is compared with the cache lifetime. When the group is stale or holds no member ids,
 * a server request is made, and its result replaces the group and restarts the loader. The account
 * and contact listeners registered in onCreate are removed in onDestroy, which also cancels any
 * pending server request.
 */
package com.dormeren.smartms.ui.activity;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountChanged;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.contact.ContactsError;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactUpdateListener;
import com.dormeren.smartms.lib.core.api.contact.STWGroupDetailsCallback;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.teamontherun.R;

import app.shared.main.common.features.actions.dialogs.DialogHelper;
import events.MainEvent;
import app.shared.main.ui.adapter.recipient.RecipientAdapter;
import app.shared.main.ui.adapter.recipient.RecipientItemClickListener;
import app.shared.main.ui.loader.ContactGroupLoader;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ContactGroupDetailsActivity extends BaseActivity implements RecipientItemClickListener, STWGroupDetailsCallback,
        LoaderManager.LoaderCallbacks, STWAccountChanged, STWContactUpdateListener {
    public Toolbar toolbar;
    /**
     * Sorted copy of the last loaded members. It is the same list given to the adapter, so click
     * positions index it directly. It stays null until the first load finishes.
     */
    public List<ContactItem> contacts;
    /**
     * Taken from the "GroupId" extra. It stays null when the intent carries no extras, and a null
     * value rules out any server fetch later.
     */
    public String groupId;
    /**
     * Current group record: first the result of the local lookup, later replaced by a server
     * result in onComplete. Each new loader is built from it.
     */
    public ContactItem contactGroup;
    public RecipientAdapter adapter;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    /**
     * Handle of the pending server request, kept so that onDestroy and onError can cancel it.
     */
    public AsyncTask groupDetailsTask;

    @Override
    public int getScreenId() {
        return 45;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOGGER.i(Pair.create("ContactGroupDetailsActivity", "onCreate"), "CONTACT", "Contact Group Details activity is started");
        setContentView(R.layout.activity_contact_group_details);

        recyclerView = findViewById(R.id.contact_group_detail_activity_recycler_view);
        toolbar = findViewById(R.id.group_detail_toolbar);
        setSupportActionBar(toolbar);

        Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_icon);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        progressBar = findViewById(R.id.contact_group_details_pb_loading);
        videoStreamingBar = findViewById(R.id.video_streaming_header_bar);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The extras are read before initData because both the local lookup and the later fetch
        // decision depend on groupId.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                groupId = bundle.getString("GroupId");
                LOGGER.i(Pair.create("ContactGroupDetailsActivity", "initResolver"), "CONTACT", "Intent have extra");
            }
        }

        initData();
        // Registered after the first load has started; onDestroy undoes both registrations.
        STWAccountSettings.getInstance().registerAccountChanged(this);
        STWContactManager.getInstance().registerContactListUpdatesListener(this);
    }

    @Override
    public void onDestroy() {
        LOGGER.i(Pair.create("ContactGroupDetailsActivity", "onDestroy"), "CONTACT",
                "group details is destroyed");

        if (groupDetailsTask != null) {
            groupDetailsTask.cancel(true);
        }

        STWAccountSettings.getInstance().unregisterAccountChanged(this);
        STWContactManager.getInstance().unregisterContactListUpdatesListener(this);

        super.onDestroy();
    }


    public final void initContactBusinessLoader() {
        LOGGER.d(Pair.create("ContactGroupDetailsActivity", "initContactBusinessLoaderTask"), "MY_BUSINESS", "start load of ContactBusiness");

        // Destroying first matters. initLoader with an id that already exists reuses that loader
        // and its data without calling onCreateLoader, so a new contactGroup would be ignored.
        // Destroying makes onCreateLoader build a fresh ContactGroupLoader from the current group.
        getSupportLoaderManager().destroyLoader(21);
        getSupportLoaderManager().initLoader(21, null, this);
    }

    public final void initData() {
        // When the lookup finds nothing, the title is left unchanged but the loader still starts,
        // built with a null group.
        contactGroup = STWContactManager.getInstance().getContactByGroupId(this, groupId);
        if (contactGroup != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(contactGroup.getGroupName());
            }
            LOGGER.d(Pair.create("ContactGroupDetailsActivity", "initData"), "CONTACT", "get contact group details from local db");
        } else {
            LOGGER.w(Pair.create("ContactGroupDetailsActivity", "initData"), "CONTACT", "Group contact is null for the given groupId");

        }
        initContactBusinessLoader();
    }

    @Override
    public void onComplete(@Nullable ContactItem contactItem) {
        LOGGER.d(Pair.create("ContactGroupDetailsActivity", "onComplete"), "CONTACT", "success : get group detail");

        // A null server result keeps the list already shown and only hides the progress bar.
        if (contactItem == null) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        contactGroup = contactItem;
        // getSupportActionBar() is used here without the null check that initData applies.
        getSupportActionBar().setTitle(contactGroup.getGroupName());
        // Restarting the loader rebuilds the member list from the group just returned.
        initContactBusinessLoader();
    }

    @Override
    public void onError(@NonNull ContactsError e) {
        ContactsError error = (ContactsError) e;
        LOGGER.d(Pair.create("ContactGroupDetailsActivity", "onError"), "CONTACT",
                "error getting group detail : " + error.getMessage());
        progressBar.setVisibility(View.GONE);
        // On failure a toast with the network dialog title appears, and whatever list was already
        // displayed stays.
        Toast.makeText(this, getString(R.string.network_dialog_title), Toast.LENGTH_LONG).show();

        if (groupDetailsTask != null) {
            groupDetailsTask.cancel(true);
        }
    }

    @NonNull
    @Override
    public Loader<List<ContactItem>> onCreateLoader(int id, @Nullable Bundle bundle) {
        LOGGER.i(Pair.create("ContactGroupDetailsActivity", "onCreateLoader"), "VOIP|VOIP_Channel", " start Task getting the group contact details");
        // The progress bar shown here is hidden again by showGroupContacts, by onComplete with a
        // null result, or by onError.
        progressBar.setVisibility(View.VISIBLE);
        Loader<List<ContactItem>> loader = new ContactGroupLoader(this, contactGroup);
        // forceLoad starts the background load right away.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, @Nullable Object data) {
        // The loader result is cast unchecked and passed straight on; showGroupContacts handles a
        // null result.
        showGroupContacts((List<ContactItem>) data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }

    public void showGroupContacts(@Nullable List data) {
        LOGGER.i(Pair.create("ContactGroupDetailsActivity", "onLoadFinished"), "CONTACT", "End contact group details task");
        progressBar.setVisibility(View.GONE);
        // A new list is made on each load. When data is null or empty, contacts stays empty, so
        // item clicks are ignored, while the previous adapter and subtitle remain on screen.
        contacts = new ArrayList<>();
        int usersNumber = 0;
        int groupsNumber = 0;
        if (data != null && !data.isEmpty()) {

            contacts.addAll(data);
            // Groups sort before single contacts because the comparator puts true ahead of false.
            // Collections.sort is stable, so each kind keeps the loader's order.
            Collections.sort(contacts, (first, second) -> Boolean.compare(second.isGroup(), first.isGroup()));

            adapter = new RecipientAdapter(this, null, contacts, this, true);
            contactGroup.getGroupId();
            recyclerView.setAdapter(adapter);

            // Counting runs over the unsorted data, which holds the same elements as contacts.
            for (ContactItem contact : (List<ContactItem>) data) {
                if (contact.isGroup()) {
                    groupsNumber++;
                } else {
                    usersNumber++;
                }
            }
            // Example: 2 groups and 3 users give the plural group text for 2, then ", ", then the
            // users label with "3". With only users or only groups, just that part is used. The
            // list is non-empty here, so one of the three cases always applies.
            String contactTitle = "";
            if (usersNumber != 0 && groupsNumber != 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(getResources().getQuantityString(R.plurals.contact_details_group_of_groups_title, groupsNumber, groupsNumber)).append(",").append(" ");
                builder.append(getString(R.string.contact_details_users_label, String.valueOf(usersNumber)));
                contactTitle = builder.toString();
            }
            if (usersNumber != 0 && groupsNumber == 0) {
                contactTitle = getString(R.string.contact_details_users_label, String.valueOf(usersNumber));
            }
            if (usersNumber == 0 && groupsNumber != 0) {
                contactTitle = getResources().getQuantityString(R.plurals.contact_details_group_of_groups_title, groupsNumber, groupsNumber);
            }
            toolbar.setSubtitle(contactTitle);
        }

        // An empty last-update value keeps localUpdate at 0, which makes diff the whole current
        // epoch time, so the data counts as expired. A non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        long localUpdate = 0;
        if (contactGroup != null) {
            String localUpdateStr = contactGroup.getLastLocalUpdate();
            if (!StringUtils.isEmpty(localUpdateStr)) {
                localUpdate = Long.valueOf(localUpdateStr);
            }
        }
        long diff = System.currentTimeMillis() - localUpdate;
        long lifeTime = STWContactManager.getInstance().getContactDetailCacheLifeTime(this);
        // The lifetime is compared in seconds. A diff of 90,000 ms is 90 s, which counts as
        // expired for a lifetime of 60 and also for exactly 90, because the test is >=.
        boolean isDetailDataExpired = (TimeUnit.MILLISECONDS.toSeconds(diff) >= lifeTime);
        // A null groupId or a groupId of "-1" never triggers a server fetch. Otherwise a fetch
        // happens when the data is expired, or when the group has neither group ids nor contact
        // ids stored. contactGroup is dereferenced here without a null check. A successful fetch calls
        // onComplete, which reloads the list, and that run reaches this check again with the newly
        // returned group.
        if (groupId != null && !groupId.equals(String.valueOf(-1)) && (isDetailDataExpired || (contactGroup.getGroupIds() == null && contactGroup.getContactIds() == null))) {
            LOGGER.d(Pair.create("ContactGroupDetailsActivity", "initData"), "CONTACT", "get contact group details from server");
            groupDetailsTask = STWContactManager.getInstance().getGroupDetails(this, groupId, this);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onRecipientItemLongClick(@NonNull View v, int pos) {
        LOGGER.i(Pair.create("ContactGroupDetailsActivity", "onRecipientItemLongClick"), "VOIP|VOIP_Channel", " Recipient item is Long pressed");
        if (contacts != null && !contacts.isEmpty()) {
            DialogHelper.showRecipientOptions(this, contacts, pos);
        }
        // Returning false reports the long press as not consumed, even after the options dialog
        // has opened.
        return false;
    }

    @Override
    public void onRecipientItemClick(@NonNull View v, int pos) {
        LOGGER.i(Pair.create("ContactGroupDetailsActivity", "onRecipientItemClick"), "CONTACT", " Recipient item is pressed");
        if (contacts != null && !contacts.isEmpty()) {
            DialogHelper.openRecipientDetails(this, contacts, pos, false);
        }
    }

    @Override
    public void onMainEventReceived(@Nullable MainEvent mainEvent) {
        if (mainEvent == null) {
            LOGGER.w(Pair.create("ContactGroupDetailsActivity", "onMessageEvent"), "THREAD", "event is null, abort event received");
            return;
        }

        int action = mainEvent.action;
        LOGGER.d(Pair.create("ContactGroupDetailsActivity", "onMessageEvent"), "THREAD", "event received with action = " + action);

        // group contact updated
        if (action == 2079) {
            LOGGER.d(Pair.create("ContactGroupDetailsActivity", "onMessageEvent"), "VOIP", "Action :ON_GROUP_CONTACT_UPDATED ");
            // Rerunning initData rereads the group from local storage and restarts the loader,
            // which can again lead to a server fetch.
            initData();
        }
    }

    @Override
    public void onProfileInformationChanged() {

    }

    @Override
    public void onProfilePictureChanged() {
        // A profile picture change only redraws the existing rows; the member list is not
        // reloaded.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProfileSettingsUpdated() {

    }

    @Override
    public void onSingleContactsUpdated(@NonNull String id) {
        // Any single-contact update redraws all rows, whatever the id, without reloading the list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLocalContactUpdated() {

    }

    @Override
    public void onSubscriberListUpdated() {

    }

    @Override
    public void onGroupListUpdated() {

    }

    @Override
    public void onSubscribersDeletedFromOrganisation(@NonNull List<String> ids) {

    }
}
