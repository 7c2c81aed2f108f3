/*
 * Renders a form field that holds a grid of file attachments and lets the user open existing ones
 * or add new ones of the kind the form item allows. createViews builds a two-column RecyclerView
 * and a bottom-sheet picker. setDefaultColors attaches a FileAttachmentAdapter to that list, and
 * setupViews sizes the table row from the adapter, so these steps need that order. Taps and long
 * taps come back from the adapter through the ItemClickListener callbacks. They either open an
 * attachment, show an options dialog, or start the picker for the item's sub type, with results
 * going to handlers keyed by the item's uuid. saveAttachment takes a picked attachment, gives it a
 * generated file name and stores it on the UploadFileItem.
 */
package form.widget

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.galnelia.DialogOptionClickListener
import app.galnelia.FilePickerUtil
import app.galnelia.MyGalneLiaUtil
import app.galnelia.PermissionDeniedHandler
import app.galnelia.PermissionGrantedHandler
import app.galnelia.VideoSourceClickListener
import app.call.dispatch.CallbackDispatcher
import androidx.appcompat.app.AppCompatActivity
import app.dialog.DismissAwareDialog
import app.dispatch3.DialogClickListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import dialogs.DialogHelper
import app.dialog.ProgressDialogs
import app.util.ActionRunner
import app.util.IntentUtil
import app.util.CommonUtil
import app.util.DeviceCompatibility
import app.util.FileUtil
import app.util.PermissionChecker
import app.util.PermissionUtil2
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FileDataItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UploadFileItem
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment
import com.dormeren.smartms.lib.core.data.item.LocationAttachment
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.mybusiness.form.widget.file.FilePickerView
import com.dormeren.smartms.ui.activity.CalendarViewActivity
import com.dormeren.smartms.ui.activity.VCardSearchActivity
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import file.picker.FileAttachmentAdapter
import file.picker.FileThumbnailBinder
import file.picker.ItemClickListener
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * Form widget for an UploadFileItem. The item's displayMode, maxFiles, subType and columnSpan
 * decide how the grid behaves. The widget registers itself as the adapter's click listener, so
 * both tap paths are reached through onClick and onItemLongClick.
 */
class UploadFileWidget(context: Context, itemUpload: UploadFileItem) : BaseWidget(context, itemUpload), ItemClickListener {

    /**
     * Bottom sheet built in createViews. It is shown only for the ANY sub type, and every pick
     * method dismisses it first so the sheet closes when the choice came from it.
     */
    lateinit var mFilePickerDialog: BottomSheetDialog
    /**
     * Created in createViews. It must exist before setDefaultColors assigns the adapter to it, or
     * the lateinit access throws.
     */
    lateinit var mRecyclerView: RecyclerView
    /**
     * Created in setDefaultColors. setupViews, onClick, onItemLongClick and onDisplayModeChanged
     * all read it, so none of them may run before that step.
     */
    lateinit var mFilesAdapter: FileAttachmentAdapter
    /**
     * Holds the most recent progress dialog. It is null until showProgressDialog first runs.
     */
    var progressDialog: DismissAwareDialog? = null

