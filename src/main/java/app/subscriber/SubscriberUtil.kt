package app.subscriber

import account.AccountManager
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import app.data.entity.ContactEntity
import app.data.entity.PhonesEntity
import app.data.entity.SubscriberEntity
import app.di.PreferenceStore
import app.media.FileUtils
import app.media.StringUtil
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.sync.item.SubscriberItem
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import java.util.Locale

object SubscriberUtil {
    /**
     * Updates the provided subscriber as non-subscriber.
     *
     * A pushed phone (and its contact) is marked as no longer pushed and hidden,
     * the phone sync flag is reset, and the contact loses its contact type and
     * favorite flag.
     *
     * @param subscriberEntity Subscriber entity combining phone and contact data
     * @return Updated subscriber entity reflecting non-subscriber state
     */
    @JvmStatic
    fun updateAsNonSubscriber(subscriberEntity: SubscriberEntity): SubscriberEntity {
        val localContact: ContactEntity? = subscriberEntity.contactEntity
        Logger.d(Pair.create("SubscriberUtil", "updateAsNonSubscriber"),
            "SUBSCRIBER_SYNC", "phone international_number = ${subscriberEntity.phonesEntity.internationalNumber}")
        subscriberEntity.phonesEntity.also { localPhone ->
            if (localPhone.isPushed == 1L) {
                localPhone.isPushed = 0
                localPhone.hidden = 1
                localPhone.sync = 0
                localContact?.run {
                    isPushed = 0
                    hidden = 1
                }
            } else localPhone.sync = 0
        }
        // Runs whether or not the phone was pushed, so the contact always loses its type and
        // favorite flag.
        localContact?.run {
            contactType = -1
            isFavorite = false
        }
        // The entities are changed in place; the returned wrapper holds the same phone and contact
        // objects.
        return SubscriberEntity(subscriberEntity.phonesEntity, localContact)
    }

    /**
     * Creates a new subscriber entity from a received `SubscriberItem`.
     *
     * Builds a [PhonesEntity] and a [ContactEntity] from the item and marks the
     * contact picture for download when the item has a picture timestamp.
     *
     * @param context Application context
     * @param subscriberItem Model containing subscriber data
     * @return Newly created [SubscriberEntity]
     */
    fun createNewSubscriber(context: Context, subscriberItem: SubscriberItem): SubscriberEntity {

        Logger.d(Pair.create("SubscriberUtil", "createNewSubscriber"),
            "SUBSCRIBER_SYNC", "subscriberItem = ${subscriberItem.msisdn}")

        val systemContactId = ContactDataProviderKt.generateTemporaryContactId(context)

        val contactType : Long =
          when (subscriberItem.type){
            // A null type is treated like "user". An unknown type maps to -1 and is hidden by the
            // check below.
            null -> 0L
            "user" -> 0L
            "robot" -> 1L
            "cartracker" -> 2L
            "external_video_source" -> 3L
            "external_video_destination" -> 4L
            else -> -1L
        }

        // create phone
        val localPhone = PhonesEntity().also { phone ->
            phone.systemContactId = systemContactId
            phone.mgmType = 1L
            phone.isPushed = 1
            phone.internationalNumber = subscriberItem.msisdn
            // types other than user and robot are hidden
            phone.hidden = if(subscriberItem.type == PhoneItem.PhoneTypeEnum.USER.getName() ||
                subscriberItem.type == PhoneItem.PhoneTypeEnum.ROBOT.getName()) 0 else 1
            phone.fqdn = subscriberItem.fqdn
            phone.sync = 0
            phone.mcmType = 0
            phone.mcmState = 0
            phone.isHdEnabled = 1
            phone.type = contactType
            phone.applicationType = -1L
            phone.userReachability = (if(subscriberItem.userReachability) 1 else 0)
            phone.geolocationUserAvailability = subscriberItem.userAvailability.toLong()
            phone.robotType = subscriberItem.robotType
            phone.isGuest = 0
            phone.phoneOperationalStatusId = subscriberItem.operationalStatus.toLong()
            phone.userConnectedStatus = (if(subscriberItem.userConnectedStatus) 1 else 0)
        }
        //create contact
        var localContact: ContactEntity

        val displayName = (subscriberItem.firstName ?: "") + " " + (subscriberItem.lastName ?: "")

        // Throws when displayName is empty; here it always holds at least the separating space,
        // because null first or last names count as empty. With firstName "ann" the key
        // is "A"; with an empty firstName it is " ".
        val sortKey = displayName.substring(0, 1).uppercase(Locale.US)
        val contactId = systemContactId.toString()
        val contactItem = ContactItem(contactId).apply {
            `_setContactName`(displayName)
            `_setNormalizedName`(StringUtil.removeAccents(displayName) ?: "")
            `_setSortKey`(sortKey)
            `_setVersion`("launch")
            `_setFirstName`(subscriberItem.firstName ?: "")
            `_setLastName`(subscriberItem.lastName ?: "")
            subscriberItem.email?.let { email -> `_setEmail`(email) }
            `_setGroup`(false)
            `_setAlias`(subscriberItem.alias ?: "")
            `_setStatus`(subscriberItem.userCustomStatus ?: "")
            `_setPosition`(subscriberItem.position ?: "")
            `_setType`(1)
            `_setPushedFromServer`(true)
            `_setUserAvailability`(subscriberItem.userAvailability)
            `_setUserReachability`(if(subscriberItem.userReachability) 1 else 0)

            if (subscriberItem.priority != -1)`_setWTSupervisoryLevel`(subscriberItem.priority)

            `_setLastServerUpdate`(subscriberItem.cugTimestamp.toString())

            `_setHidden`(if(subscriberItem.type == PhoneItem.PhoneTypeEnum.USER.getName() ||
                subscriberItem.type == PhoneItem.PhoneTypeEnum.ROBOT.getName()) false else true)
            `_setOperationalStatus`(subscriberItem.operationalStatus)
            `_setUserConnected`(subscriberItem.userConnectedStatus)
            `_setAsGuest`(subscriberItem.isGuest)
            // The contact type comes from subscriberItem.contactType, not from the contactType
            // value mapped above; that mapped value goes only to the phone.
            setContactType(subscriberItem.contactType)
            setFavorite(subscriberItem.isFavorite)
        }
        localContact = ContactMapper.toContactEntity(contactItem)

        // A picture is marked for download only when its timestamp is positive. A new contact has
        // nothing to delete, so 0 or below is ignored.
        if (subscriberItem.pictureTimestamp>0){
            localContact.pictureTimestamp = "-" + subscriberItem.pictureTimestamp
            Logger.d(Pair.create("SubscriberUtil", "createNewSubscriber"),
                "SUBSCRIBER_SYNC", "need download picture for ${subscriberItem.msisdn}")
        }
        return SubscriberEntity(localPhone, localContact)
    }

