/*
 * Runs a foreground bound service that keeps a WebSocket to the attend endpoint open on a
 * dedicated handler thread and passes server messages on to an AttendListener. Public calls post
 * work to that thread, fetch an ID token and send connect, disconnect, language and voice messages
 * as hand-built JSON text. When an open fails or the socket closes, a silent reconnect loop
 * retries with growing delays, and a successful open replays the stored connect message with a
 * reconnect flag. The reconnecting flag, connectMessage, languageCode and the retry counters are
 * shared between the socket callbacks and the worker thread. When an SSO session exists, a
 * self-rescheduling token refresh runs alongside.
 */
package com.welvonor.android.services

import listeners.AttendListener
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
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.welvonor.android.apiResponses.EndpointPhrase
import com.welvonor.android.apiResponses.SessionUserListResponse
import com.welvonor.android.application.WelvonorApplication
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import net.openid.appauth.AuthorizationService
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import com.neovisionaries.ws.client.WebSocketException
import com.neovisionaries.ws.client.WebSocketFactory
import com.neovisionaries.ws.client.WebSocketFrame
import com.neovisionaries.ws.client.HostnameUnverifiedException
import com.neovisionaries.ws.client.OpeningHandshakeException

/**
 * Clients bind to the service, fetch the instance through the binder, register a listener, then
 * call connect; every later call is serialized on the worker thread.
 */
class RemoteAttendService : Service() {

    private var listener: AttendListener? = null
    private val binder = RemoteAttendBinder()
    private var workerThread: HandlerThread? = null
    private var handler: Handler? = null
    private val clientFactory = WebSocketFactory()
    private var socket: WebSocket? = null
    /**
     * Set when an open fails or the socket closes, and cleared only in onReconnectSucceeded; while
     * it is set, connect, language and voice sends are skipped but their state is still stored.
     */
    private val reconnecting = AtomicBoolean(false)
    /**
     * Starts at 2 and is raised in onCreate to the computed attempt count, 5 with the current
     * constants.
     */
    private var maxReconnects = 2
    private var reconnectAttempts = 0
    /**
     * Grows by 300 ms per scheduled retry up to 2000 ms and is reset to 200 ms after each
     * successful open.
     */
    private var retryDelay = 200L
    private var wsUrl = ""
    private var authService = AuthorizationService(WelvonorApplication.instance)
    private var presentationCode = ""
    private var languageCode: String? = null
    /**
     * Holds the last connect body without braces, so it can be resent after a silent reconnect;
     * clearing it on disconnect or session end stops that replay.
     */
    private var connectMessage: String? = null
    private var attendeeId = ""
    private var voiceEnabled = false
    /**
     * Tells whether the current voice state has gone out on the current socket; it is reset on
     * every successful open.
     */
    private var voiceSent = false

    companion object {
        private val tag = RemoteAttendService::class.java.simpleName
    }

    override fun onCreate() {
        super.onCreate()
        AppLogger.logDebug(tag, "onCreate()")

        val name = "Acme is processing"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel("04", name, importance)
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        val builder = NotificationCompat.Builder(this, "04")
        val notification = builder.setContentTitle("").setContentText("").setSmallIcon(R.drawable.baseline_volume_up_24).build()
        // From API 29 on, the foreground type is declared as media playback; older versions take
        // the two-argument call.
        if (Build.VERSION.SDK_INT >= 29) startForeground(4, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK) else startForeground(4, notification)

        workerThread = HandlerThread("AttendThread").apply {
            start()
        }
        // All posted work runs serially on this looper, which is what lets the shared fields be
        // changed without locks on the worker side.
        handler = workerThread?.looper?.let { Handler(it) }

        clientFactory.setConnectionTimeout(2000)
        // Count how many retries fit into the silent reconnect window.
        var waitMs = 200L
        var totalMs = waitMs
        val maxWaitMs = 2000L
        val maxTotalMs = 4000L
        var attempts = 1

        // Traced: waits 200, 500, 800, 1100, 1400 ms give running totals 200, 700, 1500, 2600 and
        // 4000, so the loop ends with attempts = 5 and maxReconnects becomes max(2, 5) = 5,
        // matching the delays scheduleOpenRetry produces.
        while (totalMs < maxTotalMs) {
            attempts++
            waitMs = (waitMs + 300L).coerceAtMost(maxWaitMs)
            totalMs += waitMs
        }
        maxReconnects = maxOf(maxReconnects, attempts)

        wsUrl = "${AppInfo.getBaseUrlValue()}/attend"
        val wsUri = Uri.parse(wsUrl)
        // Only wss URLs get the pinning SSL context; for other schemes setSSLContext is never
        // called.
        if ("wss".equals(wsUri.scheme, true)) {
            val context = SSLContext.getInstance("TLS")
            val trustManager = PinningTrustManager(wsUri.host ?: "")
            context.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
            clientFactory.setSSLContext(context)
        }
        // The first open runs on the worker thread, because connect() on the socket blocks.
        handler?.post { onSocketReady() }
    }

