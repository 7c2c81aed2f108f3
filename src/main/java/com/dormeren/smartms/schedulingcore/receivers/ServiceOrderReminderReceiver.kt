package com.dormeren.smartms.schedulingcore.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.internal.auth.l

import coroutines.SchedulerScope

import reminders.fetchAndUpdateServiceOrder

import kotlinx.coroutines.launch

class ServiceOrderReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra yields id 0.
        val serviceOrderId = intent.getLongExtra(
            "extra_service_order_id", 0
        )

        // Runs asynchronously, so onReceive returns before the fetch finishes.
        SchedulerScope.scope.launch {
            fetchAndUpdateServiceOrder(serviceOrderId)
        }

        // reschedules the service order reminder
        l.f(context)

    }
}
