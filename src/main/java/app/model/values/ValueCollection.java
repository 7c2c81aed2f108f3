/*
 * Forwards emptiness checks and iteration to its values list. That list must be assigned first,
 * since neither method checks it for null.
 */
package app.model.values;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;

public abstract class ValueCollection implements Iterable, KMappedMarker {
   public ValueList values;

   public final boolean isEmpty() {
      return this.values.size() == 0;
   }

   @Override
   public final Iterator iterator() {
      return this.values.iterator();
   }
}
