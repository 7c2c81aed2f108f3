package com.dormeren.smartms.start;

import android.os.Handler;
import android.os.Looper;

import com.dormeren.smartms.voip.Call;
import com.dormeren.smartms.voip.Event;
import com.dormeren.smartms.voip.MediaType;
import com.dormeren.smartms.voip.SessionSipPriority;
import com.dormeren.smartms.voip.SessionType;
import com.dormeren.smartms.voip.Transport;
import com.dormeren.smartms.voip.UA;
import com.dormeren.smartms.voip.Utils;
import com.dormeren.smartms.voip.audio.Io;
import com.dormeren.smartms.voip.call.FloorControl;
import com.dormeren.smartms.voip.call.Participant;
import com.dormeren.smartms.voip.call.State;
import com.dormeren.smartms.voip.call.StoppedReason;
import com.dormeren.smartms.voip.call.UpdateParameters;
import com.dormeren.smartms.voip.ua.DialogError;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native VoIP library (libSwSmartmsVoip: SIP/RTP user agent, floor control), which does not exist
 * on this machine. These shadows answer the JNI methods the app's call code goes through (UA, Call, call.RtpContext;
 * the parameter objects are in HostVoipParameters, the enum values in HostVoipEnums) with plain state and no audio:
 * a UA registers at once and says so (REGISTER_CONNECTED, REGISTER_REGISTERED); newCall gives a Call; start sends
 * CALL_STARTED and CALL_CONNECTED, then each callee is invited and rings (CALL_PARTICIPANT_INVITED, _REACHED) and
 * answers ANSWER_DELAY_MS later (CALL_PARTICIPANT_JOINED), or refuses if listed in REFUSING (the call stops when no
 * callee is left); stop ends the call (CALL_STOPPED); a floor request is granted (GRANTED), a release gives the floor
 * back (IDLE); mute is kept per media. Events reach the app as the library's do, through UA.onEvent / CallAbstract.onFloorControlEvent, posted on
 * the main looper. incomingCall makes a call arrive at the registered VoIP UA. Everything asked of it is in LOG;
 * the library's error log goes to stderr. An outgoing call's start and its added participants reach the server
 * stand-in's calls part (standin.Calls open / invited), as its SIP INVITE would. A direct mode (MONP, off-network)
 * call (monp.UA, monp.Call) joins its multicast group on init (CALL_STARTED, CALL_CONNECTED after JOIN_DELAY_MS) and
 * leaves it on stop (CALL_STOPPED); its floor is requested and released as a VoIP call's; it reaches no server.
 */
public final class HostVoip {

