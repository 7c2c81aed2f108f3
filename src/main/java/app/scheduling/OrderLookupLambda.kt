/*
 * Reads a service order by id and either maps it to its model or checks whether its process is
 * active; a missing order gives null or false.
 */
package app.scheduling

import app.mapper.toModel
import utils.EmergencyCallUtils

suspend fun lookupModel(api: SchedulingApiImpl, serviceOrderId: Long): Any? {
    val entity = api.repository.findById(serviceOrderId) ?: return null
    return entity.toModel()
}

/**
 * An order whose processUUID is null or empty counts as inactive without asking
 * EmergencyCallUtils.
 */
suspend fun isOrderProcessActive(api: SchedulingApiImpl, serviceOrderId: Long): Boolean {
    val entity = api.repository.findById(serviceOrderId) ?: return false
    val processUUID = entity.processUUID
    if (processUUID.isNullOrEmpty()) {
        return false
    }
    return EmergencyCallUtils.isProcessActive(context, processUUID)
}
