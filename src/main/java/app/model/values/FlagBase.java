/*
 * Base type that carries one final boolean, set at construction.
 */
package app.model.values;

public abstract class FlagBase {
   public final boolean value;

   public FlagBase(boolean value) {
      this.value = value;
   }
}
