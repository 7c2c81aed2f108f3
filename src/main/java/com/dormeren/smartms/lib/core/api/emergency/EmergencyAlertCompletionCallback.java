package com.dormeren.smartms.lib.core.api.emergency;

import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * Callback notified when an emergency alert operation completes, or reports an {@link EmergencyAlertError}
 *
 * @deprecated Deprecated since version 4.2.0
 */
@Deprecated(since = "Deprecated since version 4.2.0")
public interface EmergencyAlertCompletionCallback extends STWCallback<EmergencyAlertError> {
    /**
     * Called on completion without an error; failures go through the error path inherited from
     * STWCallback, typed as EmergencyAlertError.
     */
    void onSuccess();
}
