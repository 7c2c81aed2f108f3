package app.util10;

import core.Function;

/**
 * Represents a function.
 */
public interface KFunction extends KCallable, Function {
	/**
	 * `true` if this function is a `suspend` function; `false` otherwise. 
	 */	
	@Override
	boolean isSuspend();

	/**
	 * `true` if this function was declared with the `inline` modifier; `false` otherwise. 
	 */
	public boolean isInline();
	
	/**
	 * `true` if this function was declared as an `external` function;
	 * `false` otherwise.
	 */
	public boolean isExternal();
	
	/**
	 * `true` if this function was declared with the `infix` modifier;
	 * `false` otherwise
	 */
	public boolean isInfix();
	
	/**
	 * `true` if this function was declared with the `operator` modifier;
	 * `false` otherwise
	 */
	public boolean isOperator();
	
}
