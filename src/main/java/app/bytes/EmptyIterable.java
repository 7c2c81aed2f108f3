/*
 * An Iterable with no elements; every call returns ByteStringSupport's shared empty iterator.
 */
package app.bytes;

import java.util.Iterator;

public final class EmptyIterable implements Iterable{

    @Override
    public final Iterator iterator() {
        return ByteStringSupport.EMPTY_ITERATOR;
    }

}
