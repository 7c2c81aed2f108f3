/*
 * Fills one message recipient row: a picture, optional availability and user-type badges, a name
 * with an optional number line, a supervisor-level badge and a delete button. The three setData
 * overloads are the entry points. Each resolves what it is given (a group id with a phone, a
 * contact, or a phone) to a title and number through the contact manager singleton. It then either
 * picks a group picture, or calls showUserAvailability, the picture loader and
 * handleSupervisorLevel, and phone-based paths end with setUserType. The child view fields are
 * bound only by the constructor taking attributes and a supervisory flag, so rows must be built
 * through it, directly or via the two-argument flag constructor, before any setData call.
 */
package com.dormeren.smartms.ui.view.message;

import app.util.ViewHelper;
import app.util.CommonUtil;
import app.util.ContactUtil;
import android.text.TextUtils;

import logging.LogHelper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.util.List;

public class RecipientDetailItem extends LinearLayout {

    public ImageView contactImage;
    public ImageView availabilityIcon;
    public ImageView userTypeIcon;
    public ImageView deleteIcon;
    public CustomFontTextView nameText;
    public CustomFontTextView numberText;
    public LinearLayout supervisorLayout;
    public CustomFontTextView supervisorLevelText;
    public CustomFontTextView supervisorLevelIcon;
    public LinearLayout availabilityLayout;
    /**
     * Gates handleSupervisorLevel. It is false by default and set only through the constructors
     * that take the flag.
     */
    public boolean supervisoryLevelEnabled = false;

    public RecipientDetailItem(Context context) {
        super(context);
    }

    /**
     * Delegates to the flag constructor with null attributes so the layout is inflated and every
     * view field is bound. The flag is also assigned there.
     */
    public RecipientDetailItem(final Context context, final boolean supervisoryLevelEnabled) {
        this(context, (AttributeSet) null, supervisoryLevelEnabled);
        this.supervisoryLevelEnabled = supervisoryLevelEnabled;
    }

    /**
     * Only this constructor inflates the row layout into this view and binds the child fields. The
     * constructors without the flag do neither.
     */
    public RecipientDetailItem(Context context, AttributeSet attrs, boolean supervisoryLevelEnabled) {
        super(context, attrs);
        inflate(context, R.layout.message_recipient_detail_item, this);

        contactImage = findViewById(R.id.message_recipient_image);
        availabilityIcon = findViewById(R.id.message_recipient_availability_icon);
        userTypeIcon = findViewById(R.id.message_recipient_new_contact_icon);
        deleteIcon = findViewById(R.id.message_recipient_delete_btn);
        nameText = findViewById(R.id.message_recipient_name);
        numberText = findViewById(R.id.message_recipient_number);
        supervisorLayout = findViewById(R.id.message_recipient_supervisor_layout);
        supervisorLevelText = findViewById(R.id.message_recipient_supervisor_level_text);
        supervisorLevelIcon = findViewById(R.id.message_recipient_supervisor_level_icon);
        availabilityLayout = findViewById(R.id.message_recipient_image_layout);

        this.supervisoryLevelEnabled = supervisoryLevelEnabled;
    }

