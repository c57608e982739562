package com.miterix.supersonic.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import kotlin.math.sqrt

/**
 * Shake detection on the accelerometer. A reading whose total acceleration reaches
 * SHAKE_THRESHOLD_GRAVITY times gravity is a shake; after a shake, readings are ignored for
 * SHAKE_QUIET_TIME_MS. The listener is called on the main thread, only between start and stop.
 */
class SensorManagerHelper(context: Context) : SensorEventListener {

    private val mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private val mMainHandler = Handler(Looper.getMainLooper())
    private var mListener: OnShakeListener? = null
    private var mStarted = false

    /**
     * Time of the last shake; -1 before the first one.
     */
    private var mLastShakeTime = -1L

    fun setOnShakeListener(listener: OnShakeListener?) {
        mListener = listener
    }

    /**
     * Registers for accelerometer readings. Calling it again while started does nothing.
     */
    fun start() {
        if (mStarted) {
            return
        }
        val sensorManager = mSensorManager ?: return
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        mStarted = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    fun stop() {
        if (!mStarted) {
            return
        }
        mSensorManager?.unregisterListener(this)
        mStarted = false
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (!mStarted || event.values.size < 3) {
            return
        }
        val gX = event.values[0] / SensorManager.GRAVITY_EARTH
        val gY = event.values[1] / SensorManager.GRAVITY_EARTH
        val gZ = event.values[2] / SensorManager.GRAVITY_EARTH
        if (sqrt(gX * gX + gY * gY + gZ * gZ) < SHAKE_THRESHOLD_GRAVITY) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        if (mLastShakeTime >= 0 && now - mLastShakeTime < SHAKE_QUIET_TIME_MS) {
            return
        }
        mLastShakeTime = now
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mListener?.onShake()
        } else {
            mMainHandler.post {
                if (mStarted) {
                    mListener?.onShake()
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    interface OnShakeListener {
        fun onShake()
    }

    companion object {
        const val SHAKE_THRESHOLD_GRAVITY = 2.7f
        const val SHAKE_QUIET_TIME_MS = 1000L
    }
}
