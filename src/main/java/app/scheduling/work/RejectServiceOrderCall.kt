/*
 * Holds one service order and a reject reason, and on invoke passes both to the given data
 * source's rejectServiceOrder, returning whatever that call returns.
 */
package app.scheduling.work

import app.entity.ServiceOrderEntity
import com.dormeren.smartms.schedulingcore.data.remote.AuthorizedRemoteDataSource

internal class RejectServiceOrderCall(
    private val entity: ServiceOrderEntity,
    private val rejectReason: String
) {

    suspend operator fun invoke(dataSource: AuthorizedRemoteDataSource) = dataSource.rejectServiceOrder(entity, rejectReason)

}
