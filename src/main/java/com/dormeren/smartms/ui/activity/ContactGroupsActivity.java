/*
 * Shows the groups that one contact belongs to and reloads them when contact data changes.
 * onCreate resolves the contact from the extras, builds the list with a fresh adapter, starts the
 * first load and registers the activity as a contact-update listener. onDestroy unregisters it.
 * Each load shows the progress bar and asks the contact manager for the contact's groups, with a
 * GroupsLoadCallback that holds this activity. Local-contact, subscriber-list, single-contact and
 * group-contact events each start another load.
 */
package com.dormeren.smartms.ui.activity;

import app.callbacks.GroupsLoadCallback;

import app.callbacks.NavigationClickListener;

import contact.list.ContactListAdapter;

import app.res.DrawableLoader;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactUpdateListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.ContactSelectedModel;
import com.dormeren.smartms.ui.view.contact.ContactListView;

import java.util.List;

import events.MainEvent;

import text.StringFormatter;

/**
 * This activity contains the contact's group list
 */
public class ContactGroupsActivity extends BaseActivity implements STWContactUpdateListener {

    /**
     * Made visible by refreshGroups before each request; nothing in this class hides it again.
     */
    public ProgressBar progressBar;

    /**
     * Stays null when the extras hold neither key or the id lookup finds nothing; it is then
     * passed as it is to getGroupsOfContact.
     */
    public ContactItem contactItem;

    public Toolbar toolbar;
    public ContactListView contactListView;
    public ContactListAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_groups);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A parcelled item takes priority over an id when both extras are present.
            if (extras.containsKey("extra_contact_item")) {
                contactItem = extras.getParcelable("extra_contact_item");
            } else if (extras.containsKey("extra_contact_id")) {
                // The id extra is read as an int and turned into a string for the lookup;
                // Bundle.getInt gives 0 when the value is stored under another type.
                contactItem = STWContactManager.getInstance().getContactById(this, String.valueOf(extras.getInt("extra_contact_id")));
            }

        }
        contactListView = findViewById(R.id.contacts_list_view);
        progressBar = findViewById(R.id.contact_group_loader);
        contactListView.setLayoutManager(new LinearLayoutManager(this));
        setMVideoStreamingHeaderBar(findViewById(R.id.menu_layout));
        toolbar = findViewById(R.id.mta_toolbar);
        setSupportActionBar(toolbar);
        Drawable iconDrawable = DrawableLoader.getDrawable(this, R.drawable.ic_arrow_back_black);
        getSupportActionBar().setHomeAsUpIndicator(iconDrawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.message_to);
        // The adapter starts with an empty selection model, and selectionMode is set before it is
        // attached to the list.
        adapter = new ContactListAdapter(new ContactSelectedModel(), null);
        adapter.selectionMode = 0;
        adapter.notifyDataSetChanged();
        contactListView.setAdapter(adapter);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 3));
        // The first load is requested before the listener is registered, so update callbacks only
        // begin after this request has been issued.
        refreshGroups();
        STWContactManager.getInstance().registerContactListUpdatesListener(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistering stops the manager from calling refreshGroups on a destroyed activity.
        STWContactManager.getInstance().unregisterContactListUpdatesListener(this);
    }


    /**
     * Each call issues a new request; the groups reach the list through the GroupsLoadCallback,
     * not through a return value.
     */
    public final void refreshGroups() {
        progressBar.setVisibility(View.VISIBLE);
        STWContactManager.getInstance().getGroupsOfContact(this, contactItem, new GroupsLoadCallback(this));
    }

    /**
     * Left empty; the refresh for group-contact changes is driven by action 2079 in
     * onMainEventReceived.
     */
    @Override
    public final void onGroupListUpdated() {

    }

    @Override
    public final void onLocalContactUpdated() {
        refreshGroups();
    }

    @Override
    public final void onMainEventReceived(MainEvent mainEvent) {
        // A null event is only logged as a warning and dropped.
        if (null == mainEvent) {
            STWLoggerHelper.LOGGER.w(Pair.create("ContactGroupsActivity", "onMainEventReceived"), "THREAD",
                    "event is null, abort event received");
        } else {
            STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            Pair<String, String> pair = Pair.create("ContactGroupsActivity", "onMainEventReceived");
            StringBuilder message = new StringBuilder("event received with action = ");
            int action = mainEvent.action;
            // appends the action to the message and logs it
            StringFormatter.appendAndLog(message, action, logger, pair, "THREAD");
            // ON_GROUP_CONTACT_UPDATED
            if (2079 == action) {
                logger.d(Pair.create("ContactGroupsActivity", "onMainEventReceived"),
                        "VOIP", "Action :" + "ON_GROUP_CONTACT_UPDATED" + " ");
                // Only this action reloads the groups; every other action is just logged above.
                refreshGroups();
            }
        }
    }

    @Override
    public final void onSubscriberListUpdated() {
        refreshGroups();
    }

    @Override
    public final void onSingleContactsUpdated(String updateLabel) {
        refreshGroups();
    }

    /**
     * Removing subscribers from the organisation does not reload this list.
     */
    @Override
    public final void onSubscribersDeletedFromOrganisation(List<String> subscriberIds) {

    }

    @Override
    public final List sidePaddingViews() {
        // The toolbar and its wrapper are the views that receive side padding.
        return List.of(findViewById(R.id.mta_toolbar), findViewById(R.id.toolbar_wrapper));
    }

    @Override
    public final int getActivityType() {
        return 29;
    }
}
