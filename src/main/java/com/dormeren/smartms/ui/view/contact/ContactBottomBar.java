/*
 * Builds the contact-screen bottom bar. initView inflates the layout and binds the buttons and
 * filter tabs; the constructor needs those bindings in place once super returns, then sets the
 * VoIP button and attaches a click listener to each control, passing the bar itself. Callers then
 * adjust the bar through setMode, which picks a button set for multiselect, call or search, and
 * through per-button setters that show or hide single controls. The VoIP and video-streaming
 * buttons appear only when the call manager reports a matching permission. The filter area shows
 * either the inline tabs or a single filter button, depending on advancedContactFilterEnabled.
 */
package com.dormeren.smartms.ui.view.contact;

import app.callbacks.NavigationClickListener;

import contact.list.FilterStateHelper;

import logging.LogHelper;


import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;


import text.StringFormatter;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.BaseBottomBar;

import app.contact.listeners.ContactFilterTabListener;
import app.contact.listeners.SearchClickListener;
import app.contact.listeners.InviteExternalClickListener;
import app.contact.listeners.NewConversationClickListener;
import app.contact.listeners.VoipCallClickListener;
import app.contact.listeners.MultiSelectClickListener;
import app.contact.listeners.DoneClickListener;
import app.contact.listeners.OpenDialerClickListener;
import app.contact.listeners.BroadcastVideoClickListener;


/**
 * Represent the contact mode bottom bar component
 *
 */

public class ContactBottomBar extends BaseBottomBar {
    
    public ImageButton voipBtn;
    public ImageButton searchButton;
    public ImageButton newConversationBtn;
    public ImageButton multiselectBtn;
    public ImageButton checkContactBtn;
    public ContactFilterView contactFilterView;
    public ImageButton inviteExternalUserBtn;
    public ImageButton contactFilterBtn;
    /**
     * Chooses which filter control is shown: true for the single filter button, false for the
     * inline tab view. initView sets it to false after logging its previous value, and
     * showFilterButtons reads it.
     */
    public boolean advancedContactFilterEnabled;
    /**
     * The screen that hosts the bar. The bar never calls it: its button listeners only check that
     * one is set, and the filter tab listener casts it to ProcessContactSelectedPictureActivity.
     */
    public Object barListener;
    public ImageButton openDialerBtn;
    public ImageButton videoStreamingBtn;
    /**
     * Only stored and returned by its getter and setter here; starts as true.
     */
    public boolean groupSelectionAllowed = true;

    /**
     * Create instance of {@link ContactBottomBar}
     *
     * @param context the context of the application
     */
    public ContactBottomBar(Context context) {
        this(context, null);
    }

    /**
     * Create instance of {@link ContactBottomBar}
     *
     * @param context the context of the application
     * @param attrs   the attributes
     */
    public ContactBottomBar(Context context, AttributeSet attrs) {
        // Every button field used below is dereferenced right after super returns, so the views
        // must be bound by then; initView is the method here that assigns them.
        super(context, attrs);
        
        STWLoggerHelper.LOGGER.d(Pair.create("ContactBottomBar",
                "enableVoipBtn"), "CONTACT", "Set the enabled state of VoIP button to true");
        // Passing true shows the VoIP button only if the call manager allows at least one call
        // type; setEnabled then enables it whether or not it ended up visible.
        setVoipBtnVisibility(true);
        voipBtn.setEnabled(true);

        // Tab switches from the inline filter view are reported to a listener that holds this bar.
        contactFilterView.setOnSwitchListener(new ContactFilterTabListener(this));
        // The single-argument constructor delegates here, so a bar built that way gets the same
        // click listeners.
        contactFilterBtn.setOnClickListener(new NavigationClickListener(this, 28));
        searchButton.setOnClickListener(new SearchClickListener(this));
        inviteExternalUserBtn.setOnClickListener(new InviteExternalClickListener(this));
        newConversationBtn.setOnClickListener(new NewConversationClickListener(this));
        voipBtn.setOnClickListener(new VoipCallClickListener(this));
        multiselectBtn.setOnClickListener(new MultiSelectClickListener(this));
        checkContactBtn.setOnClickListener(new DoneClickListener(this));
        openDialerBtn.setOnClickListener(new OpenDialerClickListener(this));
        videoStreamingBtn.setOnClickListener(new BroadcastVideoClickListener(this));
    }

