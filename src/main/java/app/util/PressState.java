package app.util;

public final class PressState {

	/**
	 * Evaluates to "short_press+no_think+short_press".
	 */
	public final String tag = "short_press".concat("+".concat("no_think".concat("+".concat("short_press"))));

	public boolean pressed = false;
	public String pressType = "";
	public long pressTime = -1L;

	/**
	 * Shared mutable slot; nothing here sets or guards it.
	 */
	public static PressState instance;

}