    /**
     * Updates an existing subscriber entity with data from a received `SubscriberItem`.
     *
     * Updates the phone record, then updates the existing contact or builds a new one,
     * and handles picture timestamps.
     *
     * @param context Application context
     * @param subscriberItem Model containing incoming subscriber data
     * @param subscriberEntity Existing local subscriber entity (phone + contact)
     * @param shouldUpdateSystemContactId Whether a new system contact id is assigned and a new contact is built
     * @return Updated [SubscriberEntity]
     */
    fun updateAsSubscriber(context: Context, subscriberItem: SubscriberItem, subscriberEntity: SubscriberEntity, shouldUpdateSystemContactId : Boolean): SubscriberEntity {
        Logger.d(Pair.create("SubscriberUtil", "updateAsSubscriber"), "SUBSCRIBER_SYNC", "subscriberItem = ${subscriberItem.msisdn} - shouldUpdateSystemContactId = $shouldUpdateSystemContactId")

        var localContact: ContactEntity? = subscriberEntity.contactEntity
        // existing phone
        val localPhone = subscriberEntity.phonesEntity.also { localPhone ->
            localPhone.systemContactId = when{
                // A fresh id is taken even when the phone already has one; the else branch below
                // then builds a new contact under it instead of updating the old contact.
                shouldUpdateSystemContactId-> ContactDataProviderKt.generateTemporaryContactId(context)
                // use existing id
                localPhone.systemContactId != null -> localPhone.systemContactId
                // create systemContact Id
                else -> ContactDataProviderKt.generateTemporaryContactId(context)
            }
            localPhone.mgmType = 1L
            localPhone.isPushed = 1L
            // types other than user and robot are hidden, matching the contact's hidden flag below
            localPhone.hidden = if(subscriberItem.type == PhoneItem.PhoneTypeEnum.USER.getName() ||
                subscriberItem.type == PhoneItem.PhoneTypeEnum.ROBOT.getName()) 0L else 1L
            localPhone.fqdn = subscriberItem.fqdn
            localPhone.userReachability = (if(subscriberItem.userReachability) 1 else 0)
            localPhone.geolocationUserAvailability = subscriberItem.userAvailability.toLong()
            localPhone.robotType = subscriberItem.robotType
            localPhone.phoneOperationalStatusId = subscriberItem.operationalStatus.toLong()
            localPhone.userConnectedStatus = (if(subscriberItem.userConnectedStatus) 1 else 0)
        }
        //store contact info
        val displayName = listOfNotNull(subscriberItem.firstName?.trim(), subscriberItem.lastName?.trim()).joinToString(" ")
        // Unlike createNewSubscriber, null names are dropped and both parts are trimmed. When both
        // are null or blank, displayName is "" and the sort key is empty.
        val sortKey = displayName.take(1).uppercase(Locale.US)
        val normalizedName = StringUtil.removeAccents(displayName)
        // update existing contact
        if(localContact!=null && !shouldUpdateSystemContactId){
            localContact.apply {
                this.displayName = displayName
                this.normalizedName = normalizedName ?: ""
                this.sortKey = sortKey
                this.firstName = subscriberItem.firstName
                this.lastName = subscriberItem.lastName
                this.email = subscriberItem.email
                this.alias = subscriberItem.alias
                this.customStatus = subscriberItem.userCustomStatus
                this.position = subscriberItem.position
                this.typeMgm = 1L
                this.isPushed = 1L
                this.geolocationUserAvailability = subscriberItem.userAvailability.toLong()
                this.userReachability = (if(subscriberItem.userReachability) 1 else 0).toLong()
                // A priority of -1 means unset and is stored as 0. The create path instead skips
                // the setter and leaves the ContactItem default.
                this.wtSupervisoryLevel = if (subscriberItem.priority != -1)subscriberItem.priority.toLong() else 0
                this.lastServerUpdate = subscriberItem.cugTimestamp.toString()
                this.hidden = if(subscriberItem.type == PhoneItem.PhoneTypeEnum.USER.getName() ||
                    subscriberItem.type == PhoneItem.PhoneTypeEnum.ROBOT.getName()) 0 else 1
                this.contactOperationalStatusId = subscriberItem.operationalStatus.toLong()
                this.userConnectedStatus = (if(subscriberItem.userConnectedStatus) 1 else 0)
                this.isGuest = (if(subscriberItem.isGuest) 1 else 0)
                this.contactType = subscriberItem.contactType
                this.isFavorite = subscriberItem.isFavorite

                //update contact picture
                if (subscriberItem.pictureTimestamp > 0 && (this.pictureTimestamp?.toLong() ?: -1) < subscriberItem.pictureTimestamp) {
                    this.pictureTimestamp = "-" + subscriberItem.pictureTimestamp
                    Logger.d(Pair.create("SubscriberUtil", "updateAsSubscriber"),
                        "SUBSCRIBER_SYNC", "need download picture for existing contact ${subscriberItem.msisdn}")
                } else if (subscriberItem.pictureTimestamp <= 0) {
                    FileUtils.deleteFileByPath(this.photoUri)
                    this.pictureTimestamp = subscriberItem.pictureTimestamp.toString()
                    this.photoUri = ""
                    Logger.d(Pair.create("SubscriberUtil", "updateAsSubscriber"),
                        "SUBSCRIBER_SYNC", "deleted picture for existing contact")
                }
            }
        } else{
            //create new contact
            val contactId = localPhone.systemContactId.toString()
            val contactItem = ContactItem(contactId).apply {
                `_setContactName`(displayName)
                `_setNormalizedName`(normalizedName ?: "")
                `_setSortKey`(sortKey)
                `_setVersion`("launch")
                `_setFirstName`(subscriberItem.firstName ?: "")
                `_setLastName`(subscriberItem.lastName ?: "")
                subscriberItem.email?.let { email -> `_setEmail`(email) }
                `_setGroup`(false)
                `_setAlias`(subscriberItem.alias ?: "")
                `_setStatus`(subscriberItem.userCustomStatus ?: "")
                `_setPosition`(subscriberItem.position ?: "")
                `_setType`(1)
                `_setPushedFromServer`(true)

                `_setUserAvailability`(subscriberItem.userAvailability)
                `_setUserReachability`(if(subscriberItem.userReachability) 1 else 0)

                if (subscriberItem.priority != -1)`_setWTSupervisoryLevel`(subscriberItem.priority)

                `_setLastServerUpdate`(subscriberItem.cugTimestamp.toString())

                `_setHidden`(if(subscriberItem.type == PhoneItem.PhoneTypeEnum.USER.getName() ||
                    subscriberItem.type == PhoneItem.PhoneTypeEnum.ROBOT.getName()) false else true)
                `_setOperationalStatus`(subscriberItem.operationalStatus)
                `_setUserConnected`(subscriberItem.userConnectedStatus)
                `_setAsGuest`(subscriberItem.isGuest)
                setContactType(subscriberItem.contactType)
                setFavorite(subscriberItem.isFavorite)

            }
            localContact = ContactMapper.toContactEntity(contactItem)
            // Same rule as in createNewSubscriber: the new contact starts with no picture unless
            // the timestamp is positive.
            if (subscriberItem.pictureTimestamp>0){
                localContact.pictureTimestamp = "-" + subscriberItem.pictureTimestamp
                Logger.d(Pair.create("SubscriberUtil", "updateAsSubscriber"),
                    "SUBSCRIBER_SYNC", "need download picture for new contact ${subscriberItem.msisdn}")
            }
        }
        return SubscriberEntity(localPhone, localContact)
    }

