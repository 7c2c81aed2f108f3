package valviro

import app.data.entity.MessageEntity

/** The message's local id (its _id row id, which MessageDao keeps in retryCount), by which the valviro callbacks name it. */
internal val MessageEntity.id: Int?
    get() = retryCount
