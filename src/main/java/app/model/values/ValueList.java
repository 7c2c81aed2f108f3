package app.model.values;

import app.markers.Marker;
import app.visitor.Visitor;

import java.util.Iterator;

/**
 * Indexed list of values. Implementations may reject set: EmptyList and SingleValue always throw
 * IllegalStateException.
 */
public abstract class ValueList implements Iterable, Marker {
   public abstract void set(int index, Visitor value);

   public abstract int size();

   public abstract Object get(int index);

   @Override
   public abstract Iterator iterator();
}
