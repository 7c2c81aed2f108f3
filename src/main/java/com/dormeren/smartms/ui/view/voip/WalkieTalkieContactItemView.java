/*
 * Builds one row of a walkie-talkie participant list: a RelativeLayout that inflates its own
 * layout and keeps references to its child views. The caller stores the row's state through the
 * setters (type, call id, expanded flag, and phone, contact or group) and then calls updateView.
 * updateView styles the text, dimming, on-hold label and supervisor badge according to itemType,
 * and then picks the avatar and the availability indicator. None of the setters redraw the row, so
 * updateView must run after them. getDisplayName also needs callId to be set first, because
 * radio-channel names are resolved through the current call.
 */
package com.dormeren.smartms.ui.view.voip;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import shared.client.app.lib.media.picture.loader.DialogHelper;
import app.process.util.ProcessQueryHelper;
import app.util.StringUtils;
import app.util.ContactUtil;

import java.util.HashMap;
import java.util.Map;

public class WalkieTalkieContactItemView extends RelativeLayout {

    /**
     * Arrow shown on group rows; updateView only turns it visible when childrenCount is above
     * zero, and its selected state mirrors expanded.
     */
    public ImageView groupIndicator;

    public BezelImageView icon;
    public RelativeLayout imageContainer;
    public View leftSpace;
    public CustomFontTextView onHoldView;
    public TextView nameView;
    public CustomFontTextView guestView;
    public LinearLayout supervisorContainer;
    public CustomFontTextView supervisorLevelView;
    public CustomFontTextView supervisorIconView;
    public AppCompatImageView availabilityIcon;
    public LinearLayout dataContainer;

    /**
     * Row kind read by updateView's switch: 1 is a participant and 2 is an invited entry, as the
     * switch's own comments say; 3, 4 and 5 are group-style rows, and any other value only dims
     * the row.
     */
    public int itemType;
    public ContactItem contactItem;
    public PhoneItem phoneItem;
    public boolean expanded;
    /**
     * Id used to fetch the live call from STWCallManager, both for radio-channel names and for the
     * supervisor priority map.
     */
    public String callId;
    /**
     * A non-empty value makes updateView show the group icon and skip all contact-specific avatar
     * handling.
     */
    public String groupName;

    public WalkieTalkieContactItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    public WalkieTalkieContactItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WalkieTalkieContactItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called from every constructor, so the view references exist before any setter or updateView
     * runs. The findViewById lookups only work after inflate has attached the layout under this
     * view.
     */
    public final void initView() {
        inflate(getContext(), R.layout.item_walkie_talkie_contact, this);

        STWLoggerHelper.LOGGER.i(Pair.create("WalkieTalkieContactItemView", "initView"), "VOIP|VOIP_Walkie_Talkie", "Walkie Talkie Contact Item View is displayed");

        leftSpace = findViewById(R.id.item_walkie_talkie_contact_left_space);
        icon = findViewById(R.id.contact_walkie_talkie_item_icon);
        imageContainer = findViewById(R.id.item_walkie_talkie_contact_image_container);
        onHoldView = findViewById(R.id.contact_walkie_talkie_contact_on_hold_textView);
        nameView = findViewById(R.id.contact_walkie_talkie_item_name);
        guestView = findViewById(R.id.contact_walkie_talkie_item_guest);
        groupIndicator = findViewById(R.id.contact_walkie_talkie_item_group_indicator);
        supervisorContainer = findViewById(R.id.contact_walkie_talkie_item_supervisor_container);
        supervisorLevelView = findViewById(R.id.contact_walkie_talkie_item_supervisor_level);
        supervisorIconView = findViewById(R.id.contact_walkie_talkie_item_supervisor_icon);
        availabilityIcon = findViewById(R.id.recipient_item_availability_icon);
        dataContainer = findViewById(R.id.contact_walkie_talkie_item_data_container);

        guestView.setTypeface(null, Typeface.ITALIC);
    }

