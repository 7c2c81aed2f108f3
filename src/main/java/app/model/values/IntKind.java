/*
 * Holds the shared TypeKind constant for Int, paired with the TypeResolvers.INT_TYPE resolver.
 */
package app.model.values;

import app.functions.Mapper;

public final class IntKind extends TypeKind {
   public static final IntKind INT;

   public IntKind(String member, Mapper resolver) {
      super(member, resolver);
   }

   static {
      IntKind instance = new IntKind("Int", TypeResolvers.INT_TYPE);
      INT = instance;
   }
}
