/*
 * Validates and starts VoIP calls of several kinds (free, video, PTT, conference, channel,
 * emergency, ambient listening, call-out), looks up live calls, and passes session events to
 * registered listeners. The static start methods run their checks in a fixed order, drawn from
 * login, recipients or thread state, preferences and transmission rights. The first failure goes
 * to the CompletionCallback as a numeric code through CallErrorReporter; otherwise the request is
 * handed on, mostly to SipVoipManager.handleOutGoingCall with a phone list and a group-contact
 * list. Queries read VoipSessionManager's in-memory sessions or, for one lookup, the voip_session
 * table. The lazily created singleton holds the listener registries, and its notify methods queue
 * event-coded tasks or lambdas on TaskExecutor, while feature-change notices are delivered
 * directly.
 */
package app.call5;

import app.voip.VoipChannelDataProvider;

import app.media.RecipientUtil;
import app.media.StringUtil;
import com.dormeren.smartms.lib.core.api.call.SessionTransferListener;
import app.media.PhoneItemUtil;
import app.media.CallForwardingProfileParser;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.STWServiceListener;
import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingSettingsProfile;
import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CallErrorReporter;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api.call.FallbackCallback;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.STWRequestPermissionCallBack;
import com.dormeren.smartms.lib.core.api.call.STWRequestPermissionListener;
import com.dormeren.smartms.lib.core.api.call.VoipFeaturesChangedListener;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.item.VoipChannelItem;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.data.provider.CachedItemsCursor;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider;
import com.dormeren.smartms.lib.core.network.voip.STWFreeCall;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager;
import com.dormeren.smartms.lib.core.service.SearchContactManager;
import com.dormeren.smartms.lib.core.service.SipVoipManager;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.voip.MediaType;
import com.dormeren.smartms.voip.SessionSipPriority;
import com.dormeren.smartms.voip.SessionType;
import com.dormeren.smartms.voip.call.Parameters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.di.PreferenceStore;
import app.voip3.BeaconIdFormatter;
import app.timer.TaskExecutor;
import account.AccountManager;
import core.CoreConfig;
import core.SdkEnvironment;
import database.DatabaseProvider;
import androidx.sqlite.db.SupportSQLiteDatabase;
import database.QueryBuilder;
import app.contacts.LocalDao;
import android.text.TextUtils;
import app.json.JsonSerializer;
import utils.EmergencyCallUtils;
import utils.EmergencyAmbientListeningPrefs;

/**
 * Every call-starting, joining, accepting, stopping and transferring method is static, while the
 * event notifiers are instance methods that need the shared object from getInstance so their tasks
 * can reach the registries below.
 */
public final class CallManager {
    /**
     * Stays null until the first getInstance call, which creates it once and returns the same
     * object afterwards.
     */
    public static CallManager instance;
    /**
     * Read by notifyMultichannelFeatureChanged, notifyVoipAlwaysConnectedFeatureChanged and
     * notifyVoipFeatureChanged, each of which loops over a fresh HashSet copy of it.
     */
    public final HashSet<VoipFeaturesChangedListener> voipFeatureListeners = new HashSet<>();
    public final HashSet cellularCallListeners = new HashSet();
    public final HashSet audioFocusListeners = new HashSet();
    public final HashSet<com.dormeren.smartms.lib.core.api.call.IncomingSessionsListener> incomingSessionsListeners = new HashSet<>();
    /**
     * Registries kept as ConcurrentHashMaps map each listener to a String filter. In the
     * dispatches written in this class, a blank filter matches every call, and otherwise the
     * filter is compared with a session identifier, a session id or a thread id.
     */
    public final ConcurrentHashMap<com.dormeren.smartms.lib.core.api.call.SessionStateListener, String> sessionStateListeners = new ConcurrentHashMap<>();
    public final ConcurrentHashMap participantEventListeners = new ConcurrentHashMap();
    public final ConcurrentHashMap sessionParticipantEventListeners = new ConcurrentHashMap();
    public final ConcurrentHashMap pocFloorEventListeners = new ConcurrentHashMap();
    /**
     * Values are compared by notifyFloorControlUpdated with the session identifier or the session
     * id of the call whose floor owner changed.
     */
    public final ConcurrentHashMap pocFloorControlEventListeners = new ConcurrentHashMap();
    /**
     * Values are thread ids kept as text; notifySessionDispatcherRenvaVelResponse compares them
     * with String.valueOf of the session's Integer thread id.
     */
    public final ConcurrentHashMap dispatcherRenvaVelListeners = new ConcurrentHashMap();
    /**
     * requestPermissions walks this set in place, not through a copy, handing each listener the
     * permission names for the requested media type.
     */
    public final HashSet permissionListeners = new HashSet();
    /**
     * Keys are SessionTransferListener objects and values the session identifier or session id
     * each one follows, or blank to hear every transfer; read by notifySessionTransferred.
     */
    public final ConcurrentHashMap transferListeners = new ConcurrentHashMap();
    public final HashSet<com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingChangedListener> activeSessionListeners = new HashSet<>();
    public final HashSet<com.dormeren.smartms.lib.core.api.account.settings.STWRenvaVelRequestFeatureChangedListener> renvaVelRequestListeners = new HashSet<>();
    public final HashSet callForwardingChangedListeners = new HashSet();

    public STWServiceListener serviceListener = null;
    public STWServiceListener callServiceListener = null;
    public final ConcurrentHashMap sessionUpdateListeners = new ConcurrentHashMap();

