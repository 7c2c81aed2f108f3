/*
 * Holds the suspended state of createContactInAddressBook on the enclosing IntentUtil object: the
 * fields keep its contact, context, phone, iterator and lookup between resumptions, and label
 * records where to continue.
 */
package app.util;

import android.content.Context;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone;

import java.util.Iterator;

import functions.PhoneLookup;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PhoneContactContinuation extends ContinuationImpl {
    public STWContact contact;
    public Context context;
    public STWPhone phone;
    public Iterator phoneIterator;
    public PhoneLookup phoneLookup;
    public Object result;
    public final IntentUtil outer;
    public int label;

    public PhoneContactContinuation(IntentUtil outer, Continuation continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label flags this call as a resumption; result carries the value
        // the awaited step produced.
        this.label |= Integer.MIN_VALUE;
        return this.outer.createContactInAddressBook(null, null, null, this);
    }
}
