package form.widget;

import coroutines.CoroutineScope;

import android.content.Context;
import android.widget.Toast;

import app.lazy.UnitValue;

import continuations.Continuation;

import com.google.crypto.tink.shaded.protobuf.o0_2;

import lambdas.SuspendLambda;

import functions.Function2;

/**
 * Coroutine body that shows a short toast from the widget's context; it takes no input and always
 * completes with the unit value.
 */
public final class ShowToastCoroutine extends SuspendLambda implements Function2 {

    public final UploadFileWidget widget;

    public ShowToastCoroutine(UploadFileWidget widget, Continuation completion) {
        super(2, completion);
        this.widget = widget;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new ShowToastCoroutine(widget,completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShowToastCoroutine) create((CoroutineScope)obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Context context;
        // Called with the resume value before the body runs, as every case in these lambdas does
        // first.
        o0_2.A(obj);
        context = widget.context;
        Toast.makeText(context, 2132017257, Toast.LENGTH_SHORT).show();
        return UnitValue.INSTANCE;
    }
}
