package com.dormeren.smartms.lib.core.api.mybusiness;

import text.StringFormatter;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.TemplateCategoryItem;
import com.dormeren.smartms.lib.core.data.item.TemplateItem;
import com.dormeren.smartms.lib.core.data.provider.cache.ProcessTemplateIconCache;
import com.dormeren.smartms.lib.logger.Logger;

import logging.LogHelper;
import app.contacts.LocalDao;
import database.DatabaseProvider;
import app.media.StringUtil;
import app.storage.SecureFileStorage;
import com.dormeren.smartms.lib.core.data.provider.TemplateCategoryItemProvider;
import com.dormeren.smartms.lib.core.data.provider.AudioOutputItemBinding;
import app.template.download.TaskExecutor;
import core.SdkEnvironment;
import app.mybusiness.MyBusinessManager;
import app.process.FavoriteListNotifier;
import app.storage2.AppStorage;
import app.mybusiness.helper.MyBusinessFileStorage;
import app.mybusiness.TemplatePreviewCallback;
import app.attachment.download.TemplatePreviewUrlSource;
import app.attachment.download.AttachmentDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.gotev.uploadservice.BinaryDownloadRequest;

/**
 * This class will manage the templates, add/remove/get template from favorites, register and unregister listeners,
 * download template , retrieve template, category and its icon
 */
public class STWTemplateManager {

    private static STWTemplateManager mInstance;

    /**
     * Listeners of the template list (the favorite-list listeners are held by FavoriteListNotifier,
     * which has no set for these).
     */
    private final HashSet<STWTemplateListUpdateListener> templateListListeners = new HashSet<>();

    /**
     * The MyBusiness download folder, "sync/download" under the storage path, where
     * ProcessForwardManager also downloads the MyBusiness files it fetches.
     */
    private static String getDownloadDirectory() {
        return AppStorage.getStoragePath() + File.separatorChar + "sync" + File.separatorChar + "download";
    }

