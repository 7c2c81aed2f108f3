package com.dormeren.smartms.schedulingcore.data.local.db

import androidx.room.TypeConverter
import com.dormeren.smartms.schedulingcore.data.remote.model.TemplateContent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

/** Room converters of the scheduling database (named by its @TypeConverters). */
class TimestampConverter {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun toTimestamp(date: Date?): Long? = date?.time
}

/** A string map stored as a JSON object. */
class MapJsonConverter {
    @TypeConverter
    fun fromJson(value: String?): Map<String, String>? =
        value?.let { Gson().fromJson(it, object : TypeToken<Map<String, String>>() {}.type) }

    @TypeConverter
    fun toJson(map: Map<String, String>?): String? = map?.let { Gson().toJson(it) }
}

/** The template content of the server's answer stored as JSON. */
class APIsResponseConverter {
    @TypeConverter
    fun fromJson(value: String?): TemplateContent? = value?.let { Gson().fromJson(it, TemplateContent::class.java) }

    @TypeConverter
    fun toJson(content: TemplateContent?): String? = content?.let { Gson().toJson(it) }
}
