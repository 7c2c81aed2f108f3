package app.dispatch3;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import androidx.lifecycle.LiveDataScope;

import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import preferences.PreferenceHelper;
import app.helpers.BundleConverter;

/**
 * Flow collector that forwards app restriction bundles to the view model only when they differ
 * from the last stored one.
 */
public final class RestrictionCollector implements FlowCollector {
    public final Context $context;
    public final LiveDataScope<Bundle> $viewModel;

    public RestrictionCollector(Context context, LiveDataScope<Bundle> viewModel) {
        this.$context = context;
        this.$viewModel = viewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        Bundle bundle = (Bundle) obj;
        // The stored bundle text is compared with the formatted incoming bundle; an empty default
        // means nothing stored.
        String string = PreferenceHelper.getPreferences(this.$context).getString("restrictions_received_bundle", "");
        // an unchanged restriction bundle is only logged, a new one is handed to the view model
        if (!(string == null || string.length() == 0) && string.equals(BundleConverter.toJson(bundle).toString())) {
            STWLoggerHelper.LOGGER.w(Pair.create("BaseLoginViewModel", "registerToAppRestriction"), "APPLICATION", "Old Restriction");
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseLoginViewModel", "registerToAppRestriction"), "APPLICATION", "collected new restriction");
            // The new bundle is emitted into the LiveData scope; a suspended emit is passed up so
            // the flow waits for it.
            return this.$viewModel.emit(bundle, continuation);
        }
        return Unit.INSTANCE;
    }
}
