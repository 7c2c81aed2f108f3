package com.dormeren.smartms.lib.core.data.sync.item;

import app.util.ListUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds data retrieved from contacts sync response.
 */
public class GroupItem {

    /**
     * The last server side contacts list modification timestamp.
     */
    @SerializedName("CugTimestamp")
    private long mCugTimestamp;

    /**
     * The object id.
     */
    @SerializedName("GroupId")
    private long mGroupId;

    /**
     * The object name.
     */
    @SerializedName("Name")
    private String mName;

    /**
     * Defines whether the associated group is allowed to send/receive calls and messages.
     */
    @SerializedName("GroupDenyCommunication")
    private boolean mGroupDenyCommunication;

    /**
     * Indicated if the subscriber belongs to the group.
     */
    @SerializedName("Member")
    private Boolean mMember;

    /**
     * Indicated whether a user is allowed to create channels.
     */
    @SerializedName("GroupCreateChannel")
    private boolean mAllowToCreateChannel = true;

    /**
     * Indicates whether the associated subscriber/group's transmission are allowed or not.<br/>
     * A {@code false} value means there is no such restriction.
     */
    @SerializedName("GroupDenyTransmission")
    private boolean mGroupDenyTransmission;

    /**
     * Indicates whether the associated subscriber/group should automatically connected.
     */
    @SerializedName("GroupAutomaticConnection")
    private boolean mGroupAutomaticConnection;

    /**
     * Defines whether the contact belongs to the favorites list of the communicating subscriber.
     */
    @SerializedName("IsFavorite")
    private boolean mIsFavorite;

    /**
     * A multicast IP defined when the group communicates through a multicast radio network.
     */
    @SerializedName("MulticastIpAddress")
    private String mMulticastIPAddress;


    /**
     * A radio identifier defined when the group communicates through a multicast radio network.
     */
    @SerializedName("RadioChannelIdentifier")
    private String mRadioChannelIdentifier;

    /**
     * The name of the external link channel when the group is external and have a radio network
     * identifier.
     */
    @SerializedName("RadioChannelName")
    private String mRadioChannelName;

    /**
     * When set to true, this field indicates that the group is external and have a radio network
     * identifier.
     */
    @SerializedName("ExternalLinkChannel")
    private boolean mExternalLinkChannel;

    /**
     * The contact type that can be alias / group.
     */
    @SerializedName("ContactType")
    private int mContactType = -1;

    /**
     * The object priority
     */
    @SerializedName("Priority")
    private int mPriority;

    /**
     * The MultiChannel level, used as priority when no priority is set.
     */
    @SerializedName("MultiChannelLevel")
    private long mMultiChannelLevel;

    /**
     * Indicates whether the group automatic connection is allowed or not.<br/>
     * A {@code false} value means there is no such restriction.
     */
    @SerializedName("ExceptionAutomaticConnection")
    private boolean mExceptionAutomaticConnection;

    /**
     * If <i>true</i>, the channel can be displayed only in the reception group list.
     */
    @SerializedName("AvailableOnlyReception")
    private boolean mAvailableOnlyReception;


    /**
     * Indicates whether the group is exempt from the transmission restriction.
     */
    @SerializedName("ExceptionDenyTransmission")
    private boolean mExceptionDenyTransmission;

    /**
     * Hold groups ids
     */
    @SerializedName("Groups")
    private List<Long> mGroups;

    /**
     * The object members.
     */
    @SerializedName("Members")
    private List<SubscriberItem> mMembers;

    /**
     * Hold child groups items
     */
    @SerializedName("ChildGroups")
    private List<GroupItem> mChildGroups;

    public void setAvailableOnlyReception(boolean availableOnlyReception) {
        mAvailableOnlyReception = availableOnlyReception;
    }
    public boolean getAvailableOnlyReception() {
        return mAvailableOnlyReception;
    }

    /**
     * The list is copied on the way in, so later changes to the caller's list do not reach this
     * item.
     */
    public void setchildGroups(List<GroupItem> childGroups) {
        this.mChildGroups =  ListUtils.copyList(childGroups);
    }
    /**
     * A copy is returned, so changing the result leaves the stored child groups as they were.
     */
    public List<GroupItem> getChildGroups() {
        return ListUtils.copyList(mChildGroups);
    }

    /**
     * The ids are copied on the way in; the caller keeps its own list.
     */
    public void setGroups(List<Long> groups) {
        this.mGroups =  ListUtils.copyList(groups);
    }
    /**
     * A copy is returned, so callers cannot edit the stored group ids through it.
     */
    public List<Long> getGroups() {
        return ListUtils.copyList(mGroups);
    }

