/*
 * Rebuilds URIs from only scheme, authority and path segments, so query and fragment parts of the
 * input are dropped; the two-argument form appends a relative URI's path segments to a base.
 */
package com.dormeren.smartms.lib.template.security;

import android.net.Uri;

/**
 * The SecureUriUtil class
 */
public class SecureUriUtil {

    private SecureUriUtil() {
    }

    public static Uri safeUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String authority = uri.getAuthority();
        // Any scheme other than file, including a missing one, is rebuilt as content.
        if ("file".equals(uri.getScheme())) {
            Uri.Builder cleanUriBuilder = Uri.parse("file:///" + authority).buildUpon();
            for (String pathSegment : uri.getPathSegments()) {
                cleanUriBuilder.appendPath(pathSegment);
            }
            return cleanUriBuilder.build();
        } else {
            Uri.Builder cleanUriBuilder = Uri.parse("content://" + authority).buildUpon();
            for (String pathSegment : uri.getPathSegments()) {
                cleanUriBuilder.appendPath(pathSegment);
            }
            return cleanUriBuilder.build();
        }
    }

    public static Uri safeUri(Uri uri, Uri relativePathUri) {
        if (relativePathUri == null) {
            return null;
        }
        if (uri == null) {
            return safeUri(relativePathUri);
        }
        // The base keeps all its own parts; only the relative URI's path segments are added.
        Uri.Builder cleanUriBuilder = uri.buildUpon();
        for (String pathSegment : relativePathUri.getPathSegments()) {
            cleanUriBuilder.appendPath(pathSegment);
        }
        return cleanUriBuilder.build();
    }
}
