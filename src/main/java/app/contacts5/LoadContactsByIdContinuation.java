/*
 * Turns an array of contact IDs into contact objects and hands the resulting list to an
 * InviteExternalUserCallback. invoke takes a scope and a continuation, create copies the callback,
 * IDs and context into a new instance, and invokeSuspend runs once with no suspension point.
 */
package app.contacts5;

import android.content.Context;

import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import Yl.n_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import app.contact.ui.InviteExternalUserCallback;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Resolves contacts by their IDs and passes the list to the callback
public final class LoadContactsByIdContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 action;
    public final Context context;
    /**
     * May be null. create passes the same array reference on to the new instance.
     */
    public final int[] ids;

    public LoadContactsByIdContinuation(InviteExternalUserCallback callback, int[] iArr, Context context, Continuation continuation) {
        super(2, continuation);
        this.action = callback;
        this.ids = iArr;
        this.context = context;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        int[] iArr = this.ids;
        List contacts;
        // Null IDs give an empty ArrayList. Example: {3, 7} calls getContactById twice, in that
        // order, and passes the n_2.u0 result of a two-element collection.
        if (iArr != null) {
            // Sized to the array length. An empty array gives an empty collection that still goes
            // through n_2.u0.
            Collection resolved = new ArrayList<>(iArr.length);
            for (int i : iArr) {
                resolved.add(STWContactApi.INSTANCE.getContactById(this.context, i));
            }
            contacts = n_2.u0(resolved);
        } else {
            contacts = new ArrayList<>();
        }
        // The action must be non-null, or this throws NullPointerException after all lookups have
        // run.
        this.action.invoke(contacts);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadContactsByIdContinuation((InviteExternalUserCallback) this.action, this.ids, this.context, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        LoadContactsByIdContinuation loadContactsByIdContinuation = (LoadContactsByIdContinuation) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        loadContactsByIdContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
