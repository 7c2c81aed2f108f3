/*
 * Turns one service order, as read from JSON through the SerializedName field names, into a
 * ServiceOrderEntity. The no-argument toEntity builds a new entity from the id and hands it to the
 * overload, which does all the copying. Most fields are copied as they are, with a few renamed on
 * the way. Date strings go through DateUtil.parseDate, and the entity stores the time value of
 * each parsed date. The template JSON string is parsed once and searched for the entries whose
 * date and time formats are copied across.
 */
package com.dormeren.smartms.schedulingcore.data.remote.model

import app.json.JsonSerializer
import com.google.gson.annotations.SerializedName
import app.media.DateUtil
import app.entity.ServiceOrderEntity
import android.text.TextUtils

/**
 * Every field except the two coordinates is a non-null type, so attribute values, recurrence info,
 * durations, timestamps and template content all arrive as raw strings and are only interpreted
 * inside toEntity.
 */
data class ServiceOrderModel(
        @SerializedName("id")
        val id: Long,
        @SerializedName("title")
        val title: String,
        @SerializedName("isRecurrent")
        val isRecurrent: Boolean,
        @SerializedName("initialOrderUuid")
        val initialOrderUuid: String,
        @SerializedName("status")
        val status: String,
        @SerializedName("priority")
        val priority: Int,
        @SerializedName("notes")
        val notes: String,
        @SerializedName("preferPreviousTeamMember")
        val preferPreviousTeamMember: Boolean,
        @SerializedName("externalProcessUuid")
        val externalProcessUuid: String,
        @SerializedName("externalProcessType")
        val externalProcessType: String,
        @SerializedName("customerUuid")
        val customerUuid: String,
        @SerializedName("customerType")
        val customerType: String,
        @SerializedName("customerOrganizationName")
        val customerOrganizationName: String,
        @SerializedName("customerTitle")
        val customerTitle: String,
        @SerializedName("customerFirstname")
        val customerFirstname: String,
        @SerializedName("customerLastname")
        val customerLastname: String,
        @SerializedName("customerPhone")
        val customerPhone: String,
        @SerializedName("customerEmail")
        val customerEmail: String,
        @SerializedName("customerStreetAddress")
        val customerStreetAddress: String,
        @SerializedName("customerCity")
        val customerCity: String,
        @SerializedName("customerState")
        val customerState: String,
        @SerializedName("customerZipcode")
        val customerZipcode: String,
        @SerializedName("customerCountry")
        val customerCountry: String,
        @SerializedName("customerNotes")
        val customerNotes: String,
        @SerializedName("duration")
        val duration: Int,
        @SerializedName("scheduledStart")
        val scheduledStart: String,
        @SerializedName("actualStart")
        val actualStart: String,
        @SerializedName("scheduledEnd")
        val scheduledEnd: String,
        @SerializedName("actualEnd")
        val actualEnd: String,
        @SerializedName("customerAttributeValues")
        val customerAttributeValues: String,
        @SerializedName("recurrenceInfo")
        val recurrenceInfo: String,
        @SerializedName("serviceName")
        val serviceName: String,
        @SerializedName("serviceDuration")
        val serviceDuration: String,
        @SerializedName("skills")
        val skills: String,
        @SerializedName("scheduledDuration")
        val scheduledDuration: String,
        @SerializedName("actualDuration")
        val actualDuration: String,
        @SerializedName("friendlyDuration")
        val friendlyDuration: String,
        @SerializedName("acceptedAt")
        val acceptedAt: String,
        @SerializedName("initiatorSubscriberMsisdn")
        val initiatorSubscriberMsisdn: String,
        @SerializedName("validationEnabled")
        val validationEnabled: Boolean,
        @SerializedName("dispatcherSubscriberMsisdn")
        val dispatcherSubscriberMsisdn: String,
        @SerializedName("templateContent")
        val templateContent: String,
        @SerializedName("customerAddressLatitude")
        val customerAddressLatitude: Float?,
        @SerializedName("customerAddressLongitude")
        val customerAddressLongitude: Float?

) {


    // Only the id goes through the constructor; every other entity field the overload does not set
    // keeps whatever the ServiceOrderEntity constructor gives it.
    fun toEntity(): ServiceOrderEntity {
        return toEntity(ServiceOrderEntity(id))
    }

    // Mutates the passed entity and returns that same instance, so the caller's object changes
    // too, and the id and any fields not assigned here keep their existing values.
    fun toEntity(serviceOrder: ServiceOrderEntity): ServiceOrderEntity {
        serviceOrder.title = title
        serviceOrder.status = status
        serviceOrder.serviceName = serviceName
        serviceOrder.customerUuid = customerUuid
        serviceOrder.customerType = customerType
        serviceOrder.customerOrganizationName = customerOrganizationName
        serviceOrder.customerTitle = customerTitle
        serviceOrder.customerFirstName = customerFirstname
        serviceOrder.customerLastName = customerLastname
        serviceOrder.customerPhone = customerPhone
        serviceOrder.customerEmail = customerEmail
        serviceOrder.customerStreetAddress = customerStreetAddress
        serviceOrder.customerCity = customerCity
        serviceOrder.customerState = customerState
        serviceOrder.customerZipCode = customerZipcode
        serviceOrder.customerCountry = customerCountry
        serviceOrder.customerNotes = customerNotes
        serviceOrder.customerAttributeValues = customerAttributeValues
        serviceOrder.duration = duration
        serviceOrder.serviceDuration = serviceDuration
        serviceOrder.scheduledDuration = scheduledDuration
        // Several names change on the way: actualDuration becomes realDuration, the actual start
        // and end become realStart and realEnd, the external process fields become processUUID and
        // processType, and the subscriber MSISDN fields lose "Subscriber".
        serviceOrder.realDuration = actualDuration
        serviceOrder.friendlyDuration = friendlyDuration
        serviceOrder.customerAddressLatitude = customerAddressLatitude
        serviceOrder.customerAddressLongitude = customerAddressLongitude
        // The scheduled start and end are parsed with no emptiness check, unlike the actual start,
        // actual end and acceptedAt below.
        serviceOrder.scheduledStart = DateUtil.parseDate(scheduledStart).time
        // TextUtils.isEmpty is true for both null and "", so an empty actualStart leaves realStart
        // untouched: a fresh entity keeps its constructor value, while an entity passed in keeps
        // its earlier real start.
        if (!TextUtils.isEmpty(actualStart)) {
            serviceOrder.realStart = DateUtil.parseDate(actualStart).time
        }
        serviceOrder.scheduledEnd = DateUtil.parseDate(scheduledEnd).time
        if (!TextUtils.isEmpty(actualEnd)) {
            serviceOrder.realEnd = DateUtil.parseDate(actualEnd).time
        }
        serviceOrder.priority = priority
        serviceOrder.processUUID = externalProcessUuid
        serviceOrder.processType = externalProcessType
        serviceOrder.isRecurrent = isRecurrent
        serviceOrder.initialOrderUuid = initialOrderUuid
        serviceOrder.notes = notes
        serviceOrder.preferPreviousTeamMember = preferPreviousTeamMember
        // As with the actual times, an empty acceptedAt keeps whatever acceptedAt the entity
        // already holds.
        if (!TextUtils.isEmpty(acceptedAt)) {
            serviceOrder.acceptedAt = DateUtil.parseDate(acceptedAt).time
        }
        serviceOrder.initiatorMsisdn = initiatorSubscriberMsisdn
        serviceOrder.validationEnabled = validationEnabled
        serviceOrder.dispatcherMsisdn = dispatcherSubscriberMsisdn

        // Copy the date and time formats configured on the template's steps
        val content = JsonSerializer().fromJson(TemplateContent::class.java, templateContent)
        // Takes the first step1 entry whose code matches. If the parsed content is null, step1 is
        // null or nothing matches, both preferred-start formats keep their current values; if the
        // entry has no options, both are set to null.
        content?.step1?.find { it.code == "order.preferred_start" }?.let {
            serviceOrder.preferredStartTimeFormat = it.options?.timeFormat
            serviceOrder.preferredStartDateFormat = it.options?.dateFormat
        }
        content?.step1?.find { it.code == "order.preferred_end" }?.let {
            serviceOrder.preferredEndTimeFormat = it.options?.timeFormat
            serviceOrder.preferredEndDateFormat = it.options?.dateFormat
        }
        // The start/stop formats are looked up in step3, not step1, under the same rules on null
        // and missing entries.
        content?.step3?.find { it.code == "order.start_stop" }?.let {
            serviceOrder.startStopTimeFormat = it.options?.timeFormat
            serviceOrder.startStopDateFormat = it.options?.dateFormat
        }

        // Returns the instance passed in, not a copy.
        return serviceOrder
    }
}
