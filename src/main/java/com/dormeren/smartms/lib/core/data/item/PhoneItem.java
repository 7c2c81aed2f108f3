/*
 * Holds one phone-number record together with its contact link, device and role data, and its last
 * reported geolocation and status values. An instance is built in one of four ways: from a
 * database row through a Cursor, from an Android Parcel, by copying another item, or empty and
 * then filled through the setters. writeToParcel and the Parcel constructor must write and read
 * the same fields in the same order, since a Parcel has no field names. Equality and hashing rest
 * only on the international number, and the display number is formatted from it on first request.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.CommonUtil;
import app.media.StringUtil;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;
import com.dormeren.smartms.lib.template.security.SecureString;

import core.SdkEnvironment;

import java.util.Objects;

/**
 * A plain data holder. Apart from the lazy display-number cache, every getter returns a field as
 * stored, and every setter overwrites one field with no checks.
 */
public class PhoneItem extends Item implements Parcelable, Cloneable {

    /**
     * Tag passed to the logger in clone so that its error entries can be traced to this class.
     */
    private static final String CLASS_NAME = "PhoneItem";

    /**
     * Shared "not known" marker. It matches the initial value of mUserAvailability and
     * mUserReachability, which start at -1 until a cursor, parcel or setter gives them a value.
     */
    public static final int UNKNOWN = -1;

    /**
     * Values for mUserAvailability. Together with UNKNOWN they cover the states the constants name
     * for this field.
     */
    public static final int AVAILABLE = 0;
    public static final int BUSY = 1;

    /**
     * Values meant for mMgmType. Note that TYPE_UNKNOWN shares the value -1 with UNKNOWN.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int MGM_TYPE_NORMAL = 0;
    public static final int MGM_TYPE_MGM = 1;

    /**
     * Values for mType. PhoneTypeEnum pairs each of these ints with a lowercase string name, such
     * as 2 with "cartracker".
     */
    public static final int TYPE_USER = 0;
    public static final int TYPE_ROBOT = 1;
    public static final int TYPE_CAR_TRACKER = 2;

    /**
     * Continues the same int range as TYPE_USER to TYPE_CAR_TRACKER, so the five type values run 0
     * to 4.
     */
    public static final int TYPE_EXTERNAL_VIDEO_SOURCE = 3;
    public static final int TYPE_EXTERNAL_VIDEO_DESTINATION = 4;

    /**
     * String values kept in mNetworkType. The field is a free String, so nothing here forces it to
     * hold one of these values.
     */
    public static final String GEOLOCATION_NETWORK_TYPE_NONE = "None";
    public static final String GEOLOCATION_NETWORK_TYPE_NOT_AVAILABLE = "NA";
    public static final String GEOLOCATION_NETWORK_TYPE_2G = "2G";
    public static final String GEOLOCATION_NETWORK_TYPE_3G = "3G";
    public static final String GEOLOCATION_NETWORK_TYPE_4G = "4G";
    public static final String GEOLOCATION_NETWORK_TYPE_5G = "5G";
    public static final String GEOLOCATION_NETWORK_TYPE_WIFI = "WIFI";

    /**
     * Codes kept in mGeolocationErrorReason, numbered 0 to 18 in the order declared.
     */
    public static final int GEOLOCATION_ERROR_DEFAULT_REASON = 0;
    public static final int GEOLOCATION_ERROR_APP_NOT_INSTALLED = 1;
    public static final int GEOLOCATION_ERROR_FEATURE_NOT_ALLOWED = 2;
    public static final int GEOLOCATION_ERROR_NO_DATA = 3;
    public static final int GEOLOCATION_ERROR_NOT_ACCURATE = 4;
    public static final int GEOLOCATION_ERROR_RETRIEVAL_TIMEOUT = 5;
    public static final int GEOLOCATION_ERROR_APPLICATION_SUSPENDED = 6;
    public static final int GEOLOCATION_ERROR_LOCATION_SERVICE_DISABLED = 7;
    public static final int GEOLOCATION_ERROR_DEVICE_TURNED_OFF = 8;
    public static final int GEOLOCATION_ERROR_OUTSIDE_TRACKING_RULE = 9;
    public static final int GEOLOCATION_ERROR_LOCATION_APP_DISABLED = 10;
    public static final int GEOLOCATION_ERROR_DEVICE_NOT_READY = 11;
    public static final int GEOLOCATION_ERROR_POOR_GPS_SIGNAL = 12;
    public static final int GEOLOCATION_ERROR_DEVICE_SLEEP_MODE = 13;
    /**
     * These four codes share the same numeric sequence as the GEOLOCATION_ERROR_ codes, so they
     * are also meant to be stored in mGeolocationErrorReason.
     */
    public static final int APPLICATION_SUSPENDED_ACTIVE_PERMISION_ENABLED_BACKGROUND = 14;
    public static final int APPLICATION_SUSPENDED_ACTIVE_PERMISION_DISABLED_BACKGROUND = 15;
    public static final int APPLICATION_SUSPENDED_ALWAYS_PERMISION_ENABLED_BACKGROUND = 16;
    public static final int APPLICATION_SUSPENDED_ALWAYS_PERMISION_DISABLED_BACKGROUND = 17;
    public static final int GEOLOCATION_ERROR_FAKE_LOCATION = 18;

