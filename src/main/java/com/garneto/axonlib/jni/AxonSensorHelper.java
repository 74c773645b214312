/*
 * Keeps the latest accelerometer reading in a shared static array that one listener overwrites on
 * each event. init looks up the sensor and starts listening, while pauseSensor and resumeSensor
 * unregister and register that same listener.
 */
package com.garneto.axonlib.jni;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garneto.axonlib.base.AxonBaseActivity;

/**
 * Listens to the accelerometer for the engine, which reads the latest values.
 */
public class AxonSensorHelper {
    /**
     * Filled in place by each sensor event, so readers see the newest x, y and z values; the array
     * object itself never changes.
     */
    public static final float[] mValues = new float[3];

    private static SensorManager mSensorManager;
    private static Sensor mAccelerometer;

    private static final SensorEventListener mListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent aEvent) {
            System.arraycopy(aEvent.values, 0, mValues, 0, mValues.length);
        }

        @Override
        public void onAccuracyChanged(Sensor aSensor, int aAccuracy) {
        }
    };

    public static void init() {
        mSensorManager = (SensorManager) AxonBaseActivity.gContext.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Listening starts here once the manager is known; resumeSensor called before init does
        // nothing because the manager is still null.
        resumeSensor();
    }

    /**
     * Stops listening; the start may have stopped before init.
     */
    public static void pauseSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mListener);
        }
    }

    public static void resumeSensor() {
        if (mSensorManager != null) {
            mSensorManager.registerListener(mListener, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }
}
