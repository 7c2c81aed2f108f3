/*
 * Three-argument function that forwards a level, tag and message to one of two Logger fallback
 * printers, chosen by switchId, and passes along the shared configuration.
 */
package com.dormeren.smartms.lib.logger;

import kotlin.jvm.functions.Function3;

public final class LogLevelDispatcher implements Function3 {

    public final int switchId;
    public final LoggerConfiguration configuration;

    public LogLevelDispatcher(LoggerConfiguration configuration, int switchId) {
        this.switchId = switchId;
        this.configuration = configuration;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object level, Object tag, Object message) {
        int switchId = this.switchId;
        LoggerConfiguration config = this.configuration;
        // Only 0 selects the default printer; every other id, for example 1, goes to the VoIP
        // printer.
        switch (switchId) {
            case 0:
                return Logger.defaultFallbackPrinter(config, (LogLevel) level, (String) tag, (String) message);
            default:
                return Logger.voipFallbackPrinter(config, (LogLevel) level, (String) tag, (String) message);
        }
    }
}
