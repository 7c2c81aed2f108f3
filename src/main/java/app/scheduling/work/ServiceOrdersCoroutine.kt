/*
 * Calls the remote source with time: tokens 0 and 1 fetch service orders, and any other token
 * updates one.
 */
package app.scheduling.work

import com.dormeren.smartms.schedulingcore.data.remote.AuthorizedRemoteDataSource

class ServiceOrdersCoroutine(private val token: Int, private val time: Long) {
    suspend operator fun invoke (api: AuthorizedRemoteDataSource) = when (token){
            0, 1 -> api.getServiceOrders(time)
            else -> api.updateServiceOrder(time)
        }
}
