package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase

/** DAO of the attachment_upload table. */
class AttachmentUploadDao(@JvmField val database: RoomDatabase)
