/*
 * Mutable Parcelable holder for one operational status. It can be built empty, from explicit
 * values, from an OperationalStatusEntity, or from a Parcel. The Parcel constructor reads the
 * eight fields in exactly the order writeToParcel writes them, so any field added or moved must
 * change in both places. The entity path never sets defaultFilter, so it stays null there.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import android.os.Parcel
import android.os.Parcelable
import app.data.entity.OperationalStatusEntity

/**
 * Equality and hashCode both use all eight fields.
 */
class STWOperationalStatus : Parcelable {
    var id: Int? = null
    /**
     * Non-null. Both the value constructor and the Parcel constructor turn a missing server id
     * into 0L.
     */
    var serverId: Long = 0L
    var code: String? = null
    var label: String? = null
    var description: String? = null
    var color: String? = null
    var defaultFilter: Boolean? = null
    var allowed: Int? = null

    constructor()

    /**
     * serverId is taken as nullable here only so that null can be stored as 0L.
     */
    constructor(
        id: Int? = null,
        serverId: Long? = null,
        code: String? = null,
        label: String? = null,
        description: String? = null,
        color: String? = null,
        defaultFilter: Boolean? = null,
        allowed: Int? = null
    ) {
        this.id = id
        this.serverId = serverId ?: 0L
        this.code = code
        this.label = label
        this.description = description
        this.color = color
        this.defaultFilter = defaultFilter
        this.allowed = allowed
    }

    constructor(operationalStatusEntity: OperationalStatusEntity) {
        this.fillAttributes(operationalStatusEntity)
    }

    /**
     * Copies every field except defaultFilter, which keeps its null default. id is taken from the
     * entity's rowId.
     */
    private fun fillAttributes(operationalStatusEntity: OperationalStatusEntity) {
        this.id = operationalStatusEntity.rowId
        this.serverId = operationalStatusEntity.serverId
        this.code = operationalStatusEntity.code
        this.label = operationalStatusEntity.label
        this.description = operationalStatusEntity.description
        this.color = operationalStatusEntity.color
        this.allowed = operationalStatusEntity.allowed
    }

    /**
     * Runs the empty constructor first, then reads fields in writeToParcel order. A readValue
     * whose result is not of the expected type becomes null through the safe cast, or 0L for
     * serverId.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        serverId = parcel.readValue(Long::class.java.classLoader) as? Long ?: 0L
        code = parcel.readString()
        label = parcel.readString()
        description = parcel.readString()
        color = parcel.readString()
        defaultFilter = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        allowed = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as STWOperationalStatus

        if (id != other.id) return false
        if (serverId != other.serverId) return false
        if (code != other.code) return false
        if (label != other.label) return false
        if (description != other.description) return false
        if (color != other.color) return false
        if (defaultFilter != other.defaultFilter) return false
        if (allowed != other.allowed) return false

        return true
    }

    override fun hashCode(): Int {
        // Nullable fields add 0 when null, so a null id and an id of 0 hash alike. Multiplying by
        // 31 may overflow Int and wrap, which is harmless for hashing.
        var result = id ?: 0
        result = 31 * result + serverId.hashCode()
        result = 31 * result + (code?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + (defaultFilter?.hashCode() ?: 0)
        result = 31 * result + (allowed ?: 0)
        return result
    }

    /**
     * writeValue keeps null for the nullable Int and Boolean fields, and writeString accepts null
     * strings. The order here is the read order in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(serverId)
        parcel.writeString(code)
        parcel.writeString(label)
        parcel.writeString(description)
        parcel.writeString(color)
        parcel.writeValue(defaultFilter)
        parcel.writeValue(allowed)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates this companion by the CREATOR name to rebuild instances. newArray returns an
     * array of nulls for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<STWOperationalStatus> {
        override fun createFromParcel(parcel: Parcel): STWOperationalStatus {
            return STWOperationalStatus(parcel)
        }

        override fun newArray(size: Int): Array<STWOperationalStatus?> {
            return arrayOfNulls(size)
        }
    }
}
