package app.template.download;

import app.giphy.util.ContactsUpdater;

import net.gotev.uploadservice.http.CallbackUrlSource;

/**
 * The download URL of one version of a process template package (TaskExecutor.downloadTemplate):
 * "<base>/template_download/<templateUUID>/<version>", read like the process package download
 * ("/process_download/<id>/<version>") and the other template files ("/template_preview_download",
 * "/template_icon_pack_download"). Null when no base URL is set.
 */
public final class TemplateDownloadUrlSource implements CallbackUrlSource {
    public final String templateUuid;
    public final int version;

    public TemplateDownloadUrlSource(String templateUuid, int version) {
        this.templateUuid = templateUuid;
        this.version = version;
    }

    @Override
    public String getURL() {
        StringBuffer baseUrl = ContactsUpdater.getBaseUrl();
        if (baseUrl == null) {
            return null;
        }
        return baseUrl.append("/template_download").append("/").append(templateUuid)
                .append("/").append(version).toString();
    }
}
