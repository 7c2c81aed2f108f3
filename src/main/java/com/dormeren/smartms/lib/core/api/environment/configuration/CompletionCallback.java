package com.dormeren.smartms.lib.core.api.environment.configuration;

import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * A {@link CompletionCallback} reports whether a configuration operation succeeded, otherwise an error is returned
 */
public interface CompletionCallback extends STWCallback<STWConfigurationError> {

    /**
     * Callback to indicate that the configuration operation succeeded
     */
    void onSuccess();

}
