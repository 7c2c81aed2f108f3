/*
 * Stateless class whose one shared instance is created at class load.
 */
package app.model.values;

public final class Singleton {
   public static final Singleton INSTANCE;

   public Singleton() {
   }

   static {
      Singleton instance = new Singleton();
      INSTANCE = instance;
   }
}
