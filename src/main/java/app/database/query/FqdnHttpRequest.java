package app.database.query;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import app.download.FallbackPortManager;
import app.download.HttpRequestWrapper;
import app.download.HttpResult;
import app.download.UrlProvider;
import app.media.StringUtil;
import app.prefs.PreferenceStoreFactory;

import core.SdkEnvironment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration server lookup (GetFqdnHttpTask, ServerFqdnFetchTask): asks the configuration
 * server which server serves a user of an organization.
 *
 * The request is a POST of {"UserIdentifier": user, "CompanyId": organization} (a blank value is
 * left out: without a user it is the organization step) to "/get_fqdn" of the server. The server
 * is given as a host name (config_default_fqdn, or a ConfServFqdn the server sent), reached like
 * the app's other HTTP servers (ContactsUpdater.getBaseUrl): plain http for "localhost" or while
 * TLS for the configuration service is off, else https, then the current HTTP port, e.g.
 * "https://conf.example.org:80/get_fqdn"; a full address ("scheme://...", a RedirectUri) is used as
 * it is.
 *
 * The answer is a JSON object whose keys say what it is: "ErrorCode" a reject (23, the code in
 * responseCode), "RedirectUri" a transfer (21), "ConfServFqdn" the first FQDN of the organization
 * step (26), "SubscriptionServerFqdn" an accept (22). Such an answer is type 17 with the object in
 * data; anything else (no answer, a status other than 200, a body that is none of these) is type
 * 19 with the HTTP status (or -1) in responseCode. Never returns null.
 */
public final class FqdnHttpRequest {

    public static final String PATH = "/get_fqdn";

    public final String userIdentifier;
    public final String companyId;
    public final String fqdn;

    public FqdnHttpRequest(String userIdentifier, String companyId, String fqdn) {
        this.userIdentifier = userIdentifier;
        this.companyId = companyId;
        this.fqdn = fqdn;
    }

    /** The lookup's address, or null without a server. */
    public String getUrl() {
        if (StringUtil.isBlank(fqdn)) {
            return null;
        }
        final String server = fqdn.trim();
        if (server.contains("://")) {
            return server;
        }
        final Context context = SdkEnvironment.sdkState.context;
        final boolean tls = PreferenceStoreFactory.getPreferences(context).getBoolean("config_conf_service_tls_enabled", true);
        final String prefix = !tls || "localhost".equals(server) ? "http://" : "https://";
        return new StringBuilder(prefix).append(server)
                .append(FallbackPortManager.INSTANCE.getCurrentHttpPort())
                .append(PATH).toString();
    }

    /** The request body. */
    public String getBody() {
        final JSONObject body = new JSONObject();
        try {
            if (!StringUtil.isBlank(userIdentifier)) {
                body.put("UserIdentifier", userIdentifier.trim());
            }
            if (!StringUtil.isBlank(companyId)) {
                body.put("CompanyId", companyId.trim());
            }
        } catch (JSONException e) {
            Logger.e(Pair.create("FqdnHttpRequest", "getBody"), e, "CONF_SERVICE", "Error when building the request");
        }
        return body.toString();
    }

    public HttpResult execute() {
        final HttpResult failure = new HttpResult();
        failure.type = 19;
        failure.responseCode = -1;
        final String url;
        try {
            url = getUrl();
        } catch (RuntimeException e) {
            Logger.e(Pair.create("FqdnHttpRequest", "execute"), e, "CONF_SERVICE", "No configuration server address");
            return failure;
        }
        if (url == null) {
            Logger.w(Pair.create("FqdnHttpRequest", "execute"), "CONF_SERVICE", "No configuration server address");
            return failure;
        }
        Logger.i(Pair.create("FqdnHttpRequest", "execute"), "CONF_SERVICE", "Get FQDN from " + url);
        final HttpResult answer;
        try {
            answer = new HttpRequestWrapper(0).performRequest("POST", new ArrayList<>(), getBody(), true, new UrlProvider() {
                @Override
                public String getUrl() {
                    return url;
                }
            });
        } catch (Exception e) {
            // an address the connection cannot open comes here unchecked
            Logger.e(Pair.create("FqdnHttpRequest", "execute"), e, "CONF_SERVICE", "Error when asking the configuration server");
            return failure;
        }
        if (answer == null) {
            return failure;
        }
        if (answer.type != 17) {
            failure.responseCode = answer.responseCode;
            failure.data = answer.data;
            return failure;
        }
        final JSONObject json;
        try {
            json = new JSONObject((String) answer.data);
        } catch (JSONException | RuntimeException e) {
            Logger.e(Pair.create("FqdnHttpRequest", "execute"), e, "CONF_SERVICE", "The configuration server's answer is no JSON object");
            failure.responseCode = answer.responseCode;
            return failure;
        }
        final HttpResult result = new HttpResult();
        result.type = 17;
        result.responseCode = answer.responseCode;
        result.data = json;
        if (json.has("ErrorCode")) {
            result.responseType = 23;
            result.responseCode = json.optInt("ErrorCode", -1);
        } else if (json.has("RedirectUri")) {
            result.responseType = 21;
        } else if (json.has("ConfServFqdn")) {
            result.responseType = 26;
        } else if (json.has("SubscriptionServerFqdn")) {
            result.responseType = 22;
        } else {
            Logger.w(Pair.create("FqdnHttpRequest", "execute"), "CONF_SERVICE", "The configuration server's answer names no server");
            failure.responseCode = answer.responseCode;
            failure.data = json;
            return failure;
        }
        return result;
    }
}
