/*
 * Shows one contact's details: a header with picture and availability icon, then phone, email,
 * position, company, status and supervisor level, with buttons to message, call, email, locate the
 * contact and open its media or groups. The contact comes in as an intent extra. refreshData
 * reloads it through loadContact, which picks the phone number to use and redraws the views
 * through refreshContactViews. When the cached details are older than the contact manager's
 * lifetime, loadContact also asks the server for fresh details, which come back through onComplete
 * and re-enter loadContact. The chosen phoneItem is the shared state that decides call-button and
 * geolocation visibility, the technical connection-status query and the target of every call
 * action. Call actions go through openCallOptionDialog, which runs the only available option
 * directly or offers a list, and handleSelectedCallOption starts the matching call kind.
 */
package com.dormeren.smartms.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.constant.DialogOptionsEnum;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.account.settings.STWUserCustomStatusCallback;
import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.ContactsError;
import com.dormeren.smartms.lib.core.api.contact.STWContactDetailsCallback;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactUpdateListener;
import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.STWDispatcherStatusListener;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.ActionMenuOptionView;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import logging.LogHelper;
import app.main.core.lib.feature.common.dialog.DialogHelper;
import events.MainEvent;
import app.main.core.ui.activity.AllMediaClickListener;
import call.channel.actions.CallClickListener;
import app.contact.ConnectionStatusCallback;
import app.main.core.ui.activity.DispatcherStatusListenerImpl;
import app.main.core.ui.activity.ExternalCallCallback;
import app.geolocation.map.GeolocationClickListener;
import app.main.core.ui.activity.GroupClickListener;
import app.main.core.ui.activity.ImageClickListener;
import app.main.core.ui.activity.NavigationClickListener4;
import app.main.core.ui.activity.NewMessageClickListener;
import app.main.core.ui.activity.SendEmailClickListener;
import app.main.core.ui.activity.VideoStreamingCallback;
import app.main.core.ui.call.CellularCallHelper;
import app.process.util.ProcessQueryHelper;
import app.client.core.util.CallLauncher;
import app.util.VoipCallUtil;
import app.client.core.util.ContactIconUtils;
import app.util.ContactUtil;
import app.util.ViewHelper;
import app.main.core.util.MarkerBitmapUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The three interfaces deliver server contact details (onComplete and onError), custom status
 * changes and contact list updates. onCreate registers this activity with each singleton manager,
 * and onDestroy removes every registration, so the managers no longer hold or call a destroyed
 * screen.
 */
public class ContactBusinessDetailActivity extends BaseActivity implements STWContactDetailsCallback, STWUserCustomStatusCallback, STWContactUpdateListener {

