/*
 * Runs background downloads of rule packages and their icons and keeps a record of which ones
 * still need fetching. It also acts as a URL, executor, map-thumbnail and place-search provider.
 * Package and icon downloads follow the same path: the UUID and its timestamp are written into a
 * JSON map in preferences, and the shared AttachmentDownloadListener's pendingDownloads map is
 * checked to avoid a second request. If sending is unavailable, a network receiver is registered
 * and the call returns. Otherwise the old target file is deleted, a callback is added to
 * pendingDownloads under the upload id, and a BinaryDownloadRequest is started. Package entries
 * use the bare UUID and icon entries use "picture_" plus the UUID, so both can be pending at once.
 */
package downloads;

import app.attachment.download.AttachmentDownloadListener;

import app.download.UrlProvider;













import app.executor.SerialExecutor;





import app.giphy.util.ContactsUpdater;

import app.callback.RequestInfo;

import app.async.tasks.DownloadUrlSource;

import icons.PackageIconDownloadCallback;

import app.json.JsonSerializer;

import app.config3.LocatorFactory;
import app.config3.MapLocationCallback;

import device2.NetworkComponent;
import device2.NetworkManager;

import app.util9.RulesPackagePaths;

import app.di.PreferenceStore;

import app.media2.SharedRequestQueue;

import rulesdownload.MyRulesPackageDownloadDelegate;

import search.PlaceSearchRequest;



import app.storage.SecureFileStorage;



import app.util.StringUtils;

import app.http2.BaseHttpRequest;
import app.http2.HttpResult;

import app.media.FileUtilImpl;
import app.media.FileUtils;
import app.media.StringUtil;

import kotlin.jvm.internal.Intrinsics;

import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper;
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi;
import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem;
import com.dormeren.smartms.lib.core.service.AttachmentDownloadCallback;
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.IGoogleMapProviderCallBack;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.map.ISearchLocation;
import com.dormeren.smartms.lib.template.security.SecureFile;

import core.CoreConfig;
import core.SdkEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.inject.Provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;


import net.gotev.uploadservice.BinaryDownloadRequest;

/**
 * MyRulesDownloadManager class is used to manage the downloading of my rules packages downloads
 */
