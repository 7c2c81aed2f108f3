/*
 * Data-binding adapters that decide which recipient-list controls of a conversation screen are
 * shown, all driven by the numeric conversation type and sub-type bound from layouts. Only type 2
 * with sub-type 0 gets the contacts/admins tabs and the two-sided switch. tabRecipient builds the
 * tabs and wires a listener that toggles the two RecyclerViews it is handed, while
 * listMembersVisibility and listAdminsVisibility read the same TabLayout's selected position when
 * they are rebound. The LinearLayout adapters combine a feature flag with a display flag, and the
 * GroupSwitchView adapters set a title and hide the switcher, input and explanation text.
 */
package com.dormeren.smartms.messaging.util

import android.util.Pair
import android.view.View
import android.widget.LinearLayout

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.dormeren.smartms.contact.view.SwitchViewKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.R
import com.dormeren.smartms.messaging.view.GroupSwitchView
import com.dormeren.smartms.messaging.view.RecipientListViewKt
import com.dormeren.smartms.ui.view.ActionMenuOptionView

/**
 * Tag paired with the method name in each debug log call here.
 */
private const val CLASS_NAME = "ConversationRecipientListBinding"

@BindingAdapter("app:tabRecipient", "app:conversationSubType", "app:adminList", "app:memberList")

fun TabLayout.tabRecipient(conversationType: Int?, conversationSubType: Int?, adminList: RecyclerView, memberList: RecyclerView) {

    // Only type 2 with sub-type 0 shows the tabs; any other pair, including null values, hides the
    // whole TabLayout.
    if (conversationType == 2 && conversationSubType == 0) {
        visibility = View.VISIBLE
        LOGGER.d(Pair.create(CLASS_NAME, "tabRecipientVisibility"), "MESSAGE", "add tab view ")
        // Existing tabs are cleared first so that rebinding does not append a second
        // contacts/admins pair.
        removeAllTabs()
        //add tab for contacts and admins
        newTab().run {
            setText(resources.getText(R.string.contacts))
            // tabCount is read before the add, so the contacts tab goes to position 0 and is
            // selected because tabCount == 0 is true, while the admins tab lands at position 1
            // unselected.
            addTab(this, tabCount, tabCount == 0)
        }
        newTab().run {
            setText(resources.getText(R.string.admins))
            addTab(this, tabCount, tabCount == 0)
        }
        // The listener is attached after the tabs are added, so the initial selection of the
        // contacts tab does not pass through it; the lists' starting visibility comes from their
        // own adapters.
        addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                LOGGER.d(Pair.create(CLASS_NAME, "tabRecipient"), "MESSAGE", "tabPosition = ${tab.position}")
                // Position 0 shows memberList and hides adminList, and any other position does the
                // reverse, so exactly one list is visible after a selection.
                adminList.visibility = if (tab.position == 0) View.GONE else View.VISIBLE
                memberList.visibility = if (tab.position == 0) View.VISIBLE else View.GONE

            }
        })
    }
    // hide the tab for any other conversation
    else {
        visibility = View.GONE
    }
}


@BindingAdapter("app:switcherVisibility", "app:conversationSubType")
fun SwitchViewKt.visibility(conversationType: Int?, conversationSubType: Int?) {

    // Type other than 2 or sub-type 1 hides the switch; a null sub-type falls through to the final
    // else and hides it too.
    if (conversationType != 2 || (conversationSubType != null && conversationSubType == 1)) {
        visibility = View.GONE
    }
    else if (conversationSubType != null && conversationSubType == 0) {
        visibility = View.VISIBLE
        LOGGER.d(Pair.create(CLASS_NAME, "visibility"), "MESSAGE", "add switch view ")
        setLeftText(R.string.contacts)
        // The count beside each label is cleared on every bind.
        setLeftTabNum("")
        setRightText(R.string.admins)
        setRightTabNum("")
    }
    else {
        visibility = View.GONE
    }
}

