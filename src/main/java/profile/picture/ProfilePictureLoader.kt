/*
 * Loads contact and profile pictures as bitmaps from a URI string and keeps decoded results in an
 * LRU cache bounded by bytes, keyed by that exact string. loadBitmap checks the cache first, then
 * fetchContactBitmapFromSystem picks a source: an existing local app-storage path is read through
 * SecureFileStorage; otherwise the string is parsed as a Uri and read through the contacts
 * provider when localContact is true, or through the content resolver when it is false. Only
 * non-null results are cached, so failed loads are retried on every call. One shared instance is
 * handed out by getInstance.
 */
package profile.picture

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.ContactsContract
import android.util.Pair
import androidx.collection.LruCache
import com.dormeren.smartms.MainApplication
import app.media.FileUtils
import app.media.StringUtil
import app.media.CommonUtil
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import com.dormeren.smartms.lib.logger.Logger
import java.io.IOException
import java.lang.ref.WeakReference

internal class ProfilePictureLoader(context: Context) {

    /**
     * Held weakly so the loader does not keep the context alive; the contacts and content-resolver
     * paths return null once it has been collected, while the local-storage path does not need it.
     */
    private val contextRef = WeakReference(context)
    /**
     * The cache holds at most 50 MiB. sizeOf returns each bitmap's byte count, so this is a byte
     * limit rather than an entry limit.
     */
    val bitmapCache: LruCache<String, Bitmap> = object : LruCache<String, Bitmap>(50 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    /**
     * A null result is never put in the cache, so a picture that failed to load is looked up from
     * its source again on the next call.
     */
    fun loadBitmap(uriString: String, localContact: Boolean): Bitmap? {
        val cachedBitmap = bitmapCache.get(uriString)
        if (bitmapCache.get(uriString) != null) {
            Logger.d(
                Pair.create("ProfilePictureLoader", "loadBitmap"),
                "Account",
                "Bitmap retrieved from cache with path = $uriString"
            )
            if (cachedBitmap != null) {
                return cachedBitmap
            }
        }
        Logger.d(
            Pair.create("ProfilePictureLoader", "loadBitmap"),
            "Account",
            "Retrieving picture with uri = $uriString"
        )
        val bitmap = uriString.fetchContactBitmapFromSystem(localContact)
        if (bitmap != null) {
            bitmapCache.put(uriString, bitmap)
        }
        return bitmap
    }

    /**
     * Blank input returns null before any lookup. A string is treated as a local file only if
     * AppStorage accepts it as a local path and the file exists; a local path whose file is
     * missing falls through to Uri parsing instead.
     */
    private fun CharSequence.fetchContactBitmapFromSystem(localContact: Boolean): Bitmap? {
        Logger.d(
            Pair.create("ProfilePictureLoader", "fetchContactBitmapFromSystem"),
            "Account",
            "uri = $this"
        )
        if (StringUtil.isBlank(this.toString())) {
            return null
        }
        return if (AppStorage.isLocalPath(this.toString()) && FileUtils.exists(this.toString())) {
            getContactIconFromLocalStorage(this.toString())
        } else {
            val uri = Uri.parse(this.toString())
            Logger.d(
                Pair.create("ProfilePictureLoader", "getContactIconFromSystem"),
                "Account",
                "uri = $uri"
            )
            if (localContact) {
                getLocalContact(uri)
            } else {
                getPictureFromUri(uri)
            }
        }
    }

    private fun getContactIconFromLocalStorage(path: String): Bitmap? {
        Logger.d(
            Pair.create("ProfilePictureLoader", "getContactIconFromLocalStorage"),
            "Account",
            "path = $path"
        )
        var bitmap: Bitmap? = null
        if (FileUtils.exists(path)) {
            try {
                // The stream is closed by use; an IOException is logged and gives null, and data
                // that BitmapFactory cannot decode also leaves bitmap null.
                SecureFileStorage().read(path)?.use {
                    bitmap = BitmapFactory.decodeStream(it)
                }
            } catch (ex: IOException) {
                Logger.e(
                    Pair.create("ProfilePictureLoader", "getContactIconFromLocalStorage"),
                    "Account",
                    "exception = $ex"
                )
            }
        }
        return bitmap
    }

    private fun getLocalContact(uri: Uri): Bitmap? {
        Logger.d(
            Pair.create("ProfilePictureLoader", "getLocalContact"),
            "Account",
            "uri = $uri"
        )
        var bitmap: Bitmap? = null
        val context = contextRef.get() ?: return null
        // Without READ_CONTACTS the provider is not queried at all; the method logs a warning and
        // returns null.
        if (!CommonUtil.checkPermissionGranted(context, Manifest.permission.READ_CONTACTS)) {
            Logger.w(
                Pair.create("ProfilePictureLoader", "getContactIconFromSystem"),
                "Account",
                "READ_CONTACTS permission is not granted!"
            )
            return null
        }

        //try to retrieve picture using input stream
        var inputStream = try {
            // First attempt treats the uri as a contact URI and asks for the high-resolution photo
            // (true); any exception becomes null so that the fallback below runs.
            ContactsContract.Contacts.openContactPhotoInputStream(
                context.contentResolver,
                uri,
                true
            )
        } catch (e: Exception) {
            null
        }

        // try to retrieve picture using the LookUpKey or the phoneNumberUri
        if (inputStream == null) {
            // Fallback: lookupContact resolves the uri as a lookup URI to the contact's URI, whose
            // photo is then opened; a failure here also gives null.
            inputStream = try {
                // try opening input stream for LookUpKey uri
                val contactUri = ContactsContract.Contacts.lookupContact(
                    context.contentResolver,
                    uri
                )
                ContactsContract.Contacts.openContactPhotoInputStream(
                    context.contentResolver,
                    contactUri,
                    true
                )
            } catch (e: Exception) {
                null
            }
        }
        inputStream?.use {
            bitmap = BitmapFactory.decodeStream(it)
        }
        return bitmap
    }

    private fun getPictureFromUri(uri: Uri): Bitmap? {
        Logger.d(
            Pair.create("ProfilePictureLoader", "getPictureFromUri"),
            "Account",
            "uri = $uri"
        )
        var bitmap: Bitmap? = null
        val context = contextRef.get() ?: return null
        try {
            context.contentResolver.openInputStream(uri)?.use {
                bitmap = BitmapFactory.decodeStream(it)
            }
        } catch (e: Exception) {
            // Any exception from the resolver, such as a missing or unreadable uri, gives null
            // instead of reaching the caller.
            return null
        }
        return bitmap
    }

    companion object {
        /**
         * Volatile together with the second null check inside synchronized means that concurrent
         * first calls build only one loader.
         */
        @Volatile
        private var instance: ProfilePictureLoader? = null

        /** The shared loader, made on first use with the application context. */
        @JvmStatic
        fun getInstance(): ProfilePictureLoader =
            instance ?: synchronized(this) {
                instance ?: ProfilePictureLoader(MainApplication.context).also { instance = it }
            }
    }
}
