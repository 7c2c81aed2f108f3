package com.dormeren.smartms.lib.logger;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.template.file.IOFileStrategy;
import com.dormeren.smartms.lib.template.security.SecureFile;
import com.dormeren.smartms.lib.template.security.SecureFileUtil;

import shared.modules.core.lib.common.internal.helper.DialogHelper;
import shared.modules.core.lib.logging.ArchiveFileFilter;
import shared.modules.core.lib.logging.LogFileFilter;
import shared.modules.core.lib.logging.SecureLogFileFilter;
import shared.modules.core.lib.logging.VoipLogFileFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class is responsible for logger file management
 * - Create zip file
 * - Create Voip log file
 * - Create Application one
 * - Remove old logs and archives according to
 * Logger configuration
 */
public class FileLoggerManager {

    /**
     * Lazily created singleton; the field is public and can be replaced from outside getInstance.
     */
    public static FileLoggerManager instance;
    private static final String TAG = "FileLoggerManager";


    public static FileLoggerManager getInstance() {
        // The check and the assignment both sit under the class lock, so two threads cannot each
        // create an instance.
        synchronized (FileLoggerManager.class) {
            if (instance == null) {
                instance = new FileLoggerManager();
            }

        }
        return instance;
    }

    /**
     * Keeps the archive count below maxNumberOfZipFiles by deleting the oldest archives first.
     */
    public final void deleteExtraArchiveFiles() {
        String archiveDirPath = getDirectoryPath("archives");

        if (TextUtils.isEmpty(archiveDirPath)) {
            return;
        }

        File archiveDir = new File(archiveDirPath);

        // Liste des fichiers dans le dossier d'archives
        File[] filesList = archiveDir.listFiles(ArchiveFileFilter.INSTANCE);
        if (filesList == null) {
            Log.d(TAG, "file list is null ");
            return;
        }

        // Trier par ordre croissant
        Arrays.sort(filesList);

        LoggerConfiguration logConf = Logger.getLoggerConfiguration();

        if (logConf == null) {
            return;
        }

        int maxArchivedFile = logConf.maxNumberOfZipFiles;
        // The loop deletes length - max + 1 files, which leaves max - 1 for the archive about to
        // be created. Example: 7 files, max 5, indices 0 to 2 are deleted and 4 remain. With fewer
        // files than max the loop does not run.
        for (int i = 0; i <= filesList.length - maxArchivedFile; i++) {
            boolean result = filesList[i].delete();
            if (!result) {
                Log.w(TAG, "unable to delete file");
            }
        }
    }


    /**
     * Same pruning as the archives, applied to application logs with maxNumberOfFiles.
     */
    public void deleteExtraLogFiles() {
        String logDirPath = getDirectoryPath("logs");

        if (TextUtils.isEmpty(logDirPath)) {
            return;
        }

        File logsDir = new File(logDirPath);

        // Liste des fichiers dans le dossier de logs
        File[] filesList = logsDir.listFiles(LogFileFilter.INSTANCE);
        if (filesList == null) {
            Log.d(TAG, "file list is null ");
            return;
        }

        // Trier par ordre croissant
        Arrays.sort(filesList);

        LoggerConfiguration logConf = Logger.getLoggerConfiguration();

        if (logConf == null) {
            return;
        }

        int maxLogFiles = logConf.maxNumberOfFiles;
        // Example: 10 logs, max 8, indices 0 to 2 are deleted and 7 remain.
        for (int i = 0; i <= filesList.length - maxLogFiles; i++) {
            boolean result = filesList[i].delete();
            if (!result) {
                Log.w(TAG, "unable to delete file");
            }
        }
    }

    /**
     * Encrypting an already encrypted file adds the prefix a second time; this strips the doubled
     * prefix from every matching file.
     */
    public void renameSecureLogFiles(String logDirName) {
        String logDirPath = getDirectoryPath(logDirName);

        if (TextUtils.isEmpty(logDirPath)) {
            return;
        }

        File logsDir = new File(logDirPath);

        // Liste des fichiers dans le dossier de logs
        File[] filesList = logsDir.listFiles(SecureLogFileFilter.INSTANCE);
        if (filesList == null) {
            Log.d(TAG, "file list is null ");
            return;
        }

        for (File file : filesList) {
            String currentFileName = file.getName();
            // replace changes every occurrence in the name, not only the leading one.
            String newFileName = currentFileName.replace("debug_secure_secure_", "debug_secure_");
            boolean result = file.renameTo(new File(file.getParent(), newFileName));
            Log.w(TAG, "Rename file is done, result = " + result);
        }

    }

    /**
     * Returns null when dirName is empty or the logger configuration has no parent path. Otherwise
     * the subfolder under support is created if needed.
     */
    public final String getDirectoryPath(String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            return null;
        }
        String dirPath = getSupportDirectory();
        if (dirPath == null) {
            return null;
        }

