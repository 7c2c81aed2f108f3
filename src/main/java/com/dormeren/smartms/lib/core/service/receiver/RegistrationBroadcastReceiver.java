/*
 * On a registrationComplete broadcast, starts SIP registration only when three conditions all
 * hold: the first_cug flag in the notification preferences is true, the AlwaysConnected setting
 * read through LogHelper is false, and DeviceRegistrationChecker reports the device as not
 * registered. Null intents, empty actions and any other action return without doing anything.
 */
package com.dormeren.smartms.lib.core.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sip.SipManager;
import com.dormeren.smartms.lib.logger.Logger;

import logging.LogHelper;
import app.platform.sdk.messaging.config.NotificationConfig;
import app.platform.sdk.library.core.manager.account.registration.DeviceRegistrationChecker;
import app.util.StringUtils;

public class RegistrationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(@NonNull Context context, @Nullable Intent intent) {
		if (intent == null)
			return;

		String action = intent.getAction();

		if (StringUtils.isEmpty(action))
			return;
		if (!"registrationComplete".equals(action))
			return;

		SharedPreferences sharedPreferences = NotificationConfig.getPreferences(context);
		// This defaults to false when the preference was never written, so registration is not
		// started from here until that flag has been set to true.
		boolean isUserAuthenticatedAndAccountSynced = sharedPreferences.getBoolean("first_cug", false);
		Logger.d(Pair.create("RegistrationBroadcastReceiver", "onReceive"), "SERVICE", "Receive brodcast registration GCM and isUserAuthenticatedAndAccountSynced = " + isUserAuthenticatedAndAccountSynced);
		//Add condition user is authenticated in context to forbid sip registration when user is not authenticated
		if (isUserAuthenticatedAndAccountSynced
				&& !LogHelper.getBoolean("AlwaysConnected", false)
				&& !DeviceRegistrationChecker.getInstance().isDeviceRegistered(context))
			SipManager.getInstance().register();
	}
}
