/*
 * Converts one phone record between four shapes: the in-app PhoneItem, the stored PhonesEntity
 * row, the STWPhone model, and an STWSubscriber that only yields a PhoneItem. The object holds no
 * state, so its methods can be called in any order. Flags are stored as Long 1L or 0L, and reading
 * them back tests for exactly 1L. Nullable columns are copied only when present, so a missing
 * value leaves the target's own default in place.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import app.data.entity.LitePhone
import app.data.entity.PhoneWithContact
import app.data.entity.PhonesEntity
import com.dormeren.smartms.lib.core.data.item.PhoneItem

object PhoneMapper {
    /**
     * Returns null for a null item. For mgmType and adminType, only the value 1 is stored as 1L;
     * any other value, such as adminType 2, is stored as 0L. Int fields are widened with toLong.
     */
    fun toPhoneEntity(phoneItem: PhoneItem?): PhonesEntity? {
       return phoneItem?.let {
        PhonesEntity(
            systemContactId = phoneItem.systemContactId?.toLong(),
            mgmType = if (phoneItem.mgmType == 1) 1L else 0L,
            deviceType = phoneItem.deviceType,
            internationalNumber = phoneItem.internationalNumber,
            isValid = if (phoneItem.isValid) 1L else 0L,
            fqdn = phoneItem.fqdn,
            sync = if (phoneItem.isSynced) 1L else 0L,
            admin = if (phoneItem.adminType == 1) 1L else 0L,
            hidden = if (phoneItem.isHidden) 1L else 0L,
            isPushed = if (phoneItem.isPushedFromServer) 1L else 0L,
            geolocationLatitude = phoneItem.geolocationLatitude,
            geolocationLongitude = phoneItem.geolocationLongitude,
            geolocationAccuracy = phoneItem.geolocationAccuracy.toLong(),
            geolocationAddress = phoneItem.geolocationAddress,
            geolocationSpeed = phoneItem.geolocationSpeed.toLong(),
            lastSubscriberDataDate = phoneItem.lastSubscriberDataDate,
            geolocationUserAvailability = phoneItem.userAvailability.toLong(),
            geolocationBatteryLevel = phoneItem.batteryLevel.toLong(),
            geolocationSignalStrength = phoneItem.signalStrength.toLong(),
            geolocationNetworkType = phoneItem.networkType,
            wtSupervisoryLevel = phoneItem.wtSupervisoryLevel.toLong(),
            robotType = phoneItem.robotType,
            batteryNetworkDate = phoneItem.batteryNetworkDate,
            type = phoneItem.type.toLong(),
            geolocationErrorReason = phoneItem.geolocationErrorReason.toLong(),
            userReachability = phoneItem.userReachability.toLong(),
            geolocationErrorReasonDate = phoneItem.geolocationErrorReasonDate,
            geolocationErrorReasonAccuracy = phoneItem.geolocationErrorReasonAccuracy.toLong(),
            geolocationApplicationData = phoneItem.geolocationApplicationData,
            phoneOperationalStatusId = phoneItem.operationalStatus.toLong(),
            roleIconId = phoneItem.roleIcon.toLong(),
            userConnectedStatus = if (phoneItem.isUserConnected) 1L else 0L
        ).apply {
            // These three fields are set on the built row, not passed to the constructor. The
            // item's mcc goes into zoneName and its mnc into carrierName, and toPhoneItem reads
            // them back the same way.
            zoneName = phoneItem.mcc
            carrierName = phoneItem.mnc
            // An empty id leaves count as the row built it. Any other id is parsed, so "42" gives
            // 42 and "4a" sets count to null.
            phoneItem.id?.let { if (it.isNotEmpty()) count = it.toIntOrNull() }
        }

        }
    }

    /**
     * Rebuilds an item from a stored row, reversing toPhoneEntity. The row's count becomes the
     * item's id as a string.
     */
    fun toPhoneItem(phoneEntity: PhonesEntity): PhoneItem {
        return PhoneItem().apply {
            _setId(phoneEntity.count.toString())
            // Null columns are skipped here and at every other let below, so the item keeps its
            // own value for those fields.
            phoneEntity.systemContactId?.let { _setSystemContactId(it.toString()) }
            _setMgmType(phoneEntity.mgmType.toInt())
            _setDeviceType(phoneEntity.deviceType)
            _setInternationalNumber(phoneEntity.internationalNumber)
            // Only exactly 1L reads as true; 0L and any other stored value read as false.
            _setIsValidPhoneNumber(phoneEntity.isValid == 1L)
            phoneEntity.fqdn?.let { _setFqdn(it) }
            _setSynced(phoneEntity.sync == 1L)
            _setAdminType(phoneEntity.admin.toInt())
            _setHidden(phoneEntity.hidden == 1L)
            _setPushedFromServer(phoneEntity.isPushed == 1L)
            phoneEntity.geolocationLatitude?.let { _setGeolocationLatitude(it) }
            phoneEntity.geolocationLongitude?.let { _setGeolocationLongitude(it) }
            phoneEntity.geolocationAccuracy?.let { _setGeolocationAccuracy(it.toInt()) }
            phoneEntity.geolocationAddress?.let { _setGeolocationAddress(it) }
            _setGeolocationSpeed(phoneEntity.geolocationSpeed.toInt())
            _setLastSubscriberDataDate(phoneEntity.lastSubscriberDataDate)
            _setUserAvailability(phoneEntity.geolocationUserAvailability.toInt())
            phoneEntity.geolocationBatteryLevel?.let { _setBatteryLevel(it.toInt()) }
            phoneEntity.geolocationSignalStrength?.let { _setSignalStrength(it.toInt()) }
            phoneEntity.geolocationNetworkType?.let { _setNetworkType(it) }
            phoneEntity.wtSupervisoryLevel?.let { _setWTSupervisoryLevel(it.toInt()) }
            _setRobotType(phoneEntity.robotType)
            _setBatteryNetworkDate(phoneEntity.batteryNetworkDate)
            setType(phoneEntity.type.toInt())
            setGeolocationErrorReason(phoneEntity.geolocationErrorReason.toInt())
            _setUserReachability(phoneEntity.userReachability.toInt())
            _setGeolocationErrorReasonDate(phoneEntity.geolocationErrorReasonDate)
            phoneEntity.geolocationErrorReasonAccuracy?.let {
                _setGeolocationErrorReasonAccuracy(it.toInt())
            }
            phoneEntity.geolocationApplicationData?.let {
                _setGeolocationApplicationData(it)
            }
            _setOperationalStatus(phoneEntity.phoneOperationalStatusId.toInt())
            _setRoleIcon(phoneEntity.roleIconId.toInt())
            _setUserConnected(phoneEntity.userConnectedStatus == 1L)
            setMCC(phoneEntity.zoneName)
            setMNC(phoneEntity.carrierName)
        }
    }


    /**
     * Builds the STWPhone model from a row. The connected flag at the end turns any non-zero value
     * into 1L, so 2 gives 1L and only 0L stays 0L.
     */
    fun toSTWPhone(phoneEntity: PhonesEntity): STWPhone {
        return STWPhone(
            phoneEntity.count,
            phoneEntity.systemContactId,
            phoneEntity.internationalNumber,
            when {
                // The category is chosen in order, so the pushed flag wins: a row with isPushed 1
                // and mgmType 1 gives 1. Only mgmType 1 without the push gives 2, and everything
                // else gives 3.
                phoneEntity.isPushed == 1L -> 1
                phoneEntity.mgmType == 1L -> 2
                else -> 3
            },
            phoneEntity.geolocationLatitude,
            phoneEntity.geolocationLongitude,
            phoneEntity.geolocationAccuracy,
            phoneEntity.geolocationAddress,
            phoneEntity.geolocationSpeed,
            phoneEntity.lastSubscriberDataDate,
            when (phoneEntity.geolocationUserAvailability) {
                // Availability is normalised to 1, 0 or -1, so a stored 5 becomes -1.
                1L -> 1
                0L -> 0
                else -> -1
            }.toLong(),
            phoneEntity.geolocationBatteryLevel,
            phoneEntity.geolocationSignalStrength,
            phoneEntity.geolocationNetworkType,
            phoneEntity.batteryNetworkDate,
            phoneEntity.type,
            phoneEntity.geolocationErrorReason,
            phoneEntity.geolocationErrorReasonDate,
            phoneEntity.geolocationErrorReasonAccuracy,
            phoneEntity.geolocationApplicationData,
            phoneEntity.phoneOperationalStatusId,
            phoneEntity.roleIconId,
            if (phoneEntity.userConnectedStatus == 0L) 0L else 1L,
            phoneEntity.fqdn)
    }

    /** A phone row read with its contact maps as its phone row. */
    fun toSTWPhone(phone: PhoneWithContact): STWPhone = toSTWPhone(phone.phonesEntity)

    /** The same mapping for the light phone row of the API queries, which carries no geolocation. */
    fun toSTWPhone(phone: LitePhone): STWPhone {
        // Uses the same category rule as the full mapping. Only the subtype and fqdn are passed by
        // name, so every other STWPhone field keeps its declared default.
        return STWPhone(
            phone._id,
            phone.systemContactId,
            phone.internationalNumber,
            when {
                phone.isPushed == 1L -> 1
                phone.mgmType == 1L -> 2
                else -> 3
            },
            phoneSubType = phone.type,
            fqdn = phone.fqdn)
    }

    /**
     * Builds an item from a subscriber. mgmType is always 1 and adminType is always 0, whatever
     * the subscriber holds.
     */
    fun toPhoneItem(subscriber: STWSubscriber): PhoneItem {
        val pi = PhoneItem()
        // With no contactId, no id is set, so the item keeps its default id.
        if (subscriber.contactId != null) {
            pi._setId(subscriber.contactId.toString())
        }
        pi._setSystemContactId(subscriber.systemContactID.toString())
        pi._setMgmType(1)
        pi._setInternationalNumber(subscriber.phone?.internationalNumber)
        // The fqdn is copied only when the subscriber has a phone with a non-null fqdn.
        if (subscriber.phone?.fqdn != null){
            pi._setFqdn(subscriber.phone?.fqdn!!)
        }
        pi._setAdminType(0)
        // The item is marked pushed only when the type is exactly 1; a null type or any other
        // value gives false.
        pi._setPushedFromServer(if (subscriber.type != null && subscriber.type == 1) true else false)
        pi._setUserAvailability(subscriber.userAvailability.toInt())
        // The type is set only when present, so a null type leaves the item's own type unchanged.
        if (subscriber.type != null)
            pi.setType(subscriber.type!!)
        pi._setUserReachability(subscriber.userReachability.toInt())
        pi._setOperationalStatus(subscriber.operationalStatusId.toInt())
        pi._setUserConnected(subscriber.userConnectedStatus)

        return pi
    }
}
