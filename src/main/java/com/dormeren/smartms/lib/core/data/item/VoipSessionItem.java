/*
 * Holds one VoIP session record as plain fields, filled either through setters or in one pass from
 * a database Cursor row. getConfiguration turns the stored integer codes into a Parameters object
 * with MediaType and SessionType enums, and returns null when the session type code is not one it
 * knows. retreiveVoipBoxType is a static lookup from a session type, a media code and a call flag
 * to an integer code. getCallDuration derives a formatted duration from the start and end time
 * strings of the item it is given.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;
import app.media.DateUtil;

import android.database.Cursor;

import com.dormeren.smartms.lib.template.item.Item;
import com.dormeren.smartms.lib.template.security.SecureString;
import com.dormeren.smartms.voip.MediaType;
import com.dormeren.smartms.voip.SessionType;
import com.dormeren.smartms.voip.call.Parameters;

public class VoipSessionItem extends Item {

    /**
     * Values for the progress state; the cursor constructor copies progress_state as it is stored,
     * so any other integer also passes through.
     */
    public final static int STATE_IN_PROGRESS = 0;
    public final static int STATE_CLOSED = 1;
    public final static int STATE_STARTING = -1;

    public static final int DEFAULT_END_CALL_STATUS = -1;

    public static final int OUTGOING_CALL_UNAUTHORIZED_DU_TO_NO_NETWORK = -2;

    /**
     * Media codes as stored in session_media_type; getConfiguration maps 0, 1 and 2 to AUDIO,
     * AUDIOVIDEO and VIDEO, and sends any other value to VIDEO as well.
     */
    public static final int SESSION_MEDIA_AUDIO = 0;
    public static final int SESSION_MEDIA_AUDIO_VIDEO = 1;
    public static final int SESSION_MEDIA_VIDEO = 2;

    /**
     * Session type codes; getConfiguration accepts exactly these five values and returns null for
     * any other.
     */
    public final static int SESSION_TYPE_LIVE = 0;
    public final static int SESSION_TYPE_POC = 1;
    public final static int SESSION_TYPE_LIVE_STREAM = 2;
    public final static int SESSION_TYPE_CONFERENCE = 3;
    public final static int SESSION_TYPE_AMBIENT_LISTENING = 4;
    public static final int UNKNOWN_SUBSCRIBER = 1;
    public static final int UNANSWERING = 2;
    public static final int DECLINED = 3;
    public static final int BUSY = 4;
    public static final int INTERNAL_ERROR = 5;
    public static final int FEATURE_NOT_ALLOWED = 6;
    public static final int CUG_DENIED = 7;
    public static final int NO_NETWORK = 8;
    public static final int END_CALL_STATUS_SUCCESS = 9;
    public static final int TOO_MANY_PARTICIPANTS = 10;
    public static final int UNKNOWN_SESSION_ID = 11;
    public static final int BLOCKED_BY_CALL_BARRING = 12;
    public static final int INVALID_INVITATION_URL = 13;

    /**
     * Int fields default to 0, so an item built here reads as SESSION_TYPE_LIVE,
     * SESSION_MEDIA_AUDIO, STATE_IN_PROGRESS and an end call status of 0 until setters change
     * them.
     */
    public VoipSessionItem() {
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    private String mId;

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    private String mSessionId;

    public int getSessionType() {
        return mSessionType;
    }

    public void setSessionType(int sessionType) {
        this.mSessionType = sessionType;
    }

    private int mSessionType;

    public int getSessionMediaType() {
        return mSessionMediaType;
    }

    public void setSessionMediaType(int sessionMediaType) {
        this.mSessionMediaType = sessionMediaType;
    }

    private int mSessionMediaType;

    public String getLocalIp() {
        return mLocalIp;
    }

    public void setLocalIp(String localIp) {
        this.mLocalIp = localIp;
    }

    private String mLocalIp;

    public String getLocalPort() {
        return mLocalPort;
    }

    public void setLocalPort(String localPort) {
        this.mLocalPort = localPort;
    }

    private String mLocalPort;

    public String getRemoteIp() {
        return mRemoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        this.mRemoteIp = remoteIp;
    }

    private String mRemoteIp;

    public String getRemotePort() {
        return mRemotePort;
    }

    public void setRemotePort(String remotePort) {
        this.mRemotePort = remotePort;
    }

    private String mRemotePort;

    public String getSwTo() {
        return mSwTo;
    }

    public void setSwTo(String swTo) {
        this.mSwTo = swTo;
    }

    private String mSwTo;

    public String getSwOut() {
        return mSwOut;
    }

    public void setSwOut(String swOut) {
        this.mSwOut = swOut;
    }

    private String mSwOut;

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        this.mMessageId = messageId;
    }

    private String mMessageId;

    /**
     * Returns the stored thread id passed through SecureString.createSecureString, not the raw
     * field; toString uses this getter too.
     */
    public String getThreadId() {
        return SecureString.createSecureString(mThreadId);
    }

    public void setThreadId(String threadId) {
        this.mThreadId = threadId;
    }

    private String mThreadId;

    public String getCreationCallTime() {
        return mCreationCallTime;
    }

    public void setCreationCallTime(String creationCallTime) {
        this.mCreationCallTime = creationCallTime;
    }

    private String mCreationCallTime;

    public String getReceiveCallTime() {
        return mReceiveCallTime;
    }

    public void setReceiveCallTime(String receiveCallTime) {
        this.mReceiveCallTime = receiveCallTime;
    }

    private String mReceiveCallTime;

    public String getStartCallTime() {
        return mStartCallTime;
    }

    public void setStartCallTime(String startCallTime) {
        this.mStartCallTime = startCallTime;
    }

    private String mStartCallTime;

    public String getEndCallTime() {
        return mEndCallTime;
    }

    public void setEndCallTime(String endCallTime) {
        this.mEndCallTime = endCallTime;
    }

    private String mEndCallTime;

    public int getEndCallStatus() {
        return mEndCallStatus;
    }

    public void setEndCallStatus(int endCallStatus) {
        this.mEndCallStatus = endCallStatus;
    }

    private int mEndCallStatus;

    public boolean isRead() {
        return mRead;
    }

    public void setRead(boolean read) {
        this.mRead = read;
    }

    private boolean mRead;

    public String getSessionGroupId() {
        return mSessionGroupId;
    }

    public void setSessionGroupId(String sessionGroupId) {
        this.mSessionGroupId = sessionGroupId;
    }

    private String mSessionGroupId;

    public String getServerMessageId() {
        return mServerMessageId;
    }

    public void setServerMessageId(String serverMessageId) {
        this.mServerMessageId = serverMessageId;
    }

    private String mServerMessageId;

    public String getCaller() {
        return mCaller;
    }

    public void setCaller(String caller) {
        this.mCaller = caller;
    }

    private String mCaller;

    public int getProgressState() {
        return mProgressState;
    }

    public void setProgressState(int progressState) {
        this.mProgressState = progressState;
    }

    private int mProgressState;

    public boolean isForwarded() {
        return mForwarded;
    }

    public void setForwarded(boolean forwarded) {
        this.mForwarded = forwarded;
    }

    private boolean mForwarded;


    public String getForwardedFrom() {
        return mForwardedFrom;
    }

    public void setForwardedFrom(String forwardedFrom) {
        this.mForwardedFrom = forwardedFrom;
    }

    private String mForwardedFrom;

    public String getForwardedName() {
        return mForwardedName;
    }

    public void setForwardedName(String forwardedName) {
        this.mForwardedName = forwardedName;
    }

    private String mForwardedName;

    /**
     * Stored as read from video_capture_source; nothing in this class interprets the value.
     */
    public int getVideoCaptureSource() {
        return mVideoCaptureSource;
    }

    public void setVideoCaptureSource(int videoCaptureSource) {
        this.mVideoCaptureSource = videoCaptureSource;
    }
    private int mVideoCaptureSource;

    /**
     * Set from call_transferred_from in the cursor constructor; its setter sits at the end of the
     * class.
     */
    private String mCallTransferor;


    public String getCallTransferor() {
        return mCallTransferor;
    }

    /**
     * Each call builds a new Parameters from the current fields. The local id, session id, group
     * id, sw out and sw to strings are passed through as stored, and the local IP goes to
     * setHosts; the ports and the remote IP are not used here.
     */
    public Parameters getConfiguration() {

        final Parameters lConfiguration = new Parameters();
        lConfiguration.setLocalId(mId);

        switch (mSessionMediaType) {
            case SESSION_MEDIA_AUDIO:
                lConfiguration.setSessionMedia(MediaType.AUDIO);
                break;
            case SESSION_MEDIA_AUDIO_VIDEO:
                lConfiguration.setSessionMedia(MediaType.AUDIOVIDEO);
                break;
            case SESSION_MEDIA_VIDEO:
            // Unknown media codes fall through to this branch, so for example a stored 7 still
            // yields MediaType.VIDEO.
            default:
                lConfiguration.setSessionMedia(MediaType.VIDEO);
                break;
        }

        lConfiguration.setSessionId(mSessionId);
        lConfiguration.setSessionGroupId(mSessionGroupId);
        lConfiguration.setSwOut(mSwOut);
        lConfiguration.setTo(mSwTo);
        lConfiguration.setHosts(mLocalIp);

        switch (mSessionType) {
            case SESSION_TYPE_LIVE:
                lConfiguration.setSessionType(SessionType.FREECALL);
                break;
            case SESSION_TYPE_POC:
                lConfiguration.setSessionType(SessionType.WALKIETALKIE);
                break;
            case SESSION_TYPE_LIVE_STREAM:
                lConfiguration.setSessionType(SessionType.LIVESTREAM);
                break;
            case SESSION_TYPE_CONFERENCE:
                lConfiguration.setSessionType(SessionType.CONFERENCE);
                break;
            case SESSION_TYPE_AMBIENT_LISTENING:
                lConfiguration.setSessionType(SessionType.AMBIENT_LISTENING);
                break;
            // An unknown session type discards the partly built Parameters and returns null, so
            // callers must check for null; for example mSessionType 9 gives null even with a valid
            // media code.
            default:
                return null;
        }
        // The broadcast flag is set last, and only on the non-null path.
        lConfiguration.setBroadcastCall(mIsBroadcastCall);
        return lConfiguration;
    }

    /**
     * Reads every column of the current row by name; the cursor must already be positioned on a
     * row, and the constructor does not move it. Integer flags become true only when the stored
     * value is exactly 1, so 0, 2 or -1 all read as false.
     */
    public VoipSessionItem(final Cursor cursor) {
        final String id = cursor.getString(cursor.getColumnIndex("voip_session_id"));
        final String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
        final int sessionType = cursor.getInt(cursor.getColumnIndex("session_type"));
        final int sessionMediaType = cursor.getInt(cursor.getColumnIndex("session_media_type"));
        final String localIp = cursor.getString(cursor.getColumnIndex("local_ip"));
        final String localPort = cursor.getString(cursor.getColumnIndex("local_port"));
        final String remoteIp = cursor.getString(cursor.getColumnIndex("remote_ip"));
        final String remotePort = cursor.getString(cursor.getColumnIndex("remote_port"));
        final String swTo = cursor.getString(cursor.getColumnIndex("sw_to"));
        final String swOut = cursor.getString(cursor.getColumnIndex("sw_out"));
        final String messageId = cursor.getString(cursor.getColumnIndex("ref_message_id"));
        final String threadId = cursor.getString(cursor.getColumnIndex("ref_thread_id"));
        final String creationCallTime = cursor.getString(cursor.getColumnIndex("creation_call_time"));
        final String receiveCallTime = cursor.getString(cursor.getColumnIndex("receive_call_time"));
        final String startCallTime = cursor.getString(cursor.getColumnIndex("start_call_time"));
        final String endCallTime = cursor.getString(cursor.getColumnIndex("end_call_time"));
        final int endCallStatus = cursor.getInt(cursor.getColumnIndex("end_call_status"));
        final boolean read = cursor.getInt(cursor.getColumnIndex("read")) == 1;
        // Unlike the other columns, this one is named in camel case, sessionGroupId, so a schema
        // change must keep that exact name.
        final String sessionGroupId = cursor.getString(cursor.getColumnIndex("sessionGroupId"));
        final String serverMessageId = cursor.getString(cursor.getColumnIndex("ref_server_message_id"));
        final String caller = cursor.getString(cursor.getColumnIndex("caller"));
        final int progressState = cursor.getInt(cursor.getColumnIndex("progress_state"));
        final boolean isForwarded = cursor.getInt(cursor.getColumnIndex("is_forwarded")) == 1;
        final String forwardedFrom = cursor.getString(cursor.getColumnIndex("forwarded_from"));
        final String forwardedName = cursor.getString(cursor.getColumnIndex("forwarded_name"));
        final int videoCaptureSource = cursor.getInt(cursor.getColumnIndex("video_capture_source"));
        final String callTransferor = cursor.getString(cursor.getColumnIndex("call_transferred_from"));
        // Read as an int here and turned into the boolean flag at the end of the constructor.
        final int broadcastCall = cursor.getInt(cursor.getColumnIndex("broadcast_call"));
        this.mId = id;
        this.mSessionId = sessionId;
        this.mSessionType = sessionType;
        this.mSessionMediaType = sessionMediaType;
        this.mLocalIp = localIp;
        this.mLocalPort = localPort;
        this.mRemoteIp = remoteIp;
        this.mRemotePort = remotePort;
        this.mSwTo = swTo;
        this.mSwOut = swOut;
        this.mMessageId = messageId;
        this.mThreadId = threadId;
        this.mCreationCallTime = creationCallTime;
        this.mReceiveCallTime = receiveCallTime;
        this.mStartCallTime = startCallTime;
        this.mEndCallTime = endCallTime;
        this.mEndCallStatus = endCallStatus;
        this.mRead = read;
        this.mSessionGroupId = sessionGroupId;
        this.mServerMessageId = serverMessageId;
        this.mCaller = caller;
        this.mProgressState = progressState;
        this.mForwarded = isForwarded;
        this.mForwardedFrom = forwardedFrom;
        this.mForwardedName = forwardedName;
        this.mVideoCaptureSource = videoCaptureSource;
        this.mCallTransferor = callTransferor;
        this.mIsBroadcastCall = broadcastCall == 1;
    }

    @Override
    public String toString() {
        // Prints the fields for logging, with the thread id taken through getThreadId rather than
        // the raw field.
        return "VoipSessionItem [mId=" + mId + ", mSessionId=" + mSessionId + ", mSessionType=" + mSessionType + ", mSessionMediaType="
                + mSessionMediaType + ", mLocalIp=" + mLocalIp + ", mLocalPort=" + mLocalPort + ", mRemoteIp=" + mRemoteIp
                + ", mRemotePort=" + mRemotePort + ", mSwTo=" + mSwTo + ", mSwOut=" + mSwOut + ", mMessageId=" + mMessageId
                + ", mThreadId=" + getThreadId() + ", mCreationCallTime=" + mCreationCallTime + ", mReceiveCallTime=" + mReceiveCallTime
                + ", mStartCallTime=" + mStartCallTime + ", mEndCallTime=" + mEndCallTime + ", mEndCallStatus=" + mEndCallStatus + ", mRead="
                + mRead + ", mSessionGroupId=" + mSessionGroupId + "', mServerMessageId='" + mServerMessageId + "'"
                + ", mProgressState=" + mProgressState + " , mForwarded = " + mForwarded + " , mForwardedFrom = " + mForwardedFrom + " , mForwardedName = " + mForwardedName + " , mVideoCaptureSource = " + mVideoCaptureSource + " , mIsBroadcastCall = " + mIsBroadcastCall + "}";
    }

    /**
     * The outer switch picks the session type and the inner one the media code; calllType 0
     * selects the first value of each pair, while any other value selects the second. For example
     * (SESSION_TYPE_POC, SESSION_MEDIA_AUDIO_VIDEO, 0) gives 7, and (SESSION_TYPE_LIVE_STREAM,
     * SESSION_MEDIA_AUDIO, 1) gives 10. Any combination without a matching case returns -1,
     * including session types 3 and 4 and media code 2.
     */
    public static int retreiveVoipBoxType(int sessionType, int sessionMediaType, int calllType) {

        int voipBoxTypeToPassToDetailsPage = -1;

        switch (sessionType) {

            case VoipSessionItem.SESSION_TYPE_LIVE :
                switch (sessionMediaType) {

                    case VoipSessionItem.SESSION_MEDIA_AUDIO :

                        voipBoxTypeToPassToDetailsPage = calllType == 0 ? 1 : 2;

                        break;
                    case VoipSessionItem.SESSION_MEDIA_AUDIO_VIDEO :

                        voipBoxTypeToPassToDetailsPage = calllType == 0 ? 3 : 4;

                        break;

                    // The inner switch compares sessionMediaType against the session type
                    // constants, so a media value of 3 here yields 13 or 14.
                    case VoipSessionItem.SESSION_TYPE_CONFERENCE :

                        voipBoxTypeToPassToDetailsPage = calllType == 0 ? 13 : 14;
                        break;
                    // Media value 4 yields 19 only when calllType is 0; any other calllType keeps
                    // -1.
                    case VoipSessionItem.SESSION_TYPE_AMBIENT_LISTENING :
                        voipBoxTypeToPassToDetailsPage = calllType == 0 ? 19 : -1;
                        break;
                }
                break;
            case VoipSessionItem.SESSION_TYPE_POC:

                switch (sessionMediaType) {
                    case VoipSessionItem.SESSION_MEDIA_AUDIO:

                        voipBoxTypeToPassToDetailsPage = calllType == 0 ? 5 : 6;

                        break;

                    case VoipSessionItem.SESSION_MEDIA_AUDIO_VIDEO:

                        voipBoxTypeToPassToDetailsPage = calllType == 0 ? 7 : 8;

                        break;
                    // Same shape as the live branch, shifted: 5 to 8 for media codes 0 and 1, then
                    // 15 and 16 for value 3, and 20 for value 4.
                    case VoipSessionItem.SESSION_TYPE_CONFERENCE :

                        voipBoxTypeToPassToDetailsPage = calllType == 0 ? 15 : 16;
                        break;
                    case VoipSessionItem.SESSION_TYPE_AMBIENT_LISTENING :
                        voipBoxTypeToPassToDetailsPage = calllType == 0 ? 20 : -1;
                        break;
                }

                break;

            // Live stream continues the numbering with 9 to 12, then 17, 18 and 21.
            case VoipSessionItem.SESSION_TYPE_LIVE_STREAM:

                switch (sessionMediaType) {

                    case VoipSessionItem.SESSION_MEDIA_AUDIO:

                        voipBoxTypeToPassToDetailsPage = calllType == 0 ? 9 : 10;

                        break;

                    case VoipSessionItem.SESSION_MEDIA_AUDIO_VIDEO:

                        voipBoxTypeToPassToDetailsPage = calllType == 0 ? 11 : 12;

                        break;

                    case VoipSessionItem.SESSION_TYPE_CONFERENCE :

                        voipBoxTypeToPassToDetailsPage = calllType == 0 ? 17 : 18;
                        break;
                    case VoipSessionItem.SESSION_TYPE_AMBIENT_LISTENING :
                        voipBoxTypeToPassToDetailsPage = calllType == 0 ? 21 : -1;
                        break;

                }
                break;
            default:
                break;
        }


        return voipBoxTypeToPassToDetailsPage;
    }


    /**
     * Works on the item passed in, not on this one. Both times must be non-blank to be parsed;
     * otherwise start and end stay 0 and the result is the empty string. Parsing uses
     * Long.parseLong, so non-numeric text throws NumberFormatException.
     */
    public String getCallDuration(VoipSessionItem voipSession) {

        long longdur = 0;

        long end = 0, start = 0;

        String endCalallTime = voipSession.getEndCallTime();
        String starCallTime = voipSession.getStartCallTime();

        if(!StringUtil.isBlank(endCalallTime) && !StringUtil.isBlank(starCallTime)) {
            end = Long.parseLong(endCalallTime);
            start = Long.parseLong(starCallTime);
        }


        // Only a positive difference is formatted: start 1000 and end 61000 give 60000, which is
        // passed to DateUtil.formatDuration unchanged, while equal times or an end before the
        // start return "".
        longdur = end - start;
        String duration = "";
        if (longdur > 0) {
            duration = DateUtil.formatDuration(longdur);
        }

        return duration;
    }

    /**
     * Broadcast flag, read from broadcast_call and passed to Parameters.setBroadcastCall in
     * getConfiguration.
     */
    private boolean mIsBroadcastCall;

    public boolean isBroadcastCall() {
        return mIsBroadcastCall;
    }

    /**
     * Setter for the broadcast flag despite its is-prefixed name; it overloads the getter above by
     * taking a boolean argument.
     */
    public void isBroadcastCall(boolean isBroadcastCall) {
        this.mIsBroadcastCall = isBroadcastCall;
    }

    public void setCallTransferor(String callTransferor) {
        this.mCallTransferor = callTransferor;
    }
}
