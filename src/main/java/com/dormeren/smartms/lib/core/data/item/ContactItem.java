/*
 * Holds one entry of the contact list, either a single contact or a group, as a mutable bundle of
 * identity, display, status, geolocation and channel attributes. An instance is filled in one of
 * three ways: from the current row of a database Cursor, from a Parcel written by writeToParcel,
 * or empty and then through the setters. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order and with the same widths, or every later field is misread.
 * Identity follows mGroup: groups are equal and hash by mGroupId, contacts by mSystemContactId.
 * Name fields pass through SecureString.createSecureString on every read.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.UriBuilderFactory;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;
import com.dormeren.smartms.lib.template.security.SecureString;

import app.provider.ContentProviderHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Implementing Comparator over its own type lets any instance, even an empty one, serve as a
 * comparator that ignores its own fields. Parcelable lets items cross component boundaries through
 * the CREATOR and Parcel constructor pair, and Cloneable backs clone().
 */
public class ContactItem extends Item implements Comparator<ContactItem>, Parcelable, Cloneable {

    /**
     * Contact type codes; mContactType starts at DEFAULT_CONTACT_TYPE (-1) until a row, parcel or
     * setter supplies a value, and isAdminType tests the separate adminType field against
     * MANUALLY_ADDED_CONTACT (1).
     */
    public static final int DEFAULT_CONTACT_TYPE = -1;
    public static final int DEPARTMENT_CONTACT = 0;
    public static final int MANUALLY_ADDED_CONTACT = 1;
    /**
     * Codes for mType, which the cursor constructor reads from the "type_mgm" column; because an
     * int field starts at 0, an item whose column is null keeps MGM_TYPE_NORMAL.
     */
    public static final int MGM_TYPE_NORMAL = 0;
    public static final int MGM_TYPE_MGM = 1;
    /**
     * Both availability and reachability fields start at their UNKNOWN value of -1, but the cursor
     * constructor overwrites them without a null check, so only empty-constructed or setter-built
     * items keep -1 unless a setter changes it.
     */
    public static final int USER_AVAILABILITY_AVAILABLE = 0;
    public static final int USER_AVAILABILITY_BUSY = 1;
    public static final int USER_AVAILABILITY_UNKNOWN = -1;
    public static final int USER_REACHABITLITY_UNKNOWN = -1;
    public static final int GROUP_ALL_GROUP_ID = -1;
    public static final int USER_NOT_REACHABLE = 0;
    public static final int USER_REACHABLE = 1;
    /**
     * mSystemContactId is the identity of a non-group entry in equals, hashCode and compare, and
     * is the last path segment of the photo URI. mPhotoUri is only tested for blankness there and
     * is not itself put into that URI.
     */
    private
    String
            mId,
            mSystemContactId,
            mContactName,
            mNormalizedName,
            mSortKey,
            mPhotoUri,
            mVersion;
    private int mType;
    private List<String> mLocalPhoneIds;
    /**
     * Defaults to 0, so isAdminType is false until a row, parcel or setter supplies 1
     * (MANUALLY_ADDED_CONTACT).
     */
    private int adminType = 0;
    private boolean hidden = false;
    private String
            mStatus,
            mEmail,
            mPosition,
            mFirstName,
            mLastName;

    /**
     * Read from a text column and parsed as a long; it becomes the timestamp segment of the photo
     * URI, so a new timestamp yields a new URI for the same contact.
     */
    private long mPictureTimeStamp;

    private String
            mGroupName;
    /**
     * Identity of a group entry in equals and hashCode; stays 0 when the row's value is null or
     * blank, so groups with no stored id all compare equal.
     */
    private long mGroupId;
    /**
     * Space-separated list of ids, counted by getContactCount; for example "12 40 7" counts as 3.
     */
    private String mContactIds;
    private String mGroupPhoneNumbers;
    /**
     * Chooses the identity rule in equals and hashCode and which level getPriority returns.
     */
    private boolean mGroup;
    private boolean mPushedFromServer;
    private String mCompanyName;
    private String mWebSite;
    private String mRadioChannelName;
    private String mRadioChannelIdentifier;
    /**
     * Returned by getPriority for group entries.
     */
    private long mMultiChannelLevel;
    private int mSubscriberDataStatus;
    private int mUserAvailability = USER_AVAILABILITY_UNKNOWN;
    private boolean mCanDeactivateGeolocation;
    private boolean mGeolocationActivated;
    private boolean mGeolocationDeviceStatus;
    private boolean mInDispatcherRightsList;
    private boolean mOnlyAvailableRecipient;
    /**
     * Returned by getPriority for non-group entries, widened from int to long.
     */
    private int mWTSupervisoryLevel;
    private String
            mLastLocalUpdate,
            mLastServerUpdate;
    private int mUserReachability = USER_REACHABITLITY_UNKNOWN;
    private String mGroupIds;
    private int mOperationalStatus;
    private String mPrearrangedCallGroupId;
    private String mPrearrangedEmergencyCallGroupId;
    private boolean mIsGroupAutomaticConnection = false;
    private boolean mIsGroupDenyTransmission = false;
    private boolean mExternalLinkChannel;
    /**
     * Starts true, and the cursor constructor only changes it when the "user_connected_status"
     * column is non-null, so a null column reads as connected.
     */
    private boolean mIsUserConnected = true;
    private String mPrearrangedAudioConferenceGroupId;
    private boolean mIsGuest;
    private String mAlias;
    private boolean mIsMember;
    /**
     * Stays -1 (DEFAULT_CONTACT_TYPE) when the "contact_type" column is null.
     */
    private int mContactType = DEFAULT_CONTACT_TYPE;
    private boolean mIsFavorite;
    private boolean mIsDenyGroupCommunication = false;
    /**
     * Starts true and only changes when "allow_to_create_channel" is non-null, so a null column
     * means creation is allowed.
     */
    private boolean mAllowToCreateChannel = true;
    private String mMulticastIPAddress;

