package mapping

import app.data.entity.OperationalStatusEntity
import app.status.OperationalStatus

/** The stored operational status row as the UI model; default_filter 1 is the default filter. */
fun OperationalStatusEntity.toOperationalStatus(): OperationalStatus = OperationalStatus(
    id = rowId,
    serverId = serverId,
    code = code,
    label = label,
    description = description,
    color = color,
    defaultFilter = defaultFilter?.let { it == 1L },
    allowed = allowed
)
