/*
 * Keeps the locally stored geolocation icon pack in step with the version a server reports, and
 * acts as a singleton logger and URL provider whose logging and event hooks do nothing.
 * checkIconPackVersion compares the server version with the one stored in preferences. When they
 * differ, it either registers a network receiver and waits, or records the target version and
 * starts a background GET of a zip archive into the geolocation directory.
 * retryIconPackVersionUpdate reads that recorded version back and runs the same check again.
 */
package geolocation2;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.sync.item.IntPreferenceWriter;
import com.dormeren.smartms.lib.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.UUID;

import net.gotev.uploadservice.BinaryDownloadRequest;

import app.camera.CameraLogger;
import app.giphy.util.ContactsUpdater;
import app.di.PreferenceStore;
import app.download.UrlProvider;
import app.media.FileUtils;
import app.media.StringUtil;
import app.storage.SecureFileStorage;
import app.storage2.AppStorage;
import device2.NetworkComponent;
import device2.NetworkManager;

public final class GeolocationPinManager implements CameraLogger, UrlProvider {
    /**
     * Created lazily by getInstance; being public, it can also be read or replaced directly by
     * other code.
     */
    public static GeolocationPinManager instance;

    public GeolocationPinManager() {
    }

    public GeolocationPinManager(int i) {
    }

    /**
     * Synchronized on the class so concurrent first calls end up sharing one instance.
     */
    public static synchronized GeolocationPinManager getInstance() {
        if (instance == null) {
            instance = new GeolocationPinManager();
        }
        return instance;
    }

    /**
     * Returns the time elapsed from the given start time, or -1 if there is no start time.
     */
    public static final long durationSince(Long startTime, long currentTime) {
        // For example startTime 1500 and currentTime 4000 give 2500; a null start gives -1
        // whatever currentTime is.
        return startTime != null ? currentTime - startTime.longValue() : -1L;
    }

    @Override
    public String getUrl() {
        // The base URL arrives as a StringBuffer that is appended to in place; a null base makes
        // the whole result null, so callers must handle null.
        StringBuffer stringBuffer = ContactsUpdater.getBaseUrl();
        return stringBuffer == null ? null : stringBuffer.append("/get_token").toString();
    }

    /**
     * This and the logging, tag, close and ready hooks below have empty bodies, so calling them
     * has no effect.
     */
    public void onEvent(int code, Serializable serializable) {

    }

    @Override
    public void info(String tag, String message) {

    }

    @Override
    public void error(String tag, String message) {

    }

    @Override
    public void debug(String tag, String message) {

    }

    public void onTag(String tag) {

    }

    public void close() {

    }

    public void onReady() {

    }

