/*
 * Streams audio handed to it to a remote transcription websocket and relays the JSON results to
 * registered RecognitionListeners, as a foreground Android service reached through a local binder.
 * The public calls addListener, startRecognize, sendAudio and stopRecognize post their work to one
 * handler thread, so listener lists, recognition state and the socket are mostly changed there, in
 * posting order. Startup fetches an ID token, opens the socket with it and keeps a token refresh
 * timer running. A disconnect sets a stopping flag, queues incoming audio and retries with growing
 * delays. A reconnect within the silent window resends the start request, replays the last ~750 ms
 * of sent audio and drains the queue without telling listeners; past that window listeners get
 * onReconnectFailed and later a fresh onConnected.
 */
package com.welvonor.android.services

import app.speech.RecognitionListener
import app.language.LanguageManager
import app.support.AppInfo
import app.support.AppLogger
import app.support.AuthStateManager
import app.support.PinningTrustManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import com.welvonor.android.R
import android.net.Uri
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.google.gson.JsonParser
import com.welvonor.android.application.WelvonorApplication
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import net.openid.appauth.AuthorizationService
import java.util.ArrayDeque
import websocket.WebSocketCertificateException
import websocket.WebSocketClient
import websocket.WebSocketClientFactory
import websocket.WebSocketException
import websocket.WebSocketFrame
import websocket.WebSocketHandshakeException
import websocket.WebSocketListener

class RemoteSpeechService : Service() {

    companion object {
        private val TAG: String = RemoteSpeechService::class.java.simpleName
        private val languageCodes = java.util.HashMap<String, String>()
        private val nonWordPattern = "[^\\w]".toRegex()
    }

    /**
     * Audio packets that sendAudio received while the stopping flag was set, in arrival order. The
     * silent reconnect in connectEndpoint sends them after the ring-buffer replay; startRecognize
     * and stopRecognize empty it.
     */
    private val pendingAudio: ArrayDeque<ByteArray> = ArrayDeque()
    /**
     * Every registered listener receives results, errors and connection events. activeListeners
     * only records which ones addListener already told onConnected; reconnectTask empties it once
     * the silent window is exhausted, so listeners added after that are told again.
     */
    private val listeners = ArrayList<RecognitionListener>()
    private var activeListeners = ArrayList<RecognitionListener>()
    private var endpointUrl = ""
    /**
     * JSON start request of the current recognition, kept so a silent reconnect can resend it;
     * null between stopRecognize and the next startRecognize.
     */
    private var startMessage : String?= null

    private var silenceBuffer : SilenceRingBuffer? = null

    /**
     * Keyed by ASR language code. A result's language field picks its entry here, falling back to
     * currentArgs; entries stay after stopRecognize, so late results still find their index and
     * speaker side.
     */
    private var argsByLanguage : HashMap<String, AsrArguments> = HashMap()
    private var currentArgs : AsrArguments? = null
    /**
     * Text of the last handled result, used to skip repeated interim results; reset after a final
     * result for the current arguments.
     */
    private var lastText = ""
    /**
     * Only ever incremented: each start, each final for the current arguments and each silent
     * reconnect takes the next value, so a new segment gets an index no earlier segment used.
     */
    private var resultIndex = 0

    private val binder = LocalBinder()
    /**
     * Counts reconnectTask runs since the last text message from the server; compared with
     * maxReconnects to decide whether a reconnect is still silent.
     */
    private var reconnectAttempts = 0
    /**
     * Raised in onCreate to the number of backoff steps covering about 4 s, which is 5.
     */
    private var maxReconnects = 2
    /**
     * Set from the socket callback in closeEndpoint, hence atomic, and cleared on the next
     * successful open. While set, sendAudio queues instead of sending, and startRecognize and
     * stopRecognize leave the socket alone.
     */
    private val stopping = AtomicBoolean()
    /**
     * Next delay used by scheduleReconnect: 200, 500, 800 ms and so on, capped at 2000 ms and
     * reset to 200 after a successful open.
     */
    private var reconnectDelayMs : Long = 200

