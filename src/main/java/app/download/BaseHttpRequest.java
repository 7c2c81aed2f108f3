/*
 * Runs one HTTP call as a Task that a BaseHttpStack executes. execute reads the URL from the
 * provider and asks the stack to open a connection. It then passes method, headers and body to the
 * shared executeOnConnection routine. Once a connection was opened, it is disconnected whether or
 * not the request failed. Without a URL provider, nothing is opened and the result is null.
 */
package app.download;

import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.gotev.uploadservice.http.HttpConnection;

public final class BaseHttpRequest implements Task {

    public final BaseHttpStack stack;
    public final UrlProvider urlProvider;
    public final String method;
    public final boolean secure;
    public final List headers;
    public final String body;

    /**
     * The header list is stored as given; executeOnConnection makes its own copy before it adds a
     * POST Content-Type.
     */
    public BaseHttpRequest(BaseHttpStack stack, UrlProvider urlProvider, String method, boolean secure, ArrayList arrayList, String body) {
        this.stack = stack;
        this.urlProvider = urlProvider;
        this.method = method;
        this.secure = secure;
        this.headers = arrayList;
        this.body = body;
    }

    @Override
    public final Object execute() throws IOException {
        HttpConnection httpConnection = null;
        HttpResult res = null;
        if (urlProvider != null) {
            try {
                String str = method;
                // The URL is read here once per execute call, so a retried task asks the provider
                // again.
                httpConnection = stack.openConnection(str, urlProvider.getUrl(), secure);
                res = BaseHttpStack.executeOnConnection(method, headers, body, httpConnection);
            } finally {
                // Disconnect runs even when opening or executing threw. Its own failure is only
                // logged, so it cannot replace the original exception or the result.
                if (httpConnection != null) {
                    try {
                        httpConnection.disconnect();
                    } catch (Exception e) {
                        Logger.e(Pair.create(BaseHttpRequest.class.getSimpleName(), "executeHttpRequest"), e, "NETWORK|HTTP", "Error when trying to close HttpStack connection");
                    }
                }
            }
        }
        return res;
    }

}
