/*
 * Runs one polling loop per service instance on a worker thread, which parses each reply and hands
 * every message to the main thread to be broadcast. onStartCommand must carry a channel name
 * before anything starts. onDestroy stops the loop in three steps: it clears the running flag,
 * cancels the request in flight and interrupts the thread, so the worker is freed whether it is
 * blocked on the network or sleeping. A failed request waits three seconds and tries again, and an
 * empty reply waits 300 ms.
 */
package com.miterix.supersonic.icomet

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.kyleduo.icomet.message.Message
import com.miterix.supersonic.network.APIRequest
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Subscribes one iComet channel on the server and sends each message as an ordered broadcast
 * ACTION_MESSAGE_ARRIVED with the Message.Content in MESSAGE_CONTENT.
 *
 * A worker thread asks "icomet/sub?cname=..&seq=N" for the messages after the last seq it has
 * seen, again and again, until the service is destroyed.
 */
class ICometService : Service() {

    companion object {
        private const val TAG = "ICometService"
        private const val EXTRA_CNAME = "cname"
        /**
         * Pause after a reply with no messages, so a run of empty answers does not make the loop
         * spin.
         */
        private const val POLL_INTERVAL_MS = 300L
        private const val RETRY_INTERVAL_MS = 3000L

        @JvmStatic
        fun startICometService(context: Context?, cname: String) {
            context?.startService(Intent(context, ICometService::class.java)
                    .putExtra(EXTRA_CNAME, cname))
        }
    }

    /**
     * Broadcasts are sent from the main thread; the worker only fetches and parses.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private val mClient = OkHttpClient()
    private val mGson = Gson()
    private var mThread: Thread? = null
    /**
     * Written on the main thread and read by the worker and by queued broadcasts; false stops
     * both.
     */
    @Volatile
    private var mRunning = false
    /**
     * The request in flight, kept so onDestroy can cancel an execute() that is blocking the
     * worker.
     */
    @Volatile
    private var mCall: Call? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val cname = intent?.getStringExtra(EXTRA_CNAME)
        // One subscription per service; a second start for the running channel changes nothing.
        if (cname != null && mThread == null) {
            mRunning = true
            mThread = Thread({ subscribe(cname) }, "icomet-$cname").also { it.start() }
        }
        // After the system kills the process the service is not restarted, so the subscription
        // ends until something starts it again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        mRunning = false
        mCall?.cancel()
        mThread?.interrupt()
        mThread = null
        super.onDestroy()
    }

    private fun subscribe(cname: String) {
        var seq = 0L
        while (mRunning) {
            try {
                val url = HttpUrl.get(APIRequest.getServerUrl()).newBuilder()
                        .addPathSegments("icomet/sub")
                        .addQueryParameter("cname", cname)
                        .addQueryParameter("seq", seq.toString())
                        .build()
                val call = mClient.newCall(Request.Builder().url(url).build())
                mCall = call
                val messages = call.execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("sub $cname: HTTP ${response.code()}")
                    }
                    // A reply that is not a JSON array throws here and goes through the retry path
                    // below.
                    JsonParser().parse(response.body()!!.string()).asJsonArray
                }
                for (element in messages) {
                    val json = element.asJsonObject
                    // The next request carries the highest seq seen so far. For example, messages
                    // with seq 5 and 7 make the next request use seq=7.
                    seq = maxOf(seq, json.get("seq").asLong)
                    val content = mGson.fromJson(json, Message.Content::class.java)
                    mHandler.post { broadcast(content) }
                }
                if (messages.size() == 0) {
                    Thread.sleep(POLL_INTERVAL_MS)
                }
            } catch (e: InterruptedException) {
                // An interrupt from onDestroy ends the loop at once.
                break
            } catch (e: Exception) {
                // Cancelling the call in onDestroy makes execute() throw; once the service has
                // stopped, that is a normal exit and not a failure to retry.
                if (!mRunning) {
                    break
                }
                Log.w(TAG, "iComet sub failed, retrying: $e")
                try {
                    Thread.sleep(RETRY_INTERVAL_MS)
                } catch (e: InterruptedException) {
                    break
                }
            }
        }
    }

    private fun broadcast(content: Message.Content) {
        // A message parsed just before onDestroy may still be waiting on the main thread; it is
        // dropped here.
        if (!mRunning) {
            return
        }
        val intent = Intent(ICometContant.ACTION_MESSAGE_ARRIVED)
                .setPackage(packageName)
                .putExtra(ICometContant.MESSAGE_CONTENT, content)
        // setPackage keeps the broadcast inside this app; being ordered, it reaches receivers one
        // at a time by priority, and any of them may abort it.
        sendOrderedBroadcast(intent, null)
    }
}
