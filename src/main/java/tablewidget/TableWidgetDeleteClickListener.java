/*
 * Passes a click on a table row's delete icon on to the deleteClickListener held by its
 * TableWidgetGroupView, after logging it.
 */
package tablewidget;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetGroupView;

public final class TableWidgetDeleteClickListener implements View.OnClickListener {
    public final TableWidgetGroupView groupView;

    public TableWidgetDeleteClickListener(TableWidgetGroupView tableWidgetGroupView) {
        this.groupView = tableWidgetGroupView;
    }

    @Override
    public final void onClick(View view) {
        STWLoggerHelper.LOGGER.i(Pair.create("TableWidgetGroupView", "initEvent"), "MY_BUSINESSWIDGET", "Table widget delete row icon clicked");
        // The field is read on each click, so a listener set on the group view later still
        // receives it; if none is set, the click is only logged.
        View.OnClickListener onClickListener = this.groupView.deleteClickListener;
        if (onClickListener != null) {
            // The group view, not the icon that was clicked, is passed as the clicked view.
            onClickListener.onClick(this.groupView);
        }
    }
}
