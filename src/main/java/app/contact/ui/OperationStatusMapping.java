/*
 * Builds a table, once on class load, from each status ordinal to a case number: LOADING 1, ERROR
 * 2, SUCCESS 3, and any other status 0. Each store is guarded, so a missing constant leaves its
 * slot at 0 instead of failing class setup.
 */
package app.contact.ui;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.OperationResult;

/** Maps each {@link OperationResult.Status} to its switch index. */
public abstract class OperationStatusMapping {
    public static final int[] $SwitchMap$com$dormeren$smartms$lib$core$api_ktx$contact$model$OperationResult$Status;

    static {
        int[] is = new int[OperationResult.Status.values().length];
        try {
            is[OperationResult.Status.LOADING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[OperationResult.Status.ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[OperationResult.Status.SUCCESS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$dormeren$smartms$lib$core$api_ktx$contact$model$OperationResult$Status = is;
    }
}
