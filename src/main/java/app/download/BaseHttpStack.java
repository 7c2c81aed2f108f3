/*
 * Base for HTTP stacks whose subclasses supply connections and a way to run tasks. performRequest
 * wraps the call in a BaseHttpRequest and hands it to the subclass's run. run calls back into
 * openConnection and then the static executeOnConnection. executeOnConnection writes headers and
 * body, reads status and body, and maps them into an HttpResult.
 */
package app.download;

import com.dormeren.smartms.R;

import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import core.SdkEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.gotev.uploadservice.NameValue;
import net.gotev.uploadservice.http.HttpConnection;

public abstract class BaseHttpStack implements TaskRunner {

    /**
     * Returns null when connection is null. Otherwise the result has type 17 for status 200, 25
     * for the code held in the 401 resource integer, and 18 for every other code, with the body
     * decoded as UTF-8. For example, a 204 reply gets type 18.
     */
    public static HttpResult executeOnConnection(String method, List headers, String body, HttpConnection connection) throws IOException {
        HttpResult res = null;
        if (connection != null) {
            byte[] postBytes = null;
            if ("POST".equals(method)) {
                // The header list is copied so the Content-Type can be added without changing the
                // caller's list; a null list becomes an empty one.
                headers = headers != null ? new ArrayList<>(headers) : new ArrayList<>();
                headers.add(new NameValue("Content-Type", "application/json"));
            }

            // Only a POST with a body uses fixed-length mode with the exact UTF-8 byte count; for
            // example, "{}" gives 2. A POST without a body still carries the JSON Content-Type but
            // writes nothing.
            if ("POST".equals(method) && body != null) {
                postBytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setHeaders(headers, true, postBytes.length);
                connection.writeBody(postBytes);
            } else {
                connection.setHeaders(headers, false, 0L);
            }

            // With an HttpURLConnection behind it, reading the status sends the request, so
            // headers and body have to be set before this line.
            int responseCode = connection.getServerResponseCode();

            byte[] responseBodyBytes = connection.getServerResponseBody();

            String responseBody = responseBodyBytes != null ? new String(responseBodyBytes, StandardCharsets.UTF_8) : null;

            res = new HttpResult();

            if (responseCode == 200) {
                res.type = 17;
            } else if (responseCode == SdkEnvironment.sdkState.context.getResources().getInteger(R.integer.response_401_UNAUTHORIZED)) {
                res.type = 25;

            } else {
                res.type = 18;
            }
            res.data = responseBody;
            res.responseCode = responseCode;
        } else {
            Logger.w(Pair.create(BaseHttpRequest.class.getSimpleName(), "executeRequest"), "NETWORK|HTTP", "HttpStack instance is null");
        }

        return res;
    }

    public abstract HttpConnection openConnection(String method, String urlStr, boolean secure);

    /**
     * The result is whatever the subclass's run returns, cast to HttpResult. With
     * HttpRequestWrapper this is null after an I/O error.
     */
    public final HttpResult performRequest(String method, ArrayList arrayList, String body, boolean secure, UrlProvider urlProvider) {
        BaseHttpRequest request = new BaseHttpRequest(this, urlProvider, method, secure, arrayList, body);
        return (HttpResult) this.run(request);
    }

}
