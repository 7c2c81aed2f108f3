package app.scheduling.work

import app.messaging2.IndexedFlow
import com.dormeren.smartms.schedulingcore.logger.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first

private const val TAG_LOG = "DataAccessStrategy"

/**
 * Fetch data following the REST paradigm : Data are fetched from the remote source (webservice)
 * and stored in the local data source.
 * An empty loading result is emitted first, then a loading result with the first local data.
 * Once the external data are stored, the local data flow is emitted.
 * When the external data cannot be retrieved, only the error is emitted.
 *
 * @param localSource : fetch data from local database
 * @param remoteSource : create the remote data source
 * @param fetchExternal : retrieve data from external API (webservice) using the remote data source
 * @param storeResult : store the data received from the external API
 */
suspend fun FlowCollector<ActionResult<Any?>>.performGetOperation(
    localSource: () -> Flow<List<Any>>,
    remoteSource: suspend () -> ActionResult<Any?>,
    fetchExternal: suspend (Any) -> ActionResult<Any?>,
    storeResult: suspend (Any) -> Unit
) {
    emit(ActionResult.loading())

    Logger.info(TAG_LOG, "performGetOperation: get from local DB")
    val source = localSource.invoke()

    // Suspends until the local flow yields its first list, so the second loading result carries
    // the current local snapshot.
    emit(ActionResult.loading(source.first()))

    // Built once from the same local source, and collected only after a successful store or a
    // remote-source error.
    // Variant 25 wraps each local list in a SUCCESS ActionResult.
    @Suppress("UNCHECKED_CAST")
    val fullFlow = IndexedFlow(source, 25) as Flow<ActionResult<Any?>>

    val remote = remoteSource.invoke()

    // Any other remote status, such as LOADING, emits nothing beyond the two loading results.
    when (remote.status) {
        ResultStatus.SUCCESS -> {
            Logger.info(TAG_LOG, "performGetOperation: try to retrieve data from external API")
            //Get data from external source
            val data = remote.data!!
            val fetchData = fetchExternal.invoke(data)
            if (fetchData.status == ResultStatus.SUCCESS) {
                Logger.info(TAG_LOG, "performGetOperation: new data received from external API")
                //Store the received data
                val result = fetchData.data!!
                // Storing finishes before the local flow is collected, so collection starts after
                // the new data are stored.
                storeResult(result)

                emitAll(fullFlow)

            } else if (fetchData.status == ResultStatus.ERROR) {
                val e = fetchData.message
                Logger.warning(
                    TAG_LOG,
                    "performGetOperation: Failed o retrieve data from external API  : $e"
                )
                emit(ActionResult.error(message = e!!))
            }
        }
        // A remote-source creation failure still emits the local data after the error.
        ResultStatus.ERROR -> {
            Logger.warning(TAG_LOG, "performGetOperation: Failed to create remote DataSource")
            emit(ActionResult.error(message = remote.message!!))
            //already has a local DB Flow, just need to collect it
            emitAll(fullFlow)
        }
        else -> Unit
    }
}