    /**
     * Android looks up this public static CREATOR field when unparceling a ContactItem; it is what
     * rebuilds items from a Parcel.
     */
    public static final Parcelable.Creator<ContactItem> CREATOR
            = new ContactItemCreator();

    /**
     * Tag passed in the log pair when clone fails.
     */
    private static final String CLASS_NAME = "ContactItem";

    /**
     * Leaves every field at its declared default: ids and names null, numbers 0 except the -1 and
     * true defaults noted on their fields.
     */
    public ContactItem() {
    }

    /**
     * Reads fields in exactly the order, and with exactly the widths, that writeToParcel writes
     * them; reordering or inserting a field in only one of the two methods shifts every later
     * read. A new field must be added at the same position in both.
     */
    public ContactItem(Parcel in) {
        mId = in.readString();
        mSystemContactId = in.readString();
        mContactName = in.readString();
        mNormalizedName = in.readString();
        mSortKey = in.readString();
        mPhotoUri = in.readString();
        mVersion = in.readString();
        mType = in.readInt();
        mLocalPhoneIds = in.createStringArrayList();
        adminType = in.readInt();
        // Early booleans travel as one byte each; any non-zero byte reads as true.
        hidden = in.readByte() == 0 ? false : true;
        mStatus = in.readString();
        mEmail = in.readString();
        mPosition = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mPictureTimeStamp = in.readLong();
        mGroupName = in.readString();
        mGroupId = in.readLong();
        mContactIds = in.readString();
        mGroupPhoneNumbers = in.readString();
        mGroup = in.readByte() == 0 ? false : true;
        mPushedFromServer = in.readByte() == 0 ? false : true;
        mCompanyName = in.readString();
        mWebSite = in.readString();
        mRadioChannelName = in.readString();
        mRadioChannelIdentifier = in.readString();
        mMultiChannelLevel = in.readLong();
        mSubscriberDataStatus = in.readInt();
        mUserAvailability = in.readInt();
        mCanDeactivateGeolocation = in.readByte() == 0 ? false : true;
        mGeolocationActivated = in.readByte() == 0 ? false : true;
        mGeolocationDeviceStatus = in.readByte() == 0 ? false : true;
        mInDispatcherRightsList = in.readByte() == 0 ? false : true;
        mOnlyAvailableRecipient = in.readByte() == 0 ? false : true;
        mWTSupervisoryLevel = in.readInt();
        mLastLocalUpdate = in.readString();
        mLastServerUpdate = in.readString();
        mUserReachability = in.readInt();
        mGroupIds = in.readString();
        mOperationalStatus = in.readInt();
        mPrearrangedCallGroupId = in.readString();
        mPrearrangedEmergencyCallGroupId = in.readString();
        // From here on, booleans travel as ints rather than bytes, and only the value 1 reads as
        // true; writeToParcel uses writeInt for the same fields, so reads stay aligned.
        mIsGroupAutomaticConnection = in.readInt() == 1;
        mIsGroupDenyTransmission = in.readInt() == 1;
        mExternalLinkChannel = in.readInt() == 1;
        mIsUserConnected = in.readInt() == 1;
        mPrearrangedAudioConferenceGroupId = in.readString();
        mIsGuest = in.readInt() == 1;
        mAlias = in.readString();
        mIsMember = in.readInt() == 1;
        mContactType = in.readInt();
        mIsFavorite = in.readInt() == 1;
        mIsDenyGroupCommunication = in.readInt() == 1;
        mAllowToCreateChannel = in.readInt() == 1;
        mMulticastIPAddress = in.readString();
    }

    /**
     * Sets only the system contact id; with mGroup false, this is enough for equals and hashCode
     * to match a full non-group item that has the same id.
     */
    public ContactItem(String systemContactId) {
        mSystemContactId = systemContactId;
    }

