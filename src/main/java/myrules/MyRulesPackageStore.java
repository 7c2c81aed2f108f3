package myrules;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.dormeren.smartms.data.provider.cache.SimpleCache;
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper;
import com.dormeren.smartms.lib.core.api.myrules.STWMyRulesPackageListListener;
import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem;
import com.dormeren.smartms.lib.core.data.provider.MyRulesPackageDataProvider;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.security.SecureString;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import app.di.PreferenceStore;
import app.media.FileUtilImpl;
import app.media.FileUtils;
import app.media.StringUtil;
import app.storage.SecureFileStorage;
import app.storage2.AppStorage;
import app.timer.TaskExecutor;
import app.util9.RulesPackagePaths;
import device2.NetworkComponent;
import device2.NetworkManager;
import downloads.MyRulesDownloadManager;
import kotlin.jvm.internal.Intrinsics;
import queue.PendingEventQueue;
import text.StringFormatter;

/**
 * The My Rules package store (the "MyRulesManager" role of the R8-merged BoundedLruCache, whose
 * other roles are LruCache, GF(929) polynomial, ExoPlayer caption and Tink registry internals):
 * opens and closes the decrypted copy of a package, tells the package-list listeners, retries the
 * package and icon downloads left pending, and keeps the decoded package icons in
 * {@link #primary}, a SimpleCache keyed by icon path. One instance, from {@link #getInstance()}.
 */
public final class MyRulesPackageStore {
    public static MyRulesPackageStore instance;

    /** The decoded package icons, keyed by icon path; callers lock it to remove a stale icon. */
    public final Object primary = new SimpleCache<>(16, 512, 0.75f, true);

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized MyRulesPackageStore getInstance() {
        if (instance == null) {
            instance = new MyRulesPackageStore();
        }
        return instance;
    }

    /**
     * Deletes the decrypted copy made by openPackage. The path is rebuilt from the same UUID, so
     * the two methods must stay in sync.
     */
    public static void closePackage(String packageUUID) {
        String encryptedPath = SecureString.createSecureString(packageUUID);
        String packageTempDirectoryPath = AppStorage.getMyRulesDir() + File.separator + "packages_temp" + File.separator + encryptedPath;
        if (StringUtil.isBlank(packageTempDirectoryPath)) {
            Logger.d(Pair.create("MyRulesManager", "closePackage"), "MY_RULES", "temp directory path is empty");
            return;
        }
        File packageTempDirectory = new File(packageTempDirectoryPath);
        if (!packageTempDirectory.exists()) {
            Logger.d(Pair.create("MyRulesManager", "closePackage"), "MY_RULES", "temp package directory is not exist");
        } else {
            FileUtils.deleteRecursively(packageTempDirectory, new ArrayList());
        }
    }

    public static String openPackage(String packageUUID) {
        String packagePath = RulesPackagePaths.getPackagePath(packageUUID);
        if (StringUtil.isBlank(packagePath)) {
            Logger.w(Pair.create("MyRulesManager", "openPackage"), "MY_RULES", "package directory path");
            return null;
        }
        File packageDirectory = new File(packagePath);
        if (!packageDirectory.exists()) {
            Logger.w(Pair.create("MyRulesManager", "openPackage"), "MY_RULES", "package directory is not exist");
            return null;
        }
        String encryptedPath = SecureString.createSecureString(packageUUID);
        String tempPath = AppStorage.getMyRulesDir() + File.separator + "packages_temp" + File.separator + encryptedPath;
        FileUtils.copyDecrypted(packageDirectory, tempPath);
        return Intrinsics.stringPlus("file://", tempPath);
    }

    public static void dispatchPending() {
        PendingEventQueue queue = PendingEventQueue.INSTANCE;
        // A dispatch task is scheduled only while some listener is registered.
        if (!queue.listeners.isEmpty()) {
            TaskExecutor.execute(() -> { for (STWMyRulesPackageListListener listener : queue.listeners) listener.onPackageListChanged(); });
        }
    }

