package com.dormeren.smartms.lib.core.api_ktx.contact.model

import app.account.AccountManager
import android.content.Context
import android.os.Parcelable
import androidx.annotation.IntDef
import config.AppResources
import app.data.entity.ContactApiHolder
import app.data.entity.ContactEntity
import app.data.entity.LiteContact
import app.data.entity.LiteContactApiHolder
import app.data.entity.LiteGroup
import app.data.entity.LiteSingleContact
import app.data.entity.LiteSingleContactApiHolder
import app.di.PreferenceStore
import tf.AccountSettingsNotifier
import profile.picture.ContactNameFormat
import app.util.StringUtils

/**
 * This class is the base abstract class representing a contact
 *
 */
abstract class STWContact : Parcelable {

    var contactId: Int? = null
    /**
     * **displayName**
     *
     *   * built from the contact's names according to the user's preferences
     *   * depending on the alias status, replaced by the contact's alias
     *   or followed by the alias in brackets
     *
     */
    var displayName: String? = null
    var isFavorite: Boolean = false
    var sortKey: String? = null

    /**
     * The type of a contact according according to its address book :
     *
     *  * [.LOCAL] : Local address book
     *  * [.SMARTMS] : SmartMS address book
     *
     */
    @Type
    var type: Int? = null
    /**
     * This is the internal type it's not the same purpose (according to address Book)
     * it's the type of the DB.
     */
    @ContactType
    var contactType = -1

    constructor()


    /**
     * Instantiates a new STWContact object by copying properties from API raw data.
     * @param context Application Context
     * @param contactApiHolder Contact API DTO
     */
    constructor(context: Context, contactApiHolder: ContactApiHolder) : this() {
        fillAttributes(context, contactApiHolder.contactEntity)
    }

    /**
     * Instantiates a new STWContact object by copying properties from API raw data.
     * @param context Application Context
     * @param liteContactApiHolder Contact API DTO
     */
    constructor(context: Context, liteContactApiHolder: LiteContactApiHolder) : this() {
        fillAttributes(context, liteContactApiHolder.liteContact)
    }

    /**
     * Instantiates a new STWContact object by copying properties from API raw data.
     * @param context Application Context
     * @param contactApiHolder Contact API DTO
     */
    constructor(context: Context, contactApiHolder: LiteSingleContactApiHolder) : this() {
        fillAttributes(context, contactApiHolder.contact)
    }

    /**
     * Instantiates a new STWContact object by copying properties from an entity
     * @param context Application Context
     * @param contactEntity the contact entity fillAttributes the object's parameters
     */
    constructor(context: Context, contactEntity: ContactEntity) {
        fillAttributes(context, contactEntity)
    }


    /**
     * Instantiates a new STWContact object by copying properties from an entity
     * @param context Application Context
     * @param contact the contact entity fillAttributes the object's parameters
     */
    constructor(context: Context, contact: LiteContact) {
        fillAttributes(context, contact)
    }

    /**
     * Instantiates a new STWContact object by copying properties from an entity
     * @param group the contact entity fillAttributes the object's parameters
     */
    constructor(group: LiteGroup) {
        fillAttributes(group)
    }


    /**
     * Instantiates a new STWContact object by copying properties from an entity
     * @param context Application Context
     * @param contact the contact entity fillAttributes the object's parameters
     */
    constructor(context: Context, contact: LiteSingleContact) {
        fillAttributes(context, contact)
    }

    /**
     * contactId comes from rowId here, while the ContactEntity variant uses contactIndex. type is
     * never set by any fillAttributes; subclasses set it.
     */
    private fun fillAttributes(context: Context, contact: LiteContact) {
        contactId = contact.rowId
        displayName = getDisplayName(context, contact)
        sortKey = contact.sortKey
        contactType = contact.contactType
        isFavorite = contact.isFavorite
    }

    private fun fillAttributes(context: Context, contact: LiteSingleContact) {
        contactId = contact._id
        displayName = getDisplayName(context, contact)
        sortKey = contact.sortKey
        contactType = contact.contactType
        isFavorite = contact.isFavorite
    }

    private fun fillAttributes(context: Context, contactEntity: ContactEntity) {
        contactId = contactEntity.contactIndex
        displayName = getDisplayName(context, contactEntity)
        sortKey = contactEntity.sortKey
        contactType = contactEntity.contactType
        isFavorite = contactEntity.isFavorite
    }

