package jp.co.oblato.monsterstrike_stadium;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hands the accelerometer's readings to the game while the sensor is enabled.
 */
public class MotionSensorHelper implements SensorEventListener {

    private static Context sContext = null;
    private static MotionSensorHelper sListener = null;

    private static native void nativeOnSensorChanged(float x, float y, float z);

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void enableSensor(boolean enable) {
        // setContext must have run first, since sContext is used here.
        SensorManager manager = (SensorManager) sContext.getSystemService(Context.SENSOR_SERVICE);
        // Repeating the same flag does nothing, so the listener is registered at most once.
        if (enable && sListener == null) {
            sListener = new MotionSensorHelper();
            manager.registerListener(sListener, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
        } else if (!enable && sListener != null) {
            manager.unregisterListener(sListener);
            sListener = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // These are accelerometer readings in m/s² along x, y and z, including gravity.
        nativeOnSensorChanged(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
