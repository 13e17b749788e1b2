/*
 * Runs a foreground service that streams microphone audio and presentation control messages over
 * one WebSocket to a remote endpoint, and relays the endpoint's JSON replies to registered
 * AsrListener objects. Public methods and socket callbacks hand their work to a single
 * HandlerThread as posted tasks, so socket sends, listener calls and recognition state changes are
 * serialized there. When the socket closes, a silent reconnect reopens it and queues incoming
 * audio meanwhile. On reconnect it resends the stored connect and start messages, replays a ring
 * buffer of recent audio and drains the queue. onCreate builds the handler thread that onBind and
 * every later call rely on.
 */
package com.welvonor.android.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.net.Uri
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.welvonor.android.apiResponses.EndpointPhrase
import com.welvonor.android.apiResponses.SessionUserListResponse
import com.welvonor.android.R
import com.welvonor.android.application.WelvonorApplication

import asr.AsrListener
import app.language.LanguageManager
import java.util.ArrayDeque
import app.support.AppInfo
import app.support.AppLogger
import app.support.AuthStateManager
import app.support.CodeUtils
import app.support.PinningTrustManager

import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicBoolean

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager

import net.openid.appauth.AuthorizationService

import websocket.WebSocketClient
import websocket.WebSocketClientFactory
import websocket.WebSocketException
import websocket.WebSocketFrame
import websocket.WebSocketCertificateException
import websocket.WebSocketHandshakeException
import websocket.WebSocketListener

class RemotePresentService : Service() {
    companion object {
        private val TAG: String = RemotePresentService::class.java.simpleName
       
        /**
         * Matches any character that is not a word character. startRecognition uses it to strip
         * the email before adding it to the glossary.
         */
        private var NON_WORD_PATTERN = "[^\\w]".toRegex()
    }
    /**
     * Arguments of the recognition currently running, or null after endRecognition; a silent
     * reconnect only restarts recognition when this and startMessage are both set.
     */
    private var currentAsrArguments: AsrArguments? = null
    /**
     * Set in onCreate from whether an SSO session exists; onBind only starts the token refresh
     * loop when it is true.
     */
    private var tokenRefreshEnabled = false
    /**
     * Guards onBind, so a second bind returns the same binder without opening another socket.
     */
    private var bound = false
    private var asrThread: HandlerThread? = null
    private var asrHandler: Handler? = null
    private var socket: WebSocketClient? = null
    /**
     * True once a successful status message arrives; addListener uses it to tell late listeners
     * they have already joined.
     */
    private var presentationJoined = false
    /**
     * Connect fragment without braces, kept so it can be resent with a fresh token after every
     * reconnect; sendDisconnect clears it.
     */
    private var connectMessage: String? = null
    /**
     * Last context string from a result message, added to outgoing connect messages by
     * buildMessage.
     */
    private var presentationContext: String? = null
    private var languageCode: String? = null
    /**
     * Whether the voice setting was sent on the current connection; every connect resets it so
     * setVoiceEnabled sends again.
     */
    private var voiceSent = false
    private var cloudVoiceEnabled = false
    /**
     * True between a sent start message and a sent stop message; sendSpeech drops audio while it
     * is false.
     */
    private var recognizing = false
    /**
     * Full start JSON kept for replay after a silent reconnect; endRecognition clears it so a
     * reconnect does not restart a finished stream.
     */
    private var startMessage: String? = null
    /**
     * Makes sure listeners hear onReconnectFailed only once per failure run; a successful connect
     * resets it.
     */
    private var silentReconnectFailed = false
    /**
     * Recent sent audio that is replayed after a silent reconnect; startRecognition makes a new
     * one per stream.
     */
    private var silentBuffer: SilentRingBuffer? = null
    /**
     * Connection attempts since the last inbound text message; compared with maxSilentReconnects
     * to end the silent phase.
     */
    private var reconnectAttempts = 0
    /**
     * Running result index. It increases on each start, each silent restart and each final result
     * of the current stream, so listeners can tell utterances apart.
     */
    private var resultIndex = 0
    private val binder = LocalBinder()
    private var endpointUrl: String = ""
    private var socketFactory: WebSocketClientFactory = WebSocketClientFactory()
    /**
     * Delay before the next retry, starting at 200 ms and growing by 300 ms up to 2000 ms; a
     * successful connect resets it.
     */
    private var retryDelayMs: Long = 200L
    /**
     * Atomic because beginSilentReconnect sets it right away, before its posted work runs, so
     * audio and messages posted meanwhile already see the reconnecting state.
     */
    private val silentReconnecting = AtomicBoolean(false)
    /**
     * Audio chunks received while reconnecting, sent in order once the socket is back; capped near
     * 1000 chunks by sendSpeech.
     */
    private val pendingAudio = ArrayDeque<ByteArray>()
    /**
     * Raised in onCreate to the number of retries that fit in roughly 4000 ms of backoff.
     */
    private var maxSilentReconnects = 2
    private val listeners = ArrayList<AsrListener>()
    /**
     * Listeners already told onPresentationJoined, so addListener does not tell them twice.
     */
    private var activeListeners = ArrayList<AsrListener>()
    /**
     * Counts outstanding acknowledgements for the five most recent result indexes; releaseSlot is
     * the only outside way to lower a count.
     */
    private val referenceCounter = ReferenceCounter(5)
    /**
     * Text of the last result handled; an interim result equal to it is not passed on again.
     */
    private var lastText: String = ""
    /**
     * Maps an ASR language code to the arguments of its stream; incoming results are looked up
     * here by their language field.
     */
    private val resultCache = HashMap<String, AsrArguments>()
    private val authService = AuthorizationService(WelvonorApplication.instance)
    /**
     * Android ID of this device, sent in the connect message and reported as the speaker of
     * flushed results.
     */
    private var speakerId: String = ""

