/*
 * Lets the user pick recipients for a new conversation. Phones and contacts arrive in the
 * launching intent's extras, are shown in a recipient view, and are replaced whenever that view
 * reports a change or the recipient search returns a result. A floating confirm button is enabled
 * only when at least one recipient is chosen and, in group mode, a group name has been typed. When
 * createConversationCallback completes, it hands the new thread id back to the caller as the
 * activity result and closes the screen.
 */
package com.dormeren.smartms.ui.activity;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormeren.smartms.lib.core.api.messaging.CreateConversationCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.ui.view.message.ConfigRecipientView;
import com.dormeren.smartms.messaging.view.GroupSwitchView;
import com.teamontherun.R;

import app.shared.main.common.features.actions.dialogs.DialogHelper;
import events.MainEvent;
import app.shared.main.ui.activity.CreateThreadConfirmClickListener;
import app.util.StringUtils;

import java.util.ArrayList;

public class CreateThreadActivity extends BaseActivity implements ConfigRecipientView.OnContactChangedListener, ConfigRecipientView.GroupNameListener, GroupSwitchView.OnSwitchListener {

    public ConfigRecipientView recipientView;
    public FloatingActionButton confirmFab;

    /**
     * Chosen phone numbers and contacts. Both are replaced wholesale from extras, the recipient
     * view or a search result, and each can become null when its extras key is missing.
     */
    public ArrayList<PhoneItem> phones = new ArrayList<>();
    public ArrayList<ContactItem> contacts = new ArrayList<>();
    /**
     * Group name typed in the recipient view. It is null until the first change, and the confirm
     * rule treats null as empty.
     */
    public String searchText = null;