    /**
     * Resolves the row label. contactItem wins when present; otherwise the phone's display number
     * is used. An international number starting with "rc_" is replaced by a radio-channel name,
     * but only when the call for callId is type 4 and is a channel. Returns an empty string when
     * neither item is set.
     */
    public final String getDisplayName() {
        String displayName = "";
        if (contactItem != null) {
            displayName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem);
        } else if (phoneItem != null) {
            displayName = phoneItem.getDisplayNumber();
            String internationalNumber = phoneItem.getInternationalNumber();

            if (!StringUtils.isEmpty(internationalNumber)) {
                if (internationalNumber.startsWith("rc_")) {
                    STWVCall voipCall = STWCallManager.getInstance().getCallWithID(callId);
                    // The cast to STWPTTCall is reached only after the type-4 check has passed.
                    if (voipCall != null && (voipCall.getCurrentCallType() == 4)
                            && ((STWPTTCall) voipCall).isChannel()) {
                        // Turns the call id into a group id, for example "group:42" becomes "42",
                        // which is then used to look up the channel's contact.
                        String channelId = callId.replace("group:", "");
                        ContactItem cItem = STWContactManager.getInstance().getContactByGroupId(getContext(), channelId);
                        if (cItem != null) {
                            displayName = cItem.getRadioChannelName();
                        }
                    }
                }
            }
        }
        return displayName;
    }

    /**
     * Applies the per-type styling first, then the child indent, then the avatar choice. isChild
     * also shrinks the avatar of plain contacts, and isOnHold drives the on-hold label and the
     * dimming for the types that handle it.
     */
    public void updateView(boolean isChild, int childrenCount, boolean isOnHold) {

        STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactItemView", "updateView"), "VOIP|VOIP_Walkie_Talkie", "isChild value : " + isChild + ", childrenCount value : " + childrenCount);

        switch (this.itemType) {

            case 1: // participant
                String participantDisplayName = getDisplayName();
                STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactItemView", "updateView"), "VOIP|VOIP_Walkie_Talkie", "update View : mType value : PARTICIPANT");
                int participantTextColor;
                // Guests get the external-user colour on both the name and the avatar border and
                // show the guest label; everyone else gets the theme's primary text colour and a
                // border value of 0.
                boolean isParticipantContactGuest = contactItem != null && contactItem.isGuest();
                if (isParticipantContactGuest) {
                    participantTextColor = ContextCompat.getColor(getContext(), R.color.externalUserColor);
                    icon.setBorder(participantTextColor);
                    guestView.setVisibility(VISIBLE);
                } else {
                    participantTextColor = ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText);
                    icon.setBorder(0);
                    guestView.setVisibility(GONE);
                }

                nameView.setTextColor(participantTextColor);
                nameView.setText(participantDisplayName);

                // The on-hold state is applied only when a contact or phone item is bound;
                // otherwise alpha and the label keep whatever they had before.
                if (isOnHold) {
                    if (contactItem != null || phoneItem != null) {
                        onHoldView.setVisibility(VISIBLE);
                        setAlpha(0.3f);
                    }
                } else {
                    if (contactItem != null || phoneItem != null) {
                        onHoldView.setVisibility(GONE);
                        setAlpha(1f);
                    }
                }

                //Supervisor handle
                if (phoneItem != null) {

                    // Starts as an empty map so that the size check below simply skips the lookup
                    // when the call is missing or is not type 4. getWTPrioritiesMap may still
                    // return null, which the check also handles.
                    Map<String, Integer> priorities = new HashMap<>();

                    STWVCall voipCall = STWCallManager.getInstance().getCallWithID(callId);
                    if (voipCall != null && (voipCall.getCurrentCallType() == 4)) {
                        priorities = ((STWPTTCall) voipCall).getWTPrioritiesMap();
                    }

                    int supervisorLevel = 0;
                    String internationalNumber = phoneItem.getInternationalNumber();
                    // Keys in the priority map carry no plus sign, so "+33123" is looked up as
                    // "33123".
                    String networkName = internationalNumber.replace("+", "");
                    if (priorities != null && priorities.size() > 0) {

                        // A number found in the map uses its stored level. A radio channel ("rc_")
                        // that is absent from the map is ranked one above the organization's
                        // maximum, so a maximum of 3 gives level 4.
                        if (priorities.get(networkName) != null) {
                            supervisorLevel = priorities.get(networkName);
                        } else if (!StringUtils.isEmpty(internationalNumber) && internationalNumber.startsWith("rc_")) {
                            supervisorLevel = (int) STWCallManager.getInstance().getOrganizationPriorityMaxLevels(getContext()) + 1;
                        }
                    }

                    long wtSupervisoryMaxLevel = STWCallManager.getInstance().getOrganizationPriorityMaxLevels(getContext());
                    STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactItemView", "handleSupervisorLevel"), "SETTINGS", "wtSupervisoryMaxLevel = " + wtSupervisoryMaxLevel + ", supervisorLevel  = " + supervisorLevel);

                    // The badge is hidden when the contact has no level or the organization
                    // defines no levels. With exactly one level, a microphone badge with no number
                    // is shown. Otherwise the level appears in both the caption and the badge, so
                    // level 2 shows "2" on the primary-colour badge.
                    if ((supervisorLevel == 0) || (wtSupervisoryMaxLevel == 0)) {
                        supervisorContainer.setVisibility(GONE);
                    } else {
                        supervisorContainer.setVisibility(VISIBLE);
                        if (wtSupervisoryMaxLevel == 1) {
                            supervisorLevelView.setText(R.string.wt_supervisory_one_level);
                            supervisorIconView.setBackgroundResource(R.drawable.wt_supervisor_level_with_mic);
                            supervisorIconView.setText("");
                        } else {
                            supervisorLevelView.setText(getContext().getString(R.string.wt_supervisory_more_than_one_level, supervisorLevel));
                            supervisorIconView.setText(String.valueOf(supervisorLevel));
                            supervisorIconView.setBackgroundResource(R.drawable.wt_supervisor_level_primary_color);
                        }
                    }

                }
                break;

            case 2: // invited
                // Invited rows are always dimmed to 0.3 whatever the hold state, and they never
                // show a supervisor badge.
                setAlpha(0.3f);
                String invitedDisplayName = getDisplayName();
                STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactItemView", "updateView"), "VOIP|VOIP_Walkie_Talkie", "update View : mType value : INVITED");
                int invitedTextColor;
                boolean isInvitedContactGuest = contactItem != null && contactItem.isGuest();
                if (isInvitedContactGuest) {
                    invitedTextColor = ContextCompat.getColor(getContext(), R.color.externalUserColor);
                    icon.setBorder(invitedTextColor);
                    guestView.setVisibility(VISIBLE);
                } else {
                    invitedTextColor = ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText);
                    icon.setBorder(0);
                    guestView.setVisibility(GONE);
                }

                nameView.setTextColor(invitedTextColor);
                nameView.setText(invitedDisplayName);
                supervisorContainer.setVisibility(GONE);
                break;

            case 3:
                setAlpha(1f);

                // This group type takes its label from the contact's group name, not from the
                // groupName field, and is always fully opaque.
                final String formattedDisplayName = contactItem != null ? contactItem.getGroupName() : "";
                STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactItemView", "updateView"), "VOIP|VOIP_Walkie_Talkie", "update View : mType value : GROUP");
                nameView.setText(formattedDisplayName);

                if (childrenCount > 0) {
                    groupIndicator.setVisibility(VISIBLE);
                }
                groupIndicator.setSelected(expanded);
                supervisorContainer.setVisibility(GONE);
                break;

            // Group row that, unlike types 3 and 5, reflects the hold state through the on-hold
            // label and alpha; its label comes from the groupName field.
            case 4:
                STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactItemView", "updateView"), "VOIP|VOIP_Walkie_Talkie", "update View : mType value : GROUP");
                if (isOnHold) {
                    onHoldView.setVisibility(VISIBLE);
                    setAlpha(0.3f);
                } else {
                    onHoldView.setVisibility(GONE);
                    setAlpha(1f);
                }
                String displayName = this.groupName != null ? this.groupName : "";
                nameView.setText(displayName);
                if (childrenCount > 0) {
                    groupIndicator.setVisibility(VISIBLE);
                }
                groupIndicator.setSelected(expanded);
                supervisorContainer.setVisibility(GONE);
                break;

            // Same as type 4 but always dimmed and without on-hold handling.
            case 5:
                setAlpha(0.3f);
                String itemDisplayName = this.groupName != null ? this.groupName : "";
                STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactItemView", "updateView"), "VOIP|VOIP_Walkie_Talkie", "update View : mType value : GROUP");
                nameView.setText(itemDisplayName);

                if (childrenCount > 0) {
                    groupIndicator.setVisibility(VISIBLE);
                }
                groupIndicator.setSelected(expanded);
                supervisorContainer.setVisibility(GONE);
                break;

            // Unknown types only get dimmed; name, colours and badges keep their previous values.
            default:
                setAlpha(0.3f);
                break;
        }

        // The indent marks child rows; it is only ever turned on here, never back off.
        if (isChild) {
            leftSpace.setVisibility(VISIBLE);
        }

        STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactItemView", "displayContactItemIcon"), "VOIP|VOIP_Walkie_Talkie", " isChild value : " + isChild);
        // The early return leaves the availability icon, the name typeface and the contact picture
        // untouched for group rows.
        if (!StringUtils.isEmpty(groupName)) {
            icon.setImageResource(R.drawable.ic_group_activate);
            return;
        }
        // Without a contact, "rc_" numbers get the radio-channel icon, and every other case,
        // including a missing phone item or an empty number, gets the generic person icon.
        if (contactItem == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactItemView", "displayContactItemIcon"), "VOIP|VOIP_Walkie_Talkie", "mContactItem value : null ");
            String internationalNumber = phoneItem != null ? phoneItem.getInternationalNumber() : null;

            if (!StringUtils.isEmpty(internationalNumber)) {
                if (internationalNumber.startsWith("rc_")) {
                    icon.setImageResource(R.drawable.generic_radio_channel);
                } else {
                    icon.setImageResource(R.drawable.contact_generic_man_4);
                }
            } else {
                icon.setImageResource(R.drawable.contact_generic_man_4);
            }


        } else if (contactItem.isGroup()) {
            // Group contacts show the active or inactive group icon depending on whether the
            // current user belongs to the group.
            boolean existInGroupBusiness = ContactUtil.isUserGroupMember(getContext(), contactItem);
            STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactItemView", "displayContactItemIcon"), "VOIP|VOIP_Walkie_Talkie", "existInGroupBusiness value : " + existInGroupBusiness);
            if (existInGroupBusiness) {
                icon.setImageResource(R.drawable.ic_group_activate);
            } else {
                icon.setImageResource(R.drawable.ic_group_deactivate);
            }

        } else {
            // Child contact rows shrink the avatar container to 45dp, converted to pixels for the
            // screen, so a density of 2.0 gives 90 px. They also shrink the on-hold label to text
            // size 5.
            if (isChild) {
                ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();

                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
                STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactItemView", "displayContactItemIcon"), "VOIP|VOIP_Walkie_Talkie", " size value : " + size);
                layoutParams.height = size;
                layoutParams.width = size;
                imageContainer.setLayoutParams(layoutParams);

                if (isOnHold) {
                    onHoldView.setVisibility(VISIBLE);
                    onHoldView.setTextSize(5);
                } else {
                    onHoldView.setVisibility(GONE);
                }
            }
            STWContactManager manager = STWContactManager.getInstance();
            DefaultContactIconResources defaultContactIconResources = ContactUtil.getDefaultIconResources(getContext());

            // Stays 0 when no status icon applies; in those branches the availability icon is
            // hidden anyway.
            int imgRes = 0;
            int typefaceStyle = Typeface.NORMAL;

            // Only server-pushed contacts show status, in this order of precedence: an unreachable
            // user (reachability 0), then a disconnected user (details at 0.5 alpha and an italic
            // name), then availability 0 or 1, and that last one only when the account allows it.
            if(contactItem.isPushedFromServer()) {

                boolean isUserAvailabilityAllowed = STWAccountSettings.getInstance().isUserAvailabilityAllowed(getContext());
                boolean isUserConnected = contactItem.isUserConnected();

                if (contactItem.getUserReachability() == 0) {
                    availabilityIcon.setVisibility(View.VISIBLE);
                    imgRes = R.drawable.ic_non_authenticated_user_icon;
                    dataContainer.setAlpha(1f);
                } else if (!isUserConnected) {
                    availabilityIcon.setVisibility(View.VISIBLE);
                    imgRes = R.drawable.ic_user_status_disconnected;
                    dataContainer.setAlpha(0.5f);
                    typefaceStyle = Typeface.ITALIC;
                } else {

                    if (isUserAvailabilityAllowed) {
                        if (contactItem.getUserAvailability() == 0) {
                            availabilityIcon.setVisibility(View.VISIBLE);
                            imgRes = R.drawable.ic_user_status_available;
                        } else if (1 == contactItem.getUserAvailability()) {
                            availabilityIcon.setVisibility(View.VISIBLE);
                            imgRes = R.drawable.ic_user_status_unavailable;
                        } else {
                            availabilityIcon.setVisibility(View.GONE);
                        }
                    } else {
                        availabilityIcon.setVisibility(View.GONE);
                    }

                    dataContainer.setAlpha(1f);
                }
            } else {
                availabilityIcon.setVisibility(View.GONE);
                dataContainer.setAlpha(1f);
            }
            // Runs after every branch, so each binding resets the icon and the name style, and
            // italic text from an earlier disconnected contact does not carry over.
            availabilityIcon.setImageResource(imgRes);
            nameView.setTypeface(null, typefaceStyle);
            // Loads the contact picture into the avatar, using the default icon resources for
            // contacts that have no picture.
            manager.loadContactPicture(getContext(), DialogHelper.getPictureLoader(getContext()), icon, contactItem, defaultContactIconResources);
        }
    }

    /**
     * Stores the id only; getDisplayName and updateView read it later.
     */
    public void setCallID(@NonNull String callId) {
        this.callId = callId;
    }

    public void setType(int type) {
        STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactItemView", "setType"), "VOIP|VOIP_Walkie_Talkie", "type value : " + type);
        this.itemType = type;
    }

    public void setExpanded(boolean expanded) {
        STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactItemView", "setExpanded"), "VOIP|VOIP_Walkie_Talkie", "isExpanded value : " + expanded);
        this.expanded = expanded;
    }

    /**
     * Replaces all three references at once, so passing null clears any previous value before the
     * next updateView.
     */
    public void setPhoneAndContactItem(@Nullable PhoneItem phoneItem, @Nullable ContactItem contactItem, @Nullable String groupName) {
        this.phoneItem = phoneItem;
        this.contactItem = contactItem;
        this.groupName = groupName;
    }


}
