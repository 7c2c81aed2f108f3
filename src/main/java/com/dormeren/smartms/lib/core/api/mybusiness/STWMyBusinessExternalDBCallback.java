/*
 * Extends the external-system callback with a request to start an external data activity for a
 * process.
 */
package com.dormeren.smartms.lib.core.api.mybusiness;

public interface STWMyBusinessExternalDBCallback<T extends com.dormeren.smartms.lib.core.api.Error>  extends STWExternalSystemCallback<T>{

    void startExternalDataActivity(String processId, String searchParams);
}
