package app.settings2;

import app.account.AccountManager;

import app.lazy.UnitValue;

import continuation.Continuation;
import lambdas.SuspendLambda;
import functions.Function2;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents;

import org.json.JSONObject;

public final class RemoteSettingsFileCoroutine extends SuspendLambda implements Function2 {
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
        // Builds a fresh instance bound to the given continuation and runs it at once with a unit
        // result.
        return ((RemoteSettingsFileCoroutine) create(o, (Continuation) o1)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object $result) {
        // Called on the resumed result before posting the event.
        o0_2.A($result);
        // The return value of post becomes the coroutine's result.
        return AccountManager.INSTANCE.post(new AccountEvents.RemoteSettingsFileReceived(settingsJson));
    }
}
