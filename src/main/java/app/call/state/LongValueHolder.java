/*
 * Immutable holder for a single long, fixed once by the constructor.
 */
package app.call.state;

public final class LongValueHolder
{
	public final long value;
	
	public LongValueHolder(final long value)
	{
		this.value = value;
	}
}
