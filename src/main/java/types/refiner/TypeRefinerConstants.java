/*
 * Holds one static CodecString tag constant, created at class load.
 */
package types.refiner;

import app.media2.CodecString;

public abstract class TypeRefinerConstants {
    public static final CodecString refinerTag = new CodecString("KotlinTypeRefiner", 2);
}
