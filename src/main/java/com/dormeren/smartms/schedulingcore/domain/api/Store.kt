/*
 * Key-value persistence contract the host supplies through SDKConfiguration.dataStore;
 * SchedulingSDK keeps the user id here. Each fetch takes a default, each persist returns a
 * Boolean, and reset calls clearAll.
 */
package com.dormeren.smartms.schedulingcore.domain.api

interface Store {
    fun fetchString(key: String, defVal: String?): String?
    fun fetchBoolean(key: String, defVal: Boolean): Boolean
    fun fetchInt(key: String, defVal: Int): Int
    fun persistBoolean(key: String, data: Boolean): Boolean
    fun fetchLong(key: String, defVal: Long): Long
    fun clear(key: String)
    fun clearAll()
    fun persistFloat(key: String, data: Float): Boolean
    fun fetchFloat(key: String, defVal: Float): Float
    fun persistString(key: String, data: String?): Boolean
    fun persistInt(key: String, data: Int): Boolean
    fun persistLong(key: String, data: Long): Boolean
}
