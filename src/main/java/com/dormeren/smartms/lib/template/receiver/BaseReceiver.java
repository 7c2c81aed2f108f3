/*
 * Base broadcast receiver that keeps its own IntentFilter: actions and categories are added to it,
 * registerReceiver registers with it, and each broadcast whose action it matches reaches
 * onDataReceived. Before that hand-off, onReceive wraps the intent in a ValidatingIntent set up
 * with fixed accepted types plus whatever acceptedClasses and rejectedClasses return.
 */
package com.dormeren.smartms.lib.template.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dormeren.smartms.lib.template.serialization.OperationNotAllowed;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;
import com.dormeren.smartms.lib.template.util.ExtensionsKt;

/**
 * The BaseReceiver class
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    /**
     * Collects every added action and category; onReceive checks incoming actions against it.
     */
    private IntentFilter mIntentFilters;

    public BaseReceiver() {
        mIntentFilters = new IntentFilter();
    }

    /**
     * Null or empty action strings are ignored rather than added.
     */
    public void addIntentFilter(String actionStr) {
        if (actionStr != null && !TextUtils.isEmpty(actionStr)) {
            if (mIntentFilters == null) {
                mIntentFilters = new IntentFilter();
            }
            mIntentFilters.addAction(actionStr);
        }
    }

    public void addIntentFilterCategory(String category) {
        if (category != null && !TextUtils.isEmpty(category)) {
            if (mIntentFilters == null) {
                mIntentFilters = new IntentFilter();
            }
            mIntentFilters.addCategory(category);
        }
    }

    public IntentFilter getIntentFilter() {
        return mIntentFilters;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (mIntentFilters == null) {
            return;
        }

        // Only the action is matched here; categories added through addIntentFilterCategory play
        // no part in this check.
        if (!mIntentFilters.matchAction(action)) {
            return;
        }

        ValidatingIntent validatingIntent = new ValidatingIntent(intent);
        try {
            // These four types are accepted for every receiver; subclass lists are added after
            // them, and a null or empty list from acceptedClasses or rejectedClasses is skipped.
            validatingIntent.accept(KeyEvent.class);
            validatingIntent.accept(Integer.class);
            validatingIntent.accept(Bundle.class);
            validatingIntent.accept(BluetoothDevice.class);
            Class<?>[] acceptedClassesList = acceptedClasses();
            if (acceptedClassesList != null && (acceptedClassesList.length > 0)) {
                validatingIntent.accept(acceptedClassesList);
            }
            Class<?>[] rejectedClassesList = rejectedClasses();
            if (rejectedClassesList != null && (rejectedClassesList.length > 0)) {
                validatingIntent.reject(rejectedClassesList);
            }
            validatingIntent.ready();
        } catch (OperationNotAllowed ignored) {
        }
        // Runs even when a call above threw OperationNotAllowed, in which case the accept, reject
        // or ready calls after it in the block were skipped.
        onDataReceived(context, action, validatingIntent);
    }

    public abstract void onDataReceived(Context context, String action, ValidatingIntent intent);

    /**
     * Registers with the filter as built so far; isProtected is passed on unchanged to
     * ExtensionsKt.registerReceiverByVersion.
     */
    public void registerReceiver(Context context, boolean isProtected) {
        ExtensionsKt.registerReceiverByVersion(context, this, this.getIntentFilter(), isProtected);
    }

    /**
     * Android throws IllegalArgumentException if this receiver is not currently registered with
     * the context.
     */
    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    /**
     * Override this to add specific accepted classes
     *
     * @return array of accepted classes
     */
    public Class<?>[] acceptedClasses() {
        return null;
    }


    /**
     * Override this to add specific rejected classes
     *
     * @return array of rejected classes
     */
    public Class<?>[] rejectedClasses() {
        return null;
    }
}
