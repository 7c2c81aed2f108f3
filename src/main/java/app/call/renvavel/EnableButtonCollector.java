package app.call.renvavel;

import app.lazy.UnitValue;
import coroutines.Continuation;
import com.google.crypto.tink.shaded.protobuf.ProtobufUtil;
import com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity.SelectForRenvaVelRequestActivity;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import lambdas.SuspendLambda;
import functions.Function2;

/**
 * Coroutine body that mirrors each emitted Boolean onto the enabled state of the make-file button.
 */
public final class EnableButtonCollector extends SuspendLambda implements Function2 {
    public boolean enabled;
    public final SelectForRenvaVelRequestActivity activity;

    /**
     * Arity 2 matches invoke taking the emitted value and a continuation.
     */
    public EnableButtonCollector(SelectForRenvaVelRequestActivity selectForRenvaVelRequestActivity, Continuation continuation) {
        this.activity = selectForRenvaVelRequestActivity;
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object bool, Continuation continuation) {
        EnableButtonCollector enableButtonCollector = new EnableButtonCollector(activity, continuation);
        enableButtonCollector.enabled = ((Boolean) bool).booleanValue();
        return enableButtonCollector;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        
        return ((EnableButtonCollector) create((boolean) value, (Continuation) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result is rethrown here so the button is not touched.
        ProtobufUtil.throwOnFailure(result);
        // The binding must already be set up, as it is read on every emission.
        CustomFontButton customFontButton = (CustomFontButton) this.activity.getBinding().stwBtnMakeFile;
        customFontButton.setEnabled(enabled);
        return UnitValue.INSTANCE;
    }
}