    /**
     * Counts, per result index, how many listener notifications were made with acknowledgements
     * enabled; any nonzero count holds back later interim results for that index.
     */
    private var indexTracker = LeastUsedCounter(5)
    private var client = WebSocketClientFactory()
    private var webSocket: WebSocketClient? = null
    /**
     * Makes onReconnectFailed fire once per outage; cleared by the next successful open.
     */
    private var reconnectFailed = false

    private var asrThread: HandlerThread? = null
    private  var handler: Handler? = null

    /**
     * Per-recognition settings whose index and lastResult change on the handler thread. As a data
     * class, its equality compares all five fields, which is what the currentArgs check in
     * onTextMessage uses.
     */
    private data class AsrArguments(val languageCode: String, val isLeftSpeaker: Boolean,
                                    val useAcknowledgements: Boolean, var index : Int, var lastResult: CachedResult?=null)

    /**
     * Latest interim result of one AsrArguments, sent again as final by stopRecognize or
     * closeEndpoint.
     */
    private data class CachedResult (val index: Int, val text: String, val languageCode: String, val duration: Long, val isLeftSpeaker: Boolean)

    private inner class LocalBinder : Binder() {
        fun getService(): RemoteSpeechService {
            return this@RemoteSpeechService
        }
    }

    /**
     * Registration runs on the handler thread. If a socket already exists, the listener hears
     * onConnected at once, and activeListeners prevents a second notice to the same listener.
     */
    fun addListener(listener : RecognitionListener ) {
        handler?.post {
            listeners.add(listener)
            if ( webSocket != null && !activeListeners.contains(listener)) {
                listener.onConnected()
                activeListeners.add(listener)
            }
        }
    }

