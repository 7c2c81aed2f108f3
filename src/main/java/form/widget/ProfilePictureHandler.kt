/*
 * Runs one step of choosing a contact's profile picture, with the step picked by kind. Kind 0
 * re-checks whether the contact's own info changed, and kind 1 opens the list dialog of picture
 * choices. Kind 2 takes a picked image URI and any other kind takes a camera result; both open
 * CropImageActivity with a fixed path in the app's files directory as the "path" extra. The crop
 * result comes back through an ImagePathCallback registered under the item's uuid, with kind 1 for
 * picked images and kind 0 for camera images.
 */
package form.widget

import android.content.Intent
import android.provider.MediaStore
import android.util.Pair
import android.widget.Toast
import androidx.core.content.FileProvider
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ContactItem
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.ui.activity.CropImageActivity
import app.util.BitmapUtil
import app.util.DeviceCompatibility
import app.util.FileUtil
import app.util.IntentUtil as IntentUtil3
import app.galnelia.DialogOptionClickListener
import app.dialog.DialogHelper
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.security.GeneralSecurityException

class ProfilePictureHandler(@JvmField val widget: ContactWidget, @JvmField val kind: Int) : Function1<Any?, Unit>
{
   override fun invoke(param1: Any?) {
      when (kind) {
         0 -> widget.checkMyInfoChanged()
         1 -> {
            val showExtraOption = param1 as Boolean
            // Nothing happens unless the widget has a "picture" sub-widget and, further down, an
            // activity on which to show the dialog.
            val subWidget = widget.subWidgets["picture"]
            if (subWidget != null) {
               val pictureWidget = subWidget as PictureWidget
               // The click listener receives this same list, so the entries and their order are
               // exactly what the dialog shows. The first entry is always present. For example,
               // with automatic initiator import on, a camera and no extra option, the list has
               // two entries.
               val options = ArrayList<String>()
               val context = widget.context
               options.add(context.getString(2132018316))
               // These two choices are left out when the item imports the initiator's picture
               // automatically.
               if (!(widget.item as ContactItem).automaticInitiatorImport) {
                  options.add(context.getString(2132018317))
                  options.add(context.getString(2132018314))
               }
               if (DeviceCompatibility.hasCamera(context)) {
                  options.add(context.getString(2132018313))
               }
               if (showExtraOption) {
                  options.add(context.getString(2132018315))
               }
               val activity = widget.activity
               if (activity != null) {
                  DialogHelper.showListDialog(context, "", options.toTypedArray(), DialogOptionClickListener(widget, options, activity, pictureWidget, 1), null)
               }
            }
         }
         2 -> {
            // A null intent, or one without a data URI, does nothing.
            val intent = param1 as Intent?
            if (intent != null) {
               val data = intent.data
               if (data != null) {
                  // Uses the same path as the camera branch, so both flows share one temp file
                  // name.
                  val path = MainApplication.instance.filesDir.absolutePath + File.separator + "temp_contact_picture.jpg"
                  val cropIntent = Intent(widget.context, CropImageActivity::class.java)
                  cropIntent.data = data
                  cropIntent.putExtra("path", path)
                  // Registered per item uuid; when no launcher comes back, the crop screen is not
                  // opened.
                  val launcher = IntentUtil3.registerActivityResultLauncher(widget.activity, widget.item.uuid, ImagePathCallback(widget, path, 1))
                  launcher?.launch(cropIntent)
               }
            }
         }
         else -> {
            val intent = param1 as Intent?
            if (intent != null) {
               val context = widget.context
               val tempPath = MainApplication.instance.filesDir.absolutePath + File.separator + "temp_contact_picture.jpg"
               // A missing or empty path skips all the work, so picturePath stays null and no crop
               // opens.
               val cameraFilePath = intent.getStringExtra("com.dormeren.smartms.lib.camerax.output_camera_file_path")
               // Stays null when the camera picture could not be prepared, so no crop screen is opened
               var picturePath: String? = null
               if (!cameraFilePath.isNullOrEmpty()) {
                  // If the file can't be wrapped or given a content URI, the code only logs and
                  // shows a toast.
                  val file = SecureFile.createSecureFile(cameraFilePath)
                  if (file == null) {
                     STWLoggerHelper.LOGGER.w(Pair.create("MyGalneLiaUtil", "handleProfilePictureFromCamera"), "MY_BUSINESS", "(picking a picture) : failed to create a file to save image")
                     Toast.makeText(context, 2132017257, Toast.LENGTH_SHORT).show()
                  } else {
                     // The capture is decoded below through this content URI rather than the raw
                     // path.
                     val uri = FileProvider.getUriForFile(context, "com.teamontherun.provider", file)
                     if (uri == null) {
                        STWLoggerHelper.LOGGER.w(Pair.create("MyGalneLiaUtil", "handleProfilePictureFromCamera"), "MY_BUSINESS", "(picking a picture) : failed to create a file to save image")
                        Toast.makeText(context, 2132017257, Toast.LENGTH_SHORT).show()
                     } else {
                        // Set before decoding, and cleared again when the bitmap, the stream or
                        // its bytes are null or the decode fails, so no crop opens on a stale file.
                        picturePath = tempPath
                        try {
                           val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
                           if (bitmap == null) {
                              STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "handleProfilePictureFromCamera"), "MY_BUSINESS", "onActivityResult bitmap is null")
                              picturePath = null
                           } else {
                              // The bitmap is rotated by the orientation read from the camera file
                              // and then compressed; these bytes become the temp file.
                              val output = BitmapUtil.compressBitmap(context, BitmapUtil.rotateBitmap(BitmapUtil.getImageOrientation(cameraFilePath), bitmap), false)
                              if (output == null) {
                                 STWLoggerHelper.LOGGER.w(Pair.create("MyGalneLiaUtil", "handleProfilePictureFromCamera"), "MY_BUSINESS", "OutputStream is null")
                                 picturePath = null
                              } else {
                                 val bytes = output.bufferedData
                                 // The stream is closed after its buffered bytes are taken and
                                 // before they are written.
                                 FileUtil.closeQuietly(output)
                                 if (bytes == null) {
                                    STWLoggerHelper.LOGGER.w(Pair.create("MyGalneLiaUtil", "handleProfilePictureFromCamera"), "MY_BUSINESS", "bytes is null")
                                    picturePath = null
                                 } else {
                                    try {
                                       // Writes the bytes to the temp path. A write error is only
                                       // logged, and picturePath keeps the temp path.
                                       STWIOFileHelper.getIOFileStrategy().write(bytes, tempPath, false)
                                    } catch (e: IOException) {
                                       STWLoggerHelper.LOGGER.w(Pair.create("MyGalneLiaUtil", "handleProfilePictureFromCamera"), "MY_BUSINESS", "Error when trying to write data")
                                    } catch (e: GeneralSecurityException) {
                                       STWLoggerHelper.LOGGER.w(Pair.create("MyGalneLiaUtil", "handleProfilePictureFromCamera"), "MY_BUSINESS", "Error when trying to write data")
                                    }
                                 }
                              }
                           }
                        } catch (e: FileNotFoundException) {
                           STWLoggerHelper.LOGGER.e(Pair.create("MyGalneLiaUtil", "handleProfilePictureFromCamera"), e, "MY_BUSINESS", "Error!")
                           picturePath = null
                        } catch (e: IOException) {
                           STWLoggerHelper.LOGGER.e(Pair.create("MyGalneLiaUtil", "handleProfilePictureFromCamera"), e, "MY_BUSINESS", "Error!")
                           picturePath = null
                        }
                        // The camera file is only removed when the stream and its bytes were available
                        if (picturePath != null) {
                           // Removes the original camera capture, leaving only the temp copy.
                           FileUtil.deleteFileIfExists(file.absolutePath)
                        }
                     }
                  }
               }
               // The crop screen reads the temp copy through the path extra only and receives no
               // data URI.
               if (picturePath != null) {
                  val cropIntent = Intent(context, CropImageActivity::class.java)
                  cropIntent.putExtra("path", picturePath)
                  val launcher = IntentUtil3.registerActivityResultLauncher(widget.activity, widget.item.uuid, ImagePathCallback(widget, picturePath, 0))
                  launcher?.launch(cropIntent)
               }
            }
         }
      }
   }
}
