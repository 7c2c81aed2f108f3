/*
 * Adapts a ProcessDao to a one-argument Kotlin function. Kind 0 passes the argument to
 * putCategories as an ArrayMap, and any other kind passes it to putRelations as a LongSparseArray;
 * both return Unit.INSTANCE.
 */
package app.category;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class ResultCallback implements Function1 {
    public final int kind;
    public final ProcessDao listener;

    public ResultCallback(ProcessDao processDao, int kind) {
        this.kind = kind;
        this.listener = processDao;
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument of the other collection type fails with ClassCastException.
        switch (this.kind) {
            case 0:
                this.listener.putCategories((androidx.collection.ArrayMap) obj);
                return Unit.INSTANCE;
            default:
                this.listener.putRelations((androidx.collection.LongSparseArray) obj);
                return Unit.INSTANCE;
        }
    }
}
