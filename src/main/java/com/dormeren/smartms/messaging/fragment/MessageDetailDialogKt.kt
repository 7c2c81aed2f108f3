/*
 * Shows a message's details in a dialog: attachment size, a sent or received timestamp and, for
 * sent messages, delivery reports with a status count. onCreateDialog builds the AlertDialog,
 * onCreateView inflates the binding and starts observing the message from an activity-scoped view
 * model, and onViewCreated places the inflated view and title into that dialog. The first
 * STWMGMMessage emitted fills the header and, for sent messages, starts a second observer on
 * delivery reports. Each delivery list then recomputes the count text and replaces the adapter's
 * data.
 */
package com.dormeren.smartms.messaging.fragment

import com.dormeren.smartms.R

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWDeliveryReport
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.messaging.adapter.DeliveryAdapter
import com.dormeren.smartms.messaging.viewmodel.MessageDialogViewModel
import app.databinding.SearchResultsBinding2
import androidx.databinding.DataBindingUtil
import app.galnelia.DateFormats as DateUtils
import app.media.FileUtils
import app.util.FileUtil
import app.util.StringUtils
import java.util.Date

/**
 *  Message Detail View  class
 */
private const val CLASS_NAME = "MessageDetailDialogKt"

/**
 * A conversation type of 0 stops the count text from being set, and the large-group flag changes
 * which delivery states are loaded and counted.
 */