    /**
     * Initial value for the role icon id. It equals the int default, so a fresh PhoneItem already
     * has it.
     */
    public static final int DEFAULT_ROLE_ICON_ID = 0;

    /**
     * Initial supervisory level. Like DEFAULT_ROLE_ICON_ID, it equals the int default that
     * mWTSupervisoryLevel starts with.
     */
    public static final int DEFAULT_WT_SUPERVISORY_LEVEL = 0;

    /**
     * Android finds this static CREATOR field by reflection when it rebuilds a PhoneItem from a
     * Parcel. Parcel-based rebuilding depends on both the field's name and its being public
     * static.
     */
    public static final Creator<PhoneItem> CREATOR = new PhoneItemCreator();

    /**
     * Row id. isValid() depends only on this field not being blank, and not on the phone number.
     */
    private String mId;
    private String mSystemContactId;
    private String mInternationalNumber;
    /**
     * Flag stored from outside, read by isValidPhoneNumber(). It is separate from isValid(), which
     * checks mId instead.
     */
    private boolean mIsValid;
    /**
     * Holds an Android ContactsContract Phone type value, which getConvertPhoneType() turns into a
     * label.
     */
    private int mPhoneType;
    private int mMgmType;
    private int mDeviceType = 0;


    private String mFqdn;
    private boolean mSynced;
    /**
     * Cache for getDisplayNumber(). Null means it has not been formatted yet. The cache travels
     * through the Parcel, so a copy rebuilt from a parcel keeps the formatted text, and the Cursor
     * and copy constructors leave it null.
     */
    private String mDisplayNumber = null;

    /**
     * isAdminType() treats only the value 1 as admin. Any other value, including 2 or -1, is not
     * admin.
     */
    private int adminType = 0;

    private boolean hidden;

    private boolean mPushedFromServer;

    private double mGeolocationLatitude;

    private double mGeolocationLongitude;

    private int mGeolocationAccuracy;

    private String mGeolocationAddress;

    private int mGeolocationSpeed;

    private String mLastSubscriberDataDate;

    /**
     * Starts as UNKNOWN (-1), not as AVAILABLE (0), so an item that was never filled in does not
     * look available.
     */
    private int mUserAvailability = -1;

    private int mBatteryLevel;

    private int mSignalStrength;

    private String mNetworkType;

    private int mWTSupervisoryLevel;

    private int mGeolocationErrorReason;

    private String mRobotType;

    private String mBatteryNetworkDate;

    private int mType;

    private String plmn;

    private String mMCC;

    private String mMNC;

    /**
     * Also starts at -1. It keeps that value for items built by the no-argument constructor, and a
     * copy made by the copy constructor takes the source's value.
     */
    private int mUserReachability = -1;
    private String mGeolocationErrorReasonDate;

    private int mGeolocationErrorReasonAccuracy;

    private String mGeolocationApplicationData;

    private int mOperationalStatus;
    private int mRoleIcon;

    /**
     * Defaults to true. The Cursor constructor only overrides it when the user_connected_status
     * column holds a non-null value.
     */
    private boolean mIsUserConnected = true;

    /**
     * Leaves every field at its declared default, with the number fields at 0 and the strings at
     * null, except mUserAvailability and mUserReachability at -1 and mIsUserConnected at true.
     */
    public PhoneItem() {

    }

