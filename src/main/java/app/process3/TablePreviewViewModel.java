package app.process3;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TableItem;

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
