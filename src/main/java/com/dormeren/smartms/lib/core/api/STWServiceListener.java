/*
 * Contract for a service listener: start and stop with a Context, and supply a notification paired
 * with an integer.
 */
package com.dormeren.smartms.lib.core.api;

import android.app.Notification;
import android.content.Context;
import android.util.Pair;

public interface STWServiceListener {

	public void startService(Context context);

	public void stopService(Context context);

	public Pair<Notification, Integer> getNotification(Context context);
}