    /**
     * Escapes the GLOB metacharacters '*', '?' and '[' by putting each one in a one-character
     * class ("[*]", "[?]", "[[]"), so the text is matched literally inside the "*text*" pattern
     * built by the callers; SQLite's GLOB has no escape character.
     */
    private static String escapeGlob(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '*' || c == '?' || c == '[') {
                escaped.append('[').append(c).append(']');
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Make the constructor of this class private for singleton use only
     */
    private STWTemplateManager() {

    }

    /**
     * Retrieves a STWTemplateManager instance if any, else creates a new one.
     *
     * @return The existed STWTemplateManager instance else creates a new one.
     */
    @NonNull
    public static STWTemplateManager getInstance() {
        // Creation and read share one class lock, so concurrent first calls get the same instance.
        synchronized (STWTemplateManager.class) {
            if (mInstance == null) {
                mInstance = new STWTemplateManager();
            }
            return mInstance;
        }
    }


    /**
     * Adds a template to the list of favorite templates
     *
     * @param context      the application context
     * @param templateUuid the uuid of the template to be added
     */
    public void addTemplateToFavorite(@NonNull Context context, @NonNull String templateUuid, @Nullable STWOperationCallback callback) {
        // The dispatcher singleton is touched first so that it exists before any notification is
        // sent. The return value is unused.
        FavoriteListNotifier.getInstance();
        if (StringUtil.isEmpty(templateUuid)) {
            STWLoggerHelper.LOGGER.w(Pair.create("MessagingManager",
                    "addTemplateToFavorite"), "MY_BUSINESS", "templateUuid is empty!");

            if (callback != null) {
                LogHelper.notifyError(1, "templateUuid is empty!", callback);
            }
            return;
        }

        TemplateItem template = AudioOutputItemBinding.getInstance().getProcessTemplateByTemplateUUID(templateUuid);

        if (template == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MessagingManager", "addTemplateToFavorite"),
                    "MY_BUSINESS", StringFormatter.concat("No template with templateUuid ", templateUuid, " is found!"));

            if (callback != null) {
                callback.onError(new MyBusinessError(1, StringFormatter.concat("No template with templateUuid ", templateUuid, " is found!")));
            }
            return;
        }

        // The favorite flag is written before the sorted uuid list is read back. This way the list
        // passed to listeners already contains the new favorite.
        AudioOutputItemBinding.getInstance().markFavorite(context, template);

        List<String> sortedFavoriteList = AudioOutputItemBinding.getInstance().getFavoriteTemplateUUIDs();

        // An empty or null favorite list after marking is reported through notifyError, and the
        // method returns without notifying listeners or calling onSuccess.
        if (sortedFavoriteList == null || sortedFavoriteList.isEmpty()) {
            STWLoggerHelper.LOGGER.w(Pair.create("MessagingManager",
                    "addTemplateToFavorite"), "MY_BUSINESS", "sortedFavoriteList is empty!");

            if (callback != null) {
                LogHelper.notifyError(4, "Favorite list is empty!", callback);
            }
            return;
        }

        FavoriteListNotifier.getInstance().notifyFavoriteListUpdated();

        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * changes the order of the list of favorite templates
     *
     * @param context   the application context
     * @param sortedList the reordered list of favorite templates
     */
    public void changeTemplateFavoriteListOrder(@NonNull Context context, @NonNull List<TemplateItem> sortedList, @Nullable STWOperationCallback callback) {
        FavoriteListNotifier.getInstance();
        if (sortedList == null || sortedList.isEmpty()) {
            STWLoggerHelper.LOGGER.w(Pair.create("MessagingManager",
                    "changeTemplateFavoriteListOrder"), "MY_BUSINESS", "sortedList is empty!");

            if (callback != null) {
                LogHelper.notifyError(1, "sortedList is empty", callback);
            }
            return;
        }

        for (int i = 0; i < sortedList.size(); i++) {
            TemplateItem templateItem = sortedList.get(i);
            // Only rows whose stored rank differs from their new position are written, so ranks
            // end up equal to the list index, starting at 0. For example, moving the third
            // favorite to the front rewrites ranks 2, 0, 1 as 0, 1, 2. Rows already at their index
            // are left untouched.
            if (templateItem.getFavoriteRank() != i) {
                AudioOutputItemBinding dataProvider = AudioOutputItemBinding.getInstance();
                ContentValues values = new ContentValues();
                values.put("favorite_rank", Integer.valueOf(i));
                dataProvider.updateProcessTemplate(context, templateItem, values);
            }
        }

        FavoriteListNotifier.getInstance().notifyFavoriteListUpdated();

        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Downloads the template preview archive for the given {@code templateUuid}
     *
     * @param templateUuid      the uuid of the template to download
     * @param callback calling back the failure or the success of the download
     */
    public void downloadTemplatePreview(@Nullable String templateUuid, @Nullable STWOperationCallback<MyBusinessError> callback) {
        FavoriteListNotifier.getInstance();
        if (StringUtil.isEmpty(templateUuid)) {
            STWLoggerHelper.LOGGER.w(Pair.create("MessagingManager",
                    "downloadTemplatePreview"), "MY_BUSINESS", "templateUuid is empty!");
            if (callback != null) {
                LogHelper.notifyError(1, "templateUuid is empty!", callback);
            }
        } else {
            // This repeats the empty check already made in the outer branch, so it never fires
            // here.
            if (StringUtil.isEmpty(templateUuid)) {
                Logger.w(Pair.create("MyBusinessManager", "downloadTemplatePreview"), "MY_BUSINESS_PROCESS",
                        "can not download template preview process because the templateUuid is empty");
                if (callback != null) {
                    LogHelper.notifyError(1, "templateUuid is empty!", callback);
                }
                return;
            }

            new File(getDownloadDirectory()).mkdirs();
            Logger.d(Pair.create("MyBusinessManager", "downloadTemplatePreview"), "MY_BUSINESS_PROCESS",
                    LogHelper.withPrefix("download template preview process with templateUuid : ", templateUuid));
            // The file name is built from the uuid. For example, uuid "abc" gives "<download
            // dir>/process-qrcode-abc.zip".
            String filePath = getDownloadDirectory() + File.separatorChar + "process-qrcode-" + templateUuid + ".zip";
            AttachmentDownloadListener downloadService = AttachmentDownloadListener.Companion.getInstance();
            TemplatePreviewCallback downloadCallback = new TemplatePreviewCallback(MyBusinessManager.getInstance(), templateUuid, filePath, callback);

            // This check only logs and returns. The callback is not told.
            if (StringUtil.isAnyEmpty(templateUuid, filePath)) {
                Logger.e(Pair.create("MyBusinessDownloadService", "downloadTemplatePreview"),
                        "MY_BUSINESS|PROCCESS_DOWNLOAD", "templateUuid and/or filePath are empty");
                return;
            }

            Logger.d(Pair.create("MyBusinessDownloadService", "downloadTemplatePreview"),
                    "MY_BUSINESS|PROCCESS_DOWNLOAD", LogHelper.withPrefix(" templateUuid = ", templateUuid));

            // A download already pending for this uuid is ignored without calling back. The first
            // request's callback stays registered, and the second caller's callback is never
            // invoked.
            if (downloadService.pendingDownloads.containsKey(templateUuid)) {
                Logger.w(Pair.create("MyBusinessDownloadService", "downloadTemplatePreview"),
                        "MY_BUSINESS|PROCCESS_DOWNLOAD", " attachment already in the queue");
                return;
            }

            Logger.d(Pair.create("MyBusinessDownloadService", "downloadTemplatePreview"),
                    "MY_BUSINESS|PROCCESS_DOWNLOAD", LogHelper.withPrefix(" filePath = ", filePath));
            try {
                // The callback is registered before the request starts. A result reported by the
                // listener can then always find its entry by uuid.
                synchronized (downloadService.pendingDownloads) {
                    downloadService.pendingDownloads.put(templateUuid, downloadCallback);
                }
                // Completed files are kept on disk after success, and up to 3 retries are allowed.
                // The uuid also serves as the upload id that the listener receives.
                new BinaryDownloadRequest(SdkEnvironment.sdkState.context, templateUuid, new SecureFileStorage(),
                        new TemplatePreviewUrlSource(templateUuid))
                        .setMethod("GET").setFileToDownload(SdkEnvironment.sdkState.context, filePath)
                        .setAutoDeleteSuccessfullyCompletedFiles(false)
                        .setUsesFixedLengthStreamingMode(true).setMaxRetries(3).setDelegate(downloadService.statusDelegate)
                        .startOperation();
            } catch (IOException e) {
                Logger.e(Pair.create("MyBusinessDownloadService", "downloadTemplatePreview"), e,
                        "MY_BUSINESS|PROCCESS_DOWNLOAD", " an error occurred while downloading attachment");
                // Setup failures report a failed result through the callback and drop the pending
                // entry. This lets a later call for the same uuid start again.
                downloadCallback.onTransferFinished(0, templateUuid, false, "");
                synchronized (downloadService.pendingDownloads) {
                    downloadService.pendingDownloads.remove(templateUuid);
                }
            } catch (IllegalArgumentException e) {
                Logger.e(Pair.create("MyBusinessDownloadService", "downloadTemplatePreview"), e,
                        "MY_BUSINESS|PROCCESS_DOWNLOAD", " Missing some arguments");
                downloadCallback.onTransferFinished(0, templateUuid, false, "");
                synchronized (downloadService.pendingDownloads) {
                    downloadService.pendingDownloads.remove(templateUuid);
                }
            } catch (SecurityException e) {
                // A SecurityException reports a failed result through the callback and drops the
                // pending entry.
                Logger.e(Pair.create("MyBusinessDownloadService", "downloadTemplatePreview"), e,
                        "MY_BUSINESS|PROCCESS_DOWNLOAD", " Security exception");
                downloadCallback.onTransferFinished(0, templateUuid, false, "");
                synchronized (downloadService.pendingDownloads) {
                    downloadService.pendingDownloads.remove(templateUuid);
                }
            }
        }
    }

    /**
     * Get a bitmap from storage given its iconName
     *
     * @param iconName the name of the icon
     * @param iconType 1 for a small icon, 2 for a small disabled icon, any other value for a big icon
     * @return the loaded bitmap, otherwise null
     */
    @Nullable
    public Bitmap geTemplateIcon(@NonNull String iconName, int iconType) {
        FavoriteListNotifier.getInstance();
        if (StringUtil.isEmpty(iconName)) {
            STWLoggerHelper.LOGGER.w(Pair.create("MessagingManager",
                    "geTemplateIcon"), "MY_BUSINESS", "template icon name is empty!");
            return null;
        }

        String iconNamePng = iconName + ".png";
        String iconFullPath;
        // Icon type 1 maps to the "small" directory and 2 to "small-disabled". Every other value,
        // including 0 and negatives, falls back to "big". For example, name "x" with type 2 reads
        // "<icon dir>/small-disabled/x.png".
        if (1 == iconType) {
            iconFullPath = LogHelper.joinPath(new StringBuilder().append(MyBusinessFileStorage.getTemplateIconsPath()).append(File.separatorChar).append("small"), File.separatorChar, iconNamePng);
        } else if (2 == iconType) {
            iconFullPath = LogHelper.joinPath(new StringBuilder().append(MyBusinessFileStorage.getTemplateIconsPath()).append(File.separatorChar).append("small-disabled"), File.separatorChar, iconNamePng);
        } else {
            iconFullPath = LogHelper.joinPath(new StringBuilder().append(MyBusinessFileStorage.getTemplateIconsPath()).append(File.separatorChar).append("big"), File.separatorChar, iconNamePng);
        }

        return ProcessTemplateIconCache.getInstance().getProcessTemplateBitmap(iconFullPath);
    }

    /**
     * Return the list of favorite templates
     *
     * @param context       the application context
     * @return the list of favorite templates, otherwise null
     */
    @Nullable
    public List<TemplateItem> getFavoriteTemplateList(@NonNull Context context) {
        FavoriteListNotifier.getInstance();
        return AudioOutputItemBinding.getInstance().getFavoriteTemplates();
    }

    /**
     * Get the list of templates the user has used recently
     *
     * @param context the application context
     * @return the list of templates the user has used recently, otherwise null
     */
    @Nullable
    public List<TemplateItem> getRecentUsedTemplates(@NonNull Context context) {
        FavoriteListNotifier.getInstance();
        AudioOutputItemBinding dataProvider = AudioOutputItemBinding.getInstance();
        Cursor cursor = dataProvider.queryRecentUsedTemplates(context);
        // The result stays null, not empty, when the cursor is null or has no rows. Callers must
        // handle null.
        ArrayList<TemplateItem> templates = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (templates == null) {
                    templates = new ArrayList<>();
                }
                // Rows are all collected and the cursor closed before prepareTemplate runs on each
                // item.
                LogHelper.addTemplate(cursor, templates);
            }
            cursor.close();
        }
        if (templates != null) {
            for (TemplateItem templateItem : templates) {
                dataProvider.cacheTemplate(templateItem);
            }
        }
        return templates;
    }

