/*
 * Supplies the URL that a BaseHttpRequest reads each time it executes.
 */
package app.download;

public interface UrlProvider {
    String getUrl();
}
