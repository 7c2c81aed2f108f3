/*
 * Holds one secret string and builds an HTTP Basic Authorization header from it and a
 * caller-supplied user name; the same string is also returned as the URL.
 */
package app.http.auth;

import network.HeaderProvider;

import app.download.UrlProvider;

import textutil.CredentialText;

import android.util.Base64;

import java.util.Collections;
import java.util.Map;

public final class BasicAuthCredentials implements
        UrlProvider,
        HeaderProvider {
    public final String password;

    public BasicAuthCredentials(String password) {
        this.password = password;
    }

    @Override
    public final Map getHeaders(String username) {
        // No plain headers are provided; only getAuthHeaders returns a map.
        return null;
    }

    @Override
    public final Map getAuthHeaders(String username) {
        String user = CredentialText.normalize(username);
        String secret = CredentialText.normalize(this.password);
        // Flag 2 is Base64.NO_WRAP, so the value has no line break. If normalizing leaves user 'a'
        // and secret 'b' as they are, 'a:b' encodes to 'Basic YTpi'. The returned map is immutable
        // and holds one entry.
        return Collections.singletonMap("Authorization", "Basic " + Base64.encodeToString((user + ":" + secret).getBytes(), 2));
    }

    @Override
    public final String getUrl() {
        return this.password;
    }
}
