/*
 * Drives the push-to-talk button of a call screen. setPushButtonState first resets the talk
 * button, action button, icons, label, progress bar and instant-replay button to a neutral look,
 * then styles them for one numeric state. setCurrentSessionID binds the view to a call looked up
 * by session id. For a call of type 4 (cast to STWPTTCall) it registers as the floor-progress
 * listener and applies either the call's own button state or the disabled state 8 when
 * transmission is denied. Attaching subscribes to replay-feature and recorded-burst events through
 * STWCallApi; detaching releases the session events and the floor listener.
 */
package com.dormeren.smartms.ui.view.voip;

import app.resources.ColorResolver;

import app.util.VoipCallUtil;
import app.util.StringUtils;


import app.process.util.ProcessQueryHelper;

import app.res.DrawableLoader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import text.StringFormatter;

import app.voip.ui.PushButtonEventListener;

public class PushButtonView extends BasePushButtonView {
    public static final int INITIAL_STATE = 0;
    /**
     * Optional background for the listening state 3; when null, setPushButtonState falls back to
     * the ptt_grey_expending drawable. It is read only when state 3 is applied, so setting it does
     * not redraw the button by itself.
     */
    public Drawable listeningBackground;

    public PushButtonView(Context context) {
        this(context, null);
    }

    public PushButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PushButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void initViews() {
        STWLoggerHelper.LOGGER.i(Pair.create("PushButtonView", "initView"), "VOIP", " display push button view ");
        pttButton = findViewById(R.id.ptt_button);
        progressBar = findViewById(R.id.ptt_progress_bar);
        actionButton = findViewById(R.id.ptt_action_button);
        floatingButton = findViewById(R.id.ptt_floating_button);
        pttIcon = findViewById(R.id.ptt_icon);
        queueIcon = findViewById(R.id.talk_icon);
        label = findViewById(R.id.talk_text);
        talkIcon = findViewById(R.id.ptt_talking_ring);
        pttRingIcon = findViewById(R.id.ptt_ring_icon);
        queueingLayout = findViewById(R.id.queueing_layout);
        queueingIcon = findViewById(R.id.ptt_queuing_icon);
        queueingText = findViewById(R.id.ptt_queuing_text);
        // Applies the disabled state 8 as the starting look, so every child view that
        // setPushButtonState touches must be looked up above this call. pushButton is looked up
        // only afterwards, which updateInstantReplayButton tolerates because it logs and returns
        // when that field is null.
        setPushButtonState(8);
        blinkAnimation = getPTTAnimation();
        pushButton = findViewById(R.id.ptt_instant_replay_button);
    }

    @Override
    public int getLayout() {
        return R.layout.ptt_button_view;
    }

    @Override
    public final void initListeners() {
        super.initListeners();

        // The talk button's touches go to this view; the floating button gets the same listener
        // only when the listening state 3 is applied.
        if (pttButton != null) {
            pttButton.setOnTouchListener(this);
        }

        // Falls back to a NoOpChannelListener so channelListener is non-null once this method
        // returns.
        if (channelListener == null) {
            channelListener = new NoOpChannelListener();
        }
    }

    public final void updateInstantReplayButton() {
        if (pushButton == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("PushButtonView", "handleInstantReplayVisibility"), "VOIP|VOIP_Channel", "mInstantReplayButton is null");
            return;
        }

