/*
 * Coroutine body that feeds the captured configuration string into a new STWConfiguration builder
 * and starts the build. The outcome goes to a ConfigurationCompletionCallback bound to the
 * captured MdmActivationViewModel. The body itself does not suspend and returns Unit once build
 * has returned. create rebuilds the instance with the same string and view model for each run.
 */
package app.dispatch3;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ConfigurationSetupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $configurationData;
    public final MdmActivationViewModel $viewModel;

    public ConfigurationSetupCoroutine(String str, MdmActivationViewModel mdmActivationViewModel, Continuation continuation) {
        super(2, continuation);
        this.$configurationData = str;
        this.$viewModel = mdmActivationViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ConfigurationSetupCoroutine(this.$configurationData, this.$viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ConfigurationSetupCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The builder returned by setConfigurationData is the one built below, so the data set
        // here is what the build uses.
        STWConfiguration.ConfigurationBuilder configurationData = new STWConfiguration.ConfigurationBuilder().setConfigurationData(this.$configurationData);
        MdmActivationViewModel mdmActivationViewModel = this.$viewModel;
        configurationData.build(new ConfigurationCompletionCallback(mdmActivationViewModel));
        return Unit.INSTANCE;
    }
}