@BindingAdapter("app:groupSwitchVisibility")
fun GroupSwitchView.groupSwitchVisibility(conversationtype: Int) {
    // Types 1 and 2 get distinct titles; any other type hides the view and still receives an empty
    // title. This adapter only ever hides the view and never sets it back to VISIBLE.
    val conversationName = when (conversationtype) {
        1 -> context.getString(R.string.broadcast_list)
        2 -> context.getString(R.string.info_button_text)
        else -> {
            visibility = View.GONE
            ""
        }
    }
    setConversationTitle(conversationName)
    // Always hide the switcher button
    showSwitcherButton(false)
    // Input and explanation text are hidden for every type, not just the ones with a title.
    showConversationInput(false)
    showExplanationText(false)
}


@BindingAdapter("app:addContactVisibility", "app:needToDisplay")
fun LinearLayout.addContactVisibility(addContactEnabled: Boolean, needToDisplay: Boolean)  {
    // needToDisplay takes precedence: when false the row is hidden whatever addContactEnabled
    // says, otherwise that flag alone decides.
    if (!needToDisplay) {
        visibility = View.GONE
        return
    }
    visibility = if (addContactEnabled) View.VISIBLE else View.GONE
}

@BindingAdapter("app:closeConversationVisibility", "app:needToDisplay")
fun LinearLayout.closeConversationVisibility(canCloseConversation: Boolean, needToDisplay: Boolean)  {
    // Same two-flag rule as addContactVisibility, with canCloseConversation as the feature flag.
    if (!needToDisplay) {
        visibility = View.GONE
        return
    }
    visibility = if (canCloseConversation) View.VISIBLE else View.GONE
}

@BindingAdapter("app:leaveContainerVisibility", "app:isActive")
fun LinearLayout.leaveContainerVisibility(conversationType: Int?, isActive: Boolean)  {
    // Only type 2 can show the leave row, and then only while isActive; a null type hides it.
    if (conversationType == null || conversationType != 2) {
        visibility = View.GONE
        return
    }
    visibility = if (isActive) View.VISIBLE else View.GONE
}



@BindingAdapter("app:mediaVisibility", "app:conversationSubType")
fun ActionMenuOptionView.mediaVisibility(conversationId: Int?, conversationSubType: Int?) {
    // The first value is only null-checked: any non-null id shows the option unless the sub-type
    // is 1, so id 5 with sub-type null or 0 is visible and with sub-type 1 is hidden.
    visibility = if (conversationId != null
        && (conversationSubType == null || conversationSubType != 1))
        View.VISIBLE
    else View.GONE
}

@BindingAdapter("app:broadcastViewVisibility")
fun GroupSwitchView.broadcastViewVisibility(conversationType: Int)  {
    // Always hide the switcher button
    showSwitcherButton(false)
    // The switcher button is hidden before the branch, so it stays hidden for every type; type 1
    // sets the broadcast-list title and other types hide the whole view.
    if (conversationType == 1) {
        LOGGER.d(Pair.create(CLASS_NAME, "GroupSwitchView.visibility"), "MESSAGE",
            "Conversation type is THREAD_TYPE_ONE_TO_MANY, set broadcast list as mode")
        setConversationTitle(context.getString(R.string.broadcast_list))
        showConversationInput(false)
        showExplanationText(false)
    }
    else {
        visibility = View.GONE
    }
}

@BindingAdapter("app:listMembersVisibility", "app:tabs")
fun RecipientListViewKt.listMembersVisibility(members: List<STWContact>?, tabLayout: TabLayout) {
    // Hidden when the member list is known to be empty or position 1 is selected; a null list does
    // not hide it, so a list not yet loaded stays visible on position 0.
    visibility = if ((members != null && members.isEmpty())
        || tabLayout.selectedTabPosition == 1) {
        View.GONE
    } else {
        View.VISIBLE
    }
}

@BindingAdapter("app:listAdminsVisibility", "app:tabs")
fun RecipientListViewKt.listAdminsVisibility(admins: List<STWContact>?, tabLayout: TabLayout) {
    // Unlike the member list, this one also needs the TabLayout to be visible, so when
    // tabRecipient hides the tabs only the member list can appear; for example, two admins with
    // position 0 selected gives GONE, and the same list at position 1 gives VISIBLE.
    if(admins != null && admins.isEmpty()){
        visibility = View.GONE
    }
    else if (tabLayout.visibility == View.VISIBLE && tabLayout.selectedTabPosition == 1) {
        visibility = View.VISIBLE
    } else {
        visibility = View.GONE
    }
}
