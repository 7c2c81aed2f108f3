package com.dormeren.smartms.lib.core.api_ktx.immobilitydetection

/**
 * Callback contract for the shared BelvivoDetector; instances are added and removed through
 * STWBelvivoDetectionApi.
 */
interface BelvivoDetectorListener {
    fun onBelvivoDetected(): Boolean
    fun onBelvivoDetectionServiceStarted()
    fun onBelvivoDetectionServiceStopped()
    fun onPreAlarmFinished()
    fun onPreAlarmCanceled()
}
