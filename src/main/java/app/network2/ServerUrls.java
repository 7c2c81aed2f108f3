/*
 * Builds a URL format string once, at class load, choosing https or http from a boolean resource;
 * ResourceHolder must already hold a Resources value by then.
 */
package app.network2;

import com.dormeren.smartms.R;

import android.content.res.Resources;

import app.ResourceHolder;

import com.dormeren.smartms.lib.core.data.provider.ContactMapProvider;

public abstract class ServerUrls extends ContactMapProvider {

    // URL format, https when enabled in the resources
    public static final String urlTemplate = ((Resources) ResourceHolder.getInstance().value).getBoolean(R.bool.SERVER_HTTPS_MODE) ? "https://%s" : "http://%s";
}
