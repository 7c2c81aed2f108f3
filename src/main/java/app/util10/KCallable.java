package app.util10;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import kotlin.reflect.full.IllegalCallableAccessException;

/**
 * call passes arguments by position, while callBy takes a map keyed by this callable's parameters.
 * callBy declares four checked exceptions that callers must catch or declare. The parameter and
 * type-parameter lists are raw Lists, so elements need casts when used.
 */
public interface KCallable  extends KAnnotatedElement {

	/** 
	 * The name of this callable. 
	 * */
	public abstract String getName();

	/**
	 * The list of parameters of this callable. 
	 * */
	public abstract List getParameters();

	/** The return type of this callable. */
	public abstract KType getReturnType();

	/** The list of type parameters of this callable. */
	public abstract List getTypeParameters();

	/** 
	 * The visibility of this callable. 
	 * */
	public abstract KVisibility getVisibility();

	/**
	 * `true` if this callable is a `final` member; `false` otherwise. 
	 * */
	public abstract boolean isFinal();

	/**
	 * `true` if this callable is an `open` member; `false` otherwise. 
	 * */
	public abstract boolean isOpen();

	/**
	 * `true` if this callable is an `abstract` member; `false` otherwise. 
	 * */
	public abstract boolean isAbstract();

	/**
	 * `true` if this callable is a `suspend` function; `false` otherwise. 
	 * */
	public abstract boolean isSuspend();

	/** Calls this callable with the given arguments. 
	 * */
	public abstract Object call(Object ... p1);

	/** 
	 * Calls this callable with the arguments given for each parameter. 
	 * 
	 * @param p1
		 * a map from parameters of this callable to their values.
	 * */
	public abstract Object callBy(Map p1) throws CloneNotSupportedException, InstantiationException, InvocationTargetException, IllegalCallableAccessException ;
}
