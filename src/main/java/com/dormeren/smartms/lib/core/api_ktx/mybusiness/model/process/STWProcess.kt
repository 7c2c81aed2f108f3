/*
 * Turns one stored process row, carried by a ProcessApiHolder, into a mutable object with plain
 * Kotlin types. The constructor copies each entity column into a property. It turns numeric flags
 * into Booleans, replaces missing counters with 0, and resolves the sender and owner into
 * STWSingleContact objects with the given Context. Identity rests on processId alone, which drives
 * equals and hashCode. The internal icon value is exposed only as a Uri built by STWTemplatesApi.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

import app.data.entity.ProcessApiHolder

import app.util6.toSingleContact

import android.content.Context
import android.net.Uri

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi

/**
 * There is no primary constructor, so the property initializers below run first and the
 * constructor body then overwrites every one of them; the declared defaults never survive
 * construction.
 */
class STWProcess {

    constructor (context: Context, processApiHolder: ProcessApiHolder) {
        val processEntity = processApiHolder.processEntity

        // A missing extraInteger becomes 0; because equals and hashCode use only processId, two
        // processes that both lack it compare equal.
        processId = processEntity.extraInteger ?: 0
        processUUID = processEntity.processUuid
        templateUUID = processEntity.refTemplateUuid
        label = processEntity.label
        icon = processEntity.icon
        // Flags here are true only when the stored value is exactly 1; 0, 2 or any other value
        // gives false.
        iAmInitiator = processEntity.iAmInitiator == 1
        initiator = processEntity.initiator
        initiatorName = processEntity.initiatorName
        parentProcessId = processEntity.parentProcessId
        creationDate = processEntity.creationDate
        priority = processEntity.priority
        isPriorityUsed = processEntity.priorityUsed == 1
        scheduled = processEntity.scheduled == 1
        scheduledDate = processEntity.scheduledDate
        due = processEntity.due == 1
        dueDate = processEntity.dueDate
        repeat = processEntity.repeat == 1
        repeatFrequency = processEntity.repeatFrequency
        // Nullable counters such as this one, badgeNumber, the downloaded and draft versions and
        // progressTotalSteps fall back to 0 so the Int properties are never null.
        repeatValue = processEntity.repeatValue ?: 0
        repeatOn = processEntity.repeatOn
        repeatEndDate = processEntity.repeatEndDate
        participants = processEntity.participants
        recipients = processEntity.recipients
        groupNames = processEntity.groupNames
        subscriberNames = processEntity.subscriberNames
        status = processEntity.status
        // A contact is built only when the holder carries a senderContact; otherwise sender stays
        // null.
        sender = processApiHolder.senderContact?.let {
            it.toSingleContact(context)
        }
        senderNumber = processEntity.sender
        // The display name of the resolved contact wins. The stored senderName is used when there
        // is no contact or when the contact's displayName is null.
        senderName = sender?.displayName ?: processEntity.senderName
        lastUpdateDate = processEntity.lastUpdateDate
        owned = processEntity.owned == 1
        owner = processApiHolder.ownerContact?.let {
            it.toSingleContact(context)
        }
        ownerNumber = processEntity.owner
        // Same rule as the sender: owner's displayName first, then the stored ownerName.
        ownerName = owner?.displayName ?: processEntity.ownerName
        unreadVersions = processEntity.unreadVersions
        // These two notification flags use the opposite test from the others: a stored 0 gives
        // true and a stored 1 gives false.
        dueDateWillExpireNotified = processEntity.dueDateWillExpireNotified == 0
        dueDateNotified = processEntity.dueDateNotified == 0
        boxType = processEntity.boxType
        tab = processEntity.tab
        canOwn = processEntity.canOwn == 1
        iOwn = processEntity.iOwn == 1
        dataCache = processEntity.dataCache
        badgeNumber = processEntity.badgeNumber ?: 0
        removalDate = processEntity.removalDate
        removalSeen = processEntity.removalSeen == 1
        autoSaveLastDate = processEntity.autosaveLastDate
        currentVersion = processEntity.currentVersion
        downloadedVersion = processEntity.downloadedVersion ?: 0
        currentDraftVersion = processEntity.currentDraftVersion ?: 0
        downloadedDraftVersion = processEntity.downloadedDraftVersion ?: 0
        hasLocalChanges = processEntity.hasLocalChanges == 1
        isSyncInProgress = processEntity.syncInProgress == 1
        localConversationId = processEntity.localConversationId
        lastRepeat = processEntity.lastRepeat == 1
        parentCreationDate = processEntity.parentCreationDate
        syncLastRepeatRead = processEntity.syncLastRepeatRead == 1
        overrideOwner = processEntity.overrideOwner == 1
        previousOwner = processEntity.previousOwner
        previousOwnerName = processEntity.previousOwnerName
        syncAttachmentAvailable = processEntity.syncAttachmentAvailable
        processStartDate = processEntity.processStartDate
        progressTotalSteps = processEntity.progressTotalSteps ?: 0
        escalationLevel = processEntity.escalationLevel
        nextEscalationDate = processEntity.nextEscalationDate
        recipientNotAllowed = processEntity.recipientNotAllowed
        recipientNotAllowedNotificationSeen = processEntity.seenRecipientNotAllowed == 1
        subVersion = processEntity.subversion
        tag = processEntity.tag
        participantsPhones = processEntity.participantsPhones
        participantsGroupIds = processEntity.participantsGroupIds
        isInfected = processEntity.isInfected == 1

    }

