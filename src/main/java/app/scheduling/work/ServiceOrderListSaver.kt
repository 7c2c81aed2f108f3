package app.scheduling.work

import android.content.Context
import com.dormeren.smartms.schedulingcore.data.remote.model.ServiceOrderModel

/**
 * The list is copied (toList) before the repository sees it, and
 * startTime goes along with it.
 */
internal class ServiceOrderListSaver(private val startTime: Long, private val context: Context, private val repository: ServiceOrderRepository) {

    suspend operator fun invoke(serviceOrderModels: List<ServiceOrderModel>) {
        repository.saveServiceOrders(context, startTime, serviceOrderModels.toList())
    }

}