    /**
     * Builds an item from the cursor's current row, which the caller must already have positioned.
     * Columns fetched through getColumnIndexOrThrow must be in the projection or the constructor
     * throws IllegalArgumentException. Guarded columns that are null leave the field's declared
     * default in place.
     */
    public ContactItem(Cursor cursor) {
        mId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        mSystemContactId = cursor.getString(cursor.getColumnIndexOrThrow("system_contact_id"));
        // The name is passed through SecureString.createSecureString before it is stored, and
        // getContactName passes the stored value through it again on every read.
        mContactName = SecureString.createSecureString(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
        mNormalizedName = cursor.getString(cursor.getColumnIndexOrThrow("normalized_name"));
        mSortKey = cursor.getString(cursor.getColumnIndexOrThrow("sort_key"));
        mPhotoUri = cursor.getString(cursor.getColumnIndexOrThrow("photo_uri"));
        mVersion = cursor.getString(cursor.getColumnIndexOrThrow("version"));

        // "type_mgm" is required to be present, but a null value leaves mType at 0
        // (MGM_TYPE_NORMAL).
        int indexMgmType = cursor.getColumnIndexOrThrow("type_mgm");
        if (!cursor.isNull(indexMgmType)) {
            mType = cursor.getInt(indexMgmType);
        }

        int indexAdminType = cursor.getColumnIndex("admin");
        if (!cursor.isNull(indexAdminType)) {
            adminType = cursor.getInt(indexAdminType);
        }
        // Only the value 1 marks the contact hidden; 0 or any other integer leaves it visible.
        hidden = cursor.getInt(cursor.getColumnIndex("hidden")) == 1;
        mStatus = cursor.getString(cursor.getColumnIndex("custom_status"));
        mEmail = cursor.getString(cursor.getColumnIndex("email"));
        mGroupPhoneNumbers = cursor.getString(cursor.getColumnIndex("group_phone_numbers"));
        mPosition = cursor.getString(cursor.getColumnIndex("position"));
        mFirstName = cursor.getString(cursor.getColumnIndex("first_name"));
        int indexAlias = cursor.getColumnIndex("alias");
        if (!cursor.isNull(indexAlias)) {
            mAlias = cursor.getString(indexAlias);
        }
        mLastName = cursor.getString(cursor.getColumnIndex("last_name"));
        // Long.parseLong throws NumberFormatException when the stored text is null, empty or not a
        // plain integer, so every row needs a numeric picture_timestamp value.
        mPictureTimeStamp = Long.parseLong(cursor.getString(cursor.getColumnIndex("picture_timestamp")));
        mGroupName = SecureString.createSecureString(cursor.getString(cursor.getColumnIndex("contact_group_name")));

        int indexGroupId = cursor.getColumnIndex("contact_group_id");
        // Both the null check and the blank check must pass before getLong runs, so a null or
        // blank group id leaves mGroupId at 0 and makes such groups equal to each other.
        if (!cursor.isNull(indexGroupId) && !StringUtil.isBlank(cursor.getString(indexGroupId))) {
            mGroupId = cursor.getLong(indexGroupId);
        }

        mContactIds = cursor.getString(cursor.getColumnIndex("contact_ids"));
        mGroup = cursor.getInt(cursor.getColumnIndex("is_group")) == 1;
        mPushedFromServer = 1 == cursor.getInt(cursor.getColumnIndex("is_pushed"));
        mRadioChannelName = cursor.getString(cursor.getColumnIndex("radio_channel_name"));
        // Unlike the channel name just above, the identifier column is required and throws if the
        // projection lacks it.
        mRadioChannelIdentifier = cursor.getString(cursor.getColumnIndexOrThrow("radio_channel_identifier"));

        int indexMultiChannelLevel = cursor.getColumnIndex("channel_level");
        if (!cursor.isNull(indexMultiChannelLevel) && !StringUtil.isBlank(cursor.getString(indexMultiChannelLevel))) {
            mMultiChannelLevel = cursor.getLong(indexMultiChannelLevel);
        }

        mSubscriberDataStatus = cursor.getInt(cursor.getColumnIndex("subscriber_data_status"));
        // Read without a null check, so the value from the row replaces the -1 default given in
        // the field declaration.
        mUserAvailability = cursor.getInt(cursor.getColumnIndex("geolocation_user_availability"));
        mCanDeactivateGeolocation = 1 == cursor.getInt(cursor.getColumnIndex("can_deactivate_geolocation"));
        mGeolocationActivated = 1 == cursor.getInt(cursor.getColumnIndex("geolocation_activated"));
        mGeolocationDeviceStatus = 1 == cursor.getInt(cursor.getColumnIndex("geolocation_device_status"));
        mInDispatcherRightsList = 1 == cursor.getInt(cursor.getColumnIndex("in_dispatcher_rights_list"));

        int indexOnlyAvailableRecipient = cursor.getColumnIndex("available_only_recipient");
        // Converted to true only for 1; a null or blank value leaves the flag false.
        if (!cursor.isNull(indexOnlyAvailableRecipient) && !StringUtil.isBlank(cursor.getString(indexOnlyAvailableRecipient))) {
            mOnlyAvailableRecipient = 1 == cursor.getInt(indexOnlyAvailableRecipient);
        }

        mWTSupervisoryLevel = cursor.getInt(cursor.getColumnIndex("wt_supervisory_level"));

        // Both update columns are required in the projection, yet a null or blank value leaves the
        // field null instead of storing an empty string.
        int indexLastLocalUpdate = cursor.getColumnIndexOrThrow("last_local_update");
        if (!cursor.isNull(indexLastLocalUpdate) && !StringUtil.isBlank(cursor.getString(indexLastLocalUpdate))) {
            mLastLocalUpdate = cursor.getString(indexLastLocalUpdate);
        }

        int indexServerLocalUpdate = cursor.getColumnIndexOrThrow("last_server_update");
        if (!cursor.isNull(indexServerLocalUpdate) && !StringUtil.isBlank(cursor.getString(indexServerLocalUpdate))) {
            mLastServerUpdate = cursor.getString(indexServerLocalUpdate);
        }

        mUserReachability = cursor.getInt(cursor.getColumnIndex("user_reachability"));
        mGroupIds = cursor.getString(cursor.getColumnIndex("group_ids"));

        // A null operational status leaves the field at 0.
        int indexOperationalStatus = cursor.getColumnIndex("contact_operational_status_id");
        if (!cursor.isNull(indexOperationalStatus)) {
            mOperationalStatus = cursor.getInt(indexOperationalStatus);
        }

        int indexPrearrangedCallGroupId = cursor.getColumnIndex("prearranged_call_group_id");
        if(!cursor.isNull(indexPrearrangedCallGroupId)) {
            mPrearrangedCallGroupId = cursor.getString(indexPrearrangedCallGroupId);
        }

        int indexEmergencyCallGroupId = cursor.getColumnIndex("prearranged_emergency_call_group_id");
        if (!cursor.isNull(indexEmergencyCallGroupId)) {
            mPrearrangedEmergencyCallGroupId = cursor.getString(indexEmergencyCallGroupId);
        }

        // These three flag columns are required; a null value keeps the flag false and only 1 sets
        // it true.
        int indexGroupAutoConnection = cursor.getColumnIndexOrThrow("group_auto_connection");
        if (!cursor.isNull(indexGroupAutoConnection)) {
            mIsGroupAutomaticConnection = cursor.getInt(indexGroupAutoConnection) == 1;
        }

        int indexGroupDenyTransmission = cursor.getColumnIndexOrThrow("group_deny_transmission");
        if (!cursor.isNull(indexGroupDenyTransmission)) {
            mIsGroupDenyTransmission = cursor.getInt(indexGroupDenyTransmission) == 1;
        }

        int indexExternalLinkChannel = cursor.getColumnIndexOrThrow("external_link_channel");
        if (!cursor.isNull(indexExternalLinkChannel)) {
            mExternalLinkChannel = cursor.getInt(indexExternalLinkChannel) == 1;
        }

        // A null value keeps the connected default of true rather than reading false.
        int indexIsUserConnected = cursor.getColumnIndex("user_connected_status");
        if (!cursor.isNull(indexIsUserConnected)) {
            mIsUserConnected = cursor.getInt(indexIsUserConnected) == 1;
        }

        int indexPrearrangedAudioConferenceGroupId = cursor.getColumnIndex("prearranged_audio_conference_group_id");
        if(!cursor.isNull(indexPrearrangedAudioConferenceGroupId)) {
            mPrearrangedAudioConferenceGroupId = cursor.getString(indexPrearrangedAudioConferenceGroupId);
        }

        int indexIsGuest = cursor.getColumnIndex("is_guest");
        if (!cursor.isNull(indexIsGuest)) {
            mIsGuest = cursor.getInt(indexIsGuest) == 1;
        }

        int indexIsMember = cursor.getColumnIndex("is_member");
        if (!cursor.isNull(indexIsMember)) {
            mIsMember = cursor.getInt(indexIsMember) == 1;
        }

        // A null contact type keeps DEFAULT_CONTACT_TYPE (-1).
        int indexContactType = cursor.getColumnIndex("contact_type");
        if (!cursor.isNull(indexContactType)) {
            mContactType = cursor.getInt(indexContactType);
        }

        int indexIsFavorite = cursor.getColumnIndex("is_favorite");
        if (!cursor.isNull(indexIsFavorite)) {
            mIsFavorite = cursor.getInt(indexIsFavorite) == 1;
        }

        int indexIsGroupDenyCommunication = cursor.getColumnIndex("deny_group_communication");
        if (!cursor.isNull(indexIsGroupDenyCommunication)) {
            mIsDenyGroupCommunication = cursor.getInt(indexIsGroupDenyCommunication) == 1;
        }

        // A null value keeps the permissive default of true.
        int indexAllowToCreateChannel = cursor.getColumnIndex("allow_to_create_channel");
        if (!cursor.isNull(indexAllowToCreateChannel)) {
            mAllowToCreateChannel = cursor.getInt(indexAllowToCreateChannel) == 1;
        }

        int indexMulticastIPAddress = cursor.getColumnIndex("multicast_ip_address");
        if(!cursor.isNull(indexMulticastIPAddress)) {
            mMulticastIPAddress = cursor.getString(indexMulticastIPAddress);
        }
    }

    public String getId() {
        return mId;
    }

    public void _setId(String id) {
        mId = id;
    }

    public String getSystemContactId() {
        return mSystemContactId;
    }

    /**
     * Changing the system contact id changes equals and hashCode for non-group items, so do not
     * call this while the item is a key in a hash-based set or map.
     */
    public void _setSystemContactId(String systemContactId) {
        mSystemContactId = systemContactId;
    }

    /**
     * Returns the stored name through SecureString.createSecureString on each call; toString uses
     * this getter, as it does for first, last and group names, rather than the raw fields.
     */
    public String getContactName() {
        return SecureString.createSecureString(mContactName);
    }

    public void _setContactName(final String contactName) {
        mContactName = contactName;
    }

    public String getNormalizedName() {
        return mNormalizedName;
    }

    public void _setNormalizedName(final String normalizedName) {
        mNormalizedName = normalizedName;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public void _setSortKey(final String sort) {
        mSortKey = sort;
    }

    public String getPhotoUri() {
        return mPhotoUri;
    }

    public void _setPhotoUri(String photoUri) {
        mPhotoUri = photoUri;
    }

    public String getVersion() {
        return mVersion;
    }

    public void _setVersion(String version) {
        mVersion = version;
    }

    public void _setType(int type) {
        mType = type;
    }

    public void _setExternalLinkChannel(boolean externalLinkChannel) {
        mExternalLinkChannel = externalLinkChannel;
    }

    public void _setLastLocalUpdate(String lastLocalUpdate) {
        mLastLocalUpdate = lastLocalUpdate;
    }

    public void _setStatus(String status) {
        mStatus = status;
    }

    public void _setEmail(String email) {
        mEmail = email;
    }

    public void _setPosition(String position) {
        mPosition = position;
    }

    public void _setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void _setLastName(String lastName) {
        mLastName = lastName;
    }

    /**
     * The timestamp is a path segment of getContactPhotoUri, so changing it changes the returned
     * URI.
     */
    public void _setPictureTimeStamp(long pictureTimeStamp) {
        mPictureTimeStamp = pictureTimeStamp;
    }

    public void _setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public long getGroupId() {
        return mGroupId;
    }

    /**
     * For group entries this id is the whole identity in equals and hashCode; do not change it
     * while the item sits in a hash-based collection.
     */
    public void _setGroupId(long groupId) {
        mGroupId = groupId;
    }

    public String getContactIds() {
        return mContactIds;
    }

    /**
     * getContactCount expects the ids separated by single spaces.
     */
    public void _setContactIds(String contactIds) {
        mContactIds = contactIds;
    }

    /**
     * Counts ids by splitting mContactIds on spaces; a null or blank string gives 0, and "5 9"
     * gives 2.
     */
    public int getContactCount() {
        if(StringUtil.isBlank(mContactIds)) return 0;
        final ArrayList<String> contactIds = StringUtil.splitToList(mContactIds, " ");
        // splitToList's result is checked for null, and a null result also counts as 0.
        if(contactIds == null) return 0;
        return contactIds.size();
    }

    public String getGroupPhoneNumbers() {
        return mGroupPhoneNumbers;
    }

    public void _setGroupPhoneNumbers(String groupPhoneNumbers) {
        this.mGroupPhoneNumbers = groupPhoneNumbers;
    }

    /**
     * Flipping this switches the item between group identity (mGroupId) and contact identity
     * (mSystemContactId), which changes equals, hashCode and getPriority at once.
     */
    public void _setGroup(boolean group) {
        mGroup = group;
    }

    public void _setPushedFromServer(boolean pushedFromServer) {
        mPushedFromServer = pushedFromServer;
    }

    public void _setUserAvailability(int userAvailability) {
        mUserAvailability = userAvailability;
    }

    public void _setUserReachability(int userReachability) {
        mUserReachability = userReachability;
    }

    public void _setLastServerUpdate(String lastServerUpdate) {
        mLastServerUpdate = lastServerUpdate;
    }

    public void _setWTSupervisoryLevel(int level) {
        mWTSupervisoryLevel = level;
    }

    public void _setOnlyAvailableRecipientEnabled(boolean onlyAvailableRecipient) {
        mOnlyAvailableRecipient = onlyAvailableRecipient;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void _setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public void _setWebSite(String webSite) {
        mWebSite = webSite;
    }

    public String getRadioChannelName() {
        return mRadioChannelName;
    }

    public void _setRadioChannelName(String radioChannelName) {
        mRadioChannelName = radioChannelName;
    }

    public String getRadioChannelIdentifier() {
        return mRadioChannelIdentifier;
    }

    public void _setRadioChannelIdentifier(String radioChannelIdentifier) {
        mRadioChannelIdentifier = radioChannelIdentifier;
    }

    @Deprecated
    public long getMultiChannelLevel() {
        return mMultiChannelLevel;
    }

    @Deprecated
    public void _setMultiChannelLevel(final long multiChannelLevel) {
        mMultiChannelLevel = multiChannelLevel;
    }

    /**
     * @return the multi channel level for a group, the WT supervisory level otherwise
     */
    public long getPriority() {
        // For example, a group with mMultiChannelLevel 3 returns 3, while a non-group with
        // mWTSupervisoryLevel 5 returns 5 no matter what mMultiChannelLevel holds.
        if(isGroup()){
            return mMultiChannelLevel;
        }else{
            return mWTSupervisoryLevel;
        }
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPosition() {
        return mPosition;
    }

    public String getFirstName() {
        return SecureString.createSecureString(mFirstName);
    }

    public String getLastName() {
        return SecureString.createSecureString(mLastName);
    }

    public String getStatus() {
        return mStatus;
    }

    public long getPictureTimeStamp() {
        return mPictureTimeStamp;
    }

    public int getType() {
        return mType;
    }

    public String getGroupName() {
        return SecureString.createSecureString(mGroupName);
    }

    public boolean isGroup() {
        return mGroup;
    }

    public boolean isPushedFromServer() {
        return mPushedFromServer;
    }

    /**
     * @return a content uri of the profile picture, or null if there is no photo
     */
    public Uri getContactPhotoUri() {
        // mPhotoUri only decides whether a URI is built; the URI itself is derived from the
        // picture timestamp and the system contact id.
        Uri photoUri = null;
        if (!StringUtil.isBlank(mPhotoUri)) {
            // String.valueOf on a long always produces digits, for example "1500", or "0" when the
            // timestamp was never set.
            String pictureTimestamp = String.valueOf(mPictureTimeStamp);
            String systemContactId = mSystemContactId;
            photoUri = UriBuilderFactory.createSchemeBuilder(ContentResolver.SCHEME_CONTENT)
                    .authority(ContentProviderHelper.authority)
                    .appendPath("profile")
                    .appendPath(StringUtil.isBlank(pictureTimestamp) ? "0" : pictureTimestamp)
                    .appendPath(systemContactId).build();
        }
        return photoUri;
    }

    public String getWebSite() {
        return mWebSite;
    }

    // Overridden [

    @Override
    public boolean equals(final Object o) {
        // self check
        if (this == o) {
            return true;
        }
        // null check
        if (o == null) {
            return false;
        }
        // type check and cast
        if (getClass() != o.getClass()) {
            return false;
        }

        // Two groups compare by group id and two contacts compare by system contact id. A group
        // never equals a contact.
        try {
            final ContactItem item = (ContactItem) o;
            // value comparison
            if (mGroup == item.mGroup) {
                // Two non-group contacts compare by system contact id, and two null ids match.
                if (!mGroup) {
                    return mSystemContactId != null ? mSystemContactId.equals(item.mSystemContactId)
                            : item.mSystemContactId == null;
                }
                // Group ids are compared as primitive longs, so two groups whose ids were never
                // set, both 0, are equal.
                return mGroupId == item.mGroupId;
            } else {
                return false;
            }

        } catch (ClassCastException cce) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Groups hash their group id. Other entries hash the system contact id, and a null id
        // hashes to 0.
        if (mGroup) {
            // Folds the 64-bit id into 32 bits by XORing its high and low halves; id 5 hashes to
            // 5, and id 4294967296 (2^32) hashes to 1.
            return (int) (mGroupId ^ (mGroupId >>> 32));
        }
        return mSystemContactId != null ? mSystemContactId.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Names are printed through their SecureString getters, so the output matches what callers
        // of getContactName, getFirstName, getLastName and getGroupName see.
        return "ContactItem" + "{" +
                "mId='" + mId + "'" +
                ", mSystemContactId='" + mSystemContactId + "'" +
                ", mContactName='" + getContactName() + "'" +
                ", mNormalizedName='" + mNormalizedName + "'" +
                ", mSort='" + mSortKey + "'" +
                ", mPhotoUri='" + mPhotoUri + "'" +
                ", mVersion='" + mVersion + "'" +
                ", mType=" + mType +
                ", mLocalPhoneIds=" + mLocalPhoneIds +
                ", adminType=" + adminType +
                ", hidden=" + hidden +
                ", mStatus='" + mStatus + "'" +
                ", mEmail='" + mEmail + "'" +
                ", mPosition='" + mPosition + "'" +
                ", mFirstName='" + getFirstName() + "'" +
                ", mLastName='" + getLastName() + "'" +
                ", mPictureTimeStamp=" + mPictureTimeStamp +
                ", mGroupName='" + getGroupName() + "'" +
                ", mGroupId=" + mGroupId +
                ", mContactIds='" + mContactIds + "'" + mGroupIds + "'" +
                ", mGroupPhoneNumbers='" + mGroupPhoneNumbers + "'" +
                ", mGroup=" + mGroup +
                ", mPushedFromServer=" + mPushedFromServer +
                ", mCompanyName='" + mCompanyName + "'" +
                ", mWebSite='" + mWebSite + "'" +
                ", mRadioChannelName='" + mRadioChannelName + "'" +
                ", mRadioChannelIdentifier='" + mRadioChannelIdentifier + "'" +
                ", mMultiChannelLevel=" + mMultiChannelLevel +
                ", mSubscriberDataStatus=" + mSubscriberDataStatus +
                ", mUserAvailability=" + mUserAvailability +
                ", mCanDeactivateGeolocation=" + mCanDeactivateGeolocation +
                ", mGeolocationActivated=" + mGeolocationActivated +
                ", mGeolocationDeviceStatus=" + mGeolocationDeviceStatus +
                ", mInDispatcherRightsList=" + mInDispatcherRightsList +
                ", mOnlyAvailableRecipient=" + mOnlyAvailableRecipient +
                ", mWTSupervisoryLevel=" + mWTSupervisoryLevel +
                ", mLastLocalUpdate='" + mLastLocalUpdate + "'" +
                ", mLastServerUpdate='" + mLastServerUpdate + "'" +
                ", mUserReachability='" + mUserReachability + "'" +
                ", mOperationalStatus='" + mOperationalStatus +
                ", mPrearrangedCallGroupId='" + mPrearrangedCallGroupId +
                ", mPrearrangedAudioConferenceGroupId='" + mPrearrangedAudioConferenceGroupId +
                ", mPrearrangedEmergencyCallGroupId='" + mPrearrangedEmergencyCallGroupId +
                ", mIsGroupAutomaticConnection='" + mIsGroupAutomaticConnection +
                ", mIsGroupDenyTransmission='" + mIsGroupDenyTransmission +
                ", mExternalLinkChannel='" + mExternalLinkChannel +
                ", mIsUserConnected='" + mIsUserConnected +
                ", mIsGuest='" + mIsGuest +
                ", mAlias='" + mAlias +
                ", mIsMember='" + mIsMember +
                ", mIsFavorite='" + mIsFavorite +
                ", mContactType='" + mContactType +
                ", mIsGroupDenyCommunication='" + mIsDenyGroupCommunication +
                ", mAllowToCreateChannel='" + mAllowToCreateChannel +
                "}";
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must write fields in the same order and with the same widths that the Parcel constructor
        // reads them; the two methods form one format.
        dest.writeString(mId);
        dest.writeString(mSystemContactId);
        dest.writeString(mContactName);
        dest.writeString(mNormalizedName);
        dest.writeString(mSortKey);
        dest.writeString(mPhotoUri);
        dest.writeString(mVersion);
        dest.writeInt(mType);
        dest.writeStringList(mLocalPhoneIds);
        dest.writeInt(adminType);
        // Early booleans are written as one byte, 1 or 0, matching readByte in the Parcel
        // constructor.
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeString(mStatus);
        dest.writeString(mEmail);
        dest.writeString(mPosition);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeLong(mPictureTimeStamp);
        dest.writeString(mGroupName);
        dest.writeLong(mGroupId);
        dest.writeString(mContactIds);
        dest.writeString(mGroupPhoneNumbers);
        dest.writeByte((byte) (mGroup ? 1 : 0));
        dest.writeByte((byte) (mPushedFromServer ? 1 : 0));
        dest.writeString(mCompanyName);
        dest.writeString(mWebSite);
        dest.writeString(mRadioChannelName);
        dest.writeString(mRadioChannelIdentifier);
        dest.writeLong(mMultiChannelLevel);
        dest.writeInt(mSubscriberDataStatus);
        dest.writeInt(mUserAvailability);
        dest.writeByte((byte) (mCanDeactivateGeolocation ? 1 : 0));
        dest.writeByte((byte) (mGeolocationActivated ? 1 : 0));
        dest.writeByte((byte) (mGeolocationDeviceStatus ? 1 : 0));
        dest.writeByte((byte) (mInDispatcherRightsList ? 1 : 0));
        dest.writeByte((byte) (mOnlyAvailableRecipient ? 1 : 0));
        dest.writeInt(mWTSupervisoryLevel);
        dest.writeString(mLastLocalUpdate);
        dest.writeString(mLastServerUpdate);
        dest.writeInt(mUserReachability);
        dest.writeString(mGroupIds);
        dest.writeInt(mOperationalStatus);
        dest.writeString(mPrearrangedCallGroupId);
        dest.writeString(mPrearrangedEmergencyCallGroupId);
        // From here on booleans are written as ints, 1 or 0, matching the readInt checks against 1
        // in the Parcel constructor.
        dest.writeInt(mIsGroupAutomaticConnection ? 1 : 0);
        dest.writeInt(mIsGroupDenyTransmission ? 1 : 0);
        dest.writeInt(mExternalLinkChannel ? 1 : 0);
        dest.writeInt(mIsUserConnected ? 1 : 0);
        dest.writeString(mPrearrangedAudioConferenceGroupId);
        dest.writeInt(mIsGuest ? 1 : 0);
        dest.writeString(mAlias);
        dest.writeInt(mIsMember ? 1 : 0);
        dest.writeInt(mContactType);
        dest.writeInt(mIsFavorite ? 1 : 0);
        dest.writeInt(mIsDenyGroupCommunication ? 1 : 0);
        dest.writeInt(mAllowToCreateChannel ? 1 : 0);
        dest.writeString(mMulticastIPAddress);
    }

    @Override
    public ContactItem clone() {
        ContactItem clone = null;
        try {
            // Copies the item through super.clone(); the result is cast back to ContactItem so
            // callers need no cast.
            clone = (ContactItem) super.clone();
        } catch (CloneNotSupportedException cnse) {
            // On CloneNotSupportedException the error is logged and null is returned, so callers
            // receive null rather than an exception.
            Logger.e(Pair.create(CLASS_NAME, "clone"), cnse, "CONTACT", "Error!");
        }

        return clone;
    }

    @Override
    public int compare(ContactItem object1, ContactItem object2) {
        // Both ids are parsed as longs; a null or non-numeric system contact id throws
        // NumberFormatException, and group items are ordered by this id too, not by group id.
        long lOne = Long.parseLong(object1.getSystemContactId());
        long lTwo = Long.parseLong(object2.getSystemContactId());

        // Orders ascending by numeric value: ids "9" and "10" give 9 - 10 = -1, so "9" sorts
        // before "10", unlike string order.
        return (int) (lOne - lTwo);
    }
    // Overridden ]

    public int getUserReachability() {
        return mUserReachability;
    }

    public int getUserAvailability() {
        return mUserAvailability;
    }

    public boolean canDeactivateGeolocation() {
        return mCanDeactivateGeolocation;
    }

    public boolean isGeolocationActivated() {
        return mGeolocationActivated;
    }

    public boolean isGeolocationDeviceStatusEnabled() {
        return mGeolocationDeviceStatus;
    }

    public boolean isInDispatcherRightsList() {
        return mInDispatcherRightsList;
    }

    public boolean isOnlyAvailableRecipientEnabled() {
        return mOnlyAvailableRecipient;
    }

    @Deprecated
    public int getWTSupervisoryLevel() {
        return mWTSupervisoryLevel;
    }

    public String getLastLocalUpdate() {
        return mLastLocalUpdate;
    }

    public String getLastServerUpdate() {
        return mLastServerUpdate;
    }

    public int getSubscriberDataStatus() {
        return mSubscriberDataStatus;
    }

    /**
     * Set the hidden value true to make this contact hidden or false otherwise.
     *
     * @param hidden ;
     */
    public void _setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * True only when set by _setHidden, by a parcel byte, or by a "hidden" column equal to 1.
     */
    public boolean isHidden() {
        return hidden;
    }

    public int getAdminType() {
        return adminType;
    }

    public boolean isAdminType() {
        // Only the value 1 (MANUALLY_ADDED_CONTACT) counts; 0, the default, and any other code
        // give false.
        return adminType == MANUALLY_ADDED_CONTACT;
    }

    /**
     * Set the admin type
     */
    public void _setAdminType(final int adminType) {
        this.adminType = adminType;
    }

    public String getGroupIds() {
        return mGroupIds;
    }

    public void _setGroupIds(final String groupIds) {
        this.mGroupIds = groupIds;
    }

    /**
     * 0 when the row's "contact_operational_status_id" was null or the item was built empty.
     */
    public int getOperationalStatus() {
        return mOperationalStatus;
    }

    public void _setOperationalStatus(final int operationalStatus) {
        this.mOperationalStatus = operationalStatus;
    }

    public String getPrearrangedCallGroupId() {
        return mPrearrangedCallGroupId;
    }

    public void _setPrearrangedCallGroupId(String prearrangedCallGroupId) {
        this.mPrearrangedCallGroupId = prearrangedCallGroupId;
    }

    public String getPrearrangedAudioConferenceGroupId() {
        return mPrearrangedAudioConferenceGroupId;
    }

    public void _setPrearrangedAudioConferenceGroupId(String prearrangedAudioConferenceGroupId) {
        this.mPrearrangedAudioConferenceGroupId = prearrangedAudioConferenceGroupId;
    }

    public String getPrearrangedEmergencyCallGroupId() {
        return mPrearrangedEmergencyCallGroupId;
    }

    public void _setPrearrangedEmergencyCallGroupId(String prearrangedEmergencyCallGroupId) {
        this.mPrearrangedEmergencyCallGroupId = prearrangedEmergencyCallGroupId;
    }

    public boolean isGroupAutomaticConnection() {
        return mIsGroupAutomaticConnection;
    }

    public boolean isGroupDenyTransmission() {
        return mIsGroupDenyTransmission;
    }

    public boolean isExternalLinkChannel() {
        return mExternalLinkChannel;
    }

    public void setGroupAutomaticConnection(boolean groupAutomaticConnection) {
        mIsGroupAutomaticConnection = groupAutomaticConnection;
    }

    public void setGroupDenyTransmission(boolean groupDenyTransmission) {
        mIsGroupDenyTransmission = groupDenyTransmission;
    }

    public boolean isUserConnected() {
        return mIsUserConnected;
    }

    /**
     * Set the user connection status
     */
    public void _setUserConnected(boolean userConnected) {
        mIsUserConnected = userConnected;
    }

    public boolean isGuest() {
        return mIsGuest;
    }

    /**
     * Set whether the contact is a guest or not
     *
     * @param isGuest ;
     */
    public void _setAsGuest(final boolean isGuest) {
        this.mIsGuest = isGuest;
    }

    public String getAlias() {
        return mAlias;
    }

    /**
     * Set the contact Alias
     *
     * @param mAlias ;
     */
    public void _setAlias(String mAlias) {
        this.mAlias = mAlias;
    }

    public boolean isMember() {
        return mIsMember;
    }

    public void setMember(boolean member) {
        mIsMember = member;
    }

    public int getContactType() {
        return mContactType;
    }

    public void setContactType(int contactType) {
        mContactType = contactType;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setFavorite(boolean favorite) {
        mIsFavorite = favorite;
    }

    public boolean isDenyGroupCommunication() {
        return mIsDenyGroupCommunication;
    }

    public void setDenyGroupCommunication(boolean denyGroupCommunication) {
        mIsDenyGroupCommunication = denyGroupCommunication;
    }

    public boolean isAllowToCreateChannel() {
        return mAllowToCreateChannel;
    }

    public void setAllowToCreateChannel(boolean allowToCreateChannel) {
        mAllowToCreateChannel = allowToCreateChannel;
    }

    public String getMulticastIPAddress() {
        return mMulticastIPAddress;
    }

    /**
     * Stored as given; the cursor constructor fills it from "multicast_ip_address" only when that
     * column is non-null, and it travels last in the parcel.
     */
    public void setMulticastIPAddress(String multicastIPAddress) {
        mMulticastIPAddress = multicastIPAddress;
    }
}
