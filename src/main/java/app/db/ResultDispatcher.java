/*
 * Kotlin one-argument function that hands the LongSparseArray it receives to the dao. Kind 0 calls
 * fetchContacts, any other kind calls fetchRelations, and both return Unit.
 */
package app.db;

import kotlin.Unit;

import androidx.collection.LongSparseArray;

import kotlin.jvm.functions.Function1;

public final class ResultDispatcher implements Function1 {
    public final int kind;
    public final AcceptAllFilter dao;

    public ResultDispatcher(AcceptAllFilter acceptAllFilter, int i) {
        this.kind = i;
        this.dao = acceptAllFilter;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The cast throws ClassCastException for any argument that is not a
                // LongSparseArray.
                LongSparseArray keys = (LongSparseArray) obj;
                this.dao.fetchContacts(keys);
                return Unit.INSTANCE;
            default:
                LongSparseArray relationKeys = (LongSparseArray) obj;
                this.dao.fetchRelations(relationKeys);
                return Unit.INSTANCE;
        }
    }
}
