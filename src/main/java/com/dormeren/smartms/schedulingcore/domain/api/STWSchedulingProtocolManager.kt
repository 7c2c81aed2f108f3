package com.dormeren.smartms.schedulingcore.domain.api

/**
 * Callbacks reporting process state changes, each keyed by the process UUID.
 */
interface STWSchedulingProtocolManager {
    fun processStarted(processUUID: String)

    fun processStopped(processUUID: String)

    fun processSubmitted(processUUID: String)

    /**
     * isOwned tells whether this side now owns the process.
     */
    fun processOwnerChanged(processUUID: String, isOwned: Boolean)

    /**
     * Called if exists a running service order and service order was updated from dispatcher side
     *
     */
    fun processUpdatedFromDispatcherSide(processUUID: String)

    /**
     * Called if exists a running service order and service order was canceled from dispatcher side
     *
     */
    fun processCanceledFromDispatcherSide(processUUID: String)

    /**
     * Called if exists a running service order and service order was completed from dispatcher side
     *
     */
    fun processCompletedFromDispatcherSide(processUUID: String)

    /**
     * Called if service order was canceled from mobile side
     *
     */
    fun processCanceled(processUUID: String)

    /**
     * Called if service order was completed from mobile side
     *
     */
    fun processCompleted(processUUID: String)
    /**
     * Called when participation in the process is canceled.
     */
    fun participationCanceled(processUUID: String)

    /**
     * Should be called when setting serverUrl
     */
    fun setServerUrl(serverUrl: String)
}