    /**
     * The bar has no menu view, so callers get null.
     */
    @Override
    public View getMenuView() {
        return null;
    }

    public ImageButton getInviteExternalUserBtn() {
        return inviteExternalUserBtn;
    }

    /**
     * Only stores the flag; nothing is shown or hidden until showFilterButtons runs.
     */
    public void setAdvancedContactFilterEnabled(boolean enabled) {
        this.advancedContactFilterEnabled = enabled;
    }

    /**
     * Initialize the view
     *
     * @param context the context of the application
     */
    @Override
    public final void initView(Context context) {
        
        // Inflating with this bar as the parent attaches the layout's views, so the findViewById
        // calls below search them.
        inflate(context, R.layout.layout_contacts_ui_bottom_bar, this);
        voipBtn = (ImageButton) findViewById(R.id.contact_bottom_bar_call);
        searchButton = (ImageButton) findViewById(R.id.contact_bottom_bar_search);
        inviteExternalUserBtn = (ImageButton) findViewById(R.id.invite_external_user_bottom_bar);
        newConversationBtn = (ImageButton) findViewById(R.id.contact_bottom_bar_new_conversation);
        multiselectBtn = (ImageButton) findViewById(R.id.contact_bottom_bar_multi_select);
        checkContactBtn = (ImageButton) findViewById(R.id.contact_bottom_bar_check_contact);
        contactFilterBtn = findViewById(R.id.contact_filter_button);
        contactFilterView = (ContactFilterView) findViewById(R.id.contact_filter_view);
        openDialerBtn = (ImageButton) findViewById(R.id.contact_bottom_open_dialer);
        videoStreamingBtn = (ImageButton) findViewById(R.id.contact_bottom_open_video_streaming);
        StringFormatter.appendAndLog(new StringBuilder(", mIsAdvancedContactFilterEnabled : "),
                advancedContactFilterEnabled, STWLoggerHelper.LOGGER,
                Pair.create("ContactBottomBar", "initView"), "CONTACT");
        // The flag is reset here whatever value was set before, and the logs on either side record
        // the old and new values.
        advancedContactFilterEnabled = false;
        StringFormatter.appendAndLog(new StringBuilder(", mIsAdvancedContactFilterEnabled : "),
                advancedContactFilterEnabled, STWLoggerHelper.LOGGER,
                Pair.create("ContactBottomBar", "initContactFilterButton"), "CONTACT");
        // With the flag false, the inline tabs are shown and the filter button is hidden.
        if (!advancedContactFilterEnabled) {
            contactFilterBtn.setVisibility(View.GONE);
            contactFilterView.setVisibility(View.VISIBLE);
        } else {
            // With the advanced filter, the button stands in for the tabs and its icon marks the
            // filter state: white when a contact filter is active, grey when not.
            contactFilterBtn.setVisibility(View.VISIBLE);
            contactFilterView.setVisibility(View.GONE);
            boolean isFilterActive = FilterStateHelper.isContactFilterActive(getContext());
            LogHelper.logValue("isFilterActive : ", isFilterActive, STWLoggerHelper.LOGGER,
                    Pair.create("ContactBottomBar", "initContactFilterButton"), "CONTACT");
            if (isFilterActive) {
                contactFilterBtn.setImageResource(R.drawable.ic_contacts_filter_white);
            } else {
                contactFilterBtn.setImageResource(R.drawable.ic_contacts_filter_grey);
            }
        }
        // The invite button starts hidden; no method in this class shows it again, and
        // getInviteExternalUserBtn exposes it to callers.
        inviteExternalUserBtn.setVisibility(View.GONE);
    }

