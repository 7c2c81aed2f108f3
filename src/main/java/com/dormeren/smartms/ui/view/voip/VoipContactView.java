/*
 * Shows one call participant: an avatar, an on-hold text, the time of the last floor grant and a
 * supervisory-level badge, all found in the inflated voip_contact_view layout. The avatar setters
 * first reset it to the default voip avatar and then override it, so the last setter called
 * decides the avatar.
 */
package com.dormeren.smartms.ui.view.voip;

import logging.LogHelper;
import app.util.CommonUtil;
import app.util.ContactUtil;
import app.util.StringUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import text.StringFormatter;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import de.hdodenhof.circleimageview.CircleImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * This class represents a contact view in
 * voip calls.
 */

public class VoipContactView extends LinearLayout {

    public final CircleImageView avatarView;
    public final CustomFontTextView onHoldTextView;
    public final CustomFontTextView lastFloorTimeView;
    public final TextView supervisoryLevelView;

    public VoipContactView(Context context) {
        this(context, null);
    }

    public VoipContactView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoipContactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout is inflated into this view before any lookup, and the on-hold text starts
        // hidden.
        inflate(context, R.layout.voip_contact_view, this);
        avatarView = findViewById(R.id.voip_contact_avatar);
        onHoldTextView = findViewById(R.id.holding_text);
        lastFloorTimeView = findViewById(R.id.call_last_floor_time);
        supervisoryLevelView = findViewById(R.id.supervisory_level_icon);
        onHoldTextView.setVisibility(View.GONE);
    }

    public void setLastFloorTakenTime(String lastFloorTime) {
        // Makes the time visible; no method in this class hides it again.
        lastFloorTimeView.setVisibility(View.VISIBLE);
        lastFloorTimeView.setText(lastFloorTime);

    }

    public void setLinkedChannel(String linkedChannel) {

        // Reset first so an earlier channel or contact look is dropped; a non-empty channel name
        // then switches to the channel icon.
        avatarView.setBackgroundResource(R.drawable.voip_circle_image_background);
        avatarView.setImageResource(R.drawable.voip_contact_avatar);

        if (!StringUtils.isEmpty(linkedChannel)) {
            avatarView.setBackgroundResource(R.drawable.shape_circle_dark_green_gradiant);
            avatarView.setImageResource(R.drawable.ic_ptt_settings_channel);
        }
    }

    public void setPhoneItem(PhoneItem phoneItem) {

        // Every call starts from the default avatar with the badge hidden; a null phoneItem leaves
        // it that way.
        avatarView.setBackgroundResource(R.drawable.voip_circle_image_background);
        avatarView.setImageResource(R.drawable.voip_contact_avatar);
        supervisoryLevelView.setVisibility(GONE);

        if (phoneItem != null) {
            if (!StringUtils.isEmpty(phoneItem.getSystemContactId())) {
                // With a system contact id, the matching contact's picture is loaded by
                // STWContactManager into the avatar, passing the default icon resources and the
                // lifecycle found from the context.
                ContactItem contactItem = STWContactManager.getInstance()
                        .getSingleContactByPhoneItem(getContext(), phoneItem);
                DefaultContactIconResources defaultContactIconResources = ContactUtil.getDefaultIconResources(getContext());
                STWContactManager.getInstance()
                        .loadContactPicture(getContext(),
                                CommonUtil.findLifecycle(getContext()),
                                avatarView, contactItem, defaultContactIconResources);
            } else {
                String internationalNumber = phoneItem.getInternationalNumber();
                // A number that starts with rc_ keeps the default background and returns before
                // the anonymous styling below.
                if (!StringUtils.isEmpty(internationalNumber) && internationalNumber.startsWith("rc_")) {
                    // PTT Radio channel contact
                    avatarView.setImageResource(R.drawable.ic_ptt_calling_radio_channel);
                    return;
                }

                // indicate the contact has no contactID in phone
                avatarView.setBackgroundResource(R.drawable.shape_circle_dark_green_gradiant);
                avatarView.setImageResource(R.drawable.ic_ptt_anonymous_user);
            }
        }

    }

    /**
     * The badge is hidden when either the level or the organization's maximum is 0; otherwise
     * phoneItem is dereferenced, so it must be non-null. Radio channels show max + 1 on white, for
     * example max 3 gives 4. A maximum of 1 shows an empty green dot, and any other case shows the
     * level itself on grey, for example level 2 of 5 gives 2.
     */
    public void setWTSupervisoryLevelIcon(PhoneItem phoneItem, int wtSupervisoryLevel) {
        long wtSupervisoryMaxLevel = STWCallManager.getInstance().getOrganizationPriorityMaxLevels(getContext());

        STWLoggerHelper.LOGGER.d(Pair.create("VoipWalkieTalkieContactView", "setWTSupervisoryLevelIcon"), "VOIP|VOIP_Walkie_Talkie", "wtSupervisoryLevel = " + wtSupervisoryLevel +
                ", wtSupervisoryMaxLevel = " + wtSupervisoryMaxLevel);

        if (wtSupervisoryLevel == 0 || wtSupervisoryMaxLevel == 0) {
            supervisoryLevelView.setVisibility(GONE);
        } else {
            supervisoryLevelView.setVisibility(VISIBLE);

            String internationalNumber = phoneItem.getInternationalNumber();

            if (!StringUtils.isEmpty(internationalNumber) && internationalNumber.startsWith("rc_")) {
                STWLoggerHelper.LOGGER.d(Pair.create("VoipWalkieTalkieContactView", "setWTSupervisoryLevelIcon"), "VOIP|VOIP_Walkie_Talkie", "display supervisory indicator for radio channel contact");
                supervisoryLevelView.setBackgroundResource(R.drawable.shape_circle_white_solid);
                supervisoryLevelView.setText(String.valueOf(wtSupervisoryMaxLevel + 1));
                return;
            }

            if (wtSupervisoryMaxLevel == 1) {
                supervisoryLevelView.setText("");
                supervisoryLevelView.setBackgroundResource(R.drawable.shape_circle_green_solid);
                return;
            }

            supervisoryLevelView.setText(String.valueOf(wtSupervisoryLevel));
            supervisoryLevelView.setBackgroundResource(R.drawable.shape_circle_grey_solid);
        }

    }

    @Override
    public void setSelected(boolean selected) {
        LogHelper.logValue("selected value : ", selected, STWLoggerHelper.LOGGER,
                Pair.create("VoipWalkieTalkieContactView", "setSelected"), "VOIP|VOIP_Walkie_Talkie");
        avatarView.setSelected(selected);
        if (selected) {
            avatarView.setBackgroundResource(R.drawable.voip_group_calling_circle_image_background);
            avatarView.setBorderWidth(5);
        } else {
            avatarView.setBackgroundColor(Color.TRANSPARENT);
            avatarView.setBorderWidth(0);
        }
    }

    public void setVisibilityOfTextOnHold(boolean shown) {
        if (shown) {
            onHoldTextView.setVisibility(View.VISIBLE);
        } else {
            onHoldTextView.setVisibility(View.GONE);
        }
    }

}