    /**
     * Returns a TemplateItem given its template name
     *
     * @param context      the application context
     * @param templateName the template name
     * @return the template, otherwise null
     */
    @Nullable
    public TemplateItem getTemplateByName(@NonNull Context context, @NonNull String templateName) {
        FavoriteListNotifier.getInstance();
        AudioOutputItemBinding dataProvider = AudioOutputItemBinding.getInstance();
        TemplateItem template = null;
        if (StringUtil.isEmpty(templateName)) {
            Logger.w(Pair.create("TemplateDataProvider", "getProcessTemplateByTemplateName"), "MY_BUSINESSDB_OPERATION",
                    " templateName is null");
        } else {
            if (!StringUtil.isEmpty(templateName)) {
                SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                int length = LocalDao.processTemplateColumns.length;
                // The projection is copied with one extra slot. This way category_name from the
                // joined table is read into the item without altering the shared PROJECTION array.
                String[] columns = Arrays.copyOf(LocalDao.processTemplateColumns, length + 1);
                columns[length] = "category_name";
                String[] selectionArgs = {templateName};
                Cursor cursor = database.query(SupportSQLiteQueryBuilder.builder("process_templates LEFT JOIN category ON process_templates.ref_category_uuid = category.category_uuid")
                        .columns(columns).selection("label = ?", selectionArgs).create());
                if (cursor != null) {
                    // Only the first matching row is used if several templates share the label.
                    if (cursor.moveToNext()) {
                        template = new TemplateItem(cursor);
                    }
                    cursor.close();
                }
            }
        }
        return template;
    }

