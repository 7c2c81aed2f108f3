/*
 * Loads a company logo image in the background and shows it in an ImageView, reporting the outcome
 * to an optional callback. The logo is read from "<companyId>.jpg" in the attachments directory
 * through SecureFileStorage, decoded, and scaled to fit the screen. doInBackground hands its
 * bitmap, which may be null, to onPostExecute; onPostExecute puts it on the view and calls
 * onSuccess only for a non-null bitmap. onError clears the view and reports error code 10. The
 * context and view are held weakly, so both callbacks check them before touching the view.
 */
package app.companylogo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Pair
import android.widget.ImageView
import app.di.PreferenceStore
import app.util.ViewHelper
import app.media.CommonUtil
import app.media.FileUtils
import tf.AccountSettingsNotifier
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import app.task.AsyncTaskBase
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError
import com.dormeren.smartms.lib.core.api.account.settings.SettingsErrorReporter
import com.dormeren.smartms.lib.template.security.SecureFile
import core.SdkEnvironment
import java.io.IOException
import java.lang.ref.WeakReference

class CompanyLogoTask(imageView: ImageView, val finishCallback: STWOperationCallback<STWAccountSettingsError>?) :
        AsyncTaskBase<Void?, Void, Bitmap?>(null, null, 1) {
    /**
     * Held weakly so a pending task does not keep the screen's context alive; once it is
     * collected, doInBackground returns null straight away.
     */
    val contextRef: WeakReference<Context> = WeakReference(imageView.context)
    val viewRef: WeakReference<ImageView> = WeakReference(imageView)


    override fun doInBackground(params: Void?): Bitmap? {
        val context = contextRef.get() ?: return null
        val attachmentsDir = AppStorage.getAttachmentsDir()
        val accountSettingsNotifier = AccountSettingsNotifier.getInstance()
        val mCoreConfig = SdkEnvironment.sdkState
        // The companyId preference is read through the SDK's context, not the view's context held
        // in contextRef.
        val address = PreferenceStore.getPreferences(mCoreConfig.context).getString("companyId", "") + ".jpg"
        val photoSaved = SecureFile.createSecureFile(attachmentsDir, address)
        // photoPath stays null unless the secure file exists, and FileUtils.exists checks the path
        // again before anything is opened.
        val photoPath = if (!photoSaved.exists()) null else photoSaved.path
        if (photoPath != null && FileUtils.exists(photoPath)) {
            try {
                val inputStreamWrapper = SecureFileStorage().openInputStream(
                        mCoreConfig.context, photoPath)
                // A null stream skips decoding and falls through to the final return null.
                if (inputStreamWrapper == null) {
                    if (inputStreamWrapper != null) {
                        inputStreamWrapper.close()
                    }
                } else {
                    val scaledBitmap: Bitmap?
                    try {
                        val bitmap = BitmapFactory.decodeStream(inputStreamWrapper)
                        val widthAndHeight = ViewHelper.getScreenSize(context)
                        // the logo fits within 90% of the width and half of the height
                        val maxWidth = (0.9 * (widthAndHeight.first as Int)).toInt()
                        val maxHeight = (0.5 * (widthAndHeight.second as Int)).toInt()
                        // For example, a 1080×1920 screen gives bounds of 972×960 for scaleBitmap.
                        val bounds = Pair.create(maxWidth, maxHeight)
                        scaledBitmap = CommonUtil.scaleBitmap(bitmap, bounds.first, bounds.second)
                    } catch (t: Throwable) {
                        try {
                            inputStreamWrapper.close()
                        } catch (t2: Throwable) {
                            t.addSuppressed(t2)
                        }

                        throw t
                    }
                    // On the success path the stream is closed before the scaled bitmap is
                    // returned.
                    inputStreamWrapper.close()
                    return scaledBitmap
                }
            } catch (t: IOException) {
                // an unreadable logo file leaves the logo unset
            }

        }
        return null
    }

    /**
     * Never calls onSuccess; the callback always gets error code 10.
     */
    override fun onError(e: Exception?) {
        contextRef.get()?.run {
            viewRef.get()?.setImageBitmap(null)
        }
        finishCallback?.run {
            SettingsErrorReporter.reportError(10, "loading company lgo failed", finishCallback)
        }
    }

    /**
     * A null bitmap clears the view and is reported as "path not found", even when the file
     * existed but could not be read or decoded.
     */
    override fun onPostExecute(bitmap: Bitmap?) {
        contextRef.get()?.run {
            viewRef.get()?.setImageBitmap(bitmap)
        }
        finishCallback?.run {
            if (bitmap != null) {
                finishCallback.onSuccess()
            } else {
                SettingsErrorReporter.reportError(10, "company logo path not found", finishCallback)
            }
        }
    }
}
