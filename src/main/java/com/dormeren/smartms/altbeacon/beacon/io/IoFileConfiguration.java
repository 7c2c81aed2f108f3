package com.dormeren.smartms.altbeacon.beacon.io;

import com.dormeren.smartms.lib.template.file.IOFileStrategy;

/**
 * Holds the file strategy (plain or secure storage) through which the beacon library reads and
 * writes its files; the SDK sets it at start.
 */
public final class IoFileConfiguration {

    private static volatile IOFileStrategy ioFileStrategy;

    private IoFileConfiguration() {
    }

    public static void setIoFileConfiguration(IOFileStrategy strategy) {
        ioFileStrategy = strategy;
    }

    public static IOFileStrategy getIoFileConfiguration() {
        return ioFileStrategy;
    }
}