    /**
     * The token refresh loop is started before the first open, and only when an SSO session
     * exists.
     */
    private fun onSocketReady() {
        if (AppInfo.hasSsoSession()) {
            refreshAuthToken()
        }
        openSocket()
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * The handler is nulled, so posts made from the disconnect callback that socket?.disconnect()
     * triggers become no-ops and no reopen follows.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (handler != null) {
            workerThread?.quitSafely()
            handler = null
        }
        socket?.disconnect()
        socket = null
        authService.dispose()
    }

    /**
     * Casts the given binder, so a binder that did not come from this service throws
     * ClassCastException.
     */
    fun getService(binder: IBinder): RemoteAttendService {
        return (binder as RemoteAttendBinder).service
    }

    fun setAttendListener(attendListener: AttendListener) {
        this.listener = attendListener
    }

    /**
     * Posts twice: first to request the token on the worker thread, then again from the token
     * callback, so connectPresentation runs on the worker thread whichever thread delivers the
     * token.
     */
    fun connect(
        presentationCode: String,
        languageCode: String,
        identifier: String?,
        accessKey: String?,
        attendeeName: String
    ) {
        handler?.post {
            AppInfo.requestIdToken(authService) { token ->
                handler?.post {
                    connectPresentation(
                        presentationCode = presentationCode,
                        identifier = identifier,
                        languageCode = languageCode,
                        token = token,
                        accessKey = accessKey,
                        attendeeName = attendeeName
                    )
                }
            }
        }
    }

    /**
     * Uses the same two-step token fetch as connect before sending the disconnect.
     */
    fun disconnect() {
        handler?.post {
            AppInfo.requestIdToken(authService) { token ->
                handler?.post {
                    sendDisconnect(token = token)
                }
            }
        }
    }

    fun changeLanguage(languageCode: String) {
        handler?.post {
            changeLanguageWithToken(languageCode)
        }
    }

    fun setVoiceEnabled(enabled: Boolean) {
        handler?.post {
            sendVoiceState(enabled)
        }
    }

    /**
     * The token field is added only when a token is present; connectMessage is cleared even when
     * the socket is closed, so a later reconnect does not rejoin the presentation.
     */
    private fun sendDisconnect(token: String?) {
        val tokenPart = if (token.isNullOrBlank()) {
            "\"type\": \"disconnect\""
        } else {
            "\"type\": \"disconnect\", \"token\": \"$token\""
        }
        connectMessage = null
        socket?.let { activeSocket ->
            if (activeSocket.isOpen) {
                AppLogger.logDebug(tag, "Disconnecting from presentation.")
                activeSocket.sendText("{$tokenPart}")
            }
        }
    }

    private fun changeLanguageWithToken(languageCode: String) {
        AppInfo.requestIdToken(authService) { token ->
            handler?.post {
                sendLanguageChange(languageCode, token)
            }
        }
    }

