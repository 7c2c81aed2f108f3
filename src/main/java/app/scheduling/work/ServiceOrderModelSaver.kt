/*
 * Forwards one service order model, with the context given at construction, to the repository's
 * saveServiceOrder, suspending until that call finishes.
 */
package app.scheduling.work

import android.content.Context
import com.dormeren.smartms.schedulingcore.data.remote.model.ServiceOrderModel

internal class ServiceOrderModelSaver(private val repository: ServiceOrderRepository, private val context: Context) {

    suspend operator fun invoke(serviceOrderModel: ServiceOrderModel) {
        repository.saveServiceOrder(context, serviceOrderModel)
    }

}
