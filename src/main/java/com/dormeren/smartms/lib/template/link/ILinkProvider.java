package com.dormeren.smartms.lib.template.link;

import android.content.Context;

/**
 * Provides the metadata (title, description, thumbnail) of a website.
 */
public interface ILinkProvider {

    void getWebsiteMetadata(Context context, String url, IMetadataCallback metadataCallback);

    interface IMetadataCallback {

        void onSuccess(LinkModel linkModel);

        void onFailed();
    }
}
