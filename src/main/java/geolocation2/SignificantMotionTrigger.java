package geolocation2;

import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.SystemClock;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

public final class SignificantMotionTrigger extends TriggerEventListener {
 public final SwLocationMonitor monitor;

 public SignificantMotionTrigger(SwLocationMonitor monitor) {
  this.monitor = monitor;
 }

 /**
  * Starts location monitoring once a significant motion is detected, then releases the trigger sensor.
  *
  * @param event The trigger event received
  */
 @Override
 public final void onTrigger(TriggerEvent event) {
  Logger.i(Pair.create("SwLocationMonitor", "useSensor"), "GEOLOC_REALTIME",
          "Received SIGNIFICANT_MOTION sensor event : start monitoring");
  // The buffer is cleared and the acceptance time reset before monitoring restarts, so stale
  // events from before the motion are not used.
  this.monitor.eventBuffer.clear();
  this.monitor.lastAcceptedTime = SystemClock.elapsedRealtimeNanos() / 1000000L;
  this.monitor.monitorChanges();
  this.monitor.trackLocations(true);
  // A significant-motion trigger fires only once. It is cancelled and the sensor reference dropped
  // so it is not reused after firing.
  this.monitor.sensorManager.cancelTriggerSensor(this, this.monitor.sensor);
  this.monitor.sensor = null;
 }


}
