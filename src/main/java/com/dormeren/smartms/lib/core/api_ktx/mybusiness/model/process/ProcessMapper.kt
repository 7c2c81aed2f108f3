/*
 * Converts ProcessItem objects into ProcessEntity rows by copying fields into the entity
 * constructor. Boolean flags become 1 or 0, and two notification flags are stored inverted. A
 * numeric string id is parsed into extraInteger after construction. The list method applies the
 * single conversion to each item in order.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

import app.data.entity.ProcessEntity

import com.dormeren.smartms.lib.core.data.item.ProcessItem

internal object ProcessMapper {

    /**
     * Arguments are positional, so their order must match the ProcessEntity constructor exactly. A
     * null processUUID or templateUUID makes !! throw NullPointerException.
     * isDueDateWillExpireNotified and isDueDateNotified are negated first, so a false flag is
     * stored as 1.
     */
    fun toProcessEntity(processItem: ProcessItem) = ProcessEntity(
            processItem.processUUID!!,
            processItem.templateUUID!!,
            processItem.label,
            processItem.icon,
            if (processItem.isIAmInitiator) 1 else 0,
            processItem.initiator,
            processItem.initiatorName,
            processItem.parentProcessId,
            processItem.creationDate,
            processItem.priority,
            if (processItem.isPriorityUsed) 1 else 0,
            if (processItem.isScheduled) 1 else 0,
            processItem.scheduledDate,
            if (processItem.isDue) 1 else 0,
            processItem.dueDate,
            if (processItem.isRepeat) 1 else 0,
            processItem.repeatFrequency,
            processItem.repeatValue,
            processItem.repeatOn,
            processItem.repeatEndDate,
            processItem.participants,
            processItem.recipients,
            processItem.groupNames,
            processItem.subscriberNames,
            processItem.status,
            processItem.sender,
            processItem.senderName,
            processItem.lastUpdateDate,
            if (processItem.isOwned) 1 else 0,
            processItem.owner,
            processItem.ownerName,
            processItem.unreadVersions,
            if (!processItem.isDueDateWillExpireNotified) 1 else 0,
            if (!processItem.isDueDateNotified) 1 else 0,
            processItem.boxType,
            processItem.tab,
            if (processItem.isCanOwn) 1 else 0,
            if (processItem.isIOwn) 1 else 0,
            processItem.dataCache,
            processItem.badgeNumber,
            processItem.removalDate,
            if (processItem.isRemovalSeen) 1 else 0,
            processItem.autosaveLastDate,
            processItem.currentVersion,
            processItem.downloadedVersion,
            processItem.currentDraftVersion,
            processItem.downloadedDraftVersion,
            if (processItem.isHasLocalChanges) 1 else 0,
            processItem.syncInProgress,
            processItem.localConversationId,
            if (processItem.isLastRepeat) 1 else 0,
            processItem.parentCreationDate,
            if (processItem.isSyncLastRepeatRead) 1 else 0,
            if (processItem.isOverrideOwner) 1 else 0,
            processItem.previousOwner,
            processItem.previousOwnerName,
            processItem.syncAttachmentAvailable,
            processItem.processStartDate,
            processItem.progressTotalSteps,
            processItem.escalationLevel,
            processItem.nextEscalationDate,
            processItem.recipientNotAllowed,
            if (processItem.isPopupNotAllowedRecipientsSeen) 1 else 0,
            processItem.subVersion,
            processItem.tag,
            processItem.participantsPhones,
            processItem.participantsGroupIds,
            if (processItem.isInfected) 1 else 0)
            .also {
                // Null or empty ids leave extraInteger unset. Any other id must parse as an Int:
                // "42" gives 42, while "4a" throws NumberFormatException.
                if (!processItem.id.isNullOrEmpty()) {
                    it.extraInteger = processItem.id?.toInt()
                }
            }

    /**
     * Returns a list of the same size and order as the input. An empty input gives an empty list,
     * and an exception on any item aborts the whole mapping.
     */
    fun toProcessEntityList(processItemList: List<ProcessItem>): List<ProcessEntity> {
        return processItemList.map { processItem -> toProcessEntity(processItem) }
    }
}
