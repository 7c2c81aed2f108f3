/*
 * Footer panel with six icons, each given its own click handler that receives this view. During
 * construction the base class runs initView, which inflates the layout, looks up the six icons,
 * reads the navigation bar height from system resources and wraps the inflated view in an
 * AddressWidget. Each constructor here then calls initListeners, which depends on the icons
 * already being found. A touch outside the view is turned into a click.
 */
package com.dormeren.smartms.ui.view.attachment;

import logging.LogHelper;
import app.attachment5.GeolocationSettings;
import app.attachment5.NumberWidget;
import app.attachment5.CallStarter;
import app.attachment5.AttachmentTransferOperation;
import app.attachment5.OneToOneRepositoryImpl;
import app.attachment5.LicensesFragment;
import app.attachment5.BaseLoginActivity;
import app.whereareyou.WhereAreYouViewModel;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import widget.AddressWidget;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import text.StringFormatter;

import preferences.PreferenceHelper;

import app.config7.AppConfig;

public class BaseFooterAttachmentsView extends BaseFooterAttachments  {
	
	public ImageView firstIcon;
	public ImageView secondIcon;
	public ImageView thirdIcon;
	public ImageView fourthIcon;
	public ImageView fifthIcon;
	public ImageView sixthIcon;
	/**
	 * Created at the end of initView around the inflated layout.
	 */
	public AddressWidget popupWindow;
	/**
	 * Stays 0 unless the system reports that a navigation bar is shown.
	 */
	public int navigationBarHeight;

	public BaseFooterAttachmentsView(Context context) {
		super(context);
		initListeners();
	}

	/**
	 * Must run after initView has assigned the icons, so each constructor calls it only after
	 * super has returned.
	 */
	public final void initListeners() {
		firstIcon.setOnClickListener(new GeolocationSettings(this));
		thirdIcon.setOnClickListener(new NumberWidget(this));
		secondIcon.setOnClickListener(new CallStarter(this));
		fourthIcon.setOnClickListener(new AttachmentTransferOperation(this));
		fifthIcon.setOnClickListener(new OneToOneRepositoryImpl(this));
		sixthIcon.setOnClickListener(new LicensesFragment(this));
	}

	public BaseLoginActivity getBaseFooterAttachmentsListener() {
		return null;
	}
	
	public void setBaseFooterAttachmentsListener(BaseLoginActivity listener) {
	}
	
	public WhereAreYouViewModel getOnFooterAttachmentsViewDismissListener() {
		return null;
	}

	public void setOnFooterAttachmentsViewDismissListener(WhereAreYouViewModel onFooterAttachmentsViewDismissListener) {
	}

	public void setCoordinate(int x, int y) {
	}

	public AddressWidget getPopupWindow() {
		return popupWindow;
	}

	public void setWidth(int width) {
	}

	public void setHeight(int height) {
	}
	
	public int getNavigationBarHeight(){
		return navigationBarHeight;
	}

	public void setVisibleKeyboard(boolean visible){
		LogHelper.logValue("Keyboard is Visible :", visible, STWLoggerHelper.LOGGER, Pair.create("RevealPopupWindow", "setKeyboardVisible"), "CUSTOM_VIEW");
	}

	@Override
	public final void initView(Context context) {
		// With this view as the root, inflate attaches the layout and returns this view, so the
		// lookups below search under it.
		View inflatedView = inflate(context, 2131558675, this);
		STWLoggerHelper.LOGGER.i(Pair.create("BaseFooterAttachmentsView", "initView"), "ATTACHMENT", "Footer Attachment is displayed");
		firstIcon = (ImageView)findViewById(2131362963);
		secondIcon = (ImageView)findViewById(2131362964);
		thirdIcon = (ImageView)findViewById(2131362965);
		fourthIcon = (ImageView)findViewById(2131363536);
		sixthIcon = (ImageView)findViewById(2131363534);
		fifthIcon = (ImageView)findViewById(2131363535);
		PreferenceHelper.getInstance(context).getInt("keyboard_height", AppConfig.defaultAvatarSize);
		// Detect whether the navigation bar will be visible
        Resources resources = getContext().getResources();
        // getIdentifier returns 0 when the name is not found, which is why both lookups check for
        // id > 0.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0 && resources.getBoolean(id)) {
            Context context2 = getContext();

            id = context2.getResources().getIdentifier("navigation_bar_height", "dimen", "android");

            // A missing dimension sets the height to 0. If config_showNavigationBar is missing or
            // false, the field keeps its earlier value.
            navigationBarHeight = id > 0 ? context2.getResources().getDimensionPixelSize(id) : 0;
        }
		popupWindow = new AddressWidget(inflatedView);

	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// A touch outside the view is handled as a click and marked consumed. All other events
		// keep the default handling.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			super.performClick();
			return true;
		} else {
			return super.onTouchEvent(event);
		}

	}

	/**
	 * Like the other constructors, this one wires listeners after the base constructor has run
	 * initView.
	 */
	public BaseFooterAttachmentsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initListeners();
	}

	public BaseFooterAttachmentsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

}
