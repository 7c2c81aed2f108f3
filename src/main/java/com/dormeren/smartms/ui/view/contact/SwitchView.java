/*
 * A two-tab switch. Clicks on each tab layout go to listener objects, while switchToTab records
 * the chosen index, swaps the tab backgrounds and selected states, and notifies an optional
 * SwitchSelectionListener. Tab labels come from string resources stored by setLeftText and
 * setRightText, with a count formatted in by the setLeftTabNum and setRightTabNum overloads. A
 * left badge shows a separate number.
 */
package com.dormeren.smartms.ui.view.contact;

import app.util.FontUtil;
import app.util.StringUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.BadgerView;

import app.contact.listeners.SwitchLeftClickListener;
import app.contact.listeners.SwitchRightClickListener;
import app.contact.listeners.SwitchSelectionListener;

public class SwitchView extends RelativeLayout {
    public final LinearLayout leftTabLayout;
    public final LinearLayout rightTabLayout;
    /**
     * 0 means the left tab, and any other value is treated as the right tab by switchToTab.
     */
    public int selected;
    public final BadgerView leftBadger;
    public final TextView leftTab;
    public final TextView rightTab;
    /**
     * Cleared by setGroupOnly; nothing in this class reads it.
     */
    public boolean rightTabEnabled = true;
    public SwitchSelectionListener switchListener;
    /**
     * Resource ids used as format strings. They must be set through setLeftText or setRightText
     * before the matching set*TabNum call, because a zero id cannot be resolved.
     */
    public int leftTextRes;
    public int rightTextRes;


    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final View view = View.inflate(getContext(), R.layout.switch_view_layout, this);
        FontUtil.applyCustomFonts(getContext(), view);

        leftTab = (TextView) findViewById(R.id.switchLeftTab);
        rightTab = (TextView) findViewById(R.id.switchRightTab);
        leftTabLayout = (LinearLayout) findViewById(R.id.switchLeftTabLlayout);
        rightTabLayout = (LinearLayout) findViewById(R.id.switchRightTabLlayout);
        leftBadger = (BadgerView) view.findViewById(R.id.switchLeftBadger);

        //Default state => selected tab
        leftTabLayout.setSelected(true);
        // In the initial state only the selected flags are set; the tab background drawables are
        // applied only once switchToTab runs.
        rightTabLayout.setSelected(false);
        leftTabLayout.setOnClickListener(new SwitchLeftClickListener(this));
        rightTabLayout.setOnClickListener(new SwitchRightClickListener(this));
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context) {
        this(context, null);
    }

    public final boolean areTabsValid() {
        return (leftTab != null && rightTab != null
                && StringUtils.hasText(leftTab.getText().toString())
                && StringUtils.hasText(rightTab.getText().toString()));
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Only index 0 selects the left tab; for example, 1 or 2 both select the right tab. The
     * listener is called on every call, even when the index is unchanged.
     */
    public final void switchToTab(int index) {
        selected = index;
        STWLoggerHelper.LOGGER.d(Pair.create("SwitchView", "switchToTab"), "CUSTOM_VIEW", " mSelected value : " + selected);
        if (selected == 0) {
            STWLoggerHelper.LOGGER.d(Pair.create("SwitchView", "switchToTab"), "CUSTOM_VIEW", " SWITCH_LEFT value : 0");

            leftTabLayout.setBackgroundResource(R.drawable.tab_left_selected);
            rightTabLayout.setBackgroundResource(R.drawable.tab_right_normal);

            leftTabLayout.setSelected(true);
            rightTabLayout.setSelected(false);
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("SwitchView", "switchToTab"), "CUSTOM_VIEW", " SWITCH_RIGHT value : 1 ");

            leftTabLayout.setBackgroundResource(R.drawable.tab_left_normal);
            rightTabLayout.setBackgroundResource(R.drawable.tab_right_selected);

            leftTabLayout.setSelected(false);
            rightTabLayout.setSelected(true);
        }

        // The listener is optional; without one, the switch only updates its own visuals.
        if (null != switchListener)
            switchListener.onSwitchSelected(selected);
    }

    /**
     * Forces the left tab and then clears rightTabEnabled; switchToTab itself does not check that
     * flag.
     */
    public void setGroupOnly() {
        switchToTab(0);
        rightTabEnabled = false;
    }

    public void setLeftBadgerCount(final int value) {
        leftBadger.setCount(value);
    }

    public void setLeftTabNum(final int newTabNumber) {
        setLeftTabNum(String.valueOf(newTabNumber));
    }

    public void setLeftText(int leftText) {
        leftTextRes = leftText;
    }

    public void setMGMView() {
        switchToTab(0);
    }

    public void setOnSwitchListener(final SwitchSelectionListener listener) {
        switchListener = listener;
    }

    public void setRightTabNum(final int newTabNumber) {
        setRightTabNum(String.valueOf(newTabNumber));
    }

    public void setRightText(int rightText) {
        rightTextRes = rightText;
    }

    public void setLeftTabNum(final String newTabNumber) {
        // The count replaces the placeholder in the left label resource. For example, "7" fills a
        // single %s.
        String str = String.format(getContext().getString(leftTextRes), newTabNumber);
        STWLoggerHelper.LOGGER.v(Pair.create("SwitchView", "setLeftTabNum"), "CUSTOM_VIEW", "Left count is " + newTabNumber);
        leftTab.setText(str);
    }

    public void setRightTabNum(final String newTabNumber) {

        // The right label resource is given three arguments. With a count of 5 they are "(", "5",
        // ")"; with null, all three are empty, so the label shows no count and no brackets.
        String str = (newTabNumber == null)
                ? getContext().getString(rightTextRes, "", "", "")
                : getContext().getString(rightTextRes, "(", newTabNumber, ")");

        STWLoggerHelper.LOGGER.v(Pair.create("SwitchView", "setRightTabNum"), "CUSTOM_VIEW", "Right count is " + newTabNumber);
        rightTab.setText(str);
    }
}
