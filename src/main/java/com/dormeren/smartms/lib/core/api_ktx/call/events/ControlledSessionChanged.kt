package com.dormeren.smartms.lib.core.api_ktx.call.events

/**
 * the controlled session has been changed
 *
 * @param sessionId the new controlled session's ID
 */
class ControlledSessionChanged(sessionId:String):
    FloorEvent("voip.ptt.floor.active_ptt.call_changed", sessionId)
