package app.process3;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TableItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack;

import cache.ConfigCache;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

import org.json.JSONArray;

import kotlin.collections.CollectionsKt;
import com.dormeren.smartms.ui.viewmodel.BaseViewModel;

/**
 * Holds the state for the table preview; originalLines is the JSON array that later edits are
 * compared against.
 */
public final class TablePreviewViewModel extends BaseViewModel {
    public String searchText = "";
    public int displayMode = 2;
    public String originalLines = "";
    public TableItem selectedTable;
    public String processUUID;
    public String currentVersion;
    public boolean hasChanges;
    /** Footer values of the table in the form (JSON text), handed to the preview's footer. */
    public String footerData;
    /** The table's rows as JSON text, as shown by the preview (TableWidgetPreview.setData). */
    public String combinedData = "";

    /**
     * Finds the table widget searchText in the form of the process being edited (the stack
     * OpenProcessCoroutine keeps in ConfigCache under processUUID), keeps it in selectedTable with
     * its rows as combinedData (also the originalLines later edits are compared against), then
     * runs onSuccess. onError runs when there is no open stack for the process or no table widget
     * with that uuid in its form.
     */
    public final void openTablePreview(Function0<Unit> onSuccess, Function0<Unit> onError) {
        WidgetItem widget = null;
        try {
            STWProcessStack stack = processUUID != null ? (STWProcessStack) ConfigCache.SUSPEND_CONFIGS.get(processUUID) : null;
            if (stack != null) {
                widget = stack.getProcessForm().getWidgetItemByUUID(searchText);
            }
        } catch (RuntimeException e) {
            // A stack whose form is not loaded yet has no widgets to show.
            STWLoggerHelper.LOGGER.e(Pair.create("TablePreviewViewModel", "openTablePreview"), e, "MY_BUSINESS", "process form not available");
        }
        if (!(widget instanceof TableItem)) {
            onError.invoke();
            return;
        }
        selectedTable = (TableItem) widget;
        combinedData = selectedTable.extractData().toString();
        originalLines = combinedData;
        onSuccess.invoke();
    }

    /**
     * Returns the positions in originalLines whose row objects no longer appear in newLines. Rows
     * are compared by their serialized JSON text. Example: original [a,b,c] and new [a,c] gives
     * [1].
     */
    public final ArrayList findDeletedLines(final String newLines) {
        final ArrayList deletedIndexes = new ArrayList();
        try {
            final JSONArray originalJson = new JSONArray(originalLines);
            final JSONArray newJson = new JSONArray(newLines);

            final ArrayList originalJsonList = new ArrayList();
            final int originalLength = originalJson.length();
            for (int i = 0; i < originalLength; i++) {
                originalJsonList.add(originalJson.getJSONObject(i).toString());
            }

            final ArrayList updatedJsonList = new ArrayList();
            final int newLength = newJson.length();
            for (int i = 0; i < newLength; i++) {
                updatedJsonList.add(newJson.getJSONObject(i).toString());
            }

            int index = 0;
            // A row counts as deleted only if no equal row string exists anywhere in the new list,
            // so a reordered row is not reported and a duplicated row is missed.
            for (final Object originalLine : originalJsonList) {
                final int nextIndex = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                if (!updatedJsonList.contains((String) originalLine)) {
                    deletedIndexes.add(Integer.valueOf(index));
                }
                index = nextIndex;
            }
        } catch (Exception e) {
            STWLoggerHelper.LOGGER.e(Pair.create("TablePreviewViewModel", "getDeletedLines"), e, "MY_BUSINESS", "JSONException when search deleted lines");
        }

        STWLoggerHelper.LOGGER.d(Pair.create("TablePreviewViewModel", "getDeletedLines"), "MY_BUSINESS", "deleted lines indexes = " + deletedIndexes);
        return deletedIndexes;
    }

}