    /**
     * Dismisses with the state-loss-tolerant call, so it can run even after the host's state may
     * have been saved. It does nothing when no dialog was ever shown.
     */
    fun dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog!!.dismissAllowingStateLoss()
        }
    }

    /**
     * Dismisses any earlier dialog before replacing the reference, so a previous dialog is not
     * left open and unreachable.
     */
    fun showProgressDialog() {
        dismissProgressDialog()
        progressDialog = ProgressDialogs.show(activity, PROGRESS_DIALOG_TAG)
    }

    /**
     * Handle long click on an attachment from [FileAttachmentAdapter]
     */
    override fun onItemLongClick(i: Int) {
        // Nothing happens in display mode 3. Otherwise an options dialog opens only in mode 1, and
        // only for a position that holds a real attachment. For example, with itemCount 3 and the
        // maximum not reached, positions 0 and 1 open options, while position 2 is the add icon
        // and is ignored.
        val item = item as UploadFileItem
        if (item.displayMode != 3) {
            // The trailing "add" icon only counts as an attachment once the maximum is reached
            if ((i != mFilesAdapter.itemCount - 1 || mFilesAdapter.isTotalReached()) && item.displayMode == 1) {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onLongClickUploadFile"), LOG_CATEGORY, "icon attachment long clicked")

                val fileDataItem = mFilesAdapter.getItem(i)

                val context = context
                val modes = context.resources.getStringArray(R.array.modes)

                DialogHelper.showOptionsDialog(context, context.getString(R.string.application_options),
                        ArrayList(listOf(*modes)), DialogClickListener(5, this, fileDataItem), null)
                return
            }
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onLongClickUploadFile"), LOG_CATEGORY, "icon add attachment long clicked: no need to do anything")
        }
    }

    /**
     * Delegates straight to the form item, which owns the attachment list.
     */
    override fun extractData2(): Any? {
        return (item as UploadFileItem).extractData()
    }

    /**
     * A null or empty string only logs a warning and leaves the item's current attachments
     * unchanged.
     */
    override fun setWidgetData(data: String?) {
        if (data.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "setWidgetData"), LOG_CATEGORY, "No data for this widget.")
        } else {
            item.parseData(data)
        }
    }

    override fun createViews() {
        // The grid uses RECYCLER_VIEW_COLUMN_COUNT (2) columns. Removing the item animator stops
        // change animations when the adapter is refreshed.
        val recyclerView = RecyclerView(context)
        recyclerView.textDirection = View.TEXT_DIRECTION_LOCALE
        recyclerView.layoutManager = GridLayoutManager(context, RECYCLER_VIEW_COLUMN_COUNT)
        recyclerView.itemAnimator = null
        this.mRecyclerView = recyclerView

        val dialog = BottomSheetDialog(context)
        val view = FilePickerView(context)
        view.setOnClickListener(this@UploadFileWidget)
        // Open the picker sheet fully expanded
        dialog.behavior.state = 3
        dialog.setContentView(view)
        mFilePickerDialog = dialog

    }

    /**
     * The row height is fixed from the adapter's total height at this moment, and the row spans
     * the item's columnSpan starting at column 0.
     */
    override fun setupViews() {
        val params = TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT)
        params.height = mFilesAdapter.getTotalHeight(context)
        params.span = (item as UploadFileItem).columnSpan
        params.column = 0
        val row = tableRow
        row.addView(mRecyclerView, params)
        rows.add(row)
    }

    /**
     * Builds a 100 by 100 pixel thumbnail of the first attached file, centred with 5 pixel
     * padding. With no files the image view stays empty.
     */
    override fun createPreview(): View {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val thumbnailSizePx = 100

        // Bind the first attached file as preview
        val fileDataList = (item as UploadFileItem).fileDataList
        if (!fileDataList.isEmpty()) {
            val fileDataItem = fileDataList[0]
            val fileNameView = CustomFontTextView(context)
            val fileExtensionView = CustomFontTextView(context)
            FileThumbnailBinder.bindFileItem(imageView, fileNameView, fileExtensionView, fileDataItem)
        }
        imageView.setLayoutParams(LinearLayout.LayoutParams(thumbnailSizePx, thumbnailSizePx))

        val layout = LinearLayout(context)
        layout.gravity = Gravity.CENTER
        layout.setPadding(5, 5, 5, 5)
        layout.addView(imageView)

        return layout
    }

    /**
     * Runs after createViews because it assigns the adapter to mRecyclerView. It limits the
     * adapter to RECYCLER_VIEW_ROW_COUNT (1) line, passes displayMode as the empty state, and sets
     * maxFiles as the total the adapter compares against when deciding whether the trailing slot
     * is the add icon.
     */
    override fun setDefaultColors() {
        mFilesAdapter = FileAttachmentAdapter(context)
        mFilesAdapter.clickListener = this
        mFilesAdapter.maxLines = RECYCLER_VIEW_ROW_COUNT
        val item = item as UploadFileItem
        mFilesAdapter.emptyState = item.displayMode
        mFilesAdapter.totalCount = item.maxFiles
        mRecyclerView.adapter = mFilesAdapter
    }

    /**
     * The LifecycleCollector is collected only when the host is an AppCompatActivity, so its
     * lifecycleScope cancels the collection when the activity is destroyed. Any other host gets no
     * collector.
     */
    override fun attachEvents() {
        (activity as? AppCompatActivity)?.let { activity ->
            activity.lifecycleScope.launch { LifecycleCollector(activity, this@UploadFileWidget).collect() }
        }
    }

    /**
     * Does nothing in mode 3, or in mode 2 when the adapter has no items. In mode 2 every position
     * opens its attachment. In other modes, a position before the last one, or the last one once
     * the total is reached, opens an attachment, and the trailing add icon starts the picker for
     * the item's sub type. processId must be non-null here, or the non-null assertion throws.
     */
    override fun onClick(i: Int) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onClickIconUploadFile"), LOG_CATEGORY, "click on Item GridView")
        val uploadFileItem = item as UploadFileItem
        if (uploadFileItem.displayMode != 3 &&
                (uploadFileItem.displayMode != 2 || mFilesAdapter.items.size != 0)) {
            if (uploadFileItem.displayMode == 2 || i < mFilesAdapter.itemCount - 1 || i == mFilesAdapter.itemCount - 1 && mFilesAdapter.isTotalReached()) {
                val fileDataItem = mFilesAdapter.getItem(i)
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onClickIconUploadFile"), LOG_CATEGORY, "mode display open attachment ")
                MyGalneLiaUtil.openAttachment(context, processId!!, fileDataItem)
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onClickIconUploadFile"), LOG_CATEGORY, "icon add attachment clicked")

                val subType = uploadFileItem.subType

                // Only the ANY sub type goes through the bottom sheet. Every other sub type calls
                // its pick method or picker directly, and an unmatched sub type does nothing.
                if (subType == UploadFileItem.FileSubType.ANY.type) {
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onClickIconUploadFile"), LOG_CATEGORY, " SUB_TYPE_ANY ")
                    mFilePickerDialog.show()
                } else if (subType == UploadFileItem.FileSubType.IMAGE.type) {
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onClickIconUploadFile"), LOG_CATEGORY, " SUB_TYPE_IMAGE ")
                    pickImage()
                } else if (subType == UploadFileItem.FileSubType.VIDEO.type) {
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onClickIconUploadFile"), LOG_CATEGORY, " SUB_TYPE_VIDEO ")
                    pickVideo()
                } else if (subType == UploadFileItem.FileSubType.AUDIO.type) {
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onClickIconUploadFile"), LOG_CATEGORY, " SUB_TYPE_AUDIO ")
                    val currentActivity = activity!!
                    val uuid = item.uuid
                    val handler = AttachmentResultHandler(this, 0)
                    // On Android Q and later the audio picker opens without a storage permission
                    // check. On older versions READ_EXTERNAL_STORAGE is checked first, and if it
                    // is missing a permission launcher registered under the item's uuid is started
                    // instead. The early returns stop the picker from also opening on the same
                    // tap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        FilePickerUtil.openAudioPicker(currentActivity, uuid, handler)
                        return
                    }
                    if (!PermissionChecker.checkPermission(currentActivity, "android.permission.READ_EXTERNAL_STORAGE")) {
                        STWLoggerHelper.LOGGER.i(Pair.create("MyGalneLiaUtil", "selectAudio"), "MY_BUSINESS_WIDGET",
                                "Read external storage permission not granted")
                        STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "selectAudio"), "MY_BUSINESS_WIDGET",
                                "Request read external storage for marshmallow device")
                        val launcher = PermissionUtil2.requestPermission(currentActivity, uuid,
                                PermissionGrantedHandler(2, currentActivity, uuid, handler),
                                PermissionDeniedHandler(currentActivity, 5), ActionRunner(18))
                        // The launcher is nullable, so when none is returned no request is made
                        // and the tap has no visible effect.
                        launcher?.launch(arrayOf("android.permission.READ_EXTERNAL_STORAGE"))
                        return
                    }
                    FilePickerUtil.openAudioPicker(currentActivity, uuid, handler)
                } else if (subType == UploadFileItem.FileSubType.DOCUMENTS.type) {
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onClickIconUploadFile"), LOG_CATEGORY, " SUB_TYPE_DOCUMENTS ")
                    pickDocument()
                } else if (subType == UploadFileItem.FileSubType.LOCATION.type) {
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onClickIconUploadFile"), LOG_CATEGORY, " SUB_TYPE_LOCATION ")
                    pickLocation()
                } else if (subType == UploadFileItem.FileSubType.CALENDAR.type) {
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onClickIconUploadFile"), LOG_CATEGORY, " SUB_TYPE_CALENDAR ")
                    pickCalendarEvent()
                } else if (subType == UploadFileItem.FileSubType.CONTACT.type) {
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onClickIconUploadFile"), LOG_CATEGORY, " SUB_TYPE_CONTACT ")
                    pickContact()
                }
            }
        }
    }

    /**
     * Dismisses the sheet and hands off to the location chooser, with a result handler bound to
     * this widget.
     */
    fun pickLocation() {
        mFilePickerDialog.dismiss()
        MyGalneLiaUtil.openLocationChooser(activity!!, item.uuid, AttachmentResultHandler(this, 6), true)
    }

    /**
     * Without READ_CALENDAR, only a permission request is launched, and the granted handler is
     * given the same uuid and result handler. With the permission, CalendarViewActivity starts
     * through an activity-result launcher registered under the item's uuid.
     */
    fun pickCalendarEvent() {
        mFilePickerDialog.dismiss()
        val currentActivity = activity!!
        val uuid = item.uuid
        val handler = AttachmentResultHandler(this, 4)
        if (!PermissionChecker.checkPermission(currentActivity, "android.permission.READ_CALENDAR")) {
            STWLoggerHelper.LOGGER.i(Pair.create("MyGalneLiaUtil", "selectEvent"), LOG_CATEGORY,
                    "Button Calendar permission not granted")
            STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "selectEvent"), LOG_CATEGORY,
                    "Request calendar permission for marshmallow device")
            val launcher = PermissionUtil2.requestPermission(currentActivity, uuid,
                    PermissionGrantedHandler(1, currentActivity, uuid, handler),
                    PermissionDeniedHandler(currentActivity, 3), ActionRunner(16))
            launcher?.launch(arrayOf("android.permission.READ_CALENDAR"))
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create("MyGalneLiaUtil", "selectEvent"), LOG_CATEGORY,
                    "Start CalendarViewActivity")
            val intent = Intent(currentActivity, CalendarViewActivity::class.java)
            val launcher = IntentUtil.registerActivityResultLauncher(currentActivity, uuid, handler)
            launcher?.launch(intent)
        }
    }

    /**
     * Starts VCardSearchActivity for a result. The launch is skipped when no launcher is returned
     * for the uuid.
     */
    fun pickContact() {
        mFilePickerDialog.dismiss()
        val currentActivity = activity!!
        val uuid = item.uuid
        val handler = AttachmentResultHandler(this, 5)
        val intent = Intent(currentActivity, VCardSearchActivity::class.java)
        val launcher = IntentUtil.registerActivityResultLauncher(currentActivity, uuid, handler)
        launcher?.launch(intent)
    }

    /**
     * The item's isImageSelectionAllowed flag is passed on to the image source chooser.
     */
    fun pickImage() {
        mFilePickerDialog.dismiss()
        MyGalneLiaUtil.showImageSourceChooser(activity!!, item.uuid, AttachmentResultHandler(this, 2), (item as UploadFileItem).isImageSelectionAllowed)
    }

    /**
     * The choice depends on whether the device has a camera and whether the item allows picking
     * from storage. No camera and not allowed shows a long toast. No camera and allowed opens the
     * storage video picker with a permission check. Camera and not allowed opens the video camera
     * directly. Camera and allowed shows a two-option dialog. All paths share one completion
     * handler built with the configured maximum process file size.
     */
    fun pickVideo() {
        mFilePickerDialog.dismiss()
        val maxSize = STWMyBusinessSettingsApi.getMaxProcessFileSize(context)
        val currentActivity = activity!!
        val uuid = item.uuid
        val imageSelectionAllowed = (item as UploadFileItem).isImageSelectionAllowed
        val handler = AttachmentCompletionHandler(this, maxSize, 0)
        if (!DeviceCompatibility.hasCamera(currentActivity)) {
            if (!imageSelectionAllowed) {
                Toast.makeText(currentActivity, 2132017362, Toast.LENGTH_LONG).show()
            } else {
                FilePickerUtil.openVideoWithPermission(currentActivity, uuid, handler)
            }
        } else if (!imageSelectionAllowed) {
            MyGalneLiaUtil.openVideoCamera(maxSize, handler, currentActivity, uuid)
        } else {
            val options = ArrayList<String>()
            options.add(currentActivity.getString(2132018203))
            options.add(currentActivity.getString(2132018202))
            DialogHelper.showOptionsDialog(currentActivity, currentActivity.getString(2132018201), options,
                    VideoSourceClickListener(maxSize, handler, currentActivity, uuid), null)
        }
    }

    /**
     * A boolean resource flag picks the flow. When the flag is false, the system file browser
     * opens with a permission check. When it is true, a two-option dialog is shown, and its
     * listener receives the same options list, uuid and handler.
     */
    fun pickDocument() {
        mFilePickerDialog.dismiss()
        val currentActivity = activity!!
        val uuid = item.uuid
        val handler = AttachmentResultHandler(this, 3)
        if (!currentActivity.resources.getBoolean(2131034177)) {
            STWLoggerHelper.LOGGER.i(Pair.create("MyGalneLiaUtil", "selectFile"), "MY_BUSINESS",
                    "Alfresco option is disabled : open system file browser")
            FilePickerUtil.openFileWithPermission(currentActivity, uuid, handler)
        } else {
            val options = ArrayList<String>()
            options.add(currentActivity.getString(2132017566))
            options.add(currentActivity.getString(2132017565))
            STWLoggerHelper.LOGGER.i(Pair.create("MyGalneLiaUtil", "selectFile"), "MY_BUSINESS",
                    "Display dialog with two options for file browser (Alfresco and Others)")
            DialogHelper.showOptionsDialog(currentActivity, currentActivity.getString(2132017567), options,
                    DialogOptionClickListener(currentActivity, options, uuid, handler, 0), null)
        }
    }

    /**
     * The keyboard is hidden before the base class scrolls, so the scroll target is not judged
     * against a layout the keyboard has shrunk.
     */
    override fun requestScrollIntoView() {
        // Hide keyboard before scrolling
        activity?.let { CommonUtil.hideKeyboard(it) }

        super.requestScrollIntoView()
    }

    /**
     * A full refresh is needed because the empty state can change how every cell renders, not only
     * one position.
     */
    override fun onDisplayModeChanged(mode: Int) {
        mFilesAdapter.emptyState = mode
        mFilesAdapter.notifyDataSetChanged()
    }

    /**
     * Every stored name is a random UUID plus the extension, taken from the original file name
     * starting at its last dot. For example, "clip.final.mp4" becomes "<uuid>.mp4". Media types
     * not matched below are ignored.
     */
    fun saveAttachment(attachment: BaseAttachment, mediaType: FileDataItem.FileMediaType) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "saveAttachmentInProcessDirectory"), LOG_CATEGORY, "saveFile ")

        // New file names are a random UUID followed by the original extension
        val thumbnailName = UUID.randomUUID().toString()
        var fileName = ""
        when (mediaType) {
            FileDataItem.FileMediaType.TYPE_AUDIO, FileDataItem.FileMediaType.TYPE_IMAGE, FileDataItem.FileMediaType.TYPE_VIDEO -> {

                // Image, audio and video need a non-empty attachment path. Otherwise nothing is
                // added and no log is written. An original name with no dot leaves the extension
                // empty, so the stored name is the bare UUID.
                val attachmentPath = attachment.attachmentPath
                if (attachmentPath != null && !attachmentPath.isEmpty()) {
                    val attachmentPath1 = attachment.attachmentPath
                    val fileAttachment1 = if (!attachmentPath1.isNullOrEmpty()) SecureFile.createSecureFile(attachmentPath1) else null

                    if (fileAttachment1 == null) {
                        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "saveAttachmentInProcessDirectory"), LOG_CATEGORY, "The fileAttachment is null")
                        return
                    }
                    val originalFileName = fileAttachment1.name
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "saveAttachmentInProcessDirectory"), LOG_CATEGORY, "fileName = $originalFileName")

                    if (originalFileName.isNotEmpty() && originalFileName.contains(".")) {
                        fileName = originalFileName.substring(originalFileName.lastIndexOf("."))
                        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "saveAttachmentInProcessDirectory"), LOG_CATEGORY, "extension = $fileName")
                    }

                    fileName = thumbnailName + fileName

                    val fileAttachment2 = attachment.thumbnailPath?.let { SecureFile.createSecureFile(it) }

                    // When a thumbnail file can be made from thumbnailPath, the attachment is
                    // stored with it. Otherwise it is stored as a plain file. In both cases the
                    // display name falls back to the generated name when the attachment has no
                    // fileName.
                    if (fileAttachment2 != null) {
                        (item as UploadFileItem).addMediaAttachmentWithThumbnail(context, fileAttachment1, fileName, attachment.fileName
                                ?: fileName, fileAttachment2, mediaType, AttachmentDeleteAction(this@UploadFileWidget, attachment, 1), CallbackDispatcher(15) as (String?) -> Unit)
                    } else {
                        (item as UploadFileItem).addFileAttachment(context, fileAttachment1, fileName, attachment.fileName
                                ?: fileName, mediaType, AttachmentDeleteAction(this@UploadFileWidget, attachment, 0), CallbackDispatcher(16) as (String?) -> Unit)
                    }
                }
            }
            // For contacts and documents, a file name without a dot takes its extension from
            // attachment.extension. For example, extension "pdf" gives "<uuid>.pdf".
            FileDataItem.FileMediaType.TYPE_CONTACT, FileDataItem.FileMediaType.TYPE_DOCUMENTS -> {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "saveFile"), LOG_CATEGORY, "attachment = ${attachment.attachmentPath}")
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "saveFile"), LOG_CATEGORY, "thumbnailAttachment = ${attachment.thumbnailPath}")

                val fileAttachment2 = attachment.attachmentPath?.let { SecureFile.createSecureFile(it) }

                if (fileAttachment2 == null) {
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "saveFile"), LOG_CATEGORY, "The fileAttachment is null")
                    return
                }
                val name = fileAttachment2.name

                if (!name.isNullOrEmpty() && name.contains(".")) {
                    fileName = name.substring(name.lastIndexOf("."))
                } else if (!name.contains(".")) {
                    fileName = "." + attachment.extension
                }
                fileName = thumbnailName + fileName

                (item as UploadFileItem).addFileAttachment(context, fileAttachment2, fileName, attachment.fileName
                        ?: fileName, mediaType)

            }
            // The attachment must be a CalendarAttachment, or the cast below throws. The event
            // title defaults to an empty string when the event item or its title is null, while
            // the start date is passed through even when null.
            FileDataItem.FileMediaType.TYPE_CALENDAR -> {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "saveFile"), LOG_CATEGORY, "attachment = ${attachment.attachmentPath}")
                val fileAttachment2 = attachment.attachmentPath?.let { SecureFile.createSecureFile(it) }

                if (fileAttachment2 == null) {
                    STWLoggerHelper.LOGGER.w(Pair.create(TAG, "saveFile"), LOG_CATEGORY, "The fileAttachment is null")
                    return
                }
                val name = fileAttachment2.name
                val extension = if (!name.isNullOrEmpty() && name.contains(".")) {
                    name.substring(name.lastIndexOf("."))
                } else if (!name.contains(".")) {
                    "." + attachment.extension
                } else {
                    ""
                }

                fileName = thumbnailName + extension
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "saveFile"), LOG_CATEGORY, "newFileName = $fileName")
                val calendarEventModel = attachment as CalendarAttachment
                (item as UploadFileItem).addEventAttachment(context, calendarEventModel.calendarEventItem?.title
                        ?: "", calendarEventModel.calendarEventItem?.startDateW3CFormat, fileAttachment2, fileName)
            }
            // Location attachments are stored from the thumbnail file alone, with longitude and
            // latitude, and no generated name. A null or empty thumbnail path returns early
            // without a log. The attachment must be a LocationAttachment, or the cast throws.
            FileDataItem.FileMediaType.TYPE_LOCATION -> {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "saveAttachmentInProcessDirectory"), LOG_CATEGORY, "fileAttachment = ${attachment.thumbnailPath}")
                val thumbnailPath = attachment.thumbnailPath
                if (thumbnailPath.isNullOrEmpty()) {
                    return
                }
                val fileAttachment2 = SecureFile.createSecureFile(thumbnailPath)

                if (fileAttachment2 == null) {
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "saveAttachmentInProcessDirectory"), LOG_CATEGORY, "The fileAttachment is null")
                    return
                }
                val locationAttachment = attachment as LocationAttachment

                (item as UploadFileItem).addLocationAttachment(context, fileAttachment2, locationAttachment.longitude, locationAttachment.latitude, ActionRunner(25) as () -> Unit, AttachmentResultHandler(this, 1))
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * Column and row counts used for the grid layout manager and the adapter's line limit.
         */
        private const val RECYCLER_VIEW_COLUMN_COUNT = 2
        private const val RECYCLER_VIEW_ROW_COUNT = 1

        private const val TAG = "UploadFileWidget"
        private const val LOG_CATEGORY = "MY_BUSINESSWIDGET"
        private const val PROGRESS_DIALOG_TAG = "PROGRESS_DIALOG_TAG"

        /**
         * Exposed as a static method for Java callers. It deletes the file at the attachment's
         * thumbnailPath if that file exists and logs whether the delete happened.
         */
        @JvmStatic
        fun deleteOldThumbnail(fileAttachment: BaseAttachment) {

            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "saveAttachmentInProcessDirectory"), LOG_CATEGORY, "onSuccess")
            val oldThumbnailPath = fileAttachment.thumbnailPath
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "saveAttachmentInProcessDirectory"), LOG_CATEGORY, "oldThumbnailPath = $oldThumbnailPath")
            val isOLdThumbnailFileDeleted = FileUtil.deleteFileIfExists(oldThumbnailPath)
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "saveAttachmentInProcessDirectory"), LOG_CATEGORY, "isOLdThumbnailFileDeleted = $isOLdThumbnailFileDeleted")
        }
    }
}
