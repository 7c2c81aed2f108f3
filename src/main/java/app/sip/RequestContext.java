/*
 * Bundles a SIP request with the provider that receives its result and the mapper that converts
 * the response, plus a mutable label and retryCount. ResultCallback reads the label as the
 * response body and retryCount as the error code.
 */
package app.sip;

import app.process.util.ProcessQueryHelper;
import app.sip.request.BaseRequest;

import com.dormeren.smartms.lib.core.data.provider.DataProvider;

public final class RequestContext {

    public final BaseRequest request;

    public final ProcessQueryHelper mapper;

    public final DataProvider provider;

    public String label;

    public int retryCount;

    public RequestContext(BaseRequest request, DataProvider provider, ProcessQueryHelper mapper) {
        // -1 marks that no count has been set, and it is what ResultCallback reports as the error
        // code if nothing changes it.
        retryCount = -1;
        this.request = request;
        this.provider = provider;
        this.mapper = mapper;
    }

    @Override
    public String toString() {
        // Yields an empty string for a null request, so logging a context never fails on it.
        return request != null ? request.toString() : "";
    }
}
