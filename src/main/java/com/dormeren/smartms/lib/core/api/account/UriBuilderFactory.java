/*
 * Starts a new Uri.Builder with only the scheme set, ready for UriFactory.buildUri.
 */
package com.dormeren.smartms.lib.core.api.account;

import android.net.Uri;

public abstract class UriBuilderFactory {

    public static Uri.Builder createSchemeBuilder(String scheme) {
        return new Uri.Builder().scheme(scheme);
    }
}