class MessageDetailDialogKt(
        private var mContext: Context,
        private var mMessageId: Int,
        private var mConversationType: Int?,
        private var mIsLargeConversationGroup: Boolean?) : DialogFragment() {

    private lateinit var mBinding: SearchResultsBinding2
    private lateinit var messageDetailViewModel: MessageDialogViewModel
    private lateinit var mDialog: AlertDialog
    private lateinit var mDeliveryAdapter: DeliveryAdapter
    /**
     * Null until the message observer receives an STWMGMMessage; later emissions overwrite it.
     */
    private var mMessage: STWMGMMessage? = null
    /**
     * Set on the first STWMGMMessage so the header is filled and the delivery observer is
     * registered once, not on every emission.
     */
    private var isDeliveryListObserverStarted = false
    private lateinit var mMessageObserver: Observer<STWBaseMessage?>

    /**
     * Box type 2 takes the received branch: the list is hidden and the server date is shown. Any
     * other box type takes the sent branch, where status 3 hides both the title and the list.
     */
    private fun displaySendReceiveInfo() {
        // A null or zero size leaves detailView as the layout defines it.
        mMessage?.attachment?.size?.let {
            if (it > 0) {
                mBinding.detailView.visibility = View.VISIBLE
                mBinding.detailView.text = mContext.getString(R.string.message_actions_message_concat, FileUtil.formatFileSize(it))
            }
        }
        if (mMessage?.boxType == 2) {
            mBinding.recyclerView.visibility = View.GONE
            if (!mMessage?.serverdate.isNullOrEmpty()) {
                // The stored date string is read as epoch milliseconds; toLong throws on
                // non-numeric text.
                val date = Date(mMessage?.serverdate!!.toLong())
                val formattedDate = "${DateUtils.formatDate(mContext, date)}, ${DateUtils.formatTime(mContext, date)}"
                val titleText = mContext.getString(R.string.message_actions_received_text, formattedDate)
                mBinding.titleView.text = titleText
            } else mBinding.titleView.visibility = View.GONE
        } else {
            mBinding.recyclerView.visibility = View.VISIBLE
            if (mMessage?.status == 3) {
                mBinding.titleView.visibility = View.GONE
                mBinding.recyclerView.visibility = View.GONE
            } else {
                if (!mMessage?.localDate.isNullOrEmpty()) {
                    val date = mMessage?.localDate!!.toLong()
                    val formattedDate = "${DateUtils.formatDate(mContext, Date(date))}, ${DateUtils.formatTime(mContext, Date(date))}"
                    val titleText = mContext.getString(R.string.message_actions_sent_text, formattedDate)
                    mBinding.titleView.text = titleText
                } else mBinding.titleView.visibility = View.GONE
            }
        }
        // Only ever set to visible here; a false or null flag leaves the layout's default.
        if (mIsLargeConversationGroup == true) mBinding.actionView.visibility = View.VISIBLE
    }

    private fun initData(inflater: LayoutInflater) {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "initData"), "THREAD", "Is large conversation ? : $mIsLargeConversationGroup")

        // Scoped to the hosting activity, so the view model outlives this dialog.
        messageDetailViewModel = ViewModelProvider(requireActivity())[MessageDialogViewModel::class.java]

        // Inflated without a parent because updateDialog hands the root to the AlertDialog instead
        // of a container.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.message_detail_dialog_fragment_kt, null, false)
        mDeliveryAdapter = DeliveryAdapter()
        mBinding.recyclerView.adapter = mDeliveryAdapter
        mBinding.recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity)
        mBinding.recyclerView.layoutManager = layoutManager

        mMessageObserver = Observer { message ->
            if (message is STWMGMMessage) {
                mMessage = message
                if (!isDeliveryListObserverStarted) {
                    isDeliveryListObserverStarted = true
                    displaySendReceiveInfo()
                    // Delivery reports are loaded only for box type 1 whose status is not 3, the
                    // same sent-and-not-status-3 case that keeps the list visible above.
                    if (mMessage?.boxType == 1 && mMessage?.status != 3)
                        initObserver()
                }
            }
        }
        val liveData = messageDetailViewModel.getMessageByMessageIdAsLiveData(mContext, mMessageId)
        liveData.observe(this, mMessageObserver)
    }

    /**
     * Example, not a large group, statuses [4,4,0,3,2,1]: delivered 2, error 1, to-be-sent 1, sent
     * 1, read 1, so successCount is 2+1+1 = 4 and the sent plural is shown with 4. In a large
     * group only states 4 and 3 are counted, and the failed plural is used.
     */
    private fun initDeliveryCountView(deliveryList: List<STWDeliveryReport>?) {
        if (mMessage == null) return
        // Returns before any view is touched, so the list visibility set in displaySendReceiveInfo
        // stays as it was.
        if (mConversationType != null && mConversationType == 0) { //Do nothing
            return
        }
        val deliveredCount = deliveryList?.count { it.status == 4 } ?: 0
        val errorCount = deliveryList?.count { it.status == 3 } ?: 0
        var toBeSentCount = 0
        var sentCount = 0
        var readCount = 0
        if (mIsLargeConversationGroup == false) {
            toBeSentCount = deliveryList?.count { it.status == 0 } ?: 0
            sentCount = deliveryList?.count { it.status == 2 } ?: 0
            readCount = deliveryList?.count { it.status == 1 } ?: 0
        }

        val successText: String
        val successCount: Int
        if (mIsLargeConversationGroup == true) {
            successCount = deliveredCount + errorCount
            successText = mContext.resources.getQuantityString(R.plurals.message_details_failed_text, successCount,
                successCount)
        } else {
            successCount = deliveredCount + toBeSentCount + errorCount
            successText = mContext.resources.getQuantityString(R.plurals.message_details_sent_text, successCount,
                successCount)
        }

        if (successCount != 0) {
            mBinding.recyclerView.visibility = View.VISIBLE
            mBinding.subtitleView.visibility = View.VISIBLE
            mBinding.subtitleView.text = successText
        } else {
            mBinding.subtitleView.visibility = View.GONE
            // With no counted reports, the list still shows if sent or read reports exist; these
            // are only counted outside large groups.
            if (sentCount + readCount != 0) {
                mBinding.recyclerView.visibility = View.VISIBLE
            } else mBinding.recyclerView.visibility = View.GONE
        }
    }

    private fun initObserver() {
        // Without a message id no delivery observer is registered.
        val id = mMessage?.messageId ?: return
        val messageId = id.toInt()

        // Large groups request only states 4 and 3, the two states counted for them.
        val deliveriesLiveData = if (mIsLargeConversationGroup == true) {
            messageDetailViewModel.getDeliveryReportListByMessageIdAndState(
                mContext, messageId.toString(), 4, 3)
        } else {
            messageDetailViewModel.getDeliveryReportListByMessageId(mContext, messageId.toString())
        }

        // Bound to the view's lifecycle, so updates stop once the dialog view is destroyed.
        deliveriesLiveData.observe(viewLifecycleOwner, Observer { list ->
            initDeliveryCountView(list)
            mDeliveryAdapter.setDeliveriesList(list)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        initData(inflater)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateDialog()
    }

    /**
     * The OK button is added only when its label is not empty, and it only dismisses the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle)
        val clickLister: DialogInterface.OnClickListener
        if (!StringUtils.isEmpty(mContext.getString(R.string.ok_button_label))) {
            clickLister = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
            builder.setPositiveButton(mContext.getString(R.string.ok_button_label), clickLister)
        }

        // Kept in a field because updateDialog needs it later; DialogFragment creates the dialog
        // before onCreateView, so it is set by onViewCreated.
        mDialog = builder.create()
        return mDialog
    }

    private fun updateDialog() {
        mDialog.setTitle(mContext.getString(R.string.message_details))
        // view is the binding root returned from onCreateView.
        view?.let {
            mDialog.setView(it)
        }
    }

    companion object {
        /**
         * Passes the arguments straight to the constructor.
         */
        fun newInstance(context: Context, messageId: Int, conversationType: Int?,
                        isLageGroupConversation: Boolean?): MessageDetailDialogKt {
            return MessageDetailDialogKt(context, messageId, conversationType, isLageGroupConversation)
        }
    }
}
