/*
 * Builds the template preview URL by appending "/template_preview_download", a slash and the
 * template id to the base URL from ContactsUpdater.getBaseUrl.
 */
package app.attachment.download;

import app.giphy.util.ContactsUpdater;

import net.gotev.uploadservice.http.CallbackUrlSource;

public final class TemplatePreviewUrlSource implements CallbackUrlSource {
    public final String templateId;

    public TemplatePreviewUrlSource(String str) {
        this.templateId = str;
    }

    @Override
    public String getURL() {
        String str = this.templateId;
        StringBuffer baseUrl = ContactsUpdater.getBaseUrl();
        // Without a base URL getURL returns null; with base B and id 9 it returns
        // B/template_preview_download/9.
        if (baseUrl == null) {
            return null;
        }
        return baseUrl.append("/template_preview_download").append("/").append(str).toString();
    }
}
