/*
 * Declares typed key-value persistence in which every entry is addressed by a ref and a key. The
 * persist calls return a Boolean, the fetch calls take a default value chosen by the caller, and
 * fetchString may return null. clear drops one key, while clearAll drops everything under a ref.
 * MyRulesManager wraps an implementation in SchedulingPrefsStore and hands it to the scheduling
 * SDK.
 */
package com.dormeren.smartms.myrules

interface MyRulesDataStore {

    fun persistInt(
        ref: String,
        key: String,
        data: Int
    ): Boolean

    fun persistString(
        ref: String,
        key: String,
        data: String
    ): Boolean

    fun persistLong(
        ref: String,
        key: String,
        data: Long
    ): Boolean

    fun persistBoolean(
        ref: String,
        key: String,
        data: Boolean
    ): Boolean

    fun persistFloat(
        ref: String,
        key: String,
        data: Float
    ): Boolean

    fun fetchInt(
        ref: String,
        key: String,
        defaultValue: Int
    ): Int

    fun fetchString(
        ref: String,
        key: String,
        defaultValue: String
    ): String?

    fun fetchLong(
        ref: String,
        key: String,
        defaultValue: Long
    ): Long

    fun fetchBoolean(
        ref: String,
        key: String,
        defaultValue: Boolean
    ): Boolean

    fun fetchFloat(
        ref: String,
        key: String,
        defaultValue: Float
    ): Float

    fun clear(
        ref: String,
        key: String
    )

    fun clearAll(
        ref: String
    )
}
