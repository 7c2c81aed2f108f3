package net.gotev.uploadservice.http;

/**
 * Gives the URL of an upload or download when the request is checked and again when its task runs,
 * so the address can follow the server configuration; null when none is known.
 */
public interface CallbackUrlSource {
    String getURL();
}
