/*
 * A value type with no fields: any two StartCallError instances are equal, and every instance
 * hashes to the same fixed constant shown in toString.
 */
package app.contacts8;

public final class StartCallError

{
	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof StartCallError))
		{
			return false;
		}
		StartCallError startCallError = (StartCallError) obj;
		startCallError.getClass();
		return true;
	}

	@Override
	public final int hashCode()
	{
		return Integer.hashCode(2132017496);
	}

	@Override
	public final String toString()
	{
		return "StartCallError(message=2132017496)";
	}
}