    /** How long a callee rings before answering. */
    public static long ANSWER_DELAY_MS = 1000;
    /** How long the server takes to refuse a call's INVITE. */
    public static long REFUSAL_DELAY_MS = 500;
    /** How long a direct mode call takes to join its multicast group. */
    public static long JOIN_DELAY_MS = 500;
    /** Callees that refuse instead of answering. */
    public static final Set<String> REFUSING = Collections.synchronizedSet(new HashSet<>());
    /** What the app asked of the library, in order ("register 1", "newCall 5 FREECALL", "start 5", ...). */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());

    private static final AtomicLong NEXT = new AtomicLong(1000);
    private static final Map<Long, Map<String, Object>> PARAMETERS = new ConcurrentHashMap<>();
    private static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<>();
    private static volatile UA voipUa;
    private static volatile String registeredUser;
    /** The folder the recorder writes the bursts in; null while burst recording is off. */
    private static volatile String burstDir;

    private HostVoip() {
    }

    /** One call: its parameters' pointer, its state and its participants. */
    static final class Session {
        final long ptr;
        final long parameters;
        final UA ua;
        final Call call;
        volatile int state = value(State.CREATED);
        volatile int stoppedReason = value(StoppedReason.UNKNOWN);
        /** The DialogError the call failed with (the server's refusal), SUCCESS while it did not. */
        volatile int error = value(DialogError.SUCCESS);
        volatile boolean onHold;
        final Map<String, Integer> participants = new LinkedHashMap<>();
        final Map<String, Integer> previous = new HashMap<>();
        volatile String lastUpdated;
        final Set<Integer> muted = Collections.synchronizedSet(new HashSet<>());
        final Map<String, Integer> audio = new ConcurrentHashMap<>();
        volatile FloorControl.State floorState = FloorControl.State.HAS_NO_PERMISSION;
        volatile FloorControl.State previousFloorState = FloorControl.State.INACTIVE;
        volatile String floorOwner;
        /** A direct mode call's own object (call is null for it): its floor events go there. */
        volatile com.dormeren.smartms.voip.call.CallAbstract monp;

        Session(long ptr, long parameters, UA ua, Call call) {
            this.ptr = ptr;
            this.parameters = parameters;
            this.ua = ua;
            this.call = call;
        }

        Object get(String key) {
            return HostVoip.get(parameters, key, null);
        }
    }

    // ---- the parameter store (HostVoipParameters) ----

    static long newParameters() {
        long ptr = NEXT.incrementAndGet();
        Map<String, Object> values = new ConcurrentHashMap<>();
        values.put("SessionType", value(SessionType.UNKNOWN));
        values.put("SessionMedia", value(MediaType.AUDIO));
        values.put("SessionSipPriority", value(SessionSipPriority.NORMAL));
        values.put("Transport", value(Transport.UNKNOWN));
        values.put("AudioIo", value(Io.UNKNOWN));
        values.put("CheckOcspResponse", value(Utils.Check.CHECK_IF_AVAILABLE));
        PARAMETERS.put(ptr, values);
        return ptr;
    }

    static long copyParameters(long source) {
        long ptr = newParameters();
        PARAMETERS.get(ptr).putAll(values(source));
        return ptr;
    }

    static void put(long ptr, String key, Object value) {
        if ("Ports".equals(key) && value instanceof String) {
            value = Arrays.stream(((String) value).split(",")).map(String::trim).filter(s -> !s.isEmpty())
                    .mapToInt(Integer::parseInt).toArray();
        }
        if (value == null) {
            values(ptr).remove(key);
        } else {
            values(ptr).put(key, value);
        }
    }

    static Object get(long ptr, String key, Object otherwise) {
        Object value = values(ptr).get(key);
        return value != null ? value : otherwise;
    }

    private static Map<String, Object> values(long ptr) {
        return PARAMETERS.computeIfAbsent(ptr, p -> new ConcurrentHashMap<>());
    }

    // ---- what a test drives ----

    /** A call from {@code from} arrives at the registered VoIP UA (CALL_INCOMING); null if no UA registered yet. */
    public static Call incomingCall(String from, SessionType type, MediaType media) {
        return incomingCall(from, registeredUser, type, media, UUID.randomUUID().toString());
    }

    /** The same, addressed to {@code to}, for the session the server announced (its VoipSessionInvitation's SessionId). */
    public static Call incomingCall(String from, String to, SessionType type, MediaType media, String sessionId) {
        UA ua = voipUa;
        if (ua == null) {
            return null;
        }
        long parameters = newParameters();
        put(parameters, "SessionType", value(type));
        put(parameters, "SessionMedia", value(media));
        put(parameters, "RemoteInitiator", from);
        put(parameters, "To", to);
        put(parameters, "SessionId", sessionId);
        Session session = newSession(ua, parameters);
        session.participants.put(from, value(Participant.State.INVITED));
        LOG.add("incoming " + session.ptr + " " + type + " from " + from);
        post(0, () -> {
            session.state = value(State.CONNECTING);
            event(session, Event.CALL_INCOMING);
        });
        return session.call;
    }

    /** The other side hangs up: its participants leave and the call stops. */
    public static void remoteHangUp(Call call) {
        Session session = session(call);
        LOG.add("remoteHangUp " + session.ptr);
        post(0, () -> {
            for (String id : new ArrayList<>(session.participants.keySet())) {
                participant(session, id, Participant.State.HUNGUP, Event.CALL_PARTICIPANT_LEFT);
            }
            stopped(session, StoppedReason.BYE_RECEIVED);
        });
    }

    /**
     * The other side of the session {@code sessionId} (its first participant) takes the floor (TAKEN), talks for
     * {@code ms} and releases it (IDLE). With burst recording on (Configuration.enableBurstRecording), the recorder
     * first writes what it received, silence here, as a burst file of the session and says so (the call's
     * BURST_RECORDED_RECEIVED media event).
     */
    public static void remoteBurst(String sessionId, long ms) {
        Session session = SESSIONS.values().stream().filter(s -> sessionId.equals(s.get("SessionId"))
                && s.state != value(State.ENDED)).findFirst().get();
        String talker = session.participants.keySet().iterator().next();
        LOG.add("remoteBurst " + session.ptr + " " + talker);
        long start = System.currentTimeMillis();
        post(0, () -> {
            Rtp.floor(session, FloorControl.State.HAS_NO_PERMISSION, talker);
            floorEvent(session, FloorControl.Event.TAKEN);
        });
        post(ms, () -> {
            String dir = burstDir;
            if (dir != null) {
                Map<Integer, String> tags = new LinkedHashMap<>();
                tags.put(value(com.dormeren.smartms.voip.file.Tag.SESSION_ID), sessionId);
                tags.put(value(com.dormeren.smartms.voip.file.Tag.BURST_START),
                        new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", java.util.Locale.ENGLISH).format(new java.util.Date(start)));
                tags.put(value(com.dormeren.smartms.voip.file.Tag.FLOOR_OWNER_MSISDN), talker);
                BurstFile.write(new java.io.File(dir, sessionId + "-" + start + ".wav"), tags, ms);
                LOG.add("burstRecorded " + session.ptr);
                ReflectionHelpers.callInstanceMethod(com.dormeren.smartms.voip.call.CallAbstract.class, session.call,
                        "onMediaEvent", ClassParameter.from(int.class,
                                value(com.dormeren.smartms.voip.call.Media.Event.BURST_RECORDED_RECEIVED)));
            }
            Rtp.floor(session, FloorControl.State.HAS_NO_PERMISSION, null);
            floorEvent(session, FloorControl.Event.IDLE);
        });
    }

    public static State state(Call call) {
        return State.fromValue(session(call).state);
    }

    // ---- the library's behaviour ----

    private static Session session(Call call) {
        return SESSIONS.get((Long) ReflectionHelpers.getField(call, "mJniPtr"));
    }

    private static Session newSession(UA ua, long parameters) {
        long ptr = NEXT.incrementAndGet();
        Call call = new Call();
        ReflectionHelpers.setField(call, "mJniPtr", ptr);
        Session session = new Session(ptr, parameters, ua, call);
        SESSIONS.put(ptr, session);
        return session;
    }

    /** The ids the library gives a call it starts: its local id and its session's. */
    private static void ids(Session session) {
        if (session.get("LocalId") == null) {
            put(session.parameters, "LocalId", "local-" + session.ptr);
        }
        if (session.get("SessionId") == null) {
            put(session.parameters, "SessionId", UUID.randomUUID().toString());
        }
    }

    private static void started(Session session, List<String> callees) {
        ids(session);
        session.state = value(State.CONNECTING);
        post(0, () -> {
            session.state = value(State.INCALL);
            event(session, Event.CALL_STARTED);
            event(session, Event.CALL_CONNECTED);
        });
        invite(session, callees);
    }

    private static void invite(Session session, List<String> callees) {
        for (String id : callees) {
            post(0, () -> {
                participant(session, id, Participant.State.INVITED, Event.CALL_PARTICIPANT_INVITED);
                participant(session, id, Participant.State.REACHED, Event.CALL_PARTICIPANT_REACHED);
            });
            post(ANSWER_DELAY_MS, () -> {
                if (session.state != value(State.INCALL)) {
                    return;
                }
                if (REFUSING.contains(id)) {
                    participant(session, id, Participant.State.DECLINED, Event.CALL_PARTICIPANT_REFUSED);
                    int waiting = value(Participant.State.INVITED) | value(Participant.State.REACHED)
                            | value(Participant.State.ATTENDING);
                    if (Rtp.nativeCountParticipants(session.ptr, waiting) == 0) {
                        stopped(session, StoppedReason.BYE_RECEIVED_NO_ATTENDING_SUBSCRIBER);
                    }
                } else {
                    participant(session, id, Participant.State.ATTENDING, Event.CALL_PARTICIPANT_JOINED);
                }
            });
        }
    }

    private static void participant(Session session, String id, Participant.State state, Event event) {
        synchronized (session.participants) {
            Integer before = session.participants.put(id, value(state));
            session.previous.put(id, before != null ? before : value(Participant.State.UNKNOWN));
        }
        session.lastUpdated = id;
        event(session, event);
    }

    private static void stopped(Session session, StoppedReason reason) {
        if (session.state == value(State.ENDED)) {
            return;
        }
        session.state = value(State.ENDED);
        session.stoppedReason = value(reason);
        event(session, Event.CALL_STOPPED);
    }

    /** The callees of an outgoing call: the stack's To, else the To of the copy the app's session keeps. */
    private static List<String> callees(Session session) {
        String to = (String) session.get("To");
        // A call out: the external number (SwOut) the server routes answers as a participant.
        to = to == null ? (String) session.get("SwOut") : to;
        if (to == null) {
            Object owner = session.call.getUserData();
            try {
                Object parameters = owner == null ? null : ReflectionHelpers.callInstanceMethod(owner, "getParameters");
                to = parameters == null ? null : (String) ReflectionHelpers.callInstanceMethod(parameters, "getTo");
            } catch (RuntimeException e) {
                to = null;
            }
        }
        List<String> ids = new ArrayList<>();
        if (to == null && session.call.getUserData() != null) {
            // A call the app starts to join a session another user opened (its VoipSessionInvitation): that caller is there.
            try {
                Object caller = ReflectionHelpers.callInstanceMethod(session.call.getUserData(), "getCallerParticipant");
                to = caller == null ? null : (String) ReflectionHelpers.callInstanceMethod(caller, "getIdentifier");
            } catch (RuntimeException e) {
                to = null;
            }
        }
        if (to != null) {
            for (String id : to.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private static void event(Session session, Event event) {
        uaEvent(session.ua, session.call, event);
    }

    private static void uaEvent(UA ua, Call call, Event event) {
        ReflectionHelpers.callInstanceMethod(ua, "onEvent", ClassParameter.from(Call.class, call),
                ClassParameter.from(int.class, value(event)));
    }

    private static void floorEvent(Session session, FloorControl.Event event) {
        ReflectionHelpers.callInstanceMethod(com.dormeren.smartms.voip.call.CallAbstract.class,
                session.call != null ? session.call : session.monp, "onFloorControlEvent", ClassParameter.from(int.class, value(event)));
    }

    private static void post(long delayMs, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }

    /** The native value an enum constant was built with (its one int field). */
    static int value(Enum<?> constant) {
        for (Field field : constant.getDeclaringClass().getDeclaredFields()) {
            if (field.getType() == int.class && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                try {
                    return field.getInt(constant);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no value in " + constant.getDeclaringClass());
    }

    // ---- the shadows ----

    /** The library's log: its errors (such as an exception an event handler threw, which UA.onEvent catches) go to stderr. */
    @Implements(com.dormeren.smartms.voip.Log.class)
    public static class VoipLog {
        @Implementation
        protected static boolean shouldLog(int level) {
            return level >= com.dormeren.smartms.voip.Log.LOG_LEVEL_ERR && level != com.dormeren.smartms.voip.Log.LOG_LEVEL_NO;
        }

        @Implementation
        protected static boolean printLog(int level, String file, int line, String func, String msg) {
            System.err.println("[voip] " + func + ": " + msg);
            return true;
        }
    }

    @Implements(UA.class)
    public static class Ua {
        @RealObject
        private UA real;

        @Implementation
        protected long nativeCreateVoipUA() {
            voipUa = real;
            return NEXT.incrementAndGet();
        }

        @Implementation
        protected long nativeCreatePhoneUA() {
            return NEXT.incrementAndGet();
        }

        @Implementation
        protected boolean nativeConnectAndRegister(long jniPtr, long registerParameters) {
            if (real == voipUa) {
                registeredUser = (String) get(registerParameters, "SubscriberMsisdn", null);
            }
            LOG.add("register " + jniPtr + " " + get(registerParameters, "SubscriberMsisdn", ""));
            post(0, () -> {
                uaEvent(real, null, Event.REGISTER_CONNECTED);
                uaEvent(real, null, Event.REGISTER_REGISTERED);
            });
            return true;
        }

        @Implementation
        protected boolean nativeEndRegister(long jniPtr) {
            LOG.add("endRegister " + jniPtr);
            post(0, () -> uaEvent(real, null, Event.REGISTER_STOPPED));
            return true;
        }

        @Implementation
        protected DialogError nativeGetRegisterError(long jniPtr) {
            return DialogError.SUCCESS;
        }

        @Implementation
        protected Call nativeNewCall(long jniPtr, long sessionParameters) {
            Session session = newSession(real, sessionParameters);
            LOG.add("newCall " + session.ptr + " " + SessionType.fromValue((Integer) session.get("SessionType"))
                    + " " + MediaType.fromValue((Integer) session.get("SessionMedia")));
            return session.call;
        }

        @Implementation
        protected boolean nativeResetConnections(long jniPtr) {
            return true;
        }

        @Implementation
        protected boolean nativeSetRegisterAndCallsPassword(long jniPtr, String newPassword) {
            return true;
        }

        @Implementation
        protected boolean nativeSetRegisterPassword(long jniPtr, String newPassword) {
            return true;
        }
    }

    @Implements(Call.class)
    public static class CallNative {
        @Implementation
        protected boolean nativeStart(long ptr) {
            Session session = SESSIONS.get(ptr);
            List<String> callees = callees(session);
            LOG.add("start " + ptr + " " + callees);
            standin.Calls server = standin.Calls.running();
            String refusal = server == null || session.get("RemoteInitiator") != null ? null
                    : server.refusal((String) session.get("SubscriberMsisdn"), callees);
            if (refusal != null) {
                // The server refuses the call's INVITE: the user agent reports the failure (its DialogError), then the stop.
                LOG.add("refused " + ptr + " " + refusal);
                ids(session);
                session.error = value(DialogError.valueOf(refusal));
                post(REFUSAL_DELAY_MS, () -> {
                    event(session, Event.CALL_FAILED);
                    stopped(session, StoppedReason.UNKNOWN);
                });
                return true;
            }
            started(session, callees);
            if (server != null && session.get("RemoteInitiator") == null) {
                // The call's INVITE reaches the server, which keeps the session and invites its callees.
                server.open((String) session.get("SubscriberMsisdn"), (String) session.get("SessionId"),
                        String.valueOf(SessionType.fromValue((Integer) session.get("SessionType"))),
                        String.valueOf(MediaType.fromValue((Integer) session.get("SessionMedia"))), callees);
                // A broadcast (the app's IsBroadcastCall) reaches the server with its session group.
                server.broadcasting((String) session.get("SessionId"), Boolean.TRUE.equals(session.get("BroadcastCall")), (String) session.get("SessionGroupId"));
            }
            return true;
        }

        @Implementation
        protected boolean nativeAccept(long ptr) {
            Session session = SESSIONS.get(ptr);
            LOG.add("accept " + ptr);
            started(session, Collections.emptyList());
            String from = (String) session.get("RemoteInitiator");
            if (from != null) {
                post(0, () -> participant(session, from, Participant.State.ATTENDING, Event.CALL_PARTICIPANT_JOINED));
            }
            return true;
        }

        @Implementation
        protected boolean nativeReject(long ptr, int reason) {
            LOG.add("reject " + ptr);
            Session session = SESSIONS.get(ptr);
            post(0, () -> stopped(session, StoppedReason.CANCELLED));
            return true;
        }

        @Implementation
        protected boolean nativeStop(long ptr, int hangup) {
            LOG.add("stop " + ptr);
            Session session = SESSIONS.get(ptr);
            if (session.state != value(State.ENDED)) {
                session.state = value(State.ENDING);
            }
            post(0, () -> stopped(session, StoppedReason.BYE_SENT));
            return true;
        }

        @Implementation
        protected int nativeGetState(long ptr) {
            return SESSIONS.get(ptr).state;
        }

        @Implementation
        protected int nativeGetStoppedReason(long ptr) {
            return SESSIONS.get(ptr).stoppedReason;
        }

        @Implementation
        protected int nativeGetError(long ptr) {
            return SESSIONS.get(ptr).error;
        }

        @Implementation
        protected long nativeGetParameters(long ptr) {
            return SESSIONS.get(ptr).parameters;
        }

        @Implementation
        protected static long nativeGetRtpContext(long ptr) {
            return ptr;
        }

        @Implementation
        protected String nativeGetSwTo(long ptr) {
            return (String) SESSIONS.get(ptr).get("To");
        }

        @Implementation
        protected String nativeGetSwOut(long ptr) {
            return (String) SESSIONS.get(ptr).get("SwOut");
        }

        @Implementation
        protected boolean nativePutOnHold(long ptr) {
            Session session = SESSIONS.get(ptr);
            session.onHold = true;
            post(0, () -> event(session, Event.CALL_ON_HOLD));
            return true;
        }

        @Implementation
        protected boolean nativeResume(long ptr) {
            Session session = SESSIONS.get(ptr);
            session.onHold = false;
            post(0, () -> event(session, Event.CALL_RESUMED));
            return true;
        }

        @Implementation
        protected boolean nativeIsOnHold(long ptr) {
            return SESSIONS.get(ptr).onHold;
        }

        @Implementation
        protected boolean nativeInviteNewParticipants(long ptr, String ids, String str2, boolean z, String str3) {
            LOG.add("invite " + ptr + " " + ids);
            if (standin.Calls.running() != null && ids != null) {
                standin.Calls.running().invited((String) SESSIONS.get(ptr).get("SessionId"), Arrays.asList(ids.split(",")));
            }
            invite(SESSIONS.get(ptr), ids == null ? Collections.emptyList() : Arrays.asList(ids.split(",")));
            return true;
        }

        @Implementation
        protected boolean nativeRequestParticipantList(long ptr) {
            Session session = SESSIONS.get(ptr);
            post(0, () -> event(session, Event.CALL_PARTICIPANT_LIST));
            return true;
        }

        @Implementation
        protected boolean nativeUpdate(long ptr, UpdateParameters updateParameters) {
            Session session = SESSIONS.get(ptr);
            post(0, () -> event(session, Event.SESSION_UPDATE_OK));
            return true;
        }

        @Implementation
        protected boolean nativeSetNames(long ptr, String str, String str2, String str3) {
            return true;
        }

        @Implementation
        protected boolean nativeSetPassword(long ptr, String password) {
            return true;
        }

        @Implementation
        protected boolean nativeSetGeolocation(long ptr, int type, String value) {
            put(SESSIONS.get(ptr).parameters, "Geolocation:" + type, value);
            return true;
        }

        @Implementation
        protected boolean nativeTransfer(long ptr, String str, String str2, boolean z, String str3) {
            LOG.add("transfer " + ptr + " " + str);
            return true;
        }

        @Implementation
        protected boolean nativePlaylistEntryEnqueue(long ptr, long entry) {
            return true;
        }

        @Implementation
        protected boolean nativePlaylistEntryNext(long ptr) {
            return true;
        }
    }

    /** The direct mode (MONP, off-network) user agent: a handle the calls are made from. */
    @Implements(com.dormeren.smartms.voip.monp.UA.class)
    public static class MonpUa {
        @Implementation
        protected static long nativeCreate() {
            return NEXT.incrementAndGet();
        }

        @Implementation
        protected static void nativeDestroy(long ua) {
        }
    }

    /**
     * A direct mode call on its multicast group: init joins it (CALL_STARTED, CALL_CONNECTED to the call's handler),
     * stop leaves it (CALL_STOPPED); its floor and state answer through the same session store as the other calls
     * (a floor request is granted, a release gives it back), its floor events reaching this call.
     */
    @Implements(com.dormeren.smartms.voip.monp.Call.class)
    public static class MonpCall {
        @RealObject
        private com.dormeren.smartms.voip.monp.Call real;

        @Implementation
        protected long nativeCreate(long ua, long params) {
            Session session = new Session(NEXT.incrementAndGet(), params, null, null);
            session.monp = real;
            SESSIONS.put(session.ptr, session);
            LOG.add("newMonpCall " + session.ptr + " " + get(params, "To", "") + " " + get(params, "Hosts", ""));
            return session.ptr;
        }

        @Implementation
        protected boolean nativeInit(long ptr) {
            Session session = SESSIONS.get(ptr);
            LOG.add("init " + ptr);
            session.state = value(State.CONNECTING);
            post(JOIN_DELAY_MS, () -> {
                // Joined: the group call control state is "part of ongoing call" (S3).
                session.state = value(State.MONP_GROUP_CALL_CONTROL_S3_PART_OF_ONGOING_CALL);
                monpEvent(Event.CALL_STARTED);
                monpEvent(Event.CALL_CONNECTED);
            });
            return true;
        }

        @Implementation
        protected boolean nativeStop(long ptr) {
            Session session = SESSIONS.get(ptr);
            LOG.add("stop " + ptr);
            post(0, () -> {
                if (session.state != value(State.ENDED)) {
                    session.state = value(State.ENDED);
                    session.stoppedReason = value(StoppedReason.BYE_SENT);
                    monpEvent(Event.CALL_STOPPED);
                }
            });
            return true;
        }

        @Implementation
        protected int nativeGetState(long ptr) {
            return SESSIONS.get(ptr).state;
        }

        @Implementation
        protected int nativeGetStoppedReason(long ptr) {
            return SESSIONS.get(ptr).stoppedReason;
        }

        @Implementation
        protected long nativeGetParameters(long ptr) {
            return SESSIONS.get(ptr).parameters;
        }

        @Implementation
        protected long nativeGetRtpContext(long ptr) {
            return ptr;
        }

        @Implementation
        protected boolean nativePlaylistEntryEnqueue(long ptr, long entry) {
            return true;
        }

        @Implementation
        protected boolean nativePlaylistEntryNext(long ptr) {
            return true;
        }

        private void monpEvent(Event event) {
            ReflectionHelpers.callInstanceMethod(real, "onEvent", ClassParameter.from(int.class, value(event)));
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.call.RtpContext")
    public static class Rtp {
        @Implementation
        protected static String nativeGetSessionId(long ptr) {
            return (String) SESSIONS.get(ptr).get("SessionId");
        }

        @Implementation
        protected static String nativeGetInternalId(long ptr) {
            return String.valueOf(ptr);
        }

        @Implementation
        protected static SessionType nativeGetSessionType(long ptr) {
            return SessionType.fromValue((Integer) SESSIONS.get(ptr).get("SessionType"));
        }

        @Implementation
        protected static MediaType nativeGetSessionMedia(long ptr) {
            return MediaType.fromValue((Integer) SESSIONS.get(ptr).get("SessionMedia"));
        }

        @Implementation
        protected static SessionSipPriority nativeGetSessionSipPriority(long ptr) {
            return SessionSipPriority.fromValue((Integer) SESSIONS.get(ptr).get("SessionSipPriority"));
        }

        @Implementation
        protected static String nativeGetSessionGroupId(long ptr) {
            return (String) SESSIONS.get(ptr).get("SessionGroupId");
        }

        @Implementation
        protected static String nativeGetSessionRemoteInitiator(long ptr) {
            return (String) SESSIONS.get(ptr).get("RemoteInitiator");
        }

        @Implementation
        protected static String nativeGetSessionFrom(long ptr) {
            Session session = SESSIONS.get(ptr);
            Object from = session.get("RemoteInitiator");
            return (String) (from != null ? from : session.get("SubscriberMsisdn"));
        }

        @Implementation
        protected static boolean nativeSessionIsEmergencyCall(long ptr) {
            return Boolean.TRUE.equals(SESSIONS.get(ptr).get("EmergencyCall"));
        }

        @Implementation
        protected static boolean nativeSessionIsBroadcastCall(long ptr) {
            return Boolean.TRUE.equals(SESSIONS.get(ptr).get("BroadcastCall"));
        }

        @Implementation
        protected static boolean nativeSessionIsAvailableOnlyParticipants(long ptr) {
            return Boolean.TRUE.equals(SESSIONS.get(ptr).get("AvailableOnlyRecipients"));
        }

        /** The users the call was addressed to (its To). */
        @Implementation
        protected static String[] nativeGetGroupUsersList(long ptr) {
            String to = (String) SESSIONS.get(ptr).get("To");
            return to == null ? new String[0] : to.split(",");
        }

        @Implementation
        protected static String nativeGetLastUpdatedParticipant(long ptr) {
            return SESSIONS.get(ptr).lastUpdated;
        }

        @Implementation
        protected static Participant.State nativeGetParticipantState(long ptr, String id) {
            Integer state = SESSIONS.get(ptr).participants.get(id);
            return state == null ? null : Participant.State.fromValue(state);
        }

        @Implementation
        protected static Participant.State nativeGetParticipantPreviousState(long ptr, String id) {
            Integer state = SESSIONS.get(ptr).previous.get(id);
            return state == null ? null : Participant.State.fromValue(state);
        }

        @Implementation
        protected static Map<Participant.State, String[]> nativeGetParticipants(long ptr, int filter, boolean retry) {
            Map<Participant.State, List<String>> found = new HashMap<>();
            Session session = SESSIONS.get(ptr);
            synchronized (session.participants) {
                for (Map.Entry<String, Integer> entry : session.participants.entrySet()) {
                    if ((entry.getValue() & filter) != 0) {
                        found.computeIfAbsent(Participant.State.fromValue(entry.getValue()), s -> new ArrayList<>())
                                .add(entry.getKey());
                    }
                }
            }
            Map<Participant.State, String[]> participants = new HashMap<>();
            found.forEach((state, ids) -> participants.put(state, ids.toArray(new String[0])));
            return participants;
        }

        @Implementation
        protected static int nativeCountParticipants(long ptr, int filter) {
            Session session = SESSIONS.get(ptr);
            synchronized (session.participants) {
                return (int) session.participants.values().stream().filter(state -> (state & filter) != 0).count();
            }
        }

        @Implementation
        protected static boolean nativeMuteUnmute(long ptr, boolean mute, int media) {
            Session session = SESSIONS.get(ptr);
            LOG.add((mute ? "mute " : "unmute ") + ptr);
            if (mute) {
                session.muted.add(media);
            } else {
                session.muted.remove(media);
            }
            return true;
        }

        @Implementation
        protected static boolean nativeIsMuted(long ptr, int media) {
            return SESSIONS.get(ptr).muted.contains(media);
        }

        @Implementation
        protected static boolean nativeSetAudioPlayDevice(long ptr, int device) {
            SESSIONS.get(ptr).audio.put("PlayDevice", device);
            return true;
        }

        @Implementation
        protected static int nativeGetAudioPlayDevice(long ptr) {
            return SESSIONS.get(ptr).audio.getOrDefault("PlayDevice", 0);
        }

        @Implementation
        protected static boolean nativeSetAudioCaptureDevice(long ptr, int device) {
            SESSIONS.get(ptr).audio.put("CaptureDevice", device);
            return true;
        }

        @Implementation
        protected static int nativeGetAudioCaptureDevice(long ptr) {
            return SESSIONS.get(ptr).audio.getOrDefault("CaptureDevice", 0);
        }

        @Implementation
        protected static boolean nativeHasPermissionToRequestFloor(long ptr) {
            return true;
        }

        @Implementation
        protected static boolean nativeHasFloorControl(long ptr) {
            return SESSIONS.get(ptr).floorState == FloorControl.State.HAS_PERMISSION;
        }

        @Implementation
        protected static FloorControl.State nativeGetFloorState(long ptr) {
            return SESSIONS.get(ptr).floorState;
        }

        @Implementation
        protected static FloorControl.State nativeGetPreviousFloorState(long ptr) {
            return SESSIONS.get(ptr).previousFloorState;
        }

        @Implementation
        protected static String nativeGetFloorOwner(long ptr) {
            return SESSIONS.get(ptr).floorOwner;
        }

        @Implementation
        protected static boolean nativeRequestFloor(long ptr, String userId) {
            Session session = SESSIONS.get(ptr);
            LOG.add("requestFloor " + ptr);
            floor(session, FloorControl.State.PENDING_REQUEST, null);
            post(0, () -> {
                floor(session, FloorControl.State.HAS_PERMISSION, (String) session.get("SubscriberMsisdn"));
                floorEvent(session, FloorControl.Event.GRANTED);
            });
            return true;
        }

        @Implementation
        protected static boolean nativeReleaseFloor(long ptr) {
            Session session = SESSIONS.get(ptr);
            LOG.add("releaseFloor " + ptr);
            floor(session, FloorControl.State.PENDING_RELEASE, session.floorOwner);
            post(0, () -> {
                floor(session, FloorControl.State.HAS_NO_PERMISSION, null);
                floorEvent(session, FloorControl.Event.IDLE);
            });
            return true;
        }

        private static void floor(Session session, FloorControl.State state, String owner) {
            session.previousFloorState = session.floorState;
            session.floorState = state;
            session.floorOwner = owner;
        }
    }

    /** The library's configuration: burst recording (the recorder writes each received burst into the folder). */
    @Implements(com.dormeren.smartms.voip.Configuration.class)
    public static class VoipConfiguration {
        @Implementation
        protected static boolean enableBurstRecording(boolean enable, String directory, byte[] data) {
            LOG.add("enableBurstRecording " + enable);
            if (enable) {
                new java.io.File(directory).mkdirs();
            }
            burstDir = enable ? directory : null;
            return true;
        }
    }

    /**
     * A burst file as the recorder writes it and its TagRetriever reads it: a RIFF/WAVE file (8 kHz, 16-bit mono PCM)
     * whose "LIST"/"INFO" chunk holds the tags (one sub-chunk "SWT" + the tag's code each, NUL-ended text) and
     * whose "data" chunk holds the audio.
     */
    static final class BurstFile {
        static final int RATE = 8000;
        final Map<Integer, String> tags = new HashMap<>();
        long durationMs;

        static void write(java.io.File file, Map<Integer, String> tags, long ms) {
            java.io.ByteArrayOutputStream info = new java.io.ByteArrayOutputStream();
            info.writeBytes("INFO".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
            tags.forEach((tag, text) -> {
                byte[] bytes = (text + "\0").getBytes(java.nio.charset.StandardCharsets.UTF_8);
                chunk(info, "SWT" + (char) ('0' + tag), bytes);
            });
            java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
            body.writeBytes("WAVE".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
            chunk(body, "fmt ", java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN).putShort((short) 1)
                    .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16).array());
            chunk(body, "LIST", info.toByteArray());
            chunk(body, "data", new byte[(int) (ms * RATE * 2 / 1000)]);
            java.io.ByteArrayOutputStream riff = new java.io.ByteArrayOutputStream();
            chunk(riff, "RIFF", body.toByteArray());
            try {
                java.nio.file.Files.write(file.toPath(), riff.toByteArray());
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }

        private static void chunk(java.io.ByteArrayOutputStream out, String id, byte[] bytes) {
            out.writeBytes(id.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
            out.writeBytes(java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(bytes.length).array());
            out.writeBytes(bytes);
            if (bytes.length % 2 == 1) {
                out.write(0);
            }
        }

        /** The file's tags and duration; null when it is no burst file. */
        static BurstFile read(String filename) {
            try {
                java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(filename)))
                        .order(java.nio.ByteOrder.LITTLE_ENDIAN);
                BurstFile burst = new BurstFile();
                if (!"RIFF".equals(id(in)) || in.getInt() < 0 || !"WAVE".equals(id(in))) {
                    return null;
                }
                int byteRate = RATE * 2;
                while (in.remaining() >= 8) {
                    String id = id(in);
                    int size = in.getInt();
                    int end = in.position() + size + (size % 2);
                    if ("fmt ".equals(id)) {
                        byteRate = in.getInt(in.position() + 8);
                    } else if ("LIST".equals(id) && "INFO".equals(id(in))) {
                        while (in.position() < end) {
                            String tag = id(in);
                            byte[] text = new byte[in.getInt()];
                            in.get(text);
                            in.position(in.position() + (text.length % 2));
                            if (tag.startsWith("SWT")) {
                                burst.tags.put(tag.charAt(3) - '0', new String(text, java.nio.charset.StandardCharsets.UTF_8).replace("\0", ""));
                            }
                        }
                    } else if ("data".equals(id)) {
                        burst.durationMs = size * 1000L / byteRate;
                    }
                    in.position(Math.min(end, in.limit()));
                }
                return burst;
            } catch (java.io.IOException | RuntimeException e) {
                return null;
            }
        }

        private static String id(java.nio.ByteBuffer in) {
            byte[] id = new byte[4];
            in.get(id);
            return new String(id, java.nio.charset.StandardCharsets.US_ASCII);
        }
    }

    /** The library's reader of a recorded file's tags and duration (see BurstFile). */
    @Implements(com.dormeren.smartms.voip.file.TagRetriever.class)
    public static class VoipTagRetriever {
        private static final Map<Long, BurstFile> READ = new ConcurrentHashMap<>();

        @Implementation
        protected static long nativeCreate() {
            return NEXT.incrementAndGet();
        }

        @Implementation
        protected static void nativeDestroy(long ptr) {
            READ.remove(ptr);
        }

        @Implementation
        protected static boolean nativeRetrieve(long ptr, String filename, boolean detectMimeType, byte[] encKey) {
            BurstFile burst = BurstFile.read(filename);
            if (burst != null) {
                READ.put(ptr, burst);
            }
            return burst != null;
        }

        @Implementation
        protected static String nativeGetTag(long ptr, int tag) {
            BurstFile burst = READ.get(ptr);
            return burst == null ? null : burst.tags.get(tag);
        }

        @Implementation
        protected static long nativeGetDuration(long ptr) {
            BurstFile burst = READ.get(ptr);
            return burst == null ? 0 : burst.durationMs;
        }
    }

    /** The library's playlist entries: their settings are kept as a parameter object's (see put / get). */
    @Implements(com.dormeren.smartms.voip.file.PlaylistEntry.class)
    public static class VoipPlaylistEntry {
        @Implementation
        protected static long nativeCreate() {
            return newParameters();
        }

        @Implementation
        protected static long nativeClone(long ptr) {
            return copyParameters(ptr);
        }

        @Implementation
        protected static void nativeDestroy(long ptr) {
            PARAMETERS.remove(ptr);
        }

        @Implementation
        protected static void nativeSetFilename(long ptr, String filename) {
            put(ptr, "Filename", filename);
        }

        @Implementation
        protected static String nativeGetFilename(long ptr) {
            return (String) get(ptr, "Filename", null);
        }

        @Implementation
        protected static void nativeSetKey(long ptr, byte[] key) {
            put(ptr, "Key", key);
        }

        @Implementation
        protected static byte[] nativeGetKey(long ptr) {
            return (byte[]) get(ptr, "Key", null);
        }
    }

    /**
     * The library's file player, for the recorder's files (BurstFile): an entry starts at once (NEW, STARTED), its
     * position runs with the main looper's clock and it ends (EOF) after its duration; stop sends STOPPED. Other
     * entries (assets, buffers: the app's sounds) are refused, as the natives without this shadow did.
     */
    @Implements(com.dormeren.smartms.voip.file.Player.class)
    public static class VoipPlayer {
        @RealObject
        private com.dormeren.smartms.voip.file.Player real;
        private String filename;
        private long duration;
        private long started = -1;
        private long position;
        private boolean paused;

        @Implementation
        protected long nativeCreate() {
            return NEXT.incrementAndGet();
        }

        @Implementation
        protected boolean nativeEnqueue(long ptr, long entry) {
            String file = (String) get(entry, "Filename", null);
            BurstFile burst = file == null ? null : BurstFile.read(file);
            if (burst == null) {
                return false;
            }
            LOG.add("play " + new java.io.File(file).getName());
            filename = file;
            duration = burst.durationMs;
            started = android.os.SystemClock.uptimeMillis();
            position = 0;
            paused = false;
            long run = started;
            post(0, () -> {
                event(com.dormeren.smartms.voip.file.Player.Event.NEW);
                event(com.dormeren.smartms.voip.file.Player.Event.STARTED);
            });
            post(duration, () -> {
                if (started == run && !paused) {
                    started = -1;
                    position = duration;
                    event(com.dormeren.smartms.voip.file.Player.Event.EOF);
                }
            });
            return true;
        }

        private void event(com.dormeren.smartms.voip.file.Player.Event event) {
            ReflectionHelpers.callInstanceMethod(com.dormeren.smartms.voip.file.Player.class, real, "onEvent",
                    ClassParameter.from(int.class, value(event)));
        }

        @Implementation
        protected long nativeGetPosition(long ptr) {
            return started < 0 || paused ? position : Math.min(duration, position + android.os.SystemClock.uptimeMillis() - started);
        }

        @Implementation
        protected boolean nativeSetPosition(long ptr, long pos) {
            position = pos;
            started = started < 0 ? -1 : android.os.SystemClock.uptimeMillis();
            return true;
        }

        @Implementation
        protected String nativeGetFilename(long ptr) {
            return filename;
        }

        @Implementation
        protected int nativeGetDuration(long ptr) {
            return (int) duration;
        }

        @Implementation
        protected boolean nativeStop(long ptr) {
            if (started >= 0) {
                LOG.add("stopPlay " + new java.io.File(filename).getName());
                started = -1;
                post(0, () -> event(com.dormeren.smartms.voip.file.Player.Event.STOPPED));
            }
            return true;
        }

        @Implementation
        protected boolean nativePause(long ptr) {
            position = nativeGetPosition(ptr);
            paused = true;
            post(0, () -> event(com.dormeren.smartms.voip.file.Player.Event.PAUSED));
            return true;
        }

        @Implementation
        protected boolean nativeResume(long ptr) {
            started = android.os.SystemClock.uptimeMillis();
            paused = false;
            return true;
        }

        @Implementation
        protected boolean nativeIsPaused(long ptr) {
            return paused;
        }
    }
}
