/*
 * Looks up a contact by international phone number through the contact API and returns the lookup
 * result as the coroutine's value. create makes a fresh instance with the same context and number.
 * invoke runs it and returns invokeSuspend's result directly instead of Unit, so callers receive
 * the contact.
 */
package voip.viewmodel;

import android.content.Context;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Looks up a contact with [STWContactApi.getContactByInternationalPhoneNumber]
 * and returns it.
 */
public final class ContactByNumberLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public ContactByNumberLoader(Context context, String phoneNumber, Continuation completion) {
        super(2, completion);
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Context handed to the contact lookup.
     */
    public final Context context;

    // phone number to query contacts against
    public final String phoneNumber;

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ContactByNumberLoader(this.context, this.phoneNumber, completion);
    }

    @Override
    public final Object invoke(Object obj1, Object obj2) {
        return ((ContactByNumberLoader) this.create((CoroutineScope) obj1, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The API result is returned unchanged; nothing here filters or caches it.
        return STWContactApi.INSTANCE.getContactByInternationalPhoneNumber(this.context, this.phoneNumber);
    }
}
