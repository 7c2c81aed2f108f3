/*
 * Screen shown when a geolocation wakeup times out. onCreate tints the window background, keeps
 * the activity awake, logs that it is displayed and shows the app name, falling back to the
 * default name string. It also posts a FinishGeolocRunnable to run 15 seconds later, and wires the
 * dismiss button to a NavigationClickListener. onDestroy clears everything queued on the handler,
 * so the delayed runnable cannot run after the activity is gone.
 */
package com.dormeren.smartms.ui.activity;

import app.callbacks.NavigationClickListener;

import app.util.CommonUtil;

import app.callbacks.FinishGeolocRunnable;

import app.process.util.ProcessQueryHelper;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import events.MainEvent;

import java.util.concurrent.TimeUnit;

public class GeolocWakeupAfterTimeoutActivity extends BaseActivity {

	public CustomFontTextView dismissButton;

	/**
	 * Holds the delayed runnable; onDestroy sets it to null after clearing it.
	 */
	public Handler handler;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geoloc_wakeup_after_timeout);

		getWindow().setBackgroundDrawable(new ColorDrawable(
				ProcessQueryHelper.resolveThemeColorWithAlpha(this, R.attr.background, R.color.dialogBgColor)));

		Pair<String, String> logValues = Pair.create("GeolocWakeupAfterTimeoutActivity", "onCreate");

		STWLoggerHelper.LOGGER.i(logValues, "VOIP", "Display Geoloc Wakeup After Timeout Activity");

		CommonUtil.keepActivityAwake(this, true);

		dismissButton = findViewById(R.id.dismiss_notification_button);
		TextView appName = findViewById(R.id.call_header_text);
		handler = new Handler();
		// 15 seconds is converted to 15,000 milliseconds for postDelayed.
		handler.postDelayed(new FinishGeolocRunnable(this), TimeUnit.SECONDS.toMillis(15));
        appName.setText(STWAccountManagerKt.INSTANCE.getAppName(this, getString(R.string.application_name_default_value)));

		dismissButton.setOnClickListener(new NavigationClickListener(this, 4));
	}

	@Override
	public final void onDestroy() {

		STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
		logger.i(Pair.create("GeolocWakeupAfterTimeoutActivity", "onDestroy"), "VOIP", "Geoloc Wakeup After Timeout Activity on destroy");

		if (handler != null) {
			// A null token removes every pending callback and message on this handler, including
			// the 15-second runnable.
			handler.removeCallbacksAndMessages(null);
			handler = null;
			logger.d(Pair.create("GeolocWakeupAfterTimeoutActivity", "cancelHandlerCloseActivity"), "VOIP|VOIP_Call", " removeCallbacksAndMessages before the end of the 15 sec delay");
		}

		// super.onDestroy runs last, after the handler cleanup.
		super.onDestroy();
	}

	@Override
	public final int getActivityType() {
		return 63;
	}

	@Override
	public final void applyEdgePadding(int left, int top, int right, int bottom) {
		Window window = getWindow();
		View decorView = window.getDecorView();
		decorView.setPadding(left, top, right, bottom);
	}

	@Override
	public final void onMainEventReceived(MainEvent mainEvent) {

	}
}
