/*
 * Lets the thread fragment receive both popup menu item clicks and the result of contact selection
 * through one object, each forwarded unchanged to a static handler.
 */
package com.dormeren.smartms.messaging.fragment;

import android.view.View;
import android.widget.AdapterView;

import app.activityresult.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.dormeren.smartms.ui.view.PopupItemClickCallback;

public final class ThreadListItemListener implements ActivityResultCallback, PopupItemClickCallback {
    public final ThreadFragmentKt threadFragment;

    public ThreadListItemListener(ThreadFragmentKt threadFragmentKt) {
        this.threadFragment = threadFragmentKt;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        ThreadFragmentKt.onPopupMenuItemClick(this.threadFragment, adapterView, view, i, j);
    }

    @Override
    public void onActivityResult(Object value) {
        ThreadFragmentKt.onContactsSelected(this.threadFragment, (ActivityResult) value);
    }
}
