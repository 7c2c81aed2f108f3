/*
 * Holds one shared CacheWrapper built from ArchiveCoroutine.INSTANCE, exposed under two names, and
 * hands out its value cast to SharedClient.
 */
package app.giphy;

import app.lazy.CacheWrapper;

import client.SharedClient;

public abstract class ClientProvider {
    public static final CacheWrapper lazyClient;
    public static final CacheWrapper clientLazy;

    static {
        ArchiveCoroutine connection = ArchiveCoroutine.INSTANCE;
        lazyClient = new CacheWrapper(connection);
        // Both fields refer to the very same wrapper object.
        clientLazy = lazyClient;
    }

    public static SharedClient getClient() {
        return (SharedClient) ClientProvider.clientLazy.getValue();
    }
}