    public void setExceptionAutomaticConnection(boolean exceptionAutomaticConnection) {
        this.mExceptionAutomaticConnection = exceptionAutomaticConnection;
    }
    public boolean isExceptionAutomaticConnection() {
        return mExceptionAutomaticConnection;
    }

    public void setExceptionDenyTransmission(boolean exceptionDenyTransmission) {
        this.mExceptionDenyTransmission = exceptionDenyTransmission;
    }
    public boolean isExceptionDenyTransmission() {
        return mExceptionDenyTransmission;
    }

    public void setCugTimestamp(long cugTimestamp) {
        mCugTimestamp = cugTimestamp;
    }
    public long getCugTimestamp() {
        return mCugTimestamp;
    }

    public void setGroupId(long groupId) {
        mGroupId = groupId;
    }
    public long getGroupId() {
        return mGroupId;
    }

    public void setName(String name) {
        mName= name;
    }
    public String getName() {
        return mName;
    }

    public boolean isGroupDenyCommunication() {
        return mGroupDenyCommunication;
    }

    /**
     * The field is a boxed Boolean, so it stays null until this is called or the response carries
     * "Member"; getMember can return null.
     */
    public void setMember(boolean member) {
        mMember = member;
    }
    /**
     * Callers must handle null, which means the response did not say whether the subscriber
     * belongs to the group.
     */
    public Boolean getMember() {
        return mMember;
    }

    /**
     * Defaults to true when the response has no "GroupCreateChannel" field, provided the
     * deserializer keeps field initializers.
     */
    public boolean allowToCreateChannel() {
        return mAllowToCreateChannel;
    }

    public void setGroupDenyTransmission(boolean groupDenyTransmission) {
        mGroupDenyTransmission = groupDenyTransmission;
    }
    public boolean isGroupDenyTransmission() {
        return mGroupDenyTransmission;
    }

    public void setGroupAutomaticConnection(boolean groupAutomaticConnection) {
        mGroupAutomaticConnection = groupAutomaticConnection;
    }
    public boolean isGroupAutomaticConnection() {
        return mGroupAutomaticConnection;
    }

    public void setFavorite(boolean favorite) {
        mIsFavorite = favorite;
    }
    public boolean isFavorite() {
        return mIsFavorite;
    }

    public String getMulticastIPAddress() {
        return mMulticastIPAddress;
    }

    public String getRadioChannelIdentifier() {
        return mRadioChannelIdentifier;
    }

    public String getRadioChannelName() {
        return mRadioChannelName;
    }

    public void setExternalLinkChannel(boolean externalLinkChannel) {
        mExternalLinkChannel = externalLinkChannel;
    }
    public boolean isExternalLinkChannel() {
        return mExternalLinkChannel;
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

    public void setPriority(int priority) {
        this.mPriority = priority;
    }
    /**
     * A priority of -1 falls back to the multichannel level, so a group with priority -1 and level
     * 5 reports 5. Any other priority, 0 included, is returned as it is. The field starts at 0, so
     * the fallback only happens when -1 is set or received.
     */
    public long getPriority() {
        int mPriority = this.mPriority;
        if (mPriority == -1) {
            return mMultiChannelLevel;
        }
        return mPriority;
    }

    /**
     * Still stored because getPriority reads this value whenever the priority is -1.
     */
    @Deprecated
    public void setMultiChannelLevel(long multiChannelLevel) {
        this.mMultiChannelLevel = multiChannelLevel;
    }
    /**
     * This method is deprecated. Instead use {@link #getPriority()}
     */
    @Deprecated
    public long getMultiChannelLevel() {
        return mMultiChannelLevel;
    }

    /**
     * A copy is returned; members have no setter and come only from deserialization.
     */
    public List<SubscriberItem> getMembers() {
        return ListUtils.copyList(mMembers);
    }

    /**
     * Only some fields are printed; radio, priority and list fields are left out.
     */
    @Override
    public String toString() {
        return "GroupItem{" +
                "mCugTimestamp=" + mCugTimestamp +
                ", mGroupId=" + mGroupId +
                ", mName='" + mName + '\'' +
                ", mMember=" + mMember +
                ", mGroupDenyCommunication=" + mGroupDenyCommunication +
                ", mAllowToCreateChannel=" + mAllowToCreateChannel +
                ", mGroupDenyTransmission=" + mGroupDenyTransmission +
                ", mExceptionAutomaticConnection=" + mExceptionAutomaticConnection +
                ", mIsFavorite=" + mIsFavorite +
                ", mContactType=" + mContactType +
                ", mMulticastIPAddress=" + mMulticastIPAddress +
                '}';
    }
}
