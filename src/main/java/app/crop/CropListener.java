/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package app.crop;

public interface CropListener {

}
