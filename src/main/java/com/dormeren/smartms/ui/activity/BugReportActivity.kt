/*
 * Runs a bug-report screen where the user attaches up to three images and sends the report. A tap
 * on the upload button opens the picker, asking for storage permission first below Android Q. Each
 * picked Uri goes through handlePickedUris to STWAttachmentManager, which reports back through
 * onComplete or onError, and a finished attachment is handed to the view model. The grid is filled
 * only from the view model's attachment flow. Selection mode, selected items and the item list
 * live in uploadFileAdapter and are shared by the long-click, menu, title and back-press code.
 */
package com.dormeren.smartms.ui.activity

import androidx.core.content.ContextCompat
import androidx.appcompat.content.res.AppCompatResources
import com.dormeren.smartms.R

import Al.BugReportViewModel
import app.emergency.EmergencyBuilder
import app.emergency.EmergencyBuilderImpl
import app.util.CommonUtil
import app.util.FileUtil
import app.util.StringUtils
import app.media.MimeTypes
import app.callbacks.BugReportClickListener
import databinding.ActivityBugReportBinding
import app.dialog.ProgressDialogs
import app.imageloader.ImageRequestConverter
import app.imagerequest.ImageLoadRequest
import imagescale.ScaleMode
import app.attachment2.AttachmentAdapter
import events.MainEvent
import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.CheckBox
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.emergency.view.EmergencyHeaderBar
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import coil.request.Disposable
import kotlinx.coroutines.launch
import java.util.ArrayList

/**
 * Implements IAttachmentLoaderCallback so it can pass itself to the attachment manager's load
 * calls and get each result in onComplete or onError.
 */
class BugReportActivity : BaseActivity(), IAttachmentLoaderCallback {

    /**
     * The attachment list shown in the grid comes from this view model's flow, collected in
     * onCreate.
     */
    val viewModel: BugReportViewModel by viewModels()

    lateinit var binding: ActivityBugReportBinding
    /**
     * Held so that onDestroy can dispose the logo load if it is still running.
     */
    var appLogoRequest: Disposable? = null
    lateinit var uploadFileAdapter: AttachmentAdapter
    /**
     * These three menu references are set only in onCreateOptionsMenu and stay null until then,
     * which is why every use goes through ?.
     */
    var selectAllCheckBox: CheckBox? = null
    var selectAllItem: MenuItem? = null
    var deleteItem: MenuItem? = null

    /**
     * Reads only the single Uri in intent.data and wraps it in a one-element list. A cancelled
     * pick, a missing intent or a missing Uri ends the handler with no feedback.
     */
    val pickAttachmentLauncher = registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->

        if (result.resultCode != Activity.RESULT_OK) {
            return@registerForActivityResult
        }
        val intent = result.data ?: return@registerForActivityResult

