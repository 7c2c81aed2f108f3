/*
 * Shows a strip of three tabs (left, center, right) inflated from a layout, with icons and labels
 * optionally set from XML attributes. The constructor starts with the left tab selected and gives
 * each tab its own click listener. switchToTab stores the chosen index, marks exactly one tab
 * selected and disabled, and then, if a switch listener is set, pushes the index into it as a
 * ConversationMediaView and asks it to switch. The center and right tabs carry BadgerView counters
 * updated through the two badge setters.
 */
package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.conversationMedia.ConversationMediaView;
import app.config3.AttrIds;

public class SubTabView extends RelativeLayout {

    public final LinearLayout leftTab;
    public final LinearLayout centerTab;
    public final AppCompatImageView leftIcon;
    public final AppCompatImageView centerIcon;
    public final AppCompatImageView rightIcon;
    public final TextView leftText;
    public final TextView centerText;
    public final TextView rightText;
    public final BadgerView inBoxBadger; // inbox is the one in the center
    public final BadgerView outBoxBadger;// outbox is the one on the right

    /**
     * Typed as PlaceholderMarker, but switchToTab casts it to ConversationMediaView, so setting
     * any other implementation makes switchToTab throw ClassCastException.
     */
    public PlaceholderMarker onSwitchListener;
    // The left tab is the default tab
    public int selectedTab = 0;
    public final LinearLayout rightTab;


    public SubTabView(Context context) {
        this(context, null);
    }

    public SubTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With this view passed as the root, inflate attaches the layout's children here and
        // returns this view, so the lookups below search the inflated children.
        View root = inflate(context,R.layout.layout_sub_tabs_view,this);
        leftTab = root.findViewById(R.id.left_tab);
        centerTab = root.findViewById(R.id.center_tab);
        rightTab = root.findViewById(R.id.right_tab);

        leftIcon = root.findViewById(R.id.left_icon);
        centerIcon = root.findViewById(R.id.center_icon);
        rightIcon = root.findViewById(R.id.right_icon);

        leftText = root.findViewById(R.id.left_text);
        centerText = root.findViewById(R.id.center_text);
        rightText = root.findViewById(R.id.right_text);

        inBoxBadger = root.findViewById(R.id.center_icon_text);
        outBoxBadger = root.findViewById(R.id.right_icon_text);

        // Attributes exist only when the view is built from XML; with the one-argument constructor
        // attrs is null and the layout's own icons and texts stay.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.BANNER_ATTRS);
            // Indexes into AttrIds.BANNER_ATTRS: 0 and 1 are the center icon and text, 2 and 3 the
            // left, 4 and 5 the right; an unset attribute returns the default 0, and that slot is
            // left unchanged below.
            int centerIconResId = a.getResourceId(0, 0);
            int centerTextResId = a.getResourceId(1, 0);
            int rightIconResId = a.getResourceId(4, 0);
            int rightTextResId = a.getResourceId(5, 0);
            int leftIconResId = a.getResourceId(2, 0);
            int leftTextResId = a.getResourceId(3, 0);

            // All ids are read into locals first because the TypedArray must not be used after
            // recycle.
            a.recycle();
            if (leftIconResId != 0) {
                leftIcon.setImageResource(leftIconResId);
            }

            if (centerIconResId != 0) {
                centerIcon.setImageResource(centerIconResId);
            }

            if (rightIconResId != 0) {
                rightIcon.setImageResource(rightIconResId);
            }

            if (leftTextResId != 0) {
                leftText.setText(leftTextResId);
            }

            if (centerTextResId != 0) {
                centerText.setText(centerTextResId);
            }

            if (rightTextResId != 0) {
                rightText.setText(rightTextResId);
            }

        }

        // This matches selectedTab = 0, but enabled flags are not touched here, so unlike after
        // switchToTab(0) the left tab is still enabled.
        leftTab.setSelected(true);
        rightTab.setSelected(false);
        centerTab.setSelected(false);

        // Each tab gets a separate listener holding this view and a fixed index: 0 for left, 1 for
        // right and 2 for center.
        leftTab.setOnClickListener(new SubTabClickListener(this, 0));
        rightTab.setOnClickListener(new SubTabClickListener(this, 1));
        centerTab.setOnClickListener(new SubTabClickListener(this, 2));

    }


    /**
     * Stores the index, then selects one tab and disables it so it cannot be pressed again, while
     * the other two are unselected and enabled. 0 means left, 1 means center, and any other value,
     * including negatives, falls to the right tab; for example switchToTab(1) leaves the center
     * tab selected and disabled.
     */
    public final void switchToTab(int selected) {
        selectedTab = selected;
        STWLoggerHelper.LOGGER.d(Pair.create("SubTabView", "switchToTab"),
                "CUSTOM_VIEW"," mSelected value : " + selectedTab);
        if (selectedTab == 0) {
            STWLoggerHelper.LOGGER.d(Pair.create("SubTabView", "switchToTab"),
                    "CUSTOM_VIEW"," SWITCH_LEFT value : 0");
            // Switch to the left tab
            leftTab.setSelected(true);
            centerTab.setSelected(false);
            rightTab.setSelected(false);
            rightTab.setEnabled(true);
            leftTab.setEnabled(false);
            centerTab.setEnabled(true);

        } else if (1 == selectedTab) {
            STWLoggerHelper.LOGGER.d(Pair.create("SubTabView", "switchToTab"),
                    "CUSTOM_VIEW"," SWITCH_CENTER value : 1 ");
            // Switch the center tab
            leftTab.setSelected(false);
            centerTab.setSelected(true);
            rightTab.setSelected(false);
            rightTab.setEnabled(true);
            leftTab.setEnabled(true);
            centerTab.setEnabled(false);

        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("SubTabView", "switchToTab"),
                    "CUSTOM_VIEW"," SWITCH_RIGHT value : 2 ");
            // Switch to the third tab
            leftTab.setSelected(false);
            centerTab.setSelected(false);
            rightTab.setSelected(true);
            rightTab.setEnabled(false);
            leftTab.setEnabled(true);
            centerTab.setEnabled(true);
        }

        // With no listener only the tab states change; otherwise setMode(0) runs after
        // switchSubTab on every switch, whichever tab was chosen.
        if (onSwitchListener != null) {
            ConversationMediaView mediaView = (ConversationMediaView) onSwitchListener;
            // The media view's copy of the selection is set before switchSubTab so the switch
            // reads the new value.
            mediaView.subTabIndex = selectedTab;
            mediaView.switchSubTab();
            mediaView.setMode(0);

        }
    }

    public int getSelected() {
        return selectedTab;
    }

    /******************** set Badger Text view visibility *******************/

    public void setBadgerInBoxTextViewVisibility(int i) {
        // Only forwards the count to the center badge; whatever visibility change happens is
        // decided inside BadgerView.setCount.
        inBoxBadger.setCount(i);
    }

    public void setBadgerOutBoxTextViewVisibility(int i) {
        // Same as the inbox setter but for the right tab's badge.
        outBoxBadger.setCount(i);
    }

    /********************** Adapters and Listeners ********************************/

    public void setOnSwitchListener(PlaceholderMarker listener) {

        // Passing null stops switchToTab from notifying the media view; tab states still change.
        onSwitchListener = listener;
    }
}
