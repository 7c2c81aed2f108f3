/*
 * Renders one recipient row from either a PhoneItem or a ContactItem: picture, name, optional
 * guest label, phone number, availability icon and type icon, plus a delete button whose listener
 * the caller supplies. The constructor inflates recipient_item into this layout and caches its
 * children, and each setData overload then rewrites those children from the item passed. The
 * PhoneItem overload and the non-group path of the ContactItem overload apply the same
 * availability rules (reachability, connection, then the account-level setting), which also dim
 * the row and italicise the name for disconnected users. A null item only logs and returns.
 */
package com.dormeren.smartms.ui.view.message;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import app.common.core.lib.feature.base.data.DialogHelper;
import app.util.ContactUtil;
import app.common.core.util.PhoneNumberUtils;
import app.util.StringUtils;
import app.util.FontUtil;

public class RecipientItemView extends LinearLayout {

    public Context context;
    public BezelImageView iconView;
    public CustomFontTextView nameView;
    public CustomFontTextView guestView;
    public ImageView typeView;
    public ImageView deleteView;
    public CustomFontTextView phoneView;
    public AppCompatImageView availabilityIcon;
    /**
     * Row whose alpha the availability rules set to 0.5 for disconnected users and to 1.0
     * otherwise.
     */
    public LinearLayout container;

    public RecipientItemView(@NonNull Context context) {
        // Delegates with null attributes, so both constructors inflate and bind the same way.
        this(context, null);
    }