    /**
     * Two items are equal when their international numbers are equal, or both are null, whatever
     * their ids or geolocation values. So a set holds at most one item per number.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes rather than using instanceof, so a subclass instance is
        // never equal to a plain PhoneItem.
        if (o == null || getClass() != o.getClass()) return false;
        PhoneItem phoneItem = (PhoneItem) o;
        // Reads the raw field directly rather than going through getInternationalNumber(), so the
        // comparison is on the stored string.
        return Objects.equals(mInternationalNumber, phoneItem.mInternationalNumber);
    }

    public int getAdminType() {
        return adminType;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public String getBatteryNetworkDate() {
        return mBatteryNetworkDate;
    }

    /**
     * Turns mPhoneType into an English label by matching the Android ContactsContract Phone type
     * constants. For example, the value of TYPE_MOBILE gives "Mobile".
     */
    public String getConvertPhoneType() {
        switch (mPhoneType) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return "Home";
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return "Mobile";
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                return "Work";
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                return "Fax Work";
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                return "Fax Home";
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                return "Pager";
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                return "Other";
            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                return "Callback";
            case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                return "Car";
            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                return "Compnay Main";
            case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
                return "ISDN";
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                return "Main";
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                return "Other Fax";
            case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
                return "Radio";
            case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
                return "Telex";
            case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
                return "TTY_TDD";
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                return "Work Mobile";
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                return "Work Pager";
            case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                return "Assistant";
            case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
                return "MMS";
            // TYPE_CUSTOM, and any int not listed here (such as 0 or -1), falls through to the
            // generic label "Phone".
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
            default:
                return "Phone";
        }
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public String getDisplayNumber() {
        // formatted lazily from the international number, then cached
        if (mDisplayNumber == null) {
            // Uses the getter, so the number passed in is the wrapped form from
            // getInternationalNumber(). It also reads SdkEnvironment.sdkState.context, which has
            // to be set before the first call.
            mDisplayNumber = CommonUtil.formatPhoneNumber(SdkEnvironment.sdkState.context, getInternationalNumber());
        }
        // The cached field keeps the unwrapped formatted text, and each call wraps it again with
        // SecureString on the way out.
        return SecureString.createSecureString(mDisplayNumber);
    }

    public String getFqdn() {
        return mFqdn;
    }

    public int getGeolocationAccuracy() {
        return mGeolocationAccuracy;
    }

    public String getGeolocationAddress() {
        return mGeolocationAddress;
    }

    public String getGeolocationApplicationData() {
        return mGeolocationApplicationData;
    }

    public int getGeolocationErrorReason() {
        return mGeolocationErrorReason;
    }

    public int getGeolocationErrorReasonAccuracy() {
        return mGeolocationErrorReasonAccuracy;
    }

    public String getGeolocationErrorReasonDate() {
        return mGeolocationErrorReasonDate;
    }

    public double getGeolocationLatitude() {
        return mGeolocationLatitude;
    }

    public double getGeolocationLongitude() {
        return mGeolocationLongitude;
    }

    public int getGeolocationSpeed() {
        return mGeolocationSpeed;
    }


    public String getId() {
        return mId;
    }

    /**
     * Callers receive the number passed through SecureString.createSecureString, while equals,
     * hashCode and writeToParcel use the raw field.
     */
    public String getInternationalNumber() {

        return SecureString.createSecureString(mInternationalNumber);
    }

    public String getLastSubscriberDataDate() {
        return mLastSubscriberDataDate;
    }

    public String getMCC() {
        return mMCC;
    }

    public String getMNC() {
        return mMNC;
    }

