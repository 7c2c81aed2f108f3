/*
 * A static initializer sets initialValue to 0 and writes one debug log line when the class is
 * first initialized.
 */
package lifecycle;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public abstract class LifeCycleDetectorBase {
	public static final int initialValue;
	
	static {
		initialValue = 0;
		Pair<String, String> tag = new Pair<>(
		  "SmartmsLifeCycleDetector",
			"init"
		);
		STWLoggerHelper.LOGGER.d(tag, "LOCATION", "SmartmsLifeCycleDetector singleton initialized");
	}
}
