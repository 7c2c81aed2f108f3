/*
 * Shows a contact name and an info line for a walkie-talkie call, plus a connecting animation and
 * a network-issue loader that showConnected and showReconnecting swap in and out. Texts arrive
 * through setInfos: priority 0 stores them and writes them at once while currentDisplayed is 0,
 * and priority 1 appends them to infoQueue for the repeating DelayedActionTask. That task runs on
 * a java.util.Timer every 2000 ms from the moment it is scheduled. The timer is cancelled on
 * detach and rebuilt on attach.
 */
package com.dormeren.smartms.ui.view.voip;

import app.oidc.DelayedActionTask;

import logging.LogHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.AnimatedTheeDotsView;
import com.dormeren.smartms.ui.view.AutoReconnectView;

import java.util.Timer;

import app.voip.ui.ListHolder;

public class VoipWalkieTalkieInfoTextView extends LinearLayout {
    public final TextView contactNameTextView;
    public final TextView infoDetailTextView;
    /** The "connecting" dots and the network-issue loader of the layout. */
    public final AnimatedTheeDotsView walkietalkieLoadingTextView;
    public final AutoReconnectView walkietalkieNetworkLoader;

    /**
     * Last name and info passed with priority 0, kept even when they are not shown at that moment.
     */
    public String messageInfo;
    public String contactName;

    /**
     * A cancelled java.util.Timer cannot take new tasks, so every restart below builds a new Timer
     * rather than reusing this one.
     */
    public Timer infoTimer = new Timer();
    public final ListHolder infoQueue = new ListHolder();
    /**
     * volatile, so a value written on one thread, such as the Timer's task thread, is seen on the
     * other; setInfos writes texts straight to the views only while it is 0.
     */
    public volatile int currentDisplayed = 0;

    public VoipWalkieTalkieInfoTextView(Context context) {
        this(context, null);
    }

    public VoipWalkieTalkieInfoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoipWalkieTalkieInfoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.voip_walkie_talkie_info_text_view, this);

        contactNameTextView = this.findViewById(R.id.walkie_talkie_contact_name);
        infoDetailTextView = this.findViewById(R.id.walkie_talkie_info_detail);

        walkietalkieLoadingTextView = findViewById(R.id.wt_connecting_text_view);
        walkietalkieNetworkLoader = findViewById(R.id.wt_network_issues_loader);


        // The field initializer already built a Timer whose thread is running, so it is
        // cancelled before it is dropped.
        if (infoTimer != null){
            infoTimer.cancel();
            infoTimer = null;
        }

        infoTimer = new Timer();

        // Delay 0 runs the task at once, then every 2000 ms.
        infoTimer.scheduleAtFixedRate(new DelayedActionTask(this, 4), 0, 2000L);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching cancels whichever timer is current, including the constructor's, and replaces
        // it with a fresh one.
        infoTimer.cancel();
        infoTimer = new Timer();
        infoTimer.scheduleAtFixedRate(new DelayedActionTask(this, 4), 0, 2000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops further runs of the task once the view leaves the window.
        infoTimer.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * Connected: the connecting dots and the network-issue loader go away and the name and info
     * lines show again.
     */
    public void showConnected() {
        walkietalkieLoadingTextView.stopDotsAnimation();
        walkietalkieLoadingTextView.setVisibility(GONE);
        walkietalkieNetworkLoader.setVisibility(GONE);
        contactNameTextView.setVisibility(VISIBLE);
        infoDetailTextView.setVisibility(VISIBLE);
    }

    /**
     * Reconnecting: the network-issue loader replaces the name and info lines, with the same
     * labels and spinner the conference call view shows while it reconnects.
     */
    public void showReconnecting() {
        walkietalkieLoadingTextView.stopDotsAnimation();
        walkietalkieLoadingTextView.setVisibility(GONE);
        walkietalkieNetworkLoader.setVisibility(VISIBLE);
        walkietalkieNetworkLoader.setAutoReconnexionLabels(
                getResources().getString(R.string.voip_channel_internet_connection_error),
                getResources().getString(R.string.voip_channel_reconnecting_message));
        walkietalkieNetworkLoader.setVisibilityImageLoading(true);
        contactNameTextView.setVisibility(GONE);
        infoDetailTextView.setVisibility(GONE);
    }

    public String getContactName() {
        return contactName;
    }

    public TextView getContactNameTextView() {
        return contactNameTextView;
    }

    public int getCurrentDislayed() {
        return currentDisplayed;
    }

    public TextView getInfoDetailTextView() {
        return infoDetailTextView;
    }

    public ListHolder getInfoQueue() {
        return infoQueue;
    }

    public String getMessageInfo() {
        return messageInfo;
    }

    public void setCurrentDislayed(int currentDislayed) {
        this.currentDisplayed = currentDislayed;
    }

    public void setInfos(String textName, String textInfo, int priority) {
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        LogHelper.logValue("priority value : ", priority, delegate, Pair.create("VoipWalkieTalkieInfoTextView", "setInfos"),
                "VOIP|VOIP_Walkie_Talkie");

        // Priorities other than 0 and 1 are only logged.
        switch (priority) {
            case 0:
                delegate.d(Pair.create("VoipWalkieTalkieInfoTextView", "setInfos"), "VOIP|VOIP_Walkie_Talkie", "priority : INSTANT_INFO ");

                // A null argument leaves both the stored and the shown value untouched, so a
                // caller can update the name or the info line alone.
                if (textName != null) {
                    contactName = textName;
                    if (currentDisplayed == 0) {
                        contactNameTextView.setText(textName);
                    }
                }

                if (textInfo != null) {
                    messageInfo = textInfo;
                    if (currentDisplayed == 0) {
                        infoDetailTextView.setText(textInfo);
                    }
                }
                break;
            case 1:
                delegate.d(Pair.create("VoipWalkieTalkieInfoTextView", "setInfos"), "VOIP|VOIP_Walkie_Talkie", "priority : DELAYED_INFO ");
                // The pair is queued even when both parts are null.
                infoQueue.items.add(new Pair<>(textName, textInfo));

                // The timer is restarted only while currentDisplayed is 0; with delay 0 the task
                // runs immediately instead of waiting for the next 2000 ms tick.
                if (currentDisplayed == 0) {
                    delegate.d(Pair.create("VoipWalkieTalkieInfoTextView", "setInfos"), "VOIP", "Restart info timer");
                    infoTimer.cancel();
                    infoTimer = null;
                    infoTimer = new Timer();
                    infoTimer.scheduleAtFixedRate(new DelayedActionTask(this, 4), 0, 2000L);
                }

                break;
        }
    }
}