    @Override
    public int getScreenId() {
        return 69;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_thread);
        initResolver();
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of the recipient search. A cancelled result, or one without extras,
        // leaves the current selection untouched.
        if (requestCode == 1822) {
            LOGGER.d(Pair.create("CreateThreadActivity", "onActivityResult"), "MESSAGE", "Request code: SELECT_CONTACT_REQUEST_CODE");
            if (data != null && data.getExtras() != null && resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                phones = bundle.getParcelableArrayList("phonesList");
                // Both lists are replaced, then the recipient view is rebuilt from them and the
                // button state is computed again.
                contacts = bundle.getParcelableArrayList("contact_business");

                LOGGER.d(Pair.create("CreateThreadActivity", "onActivityResult"), "MESSAGE", "refresh view");
                initData();
                updateConfirmButton();
            }
        }
    }

    @Override
    public void onMainEventReceived(@Nullable MainEvent mainEvent) {
        if (mainEvent == null) {
            LOGGER.w(Pair.create("CreateThreadActivity", "onMainEventReceived"), "MESSAGE", "event is null, abort event received");
            return;
        }

        LOGGER.d(Pair.create("CreateThreadActivity", "onMainEventReceived"), "MESSAGE", "event received with action = " + mainEvent.action);

    }

    private void initResolver() {
        LOGGER.i(Pair.create("CreateThreadActivity", "initResolver"), "MESSAGE", "initResolver");

        // When extras are missing the activity finishes, but onCreate still goes on to initView
        // with the default empty lists.
        if (getIntent() != null && getIntent().getExtras() != null) {
            contacts = getIntent().getExtras().getParcelableArrayList("contact_business");
            phones = getIntent().getExtras().getParcelableArrayList("phonesList");
            getIntent().getExtras().getInt("contact_selected_entrance");
            getIntent().getExtras().getBoolean("forward_from_external");

        } else {
            LOGGER.d(Pair.create("CreateThreadActivity", "initResolver"), "MESSAGE", "intent is null");
            finish();
        }

    }

    private void initView() {
        LOGGER.i(Pair.create("CreateThreadActivity", "initView"), "MESSAGE", "initView");
        Toolbar toolbar = findViewById(R.id.activity_create_thread_toolbar);
        toolbar.setTitle(R.string.contact_search_hint);
        setSupportActionBar(toolbar);

        Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_icon);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        recipientView = findViewById(R.id.activity_create_thread_config_recipient);


        confirmFab = findViewById(R.id.activity_create_thread_confirm_fab);
        // The button starts disabled and dimmed until updateConfirmButton finds a valid selection.
        confirmFab.setEnabled(false);
        confirmFab.setAlpha(0.4f);

        recipientView.setOnContactChangedListener(this);
        recipientView.setGroupNameListener(this);
        recipientView.getGroupSwitchView().setOnSwitchListener(this);

        confirmFab.setOnClickListener(new CreateThreadConfirmClickListener(this));

        initData();
    }

    public final void initData() {
        LOGGER.i(Pair.create("CreateThreadActivity", "initData"), "MESSAGE", "initData");

        // Also called after a search result, so the view always reflects the current phones,
        // contacts and typed text.
        recipientView.initializeRecipientView(phones, contacts, null, Gravity.TOP, searchText);
    }



    @Override
    public void onPopupDismissed() {

    }

    @Override
    public void onContactChanged() {
        LOGGER.d(Pair.create("CreateThreadActivity", "onContactRefresh"), "MESSAGE", "Call to refresh contact list");
        // The view is refreshed before its pair is read, so the pair reflects the latest change;
        // first holds phones and second holds contacts.
        recipientView.refreshRecipients();

        //get returned data
        Pair pairPhonesContacts = recipientView.getPairRecipientsGroups();
        ArrayList<PhoneItem> alPhones = new ArrayList<>();
        ArrayList<ContactItem> alContacts = new ArrayList<>();
        // A null pair leaves both lists empty.
        if (pairPhonesContacts != null) {
            alPhones = (ArrayList<PhoneItem>) pairPhonesContacts.first;
            alContacts = (ArrayList<ContactItem>) pairPhonesContacts.second;
        }
        phones = DialogHelper.toArrayList(alPhones);
        contacts = DialogHelper.toArrayList(alContacts);
        updateConfirmButton();
    }

    @Override
    public void onGroupNameChanged(@NonNull CharSequence s) {
        searchText = s.toString();
        updateConfirmButton();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_create_thread_action_search) {
            // Opens the search with the current selection; its result comes back through
            // onActivityResult.
            DialogHelper.openRecipientSearch(this, null, contacts, phones);
        }

        // Returns true for every item, after the base class has handled it.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        LOGGER.d(Pair.create("CreateThreadActivity", "onPrepareOptionsMenu"), "MESSAGE", "Preparing action Menu in tool bar");
        // The menu passed in is cleared and inflated again each time the menu is prepared.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_thread, menu);
        return true;
    }

    public void onGroupSwitchChanged(boolean isGroupSelected) {
        LOGGER.d(Pair.create("CreateThreadActivity", "onSwitch"), "MESSAGE", "isGroupSelected : " + isGroupSelected);
        updateConfirmButton();
    }

    public final void updateConfirmButton() {
        boolean showConfirmButton = false;
        boolean isGroupSelected = recipientView.getGroupSwitchView().isGroupSelected();
        // && binds tighter than ||, so this reads as "phones non-empty or contacts non-empty",
        // with a null list treated as empty.
        if (phones != null && !phones.isEmpty() || contacts != null && !contacts.isEmpty()) {
            showConfirmButton = true;
        }
        // Example: one phone chosen with the group switch on and no name typed gives a disabled
        // button; typing "Team" enables it. With the switch off, the name does not matter.
        if (isGroupSelected && StringUtils.isEmpty(searchText)) {
            showConfirmButton = false;
        }


        confirmFab.setEnabled(showConfirmButton);
        // Alpha 1 marks the enabled state and 0.4 the disabled one, matching the initial state set
        // in initView.
        confirmFab.setAlpha(showConfirmButton ? 1f : 0.4f);

    }

    public CreateConversationCallback createConversationCallback = new CreateConversationCallback() {
        @Override
        public void onCompletion(@NonNull ThreadItem thread) {
            LOGGER.d(Pair.create("CreateThreadActivity", "mCreateConversationCallback"), "MESSAGE", "onCompletion | thread id  " + thread.getId());
            // The result reuses the activity's own launch intent, so the extras it arrived with go
            // back too, along with the entrance type, the thread id and the new-group flag.
            Intent intent = getIntent();
            intent.putExtra("ENTRANCE_TYPE", 5);
            intent.putExtra("data_thread", thread.getId());
            intent.putExtra("is_new_group_conversation", true);
            setResult(RESULT_OK, intent);
            finish();

        }

        @Override
        public void onError(@NonNull MessagingError e) {
            // Failure is only logged; the activity stays open and the selection is kept.
            MessagingError error = (MessagingError) e;
            LOGGER.w(Pair.create("CreateThreadActivity", "mCreateConversationCallback"), "MESSAGE", "onError |" + error.getMessage());
        }
    };


}
