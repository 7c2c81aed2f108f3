/*
 * Boolean holder that offers shared FALSE and TRUE instances.
 */
package app.model.values;

public final class Flag extends FlagBase {
   public static final Flag FALSE = new Flag(false);
   public static final Flag TRUE = new Flag(true);

   public Flag(boolean value) {
      super(value);
   }
}
