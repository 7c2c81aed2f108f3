package com.dormeren.smartms.lib.template.link;

/**
 * Builds the external links the application shows for videos and locations.
 */
public interface IExternalLink {

    String constructGoogleDriveUrlVideo(String videoLink);

    String constructYoutubeUrlVideo(String videoLink);

    String constructLocationAttachmentLink(String latitude, String longitude);
}
