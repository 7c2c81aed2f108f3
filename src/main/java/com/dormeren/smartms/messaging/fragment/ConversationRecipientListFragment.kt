/*
 * Configures a conversation recipient screen with two recipient lists and a switch view.
 * initAdapter builds a ContactDetailsState adapter for each list only if none exists yet. The
 * user-availability flag comes from the account settings and is false when there is no context.
 * initEvents sets up the switch, and each selected position is logged and written into
 * mSwitchType, which initBindings hands to the layout binding.
 */
package com.dormeren.smartms.messaging.fragment

import android.util.Pair
import androidx.databinding.ObservableInt
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.contact.ui2.ContactDetailsState
import logging.LogHelper

class ConversationRecipientListFragment : BaseConversationRecipientListFragment() {

    /**
     * Holds the switch's selected position; it is observable, so the layout's data binding updates
     * when set() is called.
     */
    private val mSwitchType: ObservableInt = ObservableInt()

    override fun initAdapter() {
        // With no attached context the settings lookup is skipped and the flag defaults to false.
        val isAllowedUserAvailability = context?.let {
            STWAccountSettings.getInstance().isUserAvailabilityAllowed(it)
        } ?: false
        // The null check keeps repeated initAdapter calls from replacing an adapter that is
        // already attached to its list.
        if (mMemberAndGroupListAdapter == null) {
            mMemberAndGroupListAdapter =
                ContactDetailsState(1, false, isAllowedUserAvailability)
            binding?.contentBinding?.secondaryRecipientList?.setHasFixedSize(true)
            binding?.contentBinding?.secondaryRecipientList?.setAdapter(mMemberAndGroupListAdapter)
        }
        if (mRegularAdminListAdapter == null) {
            mRegularAdminListAdapter =
                ContactDetailsState(1, false, isAllowedUserAvailability)
            binding?.contentBinding?.recipientList?.setHasFixedSize(true)
            binding?.contentBinding?.recipientList?.setAdapter(mRegularAdminListAdapter)
        }
    }

    override fun initBindings() {
        super.initBindings()
        binding?.setViewModel(viewModel)
        // Binds the same ObservableInt instance, so later set() calls from the switch callback
        // reach the layout without rebinding.
        binding?.setItemCount(mSwitchType)
    }

    override fun initEvents() {
        super.initEvents()
        binding?.contentBinding?.switchView?.setCenterBackground(
            2131232036,
            2131232037,
            false
        )
        binding?.contentBinding?.switchView?.hideCenterTab()
        // Each selection is logged first and then stored in mSwitchType.
        binding?.contentBinding?.switchView?.onSwitchViewSelected = { position: Int ->
            LogHelper.logValue(
                "switchPosition = ", position, STWLoggerHelper.LOGGER,
                Pair.create("BaseConversationRecipientListFragment", "onCreateView"), "MESSAGE"
            )
            mSwitchType.set(position)
        }
    }
}
