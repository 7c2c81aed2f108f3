package app.voip.onetoone;

import android.content.Context;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;

/**
 * Suspend lambda that looks up a contact by its international phone number.
 */
public final class ContactLookupLambda extends dm.i_2 implements lm.c_2 {
    public final Context appContext;
    public final String number;

    public ContactLookupLambda(Context context, String str, bm.d_2 continuation) {
        super(2, continuation);
        this.appContext = context;
        this.number = str;
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        return new ContactLookupLambda(this.appContext, this.number, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Unlike the notification lambda, this returns invokeSuspend's value, because the caller
        // needs the contact lookup result.
        return ((ContactLookupLambda) create(obj, (bm.d_2) obj2)).invokeSuspend(Xl.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        cm.a_2 suspended = cm.a_2.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        // Whatever the contact API returns, null included, is passed straight through to the
        // caller.
        return STWContactApi.INSTANCE.getContactByInternationalPhoneNumber(this.appContext, this.number);
    }
}
