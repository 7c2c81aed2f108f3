/*
 * Decides from stored preferences whether to fetch the company logo, wait for the network, or
 * delete the logo. retryDownloadCompanyLogoIfNeeded reads the stored companyId and either hands it
 * to loadCompanyLogo or drops the CompanyLogo network registration when the id is blank. With a
 * nonzero logo timestamp and no network, loadCompanyLogo registers for network changes and
 * returns. With a network and the update flag set, it deletes the old file, records a listener in
 * the shared pendingDownloads map under the id, and starts a ranged binary download whose status
 * goes to the shared delegate. With a zero timestamp it deletes any stored logo, clears the update
 * flag and notifies account listeners.
 */
package app.settings2;

import app.giphy.util.ContactsUpdater;

import app.account.AccountManager;
import app.attachment.download.AttachmentDownloadListener;
import app.di.PreferenceStore;
import app.media.FileUtilImpl;
import app.media.FileUtils;
import app.media.StringUtil;
import app.storage.SecureFileStorage;
import app.storage2.AppStorage;
import app.timer.TaskExecutor;
import core.SdkEnvironment;
import device2.NetworkComponent;
import device2.NetworkManager;
import tf.AccountSettingsNotifier;
import tf.SettingsNotifyTask;
import logging.LogHelper;

import android.content.Context;
import android.util.Pair;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.security.SecureFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.gotev.uploadservice.BinaryDownloadRequest;

public final class CompanyLogoDownloadManager {
    public static CompanyLogoDownloadManager instance = null;

