/*
 * Shows a conference call's contact name and info text, and every 2 seconds alternates them with
 * queued delayed infos. setInfos either stores an instant info (priority 0) in contactName and
 * messageInfo or appends a delayed one (priority 1) to infoQueue. A Timer task on a background
 * thread flips currentDisplayed between 0 and 1 and posts showInfo to the main thread, which picks
 * the text for that state. The timer starts in the constructor, restarts on attach and is
 * cancelled on detach, so a detached view stops cycling.
 */
package com.dormeren.smartms.ui.view.voip;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.AutoReconnectView;
import com.teamontherun.R;


import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VoipConferenceCallInfoTextView extends LinearLayout {

    /**
     * Replaced rather than reused by each startTimer call, because a cancelled java.util.Timer
     * cannot schedule new tasks.
     */
    public Timer timer = new Timer();

    public TextView contactNameTextView;
    public TextView infoDetailTextView;
    public AutoReconnectView autoReconnectView;
    public InfoQueue infoQueue = new InfoQueue();

    /**
     * Display state: 0 shows the stored instant info and 1 shows the next queued info. It is
     * written by the timer thread and read by setInfos, hence volatile.
     */
    public volatile int currentDisplayed = 0;

    //To set on VoipConferenceCallInfoTextView
    //informations displayed
    public String messageInfo;
    public String contactName;


    public VoipConferenceCallInfoTextView(@NonNull Context context) {
        this(context, null);
    }

    public VoipConferenceCallInfoTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoipConferenceCallInfoTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_voip_conference_call_info_text, this);
        contactNameTextView = findViewById(R.id.voip_conference_call_contact_name);
        infoDetailTextView = findViewById(R.id.voip_conference_call_info_details_text);
        autoReconnectView = findViewById(R.id.voip_autoreconnect_container);
        startTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already started a timer, but onDetachedFromWindow cancels it, so a view
        // that is attached again needs a fresh one.
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) timer.cancel();
        super.onDetachedFromWindow();
    }

    public void showContactInfo() {
        // INVISIBLE rather than GONE keeps the reconnect view's space in the layout.
        autoReconnectView.setVisibility(View.INVISIBLE);
        contactNameTextView.setVisibility(View.VISIBLE);
        infoDetailTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Any earlier timer is cancelled here before the new one starts, so only one task flips the
     * state.
     */
    public void startTimer() {
        if (timer != null) timer.cancel();
        timer = new Timer();
        TimerTask updateTask = new TimerTask() {
            @Override
            public void run() {
                if (getCurrentDislayed() == 1) {
                    setCurrentDislayed(0);
                } else {
                    setCurrentDislayed(1);
                }
                // This runs on the Timer thread. The toggled value is read once into a final
                // local, so the posted main-thread call uses this tick's state even if the next
                // tick has changed it.
                final int displayed = getCurrentDislayed();
                post(() -> showInfo(displayed));
            }
        };

        // Delay 0 makes the first flip happen at once, then every 2000 ms. Starting from state 0,
        // the first tick sets 1 and shows a queued info if there is one.
        timer.scheduleAtFixedRate(updateTask, 0, 2000);

    }

    /**
     * One step of the 2 s cycle, on the main thread: state 1 shows the oldest queued (delayed)
     * info and drops it from the queue; state 0, or an empty queue, shows the stored instant
     * info again.
     */
    public final void showInfo(int displayed) {
        if (displayed == 1 && !infoQueue.entries.isEmpty()) {
            // Index 0 is the oldest entry, so delayed infos come out in the order they were
            // queued, one per state-1 tick.
            Pair<String, String> next = infoQueue.entries.remove(0);
            contactNameTextView.setText(next.first);
            infoDetailTextView.setText(next.second);
        } else {
            contactNameTextView.setText(contactName);
            infoDetailTextView.setText(messageInfo);
        }
    }

    /** Forgets every info, stored or queued, and empties both texts. */
    public final void clearInfos() {
        infoQueue.entries.clear();
        contactName = null;
        messageInfo = null;
        contactNameTextView.setText("");
        infoDetailTextView.setText("");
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

    public InfoQueue getInfoQueue() {
        return infoQueue;
    }

    public String getMessageInfo() {
        return messageInfo;
    }

    public void setCurrentDislayed(int currentDislayed) {
        this.currentDisplayed = currentDislayed;
    }


    public void setInfos(@Nullable String contactName, @Nullable String messageInfo, int priority) {

        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallInfoTextView", "setInfos"), "VOIP|VOIP_Conference_Call", "priority value : " + priority);
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallInfoTextView", "setInfos"), "VOIP|VOIP_Conference_Call", "priority value : " + priority);
        // Any priority other than 0 or 1 only logs.
        switch (priority) {

            case 0:
                STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallInfoTextView", "setInfos"), "VOIP|VOIP_Conference_Call", "priority : INSTANT_INFO ");
                // Each stored field is overwritten only when its argument is non-null. The text is
                // written straight away only in state 0; in state 1 it appears on the next tick,
                // at most 2 s later.
                if (contactName != null) {
                    this.contactName = contactName;
                    if (currentDisplayed == 0) {
                        contactNameTextView.setText(contactName);
                    }
                }
                if (messageInfo != null) {

                    this.messageInfo = messageInfo;

                    if (currentDisplayed == 0) {
                        infoDetailTextView.setText(messageInfo);
                    }
                }
                break;

            case 1:
                STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallInfoTextView", "setInfos"), "VOIP|VOIP_Conference_Call", "priority : DELAYED_INFO ");
                // Null parts are queued as given, so showInfo may later set a null text.
                infoQueue.entries.add(new Pair<>(contactName, messageInfo));
                // In state 0 the timer is restarted, so its immediate first tick flips to 1 and
                // shows this entry at once. In state 1 the entry waits: the next tick returns to 0
                // and the one after shows it, up to 4 s later.
                if (currentDisplayed == 0) {
                    STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallInfoTextView", "setInfos"), "VOIP", "Restart info timer");
                    timer.cancel();
                    timer = null;
                    startTimer();
                }
                break;
        }
    }

    /**
     * Holds delayed infos as (contact name, info text) pairs, which showInfo consumes from the
     * front.
     */
    public class InfoQueue {
        public ArrayList<Pair<String, String>> entries;

        InfoQueue() {
            entries = new ArrayList<>();
        }

    }
}
