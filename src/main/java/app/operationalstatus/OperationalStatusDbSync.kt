/*
 * Merges the server's list of operational statuses into the local table, then removes local
 * statuses that the server no longer sends. Each received map becomes an OperationalStatus. It
 * keeps the local id of any stored status with the same server id, and the ids flagged as default
 * are saved as a comma-separated preference. Server ids that were stored before the sync but are
 * missing from the converted list are deleted. When rows are actually deleted, contacts and phones
 * that point to them are reset to default. A null list inserts nothing, so every stored status is
 * scheduled for deletion.
 */
package app.operationalstatus

import android.util.Pair
import app.di.PreferenceStore
import core.SdkEnvironment
import app.valviro.state.OperationalStatusDBHelper
import app.schema.ColumnNames
import com.dormeren.smartms.lib.logger.Logger
import app.status.OperationalStatus

internal object OperationalStatusDbSync {

    suspend fun synchronizeOperationalStatuses(receivedOperationalStatus: List<Map<String, @JvmSuppressWildcards Any>>?) {
        Logger.d(
            Pair.create("OperationalStatusSync", "synchronizeOperationalStatuses"),
            "OPERATIONAL_STATUS",
            "synchronize operational status in db"
        )

        val currentOperationalStatus = arrayListOf<OperationalStatus>()
        // The rows are read before any insert, so the later delete step compares the new list
        // against the state from before the sync.
        currentOperationalStatus.addAll(OperationalStatusDBHelper.getAllOperationalStatus())
        Logger.d(
            Pair.create("OperationalStatusSync", "synchronizeOperationalStatuses"),
            "OPERATIONAL_STATUS",
            "currentOperationalStatus = $currentOperationalStatus"
        )

        val newOperationalStatusIds = arrayListOf<Int>()
        val newOperationalStatus = arrayListOf<OperationalStatus>()
        if (receivedOperationalStatus == null) {
            Logger.w(
                Pair.create("OperationalStatusSync", "synchronizeOperationalStatuses"),
                "OPERATIONAL_STATUS",
                "newOperationalStatus is null"
            )
        } else {
            for (operationalStatus in receivedOperationalStatus) {
                // Numbers arrive as Double and are truncated, so 12.0 becomes 12. A missing id
                // becomes 0 and can match a stored status whose serverId is 0.
                val id = ((operationalStatus[ColumnNames.columnName(2)] as Double?)?.toInt()) ?: 0
                // Only an explicit true adds the id to the defaults. A null value is passed
                // through unchanged as defaultFilter.
                val default = operationalStatus[ColumnNames.columnName(6)] as Boolean?
                if (default == true) newOperationalStatusIds.add(id)
                // A missing or false value gives 0, and true gives 1.
                val allowed = (operationalStatus[ColumnNames.columnName(7)] as Boolean?)?.let { if (it) 1 else 0 } ?: 0

                // This is a linear search of the snapshot for each received entry, and the first
                // match wins.
                val currentStatus: OperationalStatus? = currentOperationalStatus.find { it.serverId == id.toLong() }

                newOperationalStatus.add(
                    OperationalStatus(
                        id = currentStatus?.id,
                        serverId = id.toLong(),
                        code = (operationalStatus[ColumnNames.columnName(1)] as String?) ?: "",
                        label = (operationalStatus[ColumnNames.columnName(4)] as String?) ?: "",
                        description = (operationalStatus[ColumnNames.columnName(5)] as String?) ?: "",
                        color = operationalStatus[ColumnNames.columnName(3)] as String?,
                        defaultFilter = default,
                        allowed = allowed
                    )
                )
            }
            // Insertion and the default-filter update happen only when a list was received. An
            // empty list writes an empty preference string.
            OperationalStatusDBHelper.insertOperationalStatusList(newOperationalStatus)
            updateDefaultOperationalStatusIds(newOperationalStatusIds)
        }

        // Server ids stored locally that the server no longer sends
        val currentOperationalStatusIds =
            currentOperationalStatus.mapNotNull { operationalStatus -> operationalStatus.serverId?.toInt() }
        // This is a set difference. For example, stored {1,2,3} and received {2,3,4} give [1] to
        // delete. Duplicate ids collapse.
        val operationalStatusIdsToDelete = currentOperationalStatusIds.toMutableSet()
            .apply { removeAll(newOperationalStatus.mapNotNull { operationalStatus -> operationalStatus.serverId?.toInt() }.toSet()) }
            .toList()

        if (operationalStatusIdsToDelete.isEmpty()) return

        Logger.d(
            Pair.create("OperationalStatusSync", "synchronizeOperationalStatuses"),
            "OPERATIONAL_STATUS",
            "operational status items to delete = ${operationalStatusIdsToDelete.size}"
        )
        val numberOfDeletedOperationalStatuses =
            OperationalStatusDBHelper.deleteOperationalStatusList(operationalStatusIdsToDelete)

        // Contact and phone references are reset only when the delete reports at least one removed
        // row.
        if (numberOfDeletedOperationalStatuses > 0) {
            OperationalStatusDBHelper.updateContactOperationalStatusToDefault(operationalStatusIdsToDelete)
            OperationalStatusDBHelper.updatePhoneOperationalStatusToDefault(operationalStatusIdsToDelete)
        }
    }

    /**
     * Stores the server's default operational statuses (comma-separated server ids) as the default
     * contact filter that STWContactApi.getDefaultFilterOperationalStatus reads.
     */
    private fun updateDefaultOperationalStatusIds(defaultIds: List<Int>) {
        // The preference is overwritten each time, so [3, 7] is stored as "3,7" and an empty list
        // is stored as "".
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
            .putString("OperationalStatusFilterList", defaultIds.joinToString(","))
    }
}
