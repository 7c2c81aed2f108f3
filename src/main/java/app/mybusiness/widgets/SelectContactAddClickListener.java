/*
 * Click handler for the add button, tied to the single MyBusinessSelectContactBottomBar given at
 * construction; each click reads that bar's listener through getListener.
 */
package app.mybusiness.widgets;

import android.view.View;

import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSelectContactBottomBar;

public final class SelectContactAddClickListener implements View.OnClickListener {
    public final MyBusinessSelectContactBottomBar bottomBar;

    public SelectContactAddClickListener(MyBusinessSelectContactBottomBar myBusinessSelectContactBottomBar) {
        this.bottomBar = myBusinessSelectContactBottomBar;
    }

    @Override
    public final void onClick(View v) {
        MyBusinessSelectContactBottomBar bottomBar = this.bottomBar;
        bottomBar.getListener();
    }
}
