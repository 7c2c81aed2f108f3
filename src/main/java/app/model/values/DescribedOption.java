/*
 * Abstract Option base that stores a description and an int kind. format answers through
 * MemberTypes.describe, getDescription returns the stored text, and isApplicable is left to
 * subclasses.
 */
package app.model.values;

import app.descriptors.model.Context2;
import app.text.MemberTypes;

public abstract class DescribedOption implements Option {
   public final int kind;
   public final String description;

   // Every kind shares the same formatting and description.
   @Override
   public final String format(Context2 context) {
      switch (this.kind) {
         case 0:
            return MemberTypes.describe(this, context);
         default:
            return MemberTypes.describe(this, context);
      }
   }

   @Override
   public final String getDescription() {
      switch (this.kind) {
         case 0:
            return this.description;
         default:
            return this.description;
      }
   }

   /**
    * The arguments come in the reverse order of the fields: description first, then kind.
    */
   public DescribedOption(String description, int kind) {
      super();
      this.kind = kind;
      this.description = description;
   }
}
