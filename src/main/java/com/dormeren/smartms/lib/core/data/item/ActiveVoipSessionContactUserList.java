/*
 * Holds a VoIP session's participants split by state (attending, left, invited, on hold,
 * reconnecting), each as a PhoneItem list and a matching list of linked-channel strings, plus a
 * group contact set and a group detail map. Setters store what ListUtils.copyList returns for the
 * argument, and most getters build a new ArrayList from the field, so a caller can change such a
 * result without touching this object. Only the ten lists cross a parcel: writeToParcel and the
 * Parcel constructor handle them in one fixed order, five PhoneItem lists then five string lists.
 * The group contact set and detail map are not parcelled, so a rebuilt instance has them empty.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.util.ListUtils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


public class ActiveVoipSessionContactUserList implements Parcelable {

    /**
     * Each list starts empty, but the Parcel constructor replaces it with null when null was
     * written, and the getters turn a null field into an empty list.
     */
    private List<PhoneItem> mSingleAttendingPhoneList = new ArrayList<PhoneItem>();
    private List<PhoneItem> mSingleLeftParticipantPhoneList = new ArrayList<PhoneItem>();
    private List<PhoneItem> mSingleInvitedPhoneList = new ArrayList<PhoneItem>();
    private List<PhoneItem> mSingleOnHoldPhoneList = new ArrayList<PhoneItem>();
    private List<PhoneItem> mSingleReconnectingPhoneList = new ArrayList<PhoneItem>();

    /**
     * The channel lists travel in a different order from the PhoneItem lists: attending, invited,
     * on hold, reconnecting, then left.
     */
    private List<String> mAttendingLinkedChannles = new ArrayList<String>();
    private List<String> mInvitedLinkedChannels = new ArrayList<String>();
    private List<String> mOnHoldLinkedChannels = new ArrayList<String>();
    private List<String> mReconnectingLinkedChannel = new ArrayList<String>();
    private List<String> mLeftParticipantLinkedChannels = new ArrayList<String>();

    /**
     * A HashSet drops contacts that are equal, and getGroupContactList returns them in the set's
     * iteration order, which need not match insertion order.
     */
    private Set<ContactItem> mGroupContactList = new HashSet<ContactItem>();

    /**
     * Raw LongSparseArray with no type argument, so callers must cast what they read from it.
     */
    private LongSparseArray mGroupDetailMap = new LongSparseArray();


    /**
     * Reads in exactly the order writeToParcel writes; swapping any two lines would put data into
     * the wrong list or misread the parcel.
     */
    public ActiveVoipSessionContactUserList(Parcel parcel) {
        this.mSingleAttendingPhoneList = parcel.createTypedArrayList(PhoneItem.CREATOR);
        this.mSingleLeftParticipantPhoneList = parcel.createTypedArrayList(PhoneItem.CREATOR);
        this.mSingleInvitedPhoneList = parcel.createTypedArrayList(PhoneItem.CREATOR);
        this.mSingleOnHoldPhoneList = parcel.createTypedArrayList(PhoneItem.CREATOR);
        this.mSingleReconnectingPhoneList = parcel.createTypedArrayList(PhoneItem.CREATOR);
        this.mAttendingLinkedChannles = parcel.createStringArrayList();
        this.mInvitedLinkedChannels = parcel.createStringArrayList();
        this.mOnHoldLinkedChannels = parcel.createStringArrayList();
        this.mReconnectingLinkedChannel = parcel.createStringArrayList();
        this.mLeftParticipantLinkedChannels = parcel.createStringArrayList();
    }

    /**
     * Returns a new list on each call, empty when the field is null, so callers can modify the
     * result freely.
     */
    public List<String> getAttendingLinkedChannels() {
        if (mAttendingLinkedChannles == null) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(mAttendingLinkedChannles);
    }

    public List<ContactItem> getGroupContactList() {
        if (mGroupContactList == null) {
            return new ArrayList<ContactItem>();
        }
        return new ArrayList<ContactItem>(mGroupContactList);
    }

    /**
     * Unlike the list getters, this returns the stored map itself, so changes made through it
     * change this object; only a null field yields a fresh, detached map.
     */
    public LongSparseArray getGroupDetailMap() {
        return mGroupDetailMap == null ? new LongSparseArray() : mGroupDetailMap;
    }

    public List<String> getInvitedLinkedChannels() {
        if (mInvitedLinkedChannels == null) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(mInvitedLinkedChannels);
    }

    public List<String> getLeftParticipantLinkedChannels() {
        if (mLeftParticipantLinkedChannels == null) {
            return new ArrayList<String>();
        }
        // The non-null path goes through ListUtils.copyList rather than the ArrayList copy
        // constructor used by most other getters.
        return ListUtils.copyList(mLeftParticipantLinkedChannels);
    }

    public List<String> getOnHoldLinkedChannels() {
        if (mOnHoldLinkedChannels == null) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(mOnHoldLinkedChannels);
    }

    public List<String> getReconnectingLinkedChannels() {
        if (mReconnectingLinkedChannel == null) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(mReconnectingLinkedChannel);
    }

    public List<PhoneItem> getSingleAttendingPhoneList() {
        if (mSingleAttendingPhoneList == null) {
            return new ArrayList<PhoneItem>();
        }
        return new ArrayList<PhoneItem>(mSingleAttendingPhoneList);
    }

    public List<PhoneItem> getSingleInvitedPhoneList() {
        if (mSingleInvitedPhoneList == null) {
            return new ArrayList<PhoneItem>();
        }
        return new ArrayList<PhoneItem>(mSingleInvitedPhoneList);
    }

    public List<PhoneItem> getSingleLeftParticipantPhoneList() {
        return ListUtils.copyList(mSingleLeftParticipantPhoneList);
    }

    public List<PhoneItem> getSingleOnHoldPhoneList() {
        if (mSingleOnHoldPhoneList == null) {
            return new ArrayList<PhoneItem>();
        }
        return new ArrayList<PhoneItem>(mSingleOnHoldPhoneList);
    }

    public List<PhoneItem> getSingleReconnectingPhoneList() {
        if (mSingleReconnectingPhoneList == null) {
            return new ArrayList<PhoneItem>();
        }
        return new ArrayList<PhoneItem>( mSingleReconnectingPhoneList);
    }

    /**
     * Each setter stores the result of ListUtils.copyList on the argument, not the argument
     * itself.
     */
    public void setAttendingLinkedChannels(List<String> attendingLinkedChannels) {
        mAttendingLinkedChannles = ListUtils.copyList(attendingLinkedChannels);
    }

    public void setInvitedLinkedChannels(List<String> invitedLinkedChannels) {
        this.mInvitedLinkedChannels =ListUtils.copyList(invitedLinkedChannels);
    }

    public void setLeftParticipantLinkedChannels(List<String> leftParticipantLinkedChannels) {
        mLeftParticipantLinkedChannels = ListUtils.copyList(leftParticipantLinkedChannels);
    }

    public void setOnHoldLinkedChannels(List<String> onHoldLinkedChannels) {
        mOnHoldLinkedChannels = ListUtils.copyList(onHoldLinkedChannels);
    }

    public void setReconnectingLinkedChannels(List<String> reconnectingLinkedChannel) {
        mReconnectingLinkedChannel = ListUtils.copyList(reconnectingLinkedChannel);
    }

    public void setSingleAttendingPhoneList(List<PhoneItem> singleAttendingPhoneList) {
        mSingleAttendingPhoneList = ListUtils.copyList(singleAttendingPhoneList);
    }

    public void setSingleInvitedPhoneList(List<PhoneItem> singleInvitedPhoneList) {
        this.mSingleInvitedPhoneList = ListUtils.copyList(singleInvitedPhoneList);
    }

    public void setSingleLeftParticipantPhoneList(
            List<PhoneItem> singleLeftParticipantPhoneList) {
        mSingleLeftParticipantPhoneList = ListUtils.copyList(singleLeftParticipantPhoneList);
    }

    public void setSingleOnHoldPhoneList(List<PhoneItem> singleOnHoldPhoneList) {
        mSingleOnHoldPhoneList = ListUtils.copyList(singleOnHoldPhoneList);
    }

    public void setSingleReconnectingPhoneList(
            List<PhoneItem> singleReconnectingPhoneList) {
        this.mSingleReconnectingPhoneList = ListUtils.copyList(singleReconnectingPhoneList);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<ActiveVoipSessionContactUserList> CREATOR = new ActiveVoipSessionContactUserListCreator();
    /**
     * Returns 0 because nothing written carries a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the PhoneItem lists as attending, left, invited, on hold, reconnecting, then the
     * channel lists as attending, invited, on hold, reconnecting, left; flags are ignored.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.mSingleAttendingPhoneList);
        dest.writeTypedList(this.mSingleLeftParticipantPhoneList);
        dest.writeTypedList(this.mSingleInvitedPhoneList);
        dest.writeTypedList(this.mSingleOnHoldPhoneList);
        dest.writeTypedList(this.mSingleReconnectingPhoneList);
        dest.writeStringList(this.mAttendingLinkedChannles);
        dest.writeStringList(this.mInvitedLinkedChannels);
        dest.writeStringList(this.mOnHoldLinkedChannels);
        dest.writeStringList(this.mReconnectingLinkedChannel);
        dest.writeStringList(this.mLeftParticipantLinkedChannels);
    }

    /**
     * Every collection starts empty through the field initializers.
     */
    public ActiveVoipSessionContactUserList(){}
}
