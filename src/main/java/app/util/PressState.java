/*
 * Plain mutable press state; the fixed sequence string is "short_press+no_think+short_press".
 */
package app.util;

public final class PressState {

	public final String stopCallSequence = "short_press".concat("+".concat("no_think".concat("+".concat("short_press"))));

	public boolean pttActionHandled = false;
	public String needToStopCall = "";
	public long lastActionTime = -1L;

	public static PressState instance;

}
