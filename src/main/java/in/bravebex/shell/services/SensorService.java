/*
 * Runs as a started, unbound service that watches device orientation and brings ShellActivity to
 * the front once the device is turned sideways and then back upright. An OrientationEventListener
 * drives a state machine kept in rotationState, which advances only when the quantized orientation
 * in lastOrientation changes; the second turn launches the activity and stops the service.
 */
package in.bravebex.shell.services;

import android.app.Service;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;
import android.view.OrientationEventListener;

import com.bravebex.activities.ShellActivity;

public class SensorService extends Service
{
	static final String TAG = SensorService.class.getSimpleName();
	private OrientationEventListener orientationListener;
	int lastOrientation = -1;
	int rotationState = 0;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate()");
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int orientation) {
				// Rounds degrees to the nearest quarter turn: 44 gives 0, 46 gives 1, 300 gives 3
				// and 315 wraps to 0. The unknown value -1 also lands in 0.
				int newOrientation = ((orientation + 45) / 90) % 4;
				if (lastOrientation != newOrientation) {
					lastOrientation = newOrientation;
					try {
						switch(rotationState) {
							case 0: // waiting for a turn to 90 or 270 degrees
								if (lastOrientation != 0 && lastOrientation != 2) {
									rotationState = 1;
								}
								break;
							case 1: // waiting for a turn back to 0 or 180 degrees
								if (lastOrientation == 0 || lastOrientation == 2) {
									rotationState = 2;

									Intent intent = new Intent(SensorService.this, ShellActivity.class);
									intent.setAction(Intent.ACTION_MAIN);
									intent.addCategory(Intent.CATEGORY_LAUNCHER);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_SINGLE_TOP
											| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
									startActivity(intent);
									stopSelf();
								}
								break;
							// State 2 and any other value fall back to 0 on the next orientation
							// change.
							default:
								rotationState = 0;
						}
						Log.d(TAG, "onOrientationChanged: " + lastOrientation + " state: " + rotationState);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, e.toString());
					}

				}
			}
		};

		startListening();
	}

	private void startListening()
	{
		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		} else {
			// Without an orientation sensor the listener is dropped and the service stays idle,
			// which is why stopListening checks for null.
			orientationListener = null;
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		stopListening();
		super.onDestroy();
	}

	private void stopListening()
	{
		lastOrientation = -1;
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}
}