    /**
     * Processes a subscription response from the backend.
     *
     * Builds a [SubscriberItem] from the supplied name, email, and
     * current phone number, and hands it to the group repository.
     *
     * @param context Application context
     * @param subscriberName User or display name provided by backend
     * @param subscriberEmail Email address associated with the subscriber
     */
    fun processResponse(context: Context, subscriberName: String?, subscriberEmail: String?) {
        // An account with no user name is saved under an empty msisdn.
        val number = AccountManager.getUserName(context) ?: ""
        Logger.i(Pair.create("SubscriberUtil", "processResponse"),
            "SIP", "PARSE RESPONSE : number = $number")
        val subscriberItem = SubscriberItem().apply {
            msisdn = number
            firstName = subscriberName
            lastName = ""
            this.email = subscriberEmail
        }
        ContactDataProviderKt.addOrUpdateMyContact(context, subscriberItem)
    }


    /**
     * Creates or updates a contact and its associated phone entity
     * based on the provided account and personal information.
     *
     * Behavior:
     * - If the company id login preference is disabled, the process exits early.
     * - Attempts to retrieve an existing subscriber (phone + contact).
     * - If not found, creates a new phone and linked contact.
     * - If only the phone exists, creates the linked contact.
     * - If both exist, updates missing fields, display names,
     *   aliases, and management type when necessary; exits when nothing changed.
     * - Persists the resulting entity via the database provider.
     *
     * @param context The application context.
     * @param phoneNumber The unique phone number (mandatory).
     * @param accountName The associated account name (optional).
     * @param firstName The contact's first name.
     * @param lastName The contact's last name.
     * @param alias Optional contact alias.
     */
    fun createOrUpdateContact(context: Context, phoneNumber: String, accountName: String?,
                              firstName: String, lastName: String, alias: String?) {
        // Without the preference, the default is true, so the sync only stops when the preference
        // is explicitly set to false.
        if (!PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean("login_use_company_id", true))return

        val databaseProvider = DatabaseProvider.DatabaseHolder
        var localSubscriberEntity: SubscriberEntity? = databaseProvider.getInstance(context).subscriberDao()
                .getSubscriber(phoneNumber)
        if (localSubscriberEntity == null) { // new contact - create phone and contact

            Logger.d(Pair.create("SubscriberUtil", "createOrUpdateContact"), "MY_BUSINESS", "create new external contact ")

            // create phone
            val phone = PhonesEntity().apply {
                this.systemContactId = ContactDataProviderKt.generateTemporaryContactId(context)
                // A contact with an account name counts as managed (1); one without counts as
                // unknown (0). This stays in line with typeMgm below.
                this.mgmType = if(accountName != null) 1L else 0L
                this.internationalNumber = phoneNumber
                this.isPushed = 1
                this.fqdn = accountName
                this.hidden = 0
                this.sync = 1
                this.mcmState = 0
                this.mcmType = 0
                this.pushedTimestamp = 0
            }

            // listOfNotNull removes nothing here because both arguments are non-null Strings, so
            // two empty names give " " and one empty name gives a leading or trailing space. A
            // name that is empty after trimming, with nothing joined to it, would make substring
            // throw.
            val displayName = listOfNotNull(firstName.trim(), lastName.trim()).joinToString(" ")
            val sortKey = displayName.substring(0, 1).uppercase(Locale.US)
            val normalizedName = StringUtil.removeAccents(displayName) ?: displayName
            val contact = ContactEntity().apply {
                this.systemContactId = phone.systemContactId
                this.displayName = displayName
                this.normalizedName = normalizedName
                this.sortKey = sortKey
                this.version = "launch"
                this.typeMgm = if(accountName != null) 1L else 0L
                // New contacts created here always start hidden, in both creation branches.
                this.hidden = 1
                this.firstName = firstName
                this.lastName = lastName
                this.alias = alias
            }
            localSubscriberEntity = SubscriberEntity(phone, contact)
        } else {
            val contactEntity = localSubscriberEntity.contactEntity
            val phoneEntity = localSubscriberEntity.phonesEntity

            // contact available - may be updated ?
            var updateContact = false
            if (contactEntity != null) {

                //isUnknown - update management type
                if(phoneEntity.fqdn==null && accountName != null) {
                    phoneEntity.fqdn = accountName
                    phoneEntity.mgmType = 1L
                    updateContact = true
                }

                //Update display name
                val displayName = listOfNotNull(firstName.trim(), lastName.trim()).joinToString(" ")

                // Computed on every call, even when the name is unchanged, so the substring
                // precondition also applies to the update path.
                val sortKey = displayName.substring(0, 1).uppercase(Locale.US)
                val normalizedName = StringUtil.removeAccents(displayName) ?: displayName

                //update name
                if (contactEntity.displayName != displayName) {
                    contactEntity.displayName = displayName
                    contactEntity.normalizedName = normalizedName
                    contactEntity.sortKey = sortKey
                    contactEntity.firstName = firstName
                    contactEntity.lastName = lastName
                    updateContact = true
                }

                //update alias
                if (contactEntity.alias != alias) {
                    contactEntity.alias = alias
                    updateContact = true
                }

                // Computed after the fqdn update above, so a phone that just got an account name
                // also moves its contact to typeMgm 1 in the same pass.
                val isUnknownType = if (phoneEntity.fqdn != null) 1L else 0L
                if (contactEntity.typeMgm!=isUnknownType){
                    contactEntity.typeMgm = isUnknownType
                    updateContact=true
                }
                Logger.d(Pair.create("SubscriberUtil", "createOrUpdateContact"), "MY_BUSINESS", "need update existing contact : $updateContact ")
                // Returning without an upsert when nothing changed avoids a needless database
                // write. Phone-only changes always set updateContact as well, so they are never
                // lost.
                if(updateContact){
                    localSubscriberEntity.contactEntity = contactEntity
                } else return
            } else { // phone entity already exist - continue to create contact
                Logger.d(Pair.create("SubscriberUtil", "createOrUpdateContact"), "MY_BUSINESS", "update existing phone - create linked contact ")
                // A phone with no system contact id gets one before the contact copies it, so the
                // two stay linked.
                if (phoneEntity.systemContactId == null)phoneEntity.systemContactId = ContactDataProviderKt.generateTemporaryContactId(context)
                if(phoneEntity.fqdn==null && accountName != null) {
                    phoneEntity.fqdn = accountName
                    phoneEntity.mgmType = 1L
                }

                val displayName = listOfNotNull(firstName.trim(), lastName.trim()).joinToString(" ")

                val sortKey = displayName.substring(0, 1).uppercase(Locale.US)
                val normalizedName = StringUtil.removeAccents(displayName) ?: displayName
                //create linked contact
                localSubscriberEntity.contactEntity = ContactEntity().apply {
                    this.systemContactId = phoneEntity.systemContactId
                    this.displayName = displayName
                    this.normalizedName = normalizedName
                    this.sortKey = sortKey
                    this.version = "launch"
                    this.typeMgm = if(phoneEntity.fqdn != null) 1L else 0L
                    this.hidden = 1
                    this.firstName = firstName
                    this.lastName = lastName
                    this.alias = alias
                }
            }
        }
        Logger.i(Pair.create("SubscriberUtil", "createOrUpdateContact"), "MY_BUSINESS", "add or update contact ")
        // Upserts the phone and contact together; the new-entity path and both update paths all
        // end here.
        databaseProvider.getInstance(context).subscriberDao().insertOrUpdate(localSubscriberEntity)
    }
}
