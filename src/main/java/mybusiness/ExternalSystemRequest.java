/*
 * Request record for an external-system call. The system id, parameters and callback are fixed at
 * construction, while token starts null and is filled in later once an OAuth token arrives, as
 * TokenRequestCallback does before sending.
 */
package mybusiness;

import com.dormeren.smartms.lib.core.api.mybusiness.STWExternalSystemCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.STWExternalSystemParams;

public final class ExternalSystemRequest {

    public final STWExternalSystemCallback callback;
    public final STWExternalSystemParams params;
    public String token;
    public final String systemId;

    public ExternalSystemRequest(String systemId,
                          STWExternalSystemParams params,
                          STWExternalSystemCallback callback) {
        this.systemId = systemId;
        this.params = params;
        this.callback = callback;
    }
}