    public RecipientDetailItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RecipientDetailItem(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * An international number starting with "rc_" is shown as a channel. The group id, as a
     * decimal string, is looked up, and its radio channel name becomes the title, or an empty
     * title when no contact matches. Any other number, including null or empty, goes to
     * setData(PhoneItem). The contact itself must be non-null because its number is read first.
     */
    public void setData(long groupId, PhoneItem contact) {
        String number = contact.getInternationalNumber();
        if (!TextUtils.isEmpty(number) && number.startsWith("rc_")) {
            ContactItem contactItem = STWContactManager.getInstance().getContactByGroupId(getContext(), String.valueOf(groupId));
            String groupName = "";
            if (contactItem != null) groupName = contactItem.getRadioChannelName();
            // Channel rows show only the title. The number line is removed, and the type badge is
            // hidden but keeps its space (INVISIBLE) and is disabled.
            contactImage.setImageResource(R.drawable.ni);
            nameText.setText(groupName);
            numberText.setVisibility(GONE);
            userTypeIcon.setVisibility(INVISIBLE);
            userTypeIcon.setEnabled(false);
        } else {
            setData(contact);
        }
    }

    /**
     * A null contact is logged and the row keeps whatever an earlier call displayed.
     */
    public void setData(ContactItem contact) {
        if (contact == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("RecipientDetailItem", "setData"), "CONTACT", "Contact item is null");
            return;
        }

        // A group takes its title from the manager's display name for the whole item and never
        // shows a number line. An individual contact is shown through its first phone instead.
        if (contact.isGroup()) {
            contactImage.setImageResource(2131231358);
            String groupName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contact);
            if (contact.isGroup()) {
                STWLoggerHelper.LOGGER.i(Pair.create("RecipientDetailItem", "setData"), "CONTACT", "Contact item is a group");
                availabilityIcon.setVisibility(GONE);
                // The group picture depends on whether the current user is a member of the group.
                if (ContactUtil.isUserGroupMember(getContext(), contact)) {
                    STWLoggerHelper.LOGGER.i(Pair.create("RecipientDetailItem", "setData"), "CONTACT", "My phone is belong to the group business");
                    contactImage.setImageResource(2131231454);
                } else {
                    STWLoggerHelper.LOGGER.i(Pair.create("RecipientDetailItem", "setData"), "CONTACT", "My phone is not belong to the group business");
                    contactImage.setImageResource(2131231458);
                }
            } else {
                showUserAvailability(contact);
                STWLoggerHelper.LOGGER.i(Pair.create("RecipientDetailItem", "setData"), "CONTACT", "Contact item is not a group");
                DefaultContactIconResources defaultContactIconResources = ContactUtil.getDefaultIconResources(getContext());

                STWContactManager.getInstance().loadContactPicture(getContext(), CommonUtil.findLifecycle(getContext()), contactImage, contact, defaultContactIconResources);
                handleSupervisorLevel(contact);
            }
            // The top margin is set back to 0 because the number-only branches set 14 dp on this
            // same params object, and that value would persist across calls.
            nameText.setText(groupName);
            LayoutParams layoutParams = (LayoutParams) nameText.getLayoutParams();
            layoutParams.topMargin = 0;
            nameText.setLayoutParams(layoutParams);
            userTypeIcon.setBackgroundColor(Color.TRANSPARENT);
            numberText.setVisibility(GONE);
            userTypeIcon.setVisibility(VISIBLE);
            userTypeIcon.setImageResource(2131231455);
        } else {
            List<PhoneItem> phones = STWContactManager.getInstance().getContactPhones(getContext(), contact);
            // The first phone of the contact is the one displayed
            PhoneItem phone = phones != null && !phones.isEmpty() ? phones.get(0) : null;
            String itemNumber;
            String itemName;
            // With no phone, both name and number are empty. This falls into the number-only
            // branch below and shows an empty title with the 14 dp margin.
            if (phone != null) {
                itemName = STWContactManager.getInstance().getDisplayName(getContext(), phone);
                itemNumber = phone.getDisplayNumber();
            } else {
                itemName = "";
                itemNumber = "";
            }

            if (contact.isGroup()) {
                availabilityIcon.setVisibility(GONE);
                STWLoggerHelper.LOGGER.i(Pair.create("RecipientDetailItem", "setData"), "CONTACT", "Contact item is a group");
                if (ContactUtil.isUserGroupMember(getContext(), contact)) {
                    STWLoggerHelper.LOGGER.i(Pair.create("RecipientDetailItem", "setData"), "CONTACT", "My phone is belong to the group business");
                    contactImage.setImageResource(R.drawable.default_group_user_business_image);
                } else {
                    STWLoggerHelper.LOGGER.i(Pair.create("RecipientDetailItem", "setData"), "CONTACT", "My phone is not belong to the group business");
                    contactImage.setImageResource(R.drawable.default_group_user_icon);
                }
            } else {
                showUserAvailability(contact);
                DefaultContactIconResources defaultContactIconResources = ContactUtil.getDefaultIconResources(getContext());

                STWContactManager.getInstance().loadContactPicture(getContext(), CommonUtil.findLifecycle(getContext()), contactImage, contact, defaultContactIconResources);
                handleSupervisorLevel(contact);
            }

            LayoutParams layoutParams = (LayoutParams) nameText.getLayoutParams();
            numberText.setVisibility(VISIBLE);
            // display contacts name or contacts number if name is null or empty
            if (!TextUtils.isEmpty(itemName)) {
                nameText.setText(itemName);
                numberText.setText(itemNumber);
                layoutParams.topMargin = 0;
            } else {
                nameText.setText(itemNumber);
                numberText.setText("");
                layoutParams.topMargin = ViewHelper.dpToPx(getContext(), 14.0);
            }
            nameText.setLayoutParams(layoutParams);
            // The phone may be null here. setUserType then only logs and leaves the badge as it
            // was.
            setUserType(phone);
        }
    }

    /**
     * Name and number come from the phone itself, so they appear even when no single contact
     * matches it.
     */
    public void setData(PhoneItem contact) {
        if (contact == null) {
            STWLoggerHelper.LOGGER.i(Pair.create("RecipientDetailItem", "setData"), "CONTACT", "Phone item is null");
            return;
        }

        ContactItem meItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), contact);

        String itemName = STWContactManager.getInstance().getDisplayName(getContext(), contact);
        String itemNumber = contact.getDisplayNumber();

        // A matched group gets the group picture. Otherwise, including when nothing matches,
        // availability, picture and supervisor level are set. A null match hides the availability
        // badge, uses the default business picture and leaves the supervisor layout untouched.
        if (meItem != null && meItem.isGroup()) {

            availabilityIcon.setVisibility(GONE);
            STWLoggerHelper.LOGGER.i(Pair.create("RecipientDetailItem", "setData"), "CONTACT", "Contact item is a group");
            if (ContactUtil.isUserGroupMember(getContext(), meItem)) {
                STWLoggerHelper.LOGGER.i(Pair.create("RecipientDetailItem", "setData"), "CONTACT", "My phone is belong to the group business");
                contactImage.setImageResource(R.drawable.default_group_user_business_image);
            } else {
                STWLoggerHelper.LOGGER.i(Pair.create("RecipientDetailItem", "setData"), "CONTACT", "My phone is not belong to the group business");
                contactImage.setImageResource(R.drawable.default_group_user_icon);
            }
        } else {
            showUserAvailability(meItem);

            if (meItem != null) {
                DefaultContactIconResources defaultContactIconResources = ContactUtil.getDefaultIconResources(getContext());

                STWContactManager.getInstance().loadContactPicture(getContext(), CommonUtil.findLifecycle(getContext()), contactImage, meItem, defaultContactIconResources);
            } else {
                contactImage.setImageResource(R.drawable.default_user_business_image);
            }

            handleSupervisorLevel(meItem);
        }

        LayoutParams layoutParams = (LayoutParams) nameText.getLayoutParams();

        numberText.setVisibility(VISIBLE);
        // display contacts name or contacts number if name is null or empty
        if (TextUtils.isEmpty(itemName)) {
            nameText.setText(itemNumber);
            numberText.setText("");
            layoutParams.topMargin = ViewHelper.dpToPx(getContext(), 14.0);
        } else {
            nameText.setText(itemName);
            numberText.setText(itemNumber);
            layoutParams.topMargin = 0;
        }
        nameText.setLayoutParams(layoutParams);
        // The user-type badge is chosen from the phone, not from the matched contact.
        setUserType(contact);
    }

    /**
     * Both early returns leave the supervisor layout's visibility as an earlier call set it. The
     * badge appears only when the contact's priority and the organization's maximum level are both
     * nonzero.
     */
    public final void handleSupervisorLevel(final ContactItem meItem) {
        if (meItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("RecipientDetailItem", "handleSupervisorLevel"), "CONTACT", "Contact item is null");
            return;
        }
        if (!supervisoryLevelEnabled) {
            STWLoggerHelper.LOGGER.w(Pair.create("RecipientDetailItem", "handleSupervisorLevel"), "CONTACT", "Contact item is not able to show supervisory level");
            return;
        }
        long wtSupervisoryMaxLevel = STWCallManager.getInstance().getOrganizationPriorityMaxLevels(getContext());
        STWLoggerHelper.LOGGER.d(Pair.create("RecipientDetailItem", "handleSupervisorLevel"), "SETTINGS", LogHelper.withPrefix(wtSupervisoryMaxLevel, "wtSupervisoryMaxLevel = "));
        STWLoggerHelper.LOGGER.d(Pair.create("RecipientDetailItem", "handleSupervisorLevel"), "SETTINGS", "meItem.getPriority() = " + meItem.getPriority());
        if (meItem.getPriority() != 0 && wtSupervisoryMaxLevel != 0) {
            supervisorLayout.setVisibility(VISIBLE);
            // A maximum of 1 means there is a single level, so the icon carries no number and
            // shows a fixed text. Otherwise, for a maximum of 3 and priority 2, the icon shows "2"
            // and the text is the supervisory_level string formatted with 2.
            if (wtSupervisoryMaxLevel == 1) {
                supervisorLevelText.setText(R.string.supervisory_functionality_only_level);
                supervisorLevelIcon.setText("");
                supervisorLevelIcon.setBackgroundResource(R.drawable.supervisor);
            } else {
                String supervisorText = getContext().getString(R.string.supervisory_level, meItem.getPriority());
                supervisorLevelText.setText(supervisorText);
                supervisorLevelIcon.setText(String.valueOf(meItem.getPriority()));
                supervisorLevelIcon.setBackgroundResource(R.drawable.continue_button_shape);
            }
        } else {
            supervisorLayout.setVisibility(GONE);
        }

    }

    /**
     * Only contacts pushed from the server get a presence badge, checked in the order
     * reachability, connection, then duty status. A null contact hides the badge but returns
     * before alpha and name style are reset, so those keep their earlier values.
     */
    public final void showUserAvailability(final ContactItem meItem) {
        if (meItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("RecipientDetailItem", "showUserAvailability"), "CONTACT", "contactItem is null");
            availabilityIcon.setVisibility(GONE);
            return;
        }
        // An image of 0 stands for no image: the final setImageResource(0) clears the badge in the
        // hidden cases. The style stays normal unless the contact is not connected.
        int availabilityImage = 0;
        int fontStyle = Typeface.NORMAL;
        if (meItem.isPushedFromServer()) {
            boolean userConnected = meItem.isUserConnected();
            // Reachability 0 wins over the connection flag, so such a contact is shown at full
            // opacity even if not connected.
            if (meItem.getUserReachability() == 0) {
                availabilityIcon.setVisibility(VISIBLE);
                availabilityLayout.setAlpha(1);
                availabilityImage = R.drawable.user_presence_individual;
            } else if (!userConnected) {
                // Dim the item to 50% opacity
                availabilityIcon.setVisibility(VISIBLE);
                availabilityLayout.setAlpha(0.5f);
                availabilityImage = R.drawable.selector_user_presence_no_wifi;
                fontStyle = Typeface.ITALIC;
            } else {
                // Duty badges need both the account setting and on/off-duty support from the
                // contact API. Availability 0 selects the available badge, 1 the non-duty badge,
                // and any other value hides it.
                boolean dutyStatusEnabled = STWAccountSettings.getInstance().isUserAvailabilityAllowed(getContext());
                if (STWContactApi.INSTANCE.isOnOffDutyAvailable(getContext()) && dutyStatusEnabled) {
                    if (meItem.getUserAvailability() == 0) {
                        availabilityIcon.setVisibility(VISIBLE);
                        availabilityImage = R.drawable.selector_user_presence_avaliable;
                    } else if (1 == meItem.getUserAvailability()) {
                        availabilityIcon.setVisibility(VISIBLE);
                        availabilityImage = R.drawable.selector_user_presence_avaliable_non_duty;
                    } else {
                        availabilityIcon.setVisibility(GONE);
                    }
                } else {
                    availabilityIcon.setVisibility(GONE);
                }
                // Full opacity is restored because the not-connected branch dims this same layout
                // to 0.5.
                availabilityLayout.setAlpha(1);
            }
        } else {
            availabilityIcon.setVisibility(GONE);
            availabilityLayout.setAlpha(1);
        }
        availabilityIcon.setImageResource(availabilityImage);
        nameText.setTypeface(null, fontStyle);
    }

    /**
     * Server-pushed phones take precedence over the mgm type. Type 1 gets the mgm badge, and any
     * other type hides the badge. A null phone returns before the background is cleared, leaving
     * the badge as it was.
     */
    private void setUserType(PhoneItem contact) {
        if (contact == null) {
            STWLoggerHelper.LOGGER.i(Pair.create("RecipientDetailItem", "setUserType"), "CONTACT", "Phone item is null");
            return;
        }
        userTypeIcon.setBackgroundColor(Color.TRANSPARENT);
        STWLoggerHelper.LOGGER.i(Pair.create("RecipientDetailItem", "setUserType"), "CONTACT", "isPushedFromServer == " + contact.isPushedFromServer());
        if (contact.isPushedFromServer()) {
            userTypeIcon.setVisibility(VISIBLE);
            userTypeIcon.setImageResource(R.drawable.badge_server);
        } else if (1 == contact.getMgmType()) {
            STWLoggerHelper.LOGGER.i(Pair.create("RecipientDetailItem", "setUserType"), "CONTACT", "Phone item type is: MGM_TYPE_NORMAL");
            userTypeIcon.setVisibility(VISIBLE);
            userTypeIcon.setImageResource(R.drawable.user_new_from_mgm);
        } else {
            userTypeIcon.setVisibility(GONE);
        }
    }

    /**
     * Replaces any earlier click listener on the delete button. It needs deleteIcon, which only
     * the flag constructors bind.
     */
    public void setDeleteListener(OnClickListener listener) {
        deleteIcon.setOnClickListener(listener);
    }
}
