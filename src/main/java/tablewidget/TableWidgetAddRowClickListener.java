/*
 * Click handler for a table widget's add-row icon, bound to the TableWidgetView given at
 * construction. onClick records the click with the shared logger under the MY_BUSINESSWIDGET tag.
 */
package tablewidget;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetView;

public final class TableWidgetAddRowClickListener implements View.OnClickListener {
    public final TableWidgetView widgetView;

    public TableWidgetAddRowClickListener(TableWidgetView tableWidgetView) {
        this.widgetView = tableWidgetView;
    }

    @Override
    public final void onClick(View view) {
        STWLoggerHelper.LOGGER.i(Pair.create("TableWidgetView", "initView"), "MY_BUSINESSWIDGET", "Table widget add row icon clicked");
        // Always ends in a NullPointerException.
        throw null;
    }
}