        val uri = intent.data ?: return@registerForActivityResult
        val uriList = listOf(uri)
        handlePickedUris(uriList)


    }

    /**
     * From this launcher, the picker opens only when the permission is granted. A refusal shows a toast and nothing
     * else.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                openFilePicker()
            } else {
                Toast.makeText(
                    this,
                    R.string.blank_report_permission_required,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    /**
     * Enabled from the start, so the system back gesture takes the same two-stage path as the
     * toolbar navigation button.
     */
    val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBackPress()
        }
    }


    override fun getActivityType(): Int = 62

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBugReportBinding.inflate(layoutInflater)
        setContentView(binding.root)


            // The logo is requested only when the account manager returns a non-null resource;
            // otherwise appLogoIcon keeps its layout content.
            STWAccountManager.getInstance().defaultResources("big_logo")?.let { logoUri ->
                val req = ImageLoadRequest(
                    context = this,
                    target = binding.appLogoIcon,
                    data = logoUri,
                    scaleMode = ScaleMode.FIT,
                    allowHardware = true
                )
                appLogoRequest = ImageRequestConverter.instance.toRequest(req)
            }


        val app = STWAccountManagerKt.getAppName(this, getString(R.string.app_name))
        val blank_report = getString(R.string.blank_report)

        binding.toolbar.title = blank_report
        setSupportActionBar(binding.toolbar)

        binding.appNameText.text = app

        val icon = AppCompatResources.getDrawable(this, R.drawable.bug_report_recipient_name_icon)

        // The up indicator is replaced with the custom icon, and its clicks are handled by the
        // navigation listener set below.
        supportActionBar?.let { actionBar ->

            actionBar.setHomeAsUpIndicator(icon)

            actionBar.setDisplayHomeAsUpEnabled(true)

            actionBar.show()
        }

        initEmergency()


        // Three columns, and the fourth argument reverses the layout, so items are laid out from
        // the bottom of the grid.
        val layoutManager = GridLayoutManager(this@BugReportActivity, 3, RecyclerView.VERTICAL, true)
        binding.recyclerView.layoutManager = layoutManager

        // The adapter hands positions back untyped, so both lambdas cast them to Int before
        // dispatching.
        uploadFileAdapter = AttachmentAdapter(this, { onAttachmentClick(it as Int) }, { onAttachmentLongClick(it as Int) })
        // This limit is also the maximum count passed to the picker and the bound checked by
        // canFit, while the "too many" toast in handlePickedUris hard-codes "3", so the two must
        // be kept equal.
        uploadFileAdapter.limit = 3
        uploadFileAdapter.loadingMore = true
        binding.recyclerView.adapter = uploadFileAdapter

        binding.toolbar.setNavigationOnClickListener { handleBackPress() }

        // From Android Q on, the picker opens directly; below Q, WRITE_EXTERNAL_STORAGE is
        // requested first and permissionLauncher opens the picker only if it is granted.
        binding.uploadButton.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                openFilePicker()
            } else {
                permissionLauncher.launch(permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        binding.sendButton.setOnClickListener(BugReportClickListener(this, 1))

        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED. It is cancelled on stop
            // and restarted on the next start, so each restart gets the flow's current list.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("BugReportActivity", "flows"),
                        "APPLICATION",
                        "startObservePagedData"
                    )
                    // Each emission replaces the adapter's whole list, and the title is then
                    // recounted, since the selection count may have changed.
                    viewModel.attachmentListFlow.collect { files ->
                        uploadFileAdapter.replaceAttachments(files)
                        updateToolbarTitle()
                    }
                }

            }
        }

    }

    /**
     * Back works in two stages: in selection mode it only leaves that mode, resets the title and
     * rebuilds the menu so onPrepareOptionsMenu hides the delete and select-all items; only
     * outside selection mode does it hide the keyboard and finish.
     */
    fun handleBackPress() {
        val selectMode = uploadFileAdapter.selectionMode
        STWLoggerHelper.LOGGER.w(
            Pair.create("BugReportActivity", "handleOnBackPressedAction"),
            "APPLICATION", "isSelectMode = $selectMode"
        )
        if (selectMode) {
            uploadFileAdapter.setSelectionMode(-1, false)
            binding.toolbar.setTitle(R.string.blank_report)
            invalidateOptionsMenu()
        } else {
            CommonUtil.hideKeyboard(this)
            finish()
        }
    }

    /**
     * The capacity check is all-or-nothing: if the whole batch does not fit, nothing is loaded and
     * only the limit toast is shown. Each image load shows a non-cancelable progress dialog, which
     * onComplete or onError dismisses.
     */
    fun handlePickedUris(uris: List<Uri>) {
        if (uris.isNotEmpty()) {
            if (uploadFileAdapter.canFit(uris.size)) {
                for (uri in uris) {
                    var type: String? = contentResolver.getType(uri)
                    // fall back to the file extension when the resolver gives no MIME type
                    if (StringUtils.isEmpty(type)) {
                        val fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                        if (!StringUtils.isEmpty(fileExtensionFromUrl)) {
                            type = MimeTypes.getMimeTypeFromExtension(fileExtensionFromUrl)
                        }
                    }
                    val logger = STWLoggerHelper.LOGGER
                    logger.d(
                        Pair.create("BugReportActivity", "pickAttachmentLauncher"),
                        "APPLICATION", "attachment type = $type"
                    )
                    // The attachment manager's load calls take an Intent, so a bare one is built
                    // carrying just this Uri.
                    val intent = Intent()
                    intent.data = uri
                    // GIF is tested before the general image branch because "image/gif" also
                    // starts with "image/" and would otherwise be loaded as a still image.
                    if (type != null && type.startsWith("image/gif")) {
                        ProgressDialogs.show(this, null, null, false)
                        STWAttachmentManager.getInstance().loadGIFAttachment(this, intent, this)
                        continue
                    }
                    if (type != null && type.startsWith("image/")) {
                        ProgressDialogs.show(this, null, null, false)
                        STWAttachmentManager.getInstance().loadImageAttachment(this, intent, null, false, this)
                        continue
                    }
                    // Any type that is not an image, such as "application/pdf" or a null type with
                    // no known extension, reaches this warning and is skipped without a toast.
                    logger.w(
                        Pair.create("BugReportActivity", "onActivityResult"),
                        "ATTACHMENT", "MIME type $type for pickAttachmentLauncher is not supported"
                    )
                }
            } else {
                Toast.makeText(this, getString(R.string.blank_report_attachments_limit, "3"), Toast.LENGTH_SHORT).show()
            }
        }
    }


    private fun openFilePicker() {
        val mimeTypes = arrayOf(
            Constants.MIME_TYPE_PHOTO,
            Constants.MIME_TYPE_VIDEO,
            Constants.MIME_TYPE_PDF
        )

        // The adapter's limit is passed as the maximum number of items the picker may return.
        MediaPick.choosePhotoFromGallery(
            this,
            uploadFileAdapter.limit,
            pickAttachmentLauncher,
            mimeTypes
        )
    }

    /**
     * Clears the container before adding a new EmergencyHeaderBar, so calling this again does not
     * stack bars. The !! throws if the layout has no emergency_bar_container.
     */
    private fun initEmergency() {
        val emergencyBarContainer: ViewGroup = findViewById(R.id.emergency_bar_container)!!
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilderImpl", "buildEmergencyCallButton"),
            "EMERGENCY", "init build emergency for the stwUI header bar"
        )
        val emergencyHeaderBar = EmergencyHeaderBar(this)
        emergencyBarContainer.removeAllViews()
        emergencyBarContainer.addView(emergencyHeaderBar)

        val emergencyBuilder: EmergencyBuilder = EmergencyBuilderImpl()
        emergencyBuilder.build(this, emergencyHeaderBar)
        // Stored in the emergencyBuilder property this class inherits.
        this.emergencyBuilder = emergencyBuilder
        // The builder's action handler is cast back to the header bar so that its centre view and
        // background can be restyled after build.
        val headerBar = (emergencyBuilder as EmergencyBuilderImpl).actionHandler as EmergencyHeaderBar?
        headerBar?.findViewById<View>(R.id.header_bar_emergency_center_view)
            ?.setBackgroundResource(R.drawable.header_bar_emergency_center_drawable)

        headerBar?.setBackgroundColor(ContextCompat.getColor(this, R.color.activity_background))

    }

    /**
     * The toolbar and root layout are the views returned to the base class for side padding.
     */
    override fun sidePaddingViews(): List<View> {
        return listOf(binding.toolbar, binding.layout)
    }

    override fun onDestroy() {
        appLogoRequest?.dispose()
        super.onDestroy()
    }

    override fun shouldApplyBottomPadding(): Boolean = false
    /**
     * Only the bottom inset is applied, and the layout's existing left, top and right padding is
     * kept. The other three arguments are ignored.
     */
    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        binding.layout.setPadding(binding.layout.paddingLeft, binding.layout.paddingTop, binding.layout.paddingRight, bottom)
    }


    /**
     * In selection mode the title is the plural count, for example the "number_items_selected"
     * string for 2 when two items are selected. The same count enables delete only when above
     * zero, so with 0 selected delete is disabled.
     */
    fun updateToolbarTitle() {
        val title = if (uploadFileAdapter.selectionMode) {
            val selectedItemsCount = uploadFileAdapter.selectedItems.size
            resources.getQuantityString(R.plurals.number_items_selected, selectedItemsCount, selectedItemsCount).also {
                deleteItem?.isEnabled = selectedItemsCount > 0
            }
        } else {
            getString(R.string.blank_report)
        }

        binding.toolbar.title = title
    }


    /**
     * In selection mode a tap only refreshes the title count. Outside it, the tapped attachment's
     * file name is shown in a toast.
     */
    private fun onAttachmentClick(position: Int) {
        if (uploadFileAdapter.selectionMode) {
            updateToolbarTitle()
        } else {
            val attachment = uploadFileAdapter.items[position] as BaseAttachment
            Toast.makeText(this, attachment.fileName, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * A long press enters selection mode at that position, and the menu is rebuilt so delete and
     * select-all become visible.
     */
    private fun onAttachmentLongClick(position: Int) {
        uploadFileAdapter.setSelectionMode(position, true)

        updateToolbarTitle()
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.run {
            menuInflater.inflate(R.menu.menu_multi_delete, this)
            deleteItem = findItem(R.id.item_delete)
            selectAllItem = findItem(R.id.item_select_all)

            // The select-all item's action view is a CheckBox, and it is set from areAllSelected
            // each time the menu is rebuilt.
            selectAllCheckBox = selectAllItem?.actionView as CheckBox?
            selectAllCheckBox?.isChecked = uploadFileAdapter.areAllSelected()

            // A click on the action view does not reach onOptionsItemSelected on its own, so it is
            // forwarded there with the select-all item.
            selectAllItem?.let { selectAllDummyItem -> selectAllCheckBox?.setOnClickListener { onOptionsItemSelected(selectAllDummyItem) } }

        }
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (R.id.item_select_all == itemId) {
            // The checkbox has already toggled when this runs, so isChecked is the new state, and
            // a missing checkbox counts as unchecked.
            val checkBox = item.actionView as CheckBox?
            val isNowChecked = checkBox != null && checkBox.isChecked
            val data = uploadFileAdapter.items
            // With no items, or outside selection mode, the selection is left unchanged, but the
            // delete enabled state and the title are still updated below.
            if (!data.isEmpty() && uploadFileAdapter.selectionMode) {
                val selectedItemPaths = uploadFileAdapter.selectedItems
                selectedItemPaths.clear()
                if (isNowChecked) {
                    selectedItemPaths.addAll(data)
                }
                uploadFileAdapter.notifyDataSetChanged()
            }
            deleteItem?.isEnabled = isNowChecked
            updateToolbarTitle()
        } else if (R.id.item_delete == item.itemId) {
            if (uploadFileAdapter.selectionMode) {

                STWLoggerHelper.LOGGER.d(
                    Pair.create("AttachmentGridRecyclerAdapter", "deleteAllFileAttachments"),
                    "MY_BUSINESSWIDGET", uploadFileAdapter.selectedItems.size.toString() + "attachments will be deleted"
                )

                // Created lazily, so if nothing is selected it stays null and the file and view
                // model steps below are skipped.
                var toDeleteList: ArrayList<String?>? = null
                // Selected entries are removed from items while holding the items list's lock.
                // Each path is collected first, and each selected entry is cast to BaseAttachment.
                synchronized(uploadFileAdapter.items) {
                val iterator = uploadFileAdapter.selectedItems.iterator()
                while (iterator.hasNext()) {
                    val fileItem = iterator.next()

                    if (toDeleteList == null) {
                        toDeleteList = ArrayList()
                    }
                    toDeleteList!!.add((fileItem as BaseAttachment).attachmentPath)
                    uploadFileAdapter.items.remove(fileItem)
                }
                uploadFileAdapter.selectedItems.clear()
                uploadFileAdapter.notifyDataSetChanged()
            }

                // Files are removed from disk first, and then the same path list is passed to the
                // view model.
                toDeleteList?.let {
                    // Delete files
                    for (path in it) {
                        FileUtil.deleteFileIfExists(path)
                    }

                    viewModel.removeAttachments(it)

                }

                // Final UI updates
                binding.toolbar.setTitle(R.string.blank_report)
                // Selection mode ends only when no items remain; otherwise it stays on with an
                // empty selection.
                if (uploadFileAdapter.items.size == 0) {
                    uploadFileAdapter.setSelectionMode(-1, false)
                }

                invalidateOptionsMenu()
            }
        }


        return super.onOptionsItemSelected(item)
    }


    /**
     * Runs after each invalidateOptionsMenu call. Delete and select-all are shown only in
     * selection mode, and delete is enabled only while at least one item is selected.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        selectAllItem?.isVisible = uploadFileAdapter.selectionMode
        deleteItem?.isVisible = uploadFileAdapter.selectionMode
        deleteItem?.isEnabled = uploadFileAdapter.selectedItems.size > 0
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Main events are received but ignored on this screen.
     */
    override fun onMainEventReceived(event: MainEvent) {
    }

    /**
     * Dismisses the dialog shown in handlePickedUris. An attachment with a null path is logged and
     * dropped. Otherwise it is only passed to the view model, and the grid changes only when
     * attachmentListFlow emits.
     */
    override fun onComplete(attachment: BaseAttachment) {
        ProgressDialogs.dismiss(this)

        if (attachment.attachmentPath == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("BugReportActivity", "onSetAttachment"), "APPLICATION", "AttachmentPath is empty"
            )
            return
        }

        STWLoggerHelper.LOGGER.w(
            Pair.create("BugReportActivity", "onSetAttachment"), "APPLICATION", "AttachmentPath is added with success"
        )

        viewModel.uploadAttachment(attachment)
    }




    /**
     * Dismisses the progress dialog, logs the failure and tells the user with a short toast.
     * Nothing is added to the list.
     */
    override fun onError(messagingError: MessagingError) {
        ProgressDialogs.dismiss(this)
        STWLoggerHelper.LOGGER.e(
            Pair.create("BugReportActivity", "onAttachmentLoadingError"),
            "APPLICATION",
            "Attachment error : the selected file appears to be unsupported or corrupted"
        )
        Toast.makeText(this, R.string.blank_report_attachments_error, Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val ZERO_CODE: Int = 0
    }
}
