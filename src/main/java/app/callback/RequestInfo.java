package app.callback;

/**
 * The URL of one HTTP request; BaseHttpRequest opens its connection on it.
 */
public final class RequestInfo {
    public final String url;

    public RequestInfo(String url) {
        this.url = url;
    }
}
