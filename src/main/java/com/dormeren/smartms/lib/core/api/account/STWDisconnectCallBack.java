/*
 * Disconnect callback with start and finish steps and STWAccountError failures.
 */
package com.dormeren.smartms.lib.core.api.account;

import com.dormeren.smartms.lib.core.api.STWCallback;

public interface STWDisconnectCallBack extends STWCallback<STWAccountError> {

    void onStart();

    void onFinish();
}
