/*
 * Produces a zipped copy of the app database and posts a content Uri for it to the host's handler.
 * Without phone layout, the database file is zipped directly into a plain zip. With phone layout,
 * the SQLCipher database is first exported to a separate file, rewritten through SecureFileStorage
 * into the debug tools directory, and zipped into a secure file. The handled failures (no export
 * file, storage exceptions, a null zip file, zip IOException) end the run without posting
 * anything, so the callback is never reached.
 */
package app.dispatch5

import android.content.Context
import android.database.sqlite.SQLiteDatabase as AndroidSQLiteDatabase
import android.net.Uri
import android.util.Pair
import app.media.CommonUtil
import app.media.FileUtils
import app.media.StringUtil
import app.provider.ContentProviderHelper
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import app.db2.DatabaseManager
import text.StringFormatter
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.account.AccountErrorMessageFormatter
import com.dormeren.smartms.lib.core.api.account.UriBuilderFactory
import com.dormeren.smartms.lib.core.api.account.UriFactory
import com.dormeren.smartms.lib.template.security.SecureFile
import core.SdkEnvironment
import net.zetetic.database.sqlcipher.SQLiteDatabase
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.ArrayList

class DatabaseExportTask(
    private val host: AttachmentUploader,
    private val context: Context,
    private val callback: STWLoggerHelper.LoggerCallback<List<Uri>>?) : Runnable {

    override fun run() {
        val config = SdkEnvironment.sdkState
        val isPhoneLayout = config.isPhoneLayout
        val defaultName = "smartms.db"
        var fileName: String?
        val ctx = context

        // Without phone layout, the live database file is used as the zip source as it stands.
        if (!isPhoneLayout) fileName = ctx.getDatabasePath(defaultName).toString()
        else {
            val secureFile = ctx.getDatabasePath("decrypted.db")
            val encryptedFileName = AccountErrorMessageFormatter.formatMessage(StringBuilder().append(AppStorage.getDebugToolsDir()),
                File.separator, "enc_secure_database.db")
            fileName = encryptedFileName
            // Both targets are deleted first, so leftovers from an earlier run cannot be mistaken
            // for this export.
            FileUtils.deleteFileByPath(secureFile.path)
            FileUtils.deleteFileByPath(encryptedFileName)
            val dbManager = DatabaseManager.getInstance()
            val database = DatabaseManager.getDatabase() as net.zetetic.database.sqlcipher.SQLiteDatabase
            val databaseExportPath = secureFile.absolutePath
            // Export the encrypted database into a plain copy
            val commandAsStringTemplate = "ATTACH DATABASE '$databaseExportPath' as plaintext KEY '';"
            // The export statement writes into the alias created by the ATTACH, so these three
            // statements must run in this order. The DETACH releases the file before it is opened
            // and read below.
            database.execSQL(commandAsStringTemplate)
            database.execSQL("SELECT sqlcipher_export('plaintext');")
            database.execSQL("DETACH DATABASE plaintext;")

            AndroidSQLiteDatabase.openOrCreateDatabase(secureFile, null).close()
            if (secureFile.exists()) {
                try {
                    // The plain copy is deleted only after writeStream returns without throwing;
                    // on an exception it stays on disk.
                    FileInputStream(secureFile).use { stream ->
                        SecureFileStorage().writeStream(config.context, stream, encryptedFileName, false)
                        FileUtils.deleteFileByPath(secureFile.path)
                    }
                } catch (_: IOException) {
                    // Clearing fileName marks the export as failed for the blank check after this
                    // branch.
                    fileName = null
                } catch (_: GeneralSecurityException) {
                    fileName = null
                }
            } else {
                fileName = null
            }
        }
        if (StringUtil.isBlank(fileName)) return
        // Holds the same flag as isPhoneLayout, so the zip type matches the branch taken above.
        val roomDataBase = SdkEnvironment.sdkState.isPhoneLayout
        // Example: phone layout gives "<debug tools dir>/smartms_room_db.db.zip", otherwise
        // "<debug tools dir>/smartms.db.zip".
        val zipFileName = if (roomDataBase) "smartms_room_db.db" else defaultName
        val zipPath = StringFormatter.concat(StringBuilder().append(AppStorage.getDebugToolsDir()),
            File.separator, zipFileName, ".zip")
        val zipFile = SecureFile.createSecureFile(zipPath)
        if (zipFile == null) return else zipFile.parentFile?.mkdirs()
        FileUtils.createFileIfNotExist(zipPath)
        try {
            // The phone-layout source is zipped into a secure file; otherwise a plain
            // FileOutputStream receives the zip.
            if (roomDataBase) CommonUtil.zipFilesToSecureFile(arrayOf(SecureFile.createSecureFile(fileName)), zipFile)
            else FileOutputStream(zipFile).use {
                CommonUtil.zipFilesToFile(arrayOf(SecureFile.createSecureFile(fileName)), it)
            }
        } catch (_: IOException) {
            return
        }

        val name = zipFile.name
        // A content-scheme Uri is built from the provider authority, the "db" segment and the
        // zip's file name, and that Uri is what gets posted.
        val attachment = UriFactory.buildUri(UriBuilderFactory.createSchemeBuilder("content"),
            ContentProviderHelper.authority, "db", name)
        val attachments = ArrayList<Uri>()
        attachments.add(attachment)

        val handler = host.handler
        // With no handler on the host, the Uri list is dropped and the callback is never called.
        if (handler != null) handler.obtainMessage(2, Pair.create(this.callback, attachments)).sendToTarget()
    }
}
