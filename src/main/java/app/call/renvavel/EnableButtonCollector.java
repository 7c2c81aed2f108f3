/*
 * Coroutine body that mirrors a boolean flow value onto the enabled state of the selection
 * screen's request button. invoke copies each emitted value into a new instance through create,
 * then calls invokeSuspend directly. That step reads the button from the activity's binding and
 * applies the flag, so each later value simply overrides the earlier one.
 */
package app.call.renvavel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity.SelectForRenvaVelRequestActivity;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class EnableButtonCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean enabled;
    public final SelectForRenvaVelRequestActivity activity;

    public EnableButtonCollector(SelectForRenvaVelRequestActivity selectForRenvaVelRequestActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = selectForRenvaVelRequestActivity;
    }

    @Override
    public final Continuation create(Object bool, Continuation continuation) {
        EnableButtonCollector enableButtonCollector = new EnableButtonCollector(activity, continuation);
        // Unboxing here means a null emission throws before the button is touched.
        enableButtonCollector.enabled = ((Boolean) bool).booleanValue();
        return enableButtonCollector;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        
        return ((EnableButtonCollector) create((boolean) value, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows when the passed result is a failure; the Unit passed by invoke goes through.
        ResultKt.throwOnFailure(result);
        CustomFontButton customFontButton = this.activity.getBinding().btnRenvaVel;
        customFontButton.setEnabled(enabled);
        return Unit.INSTANCE;
    }
}