    /**
     * The language is stored even when nothing is sent, so a replayed connect message built by
     * buildMessage carries the newest language.
     */
    private fun sendLanguageChange(languageCode: String, token: String?) {
        this.languageCode = languageCode
        val tokenPart = if (token.isNullOrBlank()) "" else ", \"token\": \"$token\""
        val message = "\"type\": \"change\", \"languageCode\": \"$languageCode\"$tokenPart"
        if (!reconnecting.get()) {
            socket?.let { activeSocket ->
                if (activeSocket.isOpen) {
                    AppLogger.logDebug(tag, "Change attendee ($presentationCode) language to $languageCode.")
                    activeSocket.sendText("{$message}")
                }
            }
        }
    }

    /**
     * The message is stored before the send check; if the socket is closed or reconnecting,
     * onReconnectSucceeded sends it after the next successful open.
     */
    private fun connectPresentation(
        presentationCode: String,
        identifier: String?,
        languageCode: String,
        token: String?,
        accessKey: String?,
        attendeeName: String
    ) {
        this.presentationCode = presentationCode
        this.languageCode = languageCode
        this.attendeeId = identifier ?: ""
        // Values are quoted through quote, so user-supplied names, codes and keys are
        // JSON-escaped; optional fields are added only when not blank.
        var message = "\"type\": \"connect\", \"presentationCode\": ${quote(presentationCode)}, " +
            "\"connectionCode\": \"1006\""
        if (!identifier.isNullOrBlank()) {
            message += ", \"identifier\": ${quote(identifier)}"
        }
        if (!accessKey.isNullOrBlank()) {
            message += ", \"accessKey\": ${quote(accessKey)}"
        }
        if (attendeeName.isNotBlank()) {
            message += ", \"name\": ${quote(attendeeName)}"
        }
        connectMessage = message
        if (!reconnecting.get()) {
            socket?.let { activeSocket ->
                if (activeSocket.isOpen) {
                    AppLogger.logDebug(tag, "Connect to presentation ($presentationCode).")
                    activeSocket.sendText(buildMessage(message, token, false))
                }
            }
        }
    }

    // Encodes a value as a JSON string literal, escaping quotes and control characters.
    private fun quote(value: String): String = JsonPrimitive(value).toString()

    /**
     * A new socket with the shared listener is created for each attempt; its connect() call blocks
     * until the handshake finishes or fails.
     */
    private fun createSocket(): WebSocket? {
        val webSocket = clientFactory.createSocket(wsUrl)
        webSocket.addListener(socketListener)
        // Only the three caught exception types become null and a scheduled retry; any other
        // exception from connect() propagates out of openSocket.
        return try {
            webSocket.connect()
            webSocket
        } catch (e: OpeningHandshakeException) {
            AppLogger.logException(tag, "Attend endpoint handshake error", e)
            null
        } catch (e: HostnameUnverifiedException) {
            AppLogger.logException(tag, "Attend endpoint certificate error", e)
            null
        } catch (e: WebSocketException) {
            AppLogger.logException(tag, "Attend endpoint connection error", e)
            null
        }
    }

    /**
     * On failure, the reconnecting flag makes the retry a silent reconnect; on success, a fresh
     * token is fetched and the follow-up runs back on the worker thread.
     */
    private fun openSocket() {
        socket = createSocket()
        if (socket == null) {
            reconnecting.set(true)
            scheduleOpenRetry()
            return
        }
        AppInfo.requestIdToken(authService) { token ->
            handler?.post { onReconnectSucceeded(token) }
        }
    }

    /**
     * Successive delays are 200, 500, 800, 1100, 1400, 1700, then 2000 ms for every later retry.
     */
    private fun scheduleOpenRetry() {
        handler?.postDelayed({ retryOpenSocket() }, retryDelay)
        val nextDelay = retryDelay + 300L
        retryDelay = nextDelay.coerceAtMost(2000L)
    }

    /**
     * With maxReconnects = 5, the listener hears of failure once, when the sixth retry starts;
     * retries go on after that, and the counter is reset to 0 only when a text message arrives.
     */
    private fun retryOpenSocket() {
        reconnectAttempts++
        if (reconnecting.get() && reconnectAttempts == maxReconnects + 1) {
            AppLogger.logDebug(tag, "Attend endpoint silent reconnect failed.")
            listener?.onReconnectFailed()
        }
        openSocket()
    }

    private fun closeSocketAndReopen() {
        socket?.disconnect()
        socket = null
        openSocket()
    }