    /**
     * View references bound by findViewById in onCreate and written by loadContact and
     * refreshContactViews; they stay null until onCreate has set the content view and run the
     * lookups.
     */
    public BezelImageView contactImage;
    public ImageView newMessageButton;
    public ImageView callButton;
    public ImageView sendEmailButton;
    public ImageView geolocationButton;
    public CustomFontTextView phoneNumberText;
    public LinearLayout emailContainer;
    public CustomFontTextView emailText;
    public CustomFontTextView positionText;
    public CustomFontTextView companyNameText;
    public CustomFontTextView statusText;
    public LinearLayout supervisorContainer;
    public CustomFontTextView supervisorLevelText;
    public ActionMenuOptionView allMediaView;
    public ActionMenuOptionView groupView;
    public LinearLayout statusContainer;
    /**
     * Search text from the launching screen; when non-empty, loadContact highlights it in the
     * phone, email, position and company texts. It stays null when the extra is absent.
     */
    public String searchContent = null;
    /**
     * Contact on screen, first taken from the intent extra and then replaced by every non-null
     * contact passed to loadContact, including server replies. If the extra is missing it stays
     * null, and loadContact and refreshContactViews return early.
     */
    public ContactItem contactItem = null;
    /**
     * Read from the intent; it only decides whether the add-contact toolbar action is visible.
     */
    public boolean addContact = false;
    public LinearLayout headerContainer;
    public CustomFontTextView statusLabel;
    public CustomFontTextView phoneLabel;
    public CustomFontTextView emailLabel;
    public CustomFontTextView supervisorIconText;
    /**
     * Phone number that loadContact picked for the contact. Nothing clears it between loads, so
     * when a reload finds no matching phone the previous choice stays. While it is null, calling,
     * geolocation and status queries are all skipped.
     */
    public PhoneItem phoneItem;
    /**
     * Pending server request for contact details started by loadContact. It is cancelled before
     * each refreshData reload, when the request reports an error and when the screen is destroyed.
     */
    public AsyncTask contactDetailsTask;
    /**
     * Conversation id passed in by the caller. If absent, loadContact fills it from the company
     * conversation with the chosen server-pushed number, and it stays null when no such
     * conversation exists.
     */
    public String currentThreadId;
    public AppCompatImageView availabilityIcon;
    /**
     * Main-thread handler for the delayed technical status refresh. Setting it to null, as
     * onDestroy and a feature-disable event do, drops pending posts and also makes
     * scheduleTechnicalStatusRefresh post nothing for the rest of this activity's life.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Kept in a field because unregistering in onDestroy needs the same instance that onCreate
     * registered.
     */
    public STWDispatcherStatusListener dispatcherStatusListener = new DispatcherStatusListenerImpl(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1822: contact selection request
        if (requestCode == 1822) {
            LogHelper.logValue("request code is : SELECT_CONTACT_REQUEST_CODE - resultCode = ", resultCode,
                    STWLoggerHelper.LOGGER, Pair.create("ContactBusinessDetailActivity", "onActivityResult"), "CONTACT");
            // The result is forwarded and the screen closes only when extras came back. A
            // cancelled or empty selection with null data or no extras leaves this screen open.
            if (null != data && null != data.getExtras()) {
                setResult(resultCode, data);
                finish();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_business_detail);

        STWLoggerHelper.LOGGER.i(Pair.create("ContactBusinessDetailActivity", "onCreate"), "CONTACT", "Contact business detail activity is created");

        Toolbar toolbar = findViewById(R.id.contact_detail_toolbar);
        // The toolbar must become the action bar before getSupportActionBar is used below, and
        // before refreshContactViews sets its title during the first load.
        setSupportActionBar(toolbar);

        Drawable backArrowDrawable = ContextCompat.getDrawable(this, R.drawable.ic_back_icon);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(backArrowDrawable);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new NavigationClickListener4(this));

        // Views are bound before any listener is attached and before refreshData, which writes to
        // them.
        contactImage = findViewById(R.id.contact_details_image);
        availabilityIcon = findViewById(R.id.recipient_item_availability_icon);
        phoneNumberText = findViewById(R.id.phone_number_contact_details);
        newMessageButton = findViewById(R.id.contact_details_new_message);
        callButton = findViewById(R.id.contact_details_call);
        sendEmailButton = findViewById(R.id.contact_details_send_email);
        geolocationButton = findViewById(R.id.contact_details_geolocation);
        statusContainer = findViewById(R.id.contact_business_detail_status_container);
        statusText = findViewById(R.id.activity_contact_business_detail_status);
        emailContainer = findViewById(R.id.contact_business_detail_email_container);
        emailText = findViewById(R.id.email_adress_contact_details);
        positionText = findViewById(R.id.position_contact_details);
        companyNameText = findViewById(R.id.company_name_contact_details);
        videoStreamingBar = findViewById(R.id.video_streaming_header_bar);
        supervisorContainer = findViewById(R.id.contact_business_detail_supervisor_container);
        supervisorIconText = findViewById(R.id.group_detail_business_user_supervisor_icon);
        supervisorLevelText = findViewById(R.id.group_detail_business_user_supervisor_level);
        allMediaView = findViewById(R.id.contact_business_detail_all_media_view);
        groupView = findViewById(R.id.contact_business_detail_group_view);
        headerContainer = findViewById(R.id.header_container_detail_contact);
        statusLabel = findViewById(R.id.activity_contact_business_detail_status_label);
        phoneLabel = findViewById(R.id.phone_number_contact_details_label);
        emailLabel = findViewById(R.id.email_address_contact_details_label);

        // Extras are read before refreshData so the first loadContact sees the passed contact,
        // search text and thread id. Every extra is optional: a missing intent or bundle leaves
        // the field defaults in place.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                contactItem = bundle.getParcelable("extra_contact_item");
                addContact = bundle.getBoolean("extra_add_contact", false);
                searchContent = bundle.getString("extraSearchContentDetailContact");
                currentThreadId = bundle.getString("current_thread_id");
            }
        }

        sendEmailButton.setOnClickListener(new SendEmailClickListener(this));
        callButton.setOnClickListener(new CallClickListener(this));
        geolocationButton.setOnClickListener(new GeolocationClickListener(this));
        newMessageButton.setOnClickListener(new NewMessageClickListener(this));
        allMediaView.setOnClickListener(new AllMediaClickListener(this));
        groupView.setOnClickListener(new GroupClickListener(this));
        contactImage.setOnClickListener(new ImageClickListener(this));

        // Registrations are grouped here and removed together in onDestroy; any manager callback
        // that arrives after this point can trigger a reload.
        STWGeolocationManager.getInstance().registerDispatcherStatusListener(dispatcherStatusListener);
        STWAccountSettings.getInstance().registerToUserCustomStatus(this);
        STWContactManager.getInstance().registerContactListUpdatesListener(this);
        // First load: draws the cached contact, sets call-button visibility and starts the
        // technical status query.
        refreshData();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.contact_business_detail_menu, menu);
        MenuItem addContactAction = menu.findItem(R.id.contact_detail_menu_add_action);
        // The add action shows only when the launcher asked for it. Even when it is visible,
        // onOptionsItemSelected still needs a chosen phone before it opens the add dialog.
        addContactAction.setVisible(addContact);
        return true;
    }

    @Override
    public void onDestroy() {

        STWLoggerHelper.LOGGER.i(Pair.create("ContactBusinessDetailActivity", "onDestroy"), "CONTACT", "Contact business detail screen is destroyed");
        // The details request and every pending handler post are cancelled before the listeners
        // are released. The handler is then dropped, so a late scheduleTechnicalStatusRefresh
        // posts nothing.
        if (contactDetailsTask != null) {
            contactDetailsTask.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        STWGeolocationManager.getInstance().unregisterDispatcherStatusListener(dispatcherStatusListener);
        STWAccountSettings.getInstance().unregisterToUserCustomStatus(this);
        STWContactManager.getInstance().unregisterContactListUpdatesListener(this);
        super.onDestroy();
    }

    @Override
    public void onError(@NonNull ContactsError error) {
        ContactsError contactsError = (ContactsError) error;
        STWLoggerHelper.LOGGER.d(Pair.create("ContactBusinessDetailActivity", "onError"), "CONTACT", "error getting contact business detail : " + contactsError.getMessage());
        // A failure only logs and cancels the task; the screen keeps showing the cached contact.
        if (contactDetailsTask != null) {
            contactDetailsTask.cancel(true);
        }
    }

    /**
     * A null result is ignored by loadContact, so the cached contact stays on screen. A non-null
     * result replaces contactItem and redraws the whole screen.
     */
    @Override
    public void onComplete(@Nullable ContactItem object) {
        STWLoggerHelper.LOGGER.d(Pair.create("ContactBusinessDetailActivity", "onSuccess"), "CONTACT", "onSuccess : get contact business detail");
        loadContact(object);
    }

    @Override
    public void onMainEventReceived(@Nullable MainEvent event) {
        if (event == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ContactBusinessDetailActivity", "onMainEventReceived"), "MESSAGE", "event is null, abort event received");
            return;
        }
        int action = event.action;
        LogHelper.logValue("event received with action = ", action, STWLoggerHelper.LOGGER,
                Pair.create("ContactBusinessDetailActivity", "onMainEventReceived"), "MESSAGE");
        Object data = event.data;
        // 2101: the technical-disconnected feature was switched on or off
        if (2101 == action) {
            STWLoggerHelper.LOGGER.d(Pair.create("ContactBusinessDetailActivity", "onMainEventReceived"), "VOIP", "Observer : TECHNICAL_DISCONNECTED_FEATURE_CHANGED");
            // A missing flag makes the event a no-op. The data must be a Boolean; any other type
            // throws ClassCastException at the unboxing cast.
            if (data == null) {
                return;
            }
            boolean featureEnabled = (Boolean) data;
            // Turning the feature off stops further periodic status queries and redraws from
            // contactItem, which restores the stored availability icon. Turning it on asks the
            // server once. After an off event the handler stays null, so a later on event still
            // queries once, but scheduleTechnicalStatusRefresh no longer posts anything.
            if (!featureEnabled) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
                refreshContactViews();
            } else {
                refreshTechnicalStatus();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        STWLoggerHelper.LOGGER.i(Pair.create("ContactBusinessDetailActivity", "onResume"), "CONTACT", "Contact business detail screen is displayed");
    }

    /**
     * Subscriber-list, single-contact and local-contact changes each trigger a full reload through
     * refreshData, which also cancels any request still running.
     */
    @Override
    public void onSubscriberListUpdated() {
        refreshData();
    }

    /**
     * Deletions are ignored here, so the screen keeps showing the contact even if it was removed
     * from the organisation.
     */
    @Override
    public void onSubscribersDeletedFromOrganisation(@NonNull List<String> deletedContactsIds) {
    }

    @Override
    public void onUserCustomStatusChanged(@NonNull String customStatus) {
        STWLoggerHelper.LOGGER.i(Pair.create("ContactBusinessDetailActivity", "onUserCustomStatusChanged"), "APPLICATION", "custom status changed");
        // This replaces the shown status text with the custom status received, only when the
        // contact shown is the logged-in user.
        PhoneItem userPhone = STWAccountSettings.getInstance().getUserPhone(this);
        if (phoneItem != null && phoneItem.equals(userPhone)) {
            statusText.setText(customStatus);
        }
    }

    /**
     * The changed number isn't compared with this contact, so an update to any single contact
     * reloads this screen.
     */
    @Override
    public void onSingleContactsUpdated(@NonNull String phoneNumber) {
        refreshData();
    }

    @Override
    public void onLocalContactUpdated() {
        refreshData();
    }

    /**
     * Group changes don't redraw anything; the group entry follows contactItem's contact ids at
     * the next refresh.
     */
    @Override
    public void onGroupListUpdated() {

    }

    /**
     * Stores the contact, picks phoneItem, redraws the views, highlights the search text and, if
     * the cached details are stale, starts a server request whose reply re-enters here through
     * onComplete. Null input returns at once and leaves every field unchanged.
     */
    public final void loadContact(ContactItem contact) {
        if (contact == null) {
            return;
        }
        this.contactItem = contact;

        // The user's own number is needed below to hide the call button for a matching phone.
        PhoneItem userPhone = STWAccountSettings.getInstance().getUserPhone(getApplicationContext());

        // Server-pushed contacts use their first server-pushed phone, and contacts of type 1 use
        // their first phone whose mgm type is 1. Any other contact keeps phoneItem as it was.
        if (contactItem != null && contactItem.isPushedFromServer()) {
            List<PhoneItem> phones = LogHelper.logAndGetContactManager("ContactBusinessDetailActivity", "handlePhoneContact",
                    STWLoggerHelper.LOGGER, "CONTACT", "Contact is pushed from server").getContactPhones(getApplicationContext(), contactItem);
            if (phones != null && !phones.isEmpty()) {
                for (PhoneItem element : phones) {
                    if (element.isPushedFromServer()) {
                        phoneItem = element;
                        // The thread id is looked up only when none was passed in and the number
                        // is non-empty; the first server-pushed phone found decides it.
                        if (StringUtils.isEmpty(currentThreadId) && !StringUtils.isEmpty(phoneItem.getInternationalNumber())) {
                            ThreadItem threadItem = STWMessagingManager.getInstance().getCompanyConversationByRecipientNumber(this, phoneItem.getInternationalNumber());
                            if (null != threadItem) {
                                currentThreadId = threadItem.getId();
                            }
                        }
                        phoneNumberText.setText(phoneItem.getInternationalNumber());

                        // The button is hidden for the user's own number or a phone of type 1.
                        // This step only hides; when refreshData is the caller, it sets the final
                        // visibility right after.
                        if (userPhone != null && (userPhone.equals(element) || 1 == element.getType())) {
                            callButton.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            } else {

                STWLoggerHelper.LOGGER.w(Pair.create("ContactBusinessDetailActivity", "handlePhoneContact"), "CONTACT", "Phones list is null or empty for the current contact");
            }
        } else if (contactItem != null && contactItem.getType() == 1) {
            List<PhoneItem> phones = LogHelper.logAndGetContactManager("ContactBusinessDetailActivity", "handlePhoneContact",
                    STWLoggerHelper.LOGGER, "CONTACT", "Contact type is MGM").getContactPhones(getApplicationContext(), contactItem);
            if (phones != null && !phones.isEmpty()) {
                for (PhoneItem element : phones) {
                    if (element.getMgmType() == 1) {
                        phoneItem = element;
                        phoneNumberText.setText(phoneItem.getInternationalNumber());
                        // In this branch only the user's own number hides the call button; the
                        // phone type is not checked.
                        if (userPhone != null && userPhone.equals(element)) {
                            callButton.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
                // Because phoneItem isn't reset beforehand, this warning fires only when no phone
                // has been chosen on this screen at all.
                if (phoneItem == null) {
                    STWLoggerHelper.LOGGER.w(Pair.create("ContactBusinessDetailActivity", "handlePhoneContact"), "CONTACT", "PhoneItem is Null");
                }
            } else {

                STWLoggerHelper.LOGGER.w(Pair.create("ContactBusinessDetailActivity", "handlePhoneContact"), "CONTACT", "Phones list is null or empty for the current contact");
            }
        }

        // The redraw runs after phoneItem is chosen because refreshContactViews calls
        // updateGeolocationVisibility, which reads it.
        refreshContactViews();

        DefaultContactIconResources defaultContactIcons = ContactUtil.getDefaultIconResources(this);
        // The picture load is passed the activity lifecycle, and the default icons from
        // ContactUtil are handed over with it.
        STWContactManager.getInstance().loadContactPicture(this, getLifecycle(), contactImage, contactItem, defaultContactIcons);

        // Highlighting runs after refreshContactViews has set the texts; a setText after this
        // point would replace the highlighted text.
        if (!StringUtils.isEmpty(searchContent)) {
            int phoneSearchDepth = 3;
            int firstDigitsSearchDepth = 2;
            int firstDepth = 3;
            int lastDepth = 3;
            ViewHelper.highlightMatch(phoneNumberText, searchContent, getApplicationContext(), phoneSearchDepth, -1);
            ViewHelper.highlightMatch(emailText, searchContent, getApplicationContext(), firstDigitsSearchDepth, -1);
            ViewHelper.highlightMatch(positionText, searchContent, getApplicationContext(), firstDepth, -1);
            ViewHelper.highlightMatch(companyNameText, searchContent, getApplicationContext(), lastDepth, -1);
        }

        // The timestamp string is treated as milliseconds since the epoch. An empty value counts
        // as 0, so diff equals the current time and the request always runs. A non-numeric value
        // makes Long.valueOf throw NumberFormatException.
        String lastUpdateStr = contactItem.getLastLocalUpdate();
        long lastUpdateTime = 0L;
        if (!StringUtils.isEmpty(lastUpdateStr)) {
            lastUpdateTime = Long.valueOf(lastUpdateStr);
        }
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastUpdateTime;
        long lifeTime = STWContactManager.getInstance().getContactDetailCacheLifeTime(this);
        // The lifetime is compared in seconds. With a lifetime of 3600 and a last update 600000 ms
        // ago, diff is 600 s and no request is made; at 3600000 ms ago it reaches 3600 s and the
        // request starts. Without a chosen phone, no request is made.
        if (TimeUnit.MILLISECONDS.toSeconds(diff) >= lifeTime && phoneItem != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("ContactBusinessDetailActivity", "displayContactDetails"), "CONTACT", "get contact details from server");
            String phoneNumber = phoneItem.getInternationalNumber();
            // The returned task is kept so refreshData, onError and onDestroy can cancel it.
            contactDetailsTask = LogHelper.logAndGetContactManager("ContactBusinessDetailActivity", "handleUpdateContactDetailsFromServer",
                    STWLoggerHelper.LOGGER, "CONTACT", "get Contact details").getContactDetails(this, phoneNumber, ContactBusinessDetailActivity.this);
        }
    }

    /**
     * The button shows only when a phone is chosen, it isn't hidden, geolocation is allowed and
     * the phone type isn't 1; any failing check hides it. refreshContactViews calls this, and
     * refreshData calls it again.
     */
    public final void updateGeolocationVisibility() {
        boolean isGeolocationAllowed = MarkerBitmapUtils.isGeolocationAllowed(this);
        boolean isMGM = phoneItem != null && 1 == phoneItem.getType();
        geolocationButton.setVisibility(phoneItem == null || phoneItem.isHidden() || !isGeolocationAllowed || isMGM ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        STWLoggerHelper.LOGGER.d(Pair.create("ContactBusinessDetailActivity", "onOptionsItemSelected"), "CONTACT", "Menu item clicked on tool bar");
        // The add dialog gets a one-element list with the chosen phone and null for the other two
        // arguments; without a phone only a warning is logged. Every click, this one included,
        // still goes to super, whose result is returned.
        if (menuItem.getItemId() == R.id.contact_detail_menu_add_action) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactBusinessDetailActivity", "onOptionsItemSelected"), "CONTACT", "Add contact button is pressed");
            if (phoneItem != null) {
                ArrayList<PhoneItem> phoneList = new ArrayList<>();
                phoneList.add(phoneItem);
                DialogHelper.showAddContactDialog(this, null, null, phoneList);
            } else {
                STWLoggerHelper.LOGGER.w(Pair.create("ContactBusinessDetailActivity", "onOptionsItemSelected"), "CONTACT", "mPhoneItem is null");
            }

        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Posts one refreshTechnicalStatus run 120000 ms (two minutes) later, only if
     * disconnected-user display is allowed and the handler hasn't been dropped. Each call adds
     * another post and doesn't remove earlier ones.
     */
    public void scheduleTechnicalStatusRefresh() {
        STWAccountSettings accountSettings = STWAccountSettings.getInstance();
        if (accountSettings.isDisplayDisconnectedUsersAllowed(this) && handler != null) {
            int interval = 120000;
            STWLoggerHelper.LOGGER.d(Pair.create("ContactBusinessDetailActivity", "updateContactTechnicalStatusFromServer"), "CONTACT", " get contact connection status after = " + interval + " s");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshTechnicalStatus();
                }
            }, interval);
        }
    }

    /**
     * Asks the server for the chosen phone's connection status; the answer goes to
     * ConnectionStatusCallback, bound to this activity's lifecycle. Nothing is sent when the
     * setting is off, no phone is chosen or its number is null.
     */
    public void refreshTechnicalStatus() {
        STWAccountSettings accountSettings = STWAccountSettings.getInstance();
        if (!accountSettings.isDisplayDisconnectedUsersAllowed(this)) {
            STWLoggerHelper.LOGGER.w(Pair.create("ContactBusinessDetailActivity", "handelUpdateContactTechnicalDisconnectedStatus"), "CONTACT", "isDisplayDisconnectedUsersAllowed not allowed");
            return;
        }
        if (phoneItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ContactBusinessDetailActivity", "handelUpdateContactTechnicalDisconnectedStatus"), "CONTACT", "mPhoneItem is null");
            return;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("ContactBusinessDetailActivity", "handelUpdateContactTechnicalDisconnectedStatus"), "CONTACT", "isDisplayDisconnectedUsersAllowed get contact technical disconnected status");
        String recipient = phoneItem.getInternationalNumber();
        if (recipient == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ContactBusinessDetailActivity", "handelUpdateContactTechnicalDisconnectedStatus"), "CONTACT", "recipient is null");
            return;
        }
        LogHelper.logAndGetContactManager("ContactBusinessDetailActivity", "handleUpdateContactDetailsFromServer",
                STWLoggerHelper.LOGGER, "CONTACT", "get ContactConnectionStatusFromServer")
                .getSubscriberConnectionStatus(getLifecycle(), recipient, new ConnectionStatusCallback(this));
    }

    /**
     * Redraws every contact-derived view from contactItem alone; it changes neither phoneItem nor
     * the call button. A null contact only logs and leaves the views as they were.
     */
    public void refreshContactViews() {
        if (contactItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ContactBusinessDetailActivity", "handleDetailsContact"), "SETTINGS", "current contact is null ");
            return;
        }
        int drawableIconResId = 0;
        int contactColor = 0;
        // Guest contacts get the guest header and the external user color. Others take the theme's
        // button-icon color, with colorButtonIcons as fallback. That one color tints both action
        // rows and all three labels.
        if (contactItem.isGuest()) {
            headerContainer.setBackgroundResource(R.drawable.shape_contact_detail_guest);
            contactColor = ContextCompat.getColor(this, R.color.externalUserColor);
        } else {
            headerContainer.setBackgroundResource(R.drawable.shape_contact_detail);
            contactColor = ProcessQueryHelper.resolveThemeColor(this, R.attr.smColorButtonIcons, R.color.colorButtonIcons);
        }
        allMediaView.setColor(contactColor);
        groupView.setColor(contactColor);
        statusLabel.setTextColor(contactColor);
        phoneLabel.setTextColor(contactColor);
        emailLabel.setTextColor(contactColor);

        String currentDisplayName = STWContactManager.getInstance().getDisplayNameForContactItem(this, contactItem);
        // An empty display name keeps whatever title the bar already shows.
        if (!StringUtils.isEmpty(currentDisplayName)) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(currentDisplayName);
            }
        }
        // The status text comes from contactItem, so any redraw replaces a custom status written
        // by onUserCustomStatusChanged until that callback fires again.
        if (StringUtils.isEmpty(contactItem.getStatus())) {
            statusContainer.setVisibility(View.GONE);
        } else {
            statusContainer.setVisibility(View.VISIBLE);
            statusText.setText(contactItem.getStatus());
        }

        // The email button and row are hidden whenever the is_acm resource is true, whatever the
        // contact's email.
        boolean isACM = getResources().getBoolean(R.bool.is_acm);
        newMessageButton.setVisibility(View.VISIBLE);
        if (isACM || StringUtils.isEmpty(contactItem.getEmail())) {
            sendEmailButton.setVisibility(View.GONE);
            emailContainer.setVisibility(View.GONE);
        } else {
            sendEmailButton.setVisibility(View.VISIBLE);
            emailContainer.setVisibility(View.VISIBLE);
            emailText.setText(contactItem.getEmail());
        }

        if (StringUtils.isEmpty(contactItem.getPosition())) {
            positionText.setVisibility(View.GONE);
        } else {
            positionText.setVisibility(View.VISIBLE);
            positionText.setText(contactItem.getPosition());
        }

        if (StringUtils.isEmpty(contactItem.getCompanyName())) {
            companyNameText.setVisibility(View.GONE);
        } else {
            companyNameText.setVisibility(View.VISIBLE);
            companyNameText.setText(contactItem.getCompanyName());
        }

        long wtSupervisoryMaxLevel = STWCallManager.getInstance().getOrganizationPriorityMaxLevels(this);
        STWLoggerHelper.LOGGER.d(Pair.create("ContactBusinessDetailActivity", "handleDetailsContact"), "SETTINGS", "wtSupervisoryMaxLevel = " + wtSupervisoryMaxLevel);
        // The supervisor row needs both a non-zero contact priority and a non-zero organisation
        // max level. With max level 1 it shows the single-level text and the mic icon without a
        // number. Otherwise, for example priority 2 with max level 3, the icon text is "2" and the
        // label is formatted with 2.
        if (contactItem.getPriority() == 0 || wtSupervisoryMaxLevel == 0) {
            supervisorContainer.setVisibility(View.GONE);
        } else {
            supervisorContainer.setVisibility(View.VISIBLE);

            if (wtSupervisoryMaxLevel == 1) {
                supervisorLevelText.setText(R.string.wt_supervisory_one_level);
                supervisorIconText.setText("");
                supervisorIconText.setBackgroundResource(R.drawable.wt_supervisor_level_with_mic);
            } else {
                supervisorLevelText.setText(getString(R.string.wt_supervisory_more_than_one_level, contactItem.getPriority()));
                supervisorIconText.setText(String.valueOf(contactItem.getPriority()));
                supervisorIconText.setBackgroundResource(R.drawable.wt_supervisor_level_primary_color);
            }
        }

        updateGeolocationVisibility();

        // The group entry shows only when the contact has contact ids.
        if (StringUtils.isEmpty(contactItem.getContactIds())) {
            groupView.setVisibility(View.GONE);
        } else {
            groupView.setVisibility(View.VISIBLE);
        }

        // The availability icon applies only to server-pushed contacts, and its cases are checked
        // in order: reachability 0 wins over a disconnected user, which wins over availability. A
        // connected user with availability allowed shows 0 as available and 1 as unavailable, and
        // any other value hides the icon.
        if (contactItem.isPushedFromServer()) {
            STWAccountSettings accountSettings = STWAccountSettings.getInstance();
            boolean isUserAvailabilityAllowed = accountSettings.isUserAvailabilityAllowed(this);
            boolean userConnected = contactItem.isUserConnected();
            int availabilityReachability = contactItem.getUserReachability();
            if (availabilityReachability == 0) {
                availabilityIcon.setVisibility(View.VISIBLE);
                drawableIconResId = R.drawable.ic_non_authenticated_user_icon;
            } else if (!userConnected) {
                availabilityIcon.setVisibility(View.VISIBLE);
                drawableIconResId = R.drawable.ic_user_status_disconnected;
            } else {
                if (isUserAvailabilityAllowed) {
                    if (contactItem.getUserAvailability() == 0) {
                        availabilityIcon.setVisibility(View.VISIBLE);
                        drawableIconResId = R.drawable.ic_user_status_available;
                    } else if (1 == contactItem.getUserAvailability()) {
                        availabilityIcon.setVisibility(View.VISIBLE);
                        drawableIconResId = R.drawable.ic_user_status_unavailable;
                    } else {
                        availabilityIcon.setVisibility(View.GONE);
                    }
                } else {
                    availabilityIcon.setVisibility(View.GONE);
                }
            }
        } else {
            availabilityIcon.setVisibility(View.GONE);
        }
        // drawableIconResId stays 0 on every branch that hides the icon, and setImageResource(0)
        // leaves the view with no drawable.
        availabilityIcon.setImageResource(drawableIconResId);
    }

    /**
     * Starts a VoIP call to one participant with the media type chosen in
     * handleSelectedCallOption: 1, 2 or 4. Priority starts at 2. For example, a video call (2) to
     * a number in emergency state goes out at 4, while a walkie-talkie call (4) keeps 2 even in
     * emergency.
     */
    public final void startCall(PhoneItem participant, ArrayList<ContactItem> contactsList, final int wantedMediaType) {
        String phoneNumber = participant != null ? participant.getInternationalNumber() : null;
        int callPriority = 2;
        final boolean isInEmergency = STWEmergencyManager.getInstance().isPhoneInEmergencyState(this, phoneNumber);
        final boolean isVoiceOrVideoCall = (wantedMediaType == 1) || (wantedMediaType == 2);
        // voice and video calls to a contact in emergency state get the raised priority
        if (isVoiceOrVideoCall && isInEmergency) {
            callPriority = 4;
        }

        // On success, the call screen opens with the same media type and the launched call's
        // session id; a null call opens nothing. On error, its code is passed to
        // VoipCallUtil.handleLaunchVoIPCallFailed.
        CallLauncher.startVoipCall(this, java.util.Collections.singletonList(participant), null, wantedMediaType, null, false, false, false,
                true, false, false, false, true, callPriority, false, new CompletionCallback() {
                    @Override
                    public void onCompletion(STWVCall item) {
                        if (item != null) {
                            VoipCallUtil.startCallScreen(ContactBusinessDetailActivity.this, wantedMediaType, item.getSessionIdentifier(), false, true, false);
                        }
                    }

                    @Override
                    public void onError(CallError error) {
                        CallError callError = (CallError) error;
                        VoipCallUtil.handleLaunchVoIPCallFailed(callError.getCode(), ContactBusinessDetailActivity.this);
                    }
                });

    }

    /**
     * Options are matched by option id, and which indexes into dialogOptionsList, so it must lie
     * within the list. Free call, walkie-talkie and video start VoIP calls with media types 1, 4
     * and 2, and a cellular call goes through CellularCallHelper.
     */
    public void handleSelectedCallOption(@NonNull final PhoneItem phoneItem, @NonNull final List<DialogOptionsEnum> dialogOptionsList, int which) {
        DialogOptionsEnum selectedItem = dialogOptionsList.get(which);
        if (selectedItem.getOptionId() == DialogOptionsEnum.FREE_CALL.getOptionId()) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactBusinessDetailActivity", "handleSelectedCallOptions"), "CONTACT", "Free call item is pressed");
            startCall(phoneItem, null, 1);
        } else if (selectedItem.getOptionId() == DialogOptionsEnum.WALKIE_TALKIE.getOptionId()) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactBusinessDetailActivity", "handleSelectedCallOptions"), "CONTACT", "Walkie-Talkie item is pressed");
            startCall(phoneItem, null, 4);
        } else if (selectedItem.getOptionId() == DialogOptionsEnum.VIDEO_CALL.getOptionId()) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactBusinessDetailActivity", "handleSelectedCallOptions"), "CONTACT", "Video call item is pressed");
            startCall(phoneItem, null, 2);
        } else if (selectedItem.getOptionId() == DialogOptionsEnum.CELLULAR_CALL.getOptionId()) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactBusinessDetailActivity", "handleSelectedCallOptions"), "CONTACT", "Cellular call item is pressed");
            CellularCallHelper.startCellularCall(ContactBusinessDetailActivity.this, phoneItem);
        }
        // This chain is separate from the first, so its final else also runs after free,
        // walkie-talkie, video and cellular choices and logs its line after them.
        if (selectedItem.getOptionId() == DialogOptionsEnum.VIDEO_STREAMING.getOptionId()) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactBusinessDetailActivity", "handleSelectedCallOptions"), "CONTACT", "Video streaming item is pressed");
            // Streaming gets a one-element participant list and an empty second list.
            ArrayList<PhoneItem> participantList = new ArrayList<>();
            participantList.add(phoneItem);

            CallLauncher.startVideoStreaming(ContactBusinessDetailActivity.this, participantList, new ArrayList<>(), new VideoStreamingCallback(ContactBusinessDetailActivity.this));

        } else if (selectedItem.getOptionId() == DialogOptionsEnum.EXTERNAL_CALL.getOptionId()) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactBusinessDetailActivity", "handleSelectedCallOptions"), "CONTACT", "External call item is pressed");
            // An external call uses the chosen number and reports through ExternalCallCallback.
            if (phoneItem != null) {
                CallLauncher.startExternalCall(ContactBusinessDetailActivity.this, phoneItem.getInternationalNumber(), true, false, new ExternalCallCallback(ContactBusinessDetailActivity.this));
            }
        } else if (selectedItem.getOptionId() == DialogOptionsEnum.CONFERENCE_CALL.getOptionId()) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactBusinessDetailActivity", "handleSelectedCallOptions"), "CONTACT", "Conference call item is pressed");
            ArrayList<PhoneItem> participantList = new ArrayList<>();
            participantList.add(phoneItem);

            // Conference opens VoipSearchActivity with this phone as the starting participant
            // list, together with mode 8 and call type 6 extras.
            Intent displayListIntent = new Intent(ContactBusinessDetailActivity.this, VoipSearchActivity.class);
            displayListIntent.putParcelableArrayListExtra("data_voip_participant_list", participantList);
            displayListIntent.putExtra("contact_select_mode", 8);
            displayListIntent.putExtra("call_type", 6);
            startActivity(displayListIntent);
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactBusinessDetailActivity", "handleSelectedCallOptions"), "CONTACT", "can't start call out ");
        }
    }

    /**
     * Full reload: cancels any pending details request, reloads the current contact, sets
     * call-button visibility from the chosen phone and the call permissions, then queries the
     * technical status. With a null contactItem, loadContact returns early, but the rest still
     * runs with the existing phoneItem.
     */
    public final void refreshData() {
        if (contactDetailsTask != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("ContactBusinessDetailActivity", "initData"), "CONTACT", "cancel Http task : mGetContactBusinessDetailHttpTask ");
            contactDetailsTask.cancel(true);
        }
        loadContact(contactItem);

        updateGeolocationVisibility();

        int isMGM = 1;

        STWCallManager callManager = STWCallManager.getInstance();

        boolean isVoipCallAllowed = callManager.isVoipCallAllowed(getBaseContext());
        boolean isWalkieTalkieAllowed = callManager.isWalkieTalkieAllowed(getBaseContext());
        boolean isVoipVideoCallAllowed = callManager.isVoipVideoCallAllowed(getBaseContext());
        boolean isCallOutAllowed = callManager.isCallOutAllowed(getBaseContext());
        boolean isStreamVideoAllowed = callManager.isShareVideoStreamingAllowed(getBaseContext());
        boolean isCellularCallAllowed = callManager.isCellularCallAllowed(getBaseContext());
        boolean isConferenceCallAllowed = callManager.isConferenceCallAllowed(getBaseContext());
        if (phoneItem != null && 1 == phoneItem.getType()) {
            isMGM = 0;
        }
        PhoneItem userPhoneItem = STWAccountSettings.getInstance().getUserPhone(this);
        // The call button shows only when a phone is chosen, it isn't the user's own, its type
        // isn't 1 (isMGM stays 1) and at least one of the seven call kinds is allowed; for
        // example, only cellular allowed still shows it. This agrees with the hiding in
        // loadContact and has the final say when both run.
        if (phoneItem != null && !phoneItem.equals(userPhoneItem) && (isMGM == 1) && (isVoipCallAllowed || isWalkieTalkieAllowed || isVoipVideoCallAllowed || isCallOutAllowed || isStreamVideoAllowed || isCellularCallAllowed || isConferenceCallAllowed)) {
            callButton.setVisibility(View.VISIBLE);
        } else {
            callButton.setVisibility(View.GONE);
        }

        refreshTechnicalStatus();
    }

    /**
     * Builds the call options for the single phone. One label runs that option at once with no
     * dialog; several labels show a list dialog whose tapped index goes to
     * handleSelectedCallOption. A null or empty option list only logs a warning.
     */
    public void openCallOptionDialog(@NonNull ContactItem contactItem, @NonNull final PhoneItem phoneItem) {
        List<DialogOptionsEnum> dialogOptionsList = null;
        if (phoneItem != null) {
            ArrayList<PhoneItem> phones = new ArrayList<>();
            phones.add(phoneItem);
            dialogOptionsList = ContactIconUtils.getCallOptions(ContactBusinessDetailActivity.this, phones, null);
        }

        if (dialogOptionsList != null && !dialogOptionsList.isEmpty()) {
            List<String> labels = DialogOptionsEnum.getLabels(dialogOptionsList);
            if (labels.size() == 1) {
                handleSelectedCallOption(phoneItem, dialogOptionsList, 0);
            } else {
                // Copied into a final local because dialogOptionsList is reassigned and so can't
                // be captured by the anonymous listener.
                final List<DialogOptionsEnum> finalDialogOptions = dialogOptionsList;
                DialogHelper.showListDialog(ContactBusinessDetailActivity.this, this.getString(R.string.contact_options), labels, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleSelectedCallOption(phoneItem, finalDialogOptions, which);
                    }
                });
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("ContactBusinessDetailActivity", "openCallOptionDialog"), "CONTACT", "dialogOptionsList is null or empty for the given phoneItem");
        }
    }

    /**
     * Constant screen id, returned unchanged on every call.
     */
    @Override
    public int getScreenId() {
        return 35;
    }

}
