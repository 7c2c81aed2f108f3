package app.dispatch3;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import scopes.CoroutineLauncher;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import preferences.PreferenceHelper;
import utils.RestrictionFormatter;

/**
 * Flow collector that forwards app restriction bundles to the view model only when they differ
 * from the last stored one.
 */
public final class RestrictionCollector implements FlowCollector {
    public final Context $context;
    public final androidx.lifecycle.W_2 $viewModel;

    public RestrictionCollector(Context context, androidx.lifecycle.W_2 viewModel) {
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
        if (!(string == null || string.length() == 0) && string.equals(RestrictionFormatter.format(bundle).toString())) {
            STWLoggerHelper.LOGGER.w(Pair.create("BaseLoginViewModel", "registerToAppRestriction"), "APPLICATION", "Old Restriction");
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseLoginViewModel", "registerToAppRestriction"), "APPLICATION", "collected new restriction");
            androidx.lifecycle.W_2 viewModel = this.$viewModel;
            viewModel.getClass();
            // The view model's handling runs in its own scope; a suspended launch is passed up so
            // the flow waits for it.
            Object launch = CoroutineLauncher.launch(viewModel.b, new androidx.lifecycle.V_2(viewModel, bundle, (Continuation) null), continuation);
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            if (launch != coroutineSingletons) {
                launch = Unit.INSTANCE;
            }
            // Any result other than the suspended marker is reported as Unit.
            return launch == coroutineSingletons ? launch : Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }
}
