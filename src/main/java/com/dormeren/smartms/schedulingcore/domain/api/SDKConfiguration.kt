/*
 * Holds the settings SchedulingSDK.initialize reads: a user id, a ServiceOrderListener connector,
 * a Store and a logger delegate. The private constructor means instances come only from Builder,
 * whose setters return the builder itself so calls chain and end with build.
 */
package com.dormeren.smartms.schedulingcore.domain.api

import com.dormeren.smartms.schedulingcore.logger.DefaultLoggerDelegate
import com.dormeren.smartms.schedulingcore.logger.Logger
import app.shared2.ServiceOrderListener

class SDKConfiguration private constructor(
    internal val userId: String,
    internal val connector: ServiceOrderListener,
    internal val dataStore: Store,
    internal val logger: Logger.LoggerDelegate
) {
    class Builder {
        private var userId: String? = null
        /**
         * Used as is unless logger is called, so setting a logger is optional.
         */
        private var logger: Logger.LoggerDelegate = DefaultLoggerDelegate()
        private var connector: ServiceOrderListener? = null
        private var dataStore: Store? = null

        fun userId(userId: String) = apply { this.userId = userId }
        fun withConnector(connector: ServiceOrderListener) = apply { this.connector = connector }
        fun dataStore(dataStore: Store) = apply { this.dataStore = dataStore }
        fun logger(logger: Logger.LoggerDelegate) = apply { this.logger = logger }
        /**
         * require throws IllegalArgumentException if userId, connector or dataStore was never set;
         * an empty userId string passes here and is checked later in initialize.
         */
        fun build(): SDKConfiguration {
            require(userId != null) {
                "The userId is mandatory"
            }
            require(connector != null) {
                "The connector is mandatory"
            }
            require(dataStore != null) {
                "The dataStore is mandatory"
            }
            return SDKConfiguration(userId!!, connector!!, dataStore!!, logger)
        }
    }
}
