/*
 * Lets the user pick a contact from one of two lists that a switch toggles between. It opens
 * VCardContactDetailsActivity in contact mode for the chosen entry and passes that activity's OK
 * result back to its own caller. onCreate wires the views, gives both adapters this activity as
 * listener, attaches the search listener and registers contactListUpdateListener with
 * STWContactManager; onDestroy unregisters the same instance. loadContacts starts a
 * ContactsRefreshTask and first cancels any earlier one still held in loadTask.
 */
package com.dormeren.smartms.ui.activity;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.PermissionChecker;
import app.util.PermissionUtil;

import app.messaging2.VCardSearchViewListener;

import app.callbacks.ContactUpdateListener2;
import app.callbacks.ContactsRefreshTask;

import contact.list.ContactListAdapter;
import contact.list.ContactSelectionListener;

import events.MainEvent;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.l4digital.fastscroll.FastScrollRecyclerView;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.ContactSelectedModel;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.ui.view.BaseSearchView;
import com.dormeren.smartms.ui.view.contact.SingleContactItemView;
import com.dormeren.smartms.ui.view.contact.SwitchView;

import app.contact.listeners.SwitchSelectionListener;

import java.util.List;

public class VCardSearchActivity extends BaseActivity implements SwitchSelectionListener,
        ContactSelectionListener {
    public static final String S_CLASS_NAME = "VCardSearchActivity";
    public SwitchView switchView;
    public FastScrollRecyclerView businessRecyclerView;
    public FastScrollRecyclerView allContactsRecyclerView;
    public BaseSearchView searchView;

    public String searchQuery;

    public ContactListAdapter businessAdapter;
    public ContactListAdapter allContactsAdapter;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, which is why it
     * is final and created once.
     */
    public final ContactUpdateListener2 contactListUpdateListener = new ContactUpdateListener2(this, 1);
    public final VCardSearchViewListener searchListener = new VCardSearchViewListener(this);

    @Nullable
    @Override
    public final List<View> sidePaddingViews() {
        return List.of(
            findViewById(R.id.businessRecyclerView),
            findViewById(R.id.allContactsRecyclerView),
            findViewById(R.id.toolbar)
        );
    }

    @Override
    public final int getActivityType() {
        return 42;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcard_search);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        switchView = (SwitchView) findViewById(R.id.switchView);
        searchView = (BaseSearchView) findViewById(R.id.search_view);

        businessRecyclerView = (FastScrollRecyclerView) findViewById(R.id.businessRecyclerView);
        allContactsRecyclerView = (FastScrollRecyclerView) findViewById(R.id.allContactsRecyclerView);

        setMVideoStreamingHeaderBar(findViewById(R.id.videoStreamingHeaderBar));
        //Remove the side buttons of the switch
        LinearLayout leftLayout = (LinearLayout) switchView.findViewById(R.id.tabLayoutLeft);
        // Hides the tabLayoutLeft part of the switch view.
        leftLayout.setVisibility(View.GONE);
        switchView.setRightText(R.string.umah_contact_subscribed);
        switchView.setLeftText(R.string.umah_contacts);


        // Tab numbers are set only when the switch reports valid tabs: the right one to null, the
        // left one to an empty string.
        if (switchView.areTabsValid()) {
            switchView.setRightTabNum(null);
            switchView.setLeftTabNum("");
        }

        businessRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        allContactsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Each list gets its own ContactSelectedModel instance, and both adapters report to this
        // activity as listener.
        businessAdapter = new ContactListAdapter(new ContactSelectedModel(), this);
        businessRecyclerView.setAdapter(businessAdapter);

        allContactsAdapter = new ContactListAdapter(new ContactSelectedModel(), this);
        allContactsRecyclerView.setAdapter(allContactsAdapter);

        // The first load starts before the switch and search listeners are attached.
        loadContacts();

        switchView.setOnSwitchListener(this);
        searchView.setSearchListener(searchListener);

        // Register for updates in contacts list
        STWContactManager.getInstance().registerContactListUpdatesListener(contactListUpdateListener);

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        STWContactManager.getInstance().unregisterContactListUpdatesListener(contactListUpdateListener);
    }

    @Override
    public final void onMainEventReceived(@NonNull MainEvent mainEvent) {

    }

    @Override
    public final void onGroupItemClick(View view) {
        // nothing to do here
    }

    /**
     * Holds the most recent refresh task so the next loadContacts call can cancel it with
     * interruption allowed.
     */
    public ContactsRefreshTask loadTask;
    public final void loadContacts() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ContactsRefreshTask(this);
        loadTask.execute();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying data from the details activity is forwarded through setResult
        // before finishing. Cancelled results, results without data, and other request codes leave
        // this activity open.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == VCardContactDetailsActivity.REQUEST_CODE) {
                setResult(resultCode, data);
                finish();
            }
        }
    }

    /**
     * Opens the details screen only for an enabled item view holding a non-null contact whose
     * business phone is not of type 3. Each other case is logged and nothing is opened.
     */
    @Override
    public final void onSingleItemClick(View view) {
        SingleContactItemView itemView = (SingleContactItemView) view;
        if (itemView.isEnabled()) {
            ContactItem contactItem = itemView.getContactItem();
            if (contactItem == null) {
                LOGGER.w(Pair.create(S_CLASS_NAME, "onSingleContactItemClick"),
                        "CONTACT", "Contact item is null");
                return;
            }

            PhoneItem item = STWContactManager.getInstance().getBusinessPhone(this, contactItem);

            // A business phone of type 3 is logged as an external video source, and the click
            // stops there.
            if (item != null && item.getType() == 3) {
                LOGGER.i(Pair.create(S_CLASS_NAME, "onSingleContactItemClick"), "CONTACT", "EXTERNAL VIDEO SOURCE"); //$NON-NLS-1$
                return;
            }

            // The READ_CONTACTS state is only logged; the details screen opens whether or not it
            // is granted.
            final boolean readContactGranted = PermissionChecker.checkPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);
            LOGGER.d(Pair.create(S_CLASS_NAME, "onSingleContactItemClick"),
                    "ATTACHMENT",
                    "Contact permission for marshmallow device : readContactPermissionGranted = " + readContactGranted);

            Intent intent = new Intent(getApplicationContext(), VCardContactDetailsActivity.class);
            intent.putExtra(VCardContactDetailsActivity.CONTACT_DATA, contactItem);
            intent.putExtra(VCardContactDetailsActivity.MODE, VCardContactDetailsActivity.MODE_CONTACT);
            // Started with REQUEST_CODE so that onActivityResult can recognise and forward the
            // details result.
            startActivityForResult(intent, VCardContactDetailsActivity.REQUEST_CODE);
        } else {
            LOGGER.d(Pair.create(S_CLASS_NAME, "onSingleContactItemClick"), "ATTACHMENT",
                    "onItemClick : a disabled contact item is clicked");
        }
    }

    @Override
    public final void onSwitchSelected(int whichSwitch) {
        // Switch 0 shows the all-contacts list and hides the business list. Switch 1 does the
        // reverse, first requesting READ_CONTACTS with code 256 if it is missing. Any other value
        // changes nothing.
        switch (whichSwitch) {
            case 0:
                LOGGER.d(Pair.create(S_CLASS_NAME, "onSwitch"), "ATTACHMENT", "SWITCH_BUSINESS : Switch the subscribed contacts"); // $NON-NLS-1$
                businessRecyclerView.setVisibility(View.GONE);
                allContactsRecyclerView.setVisibility(View.VISIBLE);
                break;

            case 1:
                LOGGER.d(Pair.create(S_CLASS_NAME, "onSwitch"), "ATTACHMENT", "Switch to all contacts"); // $NON-NLS-1$

                if (!PermissionChecker.checkPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS)) {
                    LOGGER.d(Pair.create(S_CLASS_NAME, "onCreate"), "CONTACT",
                            "Request read contact permission for marshmallow device"); // $NON-NLS-1$
                    PermissionUtil.requestPermissions(this, new String[]{ Manifest.permission.READ_CONTACTS }, 256);
                }

                // The business list is shown straight away, without waiting for the permission
                // request to be answered.
                businessRecyclerView.setVisibility(View.VISIBLE);
                allContactsRecyclerView.setVisibility(View.GONE);
                break;
        }
    }

}