    /**
     * Declared lateinit with no default and always set by the constructor from processUuid and
     * refTemplateUuid, so reading it right after construction does not throw.
     */
    lateinit var processUUID: String
    /**
     * Mutable even though it is the identity key: changing it after the object is placed in a
     * HashSet or used as a HashMap key changes its hashCode, and the collection will no longer
     * find it.
     */
    var processId: Int = 0
    lateinit var templateUUID: String
    var label: String? = null
    var iAmInitiator: Boolean = false
    var initiator: String? = null
    var initiatorName: String? = null
    var parentProcessId: String? = null
    var creationDate: String? = null
    /**
     * Like every default in this list, this value is replaced by the constructor's copy from the
     * entity.
     */
    var priority: Int = 2
    var isPriorityUsed: Boolean = true
    var scheduled: Boolean = false
    var scheduledDate: String? = null
    var due: Boolean = false
    var dueDate: String? = null
    var repeat: Boolean = false
    var repeatFrequency: Int = 0
    var repeatValue: Int = 0
    var repeatOn: String? = null
    var repeatEndDate: String? = null

    var participants: String? = null
    var recipients: String? = null
    var groupNames: String? = null
    var subscriberNames: String? = null

    var status: String? = null
    /**
     * Holds the resolved contact, while senderNumber keeps the raw value from the entity, so the
     * number is available even when no contact was found.
     */
    var sender: STWSingleContact? = null
    var senderNumber: String? = null
    var senderName: String? = null
    var lastUpdateDate: String? = null

    var owned: Boolean = false

    var owner: STWSingleContact? = null
    var ownerNumber: String? = null
    var ownerName: String? = null
    var unreadVersions: String? = null
    var dueDateWillExpireNotified: Boolean = true
    var dueDateNotified: Boolean = true
    var boxType: Int = 0
    var tab: Int = 0
    var canOwn: Boolean = false
    var iOwn: Boolean = false
    var dataCache: String? = null
    var badgeNumber: Int = 0
    var removalDate: String? = null
    var removalSeen: Boolean = false
    var autoSaveLastDate: String? = null

    var currentVersion: Int = 0
    var downloadedVersion: Int = 0
    var currentDraftVersion: Int = 0
    var downloadedDraftVersion: Int = 0

