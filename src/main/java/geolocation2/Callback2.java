/*
 * Declares a single-method callback that receives one value of type T.
 */
package geolocation2;

public interface Callback2<T> {
 void accept(T value);
}
