/*
 * Displays ServiceOrder records in a RecyclerView and turns button taps into Action events.
 * ListAdapter diffs each submitted list with SERVICE_ORDER_COMPARATOR. getItemViewType picks one
 * of two row layouts by status, and onCreateViewHolder builds the matching holder.
 * onBindViewHolder hands that holder the order, the current actionClickListener, the position and
 * isSearchMode. Both holders show the schedule the same way: times alone for a same-day order
 * outside search mode, and dates otherwise. The normal row also shows priority and
 * status-dependent buttons, and each tap reaches OnActionClickListener through a companion helper.
 */
package com.dormeren.smartms.scheduling.ui.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import binding.ItemCompletedServiceOrderBinding
import binding.ItemCompletedServiceOrderBindingImpl
import binding.ItemServiceOrderBinding
import app.location.filter.LocationFilter
import com.dormeren.smartms.R
import com.dormeren.smartms.scheduling.ui.util.ResUtil
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder
import dateformat.formatDate
import java.util.Calendar
import text.StringFormatter

/**
 * Rows are bound from the list ListAdapter holds. The two public vars below are read on every bind
 * and are not stored in any holder.
 */
class ServiceOrderListAdapter :
    ListAdapter<ServiceOrder, RecyclerView.ViewHolder>(SERVICE_ORDER_COMPARATOR) {
    /**
     * bind passes the listener's value at that moment into the row's click lambdas. Replacing or
     * clearing it therefore affects only rows bound afterwards. While it is null, taps do nothing.
     */
    var actionClickListener: OnActionClickListener? = null
    /**
     * When true, every row shows dates and date labels, even for a same-day order. Nothing here
     * rebinds rows when it changes, so it applies only to rows bound after the change.
     */
    var isSearchMode = false

    override fun getItemViewType(position: Int) = getItem(position).run {
        // String.equals is case-sensitive, so only the exact status "Completed" gets the completed
        // layout. Every other value uses the normal one.
        if ("Completed".equals(status))
            VIEW_TYPE_COMPLETED
        else
            VIEW_TYPE_NORMALE
    }

    /**
     * getItemViewType fixed the holder type for this position, so only the matching smart-cast
     * branch runs. A holder of any other type would be left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        getItem(position).run {
            if (holder is CompletedServiceOrderViewHolder)
                holder.bind(this, actionClickListener, position, isSearchMode)
            else if (holder is ServiceOrderViewHolder)
                holder.bind(this, actionClickListener, position, isSearchMode)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (VIEW_TYPE_COMPLETED == viewType)
            CompletedServiceOrderViewHolder.create(parent)
        else
            ServiceOrderViewHolder.create(parent)

    /**
     * Row for an order whose status is exactly "Completed". It shows a fixed completed label, the
     * schedule, the customer name and a contact button, and it reports only OPEN and CONTACT.
     */
    class CompletedServiceOrderViewHolder(binding: ItemCompletedServiceOrderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        // Created once in create and reused for every order this recycled row shows.
        private var mBinding: ItemCompletedServiceOrderBinding = binding

        fun bind(
            serviceOrder: ServiceOrder?,
            actionClickListener: OnActionClickListener?,
            position: Int,
            isSearchMode: Boolean
        ) {
            // A null order returns here, leaving the row's earlier content and click listeners in
            // place.
            if (null == serviceOrder) {
                return
            }
            mBinding.statusText.setText(R.string.label_completed)
            val scheduledStartDate = serviceOrder.scheduledStartDate
            val scheduledEndDate = serviceOrder.scheduledEndDate
            // The formatted values below read the raw millis from the order again, so these
            // calendars serve only the same-day comparison.
            val calendarStart = Calendar.getInstance().apply {
                timeInMillis = scheduledStartDate
            }
            val calendarEnd = Calendar.getInstance().apply {
                timeInMillis = scheduledEndDate
            }
            LocationFilter.truncateToDay(calendarStart)
            LocationFilter.truncateToDay(calendarEnd)
            // Calendar.compareTo compares millisecond instants. sameDay is true only when both
            // calendars hold the same instant after LocationFilter.truncateToDay has been applied
            // to each.
            val sameDay = calendarStart.compareTo(calendarEnd) == 0
            // A same-day row outside search mode passes only the time pattern, with null for the
            // date pattern; otherwise both patterns are passed. Example: a same-day order in
            // search mode still gets its date, because the time-only case needs both sameDay and
            // !isSearchMode.
            val start = if (sameDay && !isSearchMode) {
                formatDate(
                    serviceOrder.scheduledStartDate, serviceOrder.preferredStartTimeFormat, null
                )
            } else {
                formatDate(
                    serviceOrder.scheduledStartDate,
                    serviceOrder.preferredStartTimeFormat,
                    serviceOrder.preferredStartDateFormat
                )
            }
            // This uses the same condition as start, so the start and end fields always use
            // matching patterns.
            val end = if (sameDay && !isSearchMode) {
                formatDate(
                    serviceOrder.scheduledEndDate, serviceOrder.preferredEndTimeFormat, null
                )
            } else {
                formatDate(
                    serviceOrder.scheduledEndDate,
                    serviceOrder.preferredEndTimeFormat,
                    serviceOrder.preferredEndDateFormat
                )
            }
            // The labels follow the same condition as the values, so a time-only value is never
            // labelled as a date.
            if (sameDay && !isSearchMode) {
                mBinding.startLabel.setText(R.string.label_start_time)
                mBinding.endLabel.setText(R.string.label_end_time)
            } else {
                mBinding.startLabel.setText(R.string.label_start_date)
                mBinding.endLabel.setText(R.string.label_end_date)
            }
            mBinding.startTime.text = start
            mBinding.endTime.text = end
            // Title, first name and last name fill the string resource's format arguments in that
            // order.
            mBinding.customerName.text = itemView.context.getString(R.string.text_customer_name,
                serviceOrder.customerTitle,
                serviceOrder.customerFirstName,
                serviceOrder.customerLastName
            )
            // The lambda captures this order, the listener passed in and the bind-time position. A
            // tap reports those values until the row is bound again.
            itemView.setOnClickListener {
                CompletedServiceOrderViewHolder.onOpenClick(
                    actionClickListener, serviceOrder, position, it
                )
            }
            // setOnClickListener keeps one listener, so this replaces the one wired for the row's
            // previous order.
            mBinding.contactButton.setOnClickListener {
                CompletedServiceOrderViewHolder.onContactClick(
                    actionClickListener, serviceOrder, position, it
                )
            }
        }

        companion object {
            /**
             * Sends OPEN with the order and position. The !! holds because bind returns before
             * wiring clicks when the order is null. A null listener makes the call a no-op.
             */
            private fun onOpenClick(
                listener: OnActionClickListener?,
                serviceOrder: ServiceOrder?,
                position: Int,
                view: View
            ) = listener?.onActionClicked(Action.OPEN, serviceOrder!!, position)

            /**
             * Works like onOpenClick but sends CONTACT.
             */
            private fun onContactClick(
                listener: OnActionClickListener?,
                serviceOrder: ServiceOrder?,
                position: Int,
                view: View
            ) = listener?.onActionClicked(Action.CONTACT, serviceOrder!!, position)

            /**
             * Inflates the layout with attachToRoot false, so RecyclerView adds the view to parent
             * itself.
             */
            fun create(parent: ViewGroup): CompletedServiceOrderViewHolder =
                CompletedServiceOrderViewHolder(
                    // No DataBinderMapper maps this layout, so its binding is built directly.
                    ItemCompletedServiceOrderBindingImpl(
                        null,
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_completed_service_order, parent, false)
                    )
                )
        }
    }

    /**
     * Row for every status other than exactly "Completed". It shows status text, the schedule,
     * title, address and priority, plus up to two action buttons that depend on status.
     */
    class ServiceOrderViewHolder(binding: ItemServiceOrderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Created once in create and reused across recycling.
         */
        private var mBinding: ItemServiceOrderBinding = binding
        /**
         * The layout's own background for the customer view. It is read at construction, before
         * any bind changes it, so bindStatus can restore it.
         */
        private val customerBackground = binding.customer.background
        /**
         * The status view's original ColorStateList, captured before any status color is applied.
         * bindStatus restores it first, so statuses without a color of their own use it.
         */
        private val statusTextColors = binding.status.textColors

        /**
         * Maps priority 1, 2 and 3 to low, medium and high, each with a label, a color and a left
         * icon on the price view. Any other value, such as 0 or 4, makes the view INVISIBLE, which
         * keeps its space in the layout. The text and icon from an earlier bind stay set but
         * hidden.
         */
        private fun bindPriority(serviceOrder: ServiceOrder?) {
            // The order is non-null because bind returns on null before calling this.
            when (serviceOrder!!.priority) {
                1 -> {
                    // Each shown branch sets visibility because the hiding branch may have run for
                    // an earlier order in this recycled row.
                    mBinding.price.visibility = View.VISIBLE
                    mBinding.price.setText(R.string.label_priority_low)
                    mBinding.price.setTextColor(
                        ResUtil.getColor(
                            itemView.context, R.color.priority_color_low
                        )
                    )
                    mBinding.price.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_priority_low, 0, 0, 0
                    )
                }
                2 -> {
                    mBinding.price.visibility = View.VISIBLE
                    mBinding.price.setText(R.string.label_priority_medium)
                    mBinding.price.setTextColor(
                        ResUtil.getColor(
                            itemView.context, R.color.priority_color_medium
                        )
                    )
                    mBinding.price.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_priority_medium, 0, 0, 0
                    )
                }
                3 -> {
                    mBinding.price.visibility = View.VISIBLE
                    mBinding.price.setText(R.string.label_priority_high)
                    mBinding.price.setTextColor(
                        ResUtil.getColor(
                            itemView.context, R.color.priority_color_high
                        )
                    )
                    mBinding.price.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_priority_high, 0, 0, 0
                    )
                }
                else -> mBinding.price.visibility = View.INVISIBLE
            }
        }

        /**
         * Sets the status color and decides which of the customer and phone views act as buttons,
         * with which label, icon and Action. The status is compared ignoring case.
         */
        private fun bindStatus(
            serviceOrder: ServiceOrder?, actionClickListener: OnActionClickListener?, position: Int
        ) {
            // A recycled row keeps no slot of its last order; the status's branch shows its own.
            mBinding.customer.background = customerBackground
            // With the default color restored, a status that has no branch below, such as Rejected
            // or Canceled, keeps the layout's color rather than the previous order's.
            mBinding.status.setTextColor(statusTextColors)
            // Both views start hidden, so an unmatched status shows no button. Only the customer
            // background needs restoring, because every branch that shows phone sets phone's
            // background. The Pending, unaccepted-Delayed and Unconfirmed branches show customer
            // without setting one.
            mBinding.customer.visibility = View.GONE
            mBinding.phone.visibility = View.GONE
            // Pending shows a red status, Reject on customer and Accept on phone, sending REJECT
            // and ACCEPT through the Second helpers.
            if ("Pending".equals(serviceOrder!!.status, ignoreCase = true)) {
                mBinding.status.setTextColor(
                    ResUtil.getColor(
                        itemView.context, R.color.rouge
                    )
                )
                mBinding.customer.visibility = View.VISIBLE
                setTextAndDrawable(
                    itemView.context, mBinding.customer, R.string.label_reject, R.drawable.ic_alt_reject
                )
                mBinding.customer.setOnClickListener {
                    ServiceOrderViewHolder.onRejectSecondClick(
                        actionClickListener, serviceOrder, position, it
                    )
                }
                mBinding.phone.visibility = View.VISIBLE
                mBinding.phone.setBackgroundResource(R.drawable.border_color_finish)
                setTextAndDrawable(
                    itemView.context, mBinding.phone, R.string.label_accept, R.drawable.ic_alt_accept
                )
                mBinding.phone.setOnClickListener {
                    ServiceOrderViewHolder.onAcceptSecondClick(
                        actionClickListener, serviceOrder, position, it
                    )
                }
            } else if ("Delayed".equals(serviceOrder.status, ignoreCase = true)) {
                // Delayed splits three ways. If acceptedAt is 0, the row shows Reject and Accept.
                // If the order is accepted but realStartDate is 0, it shows Start only. If it has
                // started, it shows Finish only. Example: acceptedAt 1000 with realStartDate 0
                // shows Start, which sends START.
                mBinding.status.setTextColor(
                    ResUtil.getColor(
                        itemView.context, R.color.warning
                    )
                )
                // Only exactly 0 counts as not accepted. Any other value takes the accepted path.
                if (serviceOrder.acceptedAt == 0L) {
                    mBinding.customer.visibility = View.VISIBLE
                    setTextAndDrawable(
                        itemView.context,
                        mBinding.customer,
                        R.string.label_reject,
                        R.drawable.ic_alt_reject
                    )
                    mBinding.customer.setOnClickListener {
                        ServiceOrderViewHolder.onRejectClick(
                            actionClickListener, serviceOrder, position, it
                        )
                    }
                    mBinding.phone.visibility = View.VISIBLE
                    mBinding.phone.setBackgroundResource(R.drawable.border_color_finish)
                    setTextAndDrawable(
                        itemView.context,
                        mBinding.phone,
                        R.string.label_accept,
                        R.drawable.ic_alt_accept
                    )
                    mBinding.phone.setOnClickListener {
                        ServiceOrderViewHolder.onAcceptClick(
                            actionClickListener, serviceOrder, position, it
                        )
                    }
                } else {
                    // A realStartDate of 0 means not started, so only Start is offered, on the
                    // phone view.
                    if (serviceOrder.realStartDate == 0L) {
                        mBinding.customer.visibility = View.GONE
                        mBinding.phone.visibility = View.VISIBLE
                        mBinding.phone.setBackgroundResource(R.drawable.border_color_finish)
                        setTextAndDrawable(
                            itemView.context,
                            mBinding.phone,
                            R.string.label_start,
                            R.drawable.ic_alt_start
                        )
                        mBinding.phone.setOnClickListener {
                            ServiceOrderViewHolder.onStartClick(
                                actionClickListener, serviceOrder, position, it
                            )
                        }
                    } else {
                        // Finish sits on the customer view with the start-colored border, and
                        // phone is hidden so that only one button shows.
                        mBinding.customer.visibility = View.VISIBLE
                        mBinding.customer.setBackgroundResource(R.drawable.border_color_start)
                        setTextAndDrawable(
                            itemView.context,
                            mBinding.customer,
                            R.string.label_finish,
                            R.drawable.ic_alt_finish
                        )
                        mBinding.customer.setOnClickListener {
                            ServiceOrderViewHolder.onFinishClick(
                                actionClickListener, serviceOrder, position, it
                            )
                        }
                        mBinding.phone.visibility = View.GONE
                    }
                }
            } else if ("Unconfirmed".equals(serviceOrder.status, ignoreCase = true)) {
                // Unconfirmed has the same look as Pending, Reject and Accept. It routes through
                // the Alt helpers, which send the same REJECT and ACCEPT actions.
                mBinding.status.setTextColor(
                    ResUtil.getColor(
                        itemView.context, R.color.vert
                    )
                )
                mBinding.customer.visibility = View.VISIBLE
                setTextAndDrawable(
                    itemView.context, mBinding.customer, R.string.label_reject, R.drawable.ic_alt_reject
                )
                mBinding.customer.setOnClickListener {
                    ServiceOrderViewHolder.onRejectAltClick(
                        actionClickListener, serviceOrder, position, it
                    )
                }
                mBinding.phone.visibility = View.VISIBLE
                mBinding.phone.setBackgroundResource(R.drawable.border_color_finish)
                setTextAndDrawable(
                    itemView.context, mBinding.phone, R.string.label_accept, R.drawable.ic_alt_accept
                )
                mBinding.phone.setOnClickListener {
                    ServiceOrderViewHolder.onAcceptAltClick(
                        actionClickListener, serviceOrder, position, it
                    )
                }
            } else if ("Confirmed".equals(serviceOrder.status, ignoreCase = true)) {
                // Confirmed offers only Start on the phone view, which sends START through
                // onStartAltClick.
                mBinding.status.setTextColor(
                    ResUtil.getColor(
                        itemView.context, R.color.flat_blue
                    )
                )
                mBinding.customer.visibility = View.GONE
                mBinding.phone.visibility = View.VISIBLE
                mBinding.phone.setBackgroundResource(R.drawable.border_color_finish)
                setTextAndDrawable(
                    itemView.context, mBinding.phone, R.string.label_start, R.drawable.ic_alt_start
                )
                mBinding.phone.setOnClickListener {
                    ServiceOrderViewHolder.onStartAltClick(
                        actionClickListener, serviceOrder, position, it
                    )
                }
            } else if ("In progress".equals(serviceOrder.status, ignoreCase = true)) {
                // In progress offers only Finish on the customer view, which sends FINISH. Its
                // border stays until the next bind restores customerBackground.
                mBinding.status.setTextColor(
                    ResUtil.getColor(
                        itemView.context, R.color.orange
                    )
                )
                mBinding.customer.visibility = View.VISIBLE
                mBinding.customer.setBackgroundResource(R.drawable.border_color_start)
                setTextAndDrawable(
                    itemView.context,
                    mBinding.customer,
                    R.string.label_finish,
                    R.drawable.ic_alt_finish
                )
                mBinding.customer.setOnClickListener {
                    ServiceOrderViewHolder.onFinishAltClick(
                        actionClickListener, serviceOrder, position, it
                    )
                }
                mBinding.phone.visibility = View.GONE
            } else if ("Done".equals(serviceOrder.status, ignoreCase = true)) {
                // Done shows no button when validation is enabled. Otherwise a Complete button
                // with the signature border sends COMPLETE, the only place that action is wired.
                mBinding.status.setTextColor(
                    ResUtil.getColor(
                        itemView.context, R.color.finish
                    )
                )
                mBinding.customer.visibility = View.GONE
                if (serviceOrder.isValidationEnabled) {
                    mBinding.phone.visibility = View.GONE
                } else {
                    mBinding.phone.visibility = View.VISIBLE
                    mBinding.phone.setBackgroundResource(R.drawable.border_color_signature)
                    setTextAndDrawable(
                        itemView.context,
                        mBinding.phone,
                        R.string.label_complete,
                        R.drawable.ic_alt_sign
                    )
                    mBinding.phone.setOnClickListener {
                        ServiceOrderViewHolder.onCompleteClick(
                            actionClickListener, serviceOrder, position, it
                        )
                    }
                }
            }
        }

        /**
         * The match is exact and case-sensitive. Any other spelling or status gets
         * label_empty_text.
         */
        private fun getDisplayStatus(serviceOrder: ServiceOrder?): Int {
            return when (serviceOrder!!.status) {
                "Pending" -> R.string.label_pending
                "Confirmed" -> R.string.label_confirmed
                "Delayed" -> R.string.label_delayed
                "In progress" -> R.string.label_in_progress
                "Rejected" -> R.string.label_rejected
                "Canceled" -> R.string.label_canceled
                "Done" -> R.string.label_done
                "Completed" -> R.string.label_completed
                "Unconfirmed" -> R.string.label_unconfirmed
                else -> R.string.label_empty_text
            }
        }

        /**
         * Puts an icon inside the TextView's text with an ImageSpan, in place of a compound
         * drawable.
         */
        private fun setTextAndDrawable(
            context: Context, textView: TextView, text: Int, image: Int
        ) {
            // The label comes after three spaces. The first space becomes the icon, and the other
            // two leave a gap before the text.
            val string = SpannableString(StringFormatter.concat("   ", context.getString(text)))
            // The icon takes the place of the first leading space
            string.setSpan(ImageSpan(context, image), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            // The new text replaces any label and icon left from an earlier bind.
            textView.text = string
        }

        /**
         * Fills the normal row in order: status label, schedule, title, address, priority, the
         * three fixed tap targets, and last the status buttons.
         */
        fun bind(
            serviceOrder: ServiceOrder?,
            actionClickListener: OnActionClickListener?,
            position: Int,
            isSearchMode: Boolean
        ) {
            // A null order returns here, leaving the old content and listeners in place.
            if (null == serviceOrder) {
                return
            }
            // The label comes from getDisplayStatus, while its color is chosen later in
            // bindStatus.
            mBinding.status.setText(getDisplayStatus(serviceOrder))
            val scheduledStartDate = serviceOrder.scheduledStartDate
            val scheduledEndDate = serviceOrder.scheduledEndDate
            val calendarStart = Calendar.getInstance().apply {
                timeInMillis = scheduledStartDate
            }
            val calendarEnd = Calendar.getInstance().apply {
                timeInMillis = scheduledEndDate
            }
            LocationFilter.truncateToDay(calendarStart)
            LocationFilter.truncateToDay(calendarEnd)
            // Same comparison as the completed row: true only when both calendars hold the same
            // instant after truncation.
            val sameDay = calendarStart.compareTo(calendarEnd) == 0
            // Outside search mode, a same-day order shows only its start time. In search mode, or
            // when the order spans days, the date pattern is passed as well.
            val start = if (sameDay && !isSearchMode) {
                formatDate(
                    serviceOrder.scheduledStartDate, serviceOrder.preferredStartTimeFormat, null
                )
            } else {
                formatDate(
                    serviceOrder.scheduledStartDate,
                    serviceOrder.preferredStartTimeFormat,
                    serviceOrder.preferredStartDateFormat
                )
            }
            mBinding.address.text = start
            // The labels follow the same condition, so the time-only values are never labelled as
            // dates.
            if (sameDay && !isSearchMode) {
                mBinding.time.setText(R.string.label_start_time)
                mBinding.duration.setText(R.string.label_end_time)
            } else {
                mBinding.time.setText(R.string.label_start_date)
                mBinding.duration.setText(R.string.label_end_date)
            }
            val end = if (sameDay && !isSearchMode) {
                formatDate(
                    serviceOrder.scheduledEndDate, serviceOrder.preferredEndTimeFormat, null
                )
            } else {
                formatDate(
                    serviceOrder.scheduledEndDate,
                    serviceOrder.preferredEndTimeFormat,
                    serviceOrder.preferredEndDateFormat
                )
            }
            mBinding.note.text = end
            mBinding.title.text = serviceOrder.title
            // An empty address shows a placeholder string resource instead of a blank view.
            if (serviceOrder.customerAddress.isEmpty()) {
                mBinding.date.text = itemView.context.getString(R.string.label_empty_address)
            } else {
                mBinding.date.text = serviceOrder.customerAddress
            }
            // Priority is bound on every bind, so a recycled row never keeps the previous order's
            // priority.
            bindPriority(serviceOrder)
            // A row tap sends OPEN. Like every listener here, it captures the bind-time order,
            // listener and position.
            itemView.setOnClickListener {
                ServiceOrderViewHolder.onOpenClick(
                    actionClickListener, serviceOrder, position, it
                )
            }
            // Unlike the status buttons, icon and badge are wired for every status, sending
            // CONTACT and ITINERARY.
            mBinding.icon.setOnClickListener {
                ServiceOrderViewHolder.onContactClick(
                    actionClickListener, serviceOrder, position, it
                )
            }
            mBinding.badge.setOnClickListener {
                ServiceOrderViewHolder.onItineraryClick(
                    actionClickListener, serviceOrder, position, it
                )
            }
            // This runs last; it resets the status color and button views and then applies the
            // current status.
            bindStatus(serviceOrder, actionClickListener, position)
        }

        /**
         * Each helper sends one fixed Action with the order and position. Several helpers send the
         * same Action, so the variant names only mark which branch of bindStatus wired them.
         */
        companion object {
            /**
             * The !! holds because bind returns before wiring listeners when the order is null. A
             * null listener turns the tap into a no-op.
             */
            private fun onOpenClick(
                listener: OnActionClickListener?,
                serviceOrder: ServiceOrder?,
                position: Int,
                view: View,
            ) = listener?.onActionClicked(Action.OPEN, serviceOrder!!, position)

            private fun onContactClick(
                listener: OnActionClickListener?,
                serviceOrder: ServiceOrder?,
                position: Int,
                view: View,
            ) = listener?.onActionClicked(Action.CONTACT, serviceOrder!!, position)

            /**
             * Only the normal row's badge sends ITINERARY.
             */
            private fun onItineraryClick(
                listener: OnActionClickListener?,
                serviceOrder: ServiceOrder?,
                position: Int,
                view: View,
            ) = listener?.onActionClicked(Action.ITINERARY, serviceOrder!!, position)

            /**
             * Wired by the Delayed branch when acceptedAt is 0.
             */
            private fun onAcceptClick(
                listener: OnActionClickListener?,
                serviceOrder: ServiceOrder?,
                position: Int,
                view: View,
            ) = listener?.onActionClicked(Action.ACCEPT, serviceOrder!!, position)

            private fun onRejectClick(
                listener: OnActionClickListener?,
                serviceOrder: ServiceOrder?,
                position: Int,
                view: View,
            ) = listener?.onActionClicked(Action.REJECT, serviceOrder!!, position)

            /**
             * Wired by the Delayed branch for an accepted order with realStartDate 0.
             */
            private fun onStartClick(
                listener: OnActionClickListener?,
                serviceOrder: ServiceOrder?,
                position: Int,
                view: View,
            ) = listener?.onActionClicked(Action.START, serviceOrder!!, position)

            /**
             * Wired by the Delayed branch once realStartDate is set.
             */
            private fun onFinishClick(
                listener: OnActionClickListener?,
                serviceOrder: ServiceOrder?,
                position: Int,
                view: View,
            ) = listener?.onActionClicked(Action.FINISH, serviceOrder!!, position)

            /**
             * Wired by the Unconfirmed branch for Accept.
             */
            private fun onAcceptAltClick(
                listener: OnActionClickListener?,
                serviceOrder: ServiceOrder?,
                position: Int,
                view: View,
            ) = listener?.onActionClicked(Action.ACCEPT, serviceOrder!!, position)

            /**
             * Wired by the Confirmed branch.
             */
            private fun onStartAltClick(
                listener: OnActionClickListener?,
                serviceOrder: ServiceOrder?,
                position: Int,
                view: View,
            ) = listener?.onActionClicked(Action.START, serviceOrder!!, position)

            /**
             * Wired by the In progress branch.
             */
            private fun onFinishAltClick(
                listener: OnActionClickListener?,
                serviceOrder: ServiceOrder?,
                position: Int,
                view: View,
            ) = listener?.onActionClicked(Action.FINISH, serviceOrder!!, position)

            /**
             * Wired by the Unconfirmed branch for Reject.
             */
            private fun onRejectAltClick(
                listener: OnActionClickListener?,
                serviceOrder: ServiceOrder?,
                position: Int,
                view: View,
            ) = listener?.onActionClicked(Action.REJECT, serviceOrder!!, position)

            /**
             * Wired by the Pending branch for Accept.
             */
            private fun onAcceptSecondClick(
                listener: OnActionClickListener?,
                serviceOrder: ServiceOrder?,
                position: Int,
                view: View,
            ) = listener?.onActionClicked(Action.ACCEPT, serviceOrder!!, position)

            /**
             * Wired by the Done branch when validation is disabled.
             */
            private fun onCompleteClick(
                listener: OnActionClickListener?,
                serviceOrder: ServiceOrder?,
                position: Int,
                view: View,
            ) = listener?.onActionClicked(Action.COMPLETE, serviceOrder!!, position)

            /**
             * Wired by the Pending branch for Reject.
             */
            private fun onRejectSecondClick(
                listener: OnActionClickListener?, serviceOrder: ServiceOrder?, position: Int, view: View
            ) = listener?.onActionClicked(Action.REJECT, serviceOrder!!, position)

            /**
             * Inflates through DataBindingUtil with attachToRoot false, unlike the completed row,
             * which builds its binding class directly.
             */
            fun create(parent: ViewGroup): ServiceOrderViewHolder = ServiceOrderViewHolder(
                DataBindingUtil.inflate(
                    LayoutInflater.from(parent.context),
                    R.layout.item_service_order, parent, false
                )
            )
        }
    }

    /**
     * Completed rows send only OPEN and CONTACT. Normal rows can send all eight: OPEN, CONTACT and
     * ITINERARY for every status, and the rest depending on status.
     */
    enum class Action {
        OPEN, CONTACT, ITINERARY, ACCEPT, REJECT, START, FINISH, COMPLETE
    }

    interface OnActionClickListener {
        /**
         * position is the adapter position captured when the row was last bound, not looked up at
         * tap time.
         */
        fun onActionClicked(action: Action, item: ServiceOrder, position: Int)
    }

    companion object {
        /**
         * Returned by getItemViewType for every status except exactly "Completed".
         */
        private const val VIEW_TYPE_NORMALE = 0
        private const val VIEW_TYPE_COMPLETED = 1
        /**
         * ListAdapter uses this to match and compare old and new lists when a new list is
         * submitted.
         */
        private val SERVICE_ORDER_COMPARATOR = object : DiffUtil.ItemCallback<ServiceOrder>() {
            override fun areItemsTheSame(oldItem: ServiceOrder, newItem: ServiceOrder): Boolean {
                // Rows are matched by id, so an order keeping its id is moved or updated in place,
                // and two orders with the same id count as one row.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: ServiceOrder, newItem: ServiceOrder): Boolean {
                // Status, the scheduled dates, acceptance, real start, title, address and priority
                // decide whether a kept row is rebound.
                return oldItem.status == newItem.status && oldItem.scheduledStartDate == newItem.scheduledStartDate && oldItem.scheduledEndDate == newItem.scheduledEndDate &&
                    oldItem.acceptedAt == newItem.acceptedAt && oldItem.realStartDate == newItem.realStartDate &&
                    oldItem.title == newItem.title && oldItem.customerAddress == newItem.customerAddress && oldItem.priority == newItem.priority
            }
        }
    }
}
