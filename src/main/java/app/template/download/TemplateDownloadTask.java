/*
 * Finishes a downloaded template archive when invoked. It drops the template's pending entry from
 * the executor's map when the versions match. Then, if the archive file exists, it records the new
 * version, empties the template folder and unzips the archive into it, restoring the previous
 * version if unzipping fails. The archive is deleted afterwards whether or not unzipping worked.
 */
package app.template.download;

import kotlin.Unit;
import app.media.CommonUtil;
import app.media.FileUtilImpl;
import app.media.FileUtils;
import app.mybusiness.MyBusinessManager;

import app.mybusiness.helper.MyBusinessFileStorage;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.TemplateItem;
import com.dormeren.smartms.lib.core.data.provider.AudioOutputItemBinding;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.security.SecureFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;

public final class TemplateDownloadTask implements Function0 {
    public final Context context;
    public final TemplateDownloadCallback owner;
    public final String templateUuid;
    public final String url;
    public final int version;

    public TemplateDownloadTask(TemplateDownloadCallback templateDownloadCallback, Context context, String url, String templateUuid, int version) {
        this.owner = templateDownloadCallback;
        this.context = context;
        this.url = url;
        this.templateUuid = templateUuid;
        this.version = version;
    }

    @Override
    public final Object invoke() {
        TemplateDownloadCallback templateDownloadCallback = this.owner;
        TaskExecutor taskExecutor = templateDownloadCallback.registry;
        // Throws NullPointerException here if the callback has no registry.
        taskExecutor.getClass();
        String templateUuid = this.templateUuid;
        TemplateItem templateItem = AudioOutputItemBinding.getInstance().getProcessTemplateByTemplateUUID(templateUuid);
        int downloadedVersion = this.version;
        // Without a stored template the version to restore falls back to one below the new one,
        // e.g. version 5 gives 4.
        Number previous = Integer.valueOf(downloadedVersion - 1);
        if (templateItem != null) {
            previous = Integer.valueOf(templateItem.getDownloadedVersion());
        }
        int previousVersion = previous.intValue();
        // The map's entry for this template is removed only when it holds this download's version;
        // an entry for another version stays.
        LinkedHashMap linkedHashMap = (LinkedHashMap) taskExecutor.target;
        Integer num = (Integer) linkedHashMap.get(templateUuid);
        if (num != null && num.intValue() == downloadedVersion) {
            linkedHashMap.remove(templateUuid);
        }
        String url = this.url;
        // If the archive is missing, no version is recorded and nothing is deleted.
        if (FileUtilImpl.isExist(url)) {
            Context context = this.context;
            // The new version is recorded first; a failed unzip restores the previous one.
            TaskExecutor.updateDownloadedTemplate(context, downloadedVersion, templateUuid);
            MyBusinessManager.getInstance().getClass();
            java.io.File templateDir = SecureFile.createSecureFile(MyBusinessFileStorage.getTemplatesFolderPath(templateUuid));
            // The old folder is deleted first so no files from the previous version survive next
            // to the new ones.
            FileUtils.deleteRecursively(templateDir, new ArrayList());
            MyBusinessManager.getInstance().getClass();
            String templatePath = MyBusinessFileStorage.getTemplatesFolderPath(templateUuid);
            try {
                try {
                    CommonUtil.unzipFile(url, templatePath);
                } catch (IOException | SecurityException e) {
                    TaskExecutor.updateDownloadedTemplate(context, previousVersion, templateUuid);
                    Logger.e(Pair.create("TemplateDownloadManager", "handleDownloadTemplateSuccess"), e, "MY_BUSINESS|TEMPLATE", "Error occurred when trying to unzip template file for templateUUID : " + templateUuid);
                }
            } finally {
                // Exceptions other than IOException and SecurityException propagate without a
                // version rollback, but the archive is still deleted.
                FileUtils.deleteQuietlyByPath(url);
            }
        }
        return Unit.INSTANCE;
    }
}
