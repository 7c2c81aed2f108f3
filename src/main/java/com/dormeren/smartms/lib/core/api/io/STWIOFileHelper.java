package com.dormeren.smartms.lib.core.api.io;

import com.dormeren.smartms.lib.template.file.IOFileStrategy;

import config.BuildConfig;
import app.storage.SecureFileStorage;

public class STWIOFileHelper {

    /**
     * Returns the IOFileStrategy to use.
     *
     * @return the configured IOFileStrategy
     */
    public static IOFileStrategy getIOFileStrategy() {
        String appId = BuildConfig.APPLICATION_ID;
        // Returns a new SecureFileStorage on every call, so callers must not count on getting the
        // same instance twice.
        return new SecureFileStorage();
    }

}