    /**
     * Posted like addListener, so it takes effect only after the work already queued on the
     * handler.
     */
    fun removeListener(listener: RecognitionListener) {
        handler?.post {
            listeners.remove(listener)
            activeListeners.remove(listener)
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * Only accepts the binder returned by onBind; any other IBinder fails the cast with
     * ClassCastException.
     */
    fun getService(binder: IBinder): RemoteSpeechService {
        return (binder as LocalBinder).getService()
    }

    private val socketListener = object : WebSocketListener() {
        // Every close, whether started by the server or the client, goes through closeEndpoint,
        // which starts the reconnect.
        override fun onDisconnected(ws: WebSocketClient, code: WebSocketFrame?, reason: WebSocketFrame?, byServer: Boolean) {
            AppLogger.instance.logDebugToFile(TAG, "Transcribe endpoint connection closed to ${ws.getUri()}")
            closeEndpoint()
        }

        override fun onError(websocket: WebSocketClient?, cause: WebSocketException?) {
            super.onError(websocket, cause)
            if ( cause != null)
                AppLogger.instance.logException(TAG, "Transcribe endpoint socket error", cause)
        }

        // Runs on the socket's thread: any message resets the reconnect count, and the JSON is
        // parsed here while listener work is posted to the handler. Missing fields default to an
        // empty string, false or the current time, so a result without times gets a duration of
        // about 0.
        override fun onTextMessage(ws: WebSocketClient, message: String) {
            reconnectAttempts = 0
            val jsonResult = JsonParser.parseString(message).asJsonObject
            val type = jsonResult.get("type")?.asString ?: ""
            if ( type == "result" ) {
                val text = jsonResult.get("text")?.asString ?: ""
                val isFinal = jsonResult.get("final")?.asBoolean ?: false
                val startTime = jsonResult.get("startTime")?.asLong ?: System.currentTimeMillis()
                val endTime = jsonResult.get("endTime")?.asLong ?: System.currentTimeMillis()
                val language = jsonResult.get("language")?.asString ?: ""
                // For example, startTime 1000 and endTime 3500 give the listeners a duration of
                // 2500 ms.
                val d : Long = endTime - startTime
                handler?.post {
                    // Falls back to currentArgs when the language isn't a known key; if there is
                    // no current recognition either, the result is dropped.
                    val args = argsByLanguage[language] ?: currentArgs
                    if (args != null) {
                        // && binds tighter than ||, so finals always pass, and interim text passes
                        // only if it differs from lastText and no count is recorded for this
                        // index. With acknowledgements and two listeners, interim "hel" is sent
                        // and the count becomes 2, so interim "hello" is skipped while the final
                        // "hello world" is still sent.
                        if (isFinal || text != lastText && indexTracker.getCount(args.index) <= 0) {
                            //Keep the latest unfinalized result so it can be released as final
                            //when recognition stops or the endpoint closes
                            args.lastResult = null
                            if (!isFinal) {
                                args.lastResult = CachedResult(args.index, text, args.languageCode, d, args.isLeftSpeaker)
                            }

                            // For final or new text, send back to language service providers
                            for (lis in listeners) {
                                lis.onResult(args.index, text, args.languageCode, d, isFinal, 1.0f, args.isLeftSpeaker)
                                // Incremented once per listener notified, not once per result.
                                if (args.useAcknowledgements) {
                                    indexTracker.increment(args.index)
                                }
                            }
                        }
                        // Updated even for skipped results, so an unchanged repeat is skipped next
                        // time too.
                        lastText = text
                        //If it is a final cloud service result, we reset last text received so
                        //if the next result is the same, we don't skip it
                        if (isFinal) {
                            // Finals for older arguments found by language don't advance the
                            // index; after a final for the current ones, the next segment gets a
                            // fresh index.
                            if (args == currentArgs) {
                                //Only advance the index for the current recognition arguments
                                resultIndex++
                                args.index = resultIndex
                                lastText = ""
                            }
                        }
                    }
                }
            } else if ( type == "error" ) {
                // An error without a message is ignored; otherwise every listener gets it with the
                // current index, or 0 when no recognition is active.
                val msg = jsonResult.get("message")?.asString
                if (msg != null) {
                    handler?.post {
                        //got an error response, send back to all services
                        for (l in listeners){
                            l.onError(currentArgs?.index ?: 0, msg)
                        }
                    }
                }
            } else {
                AppLogger.instance.logDebug(TAG, "Received unexpected remote speech message $type")
            }

        }

        // Both library error callbacks reach listeners through reportErrorLater, tagged with
        // resultIndex as read on the socket thread.
        override fun onUnexpectedError(ws: WebSocketClient, e: WebSocketException) {
            reportErrorLater("Transcribe endpoint unexpected error", resultIndex, e)
        }

        override fun handleCallbackError(ws: WebSocketClient, e: Throwable) {
            reportErrorLater("Transcribe endpoint handler error", resultIndex, e)
        }
    }

    private var authorizationService : AuthorizationService? = null

    /**
     * Fetches an ID token asynchronously and returns to the handler thread in the callback: a
     * token opens the socket, while no token enters the backoff retry. authorizationService is set
     * in onCreate before the first call is posted.
     */
    private fun requestAuthToken() {
        AppInfo.instance.requestIdToken(authorizationService!!) { token ->
            if (token != null)
                handler?.post{ connectEndpoint(token) }
            else {
                AppLogger.instance.logError(TAG, "Authorization state manager did not return a token")
                handler?.post{ scheduleReconnect() }
            }
        }
    }

    private fun scheduleTokenRefresh() {
        // Waits until the access token expires, then requests a token and re-reads the expiry. An
        // unknown or past expiry refreshes at once, and none follows a token without expiry. A
        // failed refresh retries after 30 s.
        var delay = AuthStateManager.state.accessTokenExpirationTime
        if (delay != null) {
            // For example, an expiry 60000 ms ahead posts this method again after 60 s, when the
            // recomputed delay is no longer positive and the token is requested.
            delay = delay - System.currentTimeMillis()
            if ( delay > 0) {
                AppLogger.instance.logDebug(TAG, "Scheduling authorization token refresh in $delay ms")
                handler?.postDelayed({ scheduleTokenRefresh() }, delay)
                return
            }
        }
        AppLogger.instance.logDebug(TAG, "Refreshing authorization token")
        AppInfo.instance.requestIdToken(authorizationService!!) { token ->
            if (token != null) {
                if (AuthStateManager.state.accessTokenExpirationTime != null)
                    handler?.post{ scheduleTokenRefresh() }
            } else {
                AppLogger.instance.logError(TAG, "Authorization state manager did not return a token")
                handler?.postDelayed({ scheduleTokenRefresh() }, 30 * 1000)
            }
        }
    }

    /**
     * Runs on the handler thread. stopping is read and cleared in one step, so wasStopping is true
     * only when this open follows closeEndpoint.
     */
    private fun connectEndpoint(token: String) {
        webSocket = openEndpoint(token)
        if ( webSocket != null) {
            reconnectDelayMs = 200
            reconnectFailed = false
            val wasStopping = stopping.getAndSet(false)
            // Listeners hear onConnected on the first connect, or when the open came after more
            // than maxReconnects counted attempts; otherwise the outage stays hidden from them.
            if ( !wasStopping || reconnectAttempts > maxReconnects ) {
                AppLogger.instance.logDebugToFile(TAG, "Transcribe endpoint connected")
                for (l in listeners) {
                    l.onConnected()
                }
            } else {
                AppLogger.instance.logDebugToFile(TAG, "Transcribe endpoint silent reconnect succeeded")
                // sending recognize start, previous sent audio and new audio
                val msg = startMessage
                val args = currentArgs
                // Catch-up needs an open socket, a start request and current arguments; if
                // recognition was stopped during the outage, nothing is resent.
                if ( webSocket!!.isOpen() &&  msg != null && args != null) {
                    // The restarted stream gets a new index, so its results don't merge with those
                    // sent before the drop.
                    resultIndex ++
                    args.index = resultIndex
                    AppLogger.instance.logDebug(TAG, "Sending endpoint restart catch-up data")
                    webSocket!!.sendText(msg)
                    // Order matters: start request, then the recent audio already sent before the
                    // drop, then the queued audio, so the server hears a continuous stream
                    // starting just before the drop.
                    silenceBuffer?.replayTo(webSocket!!)
                    while ( pendingAudio.size > 0) {
                        val q : ByteArray? = pendingAudio.poll()
                        // Queued packets also enter the ring buffer, so a further reconnect can
                        // replay them.
                        silenceBuffer?.add(q!!)
                        webSocket!!.sendBinary(q!!)
                    }
                    pendingAudio.clear()
                }
            }
        } else {
            scheduleReconnect()
        }
    }

    /**
     * Keeps the most recent audio packets, with capacity given in samples; the slot count is
     * derived from the first packet, assuming 2 bytes per sample.
     */
    private class SilenceRingBuffer (private val capacity: Int) {
        private var buffer : Array<ByteArray>? = null
        private var writeIndex = 0
        private var count = 0

        /**
         * Forgets the contents but keeps the array, whose slot count stays fixed from the first
         * packet.
         */
        fun clear() {
            writeIndex = 0
            count = 0
        }
        fun add (value: ByteArray) {
            if ( buffer == null) {
                // For example, 12000 samples (16 kHz × 750 ms) and a first packet of 3200 bytes
                // (1600 samples) give 12000 / 1600 = 7 slots. The first packet must hold at least
                // 2 bytes and at most capacity samples, or the division or the slot write below
                // throws.
                val bufferSize  = capacity / (value.size / 2)
                AppLogger.instance.logDebug(TAG, "Creating transcribe endpoint silent ring buffer with capacity $bufferSize (samples: ${capacity}, size: ${value.size})")
                buffer = Array(bufferSize) {ByteArray(0)}
            }

            if ( buffer != null ) {
                buffer!![writeIndex] = value
                // Once full, each add overwrites the oldest slot; count stops at the slot count.
                writeIndex = (writeIndex+1) % buffer!!.size
                if ( count < buffer!!.size )
                    count += 1
            }
        }

        fun replayTo(websocket: WebSocketClient) {
            if ( buffer == null)
                return
            if ( count > 0 ) {
                // Not full: slots 0 to count-1 are already oldest to newest. Full: writeIndex
                // points at the oldest slot and count equals the slot count, so with 7 slots and
                // writeIndex 3 it sends slots 3–6 and then 0–2.
                if ( count < buffer!!.size) {
                    //Replay from start
                    for (i in 0 until count) {
                        websocket.sendBinary(buffer!![i])
                    }
                } else {
                    //Replay from writeIndex to writeIndex - 1
                    for (i in writeIndex until count) {
                        websocket.sendBinary(buffer!![i])
                    }
                    for (i in 0 until writeIndex) {
                        websocket.sendBinary(buffer!![i])
                    }
                }
            }
        }
    }

    /**
     * Fixed table of id and count slots, starting with ids 0 to capacity-1 at count 0; getCount
     * and increment hold the lock on ids while reading or writing it.
     */
    private class LeastUsedCounter(capacity: Int)
    {
        private val ids = Array(capacity) {it}
        private val counts = Array(capacity) {0}

        private fun indexOf(id: Int) : Int {
            for (cIndex in ids.indices) {
                if (ids[cIndex] == id)
                    return cIndex
            }
            return -1
        }

        /**
         * Called only from increment, under the lock. An untracked id takes the slot of the lowest
         * id, whose count is discarded; since result indices only grow, that is the oldest index.
         * For example, ids [0,1,2,3,4] and increment(7) give [7,1,2,3,4] with count 1 for 7.
         */
        private fun findOrEvict(id: Int): Int {
            var cIndex = indexOf(id)
            if (cIndex >= 0 )
                return cIndex

            //Not tracked yet: replace the entry with the lowest id
            var lowCount = ids[0]
            cIndex = 0
            for (i in  1 until ids.size) {
                if (ids[i] < lowCount) {
                    cIndex = i
                    lowCount = ids[i]
                }
            }

            ids[cIndex] = id
            counts[cIndex] = 0
            return cIndex
        }

        /**
         * An id not in the table counts as 0, so an evicted index no longer holds back interim
         * results.
         */
        fun getCount (id: Int) : Int {
            synchronized(ids) {
                val cIndex =indexOf(id)
                return if (cIndex >= 0)
                    counts[cIndex]
                else
                    0
            }
        }

        fun increment(id: Int) {
            synchronized(ids) {
                val cIndex = findOrEvict(id)
                counts[cIndex] = counts[cIndex] + 1
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        AppLogger.instance.logDebug(TAG, "onCreate()")
        // The service goes foreground under notification id 3 on channel "03", with the microphone
        // type on API 30 and later, before any work is posted.
        val channel = NotificationChannel("03", "Welvonor is processing", NotificationManager.IMPORTANCE_DEFAULT)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)

        val notification = NotificationCompat.Builder(this, "03")
            .setContentTitle("")
            .setContentText("")
            .setSmallIcon(R.drawable.ic_mic_active)
            .build()
        if (Build.VERSION.SDK_INT >= 30) startForeground(3, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE) else startForeground(3, notification)
        //This service could be called under high load, create a new thread
        //for asr communication
        asrThread = HandlerThread("AsrThread").apply { start() }
        // Every posted block in this class runs on this one thread, in posting order.
        handler = asrThread?.looper?.let { Handler(it) }

        //Reconnect delays start at 200ms and ramp up by 300ms to a maximum of 2s.
        //To get the number of silent reconnect attempts we iterate through the
        //same delays until roughly 4s are covered
        client.setConnectionTimeout(2000)
        var dMs : Long = 200
        var reached : Long = dMs
        var attempts = 1
        val cap : Long = 4 * 1000
        // Trace: cumulative delays of 200, 700, 1500, 2600 and 4000 ms end the loop with attempts
        // = 5, the same delays scheduleReconnect produces.
        while (reached < cap) {
            attempts += 1
            dMs = minOf (dMs + 300, 2 * 1000)
            reached += dMs
        }
        maxReconnects = maxOf(maxReconnects, attempts)

        authorizationService = AuthorizationService(WelvonorApplication.instance)

        endpointUrl = "${AppInfo.instance.getBaseUrlValue()}/transcribe"
        client.setConnectionTimeout(2000)
        val uri = Uri.parse(endpointUrl)
        // For wss endpoints the client gets a TLS context whose only trust manager is a
        // PinningTrustManager built for the URI host, or for an empty string if there is none.
        if ( "wss".equals(uri.scheme, true) ) {
            val sslContext = SSLContext.getInstance("TLS")
            val hostname = uri.host ?: ""
            sslContext.init(null, arrayOf<TrustManager>(PinningTrustManager(hostname)), SecureRandom())
            client.setSslContext(sslContext)
        }
        AppLogger.instance.logDebug(TAG, "Welvonor transcribe endpoint: $endpointUrl")
        AppLogger.instance.logDebug(TAG, "Transcribe endpoint silent reconnects set to $maxReconnects (approx 4000 ms)")

        // Both run on the handler thread: the refresh timer starts, and a token is fetched to open
        // the first connection.
        handler?.post{
            scheduleTokenRefresh()
            requestAuthToken()
        }
    }

    /**
     * quitSafely lets messages already due finish and drops delayed ones such as pending
     * reconnects; with handler null, every later post in this class does nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        if ( handler != null) {
            asrThread?.quitSafely()
            handler = null
        }

        webSocket?.disconnect()
        webSocket = null

        authorizationService?.dispose()
    }

    /**
     * Builds the start request on the handler thread and makes a fresh AsrArguments with a new
     * index the current one.
     */
    fun startRecognize(sampleRate: Int,
                       language: String,
                       leftSpeaker: Boolean,
                       useAcknowledgements: Boolean = false,
                       email : String = "",
                       pCode : String = ""
    ) : Unit {
        handler?.post{
            val code = LanguageManager.getAsrCodeFor(language)
            val words = if (email.isEmpty()) {
                "\"$code\""
            } else {
                val e = email.replace(nonWordPattern, "")
                if (pCode.isEmpty())
                    "\"$e $code\""
                else
                    "\"$pCode $e $code\""
            }

            val startStr = "{\"type\": \"start\", \"languageCode\": \"${code}\", \"sampleRate\": ${sampleRate}, \"model\": \"premium\", \"glossary\": ${words}}"

            //Each recognition start gets a new result index
            resultIndex ++
            val args = AsrArguments(language, leftSpeaker, useAcknowledgements, resultIndex)
            currentArgs = args
            // A new start for the same code replaces the earlier arguments, so late results for
            // that code take the new index.
            argsByLanguage[code] = args
            //Keep the last 750 ms of audio to replay after a reconnection
            silenceBuffer = SilenceRingBuffer( sampleRate * 750 / 1000)
            startMessage = startStr
            pendingAudio.clear()
            // While reconnecting, or without an open socket, the request is only stored; the
            // silent reconnect path in connectEndpoint sends it.
            if ( !stopping.get() && webSocket != null && webSocket!!.isOpen() ) {
                AppLogger.instance.logDebugToFile(TAG, "Start speech recognition ($code)")
                webSocket!!.sendText(startStr)
            }
        }
    }

    /**
     * Clears the current recognition on the handler thread. Unless a reconnect is under way, it
     * asks the server to stop and sends each cached interim result to listeners as final.
     */
    fun stopRecognize(reason: String) {
        handler?.post{
            AppLogger.instance.logDebugToFile(TAG, "End speech recognition ($reason)")
            startMessage = null
            currentArgs = null
            pendingAudio.clear()
            silenceBuffer?.clear()
            // While stopping, closeEndpoint's posted block drops the socket and releases the
            // cached results instead.
            if ( !stopping.get() ) {
                try {
                    if (webSocket != null && webSocket!!.isOpen()) {
                        webSocket!!.sendText("{\"type\": \"stop\"}")
                    }
                } catch ( ex: Exception) {
                    AppLogger.instance.logException(TAG, "finishRecognize()", ex)
                }

                for (args in argsByLanguage) {
                    //Release
                    if (args.value.lastResult != null) {
                        for (lis in listeners) {
                            lis.onResult(
                                args.value.lastResult!!.index,
                                args.value.lastResult!!.text,
                                args.value.lastResult!!.languageCode,
                                args.value.lastResult!!.duration,
                                true,
                                1f,
                            args.value.lastResult!!.isLeftSpeaker)
                        }
                    }
                    args.value.lastResult = null
                }
            }
        }
    }

    /**
     * Connects synchronously on the calling thread, sending the token as given as the
     * Authorization value, with the service's listener attached before connect. Handshake,
     * certificate and other socket errors are logged and give null, which connectEndpoint treats
     * as a failed attempt.
     */
    private fun openEndpoint(authorizationToken: String): WebSocketClient? {
        val socket = client.createSocket(endpointUrl)
        socket.addHeader("Authorization", authorizationToken)
        socket.addListener(socketListener)
        try {
            socket.connect()
            return socket
        } catch (w: WebSocketHandshakeException) {
            AppLogger.instance.logException(TAG, "Transcribe endpoint handshake error", w)
        } catch (p: WebSocketCertificateException) {
            AppLogger.instance.logException(TAG, "Transcribe endpoint certificate error", p)
        } catch (s: WebSocketException) {
            AppLogger.instance.logException(TAG, "Transcribe endpoint connection error", s)
        }
        return null
    }

    fun sendAudio(data: ByteArray, length: Int)
    {
        //Copy contents as data is going to be reused by the SpeechService binder
        val speechBuffer = data.copyOfRange(0, length)
        handler?.post {
            // Reconnecting: the packet is kept for the catch-up in connectEndpoint.
            if (stopping.get()) {
                //limit to 1000 pending packets
                if (pendingAudio.size > 1000) {
                    // A queue over 1000 loses its oldest packet before the add, so it holds at
                    // most 1001. The ring buffer is emptied too, as its audio would no longer lead
                    // straight into the queue.
                    silenceBuffer?.clear()
                    pendingAudio.poll()
                }
                pendingAudio.add(speechBuffer)
            } else {
                try {
                    if (webSocket != null && webSocket!!.isOpen()) {
                        // Recorded before sending, so a later reconnect can replay it.
                        silenceBuffer?.add(speechBuffer)
                        webSocket!!.sendBinary(speechBuffer)
                    } else {
                        // Packets arriving with no open socket outside a reconnect are lost.
                        AppLogger.instance.logError(TAG, "Warning: Dropping speech data" )
                    }
                } catch (ex: Exception) {
                    AppLogger.instance.logException(TAG, "recognize()", ex)
                }
            }
        }
    }

    /**
     * stopping is set at once on the calling socket thread, so sendAudio queues even before the
     * posted cleanup runs. That cleanup drops the socket, releases cached interim results as final
     * and requests a token to reconnect; this first attempt isn't counted in reconnectAttempts.
     */
    private fun closeEndpoint() {
        stopping.set(true)
        handler?.post {
            if (webSocket != null) {
                webSocket!!.disconnect()
                webSocket = null
            }

            // Release last text held
            for (args in argsByLanguage) {
                if (args.value.lastResult != null) {
                    for (lis in listeners) {
                        lis.onResult(
                            args.value.lastResult!!.index,
                            args.value.lastResult!!.text,
                            args.value.lastResult!!.languageCode,
                            args.value.lastResult!!.duration,
                            true,
                            1f,
                            args.value.lastResult!!.isLeftSpeaker)
                    }
                }
                args.value.lastResult = null
            }

            requestAuthToken()
        }
    }

    /**
     * Posts with the current delay, then lengthens the next: 200, 500, 800, 1100, 1400, 1700 ms,
     * then 2000 ms from there on.
     */
    private fun scheduleReconnect() {
        handler?.postDelayed( { reconnectTask() }, reconnectDelayMs)
        reconnectDelayMs = minOf( 2000, reconnectDelayMs + 300)
    }

    /**
     * With maxReconnects at 5, the sixth counted attempt during an outage reports
     * onReconnectFailed. Retries go on regardless, and a later success takes the normal
     * onConnected path in connectEndpoint.
     */
    private fun reconnectTask() {
        reconnectAttempts += 1
        if ( stopping.get() && reconnectAttempts > maxReconnects) {
            AppLogger.instance.logDebug(TAG, "Transcribe endpoint silent reconnect failed")
            if ( !reconnectFailed ) {
                //Notify only once until a reconnect succeeds
                for (l in listeners) {
                    l.onReconnectFailed()
                }
                reconnectFailed = true
            }
            // Emptied so addListener announces onConnected again to listeners added after this.
            activeListeners.clear()
        }
        requestAuthToken()
    }

    /**
     * Posts so listeners hear errors on the handler thread, with the index the caller read, which
     * may be older than the current resultIndex by then.
     */
    private fun reportErrorLater(prefix: String, resultIndex: Int, e: Throwable) {
        handler?.post {
            AppLogger.instance.logException(TAG, "${prefix}: index:$resultIndex.", e)
            for (lis in listeners) {
                lis.onError(resultIndex, e.message ?: "")
            }
        }
    }
}
