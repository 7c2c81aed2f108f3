/*
 * Lifecycle callbacks for a load: start, then success or an error text.
 */
package com.dormeren.smartms.lib.core.api.messaging;

public interface ILoadMessages {

    void onStart();

    void onSuccess();

    void onError(String message);

}