    var hasLocalChanges: Boolean = false
    var isSyncInProgress: Boolean = false
    var localConversationId: String? = null
    var lastRepeat: Boolean = false
    var parentCreationDate: String? = null
    var syncLastRepeatRead: Boolean = false
    var overrideOwner: Boolean = false
    var previousOwner: String? = null
    var previousOwnerName: String? = null
    var syncAttachmentAvailable:Int = 0
    var processStartDate: String? = null
    var progressTotalSteps: Int = 0
    var escalationLevel: Int = 0
    var nextEscalationDate: String? = null
    var recipientNotAllowed: String? = null
    var recipientNotAllowedNotificationSeen: Boolean = true
    var subVersion: Int = 0
    var tag: String? = null
    var participantsPhones: String? = null
    var participantsGroupIds: String? = null

    var isInfected: Boolean = false

    /**
     * Internal, so code outside the module reaches the icon only through getTemplateIconUri.
     */
    internal var icon: String? = null

    /**
     * The class test uses javaClass equality rather than is, so an instance of a subclass never
     * equals an STWProcess. After that only processId is compared: two objects with processId 5
     * are equal even if every other field differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as STWProcess

        if (processId != other.processId) return false

        return true
    }

    /**
     * Matches equals by hashing the same single field, keeping equal objects in the same hash
     * bucket.
     */
    override fun hashCode(): Int {
        return processId.hashCode()
    }

    /**
     * Lists the stored fields but leaves out the sender and owner contact objects, showing only
     * their numbers and names, and also leaves out recipientNotAllowedNotificationSeen.
     */
    override fun toString(): String {
        return "STWProcess(processId=$processId, processUUID=$processUUID, templateUUID=$templateUUID, label=$label, icon=$icon, iAmInitiator=$iAmInitiator, initiator=$initiator, initiatorName=$initiatorName, parentProcessId=$parentProcessId, creationDate=$creationDate, priority=$priority, priorityUsed=$isPriorityUsed, scheduled=$scheduled, scheduledDate=$scheduledDate, due=$due, dueDate=$dueDate, repeat=$repeat, repeatFrequency=$repeatFrequency, repeatValue=$repeatValue, repeatOn=$repeatOn, repeatEndDate=$repeatEndDate, participants=$participants, recipients=$recipients, groupNames=$groupNames, subscriberNames=$subscriberNames, status=$status, senderNumber=$senderNumber, senderName=$senderName, lastUpdateDate=$lastUpdateDate, owned=$owned, ownerNumber=$ownerNumber, ownerName=$ownerName, unreadVersions=$unreadVersions, dueDateWillExpireNotified=$dueDateWillExpireNotified, dueDateNotified=$dueDateNotified, boxType=$boxType, tab=$tab, canOwn=$canOwn, iOwn=$iOwn, dataCache=$dataCache, badgeNumber=$badgeNumber, removalDate=$removalDate, removalSeen=$removalSeen, autoSaveLastDate=$autoSaveLastDate, currentVersion=$currentVersion, downloadedVersion=$downloadedVersion, currentDraftVersion=$currentDraftVersion, downloadedDraftVersion=$downloadedDraftVersion, hasLocalChanges=$hasLocalChanges, syncInProgress=$isSyncInProgress, localConversationId=$localConversationId, lastRepeat=$lastRepeat, parentCreationDate=$parentCreationDate, syncLastRepeatRead=$syncLastRepeatRead, overrideOwner=$overrideOwner, previousOwner=$previousOwner, previousOwnerName=$previousOwnerName, syncAttachmentAvailable=$syncAttachmentAvailable, processStartDate=$processStartDate, progressTotalSteps=$progressTotalSteps, escalationLevel=$escalationLevel, nextEscalationDate=$nextEscalationDate, recipientNotAllowed=$recipientNotAllowed, subVersion=$subVersion, tag=$tag, participantsPhones=$participantsPhones, participantsGroupIds=$participantsGroupIds, isInfected=$isInfected)"
    }

    /**
     * Returns null without calling the templates API when icon is null. Otherwise it passes the
     * icon string and the caller's iconType to STWTemplatesApi.getTemplateIconUri and returns that
     * result.
     */
    fun getTemplateIconUri(iconType: Int): Uri? = icon?.let {
        STWTemplatesApi.getTemplateIconUri(it, iconType)
    }

}
