package com.dormeren.smartms.lib.core.data.sync.item;

import app.util.ListUtils;
import app.async.tasks.SdkConfigurationManager;

import app.di.PreferenceStore;


import android.content.Context;

import com.google.gson.annotations.SerializedName;



import core.CoreConfig;

import core.SdkEnvironment;

import java.util.List;

/**
 * Holds data for contacts sync and subscriberDetails sync response.
 */
public class SubscriberItem {

    /**
     * Picture timestamp value meaning that the picture was not updated.
     */
    public static final long PICTURE_TIMESTAMP_NOT_UPDATED = -1;

    /**
     * The last server side contacts list modification timestamp.
     */
    @SerializedName("CugTimestamp")
    private long mCugTimestamp;

    /**
     * The subscriber MSISDN.
     */
    @SerializedName("Msisdn")
    private String mMsisdn;

    /**
     * The user first name.
     */
    @SerializedName("FirstName")
    private String mFirstName;

    /**
     * The user last name.
     */
    @SerializedName("LastName")
    private String mLastName;

    /**
     * The user email.
     */
    @SerializedName("Email")
    private String mEmail;

    /**
     * The user position.
     */
    @SerializedName("Position")
    private String mPosition;

    /**
     * The user Alias.
     */
    @SerializedName("Alias")
    private String mAlias;

    /**
     * The user groups.
     */
    @SerializedName("Groups")
    private List<Long> mGroups;

    /**
     * Indicates the subscriber's type.
     */
    @SerializedName("Type")
    private String mType;

    /**
     * The supervisory level, used as priority when no priority is set.
     */
    @SerializedName("WTSupervisoryLevel")
    private int mWTSupervisoryLevel = -1;

    /**
     * The object priority
     */
    @SerializedName("Priority")
    private int mPriority = -1;

    /**
     * The availability status of the subscriber.
     */
    @SerializedName("UserAvailability")
    private int mUserAvailability = -1;

    /**
     * Boolean corresponding to the connection status of subscriber represented by this contact
     */
    @SerializedName("UserConnectedStatus")
    private boolean mUserConnectedStatus = true;

    /**
     * The contact type.
     */
    @SerializedName("ContactType")
    private int mContactType = -1;

    /**
     * Boolean determining if the user is a guest.
     */
    @SerializedName("IsGuest")
    private boolean mIsGuest = false;

    /**
     * The subscriber update availability text.
     */
    @SerializedName("UserCustomStatus")
    private String mUserCustomStatus;

    /**
     * The last server side subscriber picture modification timestamp.
     */
    @SerializedName("PictureTimestamp")
    private long mPictureTimestamp;

    /**
     * A value that reflects the subscriber operational position.
     */
    @SerializedName("OperationalStatus")
    private int mOperationalStatus;

    /**
     * The robot type value allows you to manage different robot type subscribers.
     */
    @SerializedName("RobotType")
    private String mRobotType;

    /**
     * Indicates that the subscriber who represents the Guest is reachable or not.
     */
    @SerializedName("IsReachable")
    private boolean mIsReachable;

    /**
     * Defines whether the contact is a Favorite.
     */
    @SerializedName("IsFavorite")
    private boolean mIsFavorite;

    public void setCugTimestamp(long cugTimestamp) {
        mCugTimestamp = cugTimestamp;
    }
    public long getCugTimestamp() {
        return mCugTimestamp;
    }

    public void setMsisdn(String msisdn) {
        mMsisdn = msisdn;
    }
    /**
     * Returns the contact number.
     * Note: Call {@link #isGuest()} to determine if the contact is a guest.
     */
    public String getMsisdn() {
        return mMsisdn;
    }

    public void setFirstName(String firstname) {
        this.mFirstName = firstname;
    }
    public String getFirstName() {
        return mFirstName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }
    public String getLastName() {
        return mLastName;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }
    public String getEmail() {
        return mEmail;
    }

    public void setPosition(String position) {
        this.mPosition = position;
    }
    public String getPosition() {
        return mPosition;
    }

