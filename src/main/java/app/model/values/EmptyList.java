/*
 * Shared ValueList that holds nothing. Reads report zero size and null for every index instead of
 * throwing, while writes fail with IllegalStateException.
 */
package app.model.values;

import app.visitor.Visitor;

import java.util.Iterator;

public final class EmptyList extends ValueList {
   public static final EmptyList INSTANCE;

   @Override
   public final void set(int index, Visitor value) {
      throw new IllegalStateException();
   }

   @Override
   public final int size() {
      return 0;
   }

   @Override
   public final Object get(int index) {
      return null;
   }

   static {
      EmptyList instance = new EmptyList();
      INSTANCE = instance;
   }

   @Override
   public final Iterator iterator() {
      // Iteration is delegated to EmptyIterator.
      return new EmptyIterator();
   }
}
