/*
 * A view intent carrying one flag, granted; two instances built from the same flag are equal and
 * hash alike, so they compare as one intent.
 */
package app.contacts8;


public final class DirectoryPermissionState extends PhoneContactsViewModel.ViewIntent
{
	public final boolean granted;

	public DirectoryPermissionState(boolean granted)
	{
		this.granted = granted;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof DirectoryPermissionState))
		{
			return false;
		}
		DirectoryPermissionState other = (DirectoryPermissionState) obj;
		return granted == other.granted;
	}

	@Override
	public final int hashCode()
	{
		return Boolean.hashCode(granted);
	}

	@Override
	public final String toString()
	{
		// A granted flag prints as
		// OnCheckDirectoryFeatureAndReadContactPermissionActivation(state=true).
		return new StringBuilder("OnCheckDirectoryFeatureAndReadContactPermissionActivation(state=").append(granted).append(")").toString();
	}
}
