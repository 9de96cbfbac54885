package briveren.devices.video;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * Implements central manager for android.
 * Holds an instance of the accelerometer and reports the device orientation
 * to native code upon registered event updates (using onSensorChanged function).
 */

public class AndroidCoreManager implements SensorEventListener {

    /* pointer to the native instance notified of orientation changes */
    long m_nativeInstance = 0;
	/**
	 * Creates instance of the accelerometer to detect device orientation
	 */
	public int StartOrientationListener() {
		// Get an instance of the accelerometer and register for events
		if (null == m_appContext) {
			// Objects built with the no-argument constructor, or with a null context, always end
			// here.
			Log.e(
					"M5T",
					"AndroidCoreManager::AndroidCoreManager- application context is null, device orientation detection is inactive");
			return ms_ERROR;
		}

		SensorManager
		/* SensorManager Instance */ sensorManager = (SensorManager) m_appContext
				.getSystemService(Context.SENSOR_SERVICE);

		/*
		 * Register for sensor events at the normal delay
		 */
		sensorManager.registerListener(
				this,
				/* interface to be notified on sensor events */

				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				/* register for accelerometer component */

				SensorManager.SENSOR_DELAY_NORMAL
		);
		Log.i("M5T-SensorEvent",
				"AndroidCoreManager::AndroidCoreManager()- Registered for sensor events");

		return ms_SUCCESS;
	}
	/**
	 * Removes the accelerometer from listening to the sensor 
	 * events
	 */
	public void StopOrientationListener() {
		// Unregister the sensor manager instance to detect any more events
		if (null != m_appContext) {
			((SensorManager) m_appContext.getSystemService(Context.SENSOR_SERVICE))
					.unregisterListener(this);
		}
	}
	
	
	 /**
	  * Starts at 0xffff, which matches no reported angle, so the first valid reading is always
	  * forwarded.
	  */
	 private int m_deviceOrientation = ms_ORIENTATION_NONE;/**< deviceOrientation holds the current device orientation*/

    /* Notifies the native instance of a device orientation change */
    private static native void EvDeviceOrientationJni(long instance, int orientation);


    /*
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor arg0,  int arg1) {
        return;
    }

    /**
     * Reacts to accelerometer events.
     */
    float[] m_afAccel = null;
    float[] m_afMagnetic = null;
    @Override
    public void onSensorChanged(SensorEvent event) {
        int deviceOrientationUpdated = ms_ORIENTATION_NONE;
        double theta = 0; // Angle of the icon with respect to vertical axis
        boolean valid = true;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copied because the framework may reuse the event and its values array after this
            // callback returns.
            m_afAccel = event.values.clone();
        }

        // Only freshly received accelerometer data is processed, since the array is cleared after
        // each pass. The tilt test needs x² + y² above 5, an in-plane gravity component over about
        // 2.24 m/s², so a device lying flat reports nothing.
        if (m_afAccel != null)
        {
            // If the accelerometer is substantially vertical, then allow the icon to toggle.
            if ( Math.pow(m_afAccel[0], 2) + Math.pow(m_afAccel[1], 2) > 5 )
        		{
		        	// Left
		        	if ( (m_afAccel[0] == 0) )
		            {
		        		deviceOrientationUpdated =  (m_afAccel[1]<0)? ms_ORIENTATION_RIGHT_UP : ms_ORIENTATION_RIGHT;
		        		valid = true;
		        	}

		            else // Right
		            {
		                // For x > 0 the sum lies in (180, 360), for x < 0 in (0, 180); subtracting
		                // from 360 gives the angle checked below. Example: x = 9.8, y = 0 gives
		                // 270, then 90, reported as left.
		                theta = ((m_afAccel[0]>0)?270:90) + Math.toDegrees(Math.atan(m_afAccel[1]/m_afAccel[0]));
		                theta = 360 - theta;
		
		        		// The 30-degree gaps between sectors (30-60, 120-150, 210-240, 300-330)
		        		// are invalid, so a device held near a boundary keeps the last reported
		        		// orientation instead of flickering. Example: x = 3, y = 3 gives 45 and is
		        		// dropped.
		        		if (theta <=30 || theta >330)
		        		{
		        			deviceOrientationUpdated = ms_ORIENTATION_BOTTOM_RIGHT;
		        		}
		        		else if (theta > 60 && theta <= 120)
		        		{
		        			deviceOrientationUpdated = ms_ORIENTATION_LEFT;
		        		}
		        		else if (theta > 150 && theta <= 210)
		        		{
		        			deviceOrientationUpdated = ms_ORIENTATION_RIGHT_UP;
		        		}
		        		else if (theta > 240 && theta <= 300)
		        		{
		        			deviceOrientationUpdated = 270;
		        		}
		        		else
		        			valid = false;
		            }
        		}
            else
            	valid = false;
            // Native code hears only of real changes; invalid readings and repeats of the current
            // orientation are dropped.
            if ( m_deviceOrientation != deviceOrientationUpdated && valid)
            {
            	m_deviceOrientation = deviceOrientationUpdated;

                EvDeviceOrientationJni(m_nativeInstance, deviceOrientationUpdated);    // tell client when device orientation changes

                Log.i("M5T", "VideoCaptureAndroid::onSensorChanged." + " Current: " + m_deviceOrientation + "New: " + deviceOrientationUpdated );
            }
            m_afAccel = null;    // reset after parsing to allow next sensor event to update
        }
    }

    Context m_appContext = null;

    private final boolean ms_LOG_LEVEL_VERBOSE = true;
    private final boolean ms_LOG_LEVEL_EXTRA_VERBOSE = false;

    /**
     * Create the core manager object without an application context
     */
    public AndroidCoreManager() {
    }

    /**
     * Create the core manager object
     * @param context Application context used to reach the sensor service
     * @param instance The pointer to the JNI instance
     */
    public AndroidCoreManager(Context context, long instance) {

        /*
         If the context is null the device orientation cannot be detected.
        */
        if(null == context)
            Log.e("M5T","AndroidCoreManager::AndroidCoreManager- App context pointer is null.");
        // Kept even when null; StartOrientationListener then returns ms_ERROR and
        // StopOrientationListener does nothing.
        m_appContext = context;

        /*
         If the JNI cannot callback into the media engine the media handler will
         not be able to handle device orientation updates.
        */
        if(0 == instance)
            Log.e("M5T","AndroidCoreManager::AndroidCoreManager- Instance pointer is null.");
        // Kept even when 0; it is passed unchanged to every orientation callback.
        m_nativeInstance = instance;
    }

    /**
     * Constant for the device orientation none
     */
    private static final int ms_ORIENTATION_NONE = 0xffff; 

    /**
     * Constant for the device orientation right bottom
     */
    private static final int ms_ORIENTATION_BOTTOM_RIGHT = 0;

    /**
     * Constant for the device orientation left
     */
    private static final int ms_ORIENTATION_LEFT = 90;

    /**
     * Constant for the device orientation right
     */
    private static final int ms_ORIENTATION_RIGHT = 0;

    /**
     * Constant for the device orientation right up
     */
    private static final int ms_ORIENTATION_RIGHT_UP = 180;

    /**
     * Constant to indicate success of a function call
     */
    static final int ms_SUCCESS = 0;

    /**
     * Constant to indicate failure of a function call
     */
    static final int ms_ERROR = -1;
}
