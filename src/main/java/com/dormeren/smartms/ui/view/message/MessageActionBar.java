/*
 * Header bar for a conversation screen. It shows who a conversation goes to, switches between
 * display, edit, select and loading layouts, and hosts a recipient search field plus a
 * ConfigRecipientView popup for editing recipients. The recipient lists and currentThreadId are
 * set by initWithNewConversation, initWithExistingConversation or refreshExistingConversation and
 * pushed into ConfigRecipientView. invalidateActionBar then reads the recipient pair back from
 * that view and the stored thread from STWMessagingManager to set the icon, names, process icon
 * and geolocation button. getThreadType derives the thread type everything branches on. Search
 * picks in onItemClick and changes reported by ConfigRecipientView grow the lists and rerun an
 * init method, while one contact's connection status is polled through a main-looper handler.
 */
package com.dormeren.smartms.ui.view.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.contact.ContactsError;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.contact.STWSubscriberConnectionStatusCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessSettingsManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWTemplateManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.ContactSelectedModelResult;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.ui.activity.ContactBusinessDetailActivity;
import com.dormeren.smartms.ui.activity.MessageActivity;
import com.dormeren.smartms.ui.adapter.RecipientSearchAdapter;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontAutoCompleteTextView;
import com.teamontherun.R;

import app.client.core.lib.framework.android.helper.UiUtils;
import app.contact.ui2.PhoneListAdapter;
import app.client.core.ui.dialog.EditGroupNameCallback;
import app.client.core.ui.listener.ViewClickListener;
import app.client.core.ui.navigation.ProcessLauncher;
import app.client.core.ui.navigation.ScreenLauncher;
import app.client.core.ui.view.contact.ContactSelectionListener;
import app.client.core.ui.view.phone.PhoneSelectionListener;
import app.client.core.utils.ContactUtils;
import app.util.ContactUtil;
import app.client.core.utils.PttUtils;
import android.text.TextUtils;
import app.client.core.utils.ThemeUtils;
import app.client.core.utils.task.UiThreadExecutor;
import com.dormeren.smartms.util.task.WeakActivityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for item picks in its own search dropdown, contact and group name changes from
 * ConfigRecipientView, and edit-group-name clicks from MessageRecipientNamesView, so most
 * recipient changes come back through this class.
 */
