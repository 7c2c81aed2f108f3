package app.db.query;

import kotlin.Unit;

import androidx.collection.f_2;
import androidx.collection.h_2;

import kotlin.jvm.functions.Function1;

/**
 * Kind 0 treats the argument as an f_2 map, and any other kind treats it as an h_2 array. A wrong
 * type throws ClassCastException.
 */
public final class CacheObserverCallback implements Function1 {
    public final int kind;
    public final ImageLoader owner;

    public CacheObserverCallback(ImageLoader imageLoader, int i) {
        this.kind = i;
        this.owner = imageLoader;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                f_2 map = (f_2) obj;
                this.owner.processMap(map);
                return Unit.INSTANCE;
            default:
                h_2 array = (h_2) obj;
                this.owner.processArray(array);
                return Unit.INSTANCE;
        }
    }
}
