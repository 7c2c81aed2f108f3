package app.contacts5;

import android.content.Context;

import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import Cn.B_2;
import Xl.m_2;
import Yl.n_2;
import bm.d_2;
import cm.a_2;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import app.contact.ui.InviteExternalUserCallback;
import dm.i_2;
import lm.b_2;
import lm.c_2;

// Resolves contacts by their IDs and passes the list to the callback
public final class LoadContactsByIdContinuation extends i_2 implements c_2 {
    public final b_2 action;
    public final Context context;
    public final int[] ids;

    public LoadContactsByIdContinuation(InviteExternalUserCallback callback, int[] iArr, Context context, d_2 continuation) {
        super(2, continuation);
        this.action = callback;
        this.ids = iArr;
        this.context = context;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        // A null id array yields an empty list, so the callback is always invoked.
        int[] iArr = this.ids;
        List contacts;
        if (iArr != null) {
            // Sized to the id count; one lookup per id, in order, so results keep the order of the
            // ids.
            Collection resolved = new ArrayList<>(iArr.length);
            for (int i : iArr) {
                // Whatever getContactById returns is added as is, so duplicate ids give duplicate
                // entries.
                resolved.add(STWContactApi.INSTANCE.getContactById(this.context, i));
            }
            // The callback gets a list built by n_2.u0 from the gathered contacts.
            contacts = n_2.u0(resolved);
        } else {
            contacts = new ArrayList<>();
        }
        this.action.invoke(contacts);
        return m_2.a;
    }

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        return new LoadContactsByIdContinuation((InviteExternalUserCallback) this.action, this.ids, this.context, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        LoadContactsByIdContinuation loadContactsByIdContinuation = (LoadContactsByIdContinuation) create((B_2) obj, (d_2) obj2);
        m_2 unitValue = m_2.a;
        loadContactsByIdContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