    public RecipientItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = View.inflate(this.context, R.layout.recipient_item, this);
        // Custom fonts are applied to the whole inflated tree before the individual views are
        // looked up.
        FontUtil.applyCustomFonts(this.context, view);
        iconView = findViewById(R.id.recipient_item_icon);
        nameView = findViewById(R.id.recipient_item_name);
        guestView = findViewById(R.id.recipient_item_guest);
        typeView = findViewById(R.id.recipient_item_type);
        deleteView = findViewById(R.id.recipient_item_delete);
        phoneView = findViewById(R.id.recipient_item_phone);
        availabilityIcon = findViewById(R.id.recipient_item_availability_icon);
        container = findViewById(R.id.recipient_item_container);
        // The guest label is always italic; later code only changes its visibility.
        guestView.setTypeface(null, Typeface.ITALIC);
    }

    /**
     * Shows data associated with a given {@link PhoneItem}
     *
     * @param data phone item to get data from
     * @param isUserAvailabilityDisplayed to enable the display user availability
     */
    public void setData(@Nullable PhoneItem data, boolean isUserAvailabilityDisplayed) {

        // A null item leaves the row unchanged, including text and icons from a previous call.
        if (data == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("RecipientItemView", "setData"), "CONTACT", "Phone item is null");
            return;
        }
        String sysContactId = data.getSystemContactId();
        // Generic placeholder first; loadContactPicture below may replace it, and it stays when
        // there is no system contact id.
        iconView.setImageResource(R.drawable.contact_generic_man_4);

        String headerText = null;
        // Name, guest flag, availability and picture are resolved only for phone items linked to a
        // system contact; otherwise headerText stays null.
        if (!StringUtils.isEmpty(sysContactId)) {
            headerText = STWContactManager.getInstance().getDisplayName(getContext(), data);
            boolean isGuest = false;
            // Get the contact if it is registred among the contact list
            ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), data);
            if (contactItem != null) {
                // Get the contact type (registred, guest, managed)
                isGuest = contactItem.isGuest();
            }

            // First match wins: reachability 0 gives the non-authenticated icon; not connected
            // gives the disconnected icon, half alpha and an italic name; otherwise, if the
            // account allows it, availability 0 or 1 picks the available or unavailable icon and
            // other values hide it. When the flag is false, icon, alpha and typeface keep their
            // previous state.
            if (isUserAvailabilityDisplayed) {
                int imageResourceId = 0;
                int typeface = Typeface.NORMAL;
                if (contactItem != null && contactItem.isPushedFromServer()) {
                    boolean isUserAvailabilityAllowed = STWAccountSettings.getInstance().isUserAvailabilityAllowed(getContext());
                    boolean isUserConnected = contactItem.isUserConnected();
                    if (contactItem.getUserReachability() == 0) {
                        availabilityIcon.setVisibility(VISIBLE);
                        imageResourceId = R.drawable.ic_non_authenticated_user_icon;
                        container.setAlpha(1.0f);
                    } else if (!isUserConnected) {
                        availabilityIcon.setVisibility(VISIBLE);
                        imageResourceId = R.drawable.ic_user_status_disconnected;
                        container.setAlpha(0.5f);
                        typeface = Typeface.ITALIC;
                    } else {
                        if (isUserAvailabilityAllowed) {
                            if (contactItem.getUserAvailability() == 0) {
                                availabilityIcon.setVisibility(VISIBLE);
                                imageResourceId = R.drawable.ic_user_status_available;
                            } else if (1 == contactItem.getUserAvailability()) {
                                availabilityIcon.setVisibility(VISIBLE);
                                imageResourceId = R.drawable.ic_user_status_unavailable;
                            } else {
                                availabilityIcon.setVisibility(GONE);
                            }
                        } else {
                            availabilityIcon.setVisibility(GONE);
                        }
                        container.setAlpha(1.0f);
                    }
                } else {
                    availabilityIcon.setVisibility(GONE);
                    container.setAlpha(1.0f);
                }
                // imageResourceId stays 0 whenever the icon is hidden, which clears any image left
                // from a previous item.
                availabilityIcon.setImageResource(imageResourceId);
                nameView.setTypeface(null, typeface);
            }
            // contactItem is null here when no contact matched the phone; the default icon
            // resources are passed alongside it.
            STWContactManager.getInstance().loadContactPicture(getContext(),
                    DialogHelper.getImageLoader(getContext()), iconView, contactItem, ContactUtil.getDefaultIconResources(getContext()));
            // Guests get a border in externalUserColor and the guest label, while border 0 removes
            // the border for everyone else.
            if (isGuest) {
                iconView.setBorder(ContextCompat.getColor(getContext(), R.color.externalUserColor));
                guestView.setVisibility(VISIBLE);
            } else {
                iconView.setBorder(0);
                guestView.setVisibility(GONE);
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("RecipientItemView", "setData"), "CONTACT", "sysContactId is null");
        }

        // With no system contact id, headerText is still null, so getDisplayNumber is shown; with
        // one, the contact manager's display name is used.
        String displayedNumber = headerText == null ? data.getDisplayNumber() : headerText;
        nameView.setText(displayedNumber);

        String internationalNumber = data.getInternationalNumber();
        // Admin-type items skip this block, so the phone view keeps its layout or previous
        // visibility.
        if (!data.isAdminType()) {
            phoneView.setVisibility(VISIBLE);
            phoneView.setText(PhoneNumberUtils.formatNumber(context, internationalNumber));
        }

        setUserType(data);
    }

    /**
     * Sets the image view icon that corresponds to user type related to the phone item
     *
     * @param data {@link PhoneItem} to get the user type from
     */
    private void setUserType(PhoneItem data) {
        // Server-pushed items take priority over the management type, so an item pushed from the
        // server with mgmType 1 still gets the single-contact icon.
        if (data.isPushedFromServer()) {
            typeView.setVisibility(VISIBLE);
            typeView.setImageResource(R.drawable.ic_single_contact);
        } else if (1 == data.getMgmType()) {
            typeView.setVisibility(VISIBLE);
            typeView.setImageResource(R.drawable.ic_contact_user_mgm);
        } else {
            typeView.setVisibility(GONE);
        }
    }


    /**
     * Shows data associated with a given {@link ContactItem}
     *
     * @param data contact item to get data from
     * @param isUserAvailabilityDisplayed to enable the display user availability
     */
    public void setData(@Nullable ContactItem data, boolean isUserAvailabilityDisplayed) {
        // The icon is hidden first, so even the early return for null data leaves it hidden.
        availabilityIcon.setVisibility(GONE);
        if (data == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("RecipientItemView", "setData"), "CONTACT", "Contact item is null");
            return;
        }
        iconView.setImageResource(R.drawable.ic_default_contact);
        // Groups get an activated or deactivated icon depending on whether the user belongs to the
        // group, and no picture is loaded for them.
        if (data.isGroup()) {
            STWLoggerHelper.LOGGER.d(Pair.create("RecipientItemView", "setData"), "CONTACT", "current contact is a Group contactItem");
            if (ContactUtil.isUserGroupMember(getContext(), data)) {
                STWLoggerHelper.LOGGER.i(Pair.create("RecipientItemView", "setData"), "CONTACT", "My phone is belong to the group business");
                iconView.setImageResource(R.drawable.ic_group_activate);
            } else {
                STWLoggerHelper.LOGGER.i(Pair.create("RecipientItemView", "setData"), "CONTACT", "My phone is not belong to the group business");
                iconView.setImageResource(R.drawable.ic_group_deactivate);
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("RecipientItemView", "setData"), "CONTACT", "current contact is not a Group contactItem");
            // Same availability rules as the PhoneItem overload, applied to the contact itself.
            if (isUserAvailabilityDisplayed) {
                int imageResourceId = 0;
                int typeface = Typeface.NORMAL;
                if (data.isPushedFromServer()) {
                    boolean isUserAvailabilityAllowed = STWAccountSettings.getInstance().isUserAvailabilityAllowed(getContext());
                    boolean isUserConnected = data.isUserConnected();
                    if (data.getUserReachability() == 0) {
                        availabilityIcon.setVisibility(VISIBLE);
                        imageResourceId = R.drawable.ic_non_authenticated_user_icon;
                        container.setAlpha(1.0f);
                    } else if (!isUserConnected) {
                        availabilityIcon.setVisibility(VISIBLE);
                        imageResourceId = R.drawable.ic_user_status_disconnected;
                        container.setAlpha(0.5f);
                        typeface = Typeface.ITALIC;
                    } else {
                        if (isUserAvailabilityAllowed) {
                            if (data.getUserAvailability() == 0) {
                                availabilityIcon.setVisibility(VISIBLE);
                                imageResourceId = R.drawable.ic_user_status_available;
                            } else if (1 == data.getUserAvailability()) {
                                availabilityIcon.setVisibility(VISIBLE);
                                imageResourceId = R.drawable.ic_user_status_unavailable;
                            } else {
                                availabilityIcon.setVisibility(GONE);
                            }
                        } else {
                            availabilityIcon.setVisibility(GONE);
                        }
                        container.setAlpha(1.0f);
                    }
                } else {
                    availabilityIcon.setVisibility(GONE);
                    container.setAlpha(1.0f);
                }
                availabilityIcon.setImageResource(imageResourceId);
                nameView.setTypeface(null, typeface);
            }
            STWContactManager.getInstance().loadContactPicture(getContext(),
                    DialogHelper.getImageLoader(getContext()), iconView, data, ContactUtil.getDefaultIconResources(getContext()));
        }
        // Group and single contacts both take their name from getGroupName, and neither shows a
        // phone number.
        nameView.setText(data.getGroupName());
        phoneView.setVisibility(GONE);

        // Sets the icon's final visibility for every contact: the available icon when
        // only-available-recipient is enabled, hidden otherwise, replacing what the rules above
        // chose, while their alpha and typeface stay.
        if (data.isOnlyAvailableRecipientEnabled()) {
            availabilityIcon.setVisibility(VISIBLE);
            availabilityIcon.setImageResource(R.drawable.ic_user_status_available);
        } else {
            availabilityIcon.setVisibility(GONE);
        }

        // In this overload the type icon is always the group-contact icon, unlike setUserType.
        typeView.setVisibility(VISIBLE);
        typeView.setImageResource(R.drawable.ic_group_contact);
    }

    /**
     * Sets the click listener of the delete button
     */
    public void setDeleteListener(@Nullable View.OnClickListener listener) {
        deleteView.setOnClickListener(listener);
    }

    @NonNull
    public ImageView getRecipientDelete() {
        // Exposes the same view that setDeleteListener configures, for callers that need the
        // button itself.
        return deleteView;
    }
}
