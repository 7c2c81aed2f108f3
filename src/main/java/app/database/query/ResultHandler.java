/*
 * Adapts a Function1 callback onto FqdnHttpRequest. Kind 0 passes an ArrayMap to onAddresses, and
 * any other kind passes a LongSparseArray to onValues. The result is always Unit, and an argument
 * of the wrong type for the kind throws ClassCastException at the cast.
 */
package app.database.query;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class ResultHandler implements Function1 {

    public final int kind;
    public final FqdnHttpRequest target;

    public ResultHandler(FqdnHttpRequest owner, int kind) {
        this.kind = kind;
        this.target = owner;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                ArrayMap map = (ArrayMap) arg;
                target.onAddresses(map);
                break;
            }

            default: {
                LongSparseArray array = (LongSparseArray) arg;
                target.onValues(array);
            }
        }

        return Unit.INSTANCE;
    }
}