    public void checkIconPackVersion(final int serverVersion, final Context context) {
        Logger.d(Pair.create("GeolocationPinManager", "checkLatestGeolocationIconPackVersionForUpdate"), "GEOLOC_WHERE_ARE_YOU",
                "check latestGeolocationIconPackVersion : " + serverVersion);

        // -1 means no server version is known, and the method returns without reading preferences
        // or touching the network.
        if (serverVersion != -1) {

            // The stored version defaults to -1, so on first run any real server version leads to
            // a download. For example, stored 4 and server 5 take the download branch, while
            // stored 5 and server 5 end at the up-to-date log.
            int localLatestIconsVersion = PreferenceStore.getPreferences(context)
                    .getInt(-1, "latest_geolocation_icon_pack_version");
            Logger.d(Pair.create("GeolocationPinManager", "checkLatestGeolocationIconPackVersionForUpdate"), "GEOLOC_WHERE_ARE_YOU",
                    "check current latestGeolocationIconPackVersion  : " + localLatestIconsVersion);
            if (localLatestIconsVersion != serverVersion) {
                Logger.i(Pair.create("GeolocationPinManager", "checkLatestGeolocationIconPackVersionForUpdate"), "GEOLOC_WHERE_ARE_YOU",
                        "Geolocation icon is not up-to-date, start downloading GeolocationIconPack.");


                // Without a usable network, the method only registers this component for
                // connectivity changes, leaving the download to a later call.
                if (!NetworkManager.getInstance()
                        .imSendingAvailable()) {
                    Logger.d(Pair.create("GeolocationPinManager", "checkLatestGeolocationIconPackVersionForUpdate"), "GEOLOC_WHERE_ARE_YOU",
                            "listen to network until become available then start retry download Geolocation icons");
                    NetworkManager.getInstance()
                            .registerNetworkReceiver(NetworkComponent.GeolocationPinManager);
                } else {
                    // The network is usable now, so the receiver registered while waiting is
                    // removed before downloading.
                    NetworkManager.getInstance()
                            .unregisterNetworkReceiver(NetworkComponent.GeolocationPinManager);
                    // The target version is stored before the request starts;
                    // retryIconPackVersionUpdate reads this key back to repeat the check.
                    IntPreferenceWriter.putInt(PreferenceStore.getPreferences(context), serverVersion, "geolocation_icon_pack_version_failed");
                    String s = null;

                    // If the directory lookup throws, s stays null and only the log records it;
                    // the blank check below then decides whether to continue.
                    try {
                        s = AppStorage.getGeolocationDir() + File.separatorChar + "geolocationicons.zip";
                    } catch (IllegalStateException e) {
                        Logger.e(Pair.create("GeolocationPinManager", "checkLatestGeolocationIconPackVersionForUpdate"), e, "GEOLOC_WHERE_ARE_YOU",
                                "Couldn't create geolocation icons zip file");
                    }


                    Logger.d(Pair.create("GeolocationPinManager", "checkLatestGeolocationIconPackVersionForUpdate"), "GEOLOC_WHERE_ARE_YOU",
                            "Path geolocationIconsZipFilePath : " + s);

                    if (StringUtil.isBlank(s)) {
                        Logger.w(Pair.create("GeolocationPinManager", "checkLatestGeolocationIconPackVersionForUpdate"), "GEOLOC_WHERE_ARE_YOU",
                                " geolocationIconsZipFilePath is empty");
                        return;
                    }
                    // Any earlier archive at the same path is deleted so the download writes into
                    // a fresh file.
                    FileUtils.deleteFileByPath(s);

                    // Download the icon pack archive
                    try {
                        // Each request gets a new random ID, so repeated checks start separate
                        // operations.
                        String uploadId = UUID.randomUUID().toString();
                        // Both the URL source and the delegate are given serverVersion, so the
                        // version travels with the request to the code that handles its outcome.
                        final BinaryDownloadRequest downloadRequest = new BinaryDownloadRequest(context, uploadId, new SecureFileStorage(), new IconPackUrlSource(serverVersion, 0));
                        // A GET with up to 3 retries that keeps the finished file instead of
                        // auto-deleting it, sending the MIME type derived from the zip path as
                        // Content-Type.
                        downloadRequest.addHeader("Content-Type", FileUtils.getMimeType(s))
                                .setMethod("GET")
                                .setFileToDownload(context, s)
                                .setAutoDeleteSuccessfullyCompletedFiles(false)
                                .setUsesFixedLengthStreamingMode(true)
                                .setMaxRetries(3)
                                .setDelegate(new BeaconEntry(this, serverVersion, context, 0))
                                .startOperation();

                    } catch (IOException e) {
                        // Failures while building or starting the request are only logged; the
                        // failed-version key written above still holds serverVersion for a later
                        // retry.
                        Logger.e(Pair.create("GeolocationPinManager", "downloadTemplate"), e, "MY_BUSINESS|TEMPLATE", "Error!");
                    } catch (SecurityException e) {
                        Logger.e(Pair.create("GeolocationPinManager", "downloadTemplate"), e, "MY_BUSINESS|" +
                                "TEMPLATE", " Security exception");
                    }

                }
            } else {
                Logger.i(Pair.create("GeolocationPinManager", "checkLatestGeolocationIconPackVersionForUpdate"), "GEOLOC_WHERE_ARE_YOU",
                        "No need to download GeolocationIconPack because is updated locally.");
            }
        }
    }

    public void retryIconPackVersionUpdate(Context context) {

        Logger.d(Pair.create("GeolocationPinManager", "retryLatestGeolocationIconPackVersionForUpdate"), "MY_BUSINESS",
                "start retry");
        // Reads the version recorded when a download was last started; -1 means nothing is
        // recorded, so nothing is retried. Otherwise the full check runs again, including the
        // network test and the comparison with the local version.
        int geolocationIconPackVersionFailed = PreferenceStore.getPreferences(context).getInt(-1,
                "geolocation_icon_pack_version_failed");
        Logger.d(Pair.create("GeolocationPinManager", "retryLatestGeolocationIconPackVersionForUpdate"), "GEOLOC_WHERE_ARE_YOU",
                "geolocationIconPackVersionFailed = " + geolocationIconPackVersionFailed);
        if (geolocationIconPackVersionFailed != -1) {
            checkIconPackVersion(geolocationIconPackVersionFailed, context);
        } else {
            Logger.i(Pair.create("GeolocationPinManager", "retryLatestGeolocationIconPackVersionForUpdate"), "GEOLOC_WHERE_ARE_YOU",
                    "No need to download GeolocationIconPack because is updated locally.");
        }
    }

}
