/*
 * Shows the custom channel screen: a list of voice channels, a title naming the group of the
 * current session, a status line saying who is talking, and a push button whose state follows the
 * active call. initEvent and initData use the views that initView binds, so initView must run
 * first. Loading goes through loader 16: restartLoader makes onCreateLoader build a
 * VoipChannelTaskLoader. onLoadFinished then fills the adapter, records the active call's session
 * id, refreshes the title and registers session and floor-control listeners for each channel.
 * These listeners are kept in two maps keyed by session id and released in onDestroy, and a
 * group-contact update event reloads the list.
 */
package app.settings;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.calls.CallFeatureController;
import app.calls.CustomChannelUIState;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import app.voip.channels.ChannelClickListener;
import app.voip.channels.VoipChannelAdapter2;
import events.MainEvent;
import geolocation2.GeoCoderManager;
import logging.LogHelper;
import app.messaging4.VoipChannelTaskLoader;
import text.StringFormatter;
import app.util.CommonUtil;
import app.util.ListUtils;
import app.util.StringUtils;
import app.util.VoipCallUtil;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.SessionStateListener;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VoipChannelItem;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.voip.call.Participant;
import com.dormeren.smartms.ui.activity.MainActivity;
import com.dormeren.smartms.ui.view.channel.CustomRecyclerView;
import com.dormeren.smartms.ui.view.voip.McpttPushButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the loader callback for the channel list and as the channel click listener handed to
 * the adapter in initData.
 */
public class CustomChannelFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, ChannelClickListener {

    private static final String TAG_CUSTOM_CHANNEL = "CustomChannelFragment";

    public McpttPushButton pushButton;
    public ImageButton      closeButton;
    public View             contentView;
    public View             overlayView;
    /**
     * Records whether overlayView is shown; toggleOverlay flips it and initView resets it to false
     * while hiding the overlay, so it must stay in step with the overlay's real visibility.
     */
    public boolean          overlayVisible;
    public TextView         titleView;
    public TextView         statusText;
    public VoipChannelAdapter2 adapter;
    public CustomRecyclerView  recyclerView;
    /**
     * Filled by registerPocFloorEventListener under the "group:"-prefixed session id; the
     * unregister methods look the listener up by that key so the matching one is passed back to
     * the call manager.
     */
    public HashMap<String, SessionStateListener>    sessionListeners = new HashMap<>();
    /**
     * Floor-control listeners under the same keys; unregisterAllPocFloorEventListener sets this
     * map to null and registerPocFloorEventListener recreates it when needed.
     */
    public HashMap<String, PocFloorControlEventListener> eventListeners = new HashMap<>();
    public View             rootView;
    /**
     * Session identifier of the active call at the last finished load; updateTitle uses it to find
     * the group name, and setInfoTalking compares against it to tell this screen's session from
     * others. It stays null until a load finishes while a call is active.
     */
    public String sessionId;
    /**
     * Set in onCreateView; setInfoTalking reads its UI state, so that method relies on
     * onCreateView having run.
     */
    public CallFeatureController callFeatureController;

    @Override
    public final int getFragmentType() {
        return 1;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle    savedInstanceState) {
        // Inflated without a parent; initView and the other setup methods look up their views from
        // this root.
        rootView = View.inflate(getActivity(), R.layout.fragment_attendee_header, null);

        LOGGER.i(Pair.create(TAG_CUSTOM_CHANNEL, "onCreateView"), "VOIP|VOIP_Channel", " Custom Channel Screen  is displayed ... ");
        // The controller is fetched through a provider built on this fragment and kept for
        // setInfoTalking.
        GeoCoderManager provider = new GeoCoderManager(this);
        this.callFeatureController = (CallFeatureController) provider.get(CallFeatureController.class);

        return rootView;
    }


