/*
 * A banner view showing an icon, a channel name and a talking contact; tapping it opens
 * ChannelActivity for the call in callId. The one- and two-argument constructors chain to the
 * three-argument one, which inflates the layout into this view and sets this view as the click
 * listener on the container. Callers fill the public views and set callId before the banner is
 * tapped.
 */
package com.dormeren.smartms.data.notification.voip;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.ChannelActivity;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import logging.LogHelper;

public class NotificationUserTalkingHigherPriority extends LinearLayout implements View.OnClickListener {
    public BezelImageView iconView;
    public CustomFontTextView channelNameView;
    public CustomFontTextView contactTalkingView;
    public LinearLayout containerLayout;
    public String callId;

    public NotificationUserTalkingHigherPriority(@NonNull Context context) {
        this(context, null);
    }

    public NotificationUserTalkingHigherPriority(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationUserTalkingHigherPriority(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view, so the findViewById lookups below only work after
        // this call.
        inflate(context, R.layout.mcptt_notification_user_talking_higher_priority, this);

        this.iconView = findViewById(R.id.mcptt_notification_icon_user_talking);
        this.channelNameView = findViewById(R.id.mcptt_notification_channel_name);
        this.contactTalkingView = findViewById(R.id.mcptt_notification_contact_talking);
        this.containerLayout = findViewById(R.id.notification_user_talking_container);
        containerLayout.setOnClickListener(this);
    }

    /**
     * Does nothing unless the call manager still knows a call with callId. Otherwise it finishes
     * the current activity first, then starts ChannelActivity in a new task with top clearing,
     * passing notification code 23 and the call id as a string. A null callId reaches the lookup
     * as null and would be sent as the text "null".
     */
    @Override
    public void onClick(@NonNull View v) {
        // Logs the action and looks up the call this notification refers to
        if (LogHelper.logAndGetCallManager("NotificationUserTalkingHigherPriority", "openChannelActivity", STWLoggerHelper.LOGGER,
                "VOIP|VOIP_Channel", "open channelActivity").getCallWithID(callId) != null) {
            if (MainApplication.getInstance().getCurrentActivity() != null)
                MainApplication.getInstance().getCurrentActivity().finish();
            Intent intent = new Intent(getContext(), ChannelActivity.class);
            intent.putExtra("notification", 23);
            intent.putExtra("call_id", String.valueOf(callId));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(intent);
            // The current activity is read again here. If there is none, the transition is skipped.
            if (MainApplication.getInstance().getCurrentActivity() != null)
                MainApplication.getInstance().getCurrentActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }
}