public class MessageActionBar extends LinearLayout implements AdapterView.OnItemClickListener,
        ConfigRecipientView.ContactChangedListener, MessageRecipientNamesView.ClickEditGroupNameListener,
        ConfigRecipientView.GroupNameChangedListener {

    /**
     * Declares no methods here; it is only passed through to
     * ConfigRecipientView.setOnToggleActionBarListener.
     */
    public interface OnToggleActionBarListener {
    }

    /**
     * Declares no methods; showEditGroupNameDialog casts a non-null listener to MessageActivity
     * and calls onTookFocus, so the listener set through setOnTookFocus must be that activity.
     */
    public interface OnTookFocusListener {
    }

    /**
     * Declares no methods; the process icon click handler casts a non-null callback to
     * MessageActivity and reads its currentThreadId, so only that activity can be passed here.
     */
    public interface ProcessIconClickCallback {
    }

    /*
        Mode: MODE_DISPLAY
        | Recipient Show |
     */
    public static final int MODE_DISPLAY = 1;
    /*
        Mode: MODE_EDIT
        | Edit Recipient |
     */
    public static final int MODE_EDIT = 2;
    /*
        Mode: MODE_LOADING
     */
    public static final int MODE_LOADING = 0;
    /*
        Mode: MODE_SELECT
     */
    public static final int MODE_SELECT = 3;

    /**
     * Background task that prepares the recipient search adapter when MODE_EDIT is set
     */
    public static class InitSearchDataTask extends WeakActivityTask {

        /**
         * The bar itself is handed to WeakActivityTask, and getActivity() is cast back to
         * MessageActionBar in onPostExecute.
         */
        public InitSearchDataTask(MessageActionBar activity) {
            super(activity);
        }

        /**
         * Does no work off the UI thread besides logging; the adapter is built in onPostExecute.
         */
        @Override
        public Object doInBackground(Object[] params) {
            STWLoggerHelper.LOGGER.i(Pair.create(TAG, "initSearchDataInBackground"), MESSAGE, "Start InitSearchData Task");
            return null;
        }

        /**
         * Runs after the background step. On each of the three visibility branches it builds a
         * RecipientSearchAdapter with a null second argument, stores it on the bar, attaches it to
         * the search field, and marks the search data initialized so later setMode(MODE_EDIT)
         * calls skip starting the task.
         */
        @Override
        public void onPostExecute(Object result) {
            STWLoggerHelper.LOGGER.i(Pair.create(TAG, "initSearchDataInBackground"), MESSAGE, "End InitSearchData Task");
            // getActivity() can return null once the weakly held bar is gone, in which case
            // nothing is attached.
            if (getActivity() != null) {
                if (STWContactManager.getInstance().isPublicVisibilityChangeEnabled(((MessageActionBar) getActivity()).getContext())) {
                    if (!STWContactManager.getInstance().isPublicVisibilityEnabled(((MessageActionBar) getActivity()).getContext())) {
                        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initSearchDataInBackground"), MESSAGE, "Public visibility is OFF (ORGANIZATION_LOCK_LOCAL = true)");
                        ((MessageActionBar) getActivity()).setSearchAdapter(new RecipientSearchAdapter(((MessageActionBar) getActivity()).getContext(), null));
                    } else {
                        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initSearchDataInBackground"), MESSAGE, "Public visibility is ON (ORGANIZATION_LOCK_LOCAL = false)");
                        ((MessageActionBar) getActivity()).setSearchAdapter(new RecipientSearchAdapter(((MessageActionBar) getActivity()).getContext(), null));
                    }
                } else {
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initSearchDataInBackground"), MESSAGE, "Public visibility is OFF (ALLOW_ORGANIZATION_LOCK_CHANGE = false)");
                    ((MessageActionBar) getActivity()).setSearchAdapter(new RecipientSearchAdapter(((MessageActionBar) getActivity()).getContext(), null));
                }
                ((MessageActionBar) getActivity()).getSearchEdit().setAdapter(((MessageActionBar) getActivity()).getSearchAdapter());
                ((MessageActionBar) getActivity()).setSearchDataInitialized(true);
            }
        }
    }

    /**
     * TAG pairs with a method name in every log call; MESSAGE and CONTACT are the log categories
     * passed alongside.
     */
    private static final String TAG = "MessageActionBar";
    private static final String MESSAGE = "MESSAGE";
    private static final String CONTACT = "CONTACT";

    /**
     * Last result reported by updateContactConnectionStatus; invalidateActionBar replays it only
     * after mTechnicalDisconnectStatusChecked has been set.
     */
    public boolean mIsTechnicalDisconnected;
    /**
     * Template icon name read from the stored thread by the existing-conversation init methods;
     * while it is empty, setMode hides the process icon and displayProcessIcon does nothing.
     */
    public String processTemplateIcon;
    public ProcessIconClickCallback processIconClickCallback;
    /**
     * Last value accepted by setMode; an unknown value throws before it is assigned, so this
     * always holds one of the four MODE constants.
     */
    public int mode;
    public RecipientSearchAdapter mSearchAdapter;
    /**
     * Assigned only when setMode(MODE_EDIT) finds it null, so within this class the search task is
     * started at most once per bar.
     */
    public InitSearchDataTask searchDataTask;
    /**
     * Phone recipients for the conversation being built; may be null, and onItemClick adds to and
     * removes from it in place.
     */
    public ArrayList<PhoneItem> phoneRecipients;
    /**
     * Group (contact) recipients; may be null, and onItemClick appends groups to it in place.
     */
    public ArrayList<ContactItem> contactGroupRecipients;
    /**
     * Null or empty means a new, unsaved conversation; most branches choose between the new and
     * existing conversation paths on this value.
     */
    public String currentThreadId;
    public OnTookFocusListener tookFocusListener;
    /**
     * Set by InitSearchDataTask when it finishes; guards setMode from starting another task.
     */
    public boolean searchDataInitialized = false;
    /**
     * Posts the periodic status refresh on the main thread; stopTechnicalDisconnectUserHandler
     * sets it to null, after which scheduleTechnicalStatusRefresh posts nothing.
     */
    public Handler mTechnicalDisconnectHandler = new Handler(Looper.getMainLooper());
    /**
     * Becomes true after the first successful status lookup, so invalidateActionBar does not apply
     * the default false before any lookup has returned.
     */
    public boolean mTechnicalDisconnectStatusChecked = false;
    /**
     * One listener shared by the contact list, process icon and geolocation buttons, dispatched by
     * view id.
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(@NonNull View view) {
            if (view.getId() == R.id.message_recipient_contact_list) {
                STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onClick"), MESSAGE, "RecipientContactList button is pressed (button to Open ContactSelectedActivity)");
                // The pair comes from ConfigRecipientView; groups (second) and phones (first) are
                // passed in that order, and a null pair opens the selection screen empty.
                Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>> pairRecipientGroups = configRecipientView.getPairRecipientsGroups();
                if (pairRecipientGroups != null) {
                    UiUtils.openContactSelection((Activity) getContext(), currentThreadId,
                            pairRecipientGroups.second, pairRecipientGroups.first);
                } else {
                    UiUtils.openContactSelection((Activity) getContext(), currentThreadId, null, null);
                }
            } else if (view.getId() == R.id.process_icon_image_view) {
                STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onClick"), MESSAGE, "ProcessIcon button is pressed (button to Open linked Process from thread conversation)");
                if (getProcessIconClickCallback() != null) {
                    // The thread id used below comes from the activity, not from this bar's
                    // currentThreadId.
                    MessageActivity messageActivity = (MessageActivity) getProcessIconClickCallback();
                    STWLoggerHelper.LOGGER.i(Pair.create("MessageActivity", "onProcessIconClickListener"), MESSAGE, "on Process Icon Click listener");
                    // The process opens only if every check passes in turn: business features
                    // allowed, thread found, a process found for the thread's group id, and a
                    // non-empty template icon; each failure only logs.
                    if (!STWMyBusinessSettingsManager.getInstance().isMyBusinessAllowed(messageActivity)) {
                        STWLoggerHelper.LOGGER.i(Pair.create("MessageActivity", "onProcessIconClickListener"), MESSAGE, "MY_BUSINESS is not allowed");
                    } else {
                        ThreadItem threadItem = STWMessagingManager.getInstance()
                                .getConversationById(messageActivity, messageActivity.currentThreadId);
                        if (threadItem == null) {
                            STWLoggerHelper.LOGGER.w(Pair.create("MessageActivity", "onProcessIconClickListener"), MESSAGE, "threadItem is null");
                        } else if (STWProcessManager.getInstance().getProcessByUuid(messageActivity, threadItem.getGroupId()) == null) {
                            STWLoggerHelper.LOGGER.w(Pair.create("MessageActivity", "onProcessIconClickListener"), MESSAGE, "No process found with processUUID = " + threadItem.getGroupId());
                        } else if (TextUtils.isEmpty(threadItem.getProcessTemplateIcon())) {
                            STWLoggerHelper.LOGGER.w(Pair.create("MessageActivity", "onProcessIconClickListener"), MESSAGE, "threadItem with empty process icon name");
                        } else {
                            ProcessLauncher.openProcess(messageActivity, threadItem.getGroupId());
                        }
                    }
                }
            } else if (view.getId() == R.id.action_geolocation_button) {
                onGeolocationActionClicked();
            }
        }
    };
    public AppCompatImageButton backButton;
    public LinearLayout recipientShowContainer;
    public LinearLayout mActionBarContainer;
    public MessageRecipientNamesView recipientNames;
    public LinearLayout recipientDetailContainer;
    public ImageView process_icon;
    public LinearLayout editContainer;
    public AppCompatImageButton contactListButton;
    public CustomFontAutoCompleteTextView mSearchEdit;
    /**
     * Created in code rather than found in the layout; it is shown as a popup anchored on
     * mActionBarContainer and is the source of the recipient pair most methods read.
     */
    public ConfigRecipientView configRecipientView;
    public BezelImageView contactIconView;
    public AppCompatImageButton geolocationButton;
    // status of the user to display status icon on item recipients view
    public AppCompatImageView availabilityIcon;

    /**
     * Delegates with no attributes so both constructors share the same setup.
     */
    public MessageActionBar(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view, applies the theme, binds the child views and wires the
     * listeners; the listener wiring depends on every findViewById above having found its view.
     */
    public MessageActionBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "MessageActionBar"), MESSAGE, "MessageActionBar view is instantiated");

        // Passing this as the root attaches the inflated layout as children of the bar.
        View contentView = View.inflate(getContext(), R.layout.message_recipient, this);
        ThemeUtils.applyTheme(getContext(), contentView);

        backButton = findViewById(R.id.ic_arrow_back);
        recipientShowContainer = findViewById(R.id.message_recipient_show_container);
        mActionBarContainer = findViewById(R.id.container);
        recipientNames = findViewById(R.id.message_recipient_names);
        recipientDetailContainer = findViewById(R.id.container_detail_recipient);
        process_icon = findViewById(R.id.process_icon_image_view);
        editContainer = findViewById(R.id.message_recipient_edit_container);
        contactListButton = findViewById(R.id.message_recipient_contact_list);
        mSearchEdit = findViewById(R.id.message_recipient_search);
        configRecipientView = new ConfigRecipientView(getContext());
        contactIconView = findViewById(R.id.message_thread_contact_icon);
        geolocationButton = findViewById(R.id.action_geolocation_button);
        availabilityIcon = findViewById(R.id.message_action_bar_availability_icon);

        // Picks from the recipient search dropdown are handled by onItemClick.
        mSearchEdit.setOnItemClickListener(this);
        // The keyboard action key shows Done for the search field.
        mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        contactListButton.setOnClickListener(clickListener);
        configRecipientView.setOnContactChangedListener(this);
        recipientNames.setClickEditGroupNameListener(this);
        process_icon.setOnClickListener(clickListener);
        geolocationButton.setOnClickListener(clickListener);
    }

    /**
     * Replaces any earlier listener on the recipient container; passing null removes it.
     */
    public void setOnClickReSelectedListener(@Nullable View.OnClickListener onClickReSelectedListener) {
        recipientShowContainer.setOnClickListener(onClickReSelectedListener);
    }

    public void setOnClickBackListener(@Nullable View.OnClickListener onClickBackListener) {
        backButton.setOnClickListener(onClickBackListener);
    }

    public void setOnClickLeaveGroupListener(@Nullable ConfigRecipientView.LeaveGroupListener onClickLeaveGroupListener) {
        configRecipientView.setLeaveGroupListener(onClickLeaveGroupListener);
    }

    /**
     * Guards the popup view being null, unlike the other setters that use it directly.
     */
    public void setOnClickCloseGroupListener(@Nullable ConfigRecipientView.CloseGroupListener onClickCloseGroupListener) {
        if (configRecipientView != null) {
            configRecipientView.setCloseGroupListener(onClickCloseGroupListener);
        }
    }

    /**
     * Only stores the flag; the visible state changes through updateDisconnectedStatus.
     */
    public void setIsTechnicalDisconnected(boolean isTechnicalDisconnected) {
        this.mIsTechnicalDisconnected = isTechnicalDisconnected;
    }

    public void setOnToggleActionBarListener(@Nullable OnToggleActionBarListener onToggleActionBarListener) {
        configRecipientView.setOnToggleActionBarListener(onToggleActionBarListener);
    }

    @Override
    public void onGroupNameChanged(@NonNull CharSequence groupName) {

    }


    /**
     * Does nothing while processTemplateIcon is empty. Otherwise a process found for the thread's
     * group id gives full alpha, an enabled icon and template icon variant 1; no process gives
     * half alpha, disabled, variant 2. A null bitmap falls back to the default process drawable.
     * threadItem must be non-null, and every caller checks that.
     */
    public final void displayProcessIcon(ThreadItem threadItem) {
        if (!TextUtils
                .isEmpty(processTemplateIcon)) {
            boolean processIntExist = STWProcessManager.getInstance().getProcessByUuid(getContext(), threadItem.getGroupId()) != null;
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "displayProcessIcon"), MESSAGE, "process icon is enabled : " + processIntExist);
            Bitmap processIcon = null;
            process_icon.setAlpha(processIntExist ? 1.0f : 0.5f);
            process_icon.setEnabled(processIntExist);
            if (processIntExist) {
                processIcon = STWTemplateManager.getInstance().geTemplateIcon(processTemplateIcon, 1);
            } else {
                processIcon = STWTemplateManager.getInstance().geTemplateIcon(processTemplateIcon, 2);
            }
            // The template manager may return no bitmap for the name, so the default drawable
            // keeps the icon from showing stale content.
            if (processIcon != null) {
                BitmapDrawable iconProcessDrawable = new BitmapDrawable(getResources(), processIcon);
                process_icon.setImageDrawable(iconProcessDrawable);
            } else {
                process_icon.setImageResource(R.drawable.ic_process_default_menu);
            }
        }
    }

    /**
     * Dims and disables the geolocation button when no phone is pushed from the server and there
     * are no groups. For example, phones [A, B], both not pushed, with no groups gives an empty
     * external list, so the button is disabled. A single pushed phone leaves the button as it was.
     * This method only ever disables.
     */
    public final void updateGeolocationEnabled(Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>> pairRecipientGroups) {
        // A null pair leaves the button state unchanged.
        if (pairRecipientGroups == null) return;

        ArrayList<PhoneItem> externalRecipients = new ArrayList<>();
        ArrayList<PhoneItem> phoneRecipients = pairRecipientGroups.first;
        ArrayList<ContactItem> groupRecipients = pairRecipientGroups.second;
        if (phoneRecipients != null && !phoneRecipients.isEmpty()) {
            for (PhoneItem phone : phoneRecipients) {
                if (phone.isPushedFromServer()) {
                    externalRecipients.add(phone);
                }
            }
        }

        if (externalRecipients.isEmpty() && (groupRecipients == null || groupRecipients.isEmpty())) {
            geolocationButton.setEnabled(false);
            geolocationButton.setAlpha(0.5f);
        }
    }

    /**
     * Looked up from the messaging manager on every call; callers treat null as no stored
     * conversation.
     */
    private ThreadItem getCurrentThread() {
        return STWMessagingManager.getInstance().getConversationById(getContext(), currentThreadId);
    }

    /**
     * Refreshes the visible bar from the ConfigRecipientView pair and the stored thread. It sets
     * the availability and disconnected state, process icon, geolocation visibility and
     * enablement, recipient names and contact icon by thread type. For a one-to-one thread it also
     * forces display mode and rebinds the detail click. A new conversation with no recipients only
     * gets the generic icon.
     */
    public final void invalidateActionBar() {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "invalidateActionBar"), MESSAGE, "Invalidate ActionBar");
        Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>> pairRecipientsGroups = configRecipientView.getPairRecipientsGroups();
        // && binds tighter than ||, so this is true when the pair is null or both of its lists are
        // null or empty.
        if (pairRecipientsGroups == null || (pairRecipientsGroups.second == null || pairRecipientsGroups.second.isEmpty())
                && (pairRecipientsGroups.first == null || pairRecipientsGroups.first.isEmpty())) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "invalidateActionBar"), MESSAGE, "Empty recipients and groups");
            // With a thread id the method goes on even with no recipients, so the thread's own
            // data is still shown.
            if (TextUtils.isEmpty(currentThreadId)) {
                contactIconView.setImageResource(R.drawable.contact_generic_man_4);
                return;
            }
        }

        int threadType = getThreadType();
        ThreadItem threadItem = getCurrentThread();

        String groupName = null;
        boolean isCallingConversation = false;
        boolean isActiveGroup = true;
        if (threadItem != null) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "invalidateActionBar"), MESSAGE, "mCurrentThreadId : " + currentThreadId);
            groupName = threadItem.getGroupName();
            if (threadItem.isOnlyAvailableRecipient()) {
                availabilityIcon.setVisibility(VISIBLE);
            } else {
                availabilityIcon.setVisibility(GONE);
            }
            // Any non-zero call type counts as a calling conversation, which hides the geolocation
            // button below.
            isCallingConversation = threadItem.getThreadCallType() != 0;

            displayProcessIcon(threadItem);
            isActiveGroup = threadItem.isActiveGroup();
        }
        // Runs after the availability icon visibility is set above, so a known disconnected status
        // overrides it.
        if (mTechnicalDisconnectStatusChecked) {
            updateDisconnectedStatus(mIsTechnicalDisconnected);
        }
        boolean isPttAllowed = PttUtils.isPttAllowed(getContext());
        // Example: PTT allowed, call type 0 and an active group give a visible button; a call or
        // an inactive group hides it whatever the PTT setting.
        boolean displayGeolocation = isPttAllowed && !isCallingConversation && isActiveGroup;
        geolocationButton.setVisibility(displayGeolocation ? View.VISIBLE : View.GONE);

        recipientNames.setData(threadType, pairRecipientsGroups != null ? pairRecipientsGroups.second : null,
                pairRecipientsGroups != null ? pairRecipientsGroups.first : null, groupName);

        switch (threadType) {
            // One-to-one: the first phone decides the icon and can disable geolocation when its
            // type is 1 or it is not pushed from the server.
            case 0: // THREAD_TYPE_ONE_TO_ONE
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "invalidateActionBar"), MESSAGE, "Thread type : THREAD_TYPE_ONE_TO_ONE");
                if (pairRecipientsGroups != null && pairRecipientsGroups.first != null && !pairRecipientsGroups.first.isEmpty()) {
                    PhoneItem phoneItem = pairRecipientsGroups.first.get(0);
                    if (phoneItem != null) {
                        // The value equals !phoneItem.isPushedFromServer().
                        boolean isSingleExternalContact = !phoneItem.isPushedFromServer() ? true : false;
                        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "invalidateActionBar"), MESSAGE, "isSingleExternalContact = " + isSingleExternalContact);

                        if (1 == phoneItem.getType()
                                || isSingleExternalContact) {
                            geolocationButton.setEnabled(false);
                            geolocationButton.setAlpha(0.5f);
                        }
                    }
                    ContactItem contactItem = STWContactManager.getInstance().
                            getSingleContactByPhoneItem(getContext(), phoneItem);
                    if (contactItem != null) {
                        // Loads the contact's picture into the icon view with the default icon
                        // resources for this context; a contact that is not found falls back to
                        // the generic drawable.
                        DefaultContactIconResources defaultContactIconResources = ContactUtil.getDefaultIconResources(getContext());
                        STWContactManager.getInstance().loadContactPicture(getContext(),
                                UiUtils.getActivity(getContext()), contactIconView,
                                contactItem, defaultContactIconResources);
                    } else {
                        contactIconView.setImageResource(R.drawable.contact_generic_man_4);
                    }
                } else {
                    contactIconView.setImageResource(R.drawable.contact_generic_man_4);
                }
                // The popup is hidden before switching to display mode, and the detail click is
                // rebound for the one-to-one case afterward.
                hideMessageRecipientDetailView();
                setMode(MODE_DISPLAY);
                setShowRecipientDetail(threadType);
                break;
            // For one-to-many and group threads the group icon is set, and the geolocation button
            // is disabled only when no pushed-from-server phone or group remains.
            case 1: // THREAD_TYPE_ONE_TO_MANY
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "invalidateActionBar"), MESSAGE, "Thread type : THREAD_TYPE_ONE_TO_MANY");
                contactIconView.setImageResource(R.drawable.ic_group_deactivate);
                updateGeolocationEnabled(pairRecipientsGroups);
                break;
            case 2: // THREAD_TYPE_GROUP
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "invalidateActionBar"), MESSAGE, "Thread type : THREAD_TYPE_GROUP");
                contactIconView.setImageResource(R.drawable.ic_group_deactivate);
                updateGeolocationEnabled(pairRecipientsGroups);
                break;
        }
    }

    /**
     * Variant of invalidateActionBar for when the popup closes. It refreshes ConfigRecipientView
     * first and dismisses the popup for an empty new conversation. It leaves the availability icon
     * and disconnected status alone, and in the one-to-one case it neither changes mode nor resets
     * the icon when the phone list is empty. Display mode and hiding the popup happen only when
     * setDisplayMode is true.
     */
    public void invalidateActionBarHidden(boolean setDisplayMode) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "invalidateActionBar"), MESSAGE, "Invalidate ActionBar with hide : " + setDisplayMode);

        // Refreshing first means the pair read next reflects the popup's latest edits.
        configRecipientView.refreshRecipients();
        Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>> pairRecipientGroups = configRecipientView.getPairRecipientsGroups();
        if (pairRecipientGroups == null || (pairRecipientGroups.second == null || pairRecipientGroups.second.isEmpty())
                && (pairRecipientGroups.first == null || pairRecipientGroups.first.isEmpty())) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "invalidateActionBar"), MESSAGE, "Empty recipients and groups");
            if (TextUtils.isEmpty(currentThreadId)) {
                // An empty new conversation has nothing to show, so the popup is closed and the
                // rest is skipped.
                configRecipientView.dismissPopup();
                return;
            }
        }

        int threadType = getThreadType();
        ThreadItem threadItem = getCurrentThread();

        String groupName = null;
        boolean isCallingConversation = false;
        boolean isActiveGroup = true;
        if (threadItem != null) {
            groupName = threadItem.getGroupName();
            isCallingConversation = threadItem.getThreadCallType() != 0;

            displayProcessIcon(threadItem);
            isActiveGroup = threadItem.isActiveGroup();
        }
        recipientNames.setData(threadType, pairRecipientGroups != null ? pairRecipientGroups.second : null,
                pairRecipientGroups != null ? pairRecipientGroups.first : null, groupName);
        boolean isPttAllowed = PttUtils.isPttAllowed(getContext());
        boolean displayGeolocation = isPttAllowed && !isCallingConversation && isActiveGroup;
        geolocationButton.setVisibility(displayGeolocation ? View.VISIBLE : View.GONE);

        switch (threadType) {
            case 0: // THREAD_TYPE_ONE_TO_ONE
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "invalidateActionBar"), MESSAGE, "Thread type : THREAD_TYPE_ONE_TO_ONE");
                if (pairRecipientGroups != null && pairRecipientGroups.first != null && !pairRecipientGroups.first.isEmpty()) {
                    PhoneItem phoneItem = pairRecipientGroups.first.get(0);
                    if (phoneItem != null) {
                        boolean isSingleExternalContact = !phoneItem.isPushedFromServer() ? true : false;
                        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "invalidateActionBar"), MESSAGE, "isSingleExternalContact = " + isSingleExternalContact);

                        if (1 == phoneItem.getType()
                                || isSingleExternalContact) {
                            geolocationButton.setEnabled(false);
                            geolocationButton.setAlpha(0.5f);
                        }
                    }
                    // Resolved before the contact lookup but used only when a contact is found.
                    DefaultContactIconResources defaultContactIconResources = ContactUtil.getDefaultIconResources(getContext());
                    ContactItem contactItem = STWContactManager.getInstance()
                            .getSingleContactByPhoneItem(getContext(), phoneItem);
                    if (contactItem != null) {
                        STWContactManager.getInstance().loadContactPicture(getContext(),
                                UiUtils.getActivity(getContext()), contactIconView,
                                contactItem, defaultContactIconResources);
                    } else {
                        contactIconView.setImageResource(R.drawable.contact_generic_man_4);
                    }
                }
                break;
            case 1: // THREAD_TYPE_ONE_TO_MANY
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "invalidateActionBar"), MESSAGE, "Thread type : THREAD_TYPE_ONE_TO_MANY");
                contactIconView.setImageResource(R.drawable.ic_group_deactivate);
                updateGeolocationEnabled(pairRecipientGroups);
                break;
            case 2: // THREAD_TYPE_GROUP
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "invalidateActionBar"), MESSAGE, "Thread type : THREAD_TYPE_GROUP");
                contactIconView.setImageResource(R.drawable.ic_group_deactivate);
                updateGeolocationEnabled(pairRecipientGroups);
                break;
        }

        // Mode is switched before hiding the popup; with false the current mode and popup stay as
        // they are.
        if (setDisplayMode) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "invalidateActionBar"), MESSAGE, "Set mode to MODE_DISPLAY");
            setMode(MODE_DISPLAY);
            hideMessageRecipientDetailView();
        }
    }

    /**
     * Starts a conversation that has no thread yet. It stores the lists, pushes them into
     * ConfigRecipientView with no thread id, clears currentThreadId, rebinds the detail click and
     * refreshes the bar. With forGroup, exactly one phone and no groups, it goes to display mode.
     * Otherwise it goes to edit mode and opens the popup when there is any recipient.
     */
    public void initWithNewConversation(@Nullable ArrayList<PhoneItem> phoneRecipients,
                                        @Nullable ArrayList<ContactItem> contactGroupRecipients,
                                        boolean forGroup) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initWithNewConversation"), MESSAGE, "initialize new conversation");

        this.phoneRecipients = UiUtils.copyList(phoneRecipients);
        this.contactGroupRecipients = UiUtils.copyList(contactGroupRecipients);

        // Must run before getThreadType and invalidateActionBar, which read the recipient pair
        // back from ConfigRecipientView.
        configRecipientView.setRecipients(this.phoneRecipients, this.contactGroupRecipients, null, 4);
        // Cleared before getThreadType so the type is derived from the recipients, not from an
        // earlier thread.
        this.currentThreadId = null;


        setShowRecipientDetail(getThreadType());
        invalidateActionBar();

        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initWithNewConversation"), MESSAGE, "Set mode to MODE_EDIT");
        //try direct conversation if the contact selected is unique
        if (forGroup
                && (this.contactGroupRecipients == null || this.contactGroupRecipients.isEmpty())
                && this.phoneRecipients != null && this.phoneRecipients.size() == 1) {
            // Example: forGroup true, phones [A], groups null: a direct conversation in display
            // mode, with no popup.
            setMode(MODE_DISPLAY);
        } else {
            // Entering edit mode may start the search data task the first time.
            setMode(MODE_EDIT);
            if ((this.phoneRecipients == null || this.phoneRecipients.isEmpty())
                    && (this.contactGroupRecipients == null || this.contactGroupRecipients.isEmpty())) {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initWithNewConversation"), MESSAGE, "Empty recipients and groups");
                // No recipients: stays in edit mode with only the search field, without the popup.
                return;
            } else if (!configRecipientView.isPopupShowing()) {
                STWLoggerHelper.LOGGER.i(Pair.create(TAG, "initWithNewConversation"), MESSAGE, "Display ConfigRecipientView popup");
                // Anchored on the bar's container with zero offsets; the dropdown is then hidden
                // so the two do not overlap, which also clears the search focus.
                configRecipientView.showPopup(mActionBarContainer, 0, 0);
                setDropDownVisible(false);
            }
        }

    }

    /**
     * Replaces the click listener on the detail container each time the thread type may have
     * changed. Type 0 opens a contact screen for the first phone; any other type toggles the
     * recipient popup.
     */
    private void setShowRecipientDetail(int threadType) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "setShowRecipientDetail"), MESSAGE, "Display RecipientDetail view");
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "setShowRecipientDetail"), MESSAGE, "ThreadType : " + threadType);
        if (threadType == 0) {
            recipientDetailContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>> pairRecipientGroups = getConfigRecipientView().getPairRecipientsGroups();
                    if (pairRecipientGroups == null) {
                        STWLoggerHelper.LOGGER.w(Pair.create(TAG, "setShowRecipientDetail"), MESSAGE, "pairRecipientGroups is null");
                        return;
                    }

                    // pair.first is dereferenced directly, so ConfigRecipientView must supply a
                    // non-null phone list here.
                    if (pairRecipientGroups.first.isEmpty()) {
                        STWLoggerHelper.LOGGER.w(Pair.create(TAG, "setShowRecipientDetail"), MESSAGE, "pairRecipientGroups.first is empty");
                        return;
                    }

                    PhoneItem phoneItem = pairRecipientGroups.first.get(0);
                    ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
                    if (contactItem != null) {
                        // Pushed-from-server phones open the business detail screen, and otherwise
                        // an mgm type of 1 opens the mgm contact screen; any other phone does
                        // nothing.
                        if (phoneItem.isPushedFromServer()) {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "setShowRecipientDetail"), MESSAGE, "PhoneItem is pushed from server or MGM");
                            openContactDetail(phoneItem);
                        } else if (phoneItem.getMgmType() == 1) {
                            STWLoggerHelper.LOGGER.i(Pair.create(TAG, "setShowRecipientDetail"), CONTACT, "open mgm contact");
                            ScreenLauncher.openMgmContact(getContext(), contactItem, true);
                        }
                    } else {
                        STWLoggerHelper.LOGGER.w(Pair.create(TAG, "setShowRecipientDetail"), MESSAGE, "ContactItem is null! ");
                    }
                }
            });
        } else {
            recipientDetailContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    STWLoggerHelper.LOGGER.i(Pair.create(TAG, "setShowRecipientDetail"), MESSAGE, "RecipientTypeDescription is clicked");
                    Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>> pairRecipientGroups = getConfigRecipientView().getPairRecipientsGroups();
                    if (pairRecipientGroups == null) {
                        STWLoggerHelper.LOGGER.w(Pair.create(TAG, "setShowRecipientDetail"), MESSAGE, "pairRecipientGroups is null");
                    } else {
                        ThreadItem threadItem = STWMessagingManager.getInstance().getConversationById(getContext(), getCurrentThreadId());
                        // Empty lists still toggle the popup when the stored thread has an admin
                        // initiator. For example, both lists empty with a non-empty admin
                        // initiator opens it, while with no thread it only logs.
                        if (pairRecipientGroups.first.isEmpty() && pairRecipientGroups.second.isEmpty()
                                && (threadItem == null || TextUtils.isEmpty(threadItem.getAdminInitiator()))) {
                            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "setShowRecipientDetail"), MESSAGE, "pairRecipientGroups.first and pairRecipientGroups.second are empty");
                        } else {
                            toggleMessageRecipientDetailView();
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the business contact screen for the phone's contact, with the thread id and a flag
     * that allows adding the contact. getContext() must be an Activity, and the result comes back
     * to its onActivityResult under request code 1829.
     */
    private void openContactDetail(PhoneItem phoneItem) {
        Intent intent = new Intent(getContext(), ContactBusinessDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_contact_item",
                STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem));
        PhoneItem userPhone = STWAccountSettings.getInstance().getUserPhone(getContext());
        boolean isNotExternal = 1 != phoneItem.getType();
        // False for the user's own phone or a type 1 phone; for example, selecting yourself never
        // offers adding the contact.
        bundle.putBoolean("extra_add_contact", !phoneItem.equals(userPhone) && isNotExternal);
        bundle.putString("current_thread_id", currentThreadId);
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the detail screen in the task
        // instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "openContactDetail"), MESSAGE, "Open business contact detail activity");
        ((Activity) getContext()).startActivityForResult(intent, 1829);
    }

    /**
     * Binds the bar to a stored thread. It stores the lists and thread id, reads the process
     * template icon, pushes the recipients with the thread id into ConfigRecipientView and resets
     * the names view's group editing. It then rebinds the detail click and refreshes the bar. Edit
     * mode with the popup follows only when ConfigRecipientView reports a contact added; otherwise
     * display mode.
     */
    public void initWithExistingConversation(@Nullable ArrayList<PhoneItem> phoneRecipients,
                                             @Nullable ArrayList<ContactItem> contactGroupRecipients,
                                             @NonNull String currentThreadId, @NonNull ProcessIconClickCallback processIconClickCallback) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initWithExistingConversation"), MESSAGE, "initialize existing conversation");

        this.phoneRecipients = UiUtils.copyList(phoneRecipients);
        this.contactGroupRecipients = UiUtils.copyList(contactGroupRecipients);
        this.currentThreadId = currentThreadId;

        // If the thread is not found, processTemplateIcon keeps whatever value it had before.
        ThreadItem threadItem = getCurrentThread();
        if (threadItem != null) {
            processTemplateIcon = threadItem.getProcessTemplateIcon();
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initWithExistingConversation"), MESSAGE, "threadItem with processTemplateIcon = " + processTemplateIcon);
        }
        this.processIconClickCallback = processIconClickCallback;

        // Must precede invalidateActionBar, which reads the pair back from ConfigRecipientView.
        configRecipientView.setRecipients(this.phoneRecipients, this.contactGroupRecipients, this.currentThreadId, 5);

        // reset add contact to group (hide add contact)
        recipientNames.currentThreadId = this.currentThreadId;
        // Cleared along with hiding group name editing so a previous thread's state does not carry
        // over.
        recipientNames.processThread = null;
        recipientNames.showGroupNameEditable(false);

        int threadType = getThreadType();
        setShowRecipientDetail(threadType);

        // Refreshed before the mode is chosen; setMode reads processTemplateIcon set above.
        invalidateActionBar();

        if (configRecipientView.contactAddedToConversation) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initWithExistingConversation"), MESSAGE, "Set mode to MODE_EDIT");
            setMode(MODE_EDIT);
            if (!configRecipientView.isPopupShowing()) {
                STWLoggerHelper.LOGGER.i(Pair.create(TAG, "initWithExistingConversation"), MESSAGE, "Display ConfigRecipientView popup");
                configRecipientView.showPopup(mActionBarContainer, 0, 0);
                setDropDownVisible(false);
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initWithExistingConversation"), MESSAGE, "Set mode to MODE_DISPLAY");
            setMode(MODE_DISPLAY);
        }
        // Checked after the mode branch, so it also covers a popup that was already open in
        // display mode; group names are editable only for an active group.
        if (configRecipientView.isPopupShowing()) {
            // To handle GROUP enabled
            if (threadType == 2) {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initWithExistingConversation"), MESSAGE, "ThreadType : THREAD_TYPE_GROUP");
                // don't showGroupNameEditable if the group is deactivated (canceled)
                recipientNames.showGroupNameEditable(threadItem != null && threadItem.isActiveGroup());
            }
        }
    }

    /**
     * Asks the contact manager for this number's connection status. On success it stores the
     * result, marks the status as checked and updates the views on the UI thread. On error it
     * keeps the last state. Both paths schedule the next poll, so polling continues until the
     * handler is stopped or the account setting disallows it.
     */
    public void updateContactConnectionStatus(@NonNull final String phoneNumber) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "handleUpdateContactConnectionStatusFromServer"), MESSAGE, "phoneNumber = " + phoneNumber);
        STWContactManager.getInstance().getSubscriberConnectionStatus(UiUtils.getActivity(getContext()), phoneNumber, new STWSubscriberConnectionStatusCallback() {
            @Override
            public void onComplete(final boolean isDisconnected) {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onComplete"), MESSAGE, "isTechnicalDisconnected = " + isDisconnected);
                setIsTechnicalDisconnected(isDisconnected);
                setTechnicalDisconnectStatusChecked(true);
                // View changes go through UiThreadExecutor so they run on the UI thread whichever
                // thread delivers the callback.
                UiThreadExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDisconnectedStatus(isDisconnected);
                    }
                });
                scheduleTechnicalStatusRefresh(phoneNumber);
            }

            @Override
            public void onError(@NonNull ContactsError error) {
                ContactsError contactsError = (ContactsError) error;
                STWLoggerHelper.LOGGER.w(Pair.create(TAG, "onError"), MESSAGE, "error getting contact connection status : " + contactsError.getMessage());
                scheduleTechnicalStatusRefresh(phoneNumber);
            }
        });
    }

    /**
     * Same data update as initWithExistingConversation but keeps the current mode and popup state,
     * so it can refresh an open screen without switching layouts.
     */
    public void refreshExistingConversation(@Nullable ArrayList<PhoneItem> phoneRecipients, @Nullable ArrayList<ContactItem> contactGroupRecipients,
                                            @NonNull String currentThreadId, @NonNull ProcessIconClickCallback processIconClickCallback) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "refreshExistingConversation"), MESSAGE, "Refresh existing conversation");

        this.phoneRecipients = UiUtils.copyList(phoneRecipients);
        this.contactGroupRecipients = UiUtils.copyList(contactGroupRecipients);
        this.currentThreadId = currentThreadId;

        configRecipientView.setRecipients(this.phoneRecipients, this.contactGroupRecipients,
                this.currentThreadId, 5);

        // reset add contact to group (hide add contact)
        recipientNames.currentThreadId = this.currentThreadId;
        recipientNames.processThread = null;
        recipientNames.showGroupNameEditable(false);

        ThreadItem threadItem = getCurrentThread();
        if (null != threadItem) {
            processTemplateIcon = threadItem.getProcessTemplateIcon();
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "refreshExistingConversation"), MESSAGE, "threadItem with processTemplateIcon = " + processTemplateIcon);
        }
        this.processIconClickCallback = processIconClickCallback;

        setShowRecipientDetail(getThreadType());

        invalidateActionBar();
    }

    /**
     * Re-reads the recipients after ConfigRecipientView reports a change and reinitializes through
     * the new or existing conversation path. A null pair becomes two empty lists.
     */
    @Override
    public void onContactChanged() {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onContactRefresh"), MESSAGE, "Call to refresh contact list");

        configRecipientView.refreshRecipients();
        Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>> pairRecipientsGroups = configRecipientView.getPairRecipientsGroups();
        ArrayList<PhoneItem> phoneRecipients = new ArrayList<>();
        ArrayList<ContactItem> contactRecipients = new ArrayList<>();
        if (pairRecipientsGroups != null) {
            phoneRecipients = pairRecipientsGroups.first;
            contactRecipients = pairRecipientsGroups.second;
        }
        if (TextUtils.isEmpty(currentThreadId)) {
            initWithNewConversation(phoneRecipients, contactRecipients, false);
        } else {
            initWithExistingConversation(phoneRecipients, contactRecipients, currentThreadId, processIconClickCallback);
        }
    }

    @Nullable
    public String getCurrentThreadId() {
        return currentThreadId;
    }

    /**
     * Adds the picked search suggestion. A group is added once, and the user's own phone is
     * dropped from the phone list. A contact with one phone adds that phone, rejecting the user's
     * own number when others are present. A contact with several phones asks which one. After a
     * new addition the matching init method rebuilds the bar. A duplicate only reopens the popup.
     */
    @Override
    public void onItemClick(@NonNull AdapterView<?> parent, @Nullable View view, int position, long id) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onItemClick"), MESSAGE, "ContactItem is clicked");

        // Exact class comparison: subclasses of RecipientSearchItem are rejected too.
        if (view == null || !view.getClass().equals(RecipientSearchAdapter.RecipientSearchItem.class)) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "onItemClick"), MESSAGE, "Current clicked view is not an instance of RecipientSearchItem");
            return;
        }

        RecipientSearchAdapter.RecipientSearchItem item = (RecipientSearchAdapter.RecipientSearchItem) view;
        ContactItem contactItem = item.getData();
        if (contactItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "onItemClick"), MESSAGE, "ContactItem is null");
            return;
        }
        PhoneItem phoneBusiness = STWContactManager.getInstance().getBusinessPhone(getContext(), contactItem);

        // A business phone of type 3 is logged as an external video source and not added.
        if (phoneBusiness != null && phoneBusiness.getType() == 3) {
            STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onSingleContactItemClick"), CONTACT, "EXTERNAL VIDEO SOURCE");
            return;
        }

        if (contactItem.isGroup()) {
            // group is clicked in drop down list
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onItemClick"), MESSAGE, "ContactItem is a group");
            // Adding a group removes the user's own phone from the phone recipients.
            if (phoneRecipients != null) {
                PhoneItem phoneBid = STWAccountSettings.getInstance().getUserPhone(getContext());
                phoneRecipients.remove(phoneBid);
            }

            // Duplicate groups are not added again; the popup is reopened instead.
            boolean isExitsInListContactItem = ContactUtils.containsContact(contactGroupRecipients, contactItem);
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onItemClick"), MESSAGE, "isExitsInListContactItem : " + isExitsInListContactItem);
            if (!isExitsInListContactItem) {
                if (contactGroupRecipients == null) {
                    contactGroupRecipients = new ArrayList<ContactItem>();
                }
                contactGroupRecipients.add(contactItem);

                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onItemClick"), MESSAGE, "mCurrentThreadId " + currentThreadId);
                // Rebuilding through an init method pushes the updated lists into
                // ConfigRecipientView and picks the mode again.
                if (TextUtils.isEmpty(currentThreadId)) {
                    initWithNewConversation(phoneRecipients, contactGroupRecipients, false);
                }
                else {
                    initWithExistingConversation(phoneRecipients, contactGroupRecipients, currentThreadId, processIconClickCallback);
                }
                // Clearing focus after a successful add lets the search field give up the
                // keyboard.
                mSearchEdit.clearFocus();
            } else {
                setDropDownVisible(false);
                if (!configRecipientView.isPopupShowing()) {
                    configRecipientView.showPopup(mActionBarContainer, 0, 0);
                }
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onItemClick"), MESSAGE, "ContactItem is a single recipient");
            List<PhoneItem> phones = STWContactManager.getInstance().getContactPhones(getContext(), contactItem);
            if (phones == null || phones.isEmpty()) {
                STWLoggerHelper.LOGGER.w(Pair.create(TAG, "onItemClick"), MESSAGE, "ContactItem with empty phone list");
                return;
            }
            if (phones.size() == 1) {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onItemClick"), MESSAGE, "Single recipient with one phone");
                PhoneItem phone = phones.get(0);

                boolean isExitsInListPhoneItem = ContactUtils.containsPhone(phoneRecipients, phone);
                if (!isExitsInListPhoneItem) {
                    // && binds tighter than ||: the self check applies only when either list
                    // already has entries. With both lists empty, picking your own number adds it
                    // as the only phone.
                    if (phoneRecipients != null && !phoneRecipients.isEmpty()
                            || contactGroupRecipients != null && !contactGroupRecipients.isEmpty()) {
                        PhoneItem phoneBid = STWAccountSettings.getInstance().getUserPhone(getContext());
                        // getUserPhone must return a non-null phone here, since equals is called
                        // on it.
                        if (phoneBid.equals(phone)) {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onItemClick"), MESSAGE, "User select himself, ignore send message");
                            Toast.makeText(getContext(), R.string.could_not_add_himself_message, Toast.LENGTH_SHORT).show();
                            setDropDownVisible(true);
                            return;
                        }
                        if (phoneRecipients != null) {
                            // Any copy of the user's own phone is dropped before the new phone is
                            // appended.
                            phoneRecipients.remove(phoneBid);
                        }
                    }

                    // The list can be null after initWithNewConversation with no phones, so it is
                    // created on first add.
                    if (phoneRecipients == null) {
                        phoneRecipients = new ArrayList<PhoneItem>();
                    }
                    phoneRecipients.add(phone);

                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onItemClick"), MESSAGE, "mCurrentThreadId " + currentThreadId);
                    if (TextUtils.isEmpty(currentThreadId)) {
                        initWithNewConversation(phoneRecipients, contactGroupRecipients, false);
                    }
                    else {
                        initWithExistingConversation(phoneRecipients, contactGroupRecipients, currentThreadId, processIconClickCallback);
                    }
                    mSearchEdit.clearFocus();
                } else {
                    setDropDownVisible(false);
                    if (!configRecipientView.isPopupShowing()) {
                        configRecipientView.showPopup(mActionBarContainer, 0, 0);
                    }
                }


            } else {
                // Contacts with several phones keep the dropdown open while the user chooses.
                setDropDownVisible(true);

                // Called with whether a thread id exists, before the chosen phone is added.
                ContactUtils.syncRecipientLists(contactGroupRecipients, phoneRecipients, !TextUtils.isEmpty(currentThreadId));


                if (phones.size() == 1) {
                    PhoneItem phone = phones.get(0);

                    boolean isExitsInListPhoneItem = ContactUtils.containsPhone(phoneRecipients, phone);
                    if (!isExitsInListPhoneItem) {
                        if (phoneRecipients != null && !phoneRecipients.isEmpty() || contactGroupRecipients != null && !contactGroupRecipients.isEmpty()) {
                            PhoneItem phoneBid = STWAccountSettings.getInstance().getUserPhone(getContext());
                            if (phoneBid.equals(phone)) {
                                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onItemClick"), MESSAGE, "User select himself, ignore send message");
                                Toast.makeText(getContext(), R.string.could_not_add_himself_message, Toast.LENGTH_SHORT).show();
                                setDropDownVisible(true);
                                return;
                            }
                            if (phoneRecipients != null) {
                                phoneRecipients.remove(phoneBid);
                            }
                        }

                        if (phoneRecipients == null) {
                            phoneRecipients = new ArrayList<PhoneItem>();
                        }
                        phoneRecipients.add(phone);

                        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onItemClick"), MESSAGE, "mCurrentThreadId " + currentThreadId);
                        if (TextUtils.isEmpty(currentThreadId)) {
                            initWithNewConversation(phoneRecipients, contactGroupRecipients, false);
                        }
                        else {
                            initWithExistingConversation(phoneRecipients, contactGroupRecipients, currentThreadId, processIconClickCallback);
                        }
                        mSearchEdit.clearFocus();
                    } else {
                        setDropDownVisible(false);
                        if (!configRecipientView.isPopupShowing()) {
                            configRecipientView.showPopup(mActionBarContainer, 0, 0);
                        }
                    }
                } else {
                    // let the user pick one of the contact phones
                    String displayName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem);
                    // The dialog lists the contact's phones under its display name, and
                    // PhoneSelectionListener receives this bar and the same list.
                    UiUtils.showPhoneSelectionDialog(getContext(), displayName,
                            new PhoneListAdapter(getContext(), phones), true, new PhoneSelectionListener(this, phones));
                }
            }
        }
    }

    /**
     * A click on the edit group name control turns the editable group name display off.
     */
    @Override
    public void onClickEditGroupName() {
        recipientNames.showGroupNameEditable(false);
    }

    /**
     * True if either the search dropdown or the recipient popup is open.
     */
    public boolean isRecipientDetailShowing() {
        boolean isSearchPopupShowing = mSearchEdit.isPopupShowing();
        boolean isConfigPopupShowing = configRecipientView != null ? configRecipientView.isPopupShowing() : false;
        return isSearchPopupShowing || isConfigPopupShowing;
    }

    /**
     * The switch counts only while its layout is visible; a hidden switch reads as false even if
     * checked.
     */
    public boolean isOnlyAvailableRecipientChecked() {
        return configRecipientView.switchContactAvailableLayout.getVisibility() == View.VISIBLE
                ? configRecipientView.switchContactAvailable.isChecked() : false;
    }

    /**
     * Skips the refresh when the thread cannot be found, since displayProcessIcon needs a thread.
     */
    public void refreshProcessIcon() {
        ThreadItem threadItem = getCurrentThread();
        if (threadItem == null) {
            return;
        }
        displayProcessIcon(threadItem);
    }

    /**
     * Opens the geolocation screen for the conversation's recipients. A new conversation uses the
     * stored lists. A broadcast group call uses only the conversation's admin initiator, with no
     * groups. Other threads use the users and groups stored for the conversation. With no phones
     * and no groups it only logs.
     */
    public void onGeolocationActionClicked() {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onGeolocationActionClicked"), MESSAGE, "Geolocation Action is pressed ");

        ArrayList<PhoneItem> externalRecipients = null;
        ArrayList<ContactItem> groupRecipients = null;

        if (TextUtils.isEmpty(currentThreadId)) {
            externalRecipients = phoneRecipients;
            groupRecipients = contactGroupRecipients;
        } else {
            if (getCurrentThread() != null && getCurrentThread().isBroadcastGroupCall()) {
                externalRecipients = new ArrayList<>();
                externalRecipients.add(STWMessagingManager.getInstance().getAdminInitiatorOfConversation(getContext(), getCurrentThreadId()));
                groupRecipients = new ArrayList<>();

            } else {
                List<PhoneItem> usersPhones = STWMessagingManager.getInstance().getUsersInConversation(getContext(), currentThreadId);
                List<ContactItem> groupContacts = STWMessagingManager.getInstance().getGroupsInConversation(getContext(), currentThreadId);
                // The casts require the messaging manager to return ArrayList instances; null
                // lists become empty ones.
                externalRecipients = usersPhones == null ? new ArrayList<PhoneItem>() : (ArrayList<PhoneItem>) usersPhones;
                groupRecipients = groupContacts == null ? new ArrayList<ContactItem>() : (ArrayList<ContactItem>) groupContacts;
            }
        }

        if ((externalRecipients == null || externalRecipients.isEmpty())
                && (groupRecipients == null || groupRecipients.isEmpty())) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "onGeolocationActionClicked"), MESSAGE, "Geolocation cannot be started without recipients");
            return;
        }

        ScreenLauncher.openGeolocation(getContext(), externalRecipients, groupRecipients, currentThreadId);

    }

    public void refreshRecipientNames() {
        if (recipientNames != null) {
            recipientNames.refresh();
        }
    }

    public RecipientSearchAdapter getSearchAdapter() {
        return mSearchAdapter;
    }

    /**
     * Sets the names view's groupMode from the current thread type before reading its name, so the
     * reading always matches the latest type.
     */
    @Nullable
    public String getGroupName() {
        int mode = getThreadType();
        recipientNames.groupMode = mode;
        return recipientNames.getGroupName();
    }

    /**
     * Direct override of the visibility that invalidateActionBar computes; the next invalidation
     * recomputes it.
     */
    public void setActionGeolocationButtonVisibility(boolean visible) {
        if (visible) {
            geolocationButton.setVisibility(View.VISIBLE);
        } else {
            geolocationButton.setVisibility(View.GONE);
        }
    }

    /**
     * update the technical disconnected status through recipient names
     */
    public void updateDisconnectedStatus(boolean isDisconnected) {
        // Disconnected shows the disconnected icon and dims names, icon and contact picture to
        // 0.80. Connected hides the icon and restores full opacity.
        if (isDisconnected) {
            availabilityIcon.setVisibility(View.VISIBLE);
            availabilityIcon.setImageResource(R.drawable.ic_user_status_disconnected);
            recipientNames.setRecipientNameAlpha(0.80f);
            availabilityIcon.setAlpha(0.80f);
            contactIconView.setAlpha(0.80f);
        } else {
            // INVISIBLE keeps the icon's space in the layout, unlike the GONE used in
            // invalidateActionBar.
            availabilityIcon.setVisibility(View.INVISIBLE);
            recipientNames.setRecipientNameAlpha(1.0f);
            availabilityIcon.setAlpha(1.0f);
            contactIconView.setAlpha(1.0f);
        }
    }

    /**
     * Edit dialog prefilled with the current group name. Cancel only hides the popup. A non-empty
     * confirm stores the name and updates groupMode. A new conversation then notifies the
     * took-focus listener at once, while an existing thread sends the rename and notifies only on
     * success. An empty confirm changes nothing.
     */
    public void showEditGroupNameDialog() {
        UiUtils.showEditTextDialog(getContext(), getContext().getString(R.string.edit_group_name),
                null, getGroupName(), R.string.global_positive, R.string.global_negative, true, true,
                -1, new EditGroupNameCallback() {

                    @Override
                    public void onCancel() {
                        hideMessageRecipientDetailView();
                    }

                    @Override
                    public void onConfirm(@NonNull String groupNameEdit) {
                        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "showEditGroupNameDialog"), MESSAGE, "GroupNameEdit is pressed");
                        if (TextUtils.isEmpty(groupNameEdit)) {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "showEditGroupNameDialog"), MESSAGE, "Group name from edit dialog is empty");
                        } else {
                            getRecipientNames().setGroupName(groupNameEdit);

                            int mode = getThreadType();
                            getRecipientNames().groupMode = mode;

                            if (TextUtils.isEmpty(getCurrentThreadId())) {
                                if (getTookFocus() != null) {
                                    ((MessageActivity) getTookFocus()).onTookFocus();
                                }
                            } else {

                                // getGroupName() reads back the name just stored, and the call
                                // runs against the application's current activity rather than this
                                // view's context.
                                STWMessagingManager.getInstance().changeGroupName(
                                        MainApplication.getInstance().getCurrentActivity(), getCurrentThreadId(),
                                        getGroupName(), new STWOperationCallback() {
                                            @Override
                                            public void onError(com.dormeren.smartms.lib.core.api.Error error) {
                                                MessagingError messagingError = (MessagingError) error;
                                                STWLoggerHelper.LOGGER.w(Pair.create(TAG, "showEditGroupNameDialog"), MESSAGE, "Error when changing group name : "
                                                        + messagingError.getMessage());
                                            }

                                            @Override
                                            public void onSuccess() {
                                                if (getTookFocus() != null) {
                                                    ((MessageActivity) getTookFocus()).onTookFocus();
                                                }

                                            }
                                        });
                            }
                        }

                        // Runs right after the rename is sent, without waiting for its result.
                        hideMessageRecipientDetailView();
                    }
                });
    }

    /**
     * Removes every pending refresh and drops the handler. Nothing in this class recreates it, so
     * polling cannot resume for this bar.
     */
    public void stopTechnicalDisconnectUserHandler() {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "stopTechnicalDisconnectUserHandler"), MESSAGE, "stop handler ");
        if (mTechnicalDisconnectHandler != null) {
            mTechnicalDisconnectHandler.removeCallbacksAndMessages(null);
            mTechnicalDisconnectHandler = null;
        }
    }

    public void setAddContactVisibility() {
        if (configRecipientView != null) {
            configRecipientView.setAddButtonVisibility();
        }
    }

    /**
     * Show or Hide RecipientSearchView for ContactItem Selection only
     */
    public void setDropDownVisible(boolean visible) {
        // The soft keyboard is updated after the dropdown changes, and hiding it also clears focus
        // so the keyboard can close.
        mSearchEdit.setDropDownVisible(visible);
        UiUtils.updateSoftKeyboard(getContext(), mSearchEdit);
        if (!visible) {
            mSearchEdit.clearFocus();
        }
    }

    /**
     * The same listener serves long clicks in the popup and VoIP clicks on the names view.
     */
    public void setLongClickVoipListener(@NonNull ContactSelectionListener voipContactSelectionListener) {
        configRecipientView.setLongClickVoipListener(voipContactSelectionListener);
        recipientNames.setOnClickVoipListener(voipContactSelectionListener);
    }

    /**
     * Passed through to ConfigRecipientView only when it exists.
     */
    public void setMainContainer(@NonNull View mainContainer) {
        if (configRecipientView != null) {
            configRecipientView.setMainContainer(mainContainer);
        }
    }

    /**
     * Validates the mode first, so an unknown value throws IllegalArgumentException before
     * this.mode changes. It then applies the layout: display shows names and hides the edit field;
     * edit shows the search field and may start the search data task; select uses the names view's
     * select layout; loading hides names and process icon. The process icon is shown in the first
     * three only when a template icon is set.
     */
    public void setMode(int mode) {
        switch (mode) {
            case MODE_DISPLAY:
                break;
            case MODE_EDIT:
                break;
            case MODE_LOADING:
                break;
            case MODE_SELECT:
                break;
            default:
                STWLoggerHelper.LOGGER.e(Pair.create(TAG, "setMode"), MESSAGE, "Unknown mode is passed mode : " + mode);
                throw new IllegalArgumentException("Unsupported mode");
        }

        this.mode = mode;
        switch (mode) {
            case MODE_DISPLAY:
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "setMode"), MESSAGE, "mode : MODE_DISPLAY");
                recipientShowContainer.setVisibility(View.VISIBLE);
                editContainer.setVisibility(View.GONE);
                recipientNames.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(processTemplateIcon)) {
                    process_icon.setVisibility(View.VISIBLE);
                } else {
                    process_icon.setVisibility(View.GONE);
                }
                break;
            case MODE_EDIT:
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "setMode"), MESSAGE, "mode : MODE_EDIT");
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "setMode"), MESSAGE, "mSearchDataInitialized : " + searchDataInitialized);
                // The task starts only when search data is not ready and no task was created yet.
                if (!searchDataInitialized) {
                    if (null != searchDataTask) {
                        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initSearchDataInBackground"), MESSAGE, "InitSearchData Task already started");
                    } else {
                        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "initSearchDataInBackground"), MESSAGE, "Execute InitSearchData Task");
                        searchDataTask = new InitSearchDataTask(this);
                        searchDataTask.execute();
                    }
                }
                recipientShowContainer.setVisibility(View.GONE);
                editContainer.setVisibility(View.VISIBLE);
                recipientNames.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(processTemplateIcon)) {
                    process_icon.setVisibility(View.VISIBLE);
                } else {
                    process_icon.setVisibility(View.GONE);
                }
                break;
            case MODE_SELECT:
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "setMode"), MESSAGE, "mode : MODE_SELECT");
                // Select mode leaves recipientNames visibility as it was and changes only its
                // content.
                recipientNames.setSelectModeView();

                editContainer.setVisibility(View.GONE);
                recipientShowContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(processTemplateIcon)) {
                    process_icon.setVisibility(View.VISIBLE);
                } else {
                    process_icon.setVisibility(View.GONE);
                }
                break;
            // Loading hides only names and process icon, leaving both containers as the previous
            // mode set them.
            case MODE_LOADING:
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "setMode"), MESSAGE, "mode : MODE_LOADING");
                recipientNames.setVisibility(View.GONE);
                process_icon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Stores a new ArrayList built from the input, or null for a null or empty input;
     * ConfigRecipientView is not updated here.
     */
    public void setPhoneRecipients(ArrayList<PhoneItem> phones) {
        if (phones != null && !phones.isEmpty()) {
            this.phoneRecipients = new ArrayList<PhoneItem>(phones);
        } else {
            this.phoneRecipients = null;
        }
    }

    public void setSearchAdapter(RecipientSearchAdapter adapter) {
        this.mSearchAdapter = adapter;
    }

    public void setSearchDataInitialized(boolean val) {
        this.searchDataInitialized = val;
    }

    /**
     * The names view is updated first so the invalidation that follows shows the NFC tag group
     * name.
     */
    public void setTagNfcThreadGroupName(@Nullable List<ContactItem> recipientItems, @Nullable List<PhoneItem> phoneItems) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "setTagNfcThreadGroupName"), MESSAGE, "Update NFC Tag groupName");
        recipientNames.setNfcTagGroupName(recipientItems, phoneItems);
        invalidateActionBar();
    }

    /**
     * Set to true after the first status result so invalidateActionBar starts replaying
     * mIsTechnicalDisconnected.
     */
    public void setTechnicalDisconnectStatusChecked(boolean technicalDisconnectStatusChecked) {
        this.mTechnicalDisconnectStatusChecked = technicalDisconnectStatusChecked;
    }

    public void setOnTookFocus(@NonNull OnTookFocusListener onTookFocusListener) {
        this.tookFocusListener = onTookFocusListener;
    }

    /**
     * Turns off the PTT buttons in the names view; setVoipButtonsEnabled turns them back on.
     */
    public void setVoipButtonsDisabled() {
        recipientNames.setPttButtonsEnabled(false);
    }

    public void setVoipButtonsEnabled() {
        recipientNames.setPttButtonsEnabled(true);
    }

    /**
     * Opens or closes the recipient popup. Opening makes the group name editable only for an
     * active group thread. It switches to edit mode when a contact was added or there is no thread
     * id, hides the dropdown and closes the host's content panels. Closing turns group name
     * editing off and dismisses the popup.
     */
    public void toggleMessageRecipientDetailView() {

        if (!configRecipientView.isPopupShowing()) {
            STWLoggerHelper.LOGGER.i(Pair.create(TAG, "toggleMessageRecipientDetailView"), MESSAGE, "Display ConfigRecipientView");
            int mode = getThreadType();
            if (mode == 2) {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "toggleMessageRecipientDetailView"), MESSAGE, "ThreadType : THREAD_TYPE_GROUP");
                ThreadItem threadItem = getCurrentThread();
                recipientNames.showGroupNameEditable(threadItem != null && threadItem.isActiveGroup());
            } else {
                recipientNames.showGroupNameEditable(false);
            }
            // Only a null id counts here; an empty-string id does not switch to edit mode, unlike
            // the TextUtils.isEmpty checks elsewhere.
            if (configRecipientView.contactAddedToConversation || null == currentThreadId) {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "toggleMessageRecipientDetailView"), MESSAGE, "Set mode to MODE_EDIT");
                setMode(MODE_EDIT);
            }
            configRecipientView.showPopup(mActionBarContainer, 0, 0);
            setDropDownVisible(false);
            ((MessageActivity) getContext()).mContentEditView.closePanels();
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create(TAG, "toggleMessageRecipientDetailView"), MESSAGE, "Hide ConfigRecipientView");
            recipientNames.showGroupNameEditable(false);
            configRecipientView.dismissPopup();
        }
    }

    /**
     * schedule a refresh of the status for a single {@link PhoneItem}
     *
     * @param phoneNumber the phone number that needs to get its status updated
     */
    public void scheduleTechnicalStatusRefresh(@NonNull final String phoneNumber) {

        // Posts one refresh per call, and only when the account allows showing disconnected users
        // and the handler has not been stopped. Each refresh schedules the next, so the steady
        // polling period is 120000 ms, two minutes.
        if (STWAccountSettings.getInstance().isDisplayDisconnectedUsersAllowed(getContext()) && mTechnicalDisconnectHandler != null) {

            final int refreshPeriod = 120000;
            mTechnicalDisconnectHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "updateContactTechnicalStatusFromServer"), MESSAGE, "update after = " + refreshPeriod + " for internationalPhoneNumber " + phoneNumber);
                    updateContactConnectionStatus(phoneNumber);
                }
            }, refreshPeriod);
        }
    }

    /**
     * Returns false and opens the name dialog when there is at least one recipient, the thread
     * type is group and the group name is empty; otherwise true. For example, a new conversation
     * with phones [A, B], the group switch checked and no name returns false. Zero recipients
     * return true without checking the name.
     */
    public boolean validateGroupName() {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "validateGroupName"), MESSAGE, "Validate group name");
        Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>> pairRecipientGroups = configRecipientView.getPairRecipientsGroups();
        int numberRecipients = 0;
        if (pairRecipientGroups != null) {
            if (pairRecipientGroups.first != null) {
                numberRecipients += pairRecipientGroups.first.size();
            }
            if (pairRecipientGroups.second != null) {
                numberRecipients += pairRecipientGroups.second.size();
            }
        }

        if (numberRecipients != 0) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "validateGroupName"), MESSAGE, "Recipients and contacts count : " + numberRecipients);

            if (getThreadType() == 2
                    && TextUtils
                    .isEmpty(getGroupName())) {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "validateGroupName"), MESSAGE, "Current mode is THREAD_TYPE_GROUP, show GroupNameEdit Dialog");
                showEditGroupNameDialog();
                return false;
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "validateGroupName"), MESSAGE, "Empty group name");
        }
        return true;
    }

    public LinearLayout getActionBarContainer() {
        return mActionBarContainer;
    }

    public ConfigRecipientView getConfigRecipientView() {
        return configRecipientView;
    }

    public ArrayList<ContactItem> getContactGroupRecipients() {
        return UiUtils.copyList(contactGroupRecipients);
    }

    @Nullable
    public Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>> getCurrentRecipients() {
        // Comes from ConfigRecipientView, so it can differ from the phoneRecipients and
        // contactGroupRecipients fields until an init method syncs them.
        return configRecipientView.getPairRecipientsGroups();
    }

    /**
     * Read from ConfigRecipientView; may be null.
     */
    @Nullable
    public ContactSelectedModelResult getExistingAndAddedRecipient() {
        return configRecipientView.getExistingAndAddedRecipient();
    }

    public int getMode() {
        return mode;
    }

    public ArrayList<PhoneItem> getPhoneRecipients() {
        return UiUtils.copyList(phoneRecipients);
    }

    public ProcessIconClickCallback getProcessIconClickCallback() {
        return processIconClickCallback;
    }

    @NonNull
    public MessageRecipientNamesView getRecipientNames() {
        return recipientNames;
    }

    @Nullable
    public CustomFontAutoCompleteTextView getSearchEdit() {
        return mSearchEdit;
    }

    public OnTookFocusListener getTookFocus() {
        return tookFocusListener;
    }

    /**
     * Closes the popup. Group name editing stays on only for a new conversation (null thread id)
     * whose type is group, so it can still be named before sending.
     */
    public void hideMessageRecipientDetailView() {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "hideMessageRecipientDetailView"), MESSAGE, "Hide MessageRecipientDetailView");
        if (currentThreadId == null) {
            if (getThreadType() == 2) {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "hideMessageRecipientDetailView"), MESSAGE, "ThreadType is THREAD_TYPE_GROUP");
                recipientNames.showGroupNameEditable(true);
            } else {
                recipientNames.showGroupNameEditable(false);
            }
        } else {
            recipientNames.showGroupNameEditable(false);
        }
        configRecipientView.dismissPopup();
    }

    /**
     * Existing threads return their stored type, which requires the thread to be found. New
     * conversations derive it from the popup's recipients: a null pair or exactly one phone with
     * no groups gives 0, one-to-one.
     */
    public int getThreadType() {
        int mode;
        if (TextUtils.isEmpty(currentThreadId)) {
            //check the recipients list
            Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>> pairRecipientGroups = configRecipientView.getPairRecipientsGroups();
            if (pairRecipientGroups == null) {
                return 0;
            }
            ArrayList<ContactItem> groups = pairRecipientGroups.second;
            ArrayList<PhoneItem> phones = pairRecipientGroups.first;
            if (phones != null && phones.size() == 1 && (groups == null || groups.isEmpty())) {
                //when adding a single recipient
                mode = 0; // THREAD_TYPE_ONE_TO_ONE
            } else if (phones != null && !phones.isEmpty() && (groups == null || groups.isEmpty())
                    && ContactUtils.requiresOneToMany(phones) || !configRecipientView.groupSwitchView.isGroupChecked()) {
                // The final || binds loosest, so an unchecked group switch alone gives 1;
                // otherwise 1 needs phones, no groups and requiresOneToMany. Example: phones [A,
                // B], groups [G], switch unchecked gives 1; the same with the switch checked gives
                // 2.
                mode = 1; // THREAD_TYPE_ONE_TO_MANY
            } else {
                mode = 2; // THREAD_TYPE_GROUP
            }
        } else {
            // For an existing thread the recipients are not consulted.
            ThreadItem threadItem = getCurrentThread();
            mode = threadItem.getThreadType();
        }
        return mode;
    }
}
