/*
 * Contract for an option that tests whether it applies, formats itself for a Context2, and
 * describes itself.
 */
package app.model.values;

import app.descriptors.model.Context2;

public interface Option {
   boolean isApplicable(Context2 context);

   String format(Context2 context);

   String getDescription();
}
