/*
 * Starts loading an image attachment from an Intent through the STWAttachmentManager singleton, as
 * a coroutine body that never suspends. invoke copies the lambda through create and runs
 * invokeSuspend. invokeSuspend wraps the two handlers in one ImageLoadCallback and passes it to
 * loadImageAttachment, together with context, intent, a fixed extra key and false. Which handler
 * runs, and when, is decided inside ImageLoadCallback and the manager.
 */
package app.process3;

import android.content.Context;
import android.content.Intent;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;

import app.processform.ImageEditFinishHandler;
import app.processform.ImageEditResultHandler;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ImageAttachmentLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final Intent intent;
    public final Function0 onSuccess;
    public final Function1 onFailure;

    /**
     * onSuccess stores the ImageEditFinishHandler and onFailure the ImageEditResultHandler; create
     * casts them back to these types, so the fields must keep holding them.
     */
    public ImageAttachmentLoader(Context context, Intent intent, ImageEditFinishHandler finishHandler, ImageEditResultHandler resultHandler, Continuation completion) {
        super(2, completion);
        this.context = context;
        this.intent = intent;
        this.onSuccess = finishHandler;
        this.onFailure = resultHandler;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        ImageEditFinishHandler finishHandler = (ImageEditFinishHandler) onSuccess;
        ImageEditResultHandler resultHandler = (ImageEditResultHandler) onFailure;
        return new ImageAttachmentLoader(context, intent, finishHandler, resultHandler, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ImageAttachmentLoader loader = (ImageAttachmentLoader) create((CoroutineScope) scope, (Continuation) completion);
        Unit unitValue = Unit.INSTANCE;
        // invoke returns Unit.INSTANCE whatever invokeSuspend yields.
        loader.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        STWAttachmentManager instance = STWAttachmentManager.getInstance();
        // The handlers reach ImageLoadCallback in the order onSuccess, onFailure.
        ImageLoadCallback callbacks = new ImageLoadCallback(onSuccess, onFailure);
        instance.loadImageAttachment(context, intent, "com.dormeren.smartms.lib.camerax.output_camera_file_path", false, callbacks);
        return Unit.INSTANCE;
    }
}
