/*
 * Click handler for a table widget's preview icon. It logs the click at info level under
 * MY_BUSINESSWIDGET, then calls getListener on the TableWidgetView passed at construction.
 */
package tablewidget;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetView;

public final class TableWidgetPreviewClickListener implements View.OnClickListener {
    public final TableWidgetView widgetView;

    public TableWidgetPreviewClickListener(TableWidgetView tableWidgetView) {
        this.widgetView = tableWidgetView;
    }

    @Override
    public final void onClick(View view) {
        STWLoggerHelper.LOGGER.i(Pair.create("TableWidgetView", "initView"), "MY_BUSINESSWIDGET", "Table widget preview icon clicked");
        TableWidgetView tableWidgetView = this.widgetView;
        tableWidgetView.getListener();
    }
}
