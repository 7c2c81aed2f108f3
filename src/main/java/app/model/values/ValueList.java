/*
 * Abstract indexed list of values. Writes take a Visitor and reads return Object; subclasses
 * decide the size and which indexes hold values.
 */
package app.model.values;

import kotlin.jvm.internal.markers.KMappedMarker;
import app.visitor.Visitor;

import java.util.Iterator;

public abstract class ValueList implements Iterable, KMappedMarker {
   public abstract void set(int index, Visitor value);

   public abstract int size();

   public abstract Object get(int index);

   @Override
   public abstract Iterator iterator();
}
