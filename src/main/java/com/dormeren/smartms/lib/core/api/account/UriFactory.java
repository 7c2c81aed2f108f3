/*
 * Completes a scheme builder with an authority and two path segments, in that order, then builds
 * the Uri.
 */
package com.dormeren.smartms.lib.core.api.account;

import android.net.Uri;

public abstract class UriFactory {

    public static Uri buildUri(Uri.Builder schemeUriBuilder, String authority, String firstPathSegment, String secondPathSegment) {
       // The given builder is changed in place, so reusing it appends more segments to its
       // existing path.
       return schemeUriBuilder
                .authority(authority)
                .appendPath(firstPathSegment)
                .appendPath(secondPathSegment).build();
    }
}