    /**
     * Called from the socket's callback thread; the flag is set at once so sends stop, and the
     * reopen itself is posted to the worker thread.
     */
    private fun scheduleReconnect() {
        reconnecting.set(true)
        handler?.post { closeSocketAndReopen() }
    }

    /**
     * These callbacks run on the socket library's threads, so results reach the listener through
     * handler posts.
     */
    private val socketListener: WebSocketAdapter = object : WebSocketAdapter() {
        override fun onError(socket: WebSocket?, cause: WebSocketException?) {
            super.onError(socket, cause)
            if (cause != null) {
                AppLogger.logException(tag, "Attend endpoint socket error", cause)
            }
        }

        override fun onUnexpectedError(ws: WebSocket, e: WebSocketException) {
            AppLogger.logException(tag, "Attend endpoint unexpected error", e)
        }

        override fun handleCallbackError(ws: WebSocket, e: Throwable) {
            AppLogger.logException(tag, "Attend endpoint handle callback error", e)
        }

        override fun onTextMessage(ws: WebSocket, message: String) {
            // Any received message counts as a live connection and resets the failure counter that
            // retryOpenSocket checks.
            reconnectAttempts = 0
            AppLogger.logDebug(tag, "Attend endpoint onTextMessage")
            val msg = JsonParser.parseString(message).asJsonObject
            AppLogger.logDebug(tag, "Received JSON remote attend message: $msg")
            when (val messageType = msg.get("type")?.asString ?: "") {
                "users" -> {
                    AppLogger.logDebug(tag, "Present endpoint received users message.")
                    val gson = Gson()
                    val sessionUsers = gson.fromJson(message, SessionUserListResponse::class.java)
                    handler?.post {
                        listener?.onUsers(sessionUsers!!)
                    }
                }
                "phrase" -> {
                    val gson = Gson()
                    val phrase = gson.fromJson(message, EndpointPhrase::class.java)
                    handler?.post {
                        listener?.onPhrase(phrase!!)
                    }
                }
                "speech" -> {
                    val phraseId = msg.get("phraseId")?.asString ?: ""
                    // A speech message without its speech object or data array is dropped by
                    // returning from onTextMessage; each array element is converted to one byte.
                    val speechJson = msg.get("synthesizedSpeech")?.asJsonObject ?: return
                    val dataArray = speechJson.get("data")?.asJsonArray ?: return
                    val data = ByteArray(dataArray.size())
                    dataArray.forEachIndexed { index, item ->
                        data[index] = item.asByte
                    }
                    handler?.post { listener?.onSpeech(phraseId, data) }
                }
                "status" -> {
                    val success = msg.get("success")?.asBoolean ?: false
                    if (!success) {
                        val code = msg.get("code")?.asInt ?: 0
                        val errorMessage = msg.get("message")?.asString ?: ""
                        AppLogger.logDebug(tag, "Attend endpoint received status error $code - $errorMessage).")
                        handler?.post { listener?.onStatusError(code, errorMessage) }
                        return
                    }
                    // Posts the stored voice state again; since voiceSent was reset on the last
                    // open, a state set during a reconnect is sent once the server reports
                    // success.
                    setVoiceEnabled(voiceEnabled)
                    val allowTranscript = msg.get("allowTranscript")?.asBoolean ?: false
                    val languages = msg.get("voiceLanguages")?.asJsonArray?.map { item ->
                        item.asString
                    } ?: listOf()
                    handler?.post { listener?.onStatusSuccess(allowTranscript, languages) }
                }
                "error" -> {
                    val errorMessage = msg.get("message")?.asString ?: ""
                    AppLogger.logDebug(tag, "Attend endpoint received status $errorMessage).")
                    handler?.post { listener?.onErrorMessage(errorMessage) }
                }
                "end" -> {
                    AppLogger.logDebug(tag, "Attend endpoint received status).")
                    // connectMessage is cleared on the worker thread before the listener hears of
                    // the end, so no later reconnect replays the connect.
                    handler?.post {
                        connectMessage = null
                        listener?.onSessionEnd()
                    }
                }
                else -> {
                    AppLogger.logDebug(tag, "Received unexpected remote message $messageType")
                }
            }
        }

        override fun onDisconnected(
            ws: WebSocket,
            serverCloseFrame: WebSocketFrame?,
            clientCloseFrame: WebSocketFrame?,
            closedByServer: Boolean
        ) {
            AppLogger.logDebug(tag, "Attend endpoint connection closed to ${ws.uri}.")
            // Every close schedules a reopen, whether the server or the client closed the socket.
            scheduleReconnect()
        }
    }