    public void setAlias(String alias) {
        this.mAlias = alias;
    }
    public String getAlias() {
        return mAlias;
    }

    /**
     * The list is copied on the way in, so later changes to the caller's list do not reach this
     * item.
     */
    public void setGroups(List<Long> groups) {
        this.mGroups = ListUtils.copyList(groups);
    }
    /**
     * A copy is returned, so the stored group ids cannot be changed through it.
     */
    public List<Long> getGroups() {
        return ListUtils.copyList(mGroups);
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getType() {
        return mType;
    }

    /**
     * Still stored because getPriority falls back to this level when the priority is -1.
     */
    @Deprecated
    public void setWTSupervisoryLevel(int WTSupervisoryLevel) {
        this.mWTSupervisoryLevel = WTSupervisoryLevel;
    }

    /**
     * This method is deprecated. Instead use {@link #getPriority()}
     */
    @Deprecated
    public int getWTSupervisoryLevel() {
        return mWTSupervisoryLevel;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    /**
     * A priority of -1 means it was not set, so the supervisory level is used. For example,
     * priority -1 with level 3 gives 3. Both start at -1, so the result is -1 when neither was
     * received.
     */
    public int getPriority() {
        int mPriority = this.mPriority;
        return mPriority == -1 ? mWTSupervisoryLevel : mPriority;
    }

    /**
     * The field starts at -1, which stands for an availability that was never received.
     */
    public void setUserAvailability(int userAvailability) {
        this.mUserAvailability = userAvailability;
    }

    public int getUserAvailability() {
        return mUserAvailability;
    }

    /**
     * Defaults to true, so a subscriber is treated as connected when the response leaves this
     * field out.
     */
    public void setUserConnectedStatus(boolean userConnectedStatus) {
        mUserConnectedStatus = userConnectedStatus;
    }

    public boolean getUserConnectedStatus() {
        return mUserConnectedStatus;
    }

    /**
     * The field starts at -1, which stands for a type that was never set.
     */
    public void setContactType(int contactType) {
        this.mContactType = contactType;
    }

    public int getContactType() {
        return mContactType;
    }

    /**
     * Sets if a subscriber is a guest or not.
     * @param isGuest flag
     */
    public void setAsGuest(boolean isGuest) {
        this.mIsGuest = isGuest;
    }

    /**
     * Returns "true" if the contact is a guest.
     */
    public boolean isGuest() {
        return mIsGuest;
    }

    public void setUserCustomStatus(String userCustomStatus) {
        mUserCustomStatus = userCustomStatus;
    }

    public String getUserCustomStatus() {
        return mUserCustomStatus;
    }

    /**
     * The value may be PICTURE_TIMESTAMP_NOT_UPDATED (-1) when the picture was not changed.
     */
    public void setPictureTimestamp(long pictureTimestamp) {
        mPictureTimestamp = pictureTimestamp;
    }

    public long getPictureTimestamp() {
        return mPictureTimestamp;
    }

    public void setOperationalStatus(int availabilityIndex) {
        this.mOperationalStatus = availabilityIndex;
    }

    public int getOperationalStatus() {
        return mOperationalStatus;
    }

    public void setRobotType(String robotType) {
        this.mRobotType = robotType;
    }

    public String getRobotType() {
        return mRobotType;
    }

    public void setUserReachability(boolean isReachable) {
        mIsReachable = isReachable;
    }

    public boolean getUserReachability() {
        return mIsReachable;
    }

    public void setFavorite(boolean favorite) {
        mIsFavorite = favorite;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    /**
     * Returns the stored current FQDN, or the configured default one when none is stored.
     */
    public String getFqdn() {
        CoreConfig sdkState = SdkEnvironment.sdkState;
        PreferenceStore preferences = PreferenceStore.getPreferences(sdkState.context);
        Context context = sdkState.context;
        return preferences.getString("current_fqdn", SdkConfigurationManager.getInstance().getDefaultFqdn(context));
    }
}
