/*
 * Builds viewer, video and map URLs by appending the caller's values to fixed prefixes, with no
 * encoding or validation.
 */
package com.dormeren.smartms.lib.std.network.http;

import com.dormeren.smartms.lib.template.link.IExternalLink;

public class DefaultExternalLink implements IExternalLink {

    private static final String YOUTUBE_LINK = "https://www.youtube.com/watch?v=";
    private static final String GOOGLE_DRIVE_LINK = "https://docs.google.com/viewer?embedded=true&url=";
    private static final String GOOGLE_MAPS_LOCATION_LINK = "https://maps.google.com/maps?z=18&q=";

    @Override
    public String constructGoogleDriveUrlVideo(String videoLink) {
        // The link is appended as is, so any query characters it contains are not escaped.
        return GOOGLE_DRIVE_LINK + videoLink;
    }

    @Override
    public String constructYoutubeUrlVideo(String videoLink) {
        return YOUTUBE_LINK + videoLink;
    }

    @Override
    public String constructLocationAttachmentLink(String latitude, String longitude) {
        String separator = ",";

        // For example, latitude "48.1" and longitude "11.5" give the maps prefix followed by
        // "48.1,11.5", a space and a newline.
        return GOOGLE_MAPS_LOCATION_LINK +
                latitude +
                separator +
                longitude +
                " \n";
    }
}
