/*
 * Coroutine body that copies managed-configuration values out of the view model's restrictions
 * into the view model's own fields: tenant name, organization id, activation code, configuration
 * server and user identifier. Each value is read by key through ProgressDialogs.getValue. The user
 * identifier is chosen from the phone number and the user id. These fields are filled only once
 * this body has run, and it finishes with Unit without suspending.
 */
package app.dispatch3;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import utils.ProgressDialogs;

public final class LoadConfigurationCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MdmActivationViewModel $viewModel;

    public LoadConfigurationCoroutine(MdmActivationViewModel mdmActivationViewModel, Continuation continuation) {
        super(2, continuation);
        this.$viewModel = mdmActivationViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadConfigurationCoroutine(this.$viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadConfigurationCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        MdmActivationViewModel mdmActivationViewModel = this.$viewModel;
        // tenantName is read from the qrcode_configuration key, not from a key with its own name.
        mdmActivationViewModel.tenantName = ProgressDialogs.getValue("qrcode_configuration", mdmActivationViewModel.restrictions);
        mdmActivationViewModel.organizationId = ProgressDialogs.getValue("organization_id", mdmActivationViewModel.restrictions);
        mdmActivationViewModel.activationCode = ProgressDialogs.getValue("activation_code", mdmActivationViewModel.restrictions);
        mdmActivationViewModel.confServer = ProgressDialogs.getValue("conf_service", mdmActivationViewModel.restrictions);
        // length() is called on this value below, so getValue must not return null for
        // phone_number.
        String value = ProgressDialogs.getValue("phone_number", mdmActivationViewModel.restrictions);
        String value2 = ProgressDialogs.getValue("user_id", mdmActivationViewModel.restrictions);
        // the phone number wins over the user id when both are set
        if (value.length() != 0) {
            value2 = value;
        }
        // Example: phone_number empty and user_id set stores the user id; if both are empty, the
        // empty user id value is stored.
        mdmActivationViewModel.userIdentifier = value2;
        return Unit.INSTANCE;
    }
}