    /**
     * Update the buttons shown for the given mode: 0 for multiselect, 1 for call, 2 for search.
     */
    public void setMode(int mode) {
        // Any value other than 0, 1 or 2 matches no case and leaves every button as it was. The
        // dialer, video-streaming and filter controls are not touched in any mode.
        switch (mode) {
            case 1:
                STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBar", "setMode"), "CONTACT",
                        "Mode MODE_CALL selected");
                searchButton.setVisibility(View.VISIBLE);
                newConversationBtn.setVisibility(View.GONE);
                multiselectBtn.setVisibility(View.VISIBLE);
                // Shown directly here, without the call-permission checks that
                // setVoipBtnVisibility makes.
                voipBtn.setVisibility(View.VISIBLE);
                checkContactBtn.setVisibility(View.GONE);
                break;
            case 0:
                STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBar", "setMode"), "CONTACT",
                        "Mode MODE_MULTISELECT selected");
                // Multiselect shows the check button in place of the call and multiselect buttons.
                searchButton.setVisibility(View.VISIBLE);
                newConversationBtn.setVisibility(View.GONE);
                multiselectBtn.setVisibility(View.GONE);
                voipBtn.setVisibility(View.GONE);
                checkContactBtn.setVisibility(View.VISIBLE);
                break;
            case 2:
                STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBar", "setMode"), "CONTACT",
                        "Mode MODE_SEARCH selected");
                // Search mode leaves only the search button visible among the five buttons set
                // here.
                searchButton.setVisibility(View.VISIBLE);
                newConversationBtn.setVisibility(View.GONE);
                multiselectBtn.setVisibility(View.GONE);
                voipBtn.setVisibility(View.GONE);
                checkContactBtn.setVisibility(View.GONE);
                break;
        }
    }

    public void setOpenNewConversationBtnVisibility(boolean visible) {
        LogHelper.logValue("set visibility of new conversation button to ", visible, STWLoggerHelper.LOGGER,
                Pair.create("ContactBottomBar", "setOpenNewConversationBtnVisibility"), "CONTACT");
        if (visible) {
            newConversationBtn.setVisibility(View.VISIBLE);
        } else {
            newConversationBtn.setVisibility(View.GONE);
        }
    }

    public Object getBarListener() {
        return barListener;
    }

    public void setContactBottomBarListener(Object barListener) {
        this.barListener = barListener;
    }

    /**
     * Update the view's visibility.
     *
     * @param visible True or false to change the view's visibility.
     */
    public void setVoipBtnVisibility(boolean visible) {
        // Hiding skips the permission queries entirely.
        if (!visible) {
            voipBtn.setVisibility(View.GONE);
            return;
        }

        boolean isVoipCallAllowed = STWCallManager.getInstance().isVoipCallAllowed(getContext());
        boolean isWalkieTalkieAllowed = STWCallManager.getInstance().isWalkieTalkieAllowed(getContext());
        boolean isVoipVideoCallAllowed = STWCallManager.getInstance().isVoipVideoCallAllowed(getContext());
        boolean isCallOutAllowed = STWCallManager.getInstance().isCallOutAllowed(getContext());
        boolean isCellularCallAllowed = STWCallManager.getInstance().isCellularCallAllowed(getContext());
        boolean isConferenceCallAllowed = STWCallManager.getInstance().isConferenceCallAllowed(getContext());

        StringFormatter.appendAndLog(new StringBuilder("isVoipCallAllowed : ").append(isVoipCallAllowed)
                        .append(", isWalkieTalkieAllowed : ").append(isWalkieTalkieAllowed).append(", isCallOutAllowed : ")
                        .append(isCallOutAllowed)
                        .append(", isCellularCallAllowed : ").append(isCellularCallAllowed)
                        .append(", isConferenceCallAllowed : "),
                isConferenceCallAllowed, STWLoggerHelper.LOGGER,
                Pair.create("ContactBottomBar", "setVoipBtnVisibility"), "CONTACT");

        // The button is hidden only when all six permissions are denied. For example, with only
        // cellular calls allowed, five checks are false, this combined test fails, and the button
        // becomes visible.
        if (!isVoipCallAllowed && !isWalkieTalkieAllowed &&
                !isVoipVideoCallAllowed && !isCallOutAllowed
                && !isCellularCallAllowed && !isConferenceCallAllowed) {
            voipBtn.setVisibility(View.GONE);
        } else {
            voipBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setOpenDialerBtnVisibility(boolean visibility) {
        LogHelper.logValue("Set visibility open Dialer button to ", visibility, STWLoggerHelper.LOGGER,
                Pair.create("ContactBottomBar", "setOpenDialerBtnVisibility"), "CONTACT");
        // INVISIBLE keeps the button's space in the layout when hidden, unlike the GONE used by
        // the other visibility setters in this class.
        openDialerBtn.setVisibility(visibility ? VISIBLE : INVISIBLE);
    }

    public void setShareVideoStreamingBtnVisibility(boolean visible) {
        // False hides the button without querying the call manager.
        if (!visible) {
            videoStreamingBtn.setVisibility(View.GONE);
            return;
        }
        // When sharing is allowed, the button is shown and its selected state mirrors whether the
        // call manager holds a live-stream call, so it is selected while one exists.
        if (STWCallManager.getInstance().isShareVideoStreamingAllowed(getContext())) {
            videoStreamingBtn.setVisibility(View.VISIBLE);
            boolean liveStreamStateChanged = STWCallManager.getInstance().containsLiveStreamCall();
            if (null != videoStreamingBtn) {
                LogHelper.logValue(" isStreaming value ", liveStreamStateChanged, STWLoggerHelper.LOGGER,
                        Pair.create("ContactBottomBar", "refreshVideoStreamingBtn"), "VIDEO_STREAMING");
                videoStreamingBtn.setSelected(liveStreamStateChanged);
            }
        } else {
            // Sharing not allowed: the button is hidden even though true was passed.
            videoStreamingBtn.setVisibility(View.GONE);
        }
    }

    public boolean getIsGroupSelectionAllowed() {
        return groupSelectionAllowed;
    }

    public void setIsGroupSelectionAllowed(boolean isGroupSelectionAllowed) {
        this.groupSelectionAllowed = isGroupSelectionAllowed;
    }

    public void setMultiselectBtnVisibility(boolean visible) {
        LogHelper.logValue("Set visibility of Multi select button to ", visible, STWLoggerHelper.LOGGER,
                Pair.create("ContactBottomBar", "setMultiselectBtnVisibility"), "CONTACT");
        if (visible) {
            multiselectBtn.setVisibility(View.VISIBLE);
        } else {
            multiselectBtn.setVisibility(View.GONE);
        }
    }

    public void setDefaultContactFilter() {
        // Tab 2 matches neither tab index in ContactFilterView.switchToTab. If a tab is selected
        // it is cleared; if none is, nothing gets selected. In both cases the filter listener,
        // when set, receives 2, so the bar ends with no tab selected and the all-contacts filter
        // reported.
        contactFilterView.switchToTab(2);
    }

    /** Hides both contact filter controls (the filter button and the inline filter tabs). */
    public void hideFilterButtons() {
        contactFilterBtn.setVisibility(View.GONE);
        contactFilterView.setVisibility(View.GONE);
    }

    /** Shows the filter control initView picks: the button with the advanced filter, else the tabs. */
    public void showFilterButtons() {
        contactFilterBtn.setVisibility(advancedContactFilterEnabled ? View.VISIBLE : View.GONE);
        contactFilterView.setVisibility(advancedContactFilterEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * resId is a drawable resource; it replaces the check button's icon without changing its
     * visibility.
     */
    public void setCheckContactBtnIcon(int resId) {
        LogHelper.logValue("Set image drawable resource of check contact button to ", resId,
                STWLoggerHelper.LOGGER, Pair.create("ContactBottomBar", "setCheckContactBtnIcon"), "CONTACT");
        checkContactBtn.setImageResource(resId);
    }

    public void setCheckBtnVisibility(boolean visible) {
        LogHelper.logValue("Set visibility of check contact button to ", visible, STWLoggerHelper.LOGGER,
                Pair.create("ContactBottomBar", "setCheckBtnVisibility"), "CONTACT");
        if (visible) {
            checkContactBtn.setVisibility(View.VISIBLE);
        } else {
            checkContactBtn.setVisibility(View.GONE);
        }
    }
}
