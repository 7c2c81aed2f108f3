/*
 * Base class giving subclasses one IOFileStrategy, set at construction and never reassigned.
 */
package com.dormeren.smartms.lib.logger;

import com.dormeren.smartms.lib.template.file.IOFileStrategy;

public abstract class IoFileStrategyHolder {

    public final IOFileStrategy ioFileStrategy;

    public IoFileStrategyHolder(IOFileStrategy iOFileStrategy) {
        this.ioFileStrategy = iOFileStrategy;
    }
}
