/*
 * Floating action menu that shows one of four states: done, take the lead, complete, or a sub-menu
 * holding the last two. invalidateMenu clears any buttons and stores the three flags. It then
 * picks a static icon or builds the two option buttons, calls updateMenuButtonListener to attach
 * click handlers that match the flags, and calls updateBottomMargin to lift the menu above the
 * system bottom inset. The flags are shared state, and setMenuEnabled reads them again to restore
 * handlers after the menu was disabled. The menu starts hidden and stays hidden when no flag is
 * set.
 */
package com.dormeren.smartms.ui.view;

import app.callback.KnoxActivateCallback;
import logging.LogHelper;
import androidx.core.graphics.Insets;
import text.StringFormatter;
import app.process.util.ProcessQueryHelper;
import app.res.DrawableLoader;
import app.util.UiHelpers;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

public class MBFloatingMenu extends FloatingActionMenu {

    public FloatingActionButton firstOptionButton;
    public FloatingActionButton secondOptionButton;

    public FloatingMenuActionCallback optionClickListener;

    /**
     * invalidateMenu resets this to false. While it is true and done is false,
     * updateMenuButtonListener sends the main button to pendingListener.
     */
    public boolean pending = false;
    public boolean takeTheLead = false;
    public boolean complete = false;
    /**
     * Wins over every other flag in both invalidateMenu and updateMenuButtonListener.
     */
    public boolean done;

    public final Context context;

    /**
     * Each preset listener holds this menu and a code: 1 pending, 0 done, 2 take the lead, 3
     * complete. The combined sub-menu creates a code-4 listener when needed.
     */
    public final FloatingMenuClickListener pendingListener = new FloatingMenuClickListener(
            this, 1);
    public final FloatingMenuClickListener doneListener = new FloatingMenuClickListener(
            this, 0);
    public final FloatingMenuClickListener takeTheLeadListener = new FloatingMenuClickListener(
            this, 2);
    public final FloatingMenuClickListener completeListener = new FloatingMenuClickListener(
            this, 3);

