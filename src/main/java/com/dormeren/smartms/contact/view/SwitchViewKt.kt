/*
 * A switch bar of two or three tabs. The constructor inflates a data-bound layout into this
 * RelativeLayout, marks the left tab selected and wires each tab to a SwitchViewClickListener that
 * carries its index. selectedTab holds the current index (0 left, 1 right, 2 center); the selected
 * setter and switchToTab write it, and refreshViews reads it. switchToTab redraws the tabs and
 * then notifies onSwitchViewSelected. Tab labels use string resources stored by the setXText(Int)
 * methods, which must run before the matching setXTabNum formats them.
 */
package com.dormeren.smartms.contact.view

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.databinding.DataBindingUtil
import app.databinding.BadgeRowBaseBinding
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import ui.clicks.SwitchViewClickListener

class SwitchViewKt(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    /**
     * Starts at the left tab, matching the selected flags the constructor sets on the views.
     */
    internal var selectedTab = LEFT_TAB
    /**
     * String resource ids for the tab labels. Each stays 0 until setLeftText, setCenterText or
     * setRightText(Int) stores one.
     */
    private var leftTextRes: Int = 0
    private var centerTextRes: Int = 0
    private var rightTextRes: Int = 0
    /**
     * The setter only stores the index. Nothing is redrawn or notified until refreshViews or
     * switchToTab runs.
     */
    var selected: Int
        get() = selectedTab
        set(tab) {
            selectedTab = tab
        }
    private val binding: BadgeRowBaseBinding

    /**
     * Called at the end of switchToTab with the new index. While it is null, selection changes go
     * unreported.
     */
    var onSwitchViewSelected: ((selectedTab: Int) -> Unit)? = null
    var switchable: Boolean = true
    companion object {
        const val LEFT_TAB = 0
    }

    init {

        // Uses attachToRoot true, so the inflated views become children of this view and binding
        // refers to them.
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            2131559032,
            this,
            true
        )
        binding.leftTab.isSelected = true
        binding.rightTab.isSelected = false
        binding.centerTab.isSelected = false

        listeners()


    }

    /** (Re)attaches the tab click listeners (the constructor attaches them first): 0 = left, 1 = right, 2 = center. */
    fun listeners() {
        binding.leftTab.setOnClickListener(SwitchViewClickListener(this, LEFT_TAB))
        binding.rightTab.setOnClickListener(SwitchViewClickListener(this, 1))
        binding.centerTab.setOnClickListener(SwitchViewClickListener(this, 2))
    }

    /**
     * Redraws the tabs for the stored selectedTab (backgrounds and selected flags, as switchToTab
     * draws them) without notifying onSwitchViewSelected.
     */
    fun refreshViews() {
        binding.leftTab.isSelected = selectedTab == LEFT_TAB
        binding.rightTab.isSelected = selectedTab == 1
        binding.centerTab.isSelected = selectedTab == 2
        when (selectedTab) {
            LEFT_TAB -> {
                binding.leftTab.setBackgroundResource(2131232035)
                binding.rightTab.setBackgroundResource(2131232036)
            }
            1 -> {
                binding.leftTab.setBackgroundResource(2131232034)
                binding.rightTab.setBackgroundResource(2131232037)
                binding.centerTab.setBackgroundResource(2131232032)
            }
            2 -> {
                binding.leftTab.setBackgroundResource(2131232034)
                binding.rightTab.setBackgroundResource(2131232036)
            }
        }
    }

    fun hideCenterTab() {
        binding.centerTab.visibility = GONE
    }

    fun hideRightTab() {
        binding.rightTab.visibility = GONE

    }

    /**
     * Chooses the center drawable from the flag alone. It changes neither selectedTab nor the
     * tab's selected state.
     */
    fun setCenterBackground(unClickedDrawableRes: Int, clickedDrawableRes: Int, selected: Boolean) {
        if (!selected) {
            binding.centerTab.setBackgroundResource(unClickedDrawableRes)
        } else {
            binding.centerTab.setBackgroundResource(clickedDrawableRes)
        }
    }

    fun showCenterTab() {
        binding.centerTab.visibility = VISIBLE

    }

    fun showRightTab() {
        binding.rightTab.visibility = VISIBLE
    }

    fun setLeftBadgerCount(count: Int) {
        binding.leftBadge.setCount(count)
    }

    fun setLeftTabNum(tabNum: String) {
        // leftTextRes must be set through setLeftText(Int) first. The string is formatted with
        // tabNum as its only argument, so "Inbox %s" with "3" gives "Inbox 3".
        val text = context.getString(leftTextRes)
        val localisedText = String.format(text, tabNum)
        binding.leftTabText.text = localisedText
    }

    fun setLeftTabNum(tabNum: Int) {
        setLeftTabNum(tabNum.toString())
    }

    fun setLeftTabString(text: String) {
        binding.leftTabText.text = text
    }

    fun setRightTabNum(tabNum: String?) {
        // The resource takes three arguments. A null count omits the parentheses, while "4" passes
        // "(", "4", ")", so "Sent%1$s%2$s%3$s" becomes "Sent(4)".
        val text = if (tabNum == null) {
            context.getString(rightTextRes, "", "", "")
        } else {
            context.getString(rightTextRes, "(", tabNum, ")")
        }
        binding.rightTabText.text = text
    }

    fun setCenterTabNum(tabNum: String?) {
        val text = if (tabNum == null) {
            context.getString(centerTextRes, "", "", "")
        } else {
            context.getString(centerTextRes, "(", tabNum, ")")
        }
        binding.centerTabText.text = text
    }

    fun setLeftText(textRes: Int) {
        leftTextRes = textRes
    }

    /**
     * Sets the label directly without touching leftTextRes, so a later setLeftTabNum replaces this
     * text.
     */
    fun setLeftText(text : String) {
        binding.leftTabText.text = text
    }

    fun setCenterText(textRes: Int) {
        centerTextRes = textRes
    }

    fun setRightText(textRes: Int) {
        rightTextRes = textRes
    }

    fun switchToTab(selected: Int) {
        // Stored first so that the when below and the callback both see the new index.
        this.selectedTab = selected
        val log = STWLoggerHelper.LOGGER
        log.d(Pair.create("SwitchView", "switchToTab"), "CUSTOM_VIEW", " mSelected value : $selectedTab")
        // Only 0, 1 and 2 redraw the tabs. Any other value is stored and passed to the callback
        // with the views unchanged.
        when (selectedTab) {
            LEFT_TAB -> {
                log.d(Pair.create("SwitchView", "switchToTab"), "CUSTOM_VIEW", " SWITCH_LEFT value : $LEFT_TAB")
                binding.leftTab.setBackgroundResource(2131232035)
                binding.leftTab.isSelected = true
                binding.rightTab.setBackgroundResource(2131232036)
                binding.rightTab.isSelected = false
                binding.centerTab.isSelected = false
            }

            1 -> {
                log.d(Pair.create("SwitchView", "switchToTab"), "CUSTOM_VIEW", " SWITCH_RIGHT value : 1")
                binding.leftTab.setBackgroundResource(2131232034)
                binding.leftTab.isSelected = false
                binding.rightTab.setBackgroundResource(2131232037)
                binding.rightTab.isSelected = true
                binding.centerTab.setBackgroundResource(2131232032)
                binding.centerTab.isSelected = false
            }

            2 -> {
                log.d(Pair.create("SwitchView", "switchToTab"), "CUSTOM_VIEW", " SWITCH_CENTER value : 2")
                binding.leftTab.setBackgroundResource(2131232034)
                binding.rightTab.setBackgroundResource(2131232036)
                binding.leftTab.isSelected = false
                binding.rightTab.isSelected = false
                binding.centerTab.isSelected = true
            }
        }
        // Fires on every call, even when that tab was already selected.
        onSwitchViewSelected?.invoke(selectedTab)
    }
}
