/*
 * Wraps a message of an unrecognised kind, running only the base constructors and setting no
 * messageType of its own.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import app.data.entity.LiteMessageApiHolder
import app.data.entity.MessageApiHolder

class UnsupportedMessage : STWBaseMessage {

    constructor() : super()

    constructor(messageApiHolder: MessageApiHolder) : super(messageApiHolder)

    constructor(liteMessageApiHolder: LiteMessageApiHolder) : super(liteMessageApiHolder)
}