    /**
     * Joins a PTT session that is already running on a thread. It reuses startPttCallForThread
     * with priority 5, which toSessionSipPriority maps to UNKNOWN, and with multicast and
     * checkTransmission both false, so canTransmit is never consulted. Errors here are 21 for not
     * logged in, 9 for a missing thread and 15 for no call in progress. startPttCallForThread then
     * repeats its own thread checks, such as active group and broadcast.
     */
    public static void joinPTTCall(Context context, String threadId, CompletionCallback completionCallback) {
        Logger.i(new Pair("CallManager", "joinPTTCall"), "VOIP", "joinPTTCall");
        AccountManager accountManager = AccountManager.INSTANCE;
        if (!accountManager.isUserAuthenticated(context)) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(21, "Cannot join PTT call, user is not logged into the app", completionCallback);
            }
        } else {
            ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
            ThreadItem threadById = threadDataProvider.getThreadById(threadId);
            if (threadById == null) {
                Logger.w(new Pair("CallManager", "joinPTTCall"), "EMERGENCY", "thread not exist");
                if (completionCallback != null) {
                    CallErrorReporter.reportError(9, "Cannot start a PTT call : thread not exist", completionCallback);
                }
            } else if (!threadById.isCallInProgress()) {
                Logger.w(new Pair("CallManager", "joinPTTCall"), "EMERGENCY", "thread has not call in progress");
                if (completionCallback != null) {
                    CallErrorReporter.reportError(15, "Cannot join a PTT call : no session in progress", completionCallback);
                }
            } else {
                startPttCallForThread(context, threadId, 5, false, false, false, completionCallback);
            }
        }
    }

    /**
     * Connects to a channel group call. When connectToVisitorChannel is set, the visitor channel
     * is registered first, before the login check. The id must parse as a long once the "group:"
     * text is removed. Example: "group:1234" becomes "1234" and is registered. "group:abc" throws
     * NumberFormatException and reports error 1. A registration that returns false reports error
     * 24.
     */
    public static void startChannelCall(Context context, String channelId, boolean connectToVisitorChannel, CompletionCallback completionCallback) {
        if (connectToVisitorChannel) {
            // Every "group:" occurrence is removed, and the stripped value replaces channelId for
            // the rest of the method, so startVoipGroupCall also receives the bare id.
            channelId = channelId.replace("group:", "");
            try {
                if (!VoipChannelDataProvider.addVisitorChannelAndContact(context, Long.parseLong(channelId))) {
                    if (completionCallback != null) {
                        // This failure builds its CallError directly and calls onError, instead of
                        // going through CallErrorReporter like the other failures in this class.
                        completionCallback.onError(new CallError(24, "Cannot start channel call, visitor channel not found"));
                    }
                    return;
                }
                Logger.i(new Pair("CallManager", "startChannelCall"), "VOIP_SIP|", "connect to visitor channel");
            } catch (NumberFormatException unused) {
                if (completionCallback != null) {
                    CallErrorReporter.reportError(1, "Cannot start channel call, wrong channelID format", completionCallback);
                    return;
                }
                return;
            }
        }
        Logger.i(new Pair("CallManager", "startChannelCall"), "VOIP", "startChannelCall");
        AccountManager accountManager = AccountManager.INSTANCE;
        if (!accountManager.isUserAuthenticated(context)) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(21, "Cannot start channel call, user is not logged into the app", completionCallback);
            }
        } else {
            // AllowMultiChannels reads as false when the preference has never been written, so by
            // default only one channel call may run.
            boolean allowMultiChannels = PreferenceStore.getPreferences(context).getBoolean("AllowMultiChannels", false);
            Logger.d(new Pair("CallManager", "startChannelCall"), "VOIP_SIP|", ConfigurationTextHelper.translate("allowMultiChannels = ", allowMultiChannels));
            // A new channel call starts when the preference is on or when getAllChannelCalls is
            // empty. Example: one channel call running with the preference off gives size 1, so
            // error 7 is reported and nothing starts. With the preference on, the same state
            // starts a second channel.
            if (allowMultiChannels || getAllChannelCalls().size() <= 0) {
                SipVoipManager.getInstance().startVoipGroupCall(context, channelId, connectToVisitorChannel, completionCallback);
            } else {
                Logger.w(new Pair("CallManager", "startChannelCall"), "VOIP_SIP|", "can not connect to another channel because multi channel is not allowed ");
                if (completionCallback != null) {
                    CallErrorReporter.reportError(7, "Cannot connect to another channel, multi channel feature is not allowed", completionCallback);
                }
            }
        }
    }

    /**
     * Returns the sessions VoipSessionManager.getPttSessionsByChannel gives for true;
     * getAllPttCalls asks the same method with false. startChannelCall uses only the size of this
     * list.
     */
    public static ArrayList getAllChannelCalls() {
        Logger.i(new Pair("CallManager", "getAllChannelCalls"), "VOIP", "getAllChannelCalls");
        return VoipSessionManager.getInstance().getPttSessionsByChannel(true);
    }

    /**
     * Answers whether some PTT call from getAllPttCalls is not in call status 4 and has a session
     * group id equal to threadGroupId. A blank id and an empty call list both return false before
     * any scan. Null entries in the list are skipped.
     */
    public static boolean hasActivePttGroupCall(String threadGroupId) {
        if (StringUtil.isBlank(threadGroupId)) {
            Logger.d(new Pair("CallManager", "existActivePTTGroupCallByThreadGroupId"), "VOIP|VOIP_STACK", "threadGroupId is null or empty");
            return false;
        }
        ArrayList allPttCalls = getAllPttCalls();
        if (allPttCalls.size() == 0) {
            return false;
        }
        Iterator it = allPttCalls.iterator();
        while (it.hasNext()) {
            STWVCall call = (STWVCall) it.next();
            // threadGroupId is the receiver of equals, so a call whose parameters carry no session
            // group id simply fails to match rather than throwing here.
            if (call != null && call.getCallStatus() != 4 && threadGroupId.equals(call.getParameters().getSessionGroupId())) {
                Logger.d(new Pair("CallManager", "existActivePTTGroupCallByThreadGroupId"), "VOIP|VOIP_STACK", "exist a call in progress for the related thread");
                return true;
            }
        }
        return false;
    }

    /**
     * Conference sessions are selected by type CONFERENCE and media AUDIO, the same pair that
     * startConferenceCallForThread and startConferenceCallForUsers pass when they start one.
     */
    public static ArrayList getAllConferenceCalls() {
        Logger.i(new Pair("CallManager", "allConferenceCalls"), "VOIP", "allConferenceCalls");
        return VoipSessionManager.getInstance().getSessionsByTypeAndMedia(SessionType.CONFERENCE, MediaType.AUDIO);
    }

    /**
     * Reads the voip_session table instead of the in-memory session queue. The first row whose
     * ref_thread_id equals threadId and whose progress_state is 0 becomes a VoipSessionItem. A
     * blank threadId, a null cursor or no matching row all return null.
     */
    public static VoipSessionItem getActiveVoipSessionByThreadId(String threadId) {
        Logger.d(new Pair("CallManager", "getActiveVoipSessionByThreadId"), "VOIP", "getActiveVoipSessionByThreadId");
        VoipSessionProvider.getInstance();
        VoipSessionItem voipSessionItem = null;
        if (StringUtil.isBlank(threadId)) {
            Logger.w(new Pair("VoipSessionDataProvider", "hasActiveVoipSessionByThreadId"), "VOIP|VOIP_DB_OPERATION", "hasActiveVoipSessionByThreadId : threadId can not be null!");
        } else if (StringUtil.isBlank(threadId)) {
            Logger.w(new Pair("VoipSessionDao", "getActiveVoipSessionByThreadId"), "VOIP|VOIP_DB_OPERATION", "thread is empty");
        } else {
            SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
            String[] selectionArgs = {threadId};
            QueryBuilder queryBuilder = DatabaseProvider.queryBuilder("voip_session");
            queryBuilder.columns = LocalDao.voipSessionColumns;
            // The thread id is bound as a selection argument rather than concatenated into the
            // SQL, so whatever characters it contains are matched literally.
            queryBuilder.selection = "ref_thread_id=? AND progress_state=0";
            queryBuilder.selectionArgs = selectionArgs;
            Cursor cursor = database.query(queryBuilder.build());
            if (cursor != null) {
                // Only the first matching row is turned into an item; further rows with
                // progress_state 0 for the same thread are ignored.
                if (cursor.moveToNext()) {
                    voipSessionItem = new VoipSessionItem(cursor);
                }
                // The cursor is closed here whether or not a row was found.
                cursor.close();
            }
        }
        return voipSessionItem;
    }

    /**
     * Decodes a JSON array into call forwarding profiles. Blank input returns an empty list at
     * once, with no defaults. Any exception while decoding or building profiles is logged, and the
     * initial empty list is kept, which then falls through to the defaults. So "" yields 0
     * profiles, while malformed text yields the four disabled defaults built below. A null or
     * empty result from the parser also gets those defaults.
     */
    public static ArrayList getCallForwardingProfilesFromJson(String callForwardingProfiles) {
        ArrayList profiles = new ArrayList();
        if (StringUtil.isBlank(callForwardingProfiles)) {
            STWLoggerHelper.LOGGER.i(new Pair("CallManager", "getCallForwardingSettingsListFromJson"), "CONTACT", "Empty json content !!");
            return profiles;
        }
        JsonSerializer jsonSerializer = new JsonSerializer();
        try {
            // The decoded value is cast to List before CallForwardingProfileParser builds the
            // profiles; a failure anywhere in this line lands in the catch below.
            profiles = CallForwardingProfileParser.constructCallForwardingProfiles((List) jsonSerializer.fromJson(List.class, callForwardingProfiles));
        } catch (Exception exception) {
            STWLoggerHelper.LOGGER.e(new Pair("CallManager", "getCallForwardingSettingsListFromJson"), "CONTACT", "Cannot load Call Forwarding configuration : " + exception);
        }
        if (profiles != null && profiles.size() != 0) {
            return profiles;
        }
        STWLoggerHelper.LOGGER.i(new Pair("CallManager", "getCallForwardingSettingsListFromJson"), "CONTACT", "Empty profile list, return a default profile list having disabled status");
        // The fallback holds one profile per reason (UNCONDITIONAL, BUSY, UNANSWERED,
        // UNREACHABLE), each with status DISABLED, so a caller reaching this point gets exactly
        // four entries.
        ArrayList defaultProfiles = new ArrayList();
        STWCallForwardingSettingsProfile profile = new STWCallForwardingSettingsProfile();
        profile.setReasonValue(STWCallForwardingSettingsProfile.REASON.UNCONDITIONAL.getName());
        STWCallForwardingSettingsProfile.STATUS status = STWCallForwardingSettingsProfile.STATUS.DISABLED;
        profile.setStatusValue(status.getName());
        defaultProfiles.add(profile);
        STWCallForwardingSettingsProfile profile2 = new STWCallForwardingSettingsProfile();
        profile2.setReasonValue(STWCallForwardingSettingsProfile.REASON.BUSY.getName());
        profile2.setStatusValue(status.getName());
        defaultProfiles.add(profile2);
        STWCallForwardingSettingsProfile profile3 = new STWCallForwardingSettingsProfile();
        profile3.setReasonValue(STWCallForwardingSettingsProfile.REASON.UNANSWERED.getName());
        profile3.setStatusValue(status.getName());
        defaultProfiles.add(profile3);
        STWCallForwardingSettingsProfile profile4 = new STWCallForwardingSettingsProfile();
        profile4.setReasonValue(STWCallForwardingSettingsProfile.REASON.UNREACHABLE.getName());
        profile4.setStatusValue(status.getName());
        defaultProfiles.add(profile4);
        return defaultProfiles;
    }

    /**
     * Finds a live call by id, after rewriting one special form. An id ending in ":-1" with no
     * other "-" gets its final "1" replaced by the companyId preference. Example: "abc:-1" splits
     * on "-" into "abc:" and "1". Prefix "abc:" plus "-1" equals the id, so with companyId "77"
     * the lookup uses "abc:-77". For "a-b:-1" the prefix is "a", the comparison fails, and the id
     * is used unchanged.
     */
    public static STWVCall getCallWithId(String callId) {
        if (StringUtil.isBlank(callId)) {
            Logger.w(new Pair("CallManager", "getCallWithID"), "VOIP", "callId is empty");
            return null;
        }
        String prefix = "";
        if (callId.endsWith(":-1")) {
            prefix = callId.split("-")[0];
        }
        Logger.d(new Pair("CallManager", "getCallWithID"), "VOIP", Intrinsics.stringPlus("prefix  = ", prefix));
        if (callId.equals(prefix + "-1")) {
            // companyId is read from the preferences of the SDK context held in
            // SdkEnvironment.sdkState, since this static method receives no context.
            PreferenceStore preferenceStore = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context);
            String companyId = preferenceStore.getString("companyId", "");
            StringBuilder builder = new StringBuilder(prefix);
            builder.append("-".concat(companyId));
            callId = builder.toString();
        }
        return VoipSessionManager.getInstance().retrieveVCall(callId, callId);
    }

    /**
     * Counterpart of getAllChannelCalls with the channel flag false; hasActivePttGroupCall scans
     * this list.
     */
    public static ArrayList getAllPttCalls() {
        Logger.i(new Pair("CallManager", "getAllPTTCalls"), "VOIP", "getAllPTTCalls");
        return VoipSessionManager.getInstance().getPttSessionsByChannel(false);
    }

    /**
     * synchronized on the class, so two threads arriving together cannot both see null and build
     * separate instances.
     */
    public static synchronized CallManager getInstance() {
        CallManager callManager = instance;
        if (callManager == null) {
            Logger.i(new Pair("CallManager", "getInstance"), "VOIP", "initialize CallManager singleton");
            callManager = new CallManager();
            instance = callManager;
        }
        return callManager;
    }

    /**
     * Only types 1 and 3 are looked up; any other type, or a blank phone, returns null without
     * touching PhoneDataProvider. A value containing "@" is cut before its first "@", so
     * "33612@host" is searched as "33612".
     */
    public static PhoneItem getPhoneItem(int type, String phone) {
        if (StringUtil.isBlank(phone) || !(type == 1 || type == 3)) {
            return null;
        }
        if (phone.contains("@")) {
            phone = phone.split("@")[0];
        }
        PhoneDataProvider phoneDataProvider = PhoneDataProvider.getInstance();
        return phoneDataProvider.getPhoneByNumber(phone);
    }

    /**
     * Walks every row of the wrapped cursor from the first. It calls the CachedItemsCursor's
     * getItem once per row while moving the shared cursor forward, and keeps the non-null results.
     * The row count is read once before the loop. The cursor is neither closed nor moved back
     * here, so the caller keeps ownership of it.
     */
    public static ArrayList readChannelItems(CachedItemsCursor itemCursor) {
        Cursor cursor = itemCursor.cursor;
        cursor.moveToFirst();
        ArrayList channelItems = new ArrayList();
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            // The cast assumes the cached items are VoipChannelItem; a non-null item of another
            // type would throw ClassCastException.
            VoipChannelItem item = (VoipChannelItem) itemCursor.getItem();
            if (item != null) {
                channelItems.add(item);
            }
            cursor.moveToNext();
        }
        return channelItems;
    }

    /**
     * Stops the session through VoipSessionManager, except when it is call type 4 and, as an
     * STWPTTCall, reports channel auto connection for this context. In that case it only logs a
     * warning and leaves the session running. The cast runs only after the type-4 test has passed.
     */
    public static void stopCall(Context context, STWVCall session) {
        Logger.i(new Pair("CallManager", "stopCall"), "VOIP", "stopCall");
        if (session == null || session.getCurrentCallType() != 4 || !((STWPTTCall) session).isChannelAutoConnection(context)) {
            VoipSessionManager.getInstance().stopVoipSession(context, session);
        } else {
            Logger.w(new Pair("CallManager", "stopCall"), "VOIP", "VoIP session is an auto connect channel : ignore Stop VoIP session !");
        }
    }

    /**
     * Reads VoipSessionManager's voipSessions queue directly. A candidate must be non-null, not in
     * call status 4, not held on this side (iAmOnHold), and have media AUDIOVIDEO or VIDEO, so an
     * audio-only call never qualifies. A null or empty queue, or no candidate, returns null.
     */
    public static STWVCall getOngoingVideoSession() {
        Logger.i(new Pair("CallManager", "getOngoingVideoSession"), "VOIP", "return current active call");
        VoipSessionManager voipSessionManager = VoipSessionManager.getInstance();
        Logger.i(new Pair("MCPTTManager", "getOngoingVideoSession"), "VOIP", "return current active call");
        // Iterating a ConcurrentLinkedQueue is weakly consistent: sessions added or removed during
        // the loop may or may not be seen, but the loop does not throw
        // ConcurrentModificationException.
        ConcurrentLinkedQueue voipSessions = voipSessionManager.voipSessions;
        STWVCall ongoingVideoSession = null;
        if (voipSessions != null && !voipSessions.isEmpty()) {
            // the last active, not held session with video media wins
            for (STWVCall call : (ConcurrentLinkedQueue<STWVCall>) voipSessions) {
                if (call != null && call.getCallStatus() != 4 && !call.iAmOnHold() && (call.getCurrentSessionMedia() == MediaType.AUDIOVIDEO || call.getCurrentSessionMedia() == MediaType.VIDEO)) {
                    ongoingVideoSession = call;
                }
            }
        } else {
            Logger.i(new Pair("MCPTTManager", "getOngoingVideoSession"), "VOIP", "mVoipSessionSet is null or empty");
        }
        return ongoingVideoSession;
    }

    /**
     * Accepts an incoming call. The call must exist (else 8) and the user must be logged in (else
     * 21). SipVoipManager.checkPermissions then checks permissions for the session media, with the
     * callback and the outgoing flag. Only when that returns true is the call status examined:
     * status 1 proceeds, and any other status reports error 20. On success startVoipCall runs with
     * the call's Parameters and the callback receives the call itself.
     */
    public static void acceptCall(Context context, STWVCall call, CompletionCallback completionCallback) {
        Parameters parameters;
        boolean permissionsGranted;
        Logger.i(new Pair("CallManager", "acceptCall"), "VOIP", "acceptCall");
        if (call == null) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(8, "Cannot accept call, call does not exist", completionCallback);
                return;
            }
            return;
        }
        AccountManager accountManager = AccountManager.INSTANCE;
        if (!accountManager.isUserAuthenticated(context)) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(21, "Cannot start free call, user is not logged into the app", completionCallback);
                return;
            }
            return;
        }
        Parameters parameters2 = call.getParameters();
        boolean isSessionOutgoing = call.isSessionOutgoing();
        if (parameters2 != null) {
            SipVoipManager sipVoipManager = SipVoipManager.getInstance();
            MediaType sessionMedia = parameters2.getSessionMedia();
            parameters = parameters2;
            // permissionsGranted turns true only after both the permission check and the status-1
            // check pass, and it alone decides below whether the session is started.
            permissionsGranted = false;
            // When checkPermissions returns false, this method neither starts the call nor calls
            // the callback; the callback has already been passed into checkPermissions.
            if (sipVoipManager.checkPermissions(context, sessionMedia, completionCallback, isSessionOutgoing)) {
                if (call.getCallStatus() != 1) {
                    Logger.i(new Pair("CallManager", "acceptCall"), "VOIP", "Cannot accept call, call aleardy accepted");
                    if (completionCallback != null) {
                        CallErrorReporter.reportError(20, "Cannot accept call, call aleardy accepted", completionCallback);
                        return;
                    }
                    return;
                }
                permissionsGranted = true;
            }
        } else {
            parameters = parameters2;
            permissionsGranted = false;
        }
        if (permissionsGranted) {
            // startVoipCall gets the Parameters read from the call at the top; onCompletion runs
            // after it returns, with the same call object that was accepted.
            VoipSessionManager.getInstance().startVoipCall(parameters);
            if (completionCallback != null) {
                completionCallback.onCompletion(call);
            }
        }
    }

    /**
     * Starts an audio FREECALL to one recipient string. After the login (21) and blank (1) checks,
     * the recipient is registered with SearchContactManager and then parsed and resolved into a
     * pair of lists; a null pair reports error 1. startVideoCall repeats this sequence with media
     * AUDIOVIDEO.
     */
    public static void startFreeCall(Context context, String recipientList, int priorityLevel, CompletionCallback completionCallback) {
        Logger.i(new Pair("CallManager", "startFreeCall"), "VOIP", "startFreeCall");
        AccountManager accountManager = AccountManager.INSTANCE;
        if (!accountManager.isUserAuthenticated(context)) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(21, "Cannot start free call, user is not logged into the app", completionCallback);
            }
        } else if (StringUtil.isBlank(recipientList)) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(1, "Cannot start free call, user is empty", completionCallback);
            }
        } else {
            CoreConfig config = SdkEnvironment.sdkState;
            // Registration happens before resolution and uses the SDK context from
            // SdkEnvironment.sdkState, not the context argument.
            SearchContactManager.handleAddSearchContact(config.context, new String[]{recipientList});
            // Joining a one-element array yields the recipient string itself; the join matters
            // only where several recipients are passed, as in startConferenceCallForUsers.
            Pair recipients = app.util.RecipientUtil.retrieveGroupContactAndRecipient(config.context, app.util.RecipientUtil.parseGroupIdAndRecipient(TextUtils.join(",", new String[]{recipientList})));
            if (recipients == null) {
                Logger.w(new Pair("CallManager", "startFreeCall"), "EMERGENCY", "user not exist");
                if (completionCallback != null) {
                    CallErrorReporter.reportError(1, "Cannot start free call, users does not exist", completionCallback);
                    return;
                }
                return;
            }
            List first = (List) recipients.first;
            List second = (List) recipients.second;
            // The pair's second list takes the argument slot where thread-based starts pass
            // recipient phones, and the first takes the group-contact slot. Each non-null list is
            // copied into a new ArrayList, so the call does not share the resolver's lists. No
            // thread id, channel id, multicast, floor or fallback option is set.
            SipVoipManager.getInstance().handleOutGoingCall(context, second != null ? new ArrayList<>(second) : null, first != null ? new ArrayList<>(first) : null, SessionType.FREECALL, MediaType.AUDIO, toSessionSipPriority(priorityLevel), null, null, false, false, false, "", "", completionCallback, null);
        }
    }

    /**
     * Starts an emergency WALKIETALKIE audio call to the destinations configured in
     * EmergencyCallUtils, not to the recipients argument, which goes into the slot other starts
     * use for a channel id. Floor control is requested when either the caller asks for it or
     * automatic floor control is on (false with true gives true). Errors are 21 for not logged in
     * and 1 for a blank or unresolvable destination. fallbackCallback is forwarded to
     * handleOutGoingCall.
     */
    public static void startPttEmergency(Context context, String recipients, int priorityLevel, boolean isFloorControlRequired, CompletionCallback completionCallback, FallbackCallback fallbackCallback) {
        Logger.i(new Pair("CallManager", "startPTTEmergency"), "VOIP", "startPTTEmergency");
        if (!AccountManager.INSTANCE.isUserAuthenticated(context)) {
            CallErrorReporter.reportError(21, "Cannot start PTT emergency call, user is not logged into the app", completionCallback);
            return;
        }
        String destinations = EmergencyCallUtils.getEmergencyCallRecipient();
        if (StringUtil.isBlank(destinations)) {
            Logger.w(new Pair("CallManager", "startPTTEmergency"), "EMERGENCY", "Emergency alert call destination is null");
            CallErrorReporter.reportError(1, "Cannot start an emergency alert call : invalid recipient", completionCallback);
            return;
        }
        Pair destinationPair = app.util.RecipientUtil.parseGroupIdAndRecipient(destinations);
        CoreConfig config = SdkEnvironment.sdkState;
        Pair resolved = app.util.RecipientUtil.retrieveGroupContactAndRecipient(config.context, destinationPair);
        if (resolved == null) {
            Logger.w(new Pair("CallManager", "startPTTEmergency"), "EMERGENCY", "Emergency alert call destination not exist");
            CallErrorReporter.reportError(1, "Cannot start an emergency alert call : invalid recipient", completionCallback);
            return;
        }
        List first = (List) resolved.first;
        List second = (List) resolved.second;
        SipVoipManager sipVoipManager = SipVoipManager.getInstance();
        ArrayList list = second != null ? new ArrayList<>(second) : null;
        ArrayList list1 = first != null ? new ArrayList<>(first) : null;
        SessionSipPriority priority = toSessionSipPriority(priorityLevel);
        // Read on each start, so a change to the automatic floor control setting applies to the
        // next emergency call.
        boolean automaticFloorControl = EmergencyCallUtils.isAutomaticFloorControlEnabled();
        Logger.i(new Pair("SipVoipManager", "handleOutGoingCall"), "EMERGENCY", ConfigurationTextHelper.translate("isAutomaticFloorControlEnabled ? ", automaticFloorControl));
        // The ninth argument is true here and in startPttEmergencyWithConnectedChannel, and false
        // in every other start in this class.
        sipVoipManager.handleOutGoingCall(context, list, list1, SessionType.WALKIETALKIE, MediaType.AUDIO, priority, null, recipients, true, false, automaticFloorControl || isFloorControlRequired, "", "", completionCallback, fallbackCallback);
    }

    /**
     * The thread must exist, be an active group, not be tied to a broadcast call and not be of
     * type 1. canTransmit is evaluated only when isMulticast is true. It then reports error 16 and
     * blocks the call when it refuses.
     */
    public static void startConferenceCallForThread(Context context, String threadId, int priorityLevel, boolean isZelloAvailable, boolean isMulticast, CompletionCallback completionCallback) {
        Logger.i(new Pair("CallManager", "startConferenceCall"), "VOIP", "startConferenceCall with threadId");
        // No login check is made in this method; joinAudioConferenceCall performs one before
        // calling it.
        ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
        ThreadItem threadById = threadDataProvider.getThreadById(threadId);
        // The thread checks run in order and the first failure wins: missing thread 9, inactive or
        // closed group 10, broadcast group call 11, thread type 1 also 11.
        if (threadById == null) {
            Logger.w(new Pair("CallManager", "startConferenceCall"), "EMERGENCY", "thread not exist");
            if (completionCallback != null) {
                CallErrorReporter.reportError(9, "Cannot start a Conference call : thread not exist", completionCallback);
                return;
            }
            return;
        }
        if (!threadById.isActiveGroup()) {
            Logger.w(new Pair("CallManager", "startConferenceCall"), "EMERGENCY", "thread is not active or closed");
            if (completionCallback != null) {
                CallErrorReporter.reportError(10, "Cannot start a Conference call : the current thread is not active or closed", completionCallback);
                return;
            }
            return;
        }
        if (threadById.isBroadcastGroupCall()) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(11, "Cannot start a Conference call : the current thread is related to a broadcast call", completionCallback);
                return;
            }
            return;
        }
        if (threadById.getThreadType() == 1) {
            Logger.w(new Pair("CallManager", "startConferenceCall"), "EMERGENCY", "thread type invalid : VoIP session can not be linked to a broadcast conversation");
            if (completionCallback != null) {
                CallErrorReporter.reportError(11, "Cannot start a Conference call with threadId of a one to many conversation : VoIP session can not be linked to a broadcast conversation", completionCallback);
                return;
            }
            return;
        }
        // Both lists come from the thread: group contacts need the context, recipient phones only
        // the id. The phones come first in both the canTransmit call and handleOutGoingCall.
        ArrayList groupContacts = threadDataProvider.getGroupContact(context, threadId);
        ArrayList recipientPhones = threadDataProvider.getRecipientPhones(threadId);
        boolean canTransmit = !isMulticast || canTransmit(recipientPhones, groupContacts, completionCallback);
        if (!isMulticast || canTransmit) {
            // isMulticast only gates the transmission check. The multicast argument passed on is
            // false, the availability flag is passed through, and threadId fills the thread slot
            // that user-based starts leave null.
            SipVoipManager.getInstance().handleOutGoingCall(context, recipientPhones != null ? new ArrayList<>(recipientPhones) : null, groupContacts != null ? new ArrayList<>(groupContacts) : null, SessionType.CONFERENCE, MediaType.AUDIO, toSessionSipPriority(priorityLevel), threadId, null, false, isZelloAvailable, false, "", "", completionCallback, null);
        } else {
            Logger.w(new Pair("CallManager", "startConferenceCall"), "EMERGENCY", "not allow to transmit");
        }
    }

    /**
     * Thread-based PTT start with the same thread checks and error codes as
     * startConferenceCallForThread, but with session type WALKIETALKIE, isMulticast forwarded, and
     * the transmission check driven by checkTransmission. Example: joinPTTCall passes false, so a
     * thread whose single group contact denies transmission still starts. startPttCallIfLoggedIn
     * passes true, so the same thread gets error 16 and nothing starts.
     */
    public static void startPttCallForThread(Context context, String threadId, int priorityLevel, boolean isZelloAvailable, boolean isMulticast, boolean checkTransmission, CompletionCallback completionCallback) {
        Logger.i(new Pair("CallManager", "startPTTCall"), "VOIP", "startPTTCall with threadId");
        ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
        ThreadItem threadById = threadDataProvider.getThreadById(threadId);
        if (threadById == null) {
            Logger.w(new Pair("CallManager", "startPTTCall"), "EMERGENCY", "thread not exist");
            if (completionCallback != null) {
                CallErrorReporter.reportError(9, "Cannot start a PTT call : thread not exist", completionCallback);
            }
            return;
        }
        if (!threadById.isActiveGroup()) {
            Logger.w(new Pair("CallManager", "startPTTCall"), "EMERGENCY", "thread is not active or closed");
            if (completionCallback != null) {
                CallErrorReporter.reportError(10, "Cannot start a PTT call : the current thread is not active or closed", completionCallback);
                return;
            }
            return;
        }
        if (threadById.isBroadcastGroupCall()) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(11, "Cannot start a PTT call : the current thread is related to a broadcast call", completionCallback);
                return;
            }
            return;
        }
        if (threadById.getThreadType() == 1) {
            Logger.w(new Pair("CallManager", "startPTTCall"), "EMERGENCY", "thread type invalid : VoIP session can not be linked to a broadcast conversation");
            if (completionCallback != null) {
                CallErrorReporter.reportError(11, "Cannot start a PTT call with threadId of a one to many conversation : VoIP session can not be linked to a broadcast conversation", completionCallback);
                return;
            }
            return;
        }
        ArrayList groupContacts = threadDataProvider.getGroupContact(context, threadId);
        ArrayList recipientPhones = threadDataProvider.getRecipientPhones(threadId);
        // With checkTransmission false, canTransmit is not called. With it true, a denial has
        // already reported error 16 to the callback, so the else branch below only logs.
        boolean canTransmit = !checkTransmission || canTransmit(recipientPhones, groupContacts, completionCallback);
        if (!checkTransmission || canTransmit) {
            SipVoipManager.getInstance().handleOutGoingCall(context, recipientPhones != null ? new ArrayList<>(recipientPhones) : null, groupContacts != null ? new ArrayList<>(groupContacts) : null, SessionType.WALKIETALKIE, MediaType.AUDIO, toSessionSipPriority(priorityLevel), threadId, null, false, isZelloAvailable, isMulticast, "", "", completionCallback, null);
        } else {
            Logger.w(new Pair("CallManager", "startPTTCall"), "EMERGENCY", "not allow to transmit");
        }
    }

    /**
     * Joining requires isAudioConferenceCallInProgress on the thread, otherwise error 15. It then
     * calls startConferenceCallForThread with priority 5 (UNKNOWN) and multicast off, which also
     * skips the transmission check.
     */
    public static void joinAudioConferenceCall(Context context, String threadId, CompletionCallback completionCallback) {
        Logger.i(new Pair("CallManager", "joinAudioConferenceCall"), "VOIP", "joinAudioConferenceSession");
        if (!AccountManager.INSTANCE.isUserAuthenticated(context)) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(21, "Cannot start join audio conference call, user is not logged into the app", completionCallback);
            }
        } else {
            ThreadItem threadById = ThreadDataProvider.getInstance().getThreadById(threadId);
            if (threadById == null) {
                Logger.w(new Pair("CallManager", "joinAudioConferenceCall"), "EMERGENCY", "thread not exist");
                if (completionCallback != null) {
                    CallErrorReporter.reportError(9, "Cannot join the audio conference session: thread not exist", completionCallback);
                }
            } else if (!threadById.isAudioConferenceCallInProgress()) {
                Logger.w(new Pair("CallManager", "joinAudioConferenceCall"), "EMERGENCY", "thread has no audio conference in progress");
                if (completionCallback != null) {
                    CallErrorReporter.reportError(15, "Cannot join the audio conference : no session in progress", completionCallback);
                }
            } else {
                startConferenceCallForThread(context, threadId, 5, false, false, completionCallback);
            }
        }
    }

    /**
     * Starts an AMBIENT_LISTENING audio session to the destinations stored by
     * EmergencyAmbientListeningPrefs, passing both threadId and the recipients string along, with
     * no floor, multicast or fallback option. It uses the same error codes as startPttEmergency:
     * 21 for not logged in, 1 for a blank or unresolvable destination.
     */
    public static void startEmergencyAmbientListeningCall(Context context, String threadId, String recipients, int priorityLevel, CompletionCallback completionCallback) {
        Logger.i(new Pair("CallManager", "startEmergencyAmbientListeningCall"), "VOIP|VOIP_AmbientListening", "startEmergencyAmbientListeningCall");
        if (!AccountManager.INSTANCE.isUserAuthenticated(context)) {
            CallErrorReporter.reportError(21, "Cannot start emergency AmbientListening call, user is not logged into the app", completionCallback);
            return;
        }
        String destinations = EmergencyAmbientListeningPrefs.getEmergencyRecipient();
        if (StringUtil.isBlank(destinations)) {
            Logger.w(new Pair("CallManager", "startEmergencyAmbientListeningCall"), "EMERGENCY", "Emergency AmbientListening call destination is null");
            CallErrorReporter.reportError(1, "Cannot start an emergency AmbientListening call : invalid recipient", completionCallback);
            return;
        }
        Pair destinationPair = app.util.RecipientUtil.parseGroupIdAndRecipient(destinations);
        CoreConfig config = SdkEnvironment.sdkState;
        Pair resolved = app.util.RecipientUtil.retrieveGroupContactAndRecipient(config.context, destinationPair);
        if (resolved == null) {
            Logger.w(new Pair("CallManager", "startPTTEmergency"), "EMERGENCY", "Emergency AmbientListening call destination not exist");
            CallErrorReporter.reportError(1, "Cannot start an emergency alert call : invalid recipient", completionCallback);
            return;
        }
        List first = (List) resolved.first;
        List second = (List) resolved.second;
        SipVoipManager.getInstance().handleOutGoingCall(context, second != null ? new ArrayList<>(second) : null, first != null ? new ArrayList<>(first) : null, SessionType.AMBIENT_LISTENING, MediaType.AUDIO, toSessionSipPriority(priorityLevel), threadId, recipients, false, false, false, "", "", completionCallback, null);
    }

    /**
     * Variant of startPttEmergency that adds a channel to the configured emergency destinations. A
     * non-empty channelId is joined before them, with a comma separator, through
     * BeaconIdFormatter.concat, and the combined string is parsed and resolved as one destination
     * list. Floor control here follows only the automatic setting, since this method has no caller
     * flag for it.
     */
    public static void startPttEmergencyWithConnectedChannel(Context context, String channelId, String recipients, int priorityLevel, CompletionCallback completionCallback, FallbackCallback fallbackCallback) {
        AccountManager accountManager = AccountManager.INSTANCE;
        if (!accountManager.isUserAuthenticated(context)) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(21, "Cannot start PTT emergency call, user is not logged into the app", completionCallback);
                return;
            }
            return;
        }
        String destinations = EmergencyCallUtils.getEmergencyCallRecipient();
        // A null or empty channelId leaves the configured destinations as they are; the blank
        // check below runs on whichever value results.
        if (channelId != null && !channelId.isEmpty()) {
            destinations = BeaconIdFormatter.concat(channelId, ",", destinations);
        }
        if (StringUtil.isBlank(destinations)) {
            Logger.w(new Pair("CallManager", "startPTTEmergencyWithConnectedChannel"), "EMERGENCY", "Emergency alert call destination is null");
            if (completionCallback != null) {
                CallErrorReporter.reportError(1, "Cannot start an emergency alert call : invalid recipient", completionCallback);
                return;
            }
            return;
        }
        Logger.d(new Pair("CallManager", "startPTTEmergencyWithConnectedChannel"), "EMERGENCY", Intrinsics.stringPlus("emergencyAlertDestinations = ", destinations));
        Pair destinationPair = app.util.RecipientUtil.parseGroupIdAndRecipient(destinations);
        CoreConfig config = SdkEnvironment.sdkState;
        Pair resolved = app.util.RecipientUtil.retrieveGroupContactAndRecipient(config.context, destinationPair);
        if (resolved == null) {
            Logger.w(new Pair("CallManager", "startPTTEmergencyWithConnectedChannel"), "EMERGENCY", "Emergency alert call destination not exist");
            if (completionCallback != null) {
                CallErrorReporter.reportError(1, "Cannot start an emergency alert call : invalid recipient", completionCallback);
                return;
            }
            return;
        }
        List first = (List) resolved.first;
        List second = (List) resolved.second;
        SipVoipManager sipVoipManager = SipVoipManager.getInstance();
        ArrayList list = second != null ? new ArrayList<>(second) : null;
        ArrayList list1 = first != null ? new ArrayList<>(first) : null;
        SessionSipPriority priority = toSessionSipPriority(priorityLevel);
        boolean automaticFloorControl = EmergencyCallUtils.isAutomaticFloorControlEnabled();
        Logger.i(new Pair("SipVoipManager", "handleOutGoingCall"), "EMERGENCY", ConfigurationTextHelper.translate("isAutomaticFloorControlEnabled ? ", automaticFloorControl));
        sipVoipManager.handleOutGoingCall(context, list, list1, SessionType.WALKIETALKIE, MediaType.AUDIO, priority, null, recipients, true, false, automaticFloorControl, "", "", completionCallback, fallbackCallback);
    }

    /**
     * After the login check, the recipient and the anonymity flag go unchanged to
     * SipVoipManager.handleCallOut; this method does not examine the recipient.
     */
    public static void startCallOut(Context context, String recipient, boolean isAnonymous, CompletionCallback completionCallback) {
        Logger.i(new Pair("CallManager", "startCallOut"), "VOIP", ConfigurationTextHelper.translate("isAnonymous : ", isAnonymous));
        AccountManager accountManager = AccountManager.INSTANCE;
        if (!accountManager.isUserAuthenticated(context)) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(21, "Cannot start callout, user is not logged into the app", completionCallback);
            }
        } else {
            SipVoipManager.getInstance().handleCallOut(context, recipient, isAnonymous, completionCallback);
        }
    }

    /**
     * Transfers a FreeCall or video call (types 1 and 2) to transfereeId. Checks run in this
     * order, and the first failure ends the method with its code: blank transferee 1, null session
     * 8, not logged in 21, AllowCallTransfer off 17, other call type 8, reconnecting 17, status 5
     * gives 8, isGroup with call-out disallowed 19, foreign transferor 17, isCallTransferAllowed
     * false 17. Then session.transfer runs; true completes with the session, false reports 18.
     */
    public static void transferCall(Context context, String transfereeId, boolean isGroup, STWVCall session, boolean isBlindTransfer, CompletionCallback completionCallback) {
        if (StringUtil.isBlank(transfereeId)) {
            Logger.w(new Pair("CallManager", "transferCall"), "VOIP|VOIP_STACK", "Cannot transfer call, users are empty or null");
            if (completionCallback != null) {
                CallErrorReporter.reportError(1, "Cannot transfer call, users are empty", completionCallback);
                return;
            }
            return;
        }
        if (session == null) {
            Logger.w(new Pair("CallManager", "transferCall"), "VOIP|VOIP_STACK", "Cannot transfer call, call does not exist");
            if (completionCallback != null) {
                CallErrorReporter.reportError(8, "Cannot transfer call, call does not exist", completionCallback);
                return;
            }
            return;
        }
        if (!AccountManager.INSTANCE.isUserAuthenticated(context)) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(21, "Cannot transfer call, user is not logged into the app", completionCallback);
                return;
            }
            return;
        }
        // AllowCallTransfer reads as true when never written, so transfers stay enabled until the
        // preference is stored as false.
        if (!PreferenceStore.getPreferences(context).getBoolean("AllowCallTransfer", true)) {
            Logger.w(new Pair("CallManager", "transferCall"), "VOIP|VOIP_STACK", "Cannot transfer call, feature is disabled from the backend");
            if (completionCallback != null) {
                CallErrorReporter.reportError(17, "Cannot transfer call, feature is disabled from the backend", completionCallback);
                return;
            }
            return;
        }
        if (session.getCurrentCallType() != 1 && session.getCurrentCallType() != 2) {
            Logger.w(new Pair("CallManager", "transferCall"), "VOIP|VOIP_STACK", "Cannot transfer call, transfer call available only for FreeCall and Video Call");
            if (completionCallback != null) {
                CallErrorReporter.reportError(8, "Cannot transfer call, transfer call available only for FreeCall and Video Call", completionCallback);
                return;
            }
            return;
        }
        if (session.isReconnecting()) {
            Logger.w(new Pair("CallManager", "transferCall"), "VOIP|VOIP_STACK", "Cannot transfer call, session is reconnecting");
            if (completionCallback != null) {
                CallErrorReporter.reportError(17, "Cannot transfer call, session is reconnecting", completionCallback);
                return;
            }
            return;
        }
        if (session.getCallStatus() == 5) {
            Logger.w(new Pair("CallManager", "transferCall"), "VOIP|VOIP_STACK", "Cannot transfer call, call already transferred");
            if (completionCallback != null) {
                CallErrorReporter.reportError(8, "Cannot transfer call, call already transferred", completionCallback);
                return;
            }
            return;
        }
        // Only a transfer with isGroup set asks STWCallManager whether call-out is allowed; with
        // isGroup false this test is skipped.
        if (isGroup && !STWCallManager.getInstance().isCallOutAllowed(context)) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(19, "Transfer call to external is not allowed", completionCallback);
                return;
            }
            return;
        }
        // The session's transferor is parsed and the first element of the result is compared with
        // the current user's phones. A blank transferor passes, and a transferor that is one of
        // the user's own numbers passes. Any other non-blank transferor stops the transfer with
        // error 17.
        String callTransferor = session.getCallTransferor();
        Pair parseRecipient = RecipientUtil.parseRecipient(callTransferor);
        String internationalNumber = parseRecipient != null ? (String) parseRecipient.first : null;
        Logger.d(new Pair("CallManager", "transferCall"), "VOIP|VOIP_STACK", Intrinsics.stringPlus("callTransferorInternationalNumber :", internationalNumber));
        boolean isCurrentUserPhone = PhoneItemUtil.isCurrentUserPhone(context, internationalNumber);
        if (!StringUtil.isBlank(callTransferor) && !isCurrentUserPhone) {
            Logger.w(new Pair("CallManager", "transferCall"), "VOIP|VOIP_STACK", "Cannot transfer a forwarded or transferred call");
            if (completionCallback != null) {
                CallErrorReporter.reportError(17, "Cannot transfer a forwarded or transferred call", completionCallback);
                return;
            }
            return;
        }
        // The type test is repeated here so that the cast to STWFreeCall runs only for call types
        // 1 and 2.
        if ((session.getCurrentCallType() != 1 && session.getCurrentCallType() != 2) || !((STWFreeCall) session).isCallTransferAllowed()) {
            Logger.w(new Pair("CallManager", "transferCall"), "VOIP|VOIP_STACK", "Cannot transfer this call because the inititor or Trasferor has left the call");
            if (completionCallback != null) {
                CallErrorReporter.reportError(17, "Cannot transfer this call because the inititor or Trasferor has left the call", completionCallback);
                return;
            }
            return;
        }
        // transfer is the only step that acts on the session; isBlindTransfer is handed to it
        // unchanged, and without a callback its boolean result is not reported anywhere.
        boolean transfer = session.transfer(context, transfereeId, isGroup, isBlindTransfer);
        if (completionCallback != null) {
            if (transfer) {
                completionCallback.onCompletion(session);
            } else {
                CallErrorReporter.reportError(18, " call could not be transfered", completionCallback);
            }
        }
    }

    /**
     * Adds a login check in front of startConferenceCallForUsers, which has none of its own, and
     * passes empty sender first and last names.
     */
    public static void startConferenceCallIfLoggedIn(Context context, String[] userList, String channelId, int priorityLevel, boolean isZelloFeature, CompletionCallback completionCallback) {
        if (!AccountManager.INSTANCE.isUserAuthenticated(context)) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(21, "Cannot start conference call, user is not logged into the app", completionCallback);
                return;
            }
            return;
        }
        startConferenceCallForUsers(context, userList, channelId, priorityLevel, isZelloFeature, "", "", completionCallback);
    }

    /**
     * Builds a CONFERENCE audio call from a recipient array. Every entry is registered with
     * SearchContactManager, then the array is comma-joined, parsed and resolved into a pair.
     * canTransmit always runs here, so no phones plus exactly one transmission-denying group
     * contact gives error 16. A null or empty array gives error 1. channelId, the availability
     * flag and the sender names are passed through.
     */
    public static void startConferenceCallForUsers(Context context, String[] recipients, String channelId, int priorityLevel, boolean isZelloAvailable, String senderFirstName, String senderLastName, CompletionCallback completionCallback) {
        Logger.i(new Pair("CallManager", "startConferenceCall"), "VOIP", "startConferenceCall");
        if (recipients == null || recipients.length == 0) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(1, "Cannot start Conference call, users are empty", completionCallback);
                return;
            }
            return;
        }
        CoreConfig config = SdkEnvironment.sdkState;
        SearchContactManager.handleAddSearchContact(config.context, recipients);
        // Example: {"a", "b"} is joined to "a,b" before parseGroupIdAndRecipient sees it, so all
        // entries are resolved in one pass.
        Pair resolved = app.util.RecipientUtil.retrieveGroupContactAndRecipient(config.context, app.util.RecipientUtil.parseGroupIdAndRecipient(TextUtils.join(",", recipients)));
        if (resolved == null) {
            Logger.w(new Pair("CallManager", "startConferenceCall"), "EMERGENCY", "users not exist");
            if (completionCallback != null) {
                CallErrorReporter.reportError(1, "Cannot start Conference call, users does not exist", completionCallback);
                return;
            }
            return;
        }
        List list = (List) resolved.first;
        List list2 = (List) resolved.second;
        if (canTransmit(list2, list, completionCallback)) {
            SipVoipManager.getInstance().handleOutGoingCall(context, list2 != null ? new ArrayList<>(list2) : null, list != null ? new ArrayList<>(list) : null, SessionType.CONFERENCE, MediaType.AUDIO, toSessionSipPriority(priorityLevel), null, channelId, false, isZelloAvailable, false, senderFirstName, senderLastName, completionCallback, null);
        } else {
            Logger.w(new Pair("CallManager", "startConferenceCall"), "EMERGENCY", "not allow to transmit");
        }
    }

    /**
     * Starts the conference that replaces merged calls (STWCallManager.mergeCalls): the remaining
     * participants, the switch-out number of a merged call-out / call-in and the merged session
     * ids (comma-joined) go to the call config as the Kotlin CallManager.mergeCalls puts them (see
     * MergedConferenceStart). forceStart has no counterpart there and is not used.
     */
    public static void startMergedConferenceCall(Context context, String[] participantNumbers, String conferenceTopic, int priority, boolean forceStart, String mergedSessionIds, String swOutNumber, CompletionCallback callback) {
        Logger.i(new Pair("CallManager", "startMergedConferenceCall"), "VOIP", "mergedSessionIds = " + mergedSessionIds);
        // Error 1 is reported only when there are no participant numbers and also no switch-out
        // number; a merge that leaves just a switch-out number still proceeds.
        if ((participantNumbers == null || participantNumbers.length == 0) && TextUtils.isEmpty(swOutNumber)) {
            if (callback != null) {
                CallErrorReporter.reportError(1, "Cannot start Conference call, users are empty", callback);
            }
            return;
        }
        // The conference is started from a coroutine on the IO dispatcher in the application
        // scope, so this method returns before MergedConferenceStart runs; the callback is handed
        // to that block and is not called from here on this path.
        kotlinx.coroutines.BuildersKt.launch(SdkEnvironment.mApplicationCoroutineScope, kotlinx.coroutines.Dispatchers.getIO(),
                kotlinx.coroutines.CoroutineStart.DEFAULT,
                new MergedConferenceStart(context, participantNumbers, conferenceTopic, priority, mergedSessionIds, swOutNumber, callback));
    }

    /**
     * Same flow as startConferenceCallForUsers, with session type WALKIETALKIE and isMulticast
     * forwarded, plus its own login check (21). canTransmit is always applied, so a lone
     * transmission-denying group contact gets error 16.
     */
    public static void startPttCallForUsers(Context context, String[] recipients, String channelId, int priorityLevel, boolean isZelloAvailable, boolean isMulticast, CompletionCallback completionCallback) {
        Logger.i(new Pair("CallManager", "startPTTCall"), "VOIP", "startPTTCall");
        if (!AccountManager.INSTANCE.isUserAuthenticated(context)) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(21, "Cannot start PTT call, user is not logged into the app", completionCallback);
            }
        } else if (recipients == null || recipients.length == 0) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(1, "Cannot start PTT call, users are empty", completionCallback);
            }
        } else {
            CoreConfig config = SdkEnvironment.sdkState;
            SearchContactManager.handleAddSearchContact(config.context, recipients);
            Pair resolved = app.util.RecipientUtil.retrieveGroupContactAndRecipient(config.context, app.util.RecipientUtil.parseGroupIdAndRecipient(TextUtils.join(",", recipients)));
            if (resolved == null) {
                Logger.w(new Pair("CallManager", "startPTTCall"), "EMERGENCY", "users not exist");
                if (completionCallback != null) {
                    CallErrorReporter.reportError(1, "Cannot start PTT call, users does not exist", completionCallback);
                    return;
                }
                return;
            }
            List list = (List) resolved.first;
            List list2 = (List) resolved.second;
            if (canTransmit(list2, list, completionCallback)) {
                SipVoipManager.getInstance().handleOutGoingCall(context, list2 != null ? new ArrayList<>(list2) : null, list != null ? new ArrayList<>(list) : null, SessionType.WALKIETALKIE, MediaType.AUDIO, toSessionSipPriority(priorityLevel), null, channelId, false, isZelloAvailable, isMulticast, "", "", completionCallback, null);
            } else {
                Logger.w(new Pair("CallManager", "startPTTCall"), "EMERGENCY", "not allow to transmit");
            }
        }
    }

    /**
     * Parameters come phones first and group contacts second, the same order handleOutGoingCall
     * takes them. Examples: one phone with any contacts returns true; no phones and two contacts
     * returns true; no phones and one contact whose isGroupDenyTransmission is true reports 16 and
     * returns false; no phones and a single null entry returns true.
     */
    public static boolean canTransmit(List list, List list2, CompletionCallback completionCallback) {
        Object obj;
        // only a single group recipient without phones can be denied transmission
        if ((list != null && list.size() != 0) || list2 == null || list2.size() != 1 || (obj = list2.get(0)) == null || !((ContactItem) obj).isGroupDenyTransmission()) {
            return true;
        }
        if (completionCallback != null) {
            CallErrorReporter.reportError(16, "Cannot start call, contact group not allowed to transmit", completionCallback);
        }
        return false;
    }

    /**
     * Maps the public priority level: 1 to NON_URGENT, 2 to NORMAL, 3 to URGENT, 4 to EMERGENCY. 5
     * and any other value, including 0 and negatives, map to UNKNOWN. joinPTTCall and
     * joinAudioConferenceCall pass 5.
     */
    public static SessionSipPriority toSessionSipPriority(int priorityLevel) {
        if (priorityLevel == 1) {
            return SessionSipPriority.NON_URGENT;
        }
        if (priorityLevel == 2) {
            return SessionSipPriority.NORMAL;
        }
        if (priorityLevel != 3) {
            return priorityLevel != 4 ? priorityLevel != 5 ? SessionSipPriority.UNKNOWN : SessionSipPriority.UNKNOWN : SessionSipPriority.EMERGENCY;
        }
        return SessionSipPriority.URGENT;
    }

    /**
     * Returns VoipSessionManager's non-ended sessions with no type or media filter applied here.
     */
    public static ArrayList getAllCalls() {
        Logger.i(new Pair("CallManager", "getAllCalls"), "VOIP", "getAllCalls");
        return VoipSessionManager.getInstance().getNonEndedSessions();
    }

    /**
     * Mirror of startFreeCall that differs only in media AUDIOVIDEO and its error texts; both use
     * session type FREECALL.
     */
    public static void startVideoCall(Context context, String recipientList, int priorityLevel, CompletionCallback completionCallback) {
        Logger.i(new Pair("CallManager", "startVideoCall"), "VOIP", "startVideoCall");
        if (!AccountManager.INSTANCE.isUserAuthenticated(context)) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(21, "Cannot start video call, user is not logged into the app", completionCallback);
            }
        } else if (StringUtil.isBlank(recipientList)) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(1, "Cannot start video call, user is empty", completionCallback);
            }
        } else {
            CoreConfig config = SdkEnvironment.sdkState;
            SearchContactManager.handleAddSearchContact(config.context, new String[]{recipientList});
            Pair resolved = app.util.RecipientUtil.retrieveGroupContactAndRecipient(config.context, app.util.RecipientUtil.parseGroupIdAndRecipient(TextUtils.join(",", new String[]{recipientList})));
            if (resolved == null) {
                Logger.w(new Pair("CallManager", "startVideoCall"), "EMERGENCY", "user not exist");
                if (completionCallback != null) {
                    CallErrorReporter.reportError(1, "Cannot start video call, users does not exist", completionCallback);
                    return;
                }
                return;
            }
            List first = (List) resolved.first;
            List second = (List) resolved.second;
            SipVoipManager.getInstance().handleOutGoingCall(context, second != null ? new ArrayList<>(second) : null, first != null ? new ArrayList<>(first) : null, SessionType.FREECALL, MediaType.AUDIOVIDEO, toSessionSipPriority(priorityLevel), null, null, false, false, false, "", "", completionCallback, null);
        }
    }

    /**
     * Login-checked entry to startPttCallForThread. The channelId argument is passed as the thread
     * id, and checkTransmission is true, so a thread whose only recipient is a
     * transmission-denying group gets error 16.
     */
    public static void startPttCallIfLoggedIn(Context context, String channelId, int priorityLevel, boolean isZelloAvailable, boolean isMulticast, CompletionCallback completionCallback) {
        if (!AccountManager.INSTANCE.isUserAuthenticated(context)) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(21, "Cannot start PTT call, user is not logged into the app", completionCallback);
            }
        } else {
            startPttCallForThread(context, channelId, priorityLevel, isZelloAvailable, isMulticast, true, completionCallback);
        }
    }

    /**
     * This schedules the refusal event on TaskExecutor rather than notifying inline. The tag
     * passed to ParticipantRefusedTask is 1, while notifySessionParticipantRefused passes 0, and the cause
     * and media arguments are given in a different order in each.
     */
    public final void notifyParticipantRefused(STWVCall session, String participantId, int mediaType, int cause) {
        Logger.d(new Pair("CallManager", "notifySessionParticipantRefused"), "VOIP", "notifySessionParticipantRefused ");
        TaskExecutor.execute(new ParticipantRefusedTask(this, session, participantId, cause, mediaType, 1));
    }

    public final void notifySessionParticipantRefused(STWVCall session, String participantId, int mediaType, int cause) {
        Logger.d(new Pair("CallManager", "notifySessionParticipantRefused"), "VOIP", "notifySessionParticipantRefused ");
        TaskExecutor.execute(new ParticipantRefusedTask(this, session, participantId, mediaType, cause, 0));
    }

    /**
     * Stop, missed-call and stopped-to-merge events carry a stored VoipSessionItem instead of a
     * live STWVCall. They share VoipSessionNotifyTask and differ only in its code: 3 here, 0 for
     * notifyMissedCall and 1 for notifySessionStoppedToMerge.
     */
    public final void notifySessionStopped(VoipSessionItem res) {
        Logger.d(new Pair("CallManager", "notifySessionStopped"), "VOIP", "notifySessionStopped ");
        TaskExecutor.execute(new VoipSessionNotifyTask(this, res, 3));
    }

    /**
     * Participant events build a ParticipantNotifier from the session, the participant id and the
     * media type. The only argument that differs between these notifiers is the final code, 7
     * here.
     */
    public final void notifyParticipantConnected(STWVCall session, String participantId, int mediaType) {
        Logger.d(new Pair("CallManager", "notifyParticipantConnected"), "VOIP", "notifyParticipantConnected ");
        TaskExecutor.execute(new ParticipantNotifier(this, session, participantId, mediaType, 7));
    }

    public final void notifyParticipantJoined(STWVCall session, String participantId, int mediaType) {
        Logger.d(new Pair("CallManager", "notifyParticipantJoined"), "VOIP", "notifyParticipantJoined ");
        TaskExecutor.execute(new ParticipantNotifier(this, session, participantId, mediaType, 11));
    }

    /**
     * Floor events share FloorEventDispatchTask and, like the participant events, differ only in
     * the final code, 7 for this one. The integer they receive, media type or status, goes in the
     * same position.
     */
    public final void notifyFloorControlRelease(STWVCall session, int mediaType) {
        Logger.d(new Pair("CallManager", "notifyFloorControlRelease"), "VOIP", "notifyFloorControlRelease ");
        TaskExecutor.execute(new FloorEventDispatchTask(this, session, mediaType, 7));
    }

    public final void notifyParticipantLeft(STWVCall session, String participantId, int mediaType) {
        Logger.d(new Pair("CallManager", "notifyParticipantLeft"), "VOIP", "notifyParticipantLeft ");
        TaskExecutor.execute(new ParticipantNotifier(this, session, participantId, mediaType, 1));
    }

    public final void notifySessionParticipantReached(STWVCall session, String participantId, int mediaType) {
        Logger.d(new Pair("CallManager", "notifySessionParticipantReached"), "VOIP", "notifySessionParticipantReached ");
        TaskExecutor.execute(new ParticipantNotifier(this, session, participantId, mediaType, 2));
    }

    public final void notifyParticipantReconnecting(STWVCall session, String participantId, int mediaType) {
        Logger.d(new Pair("CallManager", "notifyParticipantReconnecting"), "VOIP", "notifyParticipantReconnecting ");
        TaskExecutor.execute(new ParticipantNotifier(this, session, participantId, mediaType, 8));
    }

    /**
     * Takes only the session. SessionNotifyTask code 3 is what sets it apart from the other
     * session-level notifiers, such as notifySessionInCall with 5 and notifySessionOnHold with 0.
     */
    public final void notifyParticipantReached(STWVCall session) {
        Logger.d(new Pair("CallManager", "notifyParticipantReached"), "VOIP", "notifyParticipantReached ");
        TaskExecutor.execute(new SessionNotifyTask(this, session, 3));
    }

    public final void notifyParticipantResumed(STWVCall session, String participantId, int mediaType) {
        Logger.d(new Pair("CallManager", "notifyParticipantResumed"), "VOIP", "notifyParticipantResumed ");
        TaskExecutor.execute(new ParticipantNotifier(this, session, participantId, mediaType, 5));
    }

    public final void notifySessionParticipantConnected(STWVCall session, String participantId, int mediaType) {
        Logger.d(new Pair("CallManager", "notifySessionParticipantConnected"), "VOIP", "notifySessionParticipantConnected ");
        TaskExecutor.execute(new ParticipantNotifier(this, session, participantId, mediaType, 9));
    }

    public final void notifySessionParticipantJoined(STWVCall session, String participantId, int mediaType) {
        Logger.d(new Pair("CallManager", "notifySessionParticipantJoined"), "VOIP", "notifySessionParticipantJoined ");
        TaskExecutor.execute(new ParticipantNotifier(this, session, participantId, mediaType, 0));
    }

    public final void notifySessionParticipantLeft(STWVCall session, String participantId, int mediaType) {
        Logger.d(new Pair("CallManager", "notifySessionParticipantLeft"), "VOIP", "notifySessionParticipantLeft ");
        TaskExecutor.execute(new ParticipantNotifier(this, session, participantId, mediaType, 4));
    }

    public final void notifySessionInCall(STWVCall session) {
        Logger.d(new Pair("CallManager", "notifySessionInCall"), "VOIP", "notifySessionInCall ");
        TaskExecutor.execute(new SessionNotifyTask(this, session, 5));
    }

    public final void notifySessionParticipantOnHold(STWVCall session, String participantId, int mediaType) {
        Logger.d(new Pair("CallManager", "notifySessionParticipantOnHold"), "VOIP", "notifySessionParticipantOnHold ");
        TaskExecutor.execute(new ParticipantNotifier(this, session, participantId, mediaType, 10));
    }

    public final void notifySessionOnHold(STWVCall res) {
        Logger.d(new Pair("CallManager", "notifySessionOnHold"), "VOIP", "notifySessionOnHold ");
        TaskExecutor.execute(new SessionNotifyTask(this, res, 0));
    }

    public final void notifySessionResumed(STWVCall session) {
        Logger.d(new Pair("CallManager", "notifySessionResumed"), "VOIP", "notifySessionResumed ");
        TaskExecutor.execute(new SessionNotifyTask(this, session, 9));
    }

    public final void notifyNewFloorControlStatus(STWVCall session, int mediaType) {
        Logger.d(new Pair("CallManager", "notifyNewFloorControlStatus"), "VOIP", "notifyNewFloorControlStatus ");
        TaskExecutor.execute(new FloorEventDispatchTask(this, session, mediaType, 0));
    }

    /**
     * Runs on the calling thread rather than through TaskExecutor. Because the loop walks a new
     * HashSet copy, listeners added or removed during a callback affect the next notice, not this
     * one.
     */
    public final void notifyMultichannelFeatureChanged() {
        Iterator it = new HashSet(this.voipFeatureListeners).iterator();
        while (it.hasNext()) {
            ((VoipFeaturesChangedListener) it.next()).onMultichannelFeatureChanged();
        }
    }

    public final void notifySessionParticipantReconnecting(STWVCall session, String participantId, int mediaType) {
        Logger.d(new Pair("CallManager", "notifySessionParticipantReconnecting"), "VOIP", "notifySessionParticipantReconnecting ");
        TaskExecutor.execute(new ParticipantNotifier(this, session, participantId, mediaType, 3));
    }

    /**
     * Same direct copy-then-iterate delivery as notifyMultichannelFeatureChanged, calling
     * onVoipAlwaysConnectedFeatureChanged instead.
     */
    public final void notifyVoipAlwaysConnectedFeatureChanged() {
        Iterator it = new HashSet(this.voipFeatureListeners).iterator();
        while (it.hasNext()) {
            ((VoipFeaturesChangedListener) it.next()).onVoipAlwaysConnectedFeatureChanged();
        }
    }

    /**
     * Session-level reached event on SessionNotifyTask code 6; notifyParticipantReached uses code
     * 3 on the same task type.
     */
    public final void notifySessionReached(STWVCall res) {
        Logger.d(new Pair("CallManager", "notifySessionParticipantReached"), "VOIP", "notifySessionParticipantReached ");
        TaskExecutor.execute(new SessionNotifyTask(this, res, 6));
    }

    public final void notifyNewFloorStatus(STWVCall session, int mediaType) {
        Logger.d(new Pair("CallManager", "notifyNewFloorStatus"), "VOIP", "notifyNewFloorStatus ");
        TaskExecutor.execute(new FloorEventDispatchTask(this, session, mediaType, 11));
    }

    // Session events of the calls, on the existing notifier tasks (kinds as their cases log them).
    public final void notifySessionCalling(STWVCall session) {
        Logger.d(new Pair("CallManager", "notifySessionCalling"), "VOIP", "notifySessionCalling ");
        TaskExecutor.execute(new SessionNotifyTask(this, session, 10));
    }

    public final void notifySessionTransferringFailed(STWVCall session) {
        Logger.d(new Pair("CallManager", "notifySessionTransferringFailed"), "VOIP", "notifySessionTransferringFailed ");
        TaskExecutor.execute(new SessionNotifyTask(this, session, 8));
    }

    public final void notifyMissedCall(VoipSessionItem item) {
        Logger.d(new Pair("CallManager", "notifyMissedCall"), "VOIP", "notifyMissedCall ");
        TaskExecutor.execute(new VoipSessionNotifyTask(this, item, 0));
    }

    public final void notifySessionStoppedToMerge(VoipSessionItem item) {
        Logger.d(new Pair("CallManager", "notifySessionStoppedToMerge"), "VOIP", "notifySessionStoppedToMerge ");
        TaskExecutor.execute(new VoipSessionNotifyTask(this, item, 1));
    }

    /**
     * A transfer of the session was accepted: the transfer listeners registered for the session
     * (by its identifier or id, or with a blank id for every session) hear who transferred it,
     * the transferred participant's state and the participants left.
     */
    public final void notifySessionTransferred(STWVCall session, String transferredBy, String[] remainingParticipants, int transferredParticipantState) {
        Logger.d(new Pair("CallManager", "notifySessionTransferred"), "VOIP", "notifySessionTransferred ");
        TaskExecutor.execute(() -> {
            // The registry is copied inside the queued task, so the listeners considered are those
            // registered when the task runs; a listener added after that waits for the next
            // transfer.
            ConcurrentHashMap<SessionTransferListener, String> currentTransferCalls = new ConcurrentHashMap<SessionTransferListener, String>(this.transferListeners);
            for (Map.Entry<SessionTransferListener, String> entry : currentTransferCalls.entrySet()) {
                String callId = entry.getValue();
                // With a null session, only listeners stored with a blank id are called, because
                // the id comparison is guarded. Example: a listener stored with this session's
                // identifier or its session id fires, and one stored with another call's id does
                // not.
                if (StringUtil.isBlank(callId) || (session != null
                        && (callId.equals(session.getSessionIdentifier()) || callId.equals(session.getSessionID())))) {
                    // The listener receives the participant state before the remaining
                    // participants, the reverse of this method's own parameter order.
                    entry.getKey().onSessionTransferred(session, transferredBy, transferredParticipantState, remainingParticipants);
                }
            }
        });
    }

    public final void notifySessionForwarded(String target, STWVCall session, String origin, String[] participants) {
        Logger.d(new Pair("CallManager", "notifySessionForwarded"), "VOIP", "notifySessionForwarded ");
        TaskExecutor.execute(new SessionForwardTask(this, target, session, origin, participants));
    }

    public final void notifyFloorControlTaken(STWVCall session, int priority, boolean urgent, String userId, int contactId) {
        Logger.d(new Pair("CallManager", "notifyFloorControlTaken"), "VOIP", "notifyFloorControlTaken ");
        TaskExecutor.execute(new FloorTakenTask(this, session, priority, urgent, userId, contactId, 1));
    }

    // The dispatcher answered the reach-back (RenvaVel) request of a call: tells the
    // DispatcherRenvaVelListeners registered for its thread (a blank thread id listens to every call).
    public final void notifySessionDispatcherRenvaVelResponse(STWVCall session, boolean success) {
        Logger.d(new Pair("CallManager", "notifySessionDispatcherRenvaVelResponse"), "VOIP", "notifySessionDispatcherRenvaVelResponse " + success);
        TaskExecutor.execute(() -> {
            // The thread id is an Integer compared as text, so thread 42 matches a listener
            // registered with "42". A null thread id reaches only listeners registered with a
            // blank id.
            Integer threadId = session.getThreadId();
            java.util.Map<com.dormeren.smartms.lib.core.api.call.DispatcherRenvaVelListener, String> listeners = new ConcurrentHashMap<>(dispatcherRenvaVelListeners);
            for (java.util.Map.Entry<com.dormeren.smartms.lib.core.api.call.DispatcherRenvaVelListener, String> entry : listeners.entrySet()) {
                String id = entry.getValue();
                if (StringUtil.isBlank(id) || (threadId != null && id.equals(String.valueOf(threadId)))) {
                    // Each matching listener gets exactly one of onSuccess or onFailure, chosen by
                    // success.
                    if (success) {
                        entry.getKey().onSuccess(session);
                    } else {
                        entry.getKey().onFailure(session);
                    }
                }
            }
        });
    }

    // The deprecated PocFloorEventListener twin of notifyFloorControlTaken (FloorTakenTask code 0).
    public final void notifyFloorTaken(STWVCall session, int priority, boolean urgent, String userId, int contactId) {
        Logger.d(new Pair("CallManager", "notifyFloorTaken"), "VOIP", "notifyFloorTaken ");
        TaskExecutor.execute(new FloorTakenTask(this, session, priority, urgent, userId, contactId, 0));
    }

    // The floor owner of a call changed: tells the PocFloorControlEventListeners of that call
    // (a blank registered id listens to every call).
    public final void notifyFloorControlUpdated(STWVCall session, String floorOwner) {
        Logger.d(new Pair("CallManager", "notifyFloorControlUpdated"), "VOIP", "notifyFloorControlUpdated ");
        TaskExecutor.execute(() -> {
            // Snapshot taken inside the task, as in notifySessionTransferred. Matching is by
            // session identifier or session id, and a blank registered id hears every call.
            java.util.Map<com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener, String> listeners = new ConcurrentHashMap<>(pocFloorControlEventListeners);
            for (java.util.Map.Entry<com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener, String> entry : listeners.entrySet()) {
                String sessionId = entry.getValue();
                if (StringUtil.isBlank(sessionId) || sessionId.equals(session.getSessionIdentifier()) || sessionId.equals(session.getSessionID())) {
                    entry.getKey().onFloorControlUpdated(session, floorOwner);
                }
            }
        });
    }

    // The VoIP (SIP) service and the always-connected foreground service, started and stopped
    // through their listeners on the task executor (ServiceStarter modes 0/1 and 2/3).
    public final void startVoipService(Context context) {
        TaskExecutor.execute(new ServiceStarter(this, context, 0));
    }

    public final void stopVoipService(Context context) {
        TaskExecutor.execute(new ServiceStarter(this, context, 1));
    }

    public final void startForegroundService(Context context) {
        TaskExecutor.execute(new ServiceStarter(this, context, 2));
    }

    public final void stopForegroundService(Context context) {
        TaskExecutor.execute(new ServiceStarter(this, context, 3));
    }

    // Floor, participant and session events of the PTT calls (STWPTTCall): the Floor* names go to the
    // PocFloorEventListeners, the FloorControl* and Session* names to the session-side listeners.

    public final void notifyFloorRequest(STWVCall session, int status) {
        Logger.d(new Pair("CallManager", "notifyFloorRequest"), "VOIP", "notifyFloorRequest ");
        // The status argument fills the position other floor notifiers use for a media type; 3 is
        // this event's code.
        TaskExecutor.execute(new FloorEventDispatchTask(this, session, status, 3));
    }

    public final void notifyFloorControlRequest(STWVCall session, int status) {
        Logger.d(new Pair("CallManager", "notifyFloorControlRequest"), "VOIP", "notifyFloorControlRequest ");
        TaskExecutor.execute(new FloorEventDispatchTask(this, session, status, 5));
    }

    public final void notifyFloorDeny(STWVCall session, int status) {
        Logger.d(new Pair("CallManager", "notifyFloorDeny"), "VOIP", "notifyFloorDeny ");
        TaskExecutor.execute(new FloorEventDispatchTask(this, session, status, 1));
    }

    public final void notifyFloorControlDeny(STWVCall session, int status) {
        Logger.d(new Pair("CallManager", "notifyFloorControlDeny"), "VOIP", "notifyFloorControlDeny ");
        TaskExecutor.execute(new FloorEventDispatchTask(this, session, status, 6));
    }

    public final void notifyFloorRevoke(STWVCall session, int status) {
        Logger.d(new Pair("CallManager", "notifyFloorRevoke"), "VOIP", "notifyFloorRevoke ");
        TaskExecutor.execute(new FloorEventDispatchTask(this, session, status, 4));
    }

    public final void notifyFloorControlRevoke(STWVCall session, int status) {
        Logger.d(new Pair("CallManager", "notifyFloorControlRevoke"), "VOIP", "notifyFloorControlRevoke ");
        TaskExecutor.execute(new FloorEventDispatchTask(this, session, status, 8));
    }

    public final void notifyFloorRelease(STWVCall session, int status) {
        Logger.d(new Pair("CallManager", "notifyFloorRelease"), "VOIP", "notifyFloorRelease ");
        TaskExecutor.execute(new FloorEventDispatchTask(this, session, status, 9));
    }

    public final void notifyFloorIdle(STWVCall session, int status) {
        Logger.d(new Pair("CallManager", "notifyFloorIdle"), "VOIP", "notifyFloorIdle ");
        TaskExecutor.execute(new FloorEventDispatchTask(this, session, status, 10));
    }

    public final void notifyFloorControlIdle(STWVCall session, int status) {
        Logger.d(new Pair("CallManager", "notifyFloorControlIdle"), "VOIP", "notifyFloorControlIdle ");
        TaskExecutor.execute(new FloorEventDispatchTask(this, session, status, 2));
    }

    public final void notifyFloorGranted(STWVCall session, int status, boolean force) {
        Logger.d(new Pair("CallManager", "notifyFloorGranted"), "VOIP", "notifyFloorGranted ");
        // Grant events carry a force flag, so they use FloorNotifyTask instead of
        // FloorEventDispatchTask: code 0 here and 1 in notifyFloorControlGranted.
        TaskExecutor.execute(new FloorNotifyTask(this, session, status, force, 0));
    }

    public final void notifyFloorControlGranted(STWVCall session, int status, boolean force) {
        Logger.d(new Pair("CallManager", "notifyFloorControlGranted"), "VOIP", "notifyFloorControlGranted ");
        TaskExecutor.execute(new FloorNotifyTask(this, session, status, force, 1));
    }

    public final void notifyFloorStateChanged(STWVCall session, int state) {
        Logger.d(new Pair("CallManager", "notifyFloorStateChanged"), "VOIP", "notifyFloorStateChanged ");
        TaskExecutor.execute(new FloorEventDispatchTask(this, session, state, 11));
    }

    public final void notifySessionFloorStateChanged(STWVCall session, int state) {
        Logger.d(new Pair("CallManager", "notifySessionFloorStateChanged"), "VOIP", "notifySessionFloorStateChanged ");
        TaskExecutor.execute(new FloorEventDispatchTask(this, session, state, 0));
    }

    public final void notifyParticipantOnHold(STWVCall session, String participantId, int mediaType) {
        Logger.d(new Pair("CallManager", "notifyParticipantOnHold"), "VOIP", "notifyParticipantOnHold ");
        TaskExecutor.execute(new ParticipantNotifier(this, session, participantId, mediaType, 2));
    }

    public final void notifyVoipSessionUpdated(STWVCall session) {
        Logger.d(new Pair("CallManager", "notifyVoipSessionUpdated"), "VOIP", "notifyVoipSessionUpdated ");
        // SessionNotifyTask code 4 carries the general session-updated event, distinct from the
        // state-specific codes used by the in-call, hold, resume and reconnecting notifiers.
        TaskExecutor.execute(new SessionNotifyTask(this, session, 4));
    }

    /**
     * Events that concern no single session go to ListenerBroadcastTask, which is given only this
     * instance and a code: 1 here, 0 for the active PTT session, 4 for the user and 2 for a
     * participant talking in another channel.
     */
    public final void notifyActivePTTCallChanged() {
        Logger.d(new Pair("CallManager", "notifyActivePTTCallChanged"), "VOIP", "notifyActivePTTCallChanged ");
        TaskExecutor.execute(new ListenerBroadcastTask(this, 1));
    }

    public final void notifyActivePTTSessionChanged() {
        Logger.d(new Pair("CallManager", "notifyActivePTTSessionChanged"), "VOIP", "notifyActivePTTSessionChanged ");
        TaskExecutor.execute(new ListenerBroadcastTask(this, 0));
    }

    public final void notifyUserTalkingInOtherChannel() {
        Logger.d(new Pair("CallManager", "notifyUserTalkingInOtherChannel"), "VOIP", "notifyUserTalkingInOtherChannel ");
        TaskExecutor.execute(new ListenerBroadcastTask(this, 4));
    }

    public final void notifyParticipantTalkingInOtherChannel() {
        Logger.d(new Pair("CallManager", "notifyParticipantTalkingInOtherChannel"), "VOIP", "notifyParticipantTalkingInOtherChannel ");
        TaskExecutor.execute(new ListenerBroadcastTask(this, 2));
    }

    /**
     * Turns a media type into Android permission names and offers them to every registered
     * STWRequestPermissionListener with the caller's callback. 2 gives CAMERA, RECORD_AUDIO and
     * READ_PHONE_STATE; 3 gives RECORD_AUDIO and READ_PHONE_STATE; 4 gives CAMERA alone. Any other
     * value leaves the array null, so no listener is asked and the callback is not passed
     * anywhere. All listeners receive the same array.
     */
    public final void requestPermissions(int mediaType, STWRequestPermissionCallBack stwRequestPermissionCallBack) {
        String[] strArr;
        if (mediaType == 2) {
            strArr = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE"};
        } else if (mediaType == 3) {
            strArr = new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE"};
        } else {
            strArr = mediaType == 4 ? new String[]{"android.permission.CAMERA"} : null;
        }
        if (strArr != null) {
            // The live HashSet is iterated, so a listener that adds or removes permission
            // listeners inside onCheckRequestPermission can make the iterator throw
            // ConcurrentModificationException.
            Iterator it = this.permissionListeners.iterator();
            while (it.hasNext()) {
                ((STWRequestPermissionListener) it.next()).onCheckRequestPermission(strArr, stwRequestPermissionCallBack);
            }
        }
    }

    public final void notifySessionParticipantResumed(STWVCall session, String participantId, int mediaType) {
        Logger.d(new Pair("CallManager", "notifySessionParticipantResumed"), "VOIP", "notifySessionParticipantResumed ");
        TaskExecutor.execute(new ParticipantNotifier(this, session, participantId, mediaType, 6));
    }

    public final void notifySessionReconnecting(STWVCall session) {
        Logger.d(new Pair("CallManager", "notifySessionReconnecting"), "VOIP", "notifySessionReconnecting ");
        TaskExecutor.execute(new SessionNotifyTask(this, session, 7));
    }

    /**
     * Each listener gets two callbacks in a row: the raw list, then a bit mask of the recognised
     * single-bit values from 2 to 128. Example: [2, 8, 3, 128] gives 2 | 8 | 128 = 138, with the 3
     * dropped; [4, 4] gives 4. An empty list gives 0, which is still delivered. Delivery is direct
     * over a HashSet copy, as in the other feature notifiers.
     */
    public final void notifyVoipFeatureChanged(ArrayList features) {
        Iterator it = new HashSet(this.voipFeatureListeners).iterator();
        while (it.hasNext()) {
            VoipFeaturesChangedListener listener = (VoipFeaturesChangedListener) it.next();
            listener.onVoipFeatureChanged(features);
            // combine the known single-bit feature flags into one mask
            int featureMask = 0;
            for (Integer feature : (ArrayList<Integer>) features) {
                int value = feature;
                // Values other than the seven flags 2, 4, 8, 16, 32, 64 and 128 are ignored,
                // including 0, 1 and combined values such as 6.
                if (value == 2 || value == 4 || value == 8 || value == 16 || value == 32 || value == 64 || value == 128) {
                    featureMask |= value;
                }
            }
            listener.onVoipFeatureChanged(featureMask);
        }
    }
}
