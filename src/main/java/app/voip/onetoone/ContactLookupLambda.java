/*
 * A suspend lambda that looks up a contact by international phone number through STWContactApi. It
 * captures the context and number, so create builds an identical instance for each run and ignores
 * its first argument. invoke returns whatever invokeSuspend yields.
 */
package app.voip.onetoone;

import android.content.Context;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;
import kotlin.Unit;

public final class ContactLookupLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final Context appContext;
    public final String number;

    public ContactLookupLambda(Context context, String str, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.appContext = context;
        this.number = str;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new ContactLookupLambda(this.appContext, this.number, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ContactLookupLambda) create(obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Nothing here suspends, so the lookup's return value goes straight back as the lambda's
        // result.
        return STWContactApi.INSTANCE.getContactByInternationalPhoneNumber(this.appContext, this.number);
    }
}
