/*
 * Iterator that yields exactly one element and then reports that it is exhausted; the first call
 * to next clears pending. In mode 0 the source must be a SingleValue, because next casts it. A
 * second call to next throws NoSuchElementException, and remove throws in every mode.
 */
package app.model.values;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class SingleIterator implements Iterator, KMappedMarker {
   public final int mode;
   public final Object source;
   /**
    * True until next has returned its element. hasNext reports it unchanged in every mode.
    */
   public boolean pending = true;

   public SingleIterator(Object source, int mode) {
      this.mode = mode;
      this.source = source;
   }

   @Override
   public final boolean hasNext() {
      switch (this.mode) {
         case 0:
            return this.pending;
         default:
            return this.pending;
      }
   }

   // Mode 0 yields the value held by a SingleValue; any other mode yields the source itself.
   @Override
   public final Object next() {
      switch (this.mode) {
         case 0:
            if (!this.pending) {
               throw new NoSuchElementException();
            }
            this.pending = false;
            return ((SingleValue) this.source).value;
         default:
            if (!this.pending) {
               throw new NoSuchElementException();
            }
            this.pending = false;
            return this.source;
      }
   }

   @Override
   public final void remove() {
      // Mode 0 throws with a message naming a read-only collection; other modes throw with no
      // message.
      switch (this.mode) {
         case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         default:
            throw new UnsupportedOperationException();
      }
   }
}
