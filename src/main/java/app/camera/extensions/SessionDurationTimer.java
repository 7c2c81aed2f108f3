/*
 * Keeps at least 100 ms between a recorded start mark and a later call by sleeping the caller for
 * the rest. Both methods do nothing unless enabled is set.
 */
package app.camera.extensions;

import utils.EmergencyCallUtils;

import android.os.SystemClock;

public final class SessionDurationTimer
{

	public boolean enabled;
	public long startTimeMs;

	// Sleeps until at least 100 ms have passed since the last start mark.
	public void waitMinimumDuration()
	{
		if(enabled)
		{
			for(long l = SystemClock.elapsedRealtime(); l - startTimeMs < 100L;)
			{
				// This is the time still left. For example, 30 ms elapsed gives a 70 ms sleep, and
				// the loop then rechecks the clock.
				long l1 = 100L - (l - startTimeMs);
				try
				{
					EmergencyCallUtils.truncateTag("OnEnableDisableSessionDurationCheck");
					Thread.sleep(l1);
				}
				catch(InterruptedException interruptedexception)
				{
					EmergencyCallUtils.truncateTag("OnEnableDisableSessionDurationCheck");
					// An interrupt ends the wait early, before the 100 ms are up.
					return;
				}
				l = SystemClock.elapsedRealtime();
			}

		}
	}

	public void markStart()
	{
		if(enabled)
			startTimeMs = SystemClock.elapsedRealtime();
	}
}
