package app.contact.ui

import android.Manifest
import android.os.Build
import android.util.Pair
import android.view.View
import app.contacts4.ContactHelper
import app.util.CommonUtil
import app.util.PermissionUtil2
import com.dormeren.smartms.contact.activity.ContactSelectedActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Handles the click actions of ContactSelectedActivity, chosen by mode.
 */
class ContactSelectedClickAction(private val mode:Int, private val activity: ContactSelectedActivity) : (() -> Any) {
    companion object {
        private const val TAG = "ContactSelectedActivityKt"
        private const val LOG_TAG_UI = "CONTACT"
    }
    /**
     * Mode 0 finishes, requests permission or shows a dialog; other modes change only the search
     * or container views.
     */
    override fun invoke(): Any {
        return when(mode){
            // Complete button click
            0 -> {
                // Hide keyboard first so UI is stable before proceeding
                CommonUtil.hideKeyboard(activity)
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "Complete button clicked"), LOG_TAG_UI, "initEvent")
                // If we came from external share flow, we may need extra checks
                if (activity.fromExternal) {
                    // mediaType of the shared media (can be null)
                    val mediaType = activity.externalShareMediaType
                    // Only handle storage permission on API < 29 when sharing media
                    if (mediaType != null && mediaType.isNotEmpty() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Check if we already have READ_EXTERNAL_STORAGE
                        val storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE
                        // Storage permission is checked only for external shares with a non-empty
                        // media type on API levels below 29.
                        if (PermissionUtil2.hasAllPermissions(activity, listOf(storagePermission))) {
                            // Permission granted: proceed to send result
                            activity.finishWithSelection()
                            // Early returns keep finishWithSelection at the end of the branch from
                            // running a second time.
                            return Unit
                        } else {
                            // Permission denied: check if we should show rationale
                            if (activity.shouldShowRequestPermissionRationale(storagePermission)) {
                                // When a rationale is due the system request is launched directly;
                                // otherwise the app's own dialog asks for it.
                                activity.activityResultLauncher.launch(storagePermission)
                            } else {
                                // Otherwise show the permission request dialog
                                val permissionLabel =
                                    PermissionUtil2.getStoragePermissionLabel(activity)
                                PermissionUtil2.showRequestPermissionDialog(
                                    activity,
                                    arrayOf(permissionLabel), 0,
                                    ContactHelper()
                                )
                            }
                            // Without permission the selection is not returned here; finishing
                            // waits for the permission flow.
                            return Unit
                        }
                    }
                }
                // No permission needed or not from external share: finish with result
                activity.finishWithSelection()
            }

            // Search icon click: opens the search view
            1 -> {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "Search button clicked"), LOG_TAG_UI, "initEvent")
                activity.displaySearchView()
            }

            2 -> {
                // Show the remote contacts container
                activity.binding.content.remoteContactsContainer.visibility = View.VISIBLE
                Unit
            }

            else -> {
                // Toggle the search buttons depending on the current search text
                if (activity.viewModel.searchText.value.isEmpty()) {
                    // Search text is empty: hide the clear button, show the search icon
                    activity.binding.content.clearSearchButton.visibility = View.GONE
                    activity.binding.content.searchIcon.visibility = View.VISIBLE
                } else {
                    // Search text has content: show the clear button, hide the search icon
                    activity.binding.content.clearSearchButton.visibility = View.VISIBLE
                    activity.binding.content.searchIcon.visibility = View.GONE
                }
                Unit

            }
        }

    }
}
