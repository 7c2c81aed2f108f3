/*
 * Logs a long press on a MyBusinessProcessItemView and hands the item to onChildItemLongClick of
 * its click listener, when one is set.
 */
package app.mybusiness.widgets;

import android.util.Pair;
import android.view.View;

import app.mybusiness2.ProcessTabListFragment;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessProcessItemView;

/**
 * Forwards a long press to the item's click callback (the process list fragment showing it).
 */
public final class ProcessItemLongClickListener implements View.OnLongClickListener {
    public final MyBusinessProcessItemView processItemView;

    public ProcessItemLongClickListener(MyBusinessProcessItemView myBusinessProcessItemView) {
        this.processItemView = myBusinessProcessItemView;
    }

    @Override
    public final boolean onLongClick(View v) {

        STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessItemView", "initEvent"), "MY_BUSINESS_PROCESS", "Process Item is pressed (item long click)");
        MyBusinessProcessItemView myBusinessProcessItemView = this.processItemView;
        if (myBusinessProcessItemView.getOnItemClickListener() != null) {
            myBusinessProcessItemView.getOnItemClickListener().onChildItemLongClick(myBusinessProcessItemView);
        }
        // Returning true consumes the long press even when no listener was called, so the
        // framework does not also deliver a normal click for it.
        return true;
    }
}
