/*
 * Logs every tap on a MyBusinessProcessItemView, then passes the item to onChildItemClick of the
 * item's click listener. When no listener is set, the tap is only logged.
 */
package app.mybusiness.widgets;

import android.util.Pair;
import android.view.View;

import app.mybusiness2.ProcessTabListFragment;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessProcessItemView;

/**
 * Forwards an item tap to the item's click callback (the process list fragment showing it).
 */
public final class ProcessItemClickListener implements View.OnClickListener {
    public final MyBusinessProcessItemView processItemView;

    public ProcessItemClickListener(MyBusinessProcessItemView myBusinessProcessItemView) {
        this.processItemView = myBusinessProcessItemView;
    }

    @Override
    public final void onClick(View v) {
        STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessItemView", "initEvent"), "MY_BUSINESS_PROCESS", "Process Item is pressed (item click)");
        MyBusinessProcessItemView myBusinessProcessItemView = this.processItemView;
        if (myBusinessProcessItemView.getOnItemClickListener() != null) {
            // Passing the item view itself lets the receiver tell which row was tapped.
            myBusinessProcessItemView.getOnItemClickListener().onChildItemClick(myBusinessProcessItemView);
        }
    }
}