        boolean instantReplayFeatureAllowed = STWCallApi.INSTANCE.isInstantReplayFeatureAllowed(getContext());
        boolean instantReplayFeatureEnabled = STWCallApi.INSTANCE.isInstantReplayFeatureEnabled(getContext());
        // The button shows only when the feature is both enabled and allowed, and then at half
        // opacity; otherwise it is removed from layout with GONE.
        if (instantReplayFeatureEnabled && instantReplayFeatureAllowed) {
            pushButton.setVisibility(VISIBLE);
            pushButton.setAlpha(0.5f);
        } else {
            pushButton.setVisibility(GONE);
        }
    }

    @Override
    public void setPushButtonState(int newState) {
        STWLoggerHelper.LOGGER.d(Pair.create("PushButtonView", "setPushButtonState"), "VOIP", "push button old state => " + pushButtonState + " and next state => " + newState);

        // State 5 is ignored entirely: neither the stored state nor any view changes.
        if (newState == 5) {
            STWLoggerHelper.LOGGER.d(Pair.create("PushButtonView", "setPushButtonState"), "VOIP", " abord state not for MCPTT");
            return;
        }

        // The pushed state is only taken over from the enabled, pending, ringing or calling state
        if (newState == 2) {
            int currentState = pushButtonState;
            // Example: from ringing (7) a request for 2 is stored; from listening (3) or disabled
            // (8) the stored state stays 3 or 8.
            if (currentState == 1 || currentState == 4 || currentState == 7 || currentState == 6) {
                pushButtonState = 2;
            }
        } else {
            // Every other state, including one with no case below, is stored as given.
            pushButtonState = newState;
        }

        StringFormatter.appendAndLog(new StringBuilder("mClientCurrentState : "), pushButtonState, STWLoggerHelper.LOGGER,
                Pair.create("PushButtonView", "setPushButtonState"), "VOIP");

        // The default hint depends on whether the session is a broadcast; states 2, 4, 6 and 7
        // overwrite this text below.
        if (isBroadcastSession()) {
            label.setText(getResources().getString(R.string.broadcast_talkers_queue));
        } else {
            label.setText(getResources().getString(R.string.ptt_hint_queue));
        }

        label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        // Baseline reset: optional parts are hidden and the action background and button opacity
        // are restored, so each case only turns on what it needs and nothing of the previous state
        // lingers.
        floatingButton.clearAnimation();
        floatingButton.setVisibility(GONE);

        pttIcon.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        talkIcon.setVisibility(GONE);
        pttRingIcon.setVisibility(GONE);
        actionButton.setBackgroundResource(R.drawable.ptt_blue_border_action_background);
        pttButton.setAlpha(1.0f);

        queueingLayout.setVisibility(View.GONE);


        // Runs on every state change so the replay button follows the current feature flags.
        updateInstantReplayButton();

        switch (newState) {
            case 1:
                STWLoggerHelper.LOGGER.d(Pair.create("PushButtonView", "setPushButtonState"), "VOIP", "next push button state : STATE_ENABLE ");
                // Enabled and not pressed; the queue icon differs between broadcast and ordinary
                // sessions, and the button animation is started for the bound sessionId.
                setButtonsEnabledAndPressed(true, false);

                if (isBroadcastSession()) {
                    queueIcon.setImageResource(R.drawable.ic_ptt_broadcast_queue);
                } else {
                    queueIcon.setImageResource(R.drawable.ic_ptt_queue_ok);
                }
                queueIcon.setVisibility(View.VISIBLE);
                queueIcon.setAlpha(1.0f);
                label.setVisibility(View.VISIBLE);
                label.setAlpha(1.0f);
                label.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.basicTextPrimaryColor, R.color.voip_call_info_text_color));
                pttButton.setBackgroundResource(R.drawable.ptt_blue_background);

                animatePushButton(sessionId);
                break;
            case 8:
                STWLoggerHelper.LOGGER.d(Pair.create("PushButtonView", "setPushButtonState"), "VOIP", "next push button state : STATE_DISABLE ");
                // Disabled: same elements as state 1, but the icon and label are dimmed to half
                // opacity and the button turns grey.
                setButtonsEnabledAndPressed(false, false);

                if (isBroadcastSession()) {
                    queueIcon.setImageResource(R.drawable.ic_ptt_broadcast_queue);
                } else {
                    queueIcon.setImageResource(R.drawable.ic_ptt_queueing_ko);
                }
                queueIcon.setVisibility(View.VISIBLE);
                queueIcon.setAlpha(0.5f);
                label.setVisibility(View.VISIBLE);
                label.setAlpha(0.5f);
                label.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.basicTextPrimaryColor, R.color.voip_call_info_text_color));
                pttButton.setBackgroundResource(R.drawable.ptt_grey_background);

                break;

            case 2:
                STWLoggerHelper.LOGGER.d(Pair.create("PushButtonView", "setPushButtonState"), "VOIP", "next push button state : STATE_PUSHED ");
                // Pushed: both buttons enabled and pressed, the label switches to the action text
                // and the progress bar is shown.
                setButtonsEnabledAndPressed(true, true);
                queueIcon.setImageResource(R.drawable.ic_ptt_queueing_on);
                queueIcon.setVisibility(View.VISIBLE);
                queueIcon.setAlpha(1.0f);

                label.setVisibility(View.VISIBLE);

                label.setText(getResources().getString(R.string.ptt_action));

                label.setAlpha(1.0f);
                label.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.ptt_action_text_color, R.color.white));
                pttButton.setBackgroundResource(R.drawable.ptt_blue_expending);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 3:
                STWLoggerHelper.LOGGER.d(Pair.create("PushButtonView", "setPushButtonState"), "VOIP", "next push button state : STATE_LISTENING ");

                // Listening sets the flags directly instead of using setButtonsEnabledAndPressed,
                // because that helper always clears the selected flag and this state needs
                // pttButton selected.
                pttButton.setEnabled(true);
                pttButton.setSelected(true);
                pttButton.setPressed(false);

                queueIcon.setVisibility(GONE);
                floatingButton.setVisibility(View.VISIBLE);
                pttIcon.setVisibility(View.VISIBLE);
                // The floating button gets this touch listener only here, so its touches reach the
                // view only once a listening state has been applied.
                floatingButton.setOnTouchListener(this);
                pttButton.setAlpha(0.8f);

                label.setVisibility(GONE);

                applyPushButtonAnimation();

                pttButton.setBackground(listeningBackground == null ? DrawableLoader.getDrawable(getContext(), R.drawable.ptt_grey_expending) : listeningBackground);
                actionButton.setBackgroundResource(R.drawable.ptt_grey_action_background);

                // Queueing visibility is evaluated for the currently bound sessionId.
                setPTTQueueingVisibility(sessionId);

                break;
            case 4:
                STWLoggerHelper.LOGGER.d(Pair.create("PushButtonView", "setPushButtonState"), "VOIP", "next push button state : STATE_PENDING ");

                // Pending: orange styling on the button, label, action background, talk circle and
                // ring, with the progress bar hidden.
                setButtonsEnabledAndPressed(true, false);
                queueIcon.setImageResource(R.drawable.ic_ptt_queuing);
                queueIcon.setVisibility(View.VISIBLE);
                queueIcon.setAlpha(1.0f);
                label.setVisibility(View.VISIBLE);
                label.setText(getResources().getString(R.string.ptt_pending));
                label.setAlpha(1.0f);
                label.setTextColor(ColorResolver.getColor(getContext(), R.color.ptt_orange));
                pttButton.setBackgroundResource(R.drawable.ptt_orange_background);


                actionButton.setBackgroundResource(R.drawable.ptt_orange_action_background);
                talkIcon.setVisibility(View.VISIBLE);
                talkIcon.setBackgroundResource(R.drawable.ptt_orange_cicle);
                pttRingIcon.setVisibility(View.VISIBLE);
                pttRingIcon.setBackgroundResource(R.drawable.ptt_border_orange_cicle);
                progressBar.setVisibility(GONE);
                break;
            case 6:
                STWLoggerHelper.LOGGER.d(Pair.create("PushButtonView", "setPushButtonState"), "VOIP", "next push button state : STATE_CALLING ");

                // Calling: orange button with a green label, action background and talk circle;
                // the ring icon stays hidden.
                setButtonsEnabledAndPressed(true, false);
                queueIcon.setImageResource(R.drawable.ic_ptt_calling);
                queueIcon.setVisibility(View.VISIBLE);
                queueIcon.setAlpha(1.0f);
                label.setVisibility(View.VISIBLE);
                label.setText(getResources().getString(R.string.ptt_calling));
                label.setAlpha(1.0f);
                label.setTextColor(ColorResolver.getColor(getContext(), R.color.ptt_green));
                pttButton.setBackgroundResource(R.drawable.ptt_orange_background);
                actionButton.setBackgroundResource(R.drawable.ptt_green_action_background);
                talkIcon.setVisibility(View.VISIBLE);
                talkIcon.setBackgroundResource(R.drawable.ptt_green_cicle);
                pttRingIcon.setVisibility(View.GONE);
                progressBar.setVisibility(GONE);
                break;
            case 7:
                STWLoggerHelper.LOGGER.d(Pair.create("PushButtonView", "setPushButtonState"), "VOIP", "next push button state : STATE_RINGING ");

                // Ringing uses the same look as calling (6) and differs only in the label text.
                setButtonsEnabledAndPressed(true, false);
                queueIcon.setImageResource(R.drawable.ic_ptt_calling);
                queueIcon.setVisibility(View.VISIBLE);
                queueIcon.setAlpha(1.0f);
                label.setVisibility(View.VISIBLE);
                label.setText(getResources().getString(R.string.ptt_ringing));
                label.setAlpha(1.0f);
                label.setTextColor(ColorResolver.getColor(getContext(), R.color.ptt_green));
                pttButton.setBackgroundResource(R.drawable.ptt_orange_background);

                actionButton.setBackgroundResource(R.drawable.ptt_green_action_background);
                talkIcon.setVisibility(View.VISIBLE);
                talkIcon.setBackgroundResource(R.drawable.ptt_green_cicle);
                pttRingIcon.setVisibility(View.GONE);
                progressBar.setVisibility(GONE);
                break;
            default:
                break;
        }
        // The animation follows the stored pushButtonState, not newState.
        handleAnimationPttButton(pushButtonState);
    }

    /**
     * Applies the same enabled and pressed flags to both pttButton and actionButton and always
     * clears their selected flag.
     */
    public final void setButtonsEnabledAndPressed(boolean enabled, boolean pressed) {
        pttButton.setEnabled(enabled);
        pttButton.setSelected(false);
        pttButton.setPressed(pressed);

        actionButton.setEnabled(enabled);
        actionButton.setSelected(false);
        actionButton.setPressed(pressed);
    }


    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        Context context = getContext();
        // Subscriptions are made only when the context is a LifecycleOwner; with any other context
        // no events reach this view. Each event group gets its own PushButtonEventListener, told
        // apart by the second argument 0 or 1.
        if (context instanceof LifecycleOwner) {
            LifecycleOwner owner = (LifecycleOwner) context;
            ObservableApi api = STWCallApi.INSTANCE;
            api.subscribeFor(owner, new String[]{"live.replay.feature.allowed"},
                    new PushButtonEventListener(this, 0));
            api.subscribeFor(owner, new String[]{"voip.session.burst.recorded.recieved", "voip.session.burst.recorded.sent"},
                    new PushButtonEventListener(this, 1));
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        STWLoggerHelper.LOGGER.d(Pair.create("PushButtonView", "onDetachedFromWindow"), "VOIP|VOIP_Channel", "unregister Session Info Handler");

        // Releases what setCurrentSessionID registered: the session events and, for a type-4 call,
        // the floor-granted progress listener. If STWCallManager no longer knows the call, the
        // listener step is skipped.
        unregisterSessionEvents();

        STWVCall call = STWCallManager.getInstance().getCallWithID(sessionId);
        if (call != null && call.getCurrentCallType() == 4) {
            ((STWPTTCall) call).unregisterFromFloorGrantedPercentProgressListener(this);
            STWLoggerHelper.LOGGER.d(Pair.create("PushButtonView", "onDetachedFromWindow"), "VOIP|VOIP_Channel", "unregister From Floor Granted Percent Progress Listener");
        }
    }

    /**
     * Rebinding unregisters the earlier call's floor-progress listener before running registerSessionEvents again.
     */
    @Override
    public void setCurrentSessionID(String sessionID) {
        // A null old session id skips the unregister step; only a type-4 call had the listener
        // registered.
        if (sessionId != null) {
            STWVCall oldCall = STWCallManager.getInstance().getCallWithID(sessionId);
            if (oldCall != null && oldCall.getCurrentCallType() == 4) {
                ((STWPTTCall) oldCall).unregisterFromFloorGrantedPercentProgressListener(this);
            }
        }
        sessionId = sessionID;
        registerSessionEvents(sessionId);

        // The call is looked up again by the new id; if none exists or it is not type 4, no
        // listener is registered and the button state is left as it was.
        STWVCall call = STWCallManager.getInstance().getCallWithID(this.sessionId);
        if (call != null && call.getCurrentCallType() == 4) {
            STWPTTCall pttCall = (STWPTTCall) call;
            pttCall.registerForFloorGrantedPercentProgressListener(this);

            // Check whether transmission is denied for this PTT call
            Context context = getContext();
            // Denial check: an empty session id leaves it false, a channel asks VoipCallUtil by
            // session identifier, and a prearranged group call checks the group contact's flag.
            // Other type-4 calls are not denied here.
            String callSessionID = call.getSessionID();
            boolean denyToTransmit = false;
            if (StringUtils.isEmpty(callSessionID)) {
                STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "isPTTCallDenyToTransmit"),
                        "VOIP|VOIP_Walkie_Talkie", "sessionId is null");
            } else {
                STWVCall sessionCall = STWCallManager.getInstance().getCallWithID(callSessionID);
                if (sessionCall != null && sessionCall.getCurrentCallType() == 4) {
                    if (((STWPTTCall) sessionCall).isChannel()) {
                        STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "isPTTCallDenyToTransmit"),
                                "VOIP|VOIP_Walkie_Talkie", "channel session");
                        denyToTransmit = VoipCallUtil.isChannelDenyToTransmit(context, sessionCall.getSessionIdentifier());
                    } else if (sessionCall.isPrearrangedGroupCall()) {
                        STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "isPTTCallDenyToTransmit"),
                                "VOIP|VOIP_Walkie_Talkie", "Prearranged Group PTT Call");
                        // Example: a session id of prearranged:grp1 gives the group id grp1;
                        // replace removes every occurrence of the prefix, and an empty result
                        // skips the contact lookup.
                        String groupId = sessionCall.getSessionID().replace("prearranged:", "");
                        if (!StringUtils.isEmpty(groupId)) {
                            ContactItem groupContact = STWContactManager.getInstance()
                                    .getContactByGroupId(context, groupId);
                            if (groupContact != null && groupContact.isGroupDenyTransmission()) {
                                denyToTransmit = true;
                            }
                        }
                    }
                }
            }

            // A denied call shows the disabled state 8 whatever its own state is; otherwise the
            // call's stored button state is applied.
            int newState = denyToTransmit ? 8 : pttCall.getPushButtonState();
            setPushButtonState(newState);

            STWLoggerHelper.LOGGER.d(Pair.create("PushButtonView", "setCurrentSessionID"), "VOIP|VOIP_Channel", "register For Floor Granted CountDown Listener");
        }

    }


    public void setPushButtonListeningBackground(Drawable value) {
        listeningBackground = value;
    }
}
