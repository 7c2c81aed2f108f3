/*
 * Feeds a LiveData builder with locally stored service orders that match a keyword.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

import androidx.lifecycle.LiveDataScope
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder

suspend fun LiveDataScope<List<ServiceOrder>>.emitLocalServiceOrdersBySelection(
    repository: ServiceOrderRepository,
    keyword: String
) {
    // The builder keeps relaying this source's updates until a later emitSource call replaces it.
    emitSource(repository.localDataSource.getServiceOrdersBySelection(keyword))
}
