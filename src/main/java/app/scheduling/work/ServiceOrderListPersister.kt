/*
 * Saves a list of service order models through the repository, passing a toList copy along with
 * the startTime and context fixed at construction.
 */
package app.scheduling.work

import android.content.Context
import com.dormeren.smartms.schedulingcore.data.remote.model.ServiceOrderModel

internal class ServiceOrderListPersister(private val startTime: Long, private val context: Context, private val repository: ServiceOrderRepository) {

    suspend operator fun invoke(serviceOrderModels: List<ServiceOrderModel>) {
        repository.saveServiceOrders(context, startTime, serviceOrderModels.toList())
    }

}
