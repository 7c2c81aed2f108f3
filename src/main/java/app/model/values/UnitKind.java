/*
 * Holds the shared TypeKind constant for Unit, paired with the TypeResolvers.UNIT_TYPE resolver.
 */
package app.model.values;

import app.functions.Mapper;

public final class UnitKind extends TypeKind {
   public static final UnitKind UNIT;

   static {
      UnitKind instance = new UnitKind("Unit", TypeResolvers.UNIT_TYPE);
      UNIT = instance;
   }

   public UnitKind(String member, Mapper resolver) {
      super(member, resolver);
   }
}
