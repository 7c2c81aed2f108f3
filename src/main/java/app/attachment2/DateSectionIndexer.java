/*
 * Abstract base declaring no members; subclasses supply all three SectionIndexer methods.
 */
package app.attachment2;

import android.widget.SectionIndexer;

public abstract class DateSectionIndexer implements SectionIndexer {}
