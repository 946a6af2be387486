package tv.velvatra.lib.monitorNetwork

import android.net.TrafficStats
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock

import com.facebook.network.connectionclass.ConnectionClassManager

import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * Measures the device's upload throughput: every SAMPLE_TIME ms the bytes sent since the last
 * reading go to ConnectionClassManager, whose listeners hear the connection quality change.
 */
class UploadBandwidthSampler private constructor() {

    private var handler: Handler? = null
    private var lastTxBytes = -1L
    private var lastReadingTime = 0L

    private val sampleTask = object : Runnable {
        override fun run() {
            addSample()
            handler?.postDelayed(this, SAMPLE_TIME)
        }
    }

    /**
     * Sampling goes on for the life of the process; a second call changes nothing.
     */
    @Synchronized
    fun startSampling() {
        if (handler != null) return
        SnappLog.log("UploadBandwidthSampler-> startSampling")
        val thread = HandlerThread(TAG)
        thread.start()
        handler = Handler(thread.looper).apply { post(sampleTask) }
    }

    private fun addSample() {
        val txBytes = TrafficStats.getTotalTxBytes()
        if (txBytes == TrafficStats.UNSUPPORTED.toLong()) return
        val now = SystemClock.elapsedRealtime()
        if (lastTxBytes >= 0) {
            ConnectionClassManager.getInstance().addBandwidth(txBytes - lastTxBytes, now - lastReadingTime)
        }
        lastTxBytes = txBytes
        lastReadingTime = now
    }

    companion object {
        private const val TAG = "UploadBandwidthSampler"
        private const val SAMPLE_TIME = 1000L

        private var instance: UploadBandwidthSampler? = null

        @Synchronized
        fun getInstance(): UploadBandwidthSampler {
            if (instance == null) instance = UploadBandwidthSampler()
            return instance!!
        }
    }
}