    /**
     * Returns a TemplateCategoryItem given its category name
     * @param context      the application context
     * @param categoryName the template category name
     * @return the template category, otherwise null
     */
    @Nullable
    public TemplateCategoryItem getTemplateCategoryByName(@NonNull Context context, @NonNull String categoryName) {
        FavoriteListNotifier.getInstance();
        TemplateCategoryItemProvider categoryProvider = TemplateCategoryItemProvider.getInstance();
        TemplateCategoryItem category = null;
        if (StringUtil.isEmpty(categoryName)) {
            Logger.w(Pair.create("TemplateCategoryDataProvider", "getTemplateCategoryByCategoryName"),
                    "MY_BUSINESSDB_OPERATION",
                    "cannot retrieve templateCategoryItem because templateCategoryName is null");
        } else {
            if (!StringUtil.isEmpty(categoryName)) {
                SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                String[] selectionArgs = {categoryName};
                Cursor cursor = database.query(SupportSQLiteQueryBuilder.builder("category").columns(LocalDao.categoryColumns)
                        .selection("category_name = ?", selectionArgs).create());
                if (cursor != null) {
                    // Only the first category with this name is returned.
                    if (cursor.moveToNext()) {
                        category = new TemplateCategoryItem(cursor);
                    }
                    cursor.close();
                }
            }
        }
        return category;
    }

