/*
 * On a long press of a table preview line, shows a list dialog of the given options, using the
 * preview's context as the host Activity.
 */
package tablewidget;

import app.callbacks.GenericDialogClickListener;

import dialogs.DialogHelper;

import android.app.Activity;
import android.view.View;

import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetPreview;
import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetPreviewLine;

import java.util.ArrayList;
import java.util.List;

public final class TableWidgetLongClickListener implements View.OnLongClickListener {
    public final TableWidgetPreview groupView;
    public final List listItr;
    public final TableWidgetPreviewLine widgetView;

    public TableWidgetLongClickListener(TableWidgetPreview tableWidgetPreview, ArrayList arrayList, TableWidgetPreviewLine tableWidgetPreviewLine) {
        this.groupView = tableWidgetPreview;
        this.listItr = arrayList;
        this.widgetView = tableWidgetPreviewLine;
    }

    @Override
    public final boolean onLongClick(View view) {
        TableWidgetPreview tableWidgetPreview = this.groupView;
        // The context must be an Activity or the cast throws. Passing this listener to
        // GenericDialogClickListener gives the dialog's selection handler the list and line
        // fields.
        DialogHelper.showListDialog((Activity) tableWidgetPreview.getContext(), tableWidgetPreview.getContext().getString(2132018484), this.listItr, new GenericDialogClickListener(this, 7), null);
        // Returning false reports the long click as not consumed.
        return false;
    }
}
