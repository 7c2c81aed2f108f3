package handlers;

import app.giphy.util.ContactsUpdater;

import net.gotev.uploadservice.http.CallbackUrlSource;

/**
 * The URL of a template package (the zip TemplateDownloadManager unzips into the template's folder):
 * "<base>/template_download/<templateUUID>/<version>", beside the other MyBusiness downloads
 * ("/process_download/<netId>/<version>", "/template_preview_download/<templateUUID>",
 * "/template_icon_pack_download/<version>"). Null when no base URL is set.
 */
public final class TemplateUrlProvider implements CallbackUrlSource {
    public final String templateUUID;
    public final int version;

    public TemplateUrlProvider(String templateUUID, int version) {
        this.templateUUID = templateUUID;
        this.version = version;
    }

    @Override
    public String getURL() {
        StringBuffer baseUrl = ContactsUpdater.getBaseUrl();
        if (baseUrl == null) {
            return null;
        }
        return baseUrl.append("/template_download").append("/").append(templateUUID).append("/").append(version).toString();
    }
}