public final class MyRulesDownloadManager implements UrlProvider,
        IGoogleMapProviderCallBack, Provider {

    /**
     * sInstance is an instance of this class
     */
    public static MyRulesDownloadManager sInstance;

    /**
     * Volatile instance of of this class
     */
    public static volatile MyRulesDownloadManager sVolatileInstance;

    /**
     * Returns the only instance of the class
     * The instance must be unique
     *
     * @return the only instance of the class
     */
    public static MyRulesDownloadManager getInstance() {
        // The class lock covers both the null check and the construction, so concurrent first
        // callers all receive the same object.
        synchronized (MyRulesDownloadManager.class) {
            if (sInstance == null) {
                sInstance = new MyRulesDownloadManager();
            }
        }
        return sInstance;
    }

    /**
     * unregisterPackageIconId unregister the given package Id and version  from the list of package icons ids to download
     *
     * @param context   context used to read and save the list
     * @param timestamp timestamp of the updated package icon id
     * @param newIconId packageUUID of packages to unregister
     */
    public static void unregisterPackageIconId(Context context, long timestamp, String newIconId) {
        // A blank id returns at once and leaves the stored list untouched.
        if (StringUtil.isBlank(newIconId)) {
            return;
        }
        Logger.d(Pair.create("MyRulesDownloadManager", "unregisterPackageIconId"), "MY_RULES",
                "unregister the given packageIconId");
        // get the list of package icons ids to be downloaded
        String packageIdsJson = PreferenceStore.getPreferences(context).getString("my_rules_package_icons_to_download", "");
        // An absent preference reads as "", so an empty list ends here without writing anything
        // back.
        if (StringUtil.isBlank(packageIdsJson)) {
            Logger.d(Pair.create("MyRulesDownloadManager", "unregisterPackageIconId"), "MY_RULES",
                    "unregister packageIdsJson is empty");
            return;
        }
        JsonSerializer serializedDecompiler = new JsonSerializer();
        // The map is keyed by package UUID with a timestamp as value, and the values come back as
        // Double, which is why the check below casts and calls longValue.
        Map map = (Map) serializedDecompiler.fromJson(Map.class, packageIdsJson);

        // keep a registered icon that is newer than the given timestamp
        if (map.containsKey(newIconId) && timestamp < ((Double) map.get(newIconId)).longValue()) {
            // The entry is kept only when the stored timestamp is larger than the given one. For
            // example, stored 200 with timestamp 150 keeps it, while stored 200 with timestamp
            // 200, or with the Long.MAX_VALUE passed on an icon delete, removes it.
            return;
        }
        // delete the given package from the list
        map.remove(newIconId);
        Logger.d(Pair.create("MyRulesDownloadManager", "unregisterPackageIconId"), "MY_RULES",
                "unregister : remove packageIconId from map ");
        // save the new list
        String json = serializedDecompiler.toJson(map);
        // The whole map is written back even when the key was absent and remove changed nothing.
        PreferenceStore.getPreferences(context).putString("my_rules_package_icons_to_download", json);
        Logger.d(Pair.create("MyRulesDownloadManager", "unregisterPackageIconId"), "MY_RULES",
                Intrinsics.stringPlus("unregister packageIconId : ", json));
    }

    /**
     * @return url of the token endpoint, or null when no base url is available
     */
    @Override
    public String getUrl() {
        // Appends "/token" to the buffer returned by getBaseUrl, so a base ending in "/api" yields
        // ".../api/token"; with no base the result is null.
        StringBuffer baseUrl = ContactsUpdater.getBaseUrl();
        return baseUrl == null ? null : baseUrl.append("/token").toString();
    }



    /**
     * Downloads the thumbnail of the given location
     *
     * @return the path of the downloaded thumbnail, or null if the download failed
     */
    @Override
    public String downloadAttachmentLocation(Context context, double latitude, double longitude, String locationTitle, boolean empty) {
        // A fresh random UUID names each thumbnail, so every call writes a new file instead of
        // reusing an earlier one.
        String fileUuid = UUID.randomUUID().toString();
        // Thumbnails live under the IO strategy's root directory in Attachments/Thumbnails.
        File directorySecureFile = SecureFile.createSecureFile(STWIOFileHelper.getIOFileStrategy().getRootDirectoryPath(context) + File.separator + "Attachments" + File.separator + "Thumbnails");
        // Check if directory in which attachments are stored does not exists, then create it
        if (directorySecureFile != null && !directorySecureFile.exists()) {
            // mkdirs also creates any missing parent directories, such as Attachments.
            directorySecureFile.mkdirs();
        }
        // Concatenating the File uses its path, giving <dir>/<uuid>_thumb.jpg.
        String fileName = "" + directorySecureFile + File.separator + fileUuid + "_thumb.jpg";
        // Coordinates are turned into decimal strings by concatenation, e.g. 48.85 becomes
        // "48.85"; the map provider builds the URL and may return null.
        String url = LocatorFactory.mapProvider.getLocationThumbnailUrl(context, "" + latitude, "" + longitude, locationTitle, empty);
        if (url == null) {
            STWLoggerHelper.LOGGER.e(Pair.create("MapLocationInitializer", "downloadAttachmentLocation"), "ATTACHMENT", "url is null!");
            return null;
        }

        RequestInfo request = new RequestInfo(url);
        // fileName is handed to the request as its target, and the same path is what this method
        // returns.
        BaseHttpRequest httpRequest = new BaseHttpRequest(request, fileName);
        // BaseHttpRequest.execute reports a failed request in its result and throws no IOException.
        Pair response = httpRequest.execute();
        // Starts as false, so a null response from execute also makes the method return null.
        boolean isSucceeded = false;
        if (response != null) {
            // 17 is the result code of a successful download
            isSucceeded = ((HttpResult) response.first).mType == 17;
            STWLoggerHelper.LOGGER.d(Pair.create("MapLocationInitializer", "downloadAttachmentLocation"), "ATTACHMENT", "Downloading " + (isSucceeded ? "succeeds!" : "fails!"));
        }
        // The caller gets the path only when the result type matched; otherwise null is returned
        // and the path is not reported.
        return isSucceeded ? fileName : null;
    }




    @Override
    public Object get() {
        // Every call builds a new single-thread executor wrapped in SerialExecutor. Tasks given to
        // one returned object run in turn on its thread, but separate calls do not share a thread.
        return new SerialExecutor(Executors.newSingleThreadExecutor());
    }








    /**
     * downloadPackage
     *
     * @param context
     * @param myRulesPackageItem
     */
    public void downloadPackage(Context context, MyRulesPackageItem myRulesPackageItem) {
        Logger.i(Pair.create("MyRulesDownloadManager", "downloadPackage"), "MY_RULES", "Package UUID : " + myRulesPackageItem.getPackageUuid());
        String packageUrl = myRulesPackageItem.getUserUri();
        // With a blank user URI there is nothing to fetch, so the method returns before
        // registering anything.
        if (StringUtil.isBlank(packageUrl)) {
            Logger.w(Pair.create("MyRulesDownloadManager", "downloadPackage"), "MY_RULES", "Package UserUri is empty!");
            return;
        }
        if (myRulesPackageItem.getUserUri().startsWith("internal://")) {
            Logger.w(Pair.create("MyRulesDownloadManager", "downloadPackage"), "MY_RULES", "Package is not downloadable");
            return;
        }
        // register package UUID
        String packageUUID = myRulesPackageItem.getPackageUuid();
        // The modification date is stored as the map value and later passed to the callback as its
        // timestamp.
        String lastModificationDate = myRulesPackageItem.getLastModificationDate();
        // A blank UUID skips only the registration; the pending check and download steps below
        // still run.
        if (!StringUtil.isBlank(packageUUID)) {
            // Same lock as AttachmentDownloadCallback's removal, so a registration and a removal
            // cannot overwrite each other's change to the stored list.
            synchronized (AttachmentDownloadCallback.class) {
                // Read, change and write of the stored list all happen inside the lock, so no
                // other holder of that lock can write in between.
                String packageIdsJson = PreferenceStore.getPreferences(context).getString("my_rules_packages_to_download", "");
                Map map = new HashMap<>();
                JsonSerializer serializedDecompiler = new JsonSerializer();
                if (!StringUtil.isBlank(packageIdsJson)) {
                    // With no stored list the empty HashMap above is used as the starting point.
                    map = (Map) serializedDecompiler.fromJson(Map.class, packageIdsJson);
                }
                // The date must be a numeric string, since Double.valueOf parses it, e.g. "1234"
                // becomes 1234.0. Registering the same UUID again replaces its old value.
                map.put(packageUUID, Double.valueOf(lastModificationDate));
                String json = serializedDecompiler.toJson(map);
                PreferenceStore.getPreferences(context).putString("my_rules_packages_to_download", json);
                Logger.d(Pair.create("MyRulesDownloadManager", "registerPackageUUID"), "MY_RULES", Intrinsics.stringPlus("registerPackageUUID : ", json));
            }
        }
        // register arrived downloaded package for download
        AttachmentDownloadListener downloadListener = AttachmentDownloadListener.Companion.getInstance();
        // If the bare UUID is already in pendingDownloads, an earlier call registered a request,
        // and nothing more happens here.
        if (!downloadListener.pendingDownloads.containsKey(myRulesPackageItem.getPackageUuid())) {
            // Without network the MyRulesPackage receiver is registered and the method returns,
            // while the preference entry written above remains.
            if (!NetworkManager.getInstance().imSendingAvailable()) {
                Logger.d(Pair.create("MyRulesDownloadManager", "downloadPackage"), "MY_RULES",
                        "listen to network until become available then start retry downloading package");
                NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.MyRulesPackage);
                return;
            } else {
                // Icon downloads register the same MyRulesPackage component, so this unregister
                // also stops listening on behalf of a waiting icon.
                NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.MyRulesPackage);
            }

            String packageUuid = myRulesPackageItem.getPackageUuid();
            // The archive path is the package directory plus package.zip.
            String filePath = RulesPackagePaths.getPackagePath(packageUuid) + File.separator + "package.zip";
            Logger.d(Pair.create("MyRulesDownloadManager", "downloadPackage"), "MY_RULES", Intrinsics.stringPlus("zipPath : ", filePath));
            // The old archive is deleted first, so the size read below comes from the newly
            // created file rather than a previous copy.
            if (FileUtilImpl.isExist(filePath)) {
                FileUtils.deleteFileByPath(filePath);
            }
            String timestamp = myRulesPackageItem.getLastModificationDate();
            // The callback gets this manager, the modification date, the constant 1 and the item,
            // and is stored in pendingDownloads below.
            AttachmentDownloadCallback callback = new AttachmentDownloadCallback(this, timestamp, 1, myRulesPackageItem);
            // My Rules services
            if (StringUtil.isBlank(filePath)) {
                Logger.w(Pair.create("AttachmentDownloadService", "downloadMyRulesPackage"), "MY_RULES", " filePath is empty");
            } else {
                // The pending map is checked again right before the entry is added.
                if (downloadListener.pendingDownloads.containsKey(myRulesPackageItem.getPackageUuid())) {
                    Logger.w(Pair.create("AttachmentDownloadService", "downloadMyRulesPackage"), "MY_RULES", " download request already in the queue");
                } else {
                    File attachmentFilePath = FileUtils.createFile(filePath);
                    // The file's current size is sent as the range start; a file holding 500 bytes
                    // asks for data from byte 500.
                    long startRange = FileUtilImpl.getFileSize(filePath);
                    Logger.d(Pair.create("AttachmentDownloadService", "downloadMyRulesPackage"), "MY_RULES",
                            "Start downloading[range : " + startRange + "]");
                    try {
                        // The entry is added before the request starts, and its key matches the
                        // upload id used for the request.
                        synchronized (downloadListener.pendingDownloads) {
                            downloadListener.pendingDownloads.put(myRulesPackageItem.getPackageUuid(), callback);
                        }

                        // The request uses the SDK's stored context rather than the caller's
                        // context.
                        CoreConfig coreConfig = SdkEnvironment.sdkState;
                        Context context2 = coreConfig.context;
                        String uploadId = myRulesPackageItem.getPackageUuid();
                        SecureFileStorage fileStorage = new SecureFileStorage();
                        MyRulesPackageDownloadDelegate myRulesPackageDownloadDelegate = new MyRulesPackageDownloadDelegate(myRulesPackageItem);
                        String method = "GET";
                        // Settings are GET, a resume from startRange, keep the finished file,
                        // fixed-length streaming, up to three retries, and status reported to the
                        // listener's shared statusDelegate.
                        new BinaryDownloadRequest(context2, uploadId, fileStorage, myRulesPackageDownloadDelegate)
                                .setMethod(method).setRange(startRange).setFileToDownload(coreConfig.context, attachmentFilePath.getPath())
                                .setAutoDeleteSuccessfullyCompletedFiles(false)
                                .setUsesFixedLengthStreamingMode(true).setMaxRetries(3).setDelegate(downloadListener.statusDelegate)
                                .startOperation();
                    } catch (FileNotFoundException e) {
                        // Every catch branch removes the pending entry, so a failed start does not
                        // block later calls at the duplicate check.
                        Logger.e(Pair.create("AttachmentDownloadService", "downloadMyRulesPackage"), e, "MY_RULES",
                                " an error occurred while downloading my rules package");
                        synchronized (downloadListener.pendingDownloads) {
                            downloadListener.pendingDownloads.remove(myRulesPackageItem.getPackageUuid());
                        }
                    } catch (IllegalArgumentException e) {
                        Logger.e(Pair.create("AttachmentDownloadService", "downloadMyRulesPackage"), e, "MY_RULES", " Missing some arguments");
                        synchronized (downloadListener.pendingDownloads) {
                            downloadListener.pendingDownloads.remove(myRulesPackageItem.getPackageUuid());
                        }
                    } catch (SecurityException e) {
                        // Security exceptions are logged under attachment tags instead of
                        // MY_RULES.
                        Logger.e(Pair.create("AttachmentDownloadService", "downloadMyRulesPackage"), e,
                                "ATTACHMENT|ATTACHMENT_DOWNLOAD", " Security exception");
                        synchronized (downloadListener.pendingDownloads) {
                            downloadListener.pendingDownloads.remove(myRulesPackageItem.getPackageUuid());
                        }
                    }
                }
            }
        }
    }

    /**
     * updatePackageIcon check if the device has the icon package if not
     * then update or download the icon package
     *
     * @param context            context used to read and save the list of icons to download
     * @param oldTimestamp       old timestamp of the updated package icon
     * @param newTimestamp       timestamp of the new package icon id
     * @param myRulesPackageItem MyRules package whose icon is updated
     */
    public void updatePackageIcon(Context context, MyRulesPackageItem myRulesPackageItem, long oldTimestamp,
                                  long newTimestamp) {
        // check if icon of the package doesn't exists then check the versions and
        // save the given package icon version to the list to download it
        if (newTimestamp > oldTimestamp && newTimestamp != 0) {
            // register package icon UUID

            String packageIconId = myRulesPackageItem.getPackageUuid();
            // This branch runs only when newTimestamp is nonzero and above oldTimestamp, e.g. old
            // 100 and new 120. A new value of 0 deletes the icon. New 80 with old 100 only
            // unregisters with 80, which drops a stored entry of 80 or lower.
            if (!StringUtil.isBlank(packageIconId)) {
                String packageIconsIdsJson = PreferenceStore.getPreferences(context)
                        .getString("my_rules_package_icons_to_download", "");
                Map map = new HashMap<>();
                JsonSerializer serializedDecompiler = new JsonSerializer();
                if (!StringUtil.isBlank(packageIconsIdsJson)) {
                    map = (Map) serializedDecompiler.fromJson(Map.class, packageIconsIdsJson);
                }
                // The long is stored as a double, matching the Double values that
                // unregisterPackageIconId reads back.
                map.put(packageIconId, (double) newTimestamp);
                String json = serializedDecompiler.toJson(map);
                PreferenceStore.getPreferences(context)
                        .putString("my_rules_package_icons_to_download", json);
                Logger.d(Pair.create("MyRulesDownloadManager", "registerPackageIconId"),
                        "MY_RULES", Intrinsics.stringPlus("registerPackageIconId : ", json));
            }

            // register arrived downloaded package icon for download
            AttachmentDownloadListener downloadListener = AttachmentDownloadListener.Companion.getInstance();
            // Icons are tracked under "picture_" plus the UUID, so an icon and its package can be
            // pending at the same time.
            if (!downloadListener.pendingDownloads.containsKey(
                    "picture_" + myRulesPackageItem.getPackageUuid())) {
                // Without network the method returns after registering the same receiver that
                // package downloads use, leaving the icon registration stored above.
                if (!NetworkManager.getInstance().imSendingAvailable()) {
                    Logger.d(Pair.create("MyRulesDownloadManager", "downloadPackageIconPicture"), "MY_RULES",
                            "listen to network until become available then start retry downloading package icon");
                    NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.MyRulesPackage);
                    return;
                } else {
                    NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.MyRulesPackage);
                }
                // Any existing icon file is deleted so the fetch starts from a newly created file.
                String filePath = RulesPackagePaths.getPackageIconPath(myRulesPackageItem.getPackageUuid());
                Logger.d(Pair.create("MyRulesDownloadManager", "downloadPackageIconPicture"), "MY_RULES", Intrinsics.stringPlus("filePath : ", filePath));
                if (FileUtilImpl.isExist(filePath)) {
                    FileUtils.deleteFileByPath(filePath);
                }
                String packageUuid = myRulesPackageItem.getPackageUuid();
                // The callback receives the target path and the new timestamp along with the item.
                PackageIconDownloadCallback callback = new PackageIconDownloadCallback(this, myRulesPackageItem, newTimestamp, filePath);
                // My Rules services
                if (StringUtil.isBlank(packageUuid)) {
                    Logger.w(Pair.create("AttachmentDownloadService", "downloadMyRulesPackageIcon"), "MY_RULES", " packageUUID is empty");
                } else if (StringUtil.isBlank(filePath)) {
                    Logger.w(Pair.create("AttachmentDownloadService", "downloadMyRulesPackageIcon"), "MY_RULES", " filePath is null");
                } else {
                    if (downloadListener.pendingDownloads.containsKey("picture_" + packageUuid)) {
                        Logger.w(Pair.create("AttachmentDownloadService", "downloadMyRulesPackageIcon"), "MY_RULES",
                                " attachment already in the queue");
                    } else {
                        File attachmentFilePath = FileUtils.createFile(filePath);
                        // The current file size is sent as the range start, as for package
                        // archives.
                        long startRange = FileUtilImpl.getFileSize(filePath);
                        Logger.d(Pair.create("AttachmentDownloadService", "downloadMyRulesPackageIcon"), "MY_RULES",
                                "Start downloading[range : " + startRange + "]");
                        try {
                            synchronized (downloadListener.pendingDownloads) {
                                downloadListener.pendingDownloads.put("picture_" + packageUuid, callback);
                            }
                            CoreConfig coreConfig = SdkEnvironment.sdkState;
                            Context appContext = coreConfig.context;
                            // The upload id equals the pending key, both "picture_" plus the UUID.
                            String uploadId = "picture_" + packageUuid;

                            SecureFileStorage fileStorage = new SecureFileStorage();

                            // The request's delegate is a DownloadUrlSource built from the UUID
                            // and the constant 2, in place of the package delegate.
                            DownloadUrlSource downloadDelegate = new DownloadUrlSource(packageUuid, 2);
                            String method = "GET";
                            new BinaryDownloadRequest(appContext, uploadId, fileStorage, downloadDelegate)
                                    .setMethod(method).setRange(startRange).setFileToDownload(coreConfig.context, attachmentFilePath.getPath())
                                    .setAutoDeleteSuccessfullyCompletedFiles(false)
                                    .setUsesFixedLengthStreamingMode(true).setMaxRetries(3).setDelegate(downloadListener.statusDelegate)
                                    .startOperation();

                        } catch (FileNotFoundException e) {
                            // Each catch branch removes the "picture_" entry so later calls can
                            // start the download again.
                            Logger.e(Pair.create("AttachmentDownloadService", "downloadMyRulesPackageIcon"), e, "MY_RULES",
                                    " an error occurred while downloading my rules package icon");
                            synchronized (downloadListener.pendingDownloads) {
                                downloadListener.pendingDownloads.remove("picture_" + packageUuid);
                            }
                        } catch (IllegalArgumentException e) {
                            Logger.e(Pair.create("AttachmentDownloadService", "downloadMyRulesPackageIcon"), e, "MY_RULES", " Missing some arguments");
                            synchronized (downloadListener.pendingDownloads) {
                                downloadListener.pendingDownloads.remove("picture_" + packageUuid);
                            }
                        } catch (SecurityException e) {
                            Logger.e(Pair.create("AttachmentDownloadService", "downloadMyRulesPackageIcon"), e,
                                    "ATTACHMENT|ATTACHMENT_DOWNLOAD", " Security exception");
                            synchronized (downloadListener.pendingDownloads) {
                                downloadListener.pendingDownloads.remove("picture_" + packageUuid);
                            }
                        }
                    }
                }
            }
        } else if (newTimestamp == 0) {
            // delete local icon of the package if a version delete message is received:
            // check oldTimestamp != 0 to delete only if the package existed before

            if (oldTimestamp != 0 && !StringUtil.isBlank(myRulesPackageItem.getIconTimestamp())) {
                // The file is removed only when oldTimestamp is nonzero and the item has a
                // non-blank icon timestamp. Afterwards Long.MAX_VALUE is passed to
                // unregisterPackageIconId so the entry is dropped whatever timestamp it stored.
                String packageIconPath = RulesPackagePaths.getPackageIconPath(myRulesPackageItem
                        .getPackageUuid());
                if (FileUtilImpl.isExist(packageIconPath)) {
                    FileUtils.deleteFileByPath(RulesPackagePaths
                            .getPackageIconPath(myRulesPackageItem.getPackageUuid()));
                }
            }
            // make sure that the given package icon is not in the list "packageIdsToDownload"
            // so the service won't try to redownload it
            unregisterPackageIconId(context, Long.MAX_VALUE, myRulesPackageItem.getPackageUuid());
        } else {
            // make sure that the given package icon is not in the list "packageIdsToDownload"
            // so the service won't try to redownload it
            unregisterPackageIconId(context, newTimestamp, myRulesPackageItem.getPackageUuid());
        }
    }

    /**
     * search for a place
     *
     * @param searchString            String search place
     * @param context                 service context
     * @param locationSearchInterface callback interface
     */
    @Override
    public void searchForPlace(String searchString, Context context, ISearchLocation locationSearchInterface) {
        // Requests tagged "MapLocationInitializer" are cancelled first, so even a blank search
        // cancels an earlier one still in the queue.
        SharedRequestQueue.getSharedInstance().cancelByTag("MapLocationInitializer");
        if (StringUtils.isBlank(searchString)) {
            STWLoggerHelper.LOGGER.w(Pair.create("MapLocationInitializer", "searchForPlace"), "GEOLOC_WHERE_ARE_YOU", "url is empty");
            // onError(false) is reported only when a callback was supplied.
            if (locationSearchInterface != null) {
                locationSearchInterface.onError(false);
            }
        } else {
            // Two separate MapLocationCallback instances wrap the same search interface for the
            // request's two listener arguments.
            PlaceSearchRequest stringRequest = new PlaceSearchRequest(searchString,
                    new MapLocationCallback(locationSearchInterface),
                    new MapLocationCallback(locationSearchInterface));
            // Provider values 1 and 3 each pass a boolean resource to a TLS setting on the account
            // manager; any other value skips that step.
            long mapProvider = STWGeolocationApi.INSTANCE.getMapProviderValue(context, "Map provider search service");
            if (mapProvider == 1L) {
                STWAccountManager.getInstance().isTLSEnabledForOSM(context, context.getResources().getBoolean(2131034192));
            } else if (mapProvider == 3L) {
                STWAccountManager.getInstance().isTLSEnabledForArcGIS(context, context.getResources().getBoolean(2131034112));
            }
            // The request is queued under the same tag, so the next search's cancel call reaches
            // it.
            SharedRequestQueue.getSharedInstance().enqueue(stringRequest, "MapLocationInitializer");
        }

    }

}