    public int getMgmType() {
        return mMgmType;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public int getOperationalStatus() {
        return mOperationalStatus;
    }

    public String getPLMN() {
        return plmn;
    }

    public int getPhoneType() {
        return mPhoneType;
    }

    public String getRobotType() {
        return mRobotType;
    }

    public int getRoleIcon() {
        return mRoleIcon;
    }

    public int getSignalStrength() {
        return mSignalStrength;
    }

    public String getSystemContactId() {
        return mSystemContactId;
    }

    public int getType() {
        return mType;
    }

    public int getUserAvailability() {
        return mUserAvailability;
    }

    public int getUserReachability() {
        return mUserReachability;
    }

    public int getWTSupervisoryLevel() {
        return mWTSupervisoryLevel;
    }

    /**
     * Hashes the same single field that equals compares, through CommonUtil.hashString, so the
     * value changes whenever _setInternationalNumber changes the number.
     */
    @Override
    public int hashCode() {
        return CommonUtil.hashString(mInternationalNumber);
    }

    /**
     * Gives a boolean view over the int adminType. getAdminType() still returns the raw value.
     */
    public boolean isAdminType() {
        return adminType == 1;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isPushedFromServer() {
        return mPushedFromServer;
    }

    public boolean isSynced() {
        return mSynced;
    }

    public boolean isUserConnected() {
        return mIsUserConnected;
    }

    /**
     * An item counts as valid once it has a non-blank id, as a database row has. A newly built
     * item with no _setId call is not valid.
     */
    public boolean isValid() {
        return !StringUtil.isBlank(mId);
    }

    /**
     * Returns the stored flag only. It does not check the number itself.
     */
    public boolean isValidPhoneNumber() {
        return mIsValid;
    }

    public void _setAdminType(int adminType) {
        this.adminType = adminType;
    }

    public void _setBatteryLevel(int batteryLevel) {
        mBatteryLevel = batteryLevel;
    }

    public void _setBatteryNetworkDate(String batteryNetworkDate) {
        mBatteryNetworkDate = batteryNetworkDate;
    }

    public void _setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

    public void _setFqdn(String fqdn) {
        mFqdn = fqdn;
    }

    public void _setGeolocationAccuracy(int geolocationAccuracy) {
        mGeolocationAccuracy = geolocationAccuracy;
    }

    public void _setGeolocationAddress(String geolocationAddress) {
        mGeolocationAddress = geolocationAddress;
    }

    public void _setGeolocationApplicationData(String geolocationApplicationData) {
        mGeolocationApplicationData = geolocationApplicationData;
    }

    public void _setGeolocationErrorReasonAccuracy(int geolocationErrorReasonAccuracy) {
        mGeolocationErrorReasonAccuracy = geolocationErrorReasonAccuracy;
    }

    public void _setGeolocationErrorReasonDate(String geolocationErrorReasonDate) {
        mGeolocationErrorReasonDate = geolocationErrorReasonDate;
    }

    public void _setGeolocationLatitude(double geolocationLatitude) {

        mGeolocationLatitude = geolocationLatitude;
    }

    public void _setGeolocationLongitude(double geolocationLongitude) {

        mGeolocationLongitude = geolocationLongitude;
    }

    public void _setGeolocationSpeed(int geolocationSpeed) {
        mGeolocationSpeed = geolocationSpeed;
    }

    public void _setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void _setId(String id) {
        mId = id;
    }

    /**
     * Changes the key that equals and hashCode rely on. An item already stored in a hash-based
     * collection should be removed before this is called and added back after.
     */
    public void _setInternationalNumber(String internationalNumber) {

        mInternationalNumber = internationalNumber;
    }

    public void _setIsValidPhoneNumber(boolean isValid) {
        mIsValid = isValid;
    }

    public void _setLastSubscriberDataDate(String lastSubscriberDataDate) {
        mLastSubscriberDataDate = lastSubscriberDataDate;
    }

    public void _setMgmType(int mgmType) {

        mMgmType = mgmType;
    }

    public void _setNetworkType(String networkType) {
        mNetworkType = networkType;
    }

    public void _setOperationalStatus(int operationalStatus) {
        mOperationalStatus = operationalStatus;
    }

    public void _setPhoneType(int phoneType) {
        mPhoneType = phoneType;
    }

    public void _setPushedFromServer(boolean pushedFromServer) {
        mPushedFromServer = pushedFromServer;
    }

    public void _setRobotType(String robotType) {
        mRobotType = robotType;
    }

    public void _setRoleIcon(int roleIcon) {
        mRoleIcon = roleIcon;
    }

    public void _setSignalStrength(int signalStrength) {
        mSignalStrength = signalStrength;
    }

    public void _setSynced(boolean synced) {
        mSynced = synced;
    }

    public void _setSystemContactId(String systemContactId) {
        mSystemContactId = systemContactId;
    }

    public void _setUserAvailability(int userAvailability) {
        mUserAvailability = userAvailability;
    }

    public void _setUserConnected(boolean userConnected) {
        mIsUserConnected = userConnected;
    }

    public void _setUserReachability(int userReachability) {
        mUserReachability = userReachability;
    }

    public void _setWTSupervisoryLevel(int WTSupervisoryLevel) {
        mWTSupervisoryLevel = WTSupervisoryLevel;
    }

    /**
     * This setter and the four below have no leading underscore, unlike the others. The naming
     * makes no difference to behavior.
     */
    public void setGeolocationErrorReason(int geolocationErrorReason) {
        mGeolocationErrorReason = geolocationErrorReason;
    }

    public void setMCC(String mcc) {
        mMCC = mcc;
    }

    public void setMNC(String mnc) {
        mMNC = mnc;
    }

    public void setPLMN(String plmn) {
        this.plmn = plmn;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Builds a debug string of every field. The number goes through getInternationalNumber(), and
     * mDisplayNumber is shown as stored, so it reads null until getDisplayNumber() has been
     * called.
     */
    @Override
    public String toString() {
        // The text has stray quote marks around some values. Code that parses this output would
        // need to allow for them.
        return "PhoneItem{" +
                "mId='" + mId + '\'' +
                ", mSystemContactId='" + mSystemContactId + '\'' +
                ", mInternationalNumber='" + getInternationalNumber() + '\'' +
                ", mIsValid=" + mIsValid +
                ", mPhoneType=" + mPhoneType +
                ", mMgmType=" + mMgmType +
                ", mDeviceType=" + mDeviceType +
                ", mFqdn='" + mFqdn + '\'' +
                ", mSynced=" + mSynced +
                ", mDisplayNumber='" + mDisplayNumber + '\'' +
                ", adminType=" + adminType +
                ", hidden=" + hidden +
                ", mPushedFromServer=" + mPushedFromServer +
                ", mGeolocationLatitude=" + mGeolocationLatitude +
                ", mGeolocationLongitude=" + mGeolocationLongitude +
                ", mGeolocationAccuracy=" + mGeolocationAccuracy +
                ", mGeolocationAddress='" + mGeolocationAddress + '\'' +
                ", mGeolocationSpeed=" + mGeolocationSpeed +
                ", mLastSubscriberDataDate='" + mLastSubscriberDataDate + '\'' +
                ", mUserAvailability=" + mUserAvailability +
                ", mBatteryLevel=" + mBatteryLevel +
                ", mSignalStrength=" + mSignalStrength +
                ", mNetworkType='" + mNetworkType + '\'' +
                ", mWTSupervisoryLevel=" + mWTSupervisoryLevel +
                ", mGeolocationErrorReason=" + mGeolocationErrorReason +
                ", mRobotType='" + mRobotType + '\'' +
                ", mBatteryNetworkDate='" + mBatteryNetworkDate + '\'' +
                ", mType=" + mType +
                "', mMCC=" + mMCC +
                "', mMNC=" + mMNC +
                ", mUserReachability=" + mUserReachability +
                ", mGeolocationErrorReasonDate='" + mGeolocationErrorReasonDate +
                "', mGeolocationErrorReasonAccuracy='" + mGeolocationErrorReasonAccuracy +
                "', mGeolocationApplicationData='" + mGeolocationApplicationData +
                "', mOperationalStatus='" + mOperationalStatus +
                "', mRoleIcon='" + mRoleIcon +
                "'}";
    }

    /**
     * Returning 0 tells Android the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 37 values in a fixed order that the PhoneItem(Parcel) constructor reads back one for
     * one. A field added, removed or moved here must change there at the same position, or every
     * later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null. Parcel.writeString and readString carry null through unchanged.
        dest.writeString(mId);
        dest.writeString(mSystemContactId);
        dest.writeString(mInternationalNumber);
        // Booleans go in as a single byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte(mIsValid ? (byte) 1 : (byte) 0);
        dest.writeInt(mPhoneType);
        dest.writeInt(mMgmType);
        dest.writeInt(mDeviceType);
        dest.writeString(mFqdn);
        dest.writeByte(mSynced ? (byte) 1 : (byte) 0);
        // Writes the cached display number, possibly null, so the receiving side does not have to
        // format it again.
        dest.writeString(mDisplayNumber);
        dest.writeInt(adminType);
        dest.writeByte(mPushedFromServer ? (byte) 1 : (byte) 0);
        dest.writeDouble(mGeolocationLatitude);
        dest.writeDouble(mGeolocationLongitude);
        dest.writeInt(mGeolocationAccuracy);
        dest.writeString(mGeolocationAddress);
        dest.writeInt(mGeolocationSpeed);
        dest.writeString(mLastSubscriberDataDate);
        dest.writeInt(mUserAvailability);
        dest.writeInt(mBatteryLevel);
        dest.writeInt(mSignalStrength);
        dest.writeString(mNetworkType);
        dest.writeInt(mWTSupervisoryLevel);
        dest.writeString(mRobotType);
        dest.writeString(mBatteryNetworkDate);
        dest.writeInt(mType);
        dest.writeInt(mGeolocationErrorReason);
        dest.writeString(mMCC);
        dest.writeString(mMNC);
        dest.writeInt(mUserReachability);
        dest.writeString(mGeolocationErrorReasonDate);
        dest.writeInt(mGeolocationErrorReasonAccuracy);
        dest.writeString(mGeolocationApplicationData);
        dest.writeInt(mOperationalStatus);
        dest.writeInt(mRoleIcon);
        // This boolean alone is written as an int, not a byte. The reader uses readInt for it and
        // compares it with 1, so both sides must keep the int form.
        dest.writeInt(mIsUserConnected ? 1 : 0);
        // Written last, so it is also the last value read in the Parcel constructor.
        dest.writeByte(hidden ? (byte) 1 : (byte) 0);
    }

    /**
     * Makes a field-by-field shallow copy through Object.clone. Strings are shared, which is
     * harmless because they cannot change, and the cached display number is copied as well.
     */
    @Override
    public PhoneItem clone() {
        PhoneItem phoneItem = null;
        try {
            // The class implements Cloneable, which Object.clone requires before it will copy.
            phoneItem = (PhoneItem) super.clone();
        } catch (CloneNotSupportedException e) {
            // If cloning fails, the error is logged and no exception is rethrown.
            Logger.e(Pair.create(CLASS_NAME, "clone"), e, "PHONE", "Error!");
        }
        // On failure this returns null, so callers that use the result directly would hit a
        // NullPointerException.
        return phoneItem;
    }

    /**
     * Fills a new item from the cursor's current row. The cursor must already be positioned on a
     * row, and the constructor does not move it.
     */
    public PhoneItem(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the query left out the
        // column, so each required column must be in the projection.
        mId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        mSystemContactId = cursor.getString(cursor.getColumnIndexOrThrow("system_contact_id"));
        mInternationalNumber = cursor.getString(cursor.getColumnIndexOrThrow("international_number"));

        // Only an int of exactly 1 gives true. Values such as 2 or -1 give false.
        mIsValid = cursor.getInt(cursor.getColumnIndexOrThrow("is_valid")) == 1;
        mPhoneType = cursor.getInt(cursor.getColumnIndexOrThrow("phone_type"));
        mMgmType = cursor.getInt(cursor.getColumnIndexOrThrow("mgm_type"));
        mDeviceType = cursor.getInt(cursor.getColumnIndexOrThrow("device_type"));
        mFqdn = cursor.getString(cursor.getColumnIndexOrThrow("fqdn"));
        mSynced = cursor.getInt(cursor.getColumnIndexOrThrow("sync")) == 1;
        adminType = cursor.getInt(cursor.getColumnIndexOrThrow("admin"));
        // Same rule as the other flags, written the other way round: only 1 means pushed.
        mPushedFromServer = 1 == cursor.getInt(cursor.getColumnIndexOrThrow("is_pushed"));
        mGeolocationLatitude = cursor.getDouble(cursor.getColumnIndexOrThrow("geolocation_latitude"));
        mGeolocationLongitude = cursor.getDouble(cursor.getColumnIndexOrThrow("geolocation_longitude"));
        mGeolocationAccuracy = cursor.getInt(cursor.getColumnIndexOrThrow("geolocation_accuracy"));
        mGeolocationAddress = cursor.getString(cursor.getColumnIndexOrThrow("geolocation_address"));
        mGeolocationSpeed = cursor.getInt(cursor.getColumnIndexOrThrow("geolocation_speed"));
        mLastSubscriberDataDate = cursor.getString(cursor.getColumnIndexOrThrow("last_subscriber_data_date"));
        // The availability column feeds the same mUserAvailability field that otherwise starts as
        // UNKNOWN.
        mUserAvailability = cursor.getInt(cursor.getColumnIndexOrThrow("geolocation_user_availability"));
        mBatteryLevel = cursor.getInt(cursor.getColumnIndexOrThrow("geolocation_battery_level"));
        mSignalStrength = cursor.getInt(cursor.getColumnIndexOrThrow("geolocation_signal_strength"));
        mNetworkType = cursor.getString(cursor.getColumnIndexOrThrow("geolocation_network_type"));
        mWTSupervisoryLevel = cursor.getInt(cursor.getColumnIndexOrThrow("wt_supervisory_level"));
        mRobotType = cursor.getString(cursor.getColumnIndexOrThrow("robot_type"));
        mBatteryNetworkDate = cursor.getString(cursor.getColumnIndexOrThrow("battery_network_date"));
        mType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        mGeolocationErrorReason = cursor.getInt(cursor.getColumnIndexOrThrow("geolocation_error_reason"));
        mMCC = cursor.getString(cursor.getColumnIndexOrThrow("geolocation_mcc"));
        mMNC = cursor.getString(cursor.getColumnIndexOrThrow("geolocation_mnc"));
        mUserReachability = cursor.getInt(cursor.getColumnIndexOrThrow("user_reachability"));
        mGeolocationErrorReasonDate = cursor.getString(cursor.getColumnIndexOrThrow("geolocation_error_reason_date"));
        mGeolocationErrorReasonAccuracy = cursor.getInt(cursor.getColumnIndexOrThrow("geolocation_error_reason_accuracy"));
        // The next four fields are read with null checks, so a SQL NULL leaves the field's default
        // in place. mGeolocationApplicationData stays null and mOperationalStatus stays 0.
        int indexGeolocationApplicationData = cursor.getColumnIndex("geolocation_application_data");
        // The isNull check comes before getString, so a null column does not overwrite the field.
        if (!cursor.isNull(indexGeolocationApplicationData))
            mGeolocationApplicationData = cursor.getString(indexGeolocationApplicationData);
        int indexOperationalStatus = cursor.getColumnIndex("phone_operational_status_id");
        if (!cursor.isNull(indexOperationalStatus))
            mOperationalStatus = cursor.getInt(indexOperationalStatus);
        // Unlike the fields around it, the role icon is read with no null check.
        mRoleIcon = cursor.getInt(cursor.getColumnIndexOrThrow("role_icon_id"));

        // Looks up the column index twice, once without throwing and once with throwing. A null
        // hidden value leaves hidden false.
        if (!cursor.isNull(cursor.getColumnIndex("hidden")))
            hidden = cursor.getInt(cursor.getColumnIndexOrThrow("hidden")) == 1;

        // When this column is NULL, mIsUserConnected keeps its default of true rather than
        // becoming false.
        int indexConnectedStatus = cursor.getColumnIndex("user_connected_status");
        if (!cursor.isNull(indexConnectedStatus))
            mIsUserConnected = cursor.getInt(indexConnectedStatus) == 1;
    }

    /**
     * Copies only a subset of fields: ids, number, validity, phone, mgm and device types, sync
     * state, fqdn, robot type, type, error-reason data, MCC, MNC, reachability, application data,
     * operational status, role icon and connected state. Every other field takes its declared
     * default. For example, mUserAvailability becomes -1, adminType and the coordinates become 0,
     * hidden becomes false, and the display number is null until it is formatted again.
     */
    public PhoneItem(PhoneItem phoneItem) {
        mId = phoneItem.mId;
        mSystemContactId = phoneItem.mSystemContactId;
        mInternationalNumber = phoneItem.mInternationalNumber;
        mIsValid = phoneItem.mIsValid;
        mPhoneType = phoneItem.mPhoneType;
        mMgmType = phoneItem.mMgmType;
        mDeviceType = phoneItem.mDeviceType;
        mSynced = phoneItem.mSynced;
        mFqdn = phoneItem.mFqdn;
        mRobotType = phoneItem.mRobotType;
        mType = phoneItem.mType;
        mGeolocationErrorReason = phoneItem.mGeolocationErrorReason;
        mMCC = phoneItem.mMCC;
        mMNC = phoneItem.mMNC;
        mUserReachability = phoneItem.mUserReachability;
        mGeolocationErrorReasonDate = phoneItem.mGeolocationErrorReasonDate;
        mGeolocationErrorReasonAccuracy = phoneItem.mGeolocationErrorReasonAccuracy;
        mGeolocationApplicationData = phoneItem.mGeolocationApplicationData;
        mOperationalStatus = phoneItem.mOperationalStatus;
        mRoleIcon = phoneItem.mRoleIcon;
        mIsUserConnected = phoneItem.mIsUserConnected;
    }

    /**
     * Reads the 37 values in exactly the order writeToParcel wrote them. Each read moves the
     * parcel's position forward, so one read out of place misreads everything after it.
     */
    public PhoneItem(Parcel in) {
        mId = in.readString();
        mSystemContactId = in.readString();
        mInternationalNumber = in.readString();
        // Matches the byte written for mIsValid. Any non-zero byte reads as true.
        mIsValid = in.readByte() != 0;
        mPhoneType = in.readInt();
        mMgmType = in.readInt();
        mDeviceType = in.readInt();
        mFqdn = in.readString();
        mSynced = in.readByte() != 0;
        // Restores the cached display number. If the sender never formatted it, it stays null here
        // and getDisplayNumber() formats it on first use.
        mDisplayNumber = in.readString();
        adminType = in.readInt();
        mPushedFromServer = in.readByte() != 0;
        mGeolocationLatitude = in.readDouble();
        mGeolocationLongitude = in.readDouble();
        mGeolocationAccuracy = in.readInt();
        mGeolocationAddress = in.readString();
        mGeolocationSpeed = in.readInt();
        mLastSubscriberDataDate = in.readString();
        mUserAvailability = in.readInt();
        mBatteryLevel = in.readInt();
        mSignalStrength = in.readInt();
        mNetworkType = in.readString();
        mWTSupervisoryLevel = in.readInt();
        mRobotType = in.readString();
        mBatteryNetworkDate = in.readString();
        mType = in.readInt();
        mGeolocationErrorReason = in.readInt();
        mMCC = in.readString();
        mMNC = in.readString();
        mUserReachability = in.readInt();
        mGeolocationErrorReasonDate = in.readString();
        mGeolocationErrorReasonAccuracy = in.readInt();
        mGeolocationApplicationData = in.readString();
        mOperationalStatus = in.readInt();
        mRoleIcon = in.readInt();
        // Pairs with the writeInt for this field. Only the value 1 gives true, so a 0 from the
        // writer means disconnected.
        mIsUserConnected = in.readInt() == 1;
        hidden = in.readByte() != 0;
    }

    /**
     * Links each type int with the lowercase string used for it. For example, ROBOT has name
     * "robot" and type 1.
     */
    public enum PhoneTypeEnum {
        USER("user", TYPE_USER),
        ROBOT("robot", TYPE_ROBOT),
        CAR_TRACKER("cartracker", TYPE_CAR_TRACKER),
        /**
         * The outer constants are qualified with PhoneItem here, because inside this enum the bare
         * name TYPE_EXTERNAL_VIDEO_SOURCE would refer to the enum constant itself and not to the
         * int.
         */
        TYPE_EXTERNAL_VIDEO_SOURCE("external_video_source", PhoneItem.TYPE_EXTERNAL_VIDEO_SOURCE),
        TYPE_EXTERNAL_VIDEO_DESTINATION("external_video_destination", PhoneItem.TYPE_EXTERNAL_VIDEO_DESTINATION);

        /**
         * This field is separate from Enum.name(). For USER, getName() returns "user", while
         * name() returns "USER".
         */
        private String name;

        private int type;

        PhoneTypeEnum(String name, int type)
        {
            this.name = name;
            this.type = type;
        }

        /**
         * Returns the lowercase string key, not the enum constant's own name.
         */
        public String getName() {
            return name;
        }

        /**
         * Returns the matching PhoneItem int. For example, CAR_TRACKER gives TYPE_CAR_TRACKER,
         * which is 2, so the result can be passed straight to setType.
         */
        public int getType() {
            return type;
        }
    }
}
