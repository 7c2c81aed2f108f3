/*
 * Shared ResultState constants, one for each of five states: registered, completed, cancelled, no
 * result and parameter clause. Each is built from a label string and zero.
 */
package app.call.state;

import app.call.result.ResultState;

public abstract class ResultStates 
{
	/* #region all states */
	public static final ResultState STATE_REGISTERED = new ResultState("STATE_REG", 0);

	public static final ResultState STATE_COMPLETED = new ResultState("STATE_COMPLETED", 0);
	
	public static final ResultState STATE_CANCELLED = new ResultState("STATE_CANCELLED", 0);

	public static final ResultState NO_RESULT = new ResultState("NO_RESULT", 0);
	
	/**
	 * The label carries a _0 suffix that the field name does not have.
	 */
	public static final ResultState PARAM_CLAUSE = new ResultState("PARAM_CLAUSE_0", 0);
	/* #endregion*/
	
}