    /**
     * Returns a TemplateCategoryItem given its category uuid
     * @param context      the application context
     * @param categoryUUID the category uuid
     * @return the template category, otherwise null
     */
    @Nullable
    public TemplateCategoryItem getTemplateCategoryByUUID(@NonNull Context context, @NonNull String categoryUUID) {
        FavoriteListNotifier.getInstance();

        return TemplateCategoryItemProvider.getInstance().getTemplateCategory(categoryUUID);
    }

    /**
     * Return the list of template categories
     * @param context context the application context
     * @return the list of categories, otherwise null
     */
    @Nullable
    public List<TemplateCategoryItem> getTemplateCategoryList(@NonNull Context context) {
        FavoriteListNotifier.getInstance();
        TemplateCategoryItemProvider categoryProvider = TemplateCategoryItemProvider.getInstance();
        List<TemplateCategoryItem> categories = null;
        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        // Categories are sorted by name ascending. Each category is prepared only after the cursor
        // is closed.
        Cursor cursor = LogHelper.queryOrdered(SupportSQLiteQueryBuilder.builder("category").columns(LocalDao.categoryColumns),
                "category_name ASC", database);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (categories == null) {
                    categories = new ArrayList<>();
                }
                categories.add(new TemplateCategoryItem(cursor));
            }
            cursor.close();
        }
        if (categories != null) {
            for (TemplateCategoryItem category : categories) {
                categoryProvider.cacheTemplateCategory(category);
            }
        }
        return categories;
    }

    /**
     * Return the list of templates given a category uuid and/or a selection on the template label
     * @param context      the application context
     * @param categoryUUID the category uuid
     * @param selection    the text to search in the template labels
     * @return the list of templates, otherwise null
     */
    @Nullable
    public List<TemplateItem> getTemplateList(@NonNull Context context, @NonNull String categoryUUID, @Nullable String selection) {
        String escapedSelection = selection;
        FavoriteListNotifier.getInstance();
        ArrayList<TemplateItem> templates;
        // An empty category uuid means a search across all categories. A null or empty selection
        // returns every template sorted by category name, then by label ignoring case.
        if (StringUtil.isEmpty(categoryUUID)) {
            AudioOutputItemBinding dataProvider = AudioOutputItemBinding.getInstance();
            if (StringUtil.isEmpty(selection)) {
                Logger.w(Pair.create("TemplateDataProvider", "getProcessTemplateListBySelection"),
                        "MY_BUSINESSDB_OPERATION", "selection is empty. return all the list of TemplateItem");
                SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                int length = LocalDao.processTemplateColumns.length;
                String[] columns = Arrays.copyOf(LocalDao.processTemplateColumns, length + 1);
                columns[length] = "category_name";
                Cursor cursor = LogHelper.queryOrdered(SupportSQLiteQueryBuilder.builder("process_templates LEFT JOIN category ON process_templates.ref_category_uuid = category.category_uuid")
                        .columns(columns), "category_name, label COLLATE NOCASE ASC", database);
                templates = null;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (templates == null) {
                            templates = new ArrayList<>();
                        }
                        LogHelper.addTemplate(cursor, templates);
                    }
                    cursor.close();
                }
            } else {
                    templates = null;
                if (!StringUtil.isEmpty(selection)) {
                    // Only the GLOB metacharacters are escaped, as the value is a bound argument.
                    // The result is wrapped as "*text*", so it matches labels containing the text
                    // anywhere. GLOB is case sensitive, unlike the NOCASE ordering.
                    String searchText = selection;
                    if (searchText.contains("_")) {
                        Logger.d(Pair.create("LocalTemplateDao", "queryProcessTemplateBySelection"),
                                "THREAD|THREAD_DB_OPERATION", LogHelper.withPrefix(" selection = ", searchText));
                    }
                    if (searchText.contains("%")) {
                        Logger.d(Pair.create("LocalTemplateDao", "queryProcessTemplateBySelection"),
                                "THREAD|THREAD_DB_OPERATION", LogHelper.withPrefix(" selection = ", searchText));
                    }
                    String globText = escapeGlob(searchText);
                    SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                    int length = LocalDao.processTemplateColumns.length;
                    String[] columns = Arrays.copyOf(LocalDao.processTemplateColumns, length + 1);
                    columns[length] = "category_name";
                    String[] selectionArgs = {StringFormatter.concat("*", globText, "*")};
                    Cursor cursor = LogHelper.queryOrdered(SupportSQLiteQueryBuilder.builder("process_templates LEFT JOIN category ON process_templates.ref_category_uuid = category.category_uuid")
                            .columns(columns).selection("label GLOB ? ", selectionArgs), "category_name ASC , label COLLATE NOCASE ASC",
                            database);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            if (templates == null) {
                                templates = new ArrayList<>();
                            }
                            LogHelper.addTemplate(cursor, templates);
                        }
                        cursor.close();
                    }
                }
            }
            if (templates != null) {
                for (TemplateItem templateItem : templates) {
                    dataProvider.cacheTemplate(templateItem);
                }
            }
            return templates;
        }

        AudioOutputItemBinding dataProvider = AudioOutputItemBinding.getInstance();
        if (StringUtil.isEmpty(categoryUUID)) {
            Logger.w(Pair.create("TemplateDataProvider", "getTemplateListByCategory"), "MY_BUSINESSDB_OPERATION",
                    " categoryUUID is empty");
            return null;
        }

        // A non-empty selection within a category orders results by label only, ignoring case.
        if (!StringUtil.isEmpty(selection)) {
            Cursor cursor;
            if (StringUtil.isEmpty(categoryUUID)) {
                cursor = null;
                templates = null;
            } else {
                SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                int length = LocalDao.processTemplateColumns.length;
                String[] columns = Arrays.copyOf(LocalDao.processTemplateColumns, length + 1);
                columns[length] = "category_name";
                // An inner join is used here, so templates without a matching category are
                // excluded. The branch with no selection uses a LEFT JOIN instead. Both the
                // category uuid and the label pattern are bound in the table clause, with a null
                // selection, and the arguments are supplied in that same order.
                String tables = "process_templates , category ON process_templates.ref_category_uuid = category.category_uuid AND category.category_uuid = ?";
                String[] selectionArgs = {categoryUUID};
                if (!StringUtil.isEmpty(selection)) {
                    if (selection.contains("_")) {
                        // Quotes are not doubled here. The value is passed as a bound argument.
                        Logger.d(Pair.create("LocalTemplateDao", "queryAllProcessTemplate"),
                                "THREAD|THREAD_DB_OPERATION", LogHelper.withPrefix(" selection = ", escapedSelection));
                    }
                    if (escapedSelection.contains("%")) {
                        Logger.d(Pair.create("LocalTemplateDao", "queryAllProcessTemplate"),
                                "THREAD|THREAD_DB_OPERATION", LogHelper.withPrefix(" selection = ", escapedSelection));
                    }
                    String globText = escapeGlob(escapedSelection);
                    tables = LogHelper.withPrefix("process_templates , category ON process_templates.ref_category_uuid = category.category_uuid AND category.category_uuid = ?",
                            " AND process_templates.label GLOB ? ");
                    selectionArgs = new String[]{categoryUUID, StringFormatter.concat("*", globText, "*")};
                }
                SupportSQLiteQueryBuilder builder = SupportSQLiteQueryBuilder.builder(tables).columns(columns);
                templates = null;
                cursor = LogHelper.queryOrdered(builder.selection(null, selectionArgs), "label COLLATE NOCASE ASC", database);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (templates == null) {
                        templates = new ArrayList<>();
                    }
                    LogHelper.addTemplate(cursor, templates);
                }
                cursor.close();
            }
            if (templates != null) {
                for (TemplateItem templateItem : templates) {
                    dataProvider.cacheTemplate(templateItem);
                }
            }
            return templates;
        }

        if (!StringUtil.isEmpty(categoryUUID)) {
            templates = null;
            if (!StringUtil.isEmpty(categoryUUID)) {
                SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                int length = LocalDao.processTemplateColumns.length;
                String[] columns = Arrays.copyOf(LocalDao.processTemplateColumns, length + 1);
                columns[length] = "category_name";
                String[] selectionArgs = {categoryUUID};
                Cursor cursor = LogHelper.queryOrdered(SupportSQLiteQueryBuilder.builder("process_templates LEFT JOIN category ON process_templates.ref_category_uuid = category.category_uuid")
                        .columns(columns).selection("ref_category_uuid = ?", selectionArgs), "label COLLATE NOCASE ASC",
                        database);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (templates == null) {
                            templates = new ArrayList<>();
                        }
                        LogHelper.addTemplate(cursor, templates);
                    }
                    cursor.close();
                }
            }
            if (templates != null) {
                for (TemplateItem templateItem : templates) {
                    dataProvider.cacheTemplate(templateItem);
                }
            }
            return templates;
        }

        Logger.w(Pair.create("TemplateDataProvider", "queryTemplateListByCategoryUUID"),
                "MY_BUSINESSDB_OPERATION", " categoryUUID is empty");
        return null;
    }

    /**
     * Return whether the Template is downloaded (has the latest version) and ready to use
     *
     * @param context      the application context
     * @param templateUuid the template uuid
     * @return true if the template is available, false otherwise
     */
    public boolean isTemplateAvailable(@NonNull Context context, @NonNull String templateUuid) {
        FavoriteListNotifier.getInstance();

        if (StringUtil.isEmpty(templateUuid)) {
            STWLoggerHelper.LOGGER.w(Pair.create("MessagingManager",
                    "isTemplateAvailable"), "MY_BUSINESS", "templateUuid is empty!");
            return false;
        }

        TemplateItem template = AudioOutputItemBinding.getInstance().getProcessTemplateByTemplateUUID(templateUuid);
        if (template == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MessagingManager",
                    "isTemplateAvailable"), "MY_BUSINESS", StringFormatter.concat("No template with templateUuid ", templateUuid, " is found!"));
            return false;
        }

        // Availability means the stored downloaded version equals the current version exactly. Any
        // mismatch, older or newer, reports false and schedules a fresh download of the current
        // version, so each call on a stale template may schedule again.
        if (template.getDownloadedVersion() != template.getVersion()) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingManager",
                    "isTemplateAvailable"), "MY_BUSINESS",
                    "Template is downloading : can not open process, and retry to download it");
            TaskExecutor.getInstance().downloadTemplate(context, template.getVersion(), templateUuid);
            return false;
        }

        return true;
    }

    /**
     * Register to listen about favorite list update
     *
     * @param listener an object to be notified when the favorite list of templates is updated
     */
    public void registerFavoriteListListener(@NonNull STWFavoriteListUpdateListener listener) {
        FavoriteListNotifier dispatcher = FavoriteListNotifier.getInstance();
        // Null listeners are ignored despite the annotation. Adding the same listener twice
        // depends on the dispatcher's collection type.
        if (listener != null) {
            dispatcher.listeners.add(listener);
        }
    }

    /**
     * Register to listen about template list update
     *
     * @param listener an object to be notified when the list of templates is updated
     */
    public void registerTemplateListListener(@NonNull STWTemplateListUpdateListener listener) {
        if (listener != null) {
            templateListListeners.add(listener);
        }
    }

    /**
     * Removes a template from the list of favorite templates
     *
     * @param context      the application context
     * @param templateUuid the uuid of the template to be removed
     */
    public void removeTemplateFromFavorite(@NonNull Context context, @NonNull String templateUuid, @Nullable STWOperationCallback callback) {
        FavoriteListNotifier.getInstance();

        if (StringUtil.isEmpty(templateUuid)) {
            STWLoggerHelper.LOGGER.w(Pair.create("MessagingManager",
                    "removeTemplateFromFavorite"), "MY_BUSINESS", "templateUuid is empty!");
            if (callback != null) {
                LogHelper.notifyError(1, "templateUuid is empty!", callback);
            }
            return;
        }

        TemplateItem template = AudioOutputItemBinding.getInstance().getProcessTemplateByTemplateUUID(templateUuid);

        if (template == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MessagingManager",
                    "removeTemplateFromFavorite"), "MY_BUSINESS", StringFormatter.concat("No template with templateUuid ", templateUuid, " is found!"));
            if (callback != null) {
                callback.onError(new MyBusinessError(1, StringFormatter.concat("No template with templateUuid ", templateUuid, " is found!")));
            }
            return;
        }

        AudioOutputItemBinding dataProvider = AudioOutputItemBinding.getInstance();
        // The rank is captured before the row is reset to -1.
        long favoriteRank = template.getFavoriteRank();
        ContentValues values = new ContentValues();
        values.put("favorite_set", Integer.valueOf(0));
        values.put("favorite_rank", Integer.valueOf(-1));
        // Ranks are shifted around the removed template's rank before its own row is reset to
        // favorite_set 0 and favorite_rank -1. The shift reads the rank captured above, so it must
        // run with that value, not with the -1 written afterwards.
        DatabaseProvider.getInstance(context).templateDao().updateFavoriteRanksOnRemove(favoriteRank);
        dataProvider.updateProcessTemplate(context, template, values);

        String iconNamePng = template.getIcon() + ".png";
        String iconFullPath = LogHelper.joinPath(new StringBuilder().append(MyBusinessFileStorage.getTemplateIconsPath()).append(File.separatorChar).append("big"), File.separatorChar, iconNamePng);

        // Only the big icon path is evicted from the cache. The small and small-disabled variants
        // built by geTemplateIcon stay cached.
        ProcessTemplateIconCache.getInstance().clearProcessTemplateIconFromCache(iconFullPath);

        FavoriteListNotifier.getInstance().notifyFavoriteListUpdated();

        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Unregister from listening about favorite list update
     *
     * @param listener an object to be notified when the favorite list of templates is updated
     */
    public void unregisterFavoriteListListener(@NonNull STWFavoriteListUpdateListener listener) {
        FavoriteListNotifier dispatcher = FavoriteListNotifier.getInstance();
        if (listener != null) {
            dispatcher.listeners.remove(listener);
        }
    }

    /**
     * Unregister from listening about template list update
     *
     * @param listener an object to be notified when the template list is updated
     */
    public void unregisterTemplateListListener(@NonNull STWTemplateListUpdateListener listener) {
        if (listener != null) {
            templateListListeners.remove(listener);
        }
    }
}
