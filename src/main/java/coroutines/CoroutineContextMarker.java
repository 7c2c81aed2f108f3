/*
 * Element subtype adding only an int constant MARKER set to zero.
 */
package coroutines;

public interface CoroutineContextMarker extends CoroutineContextElement {
    int MARKER = 0;
}
