package com.dormeren.smartms.ui.view;

import android.os.Bundle;

import com.dormeren.smartms.lib.core.api.environment.logger.Command;

/**
 * Listener for a command result.
 */
public interface ResultListener {
    /**
     * Callback that will be called when the result is set.
     *
     * @param sourceCommand the source command
     * @param commandType   a code identifying the command
     * @param data          the data returned with the result
     */
    void onResult(Command sourceCommand, int commandType, Bundle data);
}