        // A dirName equal to the support path itself returns that path unchanged.
        if (dirName.equals(dirPath)) {
            return dirPath;
        }

        File dir = new File(dirPath + File.separator + dirName);

        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public final File createLogFile(FileType type, String fileName) {
        // Locale.ENGLISH keeps the digits ASCII so the names still sort by time. Example:
        // 20240131_142501_007.log.
        String dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date());
        switch (type) {
            case VOIP_LOGS:
                String voipFileName = dateTime + ".log";
                return createFileIfNeeded(getDirectoryPath("voiplogs"), voipFileName);
            case ARCHIVE_LOGS:
                // A null fileName gives a name beginning with "null_".
                String archiveFileName = fileName + "_" + dateTime + "_log" + ".zip";
                return createFileIfNeeded(getDirectoryPath("archives"), archiveFileName);
            case APPLICATION_LOGS:
                String applicationLogFileName = dateTime + ".log";
                return createFileIfNeeded(getDirectoryPath("logs"), applicationLogFileName);
            default:
                return null;
        }
    }

    /**
     * @param dirPath  le chemin du dossier qui contient le fichier
     * @param filename le nom de fichier
     * @return l'objet {@link File} créé avec succés. null si le dossier ne peut pas être créé
     */
    public final File createFileIfNeeded(String dirPath, String filename) {
        File logFile = new File(dirPath, filename);

        File dir = logFile.getParentFile();
        // mkdirs returns false when the folder already exists, so isDirectory is what separates
        // that case from a real failure.
        if (dir != null && !dir.mkdirs()) { // If dir is null, then the file is in the root dir, and it exists.
            if (!dir.isDirectory()) {
                Log.w(TAG, dir + "' directory cannot be created");
                return null;
            }
        }

        if (!logFile.exists()) {
            try {
                if (logFile.createNewFile()) {
                    Log.d(TAG, "file successfully created");
                }
            } catch (IOException e) {
                Log.w(TAG, logFile + "' file cannot be created");
            }
        }
        return logFile;
    }


    /**
     * The folders are always built as appDirectoryParentPath/appDirectoryName/support, and the
     * folder is created on first use.
     */
    public final String getSupportDirectory() {
        if ((Logger.getLoggerConfiguration() == null)
                || TextUtils.isEmpty(Logger.getLoggerConfiguration().appDirectoryParentPath)) {
            return null;
        }
        File f = new File(Logger.getLoggerConfiguration().appDirectoryParentPath
                + File.separator + Logger.getLoggerConfiguration().appDirectoryName
                + File.separator + "support"); // Je recupere le dossier parent des supports file

        if (!f.exists()) {
            f.mkdirs();
        }

        return f.getAbsolutePath();
    }


    /**
     * Returns the first file the filter accepts. listFiles gives no order, so this is not
     * necessarily the newest.
     */
    public final File getLatestLogFile(String type) {
        String logDirPath = getDirectoryPath(type);

        if (TextUtils.isEmpty(logDirPath)) {
            return null;
        }

        final File logsDir = new File(logDirPath);

        // Liste des fichiers dans le dossier de logs
        File[] filesList = logsDir.listFiles(VoipLogFileFilter.INSTANCE);

        if (filesList != null && filesList.length > 0) {
            return filesList[0];
        }
        return null;
    }

    /**
     * Cette méthode permet de récupérer le fichier de voip logs
     * <p>
     * Tous les logs VOIP sont collectés dans un seul fichier de log,
     * Dans le cas où plusieurs fichier doivent être chronologiquement ordonnés,
     * cette information est diponible dans le nomage du fichier (yyyyMMdd_HHmmss_SSS)
     *
     * @return le fichier de log.
     * null, si aucun fichier de logs ne peut être créé
     */
    public File getVoipLogFile() {
        // Reuses an existing VoIP log and creates a new timestamped one only when none matches.
        final File logFile = getLatestLogFile("voiplogs");
        if (logFile != null) {
            return logFile;
        } else {
            return createLogFile(FileType.VOIP_LOGS, null);
        }
    }

    /**
     * Pour encrypter le fichier de log precedent s'il existe
     */
    public void secureVoipLogs() {
        final File logFile = getLatestLogFile("voiplogs");
        if (logFile != null && logFile.exists()) {
            encryptLogFile(logFile);

            // Renommage des fichiers (suppression de l'extension 'secure' en double aux differents fichiers logs deja encryptés
            renameSecureLogFiles("voiplogs");
        }

    }

    /**
     * Cette méthode permet d'encrypter le fichier de Logs VOIP
     *
     * @param logFile le fichier de log à encrypter
     */
    public final void encryptLogFile(File logFile) {
        // The plain file is moved aside first so the encrypted copy can be written under the
        // prefixed name. If the rename fails, nothing is encrypted.
        String tmpFileName = "debug_tmp_" + logFile.getName(); // Renommer le fichier de log existant
        File tmpLogFile = new File(logFile.getParent() + File.separator + tmpFileName);
        boolean isRenameSuccess = logFile.renameTo(tmpLogFile);

        // Create the encrypted log file
        LoggerConfiguration logConfig = Logger.getLoggerConfiguration();
        // After a successful rename with no configuration or strategy, the plain copy stays under
        // its debug_tmp_ name.
        if (!isRenameSuccess || logConfig == null) {
            return;
        }

        IOFileStrategy ioFileStrategy = logConfig.ioFileStrategy;
        if (ioFileStrategy == null) {
            return;
        }

        try (FileInputStream fis = new FileInputStream(tmpLogFile)) {
            final File encryptedFile = new File(logFile.getParent() + File.separator + "debug_secure_" + logFile.getName());

            // Creation du dossier conteneur (s'il n'y a pas encore).
            File dir = encryptedFile.getParentFile();
            if (dir != null && !dir.mkdirs()) { // If dir is null, then the file is in the root dir, and it exists.
                if (!dir.isDirectory()) {
                    Log.w(TAG, dir + "' directory cannot be created");
                }
            }

            // Creation du nouveau fichier de log seulement dans le cas où il n'existe pas (le cas où la meme session de log a été arreté et demarré).
            if (!encryptedFile.exists()) {
                boolean isCreated = encryptedFile.createNewFile();

                if (!isCreated) {
                    Log.e(TAG, "Unable to create new log file");
                }
            }

            // The false flag is passed straight to the strategy. The temporary plain file is
            // deleted only after the write returns.
            ioFileStrategy.write(fis, encryptedFile.getAbsolutePath(), false);
            DialogHelper.deleteFile(tmpLogFile);

        } catch (IOException | GeneralSecurityException exception) {
            Log.e(TAG, "Unable to encrypt log file", exception);
            // Le fichier en clair reprend son nom d'origine
            if (tmpLogFile.exists() && !tmpLogFile.renameTo(logFile)) {
                Log.w(TAG, "unable to restore log file name");
            }
        }
    }

    /**
     * Cette méthode permet de récupérer les pièces jointes à inclure dans le zip.
     * <p>
     * On bouclera dans la liste des Uri et on générera des files qui contiendront les pièces jointes, dans le dossier attachment qui seront bien encryptés
     * Les fichiers déjà existants dans le dossier seront overwrited.
     *
     * @param context le contexte
     * @param uris    les uris des pièces jointes.
     */
    public final void saveAttachments(@NonNull Context context, @Nullable List<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            return;
        }

        final String attachmentDirPath = getDirectoryPath("attachment");

        final ContentResolver cr = context.getContentResolver();
        final String[] projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

        for (Uri uri : uris) {
            String displayName = null;

            if (uri == null) {
                continue;
            }

            try (final Cursor metaCursor = cr.query(uri, projection, null, null, null)) {
                if (metaCursor != null) {
                    if (metaCursor.moveToFirst()) {
                        displayName = metaCursor.getString(metaCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                }
            }

            try (final InputStream inputStream = cr.openInputStream(uri)) {
                if (inputStream == null || TextUtils.isEmpty(displayName)) {
                    continue;
                }
                File attachmentFile = SecureFile.createSecureFile(attachmentDirPath, displayName);

                // Validate if the file is valid
                try {
                    // A path that fails validation stops the whole loop, so the attachments after
                    // it are not saved either.
                    if (!SecureFileUtil.validateFilePath(context, attachmentFile.getPath(), true)) {
                        Log.d("saveFiles", "path not valid, possible symbolic link");
                        return;
                    }
                } catch (IOException ex) {
                    Log.w("saveFiles", "path cannot be validated", ex);
                    continue;
                }

                // Compress de le fichier
                LoggerConfiguration logConfig = Logger.getLoggerConfiguration();

                try {
                    // Without a configuration there is no strategy and nothing is written.
                    IOFileStrategy ioFileStrategy = logConfig != null ? logConfig.ioFileStrategy : null;
                    if (ioFileStrategy != null) {
                        ioFileStrategy.write(inputStream, attachmentFile.getAbsolutePath(), false);
                    }
                } catch (GeneralSecurityException | IOException exception) {
                    Log.e("saveFiles", "unable to save attachment", exception);
                }
            } catch (IOException e) {
                // pièce jointe introuvable ou fermeture impossible : on passe à la suivante
            }

        }
    }

    public enum FileType {ARCHIVE_LOGS, APPLICATION_LOGS, VOIP_LOGS}

}
