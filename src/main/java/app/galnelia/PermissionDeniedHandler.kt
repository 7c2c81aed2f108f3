/*
 * Acts as a one-argument callback whose kind picks what happens. For most kinds it logs that a
 * permission was refused with "don't ask again", then shows PermissionUtil's dialog naming what
 * that kind needs: camera, microphone, location, calendar, storage or phone contacts. Every dialog
 * call passes the label array, 0 and null. Kinds 8 and 11 instead attach the activity to a
 * BaseWidget, and they are the only kinds that read the argument. Any kind above 12, or below 0,
 * falls through to the location dialog, and every kind returns Unit.
 */
package app.galnelia

import com.dormeren.smartms.R

import android.app.Activity
import android.util.Pair
import app.util.PermissionUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import form.widget.BaseWidget

/**
 * activity hosts the dialog and supplies the label strings for each dialog branch.
 */
class PermissionDeniedHandler(val activity: Activity, val kind: Int) : (Any?) -> Any? {
    /**
     * Only kinds 8 and 11 use value; if value is not a BaseWidget for those kinds, the cast throws
     * a ClassCastException.
     */
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val activity = activity
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MyGalneLiaUtil", "handleOpenVideoCamera"),
                    "MY_BUSINESSWIDGET",
                    "access to the camera or microphone is denied, the user has checked the Don't ask again."
                )
                // Kind 0 is the only branch that lists two labels, camera then microphone,
                // matching its log message about both.
                PermissionUtil.showRequestPermissionDialog(
                    activity,
                    arrayOf(
                        activity.getString(R.string.permissions_required_camera),
                        activity.getString(R.string.permissions_required_message_microphone)
                    ),
                    0,
                    null
                )
            }
            1 -> {
                val activity = activity
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MyGalneLiaUtil", "handleOpenPictureCamera"),
                    "MY_BUSINESSWIDGET",
                    "access to the camera is denied, the user has checked the Don't ask again."
                )
                // Kind 1 names only the camera.
                PermissionUtil.showRequestPermissionDialog(activity, arrayOf(activity.getString(
                    R.string.permissions_required_camera
                )), 0, null)
            }
            2 -> {
                val activity = activity
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MyGalneLiaUtil", "openLocation"),
                    "MY_BUSINESSWIDGET",
                    "Access fine & access coarse permission is denied, the user has checked the Don't ask again."
                )
                // A single location label covers the fine and coarse access named in the log.
                PermissionUtil.showRequestPermissionDialog(
                    activity, arrayOf(activity.getString(
                        R.string.permissions_required_location
                    )), 0, null
                )
            }
            3 -> {
                val activity = activity
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MyGalneLiaUtil", "selectEvent"),
                    "MY_BUSINESSWIDGET",
                    "Calendar permission is denied, the user has checked the Don't ask again."
                )
                // Kind 3 names the calendar permission.
                PermissionUtil.showRequestPermissionDialog(
                    activity, arrayOf(activity.getString(
                        R.string.permissions_required_calendar
                    )), 0, null
                )
            }
            4 -> {
                val activity = activity
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MyGalneLiaUtil", "requestPermissionResult"),
                    "MY_BUSINESS_WIDGET",
                    "Read external storage permission is denied, the user has checked the Don't ask again."
                )
                // Kinds 4 through 7 show the same dialog, with the label from
                // getStoragePermissionLabel rather than a fixed string resource; only their log
                // tags differ.
                PermissionUtil.showRequestPermissionDialog(activity, arrayOf(
                    PermissionUtil.getStoragePermissionLabel(
                        activity
                    )
                ), 0, null)
            }
            5 -> {
                val activity = activity
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MyGalneLiaUtil", "selectAudio"),
                    "MY_BUSINESS_WIDGET",
                    "Read external storage permission is denied, the user has checked the Don't ask again."
                )
                PermissionUtil.showRequestPermissionDialog(activity, arrayOf(
                    PermissionUtil.getStoragePermissionLabel(
                        activity
                    )
                ), 0, null)
            }
            6 -> {
                val activity = activity
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MyGalneLiaUtil", "openGalleryAfterStoragePermissionCheck"),
                    "MY_BUSINESS_WIDGET",
                    "Read external storage permission is denied, the user has checked the Don't ask again."
                )
                PermissionUtil.showRequestPermissionDialog(
                    activity, arrayOf(
                        PermissionUtil.getStoragePermissionLabel(
                            activity
                        )
                    ), 0, null
                )
            }
            7 -> {
                val activity = activity
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MyGalneLiaUtil", "openVideoGalleryAfterStoragePermissionCheck"),
                    "MY_BUSINESS_WIDGET",
                    "Read external storage permission is denied, the user has checked the Don't ask again."
                )
                PermissionUtil.showRequestPermissionDialog(
                    activity, arrayOf(
                        PermissionUtil.getStoragePermissionLabel(
                            activity
                        )
                    ), 0, null
                )
            }
            // Kind 8 shows no dialog and logs nothing.
            8 -> (value as BaseWidget).attachActivity(activity)
            9 -> {
                val activity = activity
                STWLoggerHelper.LOGGER.d(
                    Pair.create("BarcodeWidget", "requestPermissionResult"),
                    "MY_BUSINESSWIDGET",
                    "access to the camera is denied, the user has checked the Don't ask again."
                )
                // Kinds 9 and 12 show the same camera dialog as kind 1, logged under the barcode
                // and QR code widget tags.
                PermissionUtil.showRequestPermissionDialog(activity, arrayOf(activity.getString(
                    R.string.permissions_required_camera
                )), 0, null)
            }
            10 -> {
                val activity = activity
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ContactWidget", "requestPermissionResult"),
                    "MY_BUSINESSWIDGET",
                    "access to the phone contact is denied, the user has checked the Don't ask again."
                )
                // Kind 10 names the phone permission for contact access.
                PermissionUtil.showRequestPermissionDialog(activity, arrayOf(activity.getString(
                    R.string.permissions_required_phone
                )), 0, null)
            }
            // Behaves exactly like kind 8.
            11 -> (value as BaseWidget).attachActivity(activity)
            12 -> {
                val activity = activity
                STWLoggerHelper.LOGGER.d(
                    Pair.create("QRCodeWidget", "requestPermissionResult"),
                    "MY_BUSINESSWIDGET",
                    "access to the camera is denied, the user has checked the Don't ask again."
                )
                PermissionUtil.showRequestPermissionDialog(activity, arrayOf(activity.getString(
                    R.string.permissions_required_camera
                )), 0, null)
            }
            else -> {
                val activity = activity
                STWLoggerHelper.LOGGER.d(
                    Pair.create("StartStopWidget", "requestLocationPermission"),
                    "MY_BUSINESSWIDGET",
                    "access to the location is denied, the user has checked the Don't ask again."
                )
                // Kinds 13 and above, and negative kinds, reach this location dialog.
                PermissionUtil.showRequestPermissionDialog(
                    activity,
                    arrayOf(activity.getString(R.string.permissions_required_location)),
                    0,
                    null
                )
            }
        }
        // Unit is returned explicitly because the declared return type is Any?.
        return Unit
    }
}