    /**
     * Runs on the worker thread after an open succeeds and the token request answers; resetting
     * the delay makes the next failure start again at 200 ms.
     */
    private fun onReconnectSucceeded(token: String?) {
        retryDelay = 200L
        val wasReconnecting = reconnecting.getAndSet(false)
        voiceSent = false
        // This runs after every successful open, including the first. The stored connect message
        // is resent only when the open ends a silent reconnect within the attempt limit; a failed
        // first open also starts one. When the first open succeeds at once, connectPresentation
        // sends it instead.
        if (wasReconnecting && reconnectAttempts <= maxReconnects) {
            AppLogger.logDebug(tag, "Attend endpoint silent reconnect succeeded.")
            val activeSocket = socket
            val message = connectMessage
            if (message != null && activeSocket != null) {
                activeSocket.sendText(buildMessage(message, token, true))
            }
        }
    }

    /**
     * Skips only an unchanged state that has already been sent; the requested state is stored even
     * while reconnecting, so the status handler can send it later.
     */
    private fun sendVoiceState(enabled: Boolean) {
        if (voiceSent && voiceEnabled == enabled) {
            return
        }
        voiceEnabled = enabled
        val message = "\"type\": \"voice\", \"enabled\": $enabled"
        if (reconnecting.get()) {
            return
        }
        socket?.let { activeSocket ->
            if (activeSocket.isOpen) {
                activeSocket.sendText("{$message}")
                voiceSent = true
            }
        }
    }

    /**
     * For example, with an expiry 60 s ahead, the check is posted 60000 ms later and runs again
     * then.
     */
    private fun refreshAuthToken() {
        val expirationTime = AuthStateManager.state.accessTokenExpirationTime
        if (expirationTime != null) {
            // If the access token expires in the future, wait until that moment and check again.
            // Otherwise request a token and re-check the new expiry, if it has one; a null token is
            // retried after 30 seconds.
            val timeDifference = expirationTime - System.currentTimeMillis()
            if (timeDifference > 0) {
                AppLogger.logDebug(tag, "Scheduling authorization token refresh in $timeDifference ms.")
                handler?.postDelayed({ refreshAuthToken() }, timeDifference)
                return
            }
        }
        AppLogger.logDebug(tag, "Refreshing authorization token.")
        // After a token arrives, the loop continues only if an expiry time is known; if the expiry
        // is null, the loop stops.
        AppInfo.requestIdToken(authService) { token ->
            if (token != null) {
                if (AuthStateManager.state.accessTokenExpirationTime != null)
                    handler?.post { refreshAuthToken() }
            } else {
                AppLogger.logError(tag, "Authorization state manager did not return a token.")
                handler?.postDelayed({ refreshAuthToken() }, 30000L)
            }
        }
    }

    /**
     * With base B, languageCode "en", reconnect true and token t, the result is {B,
     * "languageCode": "en", "reconnect": true, "token": "t"}; a null languageCode or token leaves
     * that field out.
     */
    private fun buildMessage(baseMessage: String, token: String?, reconnect: Boolean): String {
        val sb = StringBuffer()
        sb.append("{")
        sb.append(baseMessage)
        if (languageCode != null) {
            sb.append(", \"languageCode\": \"")
            sb.append(languageCode)
            sb.append("\"")
        }
        if (reconnect) {
            sb.append(", \"reconnect\": true")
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
     * An inner class, so service returns the enclosing service instance that onBind handed out.
     */
    private inner class RemoteAttendBinder : Binder() {
        val service: RemoteAttendService
            get() = this@RemoteAttendService
    }
}
