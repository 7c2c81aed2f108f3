/*
 * Renders an emergency or ambient-listening alert bubble. initViews inflates the layout and binds
 * the inherited fields plus containerLayout3. setMessageItem then sets the backgrounds and body
 * text from the message type (21 or 20) and sub type, and hands the message to the state view.
 * That state view is cast to MessageAlertServiceStateView, so the layout must place that class at
 * the state view's id.
 */
package com.dormeren.smartms.ui.view.message;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.ui.activity.MessageActivity;
import com.dormeren.smartms.ui.adapter.recycleradapter.ClusteredItemsRecyclerViewAdapter;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.teamontherun.R;

@SuppressWarnings("unused")
public class ServiceMessageEmergencyAlertView extends MessageView {

    /**
     * Top part of the bubble; its background is replaced on each bind to match the alert state.
     */
    public LinearLayout containerLayout3;

    public ServiceMessageEmergencyAlertView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        View.inflate(getContext(), R.layout.service_message_emergency_alert, this);

        dateSeparatorView = (TextView) findViewById(R.id.service_message_emergency_alert_date_separator);
        dateSeparatorView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_drop_down_icon));
        unreadSeparatorView = (TextView) findViewById(R.id.service_message_emergency_unread_message_separator);
        containerLayout = (LinearLayout) findViewById(R.id.service_message_emergency_alert_container_layout);
        attachmentContainer = (LinearLayout) findViewById(R.id.service_message_emergency_alert_attachment_container_layout);
        // Bound under the base type, but setMessageItem casts it to MessageAlertServiceStateView
        // every time it binds a message.
        stateView = (MessageInfoDetailView) findViewById(R.id.service_message_emergency_alert_state_view);
        replyerIconView = (BezelImageView) findViewById(R.id.service_message_emergency_alert_replyer_icon);
        replyerNameView = (TextView) findViewById(R.id.service_message_emergency_alert_replyer_name);
        containerLayout3 = (LinearLayout) findViewById(R.id.service_message_emergency_alert_container);
        bodyTextView = (TextView) findViewById(R.id.service_message_emergency_alert_text_content);

    }


    @Override
    public void setMessageItem(@Nullable BaseMessage messageItem, boolean withDate, @Nullable MessageActivity.MessageModeHandler listener, int position, @Nullable String selectedMessageId, @Nullable ClusteredItemsRecyclerViewAdapter.ClusterType isFirstItemOfTheCluster, boolean isShowUnreadSeparator, @Nullable MessageCallback messageCallback) {
        // Both the message and the mode handler are kept on the inherited fields; the other
        // parameters are not read.
        this.message = messageItem;
        this.activityHost = listener;
        // Stays null for any type other than 20 or 21; the body then gets null text and the state
        // view still gets the date.
        String bodyMessage = null;

        // 21: alert off, 20: alert on; sub type 4: ambient listening
        if (messageItem.getMessageType() == 21) {
            containerLayout3.setBackgroundResource(R.drawable.message_alert_off_top_bubble_bg);
            stateView.setBackgroundResource(R.drawable.message_alert_off_buttom_bubble_bg);
            // For the off state, sub type 4 changes only the text; the backgrounds stay the
            // alert-off ones.
            if (messageItem.getMessageSubType() == 4) {
                bodyMessage = getResources().getString(R.string.service_message_ambient_listening_alert_off);
            } else {
                bodyMessage = getResources().getString(R.string.service_message_emergency_alert_off);
            }
            ((MessageAlertServiceStateView) stateView).setMessageAlertName(message);
        } else if (messageItem.getMessageType() == 20) {
            // Sub type 4 swaps both backgrounds to the ambient-listening call drawables as well as
            // the text.
            if (messageItem.getMessageSubType() == 4) {
                containerLayout3.setBackgroundResource(R.drawable.voip_ambient_listening_call_top_bubble);
                stateView.setBackgroundResource(R.drawable.voip_message_ambient_listening_call_bottom_bg);
                bodyMessage = getResources().getString(R.string.service_message_ambient_listening_alert_on);
            } else {
                containerLayout3.setBackgroundResource(R.drawable.message_alert_on_top_bubble_bg);
                stateView.setBackgroundResource(R.drawable.message_alert_on_buttom_bubble_bg);
                bodyMessage = getResources().getString(R.string.service_message_emergency_alert_on);
            }
            ((MessageAlertServiceStateView) stateView).setMessageAlertNameModeOn(message);
        }
        // Runs for every type, so the body and date are always refreshed, even when neither alert
        // branch matched.
        bodyTextView.setText(bodyMessage);
        ((MessageAlertServiceStateView) stateView).setMessageAlertServiceDate(message);
    }
}
