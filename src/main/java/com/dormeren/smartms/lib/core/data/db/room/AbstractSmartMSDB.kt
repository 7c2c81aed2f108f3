/*
 * Declares the Room database contract for the app's stored data as an abstract RoomDatabase
 * subclass with one accessor per DAO. The DAOs cover threads, messages, contacts, attachments,
 * processes, VoIP channels and sessions, geolocation and more. Code that reads or writes these
 * tables gets a DAO from one of these methods and runs its queries through it.
 * AbstractSmartMSDB_Impl supplies every body, caches each DAO after its first request, and lists
 * the tables to clear and watch.
 */
package com.dormeren.smartms.lib.core.data.db.room

import androidx.room.RoomDatabase

import com.dormeren.smartms.lib.core.data.db.room.dao.AttachmentUploadDao
import com.dormeren.smartms.lib.core.data.db.room.dao.DeliveryDao
import com.dormeren.smartms.lib.core.data.db.room.dao.ExternalAttachmentDao
import com.dormeren.smartms.lib.core.data.db.room.dao.FileInfoDao
import com.dormeren.smartms.lib.core.data.db.room.dao.TrackingRuleDao

import com.dormeren.smartms.lib.core.data.db.room.dao.GmkDao
import com.dormeren.smartms.lib.core.data.db.room.dao.GeolocationDao
import com.dormeren.smartms.lib.core.data.db.room.dao.TemplateDao

import com.dormeren.smartms.lib.core.data.db.room.dao.SysFavoriteContactDao
import com.dormeren.smartms.lib.core.data.db.room.dao.SubscriberDao
import com.dormeren.smartms.lib.core.data.db.room.dao.AsyncHttpRequestDao
import com.dormeren.smartms.lib.core.data.db.room.dao.ThreadDao

import com.dormeren.smartms.lib.core.data.db.room.dao.CategoryDao
import com.dormeren.smartms.lib.core.data.db.room.dao.ProcessFilterDao

import com.dormeren.smartms.lib.core.data.db.room.dao.MessageDao
import com.dormeren.smartms.lib.core.data.db.room.dao.VoipChannelDao

import app.database.queries.AttachmentDao
import com.dormeren.smartms.lib.core.data.db.room.dao.ContactDao
import com.dormeren.smartms.lib.core.data.db.room.dao.PhoneDao
import com.dormeren.smartms.lib.core.data.db.room.dao.SyncDao

import com.dormeren.smartms.lib.core.data.db.room.dao.MyRulesPackageDao

import com.dormeren.smartms.lib.core.data.db.room.dao.ProcessDao

import com.dormeren.smartms.lib.core.data.db.room.dao.FailedRequestDao
import com.dormeren.smartms.lib.core.data.db.room.dao.GeolocationDataDao

import com.dormeren.smartms.lib.core.data.db.room.dao.PckDao

import com.dormeren.smartms.lib.core.data.db.room.dao.OperationalStatusDao

import com.dormeren.smartms.lib.core.data.db.room.dao.VoipSessionDao

import com.dormeren.smartms.lib.core.data.db.room.dao.RoleIconDao

/**
 * Abstract so that the concrete subclass provides the open helper, the invalidation tracker and
 * each DAO accessor. In AbstractSmartMSDB_Impl, every accessor returns the same instance on each
 * call after the first, so callers may call these methods repeatedly instead of keeping the DAO.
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

    /**
     * AttachmentDao comes from app.database.queries, a different package from every other DAO
     * returned here.
     */
    abstract fun attachmentDao(): AttachmentDao

    abstract fun externalAttachmentDao(): ExternalAttachmentDao

    abstract fun attachmentUploadDao(): AttachmentUploadDao

    abstract fun syncDao(): SyncDao

    abstract fun pckDao(): PckDao

    abstract fun geolocationDataDao(): GeolocationDataDao

    abstract fun geolocationDao(): GeolocationDao

    abstract fun templateDao(): TemplateDao

    abstract fun failedRequestDao(): FailedRequestDao

    abstract fun operationalStatusDao(): OperationalStatusDao

    abstract fun deliveryDao(): DeliveryDao

    abstract fun voipChannelDao(): VoipChannelDao

    abstract fun voipSessionDao(): VoipSessionDao

    abstract fun fileInfoDao(): FileInfoDao

    abstract fun gmkDao(): GmkDao

    abstract fun sysFavoriteContactDao(): SysFavoriteContactDao

    /**
     * subscriberDao and asyncHttpRequestDao are the two accessors whose implementations take the
     * lock on every call rather than reading a cached field first.
     */
    abstract fun subscriberDao(): SubscriberDao

    abstract fun asyncHttpRequestDao(): AsyncHttpRequestDao

}
