/*
 * Adapts a ContactCache as a Kotlin one-argument callback. The callback takes a LongSparseArray,
 * hands it to one of the cache's fetchLinked methods chosen by opCode, and always returns Unit.
 */
package app.contacts.query;

import androidx.collection.LongSparseArray;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class DaoCallbackAdapter implements Function1 {
    public final int opCode;
    public final ContactCache cache;

    public DaoCallbackAdapter(ContactCache cache, int op) {
        this.opCode = op;
        this.cache = cache;
    }

    @Override
    public final Object invoke(Object item) {
        int op = this.opCode;
        LongSparseArray result = (LongSparseArray) item;
        // Codes 0 to 3 each pick their own fetch method, and 4 or any other value falls through to
        // fetchLinkedExtras. An argument that is not a LongSparseArray fails the cast above with a
        // ClassCastException.
        switch (op) {
            case 0:
                cache.fetchLinkedRecords(result);
                return Unit.INSTANCE;
            case 1:
                cache.fetchLinkedItems(result);
                return Unit.INSTANCE;
            case 2:
                cache.fetchLinkedEntries(result);
                return Unit.INSTANCE;
            case 3:
                cache.fetchLinkedDetails(result);
                return Unit.INSTANCE;
            default:
                cache.fetchLinkedExtras(result);
                return Unit.INSTANCE;
        }
    }
}