    public static void retryPendingDownloads(Context context) {
        MyRulesDownloadManager iconDownloadManager = MyRulesDownloadManager.getInstance();
        // These getClass() calls only make a null singleton fail here with NullPointerException.
        iconDownloadManager.getClass();
        PreferenceStore iconPrefs = PreferenceStore.getPreferences(context);
        String iconsJson = iconPrefs.getString("my_rules_package_icons_to_download", "");
        Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackageIconIfNeeded"), "MY_RULES", iconsJson);
        boolean iconsWaitingForNetwork = false;
        if (!StringUtil.isBlank(iconsJson)) {
            Map iconMap = (Map) JsonHelper.fromJson(iconsJson, Map.class);
            Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackageIconIfNeeded"), "MY_RULES", "map size = " + iconMap.size());
            if (iconMap.isEmpty()) {
                NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.MyRulesPackage);
            } else if (!NetworkManager.getInstance().imSendingAvailable()) {
                Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackageIconIfNeeded"), "MY_RULES", "listen to network until become available then start retry download MyRules icon");
                NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.MyRulesPackage);
                iconsWaitingForNetwork = true;
            } else {
                NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.MyRulesPackage);
                for (Map.Entry entry : (Set<Map.Entry>) iconMap.entrySet()) {
                    String uuid = (String) entry.getKey();
                    // Each stored map value must come back as a Double, or this cast throws
                    // ClassCastException.
                    long timestamp = ((Double) entry.getValue()).longValue();
                    Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackageIconIfNeeded"), "MY_RULES", StringFormatter.format(timestamp, "(timestamp = ", ")"));
                    MyRulesPackageItem myRulesPackageItem = MyRulesPackageDataProvider.getInstance().getMyRulesPackageByUUID(uuid);
                    if (myRulesPackageItem != null) {
                        iconDownloadManager.updatePackageIcon(context, myRulesPackageItem, Double.valueOf(myRulesPackageItem.getLastModificationDate()).longValue(), timestamp);
                    } else {
                        Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackageIconIfNeeded"), "MY_RULES", "myRulesPackageItem is null");
                    }
                }
            }
        } else {
            NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.MyRulesPackage);
        }
        // The package pass runs after the icon pass and registers or unregisters the same
        // NetworkComponent.MyRulesPackage receiver, but does not unregister it while icons are
        // still waiting for the network.
        MyRulesDownloadManager packageDownloadManager = MyRulesDownloadManager.getInstance();
        packageDownloadManager.getClass();
        PreferenceStore packagePrefs = PreferenceStore.getPreferences(context);
        String packagesJson = packagePrefs.getString("my_rules_packages_to_download", "");
        Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackagesIfNeeded"), "MY_RULES", packagesJson);
        if (!StringUtil.isBlank(packagesJson)) {
            Map packageMap = (Map) JsonHelper.fromJson(packagesJson, Map.class);
            Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackagesIfNeeded"), "MY_RULES", "map size = " + packageMap.size());
            if (packageMap.isEmpty()) {
                if (!iconsWaitingForNetwork) NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.MyRulesPackage);
            } else if (!NetworkManager.getInstance().imSendingAvailable()) {
                Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackagesIfNeeded"), "MY_RULES", "listen to network until become available then start retry download MyRules packages");
                NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.MyRulesPackage);
            } else {
                if (!iconsWaitingForNetwork) NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.MyRulesPackage);
                for (Map.Entry entry : (Set<Map.Entry>) packageMap.entrySet()) {
                    String uuid = (String) entry.getKey();
                    long timestamp = ((Double) entry.getValue()).longValue();
                    Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackagesIfNeeded"), "MY_RULES", StringFormatter.format(timestamp, "(timestamp = ", ")"));
                    MyRulesPackageItem myRulesPackageItem = MyRulesPackageDataProvider.getInstance().getMyRulesPackageByUUID(uuid);
                    if (myRulesPackageItem != null) {
                        packageDownloadManager.downloadPackage(context, myRulesPackageItem);
                    } else {
                        Logger.d(Pair.create("MyRulesDownloadManager", "retryDownloadPackagesIfNeeded"), "MY_RULES", "myRulesPackageItem is null");
                    }
                }
            }
        } else {
            if (!iconsWaitingForNetwork) NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.MyRulesPackage);
        }
    }

    public Bitmap getPackageIcon(String packageUUID) {
        String mediaPath = RulesPackagePaths.getPackageIconPath(packageUUID);
        Bitmap bitmap = null;
        if (StringUtil.isBlank(mediaPath)) {
            Logger.d(Pair.create("MyRulesManager", "getMyRulesPackageIcon"), "MY_RULES", "iconUri is empty");
            return null;
        }
        bitmap = (Bitmap) ((SimpleCache) this.primary).get(mediaPath);
        if (bitmap != null) {
            return bitmap;
        }
        String decryptedFilePath = mediaPath;
        Bitmap decodedBitmap = null;
        if (!FileUtilImpl.isExist(mediaPath)) {
            decryptedFilePath = null;
        }
        if (!StringUtil.isBlank(decryptedFilePath)) {
            try (InputStream input = new SecureFileStorage().read(mediaPath)) {
                decodedBitmap = input != null ? BitmapFactory.decodeStream(input) : null;
            } catch (IOException e) {
                decodedBitmap = null;
            }
        }
        // A failed read or decode is not cached, so every later call for that icon tries the file
        // again.
        if (decodedBitmap == null) {
            return null;
        }
        // Only decoded bitmaps reach the cache, and an entry already present is not replaced.
        if (((Bitmap) ((SimpleCache) this.primary).get(mediaPath)) == null) {
            synchronized (((SimpleCache) this.primary)) {
                ((SimpleCache) this.primary).put(mediaPath, decodedBitmap);
            }
        }
        return decodedBitmap;
    }
}
