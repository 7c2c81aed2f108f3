package com.dormeren.smartms.lib.core.data.db.room

import androidx.room.RoomDatabase

import storage.AttachmentUploadDao
import storage.DeliveryDao
import storage.ExternalAttachmentDao
import storage.FileInfoDao
import storage.TrackingRuleDao

import app.db.contactgroup.GmkDao

import threads.SysFavoriteContactDao
import threads.ThreadDao

import filters.CategoryDao
import filters.ProcessFilterDao

import messages.MessageDao
import messages.VoipChannelDao

import app.database.queries.AttachmentDao
import records.ContactDao
import records.PhoneDao
import records.SyncDao

import rules.MyRulesPackageDao

import app.category.ProcessDao

import tracking.FailedRequestDao
import tracking.GeolocationDataDao

import packages.PckDao

import status.OperationalStatusDao

import voip.VoipSessionDao

import adapters.RoleIconDao

/**
 * Room database that hands out one accessor per DAO. The concrete subclass creates each DAO lazily
 * on first call and caches it, so every call on one database instance returns the same DAO object.
 */
abstract class AbstractSmartMSDB : RoomDatabase() {
    abstract fun threadDao(): ThreadDao

    abstract fun processFilterDao(): ProcessFilterDao

    abstract fun trackingRuleDao(): TrackingRuleDao

    abstract fun roleIconDao(): RoleIconDao

    abstract fun messageDao(): MessageDao

    abstract fun myRulesPackageDao(): MyRulesPackageDao

    abstract fun categoryDao(): CategoryDao

    abstract fun processDao(): ProcessDao

    abstract fun phoneDao(): PhoneDao

    abstract fun contactDao(): ContactDao

    abstract fun attachmentDao(): AttachmentDao

    abstract fun externalAttachmentDao(): ExternalAttachmentDao

    abstract fun attachmentUploadDao(): AttachmentUploadDao

    abstract fun syncDao(): SyncDao

    abstract fun pckDao(): PckDao

    abstract fun geolocationDataDao(): GeolocationDataDao

    abstract fun failedRequestDao(): FailedRequestDao

    abstract fun operationalStatusDao(): OperationalStatusDao

    abstract fun deliveryDao(): DeliveryDao

    abstract fun voipChannelDao(): VoipChannelDao

    abstract fun voipSessionDao(): VoipSessionDao

    abstract fun fileInfoDao(): FileInfoDao

    /**
     * Named as it stands; the shown code says nothing of what the gmk table holds beyond its name.
     */
    abstract fun gmkDao(): GmkDao

    abstract fun sysFavoriteContactDao(): SysFavoriteContactDao

}
