package app.database.query;

import androidx.collection.f_2;
import androidx.collection.h_2;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * Routes a callback result to the owning request: kind 0 passes an address map, any other kind an
 * array.
 */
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
                f_2 map = (f_2) arg;
                target.onAddresses(map);
                break;
            }

            default: {
                h_2 array = (h_2) arg;
                target.onValues(array);
            }
        }

        // Returns Unit so it matches a function returning nothing.
        return Unit.INSTANCE;
    }
}
