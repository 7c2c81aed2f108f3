package com.dormeren.smartms.lib.core.data.item;

import android.os.Parcel;

import com.dormeren.smartms.voip.call.Parameters;

/**
 * Class that holds all the configuration needed for a call
 */
public class VoipSessionConfiguration {
    /**
     * list of presence for each participant in the call
     */
    private VoipParticipantList mVoipInvitationParticipantList;

    /**
     * Integer that holds the source for Video Streaming
     */
    private int mVideoCaptureSource;

    /**
     * The phone of the one who initiated the call
     */
    private PhoneItem mCallerPhoneItem;

    /**
     * time when the invitation is sent
     */
    private String mRecipientTime;

    /**
     * all parameters associated with this session
     */
    private Parameters mSessionParameters;

    /**
     * Set only through the full constructor. Otherwise it stays false.
     */
    private boolean mIsInLargeGroup;
    /**
     * The presence of the one who initiated the call
     */
    private double mCallerLevel;

    /**
     * Set only through the full constructor. Otherwise both stay null.
     */
    private String mForwardedFrom, mForwardedName;

    /**
     * Set only through the full constructor. Otherwise it stays 0.0.
     */
    protected double mCallPriority;

    private String mGroupUserList;

    private String mCallTransferor;

    private boolean mIsCallIn;

    public VoipSessionConfiguration() {
    }

    /**
     * Two configurations are equal when their session ids are equal, and all other fields are
     * ignored. This matches hashCode, which also uses only the session id.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final VoipSessionConfiguration other = (VoipSessionConfiguration) obj;

        // A missing parameters object or session id counts as a null session id, as in hashCode.
        final Object mine = mSessionParameters == null ? null : mSessionParameters.getSessionId();
        final Object theirs = other.mSessionParameters == null ? null : other.mSessionParameters.getSessionId();
        return mine == null ? theirs == null : mine.equals(theirs);
    }

    public double getCallPriority() {
        return mCallPriority;
    }

    public String getCallTransferor() {
        return mCallTransferor;
    }

    /**
     * @return The presence of the one who initiated the call
     */
    public double getCallerLevel() {
        return mCallerLevel;
    }

    /**
     * @return The phone of the one who initiated the call
     */
    public PhoneItem getCallerPhoneItem() {
        return mCallerPhoneItem;
    }

    public String getForwardedFrom() {
        return mForwardedFrom;
    }

    public String getForwardedName() {
        return mForwardedName;
    }

    public String getGroupUserList() {
        return mGroupUserList;
    }

    /**
     * @return The time when the invitation was sent
     */
    public String getRecipientTime() {
        return mRecipientTime;
    }

    public Parameters getSessionConfiguration() {
        return mSessionParameters;
    }

    public int getVideoCaptureSource() {
        return mVideoCaptureSource;
    }

    public VoipParticipantList getVoipInvitationParticipantList() {
        return mVoipInvitationParticipantList;
    }

    @Override
    public int hashCode() {
        // A missing parameters object or session id hashes to 0 instead of throwing.
        return (mSessionParameters == null || mSessionParameters.getSessionId() == null) ? 0
                : mSessionParameters.getSessionId().hashCode();
    }

    public boolean isCallIn() {
        return mIsCallIn;
    }

    public boolean isInLargeGroup() {
        return mIsInLargeGroup;
    }

    /**
     * Replaces the session parameters, which changes the result of equals and hashCode. Do this
     * before the instance goes into a hash-based collection, or it may no longer be found there.
     */
    public void setSessionConfigaration(Parameters sessionConfigaration) {
        mSessionParameters = sessionConfigaration;
    }

    /**
     * Create a simple Session Configuration without a participant list
     *
     * @param sessionParameters:    VoipParameters object that holds session Parameters
     * @param callerPhone:          initiator of the current call
     * @param recipientTime:        incoming time
     */
    public VoipSessionConfiguration(Parameters sessionParameters, PhoneItem callerPhone, String recipientTime) {
        mCallerPhoneItem = callerPhone;
        mSessionParameters = sessionParameters;
        mRecipientTime = recipientTime;
        // The participant list is left null here, so callers of getVoipInvitationParticipantList
        // must handle null. Numeric and boolean fields keep their defaults.
        mVoipInvitationParticipantList = null;
    }

    public VoipSessionConfiguration(Parameters sessionParameters, PhoneItem callerPhone, String recipientTime,
                                    VoipParticipantList listParams, boolean isInLargeGroup, double callerLevel, String forwardedFrom,
                                    String forwardedName, int videoCaptureSource, double callPriority, String groupUserList,
                                    String callTransferor, boolean isCallIn) {
        mCallerPhoneItem = callerPhone;
        mSessionParameters = sessionParameters;
        mRecipientTime = recipientTime;
        // The participant list is stored by reference and not copied.
        mVoipInvitationParticipantList = listParams;
        mIsInLargeGroup = isInLargeGroup;
        mCallerLevel = callerLevel;
        mForwardedFrom = forwardedFrom;
        mForwardedName = forwardedName;
        mVideoCaptureSource = videoCaptureSource;
        mCallPriority = callPriority;
        mGroupUserList = groupUserList;
        mCallTransferor = callTransferor;
        mIsCallIn = isCallIn;
    }

    /**
     * Values must be read in the same order they were written: time first, then session
     * parameters, then caller phone. Only these three fields are restored. Everything else keeps
     * its default value, and the participant list stays null.
     */
    private VoipSessionConfiguration(Parcel in) {
        mRecipientTime = in.readString();
        // The current thread's context class loader is used to load the parcelable classes.
        mSessionParameters = in.readParcelable(Thread.currentThread().getContextClassLoader());
        mCallerPhoneItem = in.readParcelable(Thread.currentThread().getContextClassLoader());
    }
}
