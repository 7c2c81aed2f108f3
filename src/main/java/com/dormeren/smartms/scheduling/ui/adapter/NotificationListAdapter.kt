package com.dormeren.smartms.scheduling.ui.adapter

import com.dormeren.smartms.R

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import binding.NotificationItemBinding
import com.dormeren.smartms.schedulingcore.domain.api.model.SONotification
import app.location.filter.LocationFilter
import androidx.core.text.HtmlCompat
import com.dormeren.smartms.scheduling.ui.util.formatTimestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class NotificationListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        setHasStableIds(true)
    }

    /**
     * The callback fires before the field is assigned. Listeners that read isSelectModeEnabled
     * inside it still see the old value.
     */
    var isSelectModeEnabled: Boolean = false
        set(value) {
            selectModeEnabledChanged?.invoke(value)
            field = value
        }
    var onItemClickListener: ((Any?) -> Unit)? = null
    var onSelectItemListener: ((Int) -> Unit)? = null
    var selectModeEnabledChanged: ((Boolean) -> Unit)? = null

    var notificationList: List<SONotification> = ArrayList()
    val selectedList = arrayListOf<SONotification>()

    /**
     * Set mode to Select or Not
     */
    fun enableSelectMode(isEnabled: Boolean) {
        // Leaving select mode throws away the selection. Entering it keeps any existing selection.
        isSelectModeEnabled = isEnabled
        if (!isEnabled) {
            selectedList.clear()
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return notificationList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Selection is tracked by SONotification equality, not by position. A checked state
        // therefore survives submitList only if the new list holds equal objects.
        val item = notificationList[position]
        (holder as NotificationViewHolder).bind(item, position, selectedList.contains(item))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_service_order_notification,
            parent, false
        )
        return NotificationViewHolder(binding as NotificationItemBinding)

    }

    /**
     * This does nothing outside select mode. When checked is false, it clears the selection.
     */
    fun selectAll(checked: Boolean) {
        if (!isSelectModeEnabled) {
            return
        }
        selectedList.clear()
        if (checked) {
            // Every current notification is copied by reference. Entries are not deduplicated
            // against an earlier selection, because the list is cleared just before.
            selectedList.addAll(notificationList)
        }
        notifyDataSetChanged()
    }

    inner class NotificationViewHolder(binding: NotificationItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private var mBinding: NotificationItemBinding = binding

        fun bind(notification: SONotification, position: Int, isSelected: Boolean) {
            // Views are recycled, so the header is hidden first and shown again only where the
            // rules below call for it.
            mBinding.dateHeader.visibility = View.GONE
            val timestamp = notification.timestamp
            val now = System.currentTimeMillis()
            val dateToCheck = Calendar.getInstance().apply { this.timeInMillis = timestamp }
            val currentDate = Calendar.getInstance().apply { this.timeInMillis = now }
            LocationFilter.truncateToDay(dateToCheck)
            LocationFilter.truncateToDay(currentDate)
            // The "Today" header only ever appears at position 0, so this header logic assumes the
            // list is sorted newest first.
            if (dateToCheck.compareTo(currentDate) == 0) {
                if (position == 0) {
                    mBinding.dateHeader.setText(R.string.today)
                    mBinding.dateHeader.visibility = View.VISIBLE
                }
            } else {
                if (position == 0) {
                    mBinding.dateHeader.setText(R.string.earlier)
                    mBinding.dateHeader.visibility = View.VISIBLE
                } else {
                    // An "Earlier" header goes on the first item that is not from today. That is
                    // exactly the item whose predecessor is still dated today. Older items whose
                    // predecessor is also older get no header.
                    val previousItem = notificationList[position - 1]
                    val timeStamp = previousItem.timestamp
                    val timeNow = System.currentTimeMillis()
                    val previousDate = Calendar.getInstance().apply { this.timeInMillis = timeStamp }
                    val currentDate = Calendar.getInstance().apply { this.timeInMillis = timeNow }
                    LocationFilter.truncateToDay(previousDate)
                    LocationFilter.truncateToDay(currentDate)
                    if (previousDate.compareTo(currentDate) == 0) {
                        mBinding.dateHeader.setText(R.string.earlier)
                        mBinding.dateHeader.visibility = View.VISIBLE
                    }
                }
            }

            mBinding.serviceOrderName.text = notification.serviceOrderName
            // Action codes 1 to 4 map to the message strings. Any other code clears message.text.
            when (notification.action) {
                1 -> {
                    mBinding.message.text =
                        HtmlCompat.fromHtml(
                            itemView.context.getString(
                                R.string.service_order_assigned,
                                notification.serviceOrderName
                            ), 0
                        )
                }

                2 -> {
                    mBinding.message.text =
                        HtmlCompat.fromHtml(
                            itemView.context.getString(
                                R.string.service_order_unassigned,
                                notification.serviceOrderName
                            ), 0
                        )
                }

                3 -> {
                    mBinding.message.text =
                        HtmlCompat.fromHtml(
                            itemView.context.getString(
                                R.string.service_order_completed,
                                notification.serviceOrderName
                            ), 0
                        )
                }

                4 -> {
                    mBinding.message.text =
                        HtmlCompat.fromHtml(
                            itemView.context.getString(
                                R.string.service_order_execution,
                                notification.serviceOrderName
                            ), 0
                        )
                }

                else -> {
                    mBinding.message.text = ""
                }
            }
            val serviceDate = Calendar.getInstance().apply { this.timeInMillis = timestamp }
            val now1 = System.currentTimeMillis()
            val currentDate1 = Calendar.getInstance().apply { this.timeInMillis = now1 }
            LocationFilter.truncateToDay(serviceDate)
            LocationFilter.truncateToDay(currentDate1)
            if (serviceDate.compareTo(currentDate1) == 0) {
                // Only an exact match with Locale.US gets the 12-hour clock. Every other locale,
                // including other English ones, uses 24-hour time.
                val format = if (Locale.getDefault() == Locale.US) {
                    "h:mm a"
                } else {
                    "H:mm"
                }
                mBinding.time.text = timestamp.formatTimestamp(format = format)
            } else {
                // One day after the notification's day is today: the notification is from the previous day
                val serviceDateTime = Calendar.getInstance().apply {
                    this.timeInMillis = timestamp
                }
                serviceDateTime.add(Calendar.DAY_OF_MONTH, 1)
                val tomorrow = serviceDateTime.timeInMillis
                val now2 = System.currentTimeMillis()
                val tomorrowDate = Calendar.getInstance().apply { this.timeInMillis = tomorrow }
                val currentDate2 = Calendar.getInstance().apply { this.timeInMillis = now2 }
                LocationFilter.truncateToDay(tomorrowDate)
                LocationFilter.truncateToDay(currentDate2)
                // "Yesterday" is found by adding one day to the notification time and checking
                // whether that lands on today. Example: notified 23:50 on the 4th, so +1 day is
                // the 5th, and it is now the 5th, so the time is shown with R.string.tomorrow.
                if (tomorrowDate.compareTo(currentDate2) == 0) {
                    val format = if (Locale.getDefault() == Locale.US) {
                        "h:mm a"
                    } else {
                        "H:mm"
                    }
                    val stringDate =
                        itemView.context.getString(R.string.tomorrow, timestamp.formatTimestamp(format = format))
                    mBinding.time.text = stringDate
                } else {
                    val pattern = if (Locale.getDefault() == Locale.US) {
                        "MM/dd/yyyy h:mm a"
                    } else {
                        "dd/MM/yyyy H:mm"
                    }
                    // If formatting fails, the time label is left empty instead of throwing during
                    // bind.
                    val stringDate = try {
                        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(notification.timestamp))
                    } catch (e: Exception) {
                        ""
                    }
                    mBinding.time.text = stringDate
                }
            }
            if (!notification.read) {
                mBinding.unreadCircle.visibility = View.VISIBLE
                mBinding.ivBackgroundOverlay.setBackgroundResource(R.color.notification_background)
            } else {
                mBinding.unreadCircle.visibility = View.GONE
                mBinding.ivBackgroundOverlay.setBackgroundResource(R.color.notification_light_background)
            }

            mBinding.ivBackgroundOverlay.setOnLongClickListener { view ->
                bindLongClick(this@NotificationListAdapter, notification, this@NotificationViewHolder, view)
            }

            if (isSelectModeEnabled) {
                mBinding.selectIcon.visibility = View.VISIBLE
                if (isSelected) {
                    mBinding.selectIcon.setImageResource(R.drawable.sched_ic_checked)
                } else {
                    mBinding.selectIcon.setImageResource(R.drawable.sched_ic_unchecked)
                }
                // In select mode a tap toggles selection. Otherwise it opens the item through
                // onItemClickListener, passing its serviceOrderId.
                mBinding.ivBackgroundOverlay.setOnClickListener { view ->
                    bindClick(this@NotificationListAdapter, notification, this@NotificationViewHolder, view)
                }
            } else {
                mBinding.selectIcon.visibility = View.GONE
                mBinding.ivBackgroundOverlay.setOnClickListener { view ->
                    bindItemClick(this@NotificationListAdapter, notification, view)
                }
            }
        }

        internal fun bindLongClick(
            adapter: NotificationListAdapter,
            item: SONotification,
            notificationViewHolder: NotificationViewHolder,
            view: View
        ): Boolean {
            // A long press in select mode acts like a tap and toggles the item. Outside select
            // mode it turns select mode on, with this item as the only selection.
            if (adapter.isSelectModeEnabled) {
                adapter.simpleClickItem(item, notificationViewHolder.mBinding)
            } else {
                // This goes through the property setter, not enableSelectMode, so
                // selectModeEnabledChanged fires and the existing selectedList is kept.
                adapter.isSelectModeEnabled = true
                adapter.selectedList.add(item)
                adapter.notifyDataSetChanged()
                adapter.onSelectItemListener?.invoke(adapter.selectedList.size)
            }
            // Returning true consumes the long press, so the plain click listener does not fire as
            // well.
            return true
        }

        internal fun bindClick(
            adapter: NotificationListAdapter,
            item: SONotification,
            notificationViewHolder: NotificationViewHolder,
            view: View
        ) {
            adapter.simpleClickItem(item, notificationViewHolder.mBinding)
        }

        private fun bindItemClick(adapter: NotificationListAdapter, item: SONotification, view: View) {
            adapter.onItemClickListener?.invoke(item.serviceOrderId)
        }
    }


    /**
     * Only the bound row's icon is updated here, not the whole list. Every toggle reports the new
     * selection count.
     */
    fun simpleClickItem(
        notification: SONotification,
        mBinding: NotificationItemBinding
    ) {
        if (selectedList.contains(notification)) {
            selectedList.remove(notification)
            mBinding.selectIcon.setImageResource(R.drawable.sched_ic_unchecked)
        } else {
            selectedList.add(notification)
            mBinding.selectIcon.setImageResource(R.drawable.sched_ic_checked)
        }
        onSelectItemListener?.invoke(selectedList.size)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<SONotification>?) {
        // A null list is ignored and the current contents stay. The list reference is stored
        // as-is, not copied.
        list?.let {
            notificationList = it
            notifyDataSetChanged()
        }
    }

    /**
     * The ID is the row position, not the notification. After submitList reorders items, a given
     * ID may refer to a different notification. The full notifyDataSetChanged rebinds everything,
     * though.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