    public MBFloatingMenu(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MBFloatingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MBFloatingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Shared by every constructor: the menu closes on a touch outside it, stays hidden until
     * invalidateMenu shows it, and reports open and close to KnoxActivateCallback.
     */
    public final void init() {
        setClosedOnTouchOutside(true);
        setVisibility(GONE);
        setOnMenuToggleListener(new KnoxActivateCallback(this));
    }

    public final void invalidateMenu(boolean takeTheLeadVisility,
                               boolean completeVisibility,
                               boolean doneVisibility) {
        LogHelper.logValue(new StringBuilder("mTakeTheLeadVisibility =  false, mSubmitVisibility = ").append(takeTheLeadVisility)
                        .append(", mCompleteVisibility = ").append(completeVisibility).append(", mDoneVisibility = ").toString(),
                doneVisibility, STWLoggerHelper.LOGGER, Pair.create("MBFloatingMenu", "invalidateMenu"),
                "MY_BUSINESSWIDGET");

        // Old option buttons are removed first, so repeated calls don't stack extra buttons.
        removeAllMenuButtons();

        pending = false;
        takeTheLead = takeTheLeadVisility;
        complete = completeVisibility;
        done = doneVisibility;

        // Clears any plain click listener on the view. Clicks go through the menu-button listener
        // that is set further down.
        setOnClickListener(null);
        setVisibility(VISIBLE);

        // The order of the branches sets priority. For example, done=true with both other flags
        // true still shows only the done icon, and all three false hides the menu again.
        if (done) {
            getMenuIconView().setImageResource(R.drawable.ic_done);
            // Single-action states show a static icon instead of the animated toggle icon.
            setIconAnimated(false);
        } else if (takeTheLead && complete) {
            firstOptionButton = createOptionButton(R.drawable.ic_take_the_lead_with_process,
                    context.getString(R.string.take_the_lead));
            addMenuButton(firstOptionButton);
            secondOptionButton = createOptionButton(R.drawable.ic_get_done_with_process,
                    context.getString(R.string.complete));
            addMenuButton(secondOptionButton);
        } else if (takeTheLead) {
            getMenuIconView().setImageResource(R.drawable.ic_take_the_lead);
            setIconAnimated(false);
        } else if (complete) {
            getMenuIconView().setImageResource(R.drawable.ic_get_done);
            setIconAnimated(false);
        } else {
            setVisibility(GONE);
        }

        // Must come after the buttons are created, because the combined case attaches listeners to
        // firstOptionButton and secondOptionButton.
        updateMenuButtonListener();
        updateBottomMargin();
    }

    public final void updateBottomMargin() {
        Insets insets = UiHelpers.getSystemInsets(getContext());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // The params are null before the view has a parent. In that case the margin stays as it is
        // until a later call, such as onConfigurationChanged.
        if (layoutParams != null) {
            float density = getResources().getDisplayMetrics().density;
            // Example: a 48 px bottom inset at density 2.0 gives 48 + 30 = 78 px.
            layoutParams.bottomMargin = insets.bottom + (int) (density * 15.0F);
            setLayoutParams(layoutParams);
        }
    }

    @NonNull
    public final FloatingActionButton createOptionButton(@DrawableRes int ressourceId, String text) {
        FloatingActionButton btn = new FloatingActionButton(getContext());
        btn.setImageDrawable(DrawableLoader.loadDrawable(context, ressourceId));
        btn.setColorNormalResId(R.color.transparent);

        int pressedState = ProcessQueryHelper.resolveThemeColor(context, R.attr.stw_pressed_state_color, R.color.stw_translucid_color);
        btn.setColorPressed(pressedState);

        int rippleColor = ProcessQueryHelper.resolveThemeColor(context, R.attr.stw_pressed_ripple_color, R.color.stw_disabled_state_color);
        btn.setColorRipple(rippleColor);

        btn.setLabelText(text);
        btn.setButtonSize(1);
        return btn;
    }

    /**
     * Follows the same priority as invalidateMenu, except that pending is checked before take the
     * lead and complete. With no flag set, no listener is changed.
     */
    public final void updateMenuButtonListener() {
        if (done) {
            setOnMenuButtonClickListener(doneListener);
        } else if (pending) {
            setOnMenuButtonClickListener(pendingListener);
        } else if (takeTheLead && complete) {
            // In the combined state the main button only opens and closes the sub-menu, so it
            // shows a close icon and uses the code-4 listener.
            getMenuIconView().setImageDrawable(DrawableLoader.loadDrawable(context, R.drawable.ic_close_accent_color_24dp));
            setIconAnimated(false);
            setOnMenuButtonClickListener(new FloatingMenuClickListener(this, 4));

            // Both option buttons exist only after invalidateMenu has built them for the combined
            // state.
            if (firstOptionButton != null && secondOptionButton != null) {
                firstOptionButton.setOnClickListener(takeTheLeadListener);
                secondOptionButton.setOnClickListener(completeListener);
            }
        } else if (takeTheLead) {
            setOnMenuButtonClickListener(takeTheLeadListener);
        } else if (complete) {
            setOnMenuButtonClickListener(completeListener);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The system insets can change with the configuration, for example on rotation, so the
        // margin is worked out again.
        updateBottomMargin();
    }

    public FloatingMenuActionCallback getOnClickListener() {
        return optionClickListener;
    }

    public void setOptionOnClickListener(
            FloatingMenuActionCallback optionClickListener) {
        this.optionClickListener = optionClickListener;
    }

    /**
     * Disabling removes the main-button listener and dims the menu to 60% alpha. Enabling rebuilds
     * the listener from the stored flags instead of restoring a saved one.
     */
    public final void setMenuEnabled(boolean enabled) {

        if (enabled) {
            updateMenuButtonListener();
            setAlpha(1f);
        } else {
            setOnMenuButtonClickListener(null);
            setAlpha(0.6f);
        }

        setEnabled(enabled);
    }
}
