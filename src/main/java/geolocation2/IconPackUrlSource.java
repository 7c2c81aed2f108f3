/*
 * Builds an icon pack download URL from the base URL given by ContactsUpdater, a path chosen by
 * kind and the pack id.
 */
package geolocation2;

import net.gotev.uploadservice.http.CallbackUrlSource;


/**
 * One class covers several roles selected by kind: 0 gives the geolocation icon pack URL, other
 * kinds give the template pack URL.
 */
public final class IconPackUrlSource implements CallbackUrlSource {
    /**
     * Appended in decimal as the last path segment.
     */
    public final int packId;
    public final int kind;

    public IconPackUrlSource(int packId, int kind) {
        this.kind = kind;
        this.packId = packId;
    }


    @Override
    public final String getURL() {
        StringBuffer baseUrl;
        String url = null;
        switch (kind) {
            case 0:

                String path = "/geolocation_icon_pack_download";

                // A null base URL makes getURL return null rather than a partial path.
                baseUrl = app.giphy.util.ContactsUpdater.getBaseUrl();
                if (baseUrl != null) {
                    // With base B and packId 7 this gives B/geolocation_icon_pack_download/7; the
                    // path is appended in place to the StringBuffer that getBaseUrl returned.
                    url = baseUrl.append(path).append("/").append(packId).toString();
                }
                return url;
            default:
                // Any kind other than 0, negative values included, takes this path.
                path = "/template_icon_pack_download";


                baseUrl = app.giphy.util.ContactsUpdater.getBaseUrl();
                if (baseUrl != null) {
                    url = baseUrl.append(path).append("/").append(packId).toString();
                }
                return url;
        }
    }
}
