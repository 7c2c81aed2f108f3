package com.dormeren.smartms.lib.core.api.environment.link;

import android.content.Context;

import com.dormeren.smartms.lib.template.link.IExternalLink;
import com.dormeren.smartms.lib.template.link.ILinkProvider;

import core.SdkEnvironment;

/**
 * Class that contains helper methods to get Metadata related to an urls.
 *
 */
public class ExternalLinkHelper {

    public ExternalLinkHelper() {

    }

    /**
     * Deprecated; does nothing.
     *
     * @param context
     * @param url
     * @param metadataCallback
     */
    @Deprecated
    public static void executeWebsiteMetadataRequest(Context context, String url, ILinkProvider.IMetadataCallback metadataCallback) {
    }

    /**
     * Method to get the external view implementation
     */
    public static IExternalLink getExternalLink() {
        // Reads the config from shared SDK state each call, so a config swapped in later takes
        // effect on the next lookup.
        ExternalLinkConfig linkConfig = SdkEnvironment.sdkState.externalLinkConfig;
        // Returns null when no config was set or when it carries no external link implementation.
        if (linkConfig != null && linkConfig.externalLink != null) {
            return linkConfig.externalLink;
        }
        return null;
    }
}
