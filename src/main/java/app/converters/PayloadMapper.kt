/*
 * Looks up operational statuses by server ID through the database helper and converts each one to
 * its local form, returning them as a serializable ArrayList.
 */
package app.converters

import app.valviro.state.OperationalStatusDBHelper
import app.status.OperationalStatus
import mapper.toLocalOperationalStatus
import java.io.Serializable

object PayloadMapper {

    suspend fun operationalStatusMapperToPayload(selectedIds: MutableList<Long>): Serializable {
        return ArrayList(OperationalStatusDBHelper.getOperationalStatusByServerIds(selectedIds)
            .map(OperationalStatus::toLocalOperationalStatus))
    }
}
