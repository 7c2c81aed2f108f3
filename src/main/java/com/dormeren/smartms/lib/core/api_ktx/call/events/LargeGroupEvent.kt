/*
 * Session update reporting the large-group flag, tagged with a literal type string.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

class LargeGroupEvent(val isLargeGroup: Boolean, sessionId: String) :
    SessionUpdatedEvent("voip.session.large_group_changed", sessionId)
