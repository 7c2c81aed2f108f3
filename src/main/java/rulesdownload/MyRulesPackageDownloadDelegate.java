package rulesdownload;

import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem;

import net.gotev.uploadservice.http.CallbackUrlSource;

/**
 * The address of a My Rules package zip: the package's own URI as the server sent it
 * ("MobileUri", stored as user_uri). MyRulesDownloadManager.downloadPackage only queues packages
 * whose URI is set and not "internal://", so the download asks for exactly that URI.
 */
public final class MyRulesPackageDownloadDelegate implements CallbackUrlSource {
    public final MyRulesPackageItem packageItem;

    public MyRulesPackageDownloadDelegate(MyRulesPackageItem packageItem) {
        this.packageItem = packageItem;
    }

    @Override
    public String getURL() {
        return packageItem != null ? packageItem.getUserUri() : null;
    }
}
