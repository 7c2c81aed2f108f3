package app.scheduling.work

import android.content.Context
import app.util6.CollectionUtils
import com.dormeren.smartms.schedulingcore.data.remote.model.ServiceOrderModel

/**
 * The list passes through CollectionUtils.normalizeList before the repository sees it, and
 * startTime goes along with it.
 */
internal class ServiceOrderListSaver(private val startTime: Long, private val context: Context, private val repository: ServiceOrderRepository) {

    suspend operator fun invoke(serviceOrderModels: List<ServiceOrderModel>) {
        repository.saveServiceOrders(context, startTime, CollectionUtils.normalizeList(serviceOrderModels))
    }

}