    /**
     * Binds the service and initializes the connection to the presentation endpoint.
     *
     * @param intent Optional intent with flags such as "return_peer_phrases".
     * @return The [LocalBinder] for this service.
     */
    override fun onBind(intent: Intent?): IBinder {
        // A repeated bind only hands back the binder; the endpoint and socket stay as set by the
        // first bind.
        if (bound) return binder
        bound = true
        // The return_peer_phrases extra picks the session endpoint, otherwise the present endpoint
        // is used.
        val groupConnect = intent?.getBooleanExtra("return_peer_phrases", false) ?: false
        val endpoint = if (groupConnect) {
            "/session"
        } else {
            "/present"
        }

        endpointUrl = AppInfo.instance.getBaseUrlValue() + endpoint
        socketFactory.setConnectionTimeout(2000)
        val uri = Uri.parse(endpointUrl)
        // For secure sockets the factory gets a TLS context whose only trust manager is a
        // PinningTrustManager built for the endpoint host.
        if ("wss".equals(uri.scheme, ignoreCase = true)) {
            val context = SSLContext.getInstance("TLS")
            val pinning = PinningTrustManager(uri.host ?: "")
            context.init(null, arrayOf<TrustManager>(pinning), SecureRandom())
            socketFactory.setSslContext(context)
        }
        AppLogger.instance.logDebug(TAG, "Verbana present endpoint: $endpointUrl")
        // Connecting is posted to the handler thread so the socket is created and used on the same
        // thread as every other socket call.
        asrHandler?.post {
            if (tokenRefreshEnabled) scheduleTokenRefresh()
            connectSocket()
        }
        return binder
    }

    /**
     * Creates the foreground notification, background ASR thread, and retry configuration.
     */
    override fun onCreate() {
        super.onCreate()
        AppLogger.instance.logDebug(TAG, "onCreate()")
        val channelId = "03"
        val channelName ="Verbana is processing"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        // The channel must exist before the notification that startForeground shows is built for
        // it.
        val channel = NotificationChannel(channelId, channelName, importance)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        val notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle("")
            .setContentText("")
            .setSmallIcon(R.drawable.ic_mic_active)
            .build()
        // From API 30 the foreground service is started with the microphone type so the service
        // may keep recording while in the background.
        if (Build.VERSION.SDK_INT >= 30) startForeground(3, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE) else startForeground(3, notification)
        tokenRefreshEnabled = AppInfo.instance.hasSsoSession()
        // All socket and listener work runs on this thread; onDestroy quits it.
        asrThread = HandlerThread("AsrThread").also { it.start() }
        asrHandler = Handler(asrThread!!.looper)
        socketFactory.setConnectionTimeout(2000)
        // Replays the retry backoff to count attempts within about 4000 ms. Delays go 200, 500,
        // 800, 1100, 1400, so totals reach 700, 1500, 2600 and 4000, leaving count at 5.
        var totalMs: Long = 200L
        var delayMs: Long = 200L
        var count = 1
        while (totalMs < 4000L) {
            count += 1
            delayMs = minOf(delayMs + 300L, 2000L)
            totalMs += delayMs
        }
        // With the loop above this yields 5, since the starting value 2 is smaller.
        maxSilentReconnects = maxOf(maxSilentReconnects, count)
        speakerId = AppInfo.instance.getAndroidId(this)
        AppLogger.instance.logDebug(
            TAG,
            "Remote Present Service silent reconnects set to $maxSilentReconnects (approx ${4000L} ms)"
        )
    }

    /**
     * Shuts down background work, releases the WebSocket and disposes the authorization service.
     */
    override fun onDestroy() {
        super.onDestroy()
        // quitSafely lets messages already due run before the looper stops; clearing the handler
        // makes every later asrHandler?.post a no-op, including the one beginSilentReconnect
        // makes.
        if (asrHandler != null) {
            asrThread?.quitSafely()
            asrHandler = null
        }
        socket?.disconnect()
        socket = null
        authService.dispose()
    }

    /**
     * Returns this [RemotePresentService] from the supplied binder.
     */
    fun getServiceFromBinder(binder: IBinder): RemotePresentService {
        // The cast only succeeds for a binder returned by this service's onBind.
        return (binder as LocalBinder).getService()
    }

    /**
     * Registers an ASR listener, notifying it when the service has already joined the presentation.
     */
    fun addListener(listener: AsrListener) {
        // Posted so the listener lists are only touched on the handler thread. A listener added
        // after joining gets onPresentationJoined at once, but only while a socket exists.
        asrHandler?.post {
            listeners.add(listener)
            val client = socket
            if (client != null) {
                if (!activeListeners.contains(listener) && presentationJoined) {
                    listener.onPresentationJoined()
                    activeListeners.add(listener)
                }
            }
        }
    }

    fun removeListener(listener: AsrListener) {
        asrHandler?.post {
            // Also removed from activeListeners, so adding it again after joining repeats
            // onPresentationJoined.
            listeners.remove(listener)
            activeListeners.remove(listener)
        }
    }

    /**
     * Releases one acknowledgement held for a given result index.
     */
    fun releaseSlot(slot: Int) {
        // Not posted, so it can run on the caller's thread; ReferenceCounter locks its own arrays
        // for that reason.
        referenceCounter.release(slot)
    }

    /**
     * Changes the language code used for peer messages.
     */
    fun setLanguage(languageCode: String) {
        asrHandler?.post {
            // A fresh ID token is requested first; its callback posts back to the handler thread
            // because it may arrive on another thread.
            AppInfo.instance.requestIdToken(authService) { token ->
                asrHandler?.post { sendLanguageChangeMessage(languageCode, token) }
            }
        }
    }

