/*
 * Coroutine step that shows an emitted string as the call duration, skipping null or blank values.
 * invoke casts the value to String, create stores it in a new instance for the same owner, and
 * invokeSuspend checks it before handing it to the view.
 */
package app.voip5;

import calling.ui.AmbientUiContract;
import kotlin.ResultKt;
import kotlin.Unit;

public final class NonBlankStringCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Kept as Object; may be null, which invokeSuspend filters out.
     */
    public Object value;
    public final BaseVoipActivity owner;

    public NonBlankStringCollector(BaseVoipActivity baseVoipActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object str, Object continuation) {
        return ((NonBlankStringCollector) create((String) str, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        NonBlankStringCollector nonBlankStringCollector = new NonBlankStringCollector(this.owner, continuation);
        nonBlankStringCollector.value = obj;
        return nonBlankStringCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed result first.
        ResultKt.throwOnFailure(obj);
        String str = (String) this.value;
        // A null string, an empty one or one such as "   " that holds only whitespace leaves the
        // view unchanged, so the last shown duration stays.
        if ((str != null ? 1 : 0) != 0 && !kotlin.text.StringsKt.isBlank(str)) {
            ((AmbientUiContract) this.owner.getBaseVoipView()).setDuration(str);
        }
        return Unit.INSTANCE;
    }
}
