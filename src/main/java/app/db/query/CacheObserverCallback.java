package app.db.query;

import kotlin.Unit;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

import kotlin.jvm.functions.Function1;

/**
 * Kind 0 treats the argument as an ArrayMap, and any other kind treats it as a LongSparseArray. A wrong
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
                ArrayMap map = (ArrayMap) obj;
                this.owner.processMap(map);
                return Unit.INSTANCE;
            default:
                LongSparseArray array = (LongSparseArray) obj;
                this.owner.processArray(array);
                return Unit.INSTANCE;
        }
    }
}
