/*
 * Kotlin suspend lambda of two arguments that sends RemoteSettingsFileReceived, carrying the held
 * settings JSON, to AccountManager. invoke builds a fresh instance through create, passing the
 * same JSON reference and the new continuation, and then runs invokeSuspend with Unit. The body
 * has no suspension point, so it completes in one step.
 */
package app.settings2;

import app.account.AccountManager;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents;

import org.json.JSONObject;

public final class RemoteSettingsFileCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final JSONObject settingsJson;

    public RemoteSettingsFileCoroutine(final JSONObject $settings, final Continuation $completion) {
        super(2, $completion);
        settingsJson = $settings;
    }

    @Override
    public final Continuation create(final Object value, final Continuation $completion) {
        return new RemoteSettingsFileCoroutine(settingsJson, $completion);
    }

    @Override
    public final Object invoke(final Object o, final Object o1) {
        return ((RemoteSettingsFileCoroutine) create(o, (Continuation) o1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object $result) {
        // A failed resumption result is rethrown here, before any event is sent.
        ResultKt.throwOnFailure($result);
        AccountManager.INSTANCE.dispatchEvent(new AccountEvents.RemoteSettingsFileReceived(settingsJson));
        return Unit.INSTANCE;
    }
}