    @Override
    public final void initView() {
        closeButton = (ImageButton) rootView.findViewById(R.id.details_close);
        pushButton = (McpttPushButton) rootView.findViewById(R.id.mcptt_push_button);
        titleView = (TextView) rootView.findViewById(R.id.title);
        statusText = (TextView) rootView.findViewById(R.id.status);
        recyclerView = (CustomRecyclerView) rootView.findViewById(R.id.channel_details);
        // Tells RecyclerView that adapter changes don't change its own size, so data updates don't
        // trigger a relayout of the list itself.
        recyclerView.setHasFixedSize(true);
        overlayView = rootView.findViewById(R.id.frame_overlay);
        overlayView.setVisibility(View.GONE);
        contentView = rootView.findViewById(R.id.relative_content);
        overlayVisible = false;
    }


    @Override
    public final void initEvent() {
        // Closing goes through the activity's back handling; getContext() is cast to MainActivity,
        // so the fragment must be hosted there.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).onBackPressed();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOverlay();
            }
        });
    }

    @Override
    public final void initData() {

        // The adapter receives this fragment as its channel click listener.
        adapter = new VoipChannelAdapter2(getContext(), this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Loading starts here, and refreshUI syncs the push button once with the call manager's
        // current active call, independent of the load result.
        restartLoader();
        refreshUI();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Refreshed on each start; before the first load sessionId is blank, so the title is
        // cleared.
        updateTitle();
    }

    @Override
    public final void onResume() {
        LOGGER.i(Pair.create(TAG_CUSTOM_CHANNEL, "onResume"), "VOIP|VOIP_Channel", "CustomChannelFragment is resumed");
        super.onResume();
        // Each resume reloads the channel list so it reflects changes made while the screen was
        // not shown.
        restartLoader();
    }

    /**
     * Sets the push button from the active call's state. Nothing happens without an active call or
     * before initView has bound the button, and for call types other than 4 only the session id is
     * passed on. For type 4 the checks run in priority order: reconnecting, on hold, no attending
     * participant or all participants reconnecting each give state 8, and no one talking gives 1.
     * If someone is talking, an owner address that resolves to no phone item gives 2; otherwise
     * the button gets 1 when the floor may be requested and 3 when it may not.
     */
    public final void refreshUI() {
        STWVCall activeCall = STWCallManager.getInstance().getActiveCall();
        if (activeCall == null || pushButton == null) {
            return;
        }
        pushButton.setCurrentSessionID(activeCall.getSessionIdentifier());
        LOGGER.d(Pair.create(TAG_CUSTOM_CHANNEL, "refreshUI"), "VOIP|VOIP_Channel", "refresh PushButtonView state");

        // The casts to STWPTTCall below depend on a type 4 call being an STWPTTCall.
        if (activeCall.getCurrentCallType() == 4) {
            int attendingParticipantCount = activeCall.getCountParticipantByState(Participant.State.ATTENDING);
            LogHelper.logValue("attendingParticipantCount : ", attendingParticipantCount, LOGGER,
                    Pair.create(TAG_CUSTOM_CHANNEL, "refreshUI"), "VOIP|VOIP_Channel");
            boolean isSessionOnHold = activeCall.isSessionOnHold();
            LogHelper.logValue("isSessionOnHold : ", isSessionOnHold, LOGGER,
                    Pair.create(TAG_CUSTOM_CHANNEL, "refreshUI"), "VOIP|VOIP_Channel");
            boolean isAllParticipantReconnecting = activeCall.isAllParticipantReconnecting();
            LogHelper.logValue("isAllParticipantReconnecting : ", isAllParticipantReconnecting, LOGGER,
                    Pair.create(TAG_CUSTOM_CHANNEL, "refreshUI"), "VOIP|VOIP_Channel");
            boolean isReconnecting = activeCall.isReconnecting();
            LogHelper.logValue("isReconnecting : ", isReconnecting, LOGGER,
                    Pair.create(TAG_CUSTOM_CHANNEL, "refreshUI"), "VOIP|VOIP_Channel");

            if (isReconnecting) {
                pushButton.setPushButtonState(8);
            } else if (isSessionOnHold) {
                pushButton.setPushButtonState(8);
            } else {
                if (attendingParticipantCount == 0 || isAllParticipantReconnecting) {
                    pushButton.setPushButtonState(8);
                } else if (!((STWPTTCall)activeCall).isPocTalking()) {
                    pushButton.setPushButtonState(1);
                } else {
                    // The floor owner's address is the pair's first element; a null pair leaves
                    // the talker null, which leads to state 2.
                    Pair pair = ((STWPTTCall)activeCall).getFloorOwnerNameAndType();
                    PhoneItem pocFloorTalking = null;
                    if (pair != null) {
                        pocFloorTalking = VoipCallUtil.getPhoneItemFromAddress(getContext(), (String) pair.first);
                    }
                    LOGGER.d(Pair.create(TAG_CUSTOM_CHANNEL, "setViewIncall"), "VOIP|VOIP_Channel", "pocFloorTalking :" + ((pocFloorTalking == null) ? " null " : pocFloorTalking));
                    if (pocFloorTalking == null) {
                        pushButton.setPushButtonState(2);
                    } else {
                        if (((STWPTTCall)activeCall).hasPermissionToRequestFloor()) {
                            pushButton.setPushButtonState(1);
                        } else {
                            pushButton.setPushButtonState(3);
                        }
                    }
                }
            }
        }
    }

    /**
     * This screen supplies no popup menu callback and, below, an empty menu item list.
     */
    @Override
    public final com.dormeren.smartms.ui.view.PopupItemClickCallback menuItemClickOption() {
        return null;
    }

    @Override
    public final List getMenuItems() {
        return new ArrayList();
    }

    /**
     * Returns no loader when args is null; otherwise the search key comes from the bundle, which
     * restartLoader fills with an empty string. forceLoad starts the load at once instead of
     * waiting for the loader to be started.
     */
    @Override
    public final Loader<Object> onCreateLoader(int id, Bundle args) {

        String searchKey = "";
        if (null == args) {
            return null;
        } else {
            searchKey = args.getString("SEARCH_CONTENT_ASYNC_TASK_LOADER_KEY");
        }

        VoipChannelTaskLoader loader = new VoipChannelTaskLoader(getContext(), searchKey);
        loader.forceLoad();
        return loader;
    }


    @Override
    public final void onLoaderReset(Loader<Object> loader) {
        // The channel list stays in the adapter until the next load replaces it.
    }

    @Override
    public final void onLoadFinished(Loader<Object> loader, Object channels) {
        // the channel list sits in the second element of the pair nested in the loaded result
        Pair<?, List<VoipChannelItem>> pair = (Pair<?, List<VoipChannelItem>>) ((Pair) channels).second;
        // A null inner pair ends the callback without touching the adapter, title or listeners.
        if (pair == null) {
            return;
        }
        if (adapter != null) {
            // The adapter's list is replaced as a whole and redrawn with notifyDataSetChanged.
            adapter.channels = ListUtils.copyList(pair.second);
            adapter.notifyDataSetChanged();
        }
        // When no call is active, sessionId keeps its previous value, so the title can still show
        // the last group.
        STWVCall activeCall = STWCallManager.getInstance().getActiveCall();
        if (activeCall != null) {
            sessionId = activeCall.getSessionIdentifier();
        }
        updateTitle();
        // Each channel is registered as "group:" plus its channel session id, e.g. id 7 becomes
        // "group:7". A null entry logs and ends the loop, so the channels after it get no
        // listeners.
        for (VoipChannelItem voipChannelItem : pair.second) {
            if (voipChannelItem != null) {
                registerPocFloorEventListener("group:" + voipChannelItem.getChannelSessionId());
            } else {
                LOGGER.d(Pair.create(TAG_CUSTOM_CHANNEL, "onVoipChannelStarted"), "VOIP|VOIP_Channel", "voipChannelItem value : item null");
                return;
            }
        }
    }

    @Override
    public final void handleEvent(MainEvent event) {
        if (event == null) {
            LOGGER.w(Pair.create(TAG_CUSTOM_CHANNEL, "onMainEventReceived"), "VOIP|VOIP_Channel", "event is null, abort event received");
            return;
        }
        STWLoggerHelper.LoggerDelegate logger = LOGGER;
        Pair<String, String> extra = Pair.create(TAG_CUSTOM_CHANNEL, "onMainEventReceived");
        StringBuilder builder = new StringBuilder().append("event received with action = ");
        StringFormatter.appendAndLog(builder, event.action, logger,
                extra, "VOIP|VOIP_Channel");
        // Only action 2079 triggers work, a reload of the channel list; every other action is only
        // logged above.
        switch (event.action) {
            case 2079: // ON_GROUP_CONTACT_UPDATED
                LOGGER.i(Pair.create(TAG_CUSTOM_CHANNEL, "onMainEventReceived"), "VOIP|VOIP_Channel", "Observer : ON_GROUP_CONTACT_UPDATED");
                restartLoader();
                break;
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Clears the popup menu before the base class prepares the options menu.
        setPopupMenu(null);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Showing raises the overlay to the front, while hiding makes it GONE and brings the content
     * back in front; the flag is the only record of which one is shown.
     */
    public final void toggleOverlay() {
        if (!overlayVisible) {
            overlayView.setVisibility(View.VISIBLE);
            overlayView.bringToFront();
            overlayVisible = true;
        } else {
            overlayView.setVisibility(View.GONE);
            contentView.bringToFront();
            overlayVisible = false;
        }
    }

    // reloads the channel list with an empty search key
    public final void restartLoader() {
        // Both steps are skipped while the fragment has no activity.
        if (getActivity() != null) {
            // The previous loader 16 is destroyed before a new one is created under the same id,
            // so the old loader's results are no longer delivered here.
            getActivity().getSupportLoaderManager().destroyLoader(16);
        }
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("SEARCH_CONTENT_ASYNC_TASK_LOADER_KEY", "");
            getActivity().getSupportLoaderManager().restartLoader(16, bundle, this);
        }
    }

    /**
     * Shows the group name for the session in sessionId. A blank sessionId clears the title, while
     * a call or group contact that can't be found leaves the current text unchanged.
     */
    public final void updateTitle() {
        if (StringUtils.isBlank(sessionId)) {
            titleView.setText("");
        } else {
            STWVCall activeCall = STWCallManager.getInstance().getCallWithID(sessionId);
            if (activeCall != null) {
                String sessionIdentifier = activeCall.getSessionIdentifier();
                ContactItem groupContact = STWContactManager.getInstance().getContactByGroupId(getContext(), sessionIdentifier);
                if (groupContact != null) {
                    titleView.setText(groupContact.getGroupName());
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Listeners are unregistered and loader 16 is destroyed so that no call-manager or loader
        // callbacks reach this fragment after destruction.
        super.onDestroy();
        unregisterAllPocFloorEventListener();
        if (getActivity() != null) {
            getActivity().getSupportLoaderManager().destroyLoader(16);
        }
    }

    /**
     * Registers a new session listener and floor-control listener for one session id.
     * Unregistering that id first keeps a repeated load from adding a second floor-control
     * listener for the same channel.
     */
    public final void registerPocFloorEventListener(String sessionId) {
        LOGGER.d(Pair.create(TAG_CUSTOM_CHANNEL, "registerPocFloorEventListener"), "VOIP|VOIP_Channel", "register for poc events:");
        unregisterPocFloorEventListener(sessionId);

        SessionStateListener listener = new VoipSessionListener(this, 0);
        PocFloorControlEventListener floorControlEventListener = new FloorControlListener(this);
        STWCallManager.getInstance().registerForSessionEvents(null, listener, null, floorControlEventListener, sessionId);
        // The maps are recreated here because unregisterAllPocFloorEventListener leaves
        // eventListeners null.
        if (sessionListeners == null) {
            sessionListeners = new HashMap<>();
        }
        sessionListeners.put(sessionId, listener);
        if (eventListeners == null) {
            eventListeners = new HashMap<>();
        }
        eventListeners.put(sessionId, floorControlEventListener);
    }

    /**
     * Unregisters only when a floor-control listener is stored for the id, passing along the
     * session listener under the same key. Only the eventListeners entry is removed; the
     * sessionListeners entry is overwritten when the id is registered again.
     */
    public final void unregisterPocFloorEventListener(String sessionId) {
        LOGGER.d(Pair.create(TAG_CUSTOM_CHANNEL, "unregisterPocFloorEventListener"), "VOIP|VOIP_Channel", "unregister for poc events:");
        if (eventListeners != null) {
            SessionStateListener listener = sessionListeners.get(sessionId);
            PocFloorControlEventListener floorControlEventListener = eventListeners.get(sessionId);
            if (floorControlEventListener != null) {
                STWCallManager.getInstance().unregisterForSessionEvents(null, listener, null, floorControlEventListener);
            }
            eventListeners.remove(sessionId);
        }
    }

    /**
     * Releases every stored pair and then sets eventListeners to null, so
     * unregisterPocFloorEventListener does nothing until a new registration recreates the map.
     */
    private void unregisterAllPocFloorEventListener() {
        LOGGER.d(Pair.create(TAG_CUSTOM_CHANNEL, "unregisterAllPocFloorEventListener"), "VOIP|VOIP_Channel", "unregister for poc events:");

        if (eventListeners != null) {
            for (Map.Entry<String, PocFloorControlEventListener> entry : eventListeners.entrySet()) {
                PocFloorControlEventListener floorControlEventListener = entry.getValue();
                STWCallManager.getInstance().unregisterForSessionEvents(null, sessionListeners.get(entry.getKey()), null, floorControlEventListener);
            }
            eventListeners.clear();
            eventListeners = null;
        }
    }

    /**
     * Writes who is talking into the status line, but only when the controller's UI state allows
     * multiple channels and the call is a type 4 channel call. For this screen's own session the
     * text is the formatted name plus the talking string. For another session, whose id such as
     * "group:abc" is stripped to "abc" to find its group, the text is the group name, a newline
     * and the raw name, or the formatted name when no group is found. A blank participant name
     * leaves the builder empty, so the status line is cleared.
     */
    public final void setInfoTalking(STWVCall sessionHolder, String currentSpeakerAddress) {
        // The UI state's value is cast to CustomChannelUIState, so this needs
        // callFeatureController from onCreateView and a non-null state value.
        boolean allowMultiChannels = ((CustomChannelUIState) callFeatureController.uiState.getValue()).isMultiChannelAllowed;
        LogHelper.logValue(" allowMultiChannels = ", allowMultiChannels, LOGGER,
                Pair.create(TAG_CUSTOM_CHANNEL, "setInfoTalking"), "VOIP");
        if (!allowMultiChannels) {
            return;
        }
        if (sessionHolder == null) {
            LOGGER.d(Pair.create(TAG_CUSTOM_CHANNEL, "setInfoTalking"), "VOIP", "sessionHolder is null");
            return;
        }
        if ((sessionHolder.getCurrentCallType() == 4) && (((STWPTTCall)sessionHolder).isChannel())) {
            // Returns without touching statusText until initData has created the adapter.
            if (adapter == null) {
                return;
            }
            StringBuilder text = new StringBuilder();
            String participantName =  sessionHolder.getCurrentParticipantName(currentSpeakerAddress);
            if (!StringUtils.isBlank(participantName)) {
                if (sessionHolder.getSessionIdentifier().equals(sessionId)) {
                    text.append(StringFormatter.formatName(participantName)).append(getContext().getString(R.string.voip_state_is_talking));
                } else {
                    String groupSessionId = sessionHolder.getSessionIdentifier().replace("group:", "");
                    ContactItem groupContact = STWContactManager.getInstance().getContactByGroupId(getContext(), groupSessionId);
                    if (groupContact != null) {
                        text.append(groupContact.getGroupName()).append("\n").append(participantName).append(getContext().getString(R.string.voip_state_is_talking));
                    } else {
                        text.append(StringFormatter.formatName(participantName)).append(getContext().getString(R.string.voip_state_is_talking));
                    }
                }

            }
            statusText.setText(text.toString());
        }
    }

    /**
     * Releases the orientation lock only when the system auto-rotate setting is on; otherwise the
     * current orientation behaviour stays. The context must be a MainActivity.
     */
    public final void unlockScreenOrientation() {
        LOGGER.d(Pair.create(TAG_CUSTOM_CHANNEL, "unlockScreenOrientation"), "VOIP|VOIP_Channel", "SCREEN_ORIENTATION_UNSPECIFIED");
        //Reset the screen orientation behaviour
        if (CommonUtil.isAutoRotateEnabled(getContext())) {
            CommonUtil.unlockScreenOrientation((MainActivity) getContext());
        }
    }

}
