/*
 * Maps each row of the Room table contacts to a Kotlin object. Every constructor property is a
 * column whose name comes from a companion constant, and the two body properties exist only at
 * runtime. Relation holders and projections such as ContactSmallApiHolder and ContactVersion read
 * this table through the same constants. Numeric fields are mostly Long, with a few Int, and
 * isFavorite is the only Boolean.
 */
package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * Only the table name is set, so no indices, foreign keys or composite keys are declared here, and
 * the single primary key is systemContactId below. Changing the table name, or any column
 * constant, changes the schema Room checks when it opens the database, so an existing database
 * needs a matching migration.
 */
@Entity(
    tableName = ContactEntity.TABLE_NAME
)
/**
 * Room makes non-null Kotlin types NOT NULL columns, so only properties typed with ? can hold
 * NULL. Every property has a default, so a contact can be built from any subset of values.
 * Properties declared val, such as admin, isGroup and the allow flags, can change only through
 * copy(). Properties declared var can be set in place before the object is written back.
 */
data class ContactEntity(
    @PrimaryKey
    @ColumnInfo(
        name = COLUMN_SYSTEM_CONTACT_ID
    )
    var systemContactId: Long? = null,
    @ColumnInfo(
        name = COLUMN_DISPLAY_NAME
    )
    var displayName: String = "",
    @ColumnInfo(
        name = COLUMN_NORMALIZED_NAME
    )
    var normalizedName: String = "",
    @ColumnInfo(
        name = COLUMN_PHOTO_URI
    )
    var photoUri: String? = null,
    @ColumnInfo(
        name = COLUMN_SORT_KEY
    )
    var sortKey: String? = null,
    @ColumnInfo(
        name = COLUMN_VERSION
    )
    var version: String = "",
    @ColumnInfo(
        name = COLUMN_TYPE_MGM
    )
    var typeMgm: Long = 0L,
    @ColumnInfo(
        name = COLUMN_ADMIN
    )
    val admin: Long = 0L,
    @ColumnInfo(
        name = COLUMN_HIDDEN
    )
    var hidden: Long = 0L,
    @ColumnInfo(
        name = COLUMN_CUSTOM_STATUS
    )
    var customStatus: String? = null,
    @ColumnInfo(
        name = COLUMN_EMAIL
    )
    var email: String? = null,
    @ColumnInfo(
        name = COLUMN_POSITION
    )
    var position: String? = null,
    @ColumnInfo(
        name = COLUMN_FIRST_NAME
    )
    var firstName: String? = null,
    @ColumnInfo(
        name = COLUMN_LAST_NAME
    )
    var lastName: String? = null,
    @ColumnInfo(
        name = COLUMN_PICTURE_TIMESTAMP
    )
    var pictureTimestamp: String? = "-1",
    @ColumnInfo(
        name = COLUMN_CONTACT_GROUP_NAME
    )
    var contactGroupName: String? = null,
    @ColumnInfo(
        name = ContactEntity.COLUMN_GROUP_PHONE_NUMBERS
    )
    var groupPhoneNumbers: String? = null,
    @ColumnInfo(
        name = COLUMN_CONTACT_GROUP_ID
    )
    val contactGroupId: Long? = null,
    @ColumnInfo(
        name = COLUMN_CONTACT_IDS
    )
    val contactIds: String? = null,
    @ColumnInfo(
        name = COLUMN_IS_TOTR_INSTALLED
    )
    val is_TOTR_installed: Long = 0L,
    @ColumnInfo(
        name = COLUMN_IS_GROUP
    )
    val isGroup: Long = 0L,
    @ColumnInfo(
        name = COLUMN_IS_PUSHED
    )
    var isPushed: Long = 0L,
    @ColumnInfo(
        name = COLUMN_ALLOW_VOIP
    )
    val allowVoip: Long = 0L,
    @ColumnInfo(
        name = COLUMN_ALLOW_WALKIE_TALKIE
    )
    val allowWalkieTalkie: Long = 0L,
    @ColumnInfo(
        name = COLUMN_ALLOW_VOIP_VIDEO
    )
    val allowVoipVideo: Long = 0L,
    @ColumnInfo(
        name = COLUMN_ALLOW_CALL_OUT
    )
    val allowCallOut: Long = 0L,
    @ColumnInfo(
        name = COLUMN_RADIO_CHANNEL_NAME
    )
    var radioChannelName: String? = null,
    @ColumnInfo(
        name = COLUMN_RADIO_CHANNEL_IDENTIFIER
    )
    var radioChannelIdentifier: String? = null,
    @ColumnInfo(
        name = COLUMN_CHANNEL_LEVEL
    )
    var channelLevel: Long = -1L,
    @ColumnInfo(
        name = COLUMN_SUBSCRIBER_DATA_STATUS
    )
    val subscriberDataStatus: Long = 0L,
    @ColumnInfo(
        name = COLUMN_GEOLOCATION_USER_AVAILABILITY
    )
    var geolocationUserAvailability: Long = -1L,
    @ColumnInfo(
        name = ContactEntity.COLUMN_CAN_DEACTIVATE_GEOLOCATION
    )
    val canDeactivateGeolocation: Long = 0L,
    @ColumnInfo(
        name = ContactEntity.COLUMN_GEOLOCATION_ACTIVATED
    )
    val geolocationActivated: Long = 1L,
    @ColumnInfo(
        name = ContactEntity.COLUMN_GEOLOCATION_DEVICE_STATUS
    )
    val geolocationDeviceStatus: Long = 0L,
    @ColumnInfo(
        name = ContactEntity.COLUMN_IN_DISPATCHER_RIGHTS_LIST
    )
    val inDispatcherRightsList: Long = 0L,
    @ColumnInfo(
        name = ContactEntity.COLUMN_ALLOW_VIDEO_STREAMING
    )
    val allowVideoStreaming: Long = 0L,
    @ColumnInfo(
        name = ContactEntity.COLUMN_ALLOW_RECEIVE_VIDEO_STREAMING
    )
    val allowReceiveVideoStreaming: Long = 0L,
    @ColumnInfo(
        name = ContactEntity.COLUMN_ALLOW_SHARE_VIDEO_STREAMING
    )
    val allowShareVideoStreaming: Long = 0L,
    @ColumnInfo(
        name = COLUMN_AVAILABLE_ONLY_RECIPIENT
    )
    var availableOnlyRecipient: Long = 0L,
    @ColumnInfo(
        name = COLUMN_WT_SUPERVISORY_LEVEL
    )
    var wtSupervisoryLevel: Long? = 0L,
    @ColumnInfo(
        name = COLUMN_LAST_LOCAL_UPDATE
    )
    var lastLocalUpdate: String? = null,
    @ColumnInfo(
        name = COLUMN_LAST_SERVER_UPDATE
    )
    var lastServerUpdate: String? = null,
    @ColumnInfo(
        name = ContactEntity.COLUMN_USER_REACHABILITY
    )
    var userReachability: Long = 1L,
    @ColumnInfo(
        name = ContactEntity.COLUMN_GROUP_IDS
    )
    var groupIds: String? = null,
    @ColumnInfo(
        name = ContactEntity.COLUMN_CONTACT_OPERATIONAL_STATUS_ID
    )
    var contactOperationalStatusId: Long = 0L,
    @ColumnInfo(
        name = ContactEntity.COLUMN_PREARRANGED_CALL_GROUP_ID
    )
    val prearrangedCallGroupId: String? = null,
    @ColumnInfo(
        name = ContactEntity.COLUMN_PREARRANGED_EMERGENCY_CALL_GROUP_ID
    )
    val prearrangedEmergencyCallGroupId: String? = null,
    @ColumnInfo(
        name = ContactEntity.COLUMN_GROUP_AUTO_CONNECTION
    )
    var groupAutoConnection: Long = 0L,
    @ColumnInfo(
        name = ContactEntity.COLUMN_GROUP_DENY_TRANSMISSION
    )
    var groupDenyTransmission: Long = 0L,
    @ColumnInfo(
        name = ContactEntity.COLUMN_EXTERNAL_LINK_CHANNEL
    )
    var externalLinkChannel: Long = 0L,
    @ColumnInfo(
        name = ContactEntity.COLUMN_USER_CONNECTED_STATUS
    )
    var userConnectedStatus: Long = 1L,
    @ColumnInfo(
        name = ContactEntity.COLUMN_PREARRANGED_AUDIO_CONFERENCE_GROUP_ID
    )
    val prearrangedAudioConferenceGroupId: String? = null,
    @ColumnInfo(
        name = COLUMN_IS_GUEST
    )
    var isGuest: Long = 0L,
    @ColumnInfo(
        name = COLUMN_ALIAS
    )
    var alias: String? = null,
    @ColumnInfo(
        name = COLUMN_IS_MEMBER
    )
    var isMember: Long = 0L,
    @ColumnInfo(
        name = COLUMN_CONTACT_TYPE
    )
    var contactType: Int = -1,
    @ColumnInfo(
        name = COLUMN_IS_FAVORITE
    )
    var isFavorite: Boolean = false,
    @ColumnInfo(
        name = COLUMN_DENY_GROUP_COMMUNICATION
    )
    var denyGroupCommunication: Int = 0,
    @ColumnInfo(
        name = COLUMN_IS_ALLOW_TO_CREATE_CHANNEL
    )
    var isAllowToCreateChannel: Int = 1,
    @ColumnInfo(
        name = COLUMN_MULTICAST_IPADDR
    )
    var multicastIPAddress: String? = null
) {
    // These properties sit outside the constructor, so the data class leaves them out of equals,
    // hashCode, toString and copy. Two contacts that differ only here compare equal, and copy()
    // returns both as null. Room neither reads nor writes them, so every contact loaded from the
    // database starts with both null.
    @Ignore
    var contactIndex: Int? = null

    // The user's organization as InternalContactApi marks it; -1 once an external contact is
    // removed. Not stored either: the contacts table has no organization column.
    @Ignore
    var userOrganizationId: Long? = null

    // Every value is const because annotation arguments such as those of @Entity and @ColumnInfo
    // must be compile-time constants; a plain val would not compile there.
    companion object {
        const val TABLE_NAME = "contacts"

        /**
         * Besides naming the primary key, this value is written again as a literal entityColumn in
         * ContactSmallApiHolder's phones relation, so renaming it here does not update that side.
         */
        const val COLUMN_SYSTEM_CONTACT_ID = "system_contact_id"
        const val COLUMN_DISPLAY_NAME = "display_name"
        const val COLUMN_NORMALIZED_NAME = "normalized_name"
        const val COLUMN_PHOTO_URI = "photo_uri"
        const val COLUMN_SORT_KEY = "sort_key"
        /**
         * ContactVersion maps this column by the same constant, so a rename carries over to that
         * projection.
         */
        const val COLUMN_VERSION = "version"
        const val COLUMN_TYPE_MGM = "type_mgm"
        const val COLUMN_ADMIN = "admin"
        const val COLUMN_HIDDEN = "hidden"
        const val COLUMN_CUSTOM_STATUS = "custom_status"
        const val COLUMN_EMAIL = "email"
        const val COLUMN_POSITION = "position"
        const val COLUMN_FIRST_NAME = "first_name"
        const val COLUMN_LAST_NAME = "last_name"
        /**
         * The property is nullable, yet its default is the text "-1" rather than null, so a newly
         * built contact carries "-1". It is null only when set explicitly or when a row holds
         * NULL.
         */
        const val COLUMN_PICTURE_TIMESTAMP = "picture_timestamp"
        const val COLUMN_CONTACT_GROUP_NAME = "contact_group_name"
        const val COLUMN_GROUP_PHONE_NUMBERS = "group_phone_numbers"
        const val COLUMN_CONTACT_GROUP_ID = "contact_group_id"
        const val COLUMN_CONTACT_IDS = "contact_ids"
        /**
         * The name mixes cases. SQLite compares column names without regard to case, so a new
         * column differing from this one only in case would clash with it.
         */
        const val COLUMN_IS_TOTR_INSTALLED = "is_TOTR_installed"
        const val COLUMN_IS_GROUP = "is_group"
        const val COLUMN_IS_PUSHED = "is_pushed"
        const val COLUMN_ALLOW_VOIP = "allow_voip"
        const val COLUMN_ALLOW_WALKIE_TALKIE = "allow_walkie_talkie"
        const val COLUMN_ALLOW_VOIP_VIDEO = "allow_voip_video"
        const val COLUMN_ALLOW_CALL_OUT = "allow_call_out"
        const val COLUMN_RADIO_CHANNEL_NAME = "radio_channel_name"
        const val COLUMN_RADIO_CHANNEL_IDENTIFIER = "radio_channel_identifier"
        /**
         * The property defaults to -1 rather than 0, as do geolocationUserAvailability and
         * contactType. Code that reads these should not treat 0 as the unset value.
         */
        const val COLUMN_CHANNEL_LEVEL = "channel_level"
        const val COLUMN_SUBSCRIBER_DATA_STATUS = "subscriber_data_status"
        const val COLUMN_GEOLOCATION_USER_AVAILABILITY = "geolocation_user_availability"
        const val COLUMN_CAN_DEACTIVATE_GEOLOCATION = "can_deactivate_geolocation"
        /**
         * The defaults of 1 on this column, userReachability, userConnectedStatus and
         * isAllowToCreateChannel apply only when the object is built in Kotlin. Columns added by a
         * migration get whatever default that migration declares.
         */
        const val COLUMN_GEOLOCATION_ACTIVATED = "geolocation_activated"
        const val COLUMN_GEOLOCATION_DEVICE_STATUS = "geolocation_device_status"
        const val COLUMN_IN_DISPATCHER_RIGHTS_LIST = "in_dispatcher_rights_list"
        const val COLUMN_ALLOW_VIDEO_STREAMING = "allow_video_streaming"
        const val COLUMN_ALLOW_RECEIVE_VIDEO_STREAMING = "allow_receive_video_streaming"
        const val COLUMN_ALLOW_SHARE_VIDEO_STREAMING = "allow_share_video_streaming"
        const val COLUMN_AVAILABLE_ONLY_RECIPIENT = "available_only_recipient"
        /**
         * wtSupervisoryLevel is Long?, so this column accepts NULL even though the Kotlin default
         * is 0, and readers must handle both states.
         */
        const val COLUMN_WT_SUPERVISORY_LEVEL = "wt_supervisory_level"
        /**
         * Both update times are nullable text, not numbers, so SQL that orders or compares them
         * does so as strings.
         */
        const val COLUMN_LAST_LOCAL_UPDATE = "last_local_update"
        const val COLUMN_LAST_SERVER_UPDATE = "last_server_update"
        const val COLUMN_USER_REACHABILITY = "user_reachability"
        const val COLUMN_GROUP_IDS = "group_ids"
        const val COLUMN_CONTACT_OPERATIONAL_STATUS_ID = "contact_operational_status_id"
        const val COLUMN_PREARRANGED_CALL_GROUP_ID = "prearranged_call_group_id"
        const val COLUMN_PREARRANGED_EMERGENCY_CALL_GROUP_ID =
            "prearranged_emergency_call_group_id"
        const val COLUMN_GROUP_AUTO_CONNECTION = "group_auto_connection"
        const val COLUMN_GROUP_DENY_TRANSMISSION = "group_deny_transmission"
        const val COLUMN_EXTERNAL_LINK_CHANNEL = "external_link_channel"
        const val COLUMN_USER_CONNECTED_STATUS = "user_connected_status"
        const val COLUMN_PREARRANGED_AUDIO_CONFERENCE_GROUP_ID =
            "prearranged_audio_conference_group_id"
        /**
         * From here most names are camelCase, matching the property names, with
         * deny_group_communication as the exception. Raw SQL must use these exact spellings, not a
         * snake_case form.
         */
        const val COLUMN_IS_GUEST = "isGuest"
        const val COLUMN_ALIAS = "alias"
        const val COLUMN_IS_MEMBER = "isMember"
        const val COLUMN_CONTACT_TYPE = "contactType"
        /**
         * Room stores this Boolean as 0 or 1 in an INTEGER column, so SQL that filters on it
         * compares with those numbers.
         */
        const val COLUMN_IS_FAVORITE = "isFavorite"
        const val COLUMN_DENY_GROUP_COMMUNICATION = "deny_group_communication"
        const val COLUMN_IS_ALLOW_TO_CREATE_CHANNEL = "isAllowToCreateChannel"
        const val COLUMN_MULTICAST_IPADDR = "multicastIPAddress"
    }
}