    /**
     * A blank id means there is no logo to fetch, so the network registration is removed rather
     * than left waiting.
     */
    public static void retryDownloadCompanyLogoIfNeeded(Context context) {
        String companyId = PreferenceStore.getPreferences(context).getString("companyId", "");
        Logger.d(Pair.create("CompanyLogoDownloadManager", "retryDownloadCompanyLogoIfNeeded"), "NETWORK|HTTP", "retryDownloadCompanyLogoIfNeeded : companyId");
        if (StringUtil.isBlank(companyId)) {
            NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.CompanyLogo);
        } else {
            loadCompanyLogo(context, companyId);
        }
    }

    /**
     * The id in str serves both as the download key and as the file name, so id "42" is stored as
     * "42.jpg" in the attachments directory. The timestamp defaults to 0 when it is absent, and 0
     * selects the delete branch.
     */
    public static void loadCompanyLogo(Context context, String str) {
        String path;
        long logoTimestamp = PreferenceStore.getPreferences(context).getLong(0L, "OrganizationLogoTimestamp");
        Logger.d(Pair.create("CompanyLogoDownloadManager", "loadTOTRLogo"), "SIP|CUG_SETTINGS_RARE", LogHelper.withPrefix(logoTimestamp, "download logo with organistaionLogoTimestamp  = "));
        if (logoTimestamp != 0) {
            boolean needUpdateLogo = PreferenceStore.getPreferences(context).getBoolean("OrganizationLogoNeedToUpdate", false);
            Logger.d(Pair.create("CompanyLogoDownloadManager", "loadTOTRLogo"), "SIP|CUG_SETTINGS_RARE", ConfigurationTextHelper.translate("isNeedUpdateLogo  = ", needUpdateLogo));
            // If sending is not possible, the download is not tried now; the CompanyLogo component
            // is registered with the network manager and the method returns.
            if (!NetworkManager.getInstance().imSendingAvailable()) {
                Logger.d(Pair.create("CompanyLogoDownloadManager", "loadTOTRLogo"), "MY_BUSINESS|PROCCESS_DOWNLOAD", "listen to network until become available then start retry download CompanyLogo");
                NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.CompanyLogo);
                return;
            }
            // The network is available, so any waiting registration made by an earlier offline
            // call is dropped before going on.
            NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.CompanyLogo);
            // When the update flag is false, this branch does nothing and any existing logo file
            // is kept.
            if (needUpdateLogo) {
                path = SecureFile.createSecureFile(AppStorage.getAttachmentsDir(), str + ".jpg").getPath();
                char c = FileUtils.INSTANCE.getSeparator();
                // The previous logo is removed so the new download writes a fresh file at the same
                // path.
                if (FileUtilImpl.isExist(path)) {
                    FileUtils.deleteFileByPath(path);
                }
                AttachmentDownloadListener attachmentDownloadListener = AttachmentDownloadListener.Companion.getInstance();
                CompanyLogoDownloadListener companyLogoDownloadListener = new CompanyLogoDownloadListener(context);
                attachmentDownloadListener.getClass();
                // The id is checked only after the path has been built from it, so a blank id
                // still yields a path like ".jpg" before this return.
                if (StringUtil.isBlank(str)) {
                    Logger.w(Pair.create("AttachmentDownloadService", "downloadCompanyLogo"), "ATTACHMENT", " id is null");
                    return;
                }
                if (StringUtil.isBlank(path)) {
                    Logger.w(Pair.create("AttachmentDownloadService", "downloadCompanyLogo"), "ATTACHMENT", " filePath is null");
                    return;
                }
                Logger.d(Pair.create("AttachmentDownloadService", "downloadCompanyLogo"), "ATTACHMENT", Intrinsics.stringPlus("id = ", str));
                // The pending map is keyed by id, so a second call made while a download for the
                // same id is queued returns without starting a duplicate request.
                if (attachmentDownloadListener.pendingDownloads.containsKey(str)) {
                    Logger.w(Pair.create("AttachmentDownloadService", "downloadCompanyLogo"), "ATTACHMENT", " attachment already in the queue");
                    return;
                }
                File file = FileUtils.getFile(path);
                // A missing file is reported as a failed transfer through the logo listener, with
                // 0 and false passed to onTransferFinished.
                if (file == null) {
                    Logger.w(Pair.create("AttachmentDownloadService", "downloadCompanyLogo"), "ATTACHMENT", "company Logo file is null!");
                    companyLogoDownloadListener.onTransferFinished(0, str, false, null);
                    return;
                }
                // Resume the download from the size already on disk
                long fileSize = FileUtilImpl.getFileSize(path);
                Logger.d(Pair.create("AttachmentDownloadService", "downloadCompanyLogo"), "ATTACHMENT", LogHelper.withPrefix(fileSize, "[range : "));
                try {
                    // The listener is stored before the request starts so the shared status
                    // delegate can look it up by id. Every access takes the map's lock, as the
                    // failure paths below also do.
                    synchronized (attachmentDownloadListener.pendingDownloads) {
                        attachmentDownloadListener.pendingDownloads.put(str, companyLogoDownloadListener);
                    }
                    // The request uses GET with a range starting at the current file size and
                    // writes to the logo file. It keeps the completed file, streams with fixed
                    // length, retries up to 3 times, and builds its URL from the id through a
                    // supplier.
                    new BinaryDownloadRequest(SdkEnvironment.sdkState.context, str, new SecureFileStorage(), () -> ContactsUpdater.buildDownloadUrl(str)).setMethod("GET").setRange(fileSize).setFileToDownload(SdkEnvironment.sdkState.context, file.getAbsolutePath()).setAutoDeleteSuccessfullyCompletedFiles(false).setUsesFixedLengthStreamingMode(true).setMaxRetries(3).setDelegate(attachmentDownloadListener.statusDelegate).startOperation();
                    return;
                } catch (FileNotFoundException e) {
                    Logger.e(Pair.create("AttachmentDownloadService", "downloadCompanyLogo"), e, "ATTACHMENT", " an error occured while downloading attachment");
                    synchronized (attachmentDownloadListener.pendingDownloads) {
                        attachmentDownloadListener.pendingDownloads.remove(str);
                        return;
                    }
                } catch (IllegalArgumentException e2) {
                    Logger.e(Pair.create("AttachmentDownloadService", "downloadCompanyLogo"), e2, "ATTACHMENT", " Missing some arguments");
                    synchronized (attachmentDownloadListener.pendingDownloads) {
                        attachmentDownloadListener.pendingDownloads.remove(str);
                        return;
                    }
                } catch (IOException e3) {
                    Logger.e(Pair.create("AttachmentDownloadService", "downloadCompanyLogo"), e3, "ATTACHMENT", " an error occurred while downloading attachment");
                    synchronized (attachmentDownloadListener.pendingDownloads) {
                        attachmentDownloadListener.pendingDownloads.remove(str);
                    }
                } catch (SecurityException e4) {
                    Logger.e(Pair.create("AttachmentDownloadService", "downloadCompanyLogo"), e4, "ATTACHMENT", " Security exception");
                    synchronized (attachmentDownloadListener.pendingDownloads) {
                        attachmentDownloadListener.pendingDownloads.remove(str);
                    }
                }
            }
        } else {
            // No logo timestamp: remove any stored logo and notify listeners
            NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.CompanyLogo);
            // The file name here comes from the stored companyId, not from the str argument.
            String attachmentsDir = AppStorage.getAttachmentsDir();
            AccountSettingsNotifier.getInstance().getClass();
            File createSecureFile = SecureFile.createSecureFile(attachmentsDir, PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString("companyId", "") + ".jpg");
            // A missing file gives a null path, which the blank check below treats as nothing to
            // delete, so no events are sent.
            if (createSecureFile.exists()) {
                path = createSecureFile.getPath();
            } else {
                path = null;
            }
            if (!StringUtil.isBlank(path)) {
                Logger.i(Pair.create("CompanyLogoDownloadManager", "loadTOTRLogo"), "SIP|CUG_SETTINGS_RARE", "delete TOTR logo");
                FileUtils.deleteFileByPath(path);
                // The update flag is cleared only after a logo file was actually deleted.
                PreferenceStore.getPreferences(context).put("OrganizationLogoNeedToUpdate", Boolean.FALSE);
                AccountManager.INSTANCE.dispatchEvent(new AccountEvents.CompanyInformationChanges());
                AccountSettingsNotifier accountSettingsNotifier = AccountSettingsNotifier.getInstance();
                // The notify task is queued on the executor only when at least one
                // company-information listener is registered.
                if (!accountSettingsNotifier.companyInformationListeners.isEmpty()) {
                    TaskExecutor.execute(new SettingsNotifyTask(accountSettingsNotifier, 3));
                }
            }
        }
    }

    /**
     * Lazily creates the single instance under the class lock; the static methods above never use
     * it.
     */
    public static CompanyLogoDownloadManager getInstance() {
        synchronized (CompanyLogoDownloadManager.class) {
            if (instance == null) {
                instance = new CompanyLogoDownloadManager();
            }
        }
        return instance;
    }
}