    /**
     * Groups take their name as stored, with no preference or alias handling, and need no Context.
     */
    private fun fillAttributes(group: LiteGroup) {
        contactId = group.rowId
        displayName = group.contactGroupName
        sortKey = group.sortKey
        contactType = group.contactType
        isFavorite = group.isFavorite
    }

    /**
     * Field-by-field comparison used to detect a changed contact that equals would still treat as
     * the same, since equals looks only at contactId. Objects of different runtime classes are
     * never content-equal.
     */
    open fun contentEquals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }

        val contact = other as STWContact

        if (contactId != contact.contactId) {
            return false
        }
        if (displayName != contact.displayName) {
            return false
        }
        if (type != contact.type) {
            return false
        }
        if (sortKey != contact.sortKey) {
            return false
        }
        if (contactType != contact.contactType) {
            return false
        }
        return if (isFavorite != contact.isFavorite) {
            false
        } else true
    }

    /**
     * Two contacts with the same non-null contactId are equal whatever their other fields;
     * contentEquals compares every field. When both ids are null, the subclass decides through
     * identifierEqual.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }

        val contact = other as STWContact

        if (contactId != contact.contactId) {
            return false
        }

        return if (contactId != null) {
            // both have a non null identifier
            true
        } else identifierEqual(other)// both have a null identifier

    }

    /**
     * Called by equals only when both contactIds are null and the runtime classes already match;
     * the subclass decides whether such contacts count as the same.
     */
    abstract fun identifierEqual(other: Any?): Boolean

    /**
     * Hashes only contactId, so it stays consistent with equals: contacts equal by id share a
     * hash, and all null-id contacts hash to 0.
     */
    override fun hashCode(): Int {
        return contactId?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "STWContact(contactId=$contactId, displayName=$displayName, type=$type, contactType=$contactType, isFavorite=$isFavorite)"
    }

    /**
     * try to get the contact's display name from its firstName or lastName fields.
     * The name will be lastName + firstName when the user settings ask for the reversed display
     *
     * otherwise, or if the fields firstName or lastName are empty, we use the displayName field
     *
     * @param contactEntity DAO entity
     * @return the created display name
     */
    private fun getDisplayName(context: Context, contactEntity: ContactEntity): String? {
        // Groups and radio channels skip name ordering and alias handling and return their own
        // name field. Here a group with a null name yields null.
        if (this is STWGroup) {
            return contactEntity.contactGroupName?.let { StringUtils.trim(it).toString() }
        }
        if (this is STWRadioChannel) {
            return StringUtils.trim(contactEntity.displayName).toString()
        }
        val preferenceStore = PreferenceStore.getPreferences(context)
        val firstName = contactEntity.firstName
        val lastName = contactEntity.lastName
        var displayName: String
        // The reversed "lastName firstName" form is used only when the preference is on and both
        // names are non-empty; otherwise the stored displayName is kept. For example, first "Ann"
        // and last "Lee" give "Lee Ann".
        if (preferenceStore.getBoolean("reverse_contact_name_display", AppResources.SEVENTH_FLAG)
            && firstName != null && firstName.isNotEmpty()
            && lastName != null && lastName.isNotEmpty()) {

            displayName = "${if (lastName != null) StringUtils.trim(lastName).toString() else null} ${if (firstName != null) StringUtils.trim(firstName).toString() else null}"
        } else {
            displayName = StringUtils.trim(contactEntity.displayName).toString()
        }
        val accountSettings = AccountSettingsNotifier.getInstance()
        val isAliasAccountSettings = AccountSettingsNotifier.isAliasAllowed(context)
        // The user's own subscriber entry keeps its plain name unless the account settings allow
        // aliases.
        if (this is STWSubscriber && this.isMe(context) && !isAliasAccountSettings) {
            return displayName
        }
        val alias_status = AccountManager.getAliasStatus()
        val alias = contactEntity.alias
        // ALIAS_EXTERNAL replaces the name with the alias, and ALIAS appends it, as in "Lee Ann
        // (boss)". An empty or null alias leaves the name unchanged in both cases.
        when (alias_status) {
            ContactNameFormat.ALIAS_INACTIVE -> {
            }
            ContactNameFormat.ALIAS_ONLY -> if (alias != null && alias.isNotEmpty()) {
                return alias
            }
            ContactNameFormat.NAME_AND_ALIAS -> if (alias != null && alias.isNotEmpty()) {
                displayName = "$displayName ($alias)"
            }
        }
        return displayName
    }

    /**
     * Same rules as the ContactEntity variant, except that group and radio names are returned as
     * stored, without trimming.
     */
    private fun getDisplayName(context: Context, contactEntity: LiteContact): String? {
        if (this is STWGroup) {
            return contactEntity.contactGroupName
        }
        if (this is STWRadioChannel) {
            return contactEntity.radioChannelName
        }
        val preferenceStore = PreferenceStore.getPreferences(context)
        val firstName = contactEntity.firstName
        val lastName = contactEntity.lastName
        var displayName: String
        if (preferenceStore.getBoolean("reverse_contact_name_display", AppResources.SEVENTH_FLAG)
            && firstName != null && firstName.isNotEmpty()
            && lastName != null && lastName.isNotEmpty()) {
            displayName = "${StringUtils.trim(lastName)} ${if (firstName != null) StringUtils.trim(firstName).toString() else null}"
        } else {
            displayName = StringUtils.trim(contactEntity.displayName).toString()
        }
        val accountSettings = AccountSettingsNotifier.getInstance()
        val isAliasAccountSettings = AccountSettingsNotifier.isAliasAllowed(context)
        if (this is STWSubscriber && this.isMe(context) && !isAliasAccountSettings) {
            return displayName
        }
        val alias_status = AccountManager.getAliasStatus()
        val alias = contactEntity.alias
        when (alias_status) {
            ContactNameFormat.ALIAS_INACTIVE -> {
            }
            ContactNameFormat.ALIAS_ONLY -> if (alias != null && alias.isNotEmpty()) {
                return alias
            }
            ContactNameFormat.NAME_AND_ALIAS -> if (alias != null && alias.isNotEmpty()) {
                displayName = "$displayName ($alias)"
            }
        }
        return displayName
    }

    /**
     * Here the radio channel check comes first, so a contact that is both a radio channel and a
     * group gets the display name and not null.
     */
    private fun getDisplayName(context: Context, contactEntity: LiteSingleContact): String? {
        if (this is STWRadioChannel) {
            return contactEntity.displayName
        }
        // a singlecontact of type group does not have a name
        if (this is STWGroup) {
            return null
        }
        val preferenceStore = PreferenceStore.getPreferences(context)
        val firstName = contactEntity.firstName
        val lastName = contactEntity.lastName
        var displayName: String
        if (preferenceStore.getBoolean("reverse_contact_name_display", AppResources.SEVENTH_FLAG)
            && firstName != null && firstName.isNotEmpty()
            && lastName != null && lastName.isNotEmpty()) {
            displayName = "${StringUtils.trim(lastName)} ${if (firstName != null) StringUtils.trim(firstName).toString() else null}"
        } else {
            displayName = StringUtils.trim(contactEntity.displayName).toString()
        }
        val accountSettings = AccountSettingsNotifier.getInstance()
        val isAliasAccountSettings = AccountSettingsNotifier.isAliasAllowed(context)
        if (this is STWSubscriber && this.isMe(context) && !isAliasAccountSettings) {
            return displayName
        }
        val alias_status = AccountManager.getAliasStatus()
        val alias = contactEntity.alias
        when (alias_status) {
            ContactNameFormat.ALIAS_INACTIVE -> {
            }
            ContactNameFormat.ALIAS_ONLY -> if (alias != null && alias.isNotEmpty()) {
                return alias
            }
            ContactNameFormat.NAME_AND_ALIAS -> if (alias != null && alias.isNotEmpty()) {
                displayName = "$displayName ($alias)"
            }
        }
        return displayName
    }

    companion object {
        const val SUBSCRIBER = 1
        const val LOCAL = 3
        const val SMARTMS = 2
        const val ADDED_MANUALLY = 1
        const val DEPARTMENT = 0
        const val GROUP = 4
        const val RADIO = 5
        const val DIRECTORY = 6
        const val DEFAULT_TYPE = -1
        const val SEARCHABLE = 7

        /**
         * The id type of the contact
         *
         * @exemple [STWContact.LOCAL]
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(SUBSCRIBER, LOCAL, ADDED_MANUALLY, DEPARTMENT, SMARTMS, GROUP, RADIO, DIRECTORY, SEARCHABLE)
        annotation class Type

        /**
         * DEFAULT_TYPE is the only value listed, so lint accepts just -1 for contactType, the
         * value it starts with.
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(DEFAULT_TYPE)
        annotation class ContactType
    }


}
