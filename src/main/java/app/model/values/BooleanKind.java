/*
 * Provides the one shared TypeKind for Boolean, built at class load from the name "Boolean" and
 * TypeResolvers.BOOLEAN_TYPE.
 */
package app.model.values;

import app.functions.Mapper;

public final class BooleanKind extends TypeKind {
   public static final BooleanKind BOOLEAN;

   static {
      BooleanKind instance = new BooleanKind("Boolean", TypeResolvers.BOOLEAN_TYPE);
      BOOLEAN = instance;
   }

   public BooleanKind(String member, Mapper resolver) {
      super(member, resolver);
   }
}
