/*
 * ValueList that holds one Visitor tied to a stored index. size is 1, yet get returns the value
 * only at that index: SingleValue(2, v).get(2) is v, while get(0) is null. Writes throw
 * IllegalStateException.
 */
package app.model.values;

import app.visitor.Visitor;

import java.util.Iterator;

public final class SingleValue extends ValueList {
   public final Object value;
   public final int index;

   @Override
   public final void set(int index, Visitor value) {
      throw new IllegalStateException();
   }

   @Override
   public final int size() {
      return 1;
   }

   @Override
   public final Object get(int index) {
      return index == this.index ? this.value : null;
   }

   public SingleValue(int index, Visitor value) {
      super();
      this.value = value;
      this.index = index;
   }

   @Override
   public final Iterator iterator() {
      return new SingleIterator(this, 0);
   }
}