    /**
     * Enables or disables cloud voice synthesis for result.
     */
    fun setVoiceEnabled(enabled: Boolean) {
        asrHandler?.post {
            // Sends only when nothing was sent on this connection or the value changed. While
            // reconnecting, the value is stored but voiceSent stays false, so the next call after
            // reconnect sends it.
            if (!voiceSent || cloudVoiceEnabled != enabled) {
                cloudVoiceEnabled = enabled
                // Body without braces; the braces are added when sending.
                val voice = "\"type\": \"voice\", \"enabled\": ${cloudVoiceEnabled}"
                if (!silentReconnecting.get()) {
                    socket?.let { ws ->
                        if (ws.isOpen()) {
                            AppLogger.instance.logDebug(TAG, "Enable cloud voice ${cloudVoiceEnabled}.")
                            ws.sendText("{$voice}")
                            voiceSent = true
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a presentation disconnect message and optionally ends the presentation.
     */
    fun disconnectPresentation(presentationCode: String, end: Boolean) {
        // Recognition is stopped first, so the posted stop is queued ahead of the disconnect,
        // which waits for a token callback.
        endRecognition(reason = "Disconnecting from presentation")
        AppInfo.instance.requestIdToken(authService) { token ->
            asrHandler?.post {
                sendDisconnect(presentationCode, end, token)
            }
        }
    }

    /**
     * Ends the current recognition stream and clears buffered speech state.
     */
    fun endRecognition(reason: String) {
        asrHandler?.post {
            AppLogger.instance.logDebug(TAG, "End speech recognition ($reason).")
            // Clearing startMessage and currentAsrArguments stops a later silent reconnect from
            // restarting this stream.
            startMessage = null
            currentAsrArguments = null
            pendingAudio.clear()
            silentBuffer?.clear()
            // While reconnecting there is no open socket to send a stop on, and cached interim
            // results are kept for beginSilentReconnect to flush.
            if (!silentReconnecting.get()) {
                try {
                    socket?.let { ws ->
                        if (ws.isOpen() && recognizing) {
                            val stopMessage = "{\"type\": \"stop\"}"
                            ws.sendText(stopMessage)
                            recognizing = false
                        }
                    }
                } catch (ex: Exception) {
                    AppLogger.instance.logException(TAG, "finishRecognize()", ex)
                }
                // Every stream's last interim result is passed to listeners as final so none is
                // left open, then dropped so it is not reported again.
                for (item in resultCache) {
                    val lr = item.value.getLastResult()
                    if (lr != null) {
                        for (listener in listeners) {
                            listener.onResult(
                                lr.getIndex(),
                                speakerId,
                                lr.getText(),
                                lr.getLanguageCode(),
                                lr.getDuration(),
                                true,
                                lr.getPhraseId(),
                                lr.getStartTime(),
                                lr.getEndTime()
                            )
                        }
                    }
                    item.value.setLastResult(null)
                }
            }
        }
    }

    /**
     * Sends a chunk of local speech audio to the active remote presentation stream.
     */
    fun sendSpeech(data: ByteArray, length: Int) {
        // Copied before posting, so a caller reusing its array cannot change the chunk that is
        // sent later.
        val buffer = data.copyOfRange(0, length)
        asrHandler?.post {
            if (silentReconnecting.get()) {
                // Above 1000 queued chunks the oldest is dropped. The ring buffer is cleared as
                // well, so the replay after reconnect does not join older audio to the queued
                // audio across the dropped chunk.
                if (pendingAudio.size > 1000) {
                    silentBuffer?.clear()
                    pendingAudio.removeFirst()
                }
                pendingAudio.addLast(buffer)
            } else {
                try {
                    val ws = socket
                    // Audio is only sent after a start message; each sent chunk is also kept in
                    // the ring buffer for replay.
                    if (ws != null && ws.isOpen() && recognizing) {
                        silentBuffer?.append(buffer)
                        ws.sendBinary(buffer)
                    } else {
                        AppLogger.instance.logError(TAG, "Warning: Dropping speech data.")
                    }
                } catch (ex: Exception) {
                    AppLogger.instance.logException(TAG, "recognize()", ex)
                }
            }
        }
    }

    /**
     * Starts remote speech recognition for a presentation session.
     */
    fun startRecognition(
        sampleRate: Int,
        languageCode: String,
        useAcknowledgements: Boolean,
        email: String,
        pCode: String
    ) {
        asrHandler?.post {
            val cacheKey = LanguageManager.getAsrCodeFor(languageCode)
            val glossaryValue = (if (email.isEmpty()) "\"$pCode $cacheKey\""
            else "\"$pCode ${NON_WORD_PATTERN.replace(email, "")} $cacheKey\"").trim()
            val startJson = "{\"type\": \"start\", \"languageCode\": \"$languageCode\"," +
                " \"sampleRate\": $sampleRate, \"model\": \"premium\", \"glossary\": $glossaryValue}"
            // Stored even when the socket is closed, so a silent reconnect can send it later.
            startMessage = startJson
            // Each start gets a new index, so results of this stream are reported under a number
            // no earlier stream used.
            val index = ++resultIndex
            val asrArguments = AsrArguments(languageCode, useAcknowledgements, index, null)
            currentAsrArguments = asrArguments
            // Replaces any earlier stream of the same ASR code in the cache.
            resultCache[cacheKey] = asrArguments
            // Sized to 750 ms of samples; at 16000 Hz that is 12000 samples.
            silentBuffer = SilentRingBuffer(sampleRate * 750 / 1000)
            // Audio queued for an earlier stream is not sent into this one.
            pendingAudio.clear()
            // While reconnecting the start is not sent now; onConnectedWithToken sends
            // startMessage once the socket is back.
            if (!silentReconnecting.get()) {
                socket?.let {
                    if (it.isOpen()) {
                        AppLogger.instance.logDebug(
                            TAG,
                            "Start speech recognition ($cacheKey)."
                        )
                        it.sendText(startJson)
                        recognizing = true
                    }
                }
            }
        }
    }

    /**
     * Announces this device to a presentation on the present endpoint.
     */
    fun startPresentation(
        presentationCode: String,
        accessKey: String,
        languageCode: String,
        name: String,
        login: String,
        tag: String
    ) {
        asrHandler?.post {
            // The token is requested on the handler thread and its callback posts again, so
            // sendConnect also runs on the handler thread.
            AppInfo.instance.requestIdToken(authService) { token ->
                asrHandler?.post {
                    sendConnect(presentationCode, accessKey, tag, languageCode, token, name, login)
                }
            }
        }
    }

    /**
     * Builds an outbound WebSocket message with optional language, context, and auth token fields.
     */
    private fun buildMessage(message: String, token: String?): String {
        // Wraps a brace-less fragment in braces and appends the current language code, context and
        // token when each is non-null. With language "en", no context and no token, a connect
        // fragment becomes {"type": "connect", "languageCode": "en"}.
        val sb = StringBuffer()
        sb.append("{")
        sb.append(message)
        if (languageCode != null) {
            sb.append(", \"languageCode\": \"")
            sb.append(languageCode)
            sb.append("\"")
        }
        if (presentationContext != null) {
            sb.append(", \"context\": \"")
            sb.append(presentationContext)
            sb.append("\"")
        }
        if (token != null) {
            sb.append(", \"token\": \"")
            sb.append(token)
            sb.append("\"")
        }
        sb.append("}")
        return sb.toString()
    }

    /**
     * Sends a language change message after refreshing the authentication token.
     */
    private fun sendLanguageChangeMessage(languageCode: String, token: String?) {
        AppLogger.instance.logDebug(TAG, "Change peer message language code to '$languageCode'.")
        // Stored even when nothing is sent, so later connect messages built by buildMessage carry
        // the new code.
        this.languageCode = languageCode
        if (!silentReconnecting.get()) {
            try {
                socket?.let {
                    if (it.isOpen()) {
                        var msg = "\"type\": \"change\", \"languageCode\": \"$languageCode\""
                        // The token field is added only for a non-blank token.
                        if (token != null && !token.isBlank()) msg += ", \"token\": \"$token\""
                        it.sendText("{$msg}")
                    }
                }
            } catch (ex: Exception) {
                AppLogger.instance.logException(TAG, "finishRecognize()", ex)
            }
        }
    }

    /**
     * Handles the successful connection callback after an optional token refresh.
     */
    private fun onConnectedWithToken(token: String?) {
        // Any successful connect resets the backoff to its first delay.
        retryDelayMs = 200L
        silentReconnectFailed = false
        // Reads and clears the flag in one step, so audio posted after this line goes to the
        // socket instead of the queue.
        val isSilent = silentReconnecting.getAndSet(false)
        voiceSent = false
        // The silent path is only taken while attempts are within the limit; past it the
        // connection is treated as new and recognition is not resumed.
        if (isSilent && reconnectAttempts <= maxSilentReconnects) {
            AppLogger.instance.logDebug(TAG, "Present endpoint silent reconnect succeeded.")
            val ws = socket
            val localStartMessage = startMessage
            val localArgs = currentAsrArguments
            if (ws != null && ws.isOpen()) {
                val msg = connectMessage
                if (msg != null) {
                    if (presentationContext != null)
                        AppLogger.instance.logDebug(TAG, "Reconnecting to presentation")
                    // The stored connect is resent first so the endpoint rejoins the presentation
                    // before any recognition data arrives.
                    ws.sendText(buildMessage(msg, token))
                    if (localStartMessage != null && localArgs != null) {
                        // The restarted stream gets a new index, so results from it are not mixed
                        // with those reported before the drop.
                        val index = ++resultIndex
                        localArgs.setIndex(index)
                        AppLogger.instance.logDebug(TAG, "Sending endpoint restart catch-up data.")
                        ws.sendText(localStartMessage)
                        recognizing = true
                        // Ring-buffer audio goes first and queued audio after it, keeping the
                        // audio in recording order. Each queued chunk is also appended so it is
                        // available for a later replay.
                        silentBuffer?.replayTo(ws)
                        while (pendingAudio.size > 0) {
                            val buf = pendingAudio.removeFirst()
                            silentBuffer?.append(buf)
                            ws.sendBinary(buf)
                        }
                        pendingAudio.clear()
                    }
                }
            }
        } else {
            AppLogger.instance.logDebug(TAG, "Present endpoint connected.")
            // A fresh connection starts without a running stream, so audio is dropped until
            // startRecognition sends a new start.
            recognizing = false
            pendingAudio.clear()
            socket?.let {
                if (it.isOpen()) {
                    val msg = connectMessage
                    if (msg != null) {
                        // Nothing is sent when startPresentation has not been called yet;
                        // sendConnect sends it later.
                        it.sendText(buildMessage(msg, token))
                    }
                }
            }
        }
    }

    /**
     * Sends the disconnect message and clears local presentation state.
     */
    private fun sendDisconnect(presentationCode: String, end: Boolean, token: String?) {
        // Posted again, so this runs after tasks already queued on the handler, including the stop
        // posted by endRecognition.
        asrHandler?.post {
            // Clearing the stored connect data keeps reconnects from rejoining the presentation.
            connectMessage = null
            presentationContext = null
            languageCode = null
            presentationJoined = false
            if (!silentReconnecting.get()) {
                val ws = socket
                if (ws != null && ws.isOpen()) {
                    AppLogger.instance.logDebug(
                        TAG,
                        "Disconnect from presentation ($presentationCode, end: ${end})."
                    )
                    var msg = "\"type\": \"disconnect\""
                    if (token != null && !token.isBlank())
                        msg = "\"type\": \"disconnect\", \"token\": \"$token\""
                    // The end flag is always added, after the token when there is one.
                    msg += ", \"end\":${if (end) { "true" } else { "false" }}"
                    ws.sendText("{$msg}")
                }
            }
        }
    }

    /**
     * Schedules the next authentication token refresh based on the stored token expiry.
     */
    private fun scheduleTokenRefresh() {
        // Reschedules itself when the token expires; if the expiry is unknown or already passed,
        // it refreshes at once.
        val expiration = AuthStateManager.state.getAccessTokenExpirationTime()
        if (expiration != null) {
            val delay = expiration - System.currentTimeMillis()
            if (delay > 0) {
                AppLogger.instance.logDebug(TAG, "Scheduling authorization token refresh in ${delay} ms.")
                asrHandler?.postDelayed({ scheduleTokenRefresh() }, delay)
                return
            }
        }

        AppLogger.instance.logDebug(TAG, "Refreshing authorization token.")
        // On success the next pass reads the new expiry, and none is scheduled when the token has
        // no expiry. With no token it tries again after 30 s.
        AppInfo.instance.requestIdToken(authService) { token ->
            if (token != null) {
                // The next pass reads the refreshed expiry and schedules the refresh after that
                // one.
                if (AuthStateManager.state.getAccessTokenExpirationTime() != null)
                    asrHandler?.post { scheduleTokenRefresh() }
            } else {
                AppLogger.instance.logError(
                    TAG,
                    "Authorization state manager did not return a token."
                )
                asrHandler?.postDelayed({ scheduleTokenRefresh() }, 30000L)
            }
        }
    }

    /**
     * Creates and connects a WebSocketClient using the current endpoint and listener state.
     */
    private fun createSocket(): WebSocketClient? {
        // The listener is attached before connect so no callback from the new socket is missed.
        val client: WebSocketClient = socketFactory.createSocket(endpointUrl)
        client.addListener(socketListener)
        try {
            client.connect()
            return client
        } catch (handshakeError: WebSocketHandshakeException) {
            AppLogger.instance.logException(TAG, "Present endpoint handshake error", handshakeError)
        } catch (certificateError: WebSocketCertificateException) {
            AppLogger.instance.logException(
                TAG,
                "Present endpoint certificate error",
                certificateError
            )
        } catch (socketError: WebSocketException) {
            AppLogger.instance.logException(
                TAG,
                "Present endpoint connection error",
                socketError
            )
        }
        // The three handled exception types end in null, which makes connectSocket retry; other
        // exceptions are not caught here.
        return null
    }

    /**
     * Connects the WebSocket and requests a fresh token before sending queued connect information.
     */
    private fun connectSocket() {
        // The new client replaces the socket even when it is null, so callers see a null socket
        // until a connection succeeds.
        socket = createSocket()
        if (socket != null) {
            // A fresh token is fetched for the connect message; onConnectedWithToken is posted
            // because the callback may come from another thread.
            AppInfo.instance.requestIdToken(authService) { token ->
                asrHandler?.post { onConnectedWithToken(token) }
            }
        } else {
            retryConnect()
        }
    }

    /**
     * Stores the connect message and sends it immediately when the socket is active.
     */
    private fun sendConnect(
        presentationCode: String,
        accessKey: String,
        tag: String,
        languageCode: String,
        token: String?,
        name: String,
        login: String
    ) {
        // Name, login and tag pass through jsonEscape; the other values are inserted as they are.
        val message = "\"type\": \"connect\"" +
                ", \"presentationCode\": \"$presentationCode\"" +
                ", \"accessKey\": \"$accessKey\"" +
                ", \"name\": \"${CodeUtils.instance.jsonEscape(name)}\"" +
                ", \"login\": \"${CodeUtils.instance.jsonEscape(login)}\"" +
                ", \"tag\": \"${CodeUtils.instance.jsonEscape(tag)}\"" +
                ", \"speakerId\": \"$speakerId\"" +
                ", \"connectionCode\": \"1006\""
        // Kept for onConnectedWithToken, which resends it after each reconnect.
        this.connectMessage = message
        this.languageCode = languageCode
        // While reconnecting nothing is sent; the stored message is sent once the socket is back.
        if (!silentReconnecting.get()) {
            socket?.let {
                if (it.isOpen()) {
                    AppLogger.instance.logDebug(
                        TAG, "Connect to presentation ($presentationCode)."
                    )
                    it.sendText(buildMessage(message, token))
                }
            }
        }
    }

    /**
     * Notifies listeners on the ASR handler thread about remote endpoint errors.
     */
    private fun postError(message: String, index: Int, e: Throwable) {
        // Listeners get the error on the handler thread under the index passed in; an exception
        // without a message is reported as an empty string.
        asrHandler?.post {
            AppLogger.instance.logException(
                TAG,
                "$message: index:${index}.",
                e
            )
            for (listener in listeners)
                listener.onError(index, e.message ?: "")
        }
    }

    /**
     * Starts a silent reconnect cycle for transient WebSocket disconnects.
     */
    private fun beginSilentReconnect() {
        // Set before posting, so sendSpeech and the message senders switch to the reconnecting
        // path at once.
        silentReconnecting.set(true)
        asrHandler?.post {
            // The old socket is closed and dropped before a new one is made.
            socket?.disconnect()
            socket = null
            // Cached interim results are passed to listeners as final before the drop, since the
            // restarted stream begins with a new index.
            for (item in resultCache) {
                val lr = item.value.getLastResult()
                if (lr != null) {
                    for (listener in listeners) {
                        listener.onResult(
                            lr.getIndex(),
                            speakerId,
                            lr.getText(),
                            lr.getLanguageCode(),
                            lr.getDuration(),
                            true,
                            lr.getPhraseId(),
                            lr.getStartTime(),
                            lr.getEndTime()
                        )
                    }
                }
                item.value.setLastResult(null)
            }

            connectSocket()
        }
    }

    /**
     * Schedules another connection attempt using the current retry delay.
     */
    private fun retryConnect() {
        // Uses the current delay, then raises it by 300 ms up to 2000 ms, giving delays of 200,
        // 500, 800, 1100 ms and so on.
        asrHandler?.postDelayed({ onRetryConnect() }, retryDelayMs)
        retryDelayMs = minOf(2000L, retryDelayMs + 300L)
    }

    /**
     * Tracks retry count and reports permanent failure after silent reconnect attempts are exhausted.
     */
    private fun onRetryConnect() {
        reconnectAttempts += 1
        // Counted on every retry; only during a silent reconnect does exceeding the limit end the
        // silent phase, and retrying still goes on.
        if (silentReconnecting.get() && reconnectAttempts > maxSilentReconnects) {
            // The presentation counts as left, so the next successful status tells listeners they
            // joined again.
            presentationJoined = false
            AppLogger.instance.logDebug(TAG, "Present endpoint silent reconnect failed.")
            if (!silentReconnectFailed) {
                for (listener in listeners) listener.onReconnectFailed()
                silentReconnectFailed = true
            }
            // Cleared so addListener tells listeners about a later join again.
            activeListeners.clear()
        }
        connectSocket()
    }

    /**
     * Handles inbound present endpoint JSON messages and forwards parsed results to listeners.
     */
    private val socketListener = object: WebSocketListener() {
        override fun onDisconnected(
            ws: WebSocketClient,
            serverFrame: WebSocketFrame?,
            clientFrame: WebSocketFrame?,
            closedByServer: Boolean
        ) {
            AppLogger.instance.logDebug(
                TAG, "Present endpoint connection closed " +
                        "to " + ws.getUri() + "."
            )
            // Every close, by server or client, starts a silent reconnect.
            beginSilentReconnect()
        }
        override fun onError(ws: WebSocketClient?, e: WebSocketException?) {
            // Errors are only logged; reconnecting is left to onDisconnected.
            super.onError(ws, e)
            if (e != null)
                AppLogger.instance.logException(
                    TAG, "Present endpoint socket" +
                            " error", e
                )
        }
        override fun onTextMessage(ws: WebSocketClient, message: String) {
            // Any inbound text counts as a live connection and resets the attempt count.
            reconnectAttempts = 0
            val j = JsonParser.parseString(message)
            val jObj = j.asJsonObject
            // A missing type becomes the empty string and ends in the unexpected-message branch.
            val type = (jObj.get("type")?.asString ?: "")
            when (type) {
                "status" -> {
                    AppLogger.instance.logDebug(
                        TAG, "Present endpoint received status $message)."
                    )
                    // Missing fields default to false, 0, the empty string and 0L.
                    val success = (jObj.get("success")?.asBoolean ?: false)
                    val code = (jObj.get("code")?.asInt ?: 0)
                    val statusMessage = (jObj.get("message")?.asString ?: "")
                    val reservedUntil = (jObj.get("reservedUntil")?.asLong ?: 0L)
                    if (success) {
                        asrHandler?.post {
                            // Listeners hear onPresentationJoined only on the first success after
                            // a join or after losing the presentation, while reservedUntil goes
                            // out on every success.
                            if (!presentationJoined) {
                                presentationJoined = true
                                for (listener in listeners) listener.onPresentationJoined()
                            }
                            for (listener in listeners) listener.onReservedUntil(reservedUntil)
                        }
                    } else {
                        asrHandler?.post {
                            for (listener in listeners) listener.onStatusError(code, statusMessage)
                        }
                    }
                }
                "error" -> {
                    val errorText = jObj.get("message")?.asString
                    if (errorText != null) {
                        asrHandler?.post {
                            val args = currentAsrArguments
                            for (listener in listeners) {
                                // Listeners get the message field, under the active index or 0
                                // when no recognition is running.
                                listener.onError(args?.getIndex() ?: 0, errorText)
                            }
                        }
                    }
                }
                "phrase" -> {
                    // The whole message is mapped onto EndpointPhrase by Gson.
                    val phrase = Gson().fromJson(message, EndpointPhrase::class.java)
                    asrHandler?.post {
                        for (listener in listeners)
                            listener.onPhrase(phrase)
                    }
                }
                "result" -> {
                    val text = (jObj.get("text")?.asString ?: "")
                    val isFinal = (jObj.get("final")?.asBoolean ?: false)
                    // Missing start or end times default to the current time, so duration is then
                    // about zero.
                    val startTime = (jObj.get("startTime")?.asLong ?: System.currentTimeMillis())
                    val endTime = (jObj.get("endTime")?.asLong ?: System.currentTimeMillis())
                    val language = (jObj.get("language")?.asString ?: "")
                    val duration = endTime - startTime
                    val context = jObj.get("context")?.asString
                    val phraseId = (jObj.get("phraseId")?.asString ?: "")
                    val speakerId = (jObj.get("speakerId")?.asString ?: "")
                    asrHandler?.post {
                        // Results are matched to a stream by their language field and fall back to
                        // the current stream.
                        val args = resultCache[language] ?: currentAsrArguments
                        AppLogger.instance.logDebug(
                            TAG,
                            "Caching context: $context"
                        )
                        // Every result replaces the stored context, even with null when the field
                        // is missing.
                        presentationContext = context
                        if (args != null) {
                            // Final results always pass. Interim results pass only when the text
                            // changed and no acknowledgement is still outstanding for this index,
                            // so with acknowledgements on, listeners see no newer interim text
                            // until each copy was released.
                            if (isFinal || ((text != lastText) &&
                                        (referenceCounter.getCount(args.getIndex()) <= 0))
                            ) {
                                args.setLastResult(null)
                                // Only interim results are cached, so endRecognition and
                                // beginSilentReconnect can report the latest as final.
                                if (!isFinal) {
                                    args.setLastResult(
                                        CachedResult(
                                            args.getIndex(), text,
                                            args.getLanguageCode(), duration, phraseId,
                                            startTime, endTime
                                        )
                                    )
                                }
                                for (listener in listeners) {
                                    listener.onResult(
                                        args.getIndex(),
                                        speakerId,
                                        text,
                                        args.getLanguageCode(),
                                        duration,
                                        isFinal,
                                        phraseId,
                                        startTime, endTime
                                    )
                                    // One acknowledgement is taken per listener, so with two
                                    // listeners releaseSlot must be called twice before the next
                                    // changed interim result passes.
                                    if (args.getUseAcknowledgements()) {
                                        referenceCounter.acquire(args.getIndex())
                                    }
                                }
                            }
                            // Stored even when the result was not passed on, so the same text does
                            // not pass later.
                            lastText = text
                            // Uses equals, which compares the fields of both arguments. After a
                            // final result the stream moves to a new index and clears lastText, so
                            // the next utterance starts fresh.
                            if (isFinal && args == currentAsrArguments) {
                                resultIndex++
                                args.setIndex(resultIndex)
                                lastText = ""
                            }
                        }
                    }
                }
                "speech" -> {
                    // A missing phrase id becomes the empty string.
                    val entryId = (jObj.get("phraseId")?.asString ?: "")
                    val speech = jObj.get("synthesizedSpeech")?.asJsonObject
                    if (speech != null) {
                        val buffer = speech.get("data")?.asJsonArray
                        if (buffer != null) {
                            // The JSON array of numbers is copied into a byte array, one element
                            // per byte.
                            val byteArray = ByteArray(buffer.size())
                            for (b in buffer.withIndex()) {
                                byteArray[b.index] = b.value.asByte
                            }
                            asrHandler?.post {
                                for (listener in listeners)
                                    listener.onSpeech(entryId, byteArray)
                            }
                        }
                    }
                }
                "voices" -> {
                    AppLogger.instance.logDebug(
                        TAG, "Present endpoint received" +
                                " available voices."
                    )
                    val voiceLanguages = jObj.get("voiceLanguages")?.asJsonArray
                    val languageCodes =
                        if (voiceLanguages != null)
                            // Each element is read as a string; no voiceLanguages field gives an
                            // empty list.
                            voiceLanguages.map { it.asString }
                        else
                            listOf<String>()
                    asrHandler?.post {
                        for (listener in listeners)
                            listener.onVoices(languageCodes)
                    }
                }
                "users" -> {
                    AppLogger.instance.logDebug(TAG, "Present endpoint received" +
                            " users message.")
                    // The whole message is mapped onto SessionUserListResponse by Gson.
                    val response = Gson().fromJson(message,
                        SessionUserListResponse::class.java)
                    asrHandler?.post {
                        for (listener in listeners)
                            listener.onUsers(response)
                    }
                }
                "end" -> {
                    AppLogger.instance.logDebug(TAG, "Present endpoint received" +
                            " end message.")
                    // Missing fields default to 0 and the empty string.
                    val code = (jObj.get("code")?.asInt ?: 0)
                    val endMessage = (jObj.get("message")?.asString ?: "")
                    asrHandler?.post {
                        for (listener in listeners)
                            listener.onPresentationEnded(code, endMessage)
                    }
                }
                else -> {
                    AppLogger.instance
                        .logDebug(TAG, "Received unexpected remote speech message $type")
                }
            }
        }


        override fun onUnexpectedError(ws: WebSocketClient, e: WebSocketException) {
            // Reported under resultIndex as read in the callback, which may differ from the index
            // of the result being handled.
            postError("Present endpoint unexpected error", resultIndex, e)
        }
        override fun handleCallbackError(ws: WebSocketClient, e: Throwable) {
            postError("Present endpoint handler error", resultIndex, e)
        }
    }

    /**
     * Binder that gives bound clients access to this service.
     */
    private inner class LocalBinder : Binder() {
        /**
         * Retrieves the [RemotePresentService] managed by this binder.
         */
        fun getService(): RemotePresentService {
            // Returns the outer service instance, so bound clients call its methods directly.
            return this@RemotePresentService
        }
    }

    /**
     * Circular buffer of the most recent audio frames, sized from [capacity] samples.
     * Its frames are replayed to the endpoint after a silent reconnect.
     */
    private class SilentRingBuffer(private val capacity: Int) {
        /**
         * Created on the first append, since the slot count depends on the chunk size.
         */
        private var buffers: Array<ByteArray>? = null
        /**
         * Next slot to write; after the ring fills it also points to the oldest frame.
         */
        private var head = 0
        private var count = 0

        /**
         * Resets the buffer pointer and available entry count.
         */
        fun clear() {
            // Only the pointers are reset; old arrays stay in their slots until overwritten.
            head = 0
            count = 0
        }

        /**
         * Appends an audio buffer to the buffer ring capacity.
         */
        fun append(buffer: ByteArray) {
            if (buffers == null) {
                // Slot count is the sample capacity divided by the chunk size taken as two bytes
                // per sample. With 12000 samples and 640-byte chunks there are 37 slots.
                val slots: Int = capacity / (buffer.size / 2)
                AppLogger.instance.logDebug(
                    TAG, "Creating Present endpoint" +
                            " silent ring buffer with capacity $slots " +
                            "(samples: $capacity, size: ${buffer.size})"
                )
                buffers = Array(slots) { ByteArray(0) }
            }
            val b = buffers
            if (b != null) {
                b[head] = buffer
                // Wraps to slot 0 after the last slot, overwriting the oldest frame once the ring
                // is full.
                head = (head + 1) % b.size
                if (count < b.size)
                    count += 1
            }
        }


        /**
         * Sends all buffered frames to the supplied WebSocket in chronological order.
         */
        fun replayTo(ws: WebSocketClient) {
            val b = buffers ?: return
            if (count <= 0) return
            // Before the ring fills, frames sit in slots 0 to count-1 in order; once full, the
            // oldest frame is at head, so it sends from head to the end and then from 0 to head.
            if (count < b.size) {
                for (i in 0 until count) ws.sendBinary(b[i])
            } else {
                for (i in head until count) ws.sendBinary(b[i])
                for (i in 0 until head) ws.sendBinary(b[i])
            }
        }
    }

    /**
     * Tracks outstanding acknowledgements for recent result indexes.
     */
    private class ReferenceCounter(capacity: Int) {
        /**
         * Starts with keys 0 to capacity-1, all at count 0, so these indexes are already tracked
         * before any acquire.
         */
        private val keys = Array(capacity) {it}
        private val counts = Array(capacity) {0}
        /**
         * Finds the existing slot for a key or reuses the slot holding the smallest key.
         */
        private fun findOrAssignSlot(key: Int): Int {
            // A tracked key keeps its slot and count; otherwise the slot with the smallest key is
            // reused and its count reset. With keys 3 to 7, acquiring 8 replaces 3.
            val index = indexOf(key)
            if (index >= 0)
                return index
            var min = keys[0]
            var minIndex = 0
            for (k in 1 until keys.size) {
                if (keys[k] < min) {
                    min = keys[k]
                    minIndex = k
                }
            }
            keys[minIndex] = key
            counts[minIndex] = 0
            return minIndex
        }

        /**
         * Returns the tracked position of a result index, or -1 when missing.
         */
        private fun indexOf(key: Int): Int {
            // Callers hold the lock on keys, as the public methods do.
            for (i in keys.indices) {
                if (keys[i] == key) {
                    return i
                }
            }
                return -1
        }

        /**
         * Decrements the reference count for an acknowledged result index.
         */
        fun release(key: Int) {
            synchronized(keys) {
                val index = indexOf(key)
                if (index >= 0) {
                    // Release of an untracked key is ignored.
                    counts[index] -= 1
                }
            }
        }

        /**
         * Returns the number of outstanding acknowledgements for a result index.
         */
        fun getCount(key: Int): Int {
            synchronized(keys) {
                val index = indexOf(key)
                return if (index >= 0) {
                    counts[index]
                } else {
                    // An untracked key counts as 0, so evicted indexes never block results.
                    0
                }
            }
        }

        /**
         * Adds one outstanding acknowledgement for a result index.
         */
        fun acquire(key: Int) {
            synchronized(keys) {
                // Slot lookup and increment happen under one lock, so no concurrent release sees a
                // half-assigned slot.
                val index = findOrAssignSlot(key)
                counts[index] += 1
            }
        }
    }

    /**
     * Stores the metadata for cached results in a remote presentation.
     */
    private class CachedResult(
        private val index: Int,
        private val text: String,
        private val languageCode: String,
        private val duration: Long,
        private val phraseId: String,
        private val startTime: Long,
        private val endTime: Long
    ) {
        fun getDuration(): Long {
            return duration
        }

        fun getEndTime(): Long {
            return endTime
        }

        fun getIndex(): Int {
            return index
        }

        fun getLanguageCode(): String {
            return languageCode
        }

        fun getPhraseId(): String {
            return phraseId
        }
        fun getStartTime(): Long {
            return startTime
        }

        fun getText(): String {
            return text
        }

        /**
         * Equal when all seven fields match, so AsrArguments equality also compares cached results
         * by value.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CachedResult) return false

            if (index != other.index) return false
            if (text != other.text) return false
            if (languageCode != other.languageCode) return false
            if (duration != other.duration) return false
            if (phraseId != other.phraseId) return false
            if (startTime != other.startTime) return false
            if (endTime != other.endTime) return false

            return true
        }

        /**
         * Combines the same fields that equals compares, so equal results give equal hashes.
         */
        override fun hashCode(): Int {
            var result = index.hashCode()
            result = 31 * result + text.hashCode()
            result = 31 * result + languageCode.hashCode()
            result = 31 * result + duration.hashCode()
            result = 31 * result + phraseId.hashCode()
            result = 31 * result + startTime.hashCode()
            result = 31 * result + endTime.hashCode()
            return result
        }

        override fun toString(): String {
            return "CachedResult(index=$index, text=$text, languageCode=$languageCode," +
                    " duration=$duration, phraseId=$phraseId, startTime=$startTime, " +
                    "endTime=$endTime)"
        }
    }

    /**
     * Stores the metadata for the active remote speech recognition request.
     */
    private class AsrArguments(
        private val languageCode: String,
        private val useAcknowledgements: Boolean,
        private var index: Int,
        private var lastResult: CachedResult? = null
    ) {
        fun getIndex(): Int {
            return index
        }

        fun getLanguageCode(): String {
            return languageCode
        }

        fun getLastResult(): CachedResult? {
            return lastResult
        }

        fun getUseAcknowledgements(): Boolean {
            return useAcknowledgements
        }

        fun setIndex(index: Int) {
            this.index = index
        }

        fun setLastResult(lastResult: CachedResult?) {
            this.lastResult = lastResult
        }

        /**
         * Compares all four fields, including the mutable index and lastResult; the result
         * handler's check against currentAsrArguments relies on this comparison.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AsrArguments) return false

            if (languageCode != other.languageCode) return false
            if (useAcknowledgements != other.useAcknowledgements) return false
            if (index != other.index) return false
            if (lastResult != other.lastResult) return false

            return true
        }

        /**
         * Built from the same fields as equals, so it changes whenever index or lastResult
         * changes.
         */
        override fun hashCode(): Int {
            var result = languageCode.hashCode()
            result = 31 * result + useAcknowledgements.hashCode()
            result = 31 * result + index.hashCode()
            result = 31 * result + (lastResult?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "AsrArguments(languageCode=$languageCode, useAcknowledgements=$useAcknowledgements, index=$index, lastResult=$lastResult)"
        }
    }
}
