/*
 * Runs the screen for one translated voice call between the local user and a peer. onCreate reads
 * the call details from the intent through init, then fetches the config; on success it binds the
 * speech service, starts the translator thread and connects to the MQTT queue. Local speech flows
 * from speechListener.onResult through processLangTranslation onto the translator thread, which
 * first publishes the raw text to the peer and then translates it and hands the result to
 * processConvertedResults on the UI thread. Peer phrases arrive through the EventBus subscription,
 * are filtered by addressee and take the same path with fromPeer set, so they are shown, recorded
 * and spoken. A connection header depends on three readiness flags plus a five-second timeout, and
 * ending the call goes through a TimeoutDialog whose callbacks report analytics, send the ENDED
 * status and optionally save the history.
 */
package com.welvonor.android.activities

import app.analytics.AnalyticsLogger
import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import audio.VoiceRecorder
import com.google.gson.Gson
import com.rabbitmq.client.ShutdownSignalException
import com.welvonor.android.R
import com.welvonor.android.apiRequests.CallMessageRequest
import com.welvonor.android.apiRequests.CallStatusRequest
import com.welvonor.android.apiRequests.TranslateRequest
import com.welvonor.android.apiResponses.TranslateResult
import com.welvonor.android.database.CallHistoryModel
import com.welvonor.android.database.ConfigModel
import com.welvonor.android.database.MessageModel
import com.welvonor.android.fcm.FCMCallMessagingModel
import com.welvonor.android.fcm.PushMessageModel
import com.welvonor.android.models.ConnectionShutdownModel
import com.welvonor.android.models.MQTTMessageTransferModel
import com.welvonor.android.models.enums.CallStatus
import com.welvonor.android.models.enums.CallType
import com.welvonor.android.models.enums.MqttMessageTypes
import com.welvonor.android.mqtt.MQTTCallback
import com.welvonor.android.mqtt.MQTTManager
import com.welvonor.android.mqtt.MQTTMessageModel
import com.welvonor.android.services.RemoteSpeechService
import com.welvonor.android.transcript.Transcript
import app.databinding.DetailBinding
import app.dialog.TimeoutDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.language.CallCache
import app.language.LanguageManager
import app.callback.ConfigCallback
import app.dialog.callback.SaveDialogListener
import network.NetworkReceiver
import app.speech.RecognitionListener
import app.speech.TtsActivity
import app.support.AppConfig
import app.support.AppInfo
import app.support.AppLogger
import app.support.DateTimeUtils
import app.support.EventBus
import app.support.GzipCompressor
import app.support.IntentCompat
import app.support.JsonHelper
import app.support.PermissionChecker
import app.support.PreferencesStore
import app.support.RtlAwareTextView
import translation.Translator
import java.util.Date
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Acts as its own save-dialog listener and MQTT connection callback, so the dialog buttons and the
 * queue's connect and disconnect events land back in this class.
 */
class CallActivity() : TtsActivity(), SaveDialogListener, MQTTCallback {
    // Speech service
    private var speechService: RemoteSpeechService? = null
    // Voice recorder
    private var voiceRecorder: VoiceRecorder? = null
    /**
     * Set only by onMuteClick; speechListener.onConnected reads it so that a speech service
     * reconnect does not restart recording while the user is muted.
     */
    private var isMuted = false
    // Rx event subscriptions
    private var actionSubscription: Disposable? = null
    /**
     * Like the other subscriptions, created at the end of onCreate and disposed in onDestroy.
     */
    private var pushSubscription: Disposable? = null
    private var mqttSubscription: Disposable? = null
    /**
     * Milliseconds since startDate, set only when the call ends with at least one final phrase in
     * messages; it stays 0 when the call ends before any phrase is recorded.
     */
    private var callDuration  = 0L
    // Conversation times
    private var convStartTime: Long? = null
    /**
     * Set only on the paths that show the end dialog, so it stays null when the call ends with no
     * messages.
     */
    private var convEndTime: Long? = null
    /**
     * True after a peer result was shown and false after a local one; only processConvertedResults
     * writes it.
     */
    private var lastFromPeer = false
    /**
     * Holds the caller on the initiator side and the toCallList value on the receiver side, so it
     * names the local user in both cases; toUser names the peer the same way.
     */
    private var fromUser: String? = null
    private var toUser: String? = null
    /**
     * Read from the intent in init, defaulting to false, and dereferenced with !! by
     * reportCallEnd, saveCallHistory and sendToPeer, so those rely on init having run.
     */
    private var isCallInitiator: Boolean? = null
    // Network receiver
    private var networkReceiver: NetworkReceiver? = null
    private var transcript: Transcript? = null  // Structured conversation record
    /**
     * Single background thread that runs every translation, so requests are handled one at a time
     * in the order they were queued.
     */
    private var translatorThread: HandlerThread? = null
    /**
     * Cleared in onDestroy, after which the safe calls in processLangTranslation queue nothing.
     */
    private var translationHandler: Handler? = null
    // Connection state
    private var networkConnected = false
    private var mqttConnected = false
    private var speechReady = false
    // MQTT shutdown-subscription
    private var shutdownSubscription: Disposable? = null
    /**
     * Set after five seconds by markTimedOut; until then updateCallViewVisibility never makes the
     * header visible.
     */
    private var timedOut = false
    /**
     * Assigned in init and then used with !!, so any code reading it must run after init.
     */
    private var preferences: SharedPreferences? = null
    private var config: ConfigModel? = null
    private lateinit var binding: DetailBinding
    // Call-info
    private var callMessagingModel: FCMCallMessagingModel? = null
    private val logTag = "CallActivity : "
    private var callId = ""
    /**
     * Starts as the default language's TTS code and is replaced in init by the user's chosen
     * language.
     */
    private var localLanguage = LanguageManager.getTtsCodeFor(LanguageManager.getDefaultLanguage())
    /**
     * Empty until the first peer phrase carrying a language code; the peer participant is added to
     * the transcript with this empty value and updated in onPrimaryAction before saving.
     */
    private var peerLanguage = ""
    /**
     * Taken when the activity object is built; call durations and the analytics start time are
     * measured from it.
     */
    private val startDate = Date()
    /**
     * Final phrases from both sides; whether it is empty decides if ending the call shows the
     * dialog or closes at once, and whether history is saved.
     */
    private val messages = ArrayList<MessageModel>()
    // Live bubble maps, keyed by utterance index
    private val selfBubbles = HashMap<Int, RtlAwareTextView>()
    private val peerBubbles = HashMap<Int, RtlAwareTextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.logDebug(logTag, "onCreate")
        binding = DetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Back presses go to backPressCallback, so the only ways out are the end-call button, a
        // peer ENDED push, a config failure or a denied microphone permission.
        onBackPressedDispatcher.addCallback(this, backPressCallback)
        /*
            After five seconds the connection-status header may be shown
            if the call is still not fully connected.
         */
        Handler(Looper.getMainLooper()).postDelayed(
            {
                // Sets timedOut and re-evaluates the header, which becomes visible only if some
                // connection flag is still false.
                markTimedOut()
        },
        /*
            Five seconds
         */
        5000
        )
        /*
            Load the config, then start speech-to-text, the translator
            thread and the MQTT connection.
         */
        requestToken(object: ConfigCallback {
            // Without a config neither speech nor MQTT can be set up, so the user is told and the
            // activity closes; onDestroy still runs its cleanup.
            override fun onError() {
                AppLogger.logDebug(logTag, "onCreate : failed to get config")
                showShortSnackbar(getString(R.string.app_started_error))
                finish()
            }

            override fun onSuccess(configModel: ConfigModel) {
                // Stored before the three setup calls because the translator reads config?.tApiKey
                // and the MQTT connection and reconnect both take config.
                config = configModel
                initializeSpeechToText()
                initTranslator()
                initializeMqttManager()
            }
        })
        /*
            Read the call details passed with the intent
         */
        init()
        AppLogger.writeToFile(logTag, "Call started")
        /*
            Setting button-click handlers
         */
        setListeners()
        /*
            Set up the toolbar
         */
        setupToolbar()
        // String events on the shared bus carry headset and TTS engine notices; other strings are
        // ignored by the when below.
        val action = EventBus.eventsOfType(String::class.java)
        /*
            Set handlers for turning on the headset status icon
            and for updating the indicator color when the Text-to-speech
            engine initialization has finished.
         */
        actionSubscription = action
            .subscribe { aString: String? ->
                when (aString) {
                    AppConfig().headsetUnpluggedKey -> setHeadsetStatus(false)
                    AppConfig().headsetPluggedInKey -> setHeadsetStatus(true)
                    // Once the TTS engine is ready the local language is applied to it, and the
                    // headset icon turns red if that fails.
                    AppConfig().ttsEngineReadyKey -> updateIndicatorColor(localLanguage)
                }
        }
        // Register for connectivity changes
        registerNetworkReceiver()
        // Each subscription is kept in a field so onDestroy can dispose it; otherwise the bus
        // would keep calling into a destroyed activity.
        subscribeToPushMessages().also { pushSubscription = it }
        subscribeMqttMessages().also { mqttSubscription = it }
        subscribeConnectionShutdown().also { shutdownSubscription = it }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Subscriptions are disposed first so no bus event reaches the activity while the rest is
        // being torn down.
        actionSubscription?.dispose()
        pushSubscription?.dispose()
        mqttSubscription?.dispose()
        shutdownSubscription?.dispose()
        /*
            The calling flag is true any time the user is on a call.
         */
        PreferencesStore.put(preferences!!, AppConfig().welvonorCallingKey, false)
        AppLogger.writeToFile(logTag, "Call activity ended")
        uploadLog(AppLogger.takeLogFile())
        /*
            Close network connection to the MQTT queue.
         */
        try {
            // The listener is cleared before the connection is closed, so this activity is no
            // longer registered for connect and disconnect callbacks.
            MQTTManager.INSTANCE.registerMQTTConnectCallBackListener(null)
            MQTTManager.INSTANCE.closeConnection()
        }
        catch (e: Exception) {
            AppLogger.logException(logTag, "exception : ", e)
        }
        /*
            Unregister network listener
         */
        try {
            // Each resource is released in its own try block, so a failure in one step does not
            // skip the ones after it.
            networkReceiver?.let { unregisterReceiver(it) }
        }
        catch (e: Exception) {
            AppLogger.logException(logTag, "exception : ", e)
        }
        /*
            Shutting down translator thread
         */
        try {
            // quitSafely lets messages that are already due finish and drops later ones; clearing
            // the handler stops processLangTranslation from queueing new work.
            translatorThread?.quitSafely()
            translationHandler = null
        }
        catch (e: Exception) {
            AppLogger.logException(logTag, "exception : ", e)
        }
        /*
            Shutting down the speech recognizer
         */
        try {
            voiceRecorder?.release()
            voiceRecorder = null
            if (speechService != null) {
                // The listener is removed and recognition stopped before unbinding, so no result
                // arrives after the reference is cleared.
                speechService?.removeListener(speechListener)
                speechService?.stopRecognize("shutdown")
                speechService = null
            }
            unbindService(serviceConnection)
        }
        catch (e: Exception) {
            AppLogger.logException(logTag, "exception : ", e)
        }
    }
    /*
        Suppressed: user must tap the end-call button to exit.
     */
    private val backPressCallback = BackPressCallback()

    override fun onResume() {
        super.onResume()
        // Posted so the scroll runs after the view has been laid out and scrolls to the real
        // bottom.
        binding.scrollView.post { scrollToBottom(binding.scrollView) }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Matches the request made in initializeSpeechToText.
            RANDOM_ID -> {
                // An empty result, as when the request is interrupted, leaves the recorder null
                // and the activity open.
                if (grantResults.isNotEmpty()) {
                    when (grantResults[0]) {
                        PackageManager.PERMISSION_GRANTED -> {
                            // Only creates the recorder; recording is started by
                            // speechListener.onConnected or by the mute toggle.
                            voiceRecorder = VoiceRecorder(voiceListener)
                        }
                        PackageManager.PERMISSION_DENIED -> {
                           // Without the microphone no local speech can be captured, so the call
                           // screen closes.
                           finish()
                        }
                    }
                }
            }
        }
    }

    override fun onMQTTConnected() {
        AppLogger.logDebug(logTag, " onMQTTConnected() :: connected to the queue/exchange")
        AppLogger.writeToFile(logTag, "MQTT connected")
        // postCallViewUpdate switches to the UI thread, so this callback may arrive on any thread.
        mqttConnected = true
        postCallViewUpdate()
    }

    override fun onMQTTDisconnected() {
        AppLogger.writeToFile(logTag, "MQTT disconnected")
        AppLogger.logDebug(logTag, " onMQTTDisconnected() :: disconnected from the queue/exchange")
        mqttConnected = false
        postCallViewUpdate()
    }

    /**
     * Only logs; peer phrases are handled by the EventBus subscription in subscribeMqttMessages
     * instead.
     */
    override fun onMQTTMessageArrived(mqttMessageModel: MQTTMessageModel) {
        AppLogger.logDebug(logTag, " onMQTTMessageArrived() :: messagearrived")
    }

    /**
     * Handle the save-dialog completion
     */
    override fun onPrimaryAction() {
        // Save path of the end dialog: analytics and the ENDED status go out first, then the
        // transcript gets the final duration and the peer language learned during the call before
        // the history is stored.
        reportCallEnd()
        sendCallStatus(CallStatus.ENDED.toString())
        transcript?.updateDuration(DateTimeUtils.Companion.toMinutesRoundedUp(callDuration))
        transcript?.updateParticipantLanguage("peer", peerLanguage)
        saveCallHistory(transcript)
        finish()
    }
    /**
     * Handle the save-dialog exit
     */
    override fun onSecondaryAction() {
        // Exit-without-saving path: the same end reporting as onPrimaryAction, but no history is
        // written.
        reportCallEnd()
        sendCallStatus(CallStatus.ENDED.toString())
        finish()
    }

    override fun onDismiss() {
        // Cancelling the dialog leaves the call running; the recorder and connections stay as they
        // were.
        AppLogger.logDebug(
            logTag,
            " onCancelButtonClick() :: Dont do anything, just ignore"
        )
    }
    /**
     * Handles call push messages; only ENDED and Reconnect types are acted on, and any other type
     * is ignored.
     */
    private fun subscribeToPushMessages(): Disposable {
        val fcm = EventBus.eventsOfType(PushMessageModel::class.java)
        return fcm.subscribe { message: PushMessageModel? ->
            if (message?.type != null) {
                AppLogger.logDebug(logTag, "fcmMessageListener()")
                when (message.type!!) {
                    CallStatus.ENDED.toString() -> {
                        // Runs on the UI thread because it may show a dialog or finish the
                        // activity.
                        runOnUiThread {
                            AppLogger.writeToFile(logTag, "Call ended by peer")
                            // With recorded phrases the user gets the end dialog to choose whether
                            // to save; its fourth argument is false here and true in
                            // onEndCallClick.
                            if (messages.isNotEmpty()) {
                                callDuration = Date().time - startDate.time
                                convEndTime = Date().time
                                if (!isFinishing) {
                                    val dialog = TimeoutDialog(
                                        this,
                                        this,
                                        callDuration,
                                        false,
                                        false, false, true
                                    )
                                    dialog.show()
                                }
                            } else {
                                AppLogger.logDebug(logTag, "call not started just close : ")
                                // No phrases were exchanged, so analytics are reported and the
                                // screen closes without the dialog; unlike onEndCallClick, no
                                // ENDED status is sent from this branch.
                                reportCallEnd()
                                finish()
                            }
                        }
                    }
                    "Reconnect" -> {
                        AppLogger.logDebug(logTag, "fcmMessageListener() :: waiting for reconnect")
                    }
                }
            }
        }
    }
    private fun reportCallEnd() {
        // Both branches orient the event by the caller: the initiator reports local to peer, while
        // the receiver swaps toUser and fromUser and both languages, so from always names the
        // caller.
        if (isCallInitiator!!) {
            val callEndCaller = LinkedHashMap<String, String>()
            callEndCaller["from"] = fromUser!!
            callEndCaller["to"] = toUser!!
            callEndCaller["action"] = "call_end_from"
            callEndCaller["from_language"] = localLanguage
            callEndCaller["to_language"] = peerLanguage
            callEndCaller["call_id"] = callId
            callEndCaller["start_time"] = DateTimeUtils.Companion.formatIso8601(startDate)
            // Built from callDuration, which stays 0 when the call ends before any message was
            // recorded.
            callEndCaller["duration"] = DateTimeUtils.Companion.toMinutesRoundedUp(callDuration).toString()
            AnalyticsLogger.sendAnalyticsEvent(this, callEndCaller)
        } else {
            val callEndReceiver = LinkedHashMap<String, String>()
            callEndReceiver["from"] = toUser!!
            callEndReceiver["to"] = fromUser!!
            callEndReceiver["from_language"] = peerLanguage
            callEndReceiver["to_language"] = localLanguage
            callEndReceiver["call_id"] = callId
            callEndReceiver["start_time"] = DateTimeUtils.Companion.formatIso8601(startDate)
            callEndReceiver["duration"] = DateTimeUtils.Companion.toMinutesRoundedUp(callDuration).toString()
            callEndReceiver["action"] = "call_end_to"
            AnalyticsLogger.sendAnalyticsEvent(this, callEndReceiver)
        }
    }
    private fun initTranslator() {
        translatorThread = HandlerThread("Translator")
        translatorThread!!.start()
        // Bound to the translator thread's looper, so handleMessage and the blocking translate
        // call below run off the UI thread.
        translationHandler = object : Handler(translatorThread?.looper!!) {
            override fun handleMessage(msg: Message) {
                // `arg1` carries the utterance index and `obj` the request, as queued in
                // processLangTranslation.
                val index = msg.arg1
                val translateRequest = msg.obj as TranslateRequest
                /*
                    Text spoken by the local user is sent to the peer
                    right away, before it is translated here.
                 */
                if (!translateRequest.fromPeer) {
                    // The untranslated text goes to the peer, whose own processLangTranslation
                    // sets toLanguageCode to its local language, so each side translates into its
                    // own language.
                    val spokenText = translateRequest.fullText ?: ""
                    sendToPeer(index, spokenText, spokenText,
                        translateRequest.duration, translateRequest.isFinalPhrase)
                }
                // Blocks this thread until the translation returns; later requests wait in the
                // queue meanwhile.
                val translateResult = Translator().translate(translateRequest, config?.tApiKey)
                // Views may only be touched on the UI thread, so the result is handed back there.
                runOnUiThread { processConvertedResults(index, translateResult, translateRequest.duration, translateRequest.fromPeer) }
            }
        }
    }

    private fun initializeMqttManager() {
        AppLogger.writeToFile(logTag, "Subscribing to MQTT queue : " + callMessagingModel?.queue)
        // Registered before connecting, so the connect callback reaches onMQTTConnected.
        MQTTManager.INSTANCE.registerMQTTConnectCallBackListener(this as MQTTCallback)
        // Connecting and subscribing are done in a coroutine on the IO dispatcher, off the main
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            // The client id must match the one built in networkListener.onConnected for reconnects.
            val clientId = "call_" + (preferences!!.getString(AppConfig.userEmailKey, "") as String)
            MQTTManager.INSTANCE.createMQTTConnection(MQTTManager.MQTT_TYPE.MQTT_RABBITMQ, clientId, false, config)
            // Subscribes to the call's queue, falling back to an empty name when no call model is
            // set; sendToPeer publishes to the same queue.
            MQTTManager.INSTANCE.subscribeToMessageQueue(
                "", callMessagingModel?.queue ?: "", false, "", true
            )
        }
    }

    private fun initializeSpeechToText() {
        AppLogger.logDebug(logTag, "initializeSpeechToText()")
        val intent = Intent(this, RemoteSpeechService::class.java)
        CoroutineScope(Dispatchers.IO).launch {
            AppLogger.logDebug(logTag, "startSpeechService()")
            AppLogger.writeToFile(logTag, "Initializing speech-to-text service ...")
            // The bind result arrives later in serviceConnection.onServiceConnected, which stores
            // speechService.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
        // With permission the recorder is created at once; otherwise onRequestPermissionsResult
        // creates it after the user answers.
        if (PermissionChecker().hasAudioPermission(this)) {
            voiceRecorder = VoiceRecorder(voiceListener)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), RANDOM_ID)
        }
    }
    private fun subscribeMqttMessages(): Disposable {
        val mqtt = EventBus.eventsOfType(MQTTMessageModel::class.java)
        // Both sides publish to the same queue, so this side also receives its own phrases and
        // relies on the addressee check below to skip them.
        return mqtt.subscribe { message: MQTTMessageModel? ->
            if (message != null) {
                try {
                    AppLogger.logDebug(logTag, "mqttMessageListener()")
                        // The payload is a JSON string nested inside the bus message, as built by
                        // sendToPeer, and is parsed here with Gson.
                        val entity = Gson().fromJson(
                            message.entity, MQTTMessageTransferModel::class.java
                        )
                        if (entity != null) {
                            /*
                              If the message from the mqtt queue is
                              addressed to this user, then process it.
                              Otherwise, ignore it.
                           */
                            val addressee = entity.toUser!!
                            if (addressee == preferences!!.getString(
                                    AppConfig.userEmailKey, ""
                                )
                            ) {
                                // Peer phrases take the same translation path as local ones, with
                                // fromPeer true and the sender's language as the source.
                                processLangTranslation(
                                    entity.index,
                                    entity.speechTextFromPeer,
                                    entity.fromLang,
                                    entity.duration.toLong(),
                                    entity.isFinalPhrase,
                                    true
                                )
                            }
                        }
                    } catch (ex: Exception) {
                        AppLogger.logException(logTag, "mqttMessageListener() : exception", ex)
                    }
            }
        }
    }
    private fun subscribeConnectionShutdown(): Disposable {
        val shutdown = EventBus.eventsOfType(ConnectionShutdownModel::class.java)
        // Only ShutdownSignalException is acted on; a null model or any other exception type is
        // ignored.
        return shutdown.subscribe { model: ConnectionShutdownModel? ->
            runOnUiThread {
                try {
                    if (model != null) {
                        if (model.exception is ShutdownSignalException) {
                            // The header is refreshed so a closed queue shows up as not connected.
                            mqttConnected = false
                            postCallViewUpdate()
                            val shutdownSignal = model.exception as ShutdownSignalException
                            // For the RabbitMQ client a hard error means the whole connection
                            // closed, while a soft one means only the channel closed; both are
                            // just logged here.
                            if (shutdownSignal.isHardError) {
                                AppLogger.logException(
                                    logTag,
                                    "mqttShutdownListener() :: Rabbit connection has closed",
                                    shutdownSignal
                                )
                            } else {
                                AppLogger.logException(
                                    logTag,
                                    "mqttShutdownListener() :: Rabbit channel has closed",
                                    shutdownSignal
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.logException(
                        logTag,
                        "mqttShutdownListener() : exception : ",
                        e
                    )
                }
            }
        }
    }
    private val voiceListener: VoiceRecorder.Callback = object : VoiceRecorder.Callback() {
        // Forwards each captured audio chunk to the bound service; before binding, or after it is
        // cleared, the chunk is dropped.
        override fun onVoice(data: ByteArray, size: Int, maxAmplitude: Int) {
            try {
                speechService?.sendAudio(data, size)
            } catch (ex: Exception) {
                AppLogger.logException(logTag, "onVoice() : exception", ex)
            }
        }
        override fun onError(message: String) {
            speechService?.stopRecognize(message)
        }
        // Recognition starts only with a bound service and a positive sample rate from the
        // recorder; otherwise this speech start is skipped.
        override fun onSpeechStart() {
            try {
                if (speechService != null) {
                    val sampleRate = voiceRecorder?.getSampleRate()
                    if (sampleRate != null && sampleRate > 0) {
                        speechService?.startRecognize(sampleRate, localLanguage, true)
                    }
                }
            } catch (ex: Exception) {
                AppLogger.logException(logTag, "onVoiceStart() : exception", ex)
            }
        }
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            AppLogger.logDebug(logTag, "onServiceConnected()")
            AppLogger.writeToFile(logTag, "Speech service connected")
            // Turns the binder into the service object and attaches the recognition listener so
            // results reach this activity.
            speechService = RemoteSpeechService().getService(binder)
            speechService?.addListener(speechListener)
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            AppLogger.writeToFile(logTag, "Speech service disconnected")
            AppLogger.logDebug(logTag, "onServiceDisconnected()")
            // Cleared so the voice callbacks become no-ops until the service is bound again.
            speechService = null
        }
    }
    private val speechListener: RecognitionListener = object : RecognitionListener {
        override fun onConnected() {
            AppLogger.writeToFile(logTag, "Speech service ready")
            AppLogger.logDebug(logTag, "onSpeechApiReady()")
            // One of the three flags that hide the connection header.
            speechReady = true
            postCallViewUpdate()
            // Audio capture begins only once the service can accept it. onReconnectFailed stops
            // it again.
            if (!isMuted) startVoiceRecorder()
        }

        override fun onResult(
            index: Int,
            spokenText: String,
            languageCode: String,
            offset: Long,
            isFinalPhrase: Boolean,
            probability: Float,
            ignoreMsg: Boolean
        ) {
            AppLogger.logDebug(logTag, "onSpeechRecognized")
            // Empty results are ignored, so an empty recognition never creates a bubble or a
            // message.
            if (!TextUtils.isEmpty(spokenText)) {
                /*
                 * A phrase was recognized; let the recorder know
                 */
                voiceRecorder?.requestFinalize()
                // The offset from the recognizer travels on as the phrase duration, and
                // languageCode becomes the source language of the request.
                processLangTranslation(
                    index,
                    spokenText,
                    languageCode,
                    offset,
                    isFinalPhrase,
                    false
                )
            }
        }

        override fun onReconnectFailed() {
            AppLogger.writeToFile(logTag, "Speech service restarting")
            AppLogger.logDebug(logTag, "onSpeechApiRestarting()")
            // The header may show again, once timed out, while the service restarts.
            speechReady = false
            postCallViewUpdate()
            // Recording pauses while the service restarts and resumes on the next onConnected.
            stopVoiceRecorder()
        }

        // Only logs; the utterance's bubble keeps whatever text it already has.
        override fun onError(index: Int, mpText: String) {
            AppLogger.writeToFile(
                logTag,
                "Speech service error '$mpText' during utterance $index"
            )
            AppLogger.logDebug(logTag, "onSpeechApiError $mpText : index; $index")
        }
    }
    private val networkListener: NetworkReceiver.Listener = object : NetworkReceiver.Listener {
        override fun onConnected() {
            AppLogger.writeToFile(logTag, "Network connected")
            // Uses the same client id format as initializeMqttManager, so the reconnect matches
            // the original connection.
            MQTTManager.INSTANCE.reconnectIfConnectionLost(
                "call_" + (preferences!!.getString(AppConfig.userEmailKey, "") as String),
                config
            )
            networkConnected = true
            postCallViewUpdate()
        }

        override fun onDisconnected() {
            AppLogger.writeToFile(logTag, "Network disconnected")
            // Recording and the MQTT state are left as they are; only the header reflects the
            // loss.
            networkConnected = false
            postCallViewUpdate()
        }
    }
    private fun markTimedOut() {
        timedOut = true
        postCallViewUpdate()
    }
    /**
     * Shows a translation result in the conversation and records
     * final phrases in the message list and the transcript.
     */
    private fun processConvertedResults(
        index: Int,
        result: TranslateResult,
        duration: Long,
        fromPeer: Boolean
    ) {
        AppLogger.logDebug(
            logTag, "processConvertedResults() : text : ${result.fullText},"
                    + " translated text : ${result.translatedText}")
        // Example: a peer partial for index 3 creates peerBubbles[3], later partials for index 3
        // update that same view, and the final one also records the phrase and speaks it.
        if (fromPeer) {
            AppLogger.logDebug(logTag, "processConvertedResults() :: from peer")
            var bubble = peerBubbles[index]
            if (bubble == null) {
                // The peer bubble shows translated text, which is in the local language, so it is
                // built with localLanguage.
                bubble = RtlAwareTextView(this, localLanguage)
                bubble.textSize = 18f
                bubble.setBackgroundResource(R.drawable.bubble_right_leading)
                val p = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Peer bubbles sit on the left with a wider right margin, mirroring the local
                // bubbles below.
                p.setMargins(10, 0, 50, 10)
                p.gravity = Gravity.LEFT
                bubble.layoutParams = p
                binding.rightPanel.addView(bubble)
                peerBubbles[index] = bubble
            }
            /*
             * Updates for the same utterance index go to the same bubble
             */
            bubble.setTextOnce(result.translatedText, result.isFinalPhrase)
            /*
             * Add a message model to messages for saving data
             */
            if (result.isFinalPhrase) {
                // Only final phrases are recorded; partial results only change the bubble text.
                val messageModel = MessageModel()
                messageModel.text = result.fullText
                messageModel.setSource(false)
                messageModel.transText = result.translatedText
                messageModel.language = peerLanguage
                messageModel.time = Date(System.currentTimeMillis()).toString()
                messageModel.timeStamp = System.currentTimeMillis()
                messageModel.callID = callMessagingModel?.callId
                messages.add(messageModel)
                /*
                 * Record the structured data
                 */
                val fullText = result.fullText
                val translatedText = result.translatedText
                // The transcript entry is added only when both the original and the translated
                // text are present.
                if (fullText != null && translatedText != null) {
                    transcript?.addUtterance(
                        "peer", Date(), duration,
                        fullText, peerLanguage
                    )?.apply {
                        addTranslation(translatedText, localLanguage)
                    }
                }
                // The translated final phrase is spoken aloud, with the phrase duration passed
                // along.
                speak(result.translatedText, duration, true)
            }
            lastFromPeer = true
        } else {
            AppLogger.logDebug(logTag, "processConvertedResults() :: self text process")
            /*
             * Updates for the same utterance index go to the same bubble
             */
            var bubble = selfBubbles[index]
            // The local bubble shows the speaker's own words, so it is also built with
            // localLanguage.
            if (bubble == null) {
                bubble = RtlAwareTextView(this, localLanguage)
                bubble.textSize = 18f
                bubble.setBackgroundResource(R.drawable.bubble_left_leading)
                bubble.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                val p = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                p.setMargins(50, 0, 10, 10)
                p.gravity = Gravity.RIGHT
                bubble.layoutParams = p
                binding.rightPanel.addView(bubble)
                selfBubbles[index] = bubble
            }
            // The local side shows the original text, not the translation.
            bubble.setTextOnce(result.fullText, result.isFinalPhrase)
            /*
             * Add a message model to messages for saving data
             */
            if (result.isFinalPhrase) {
                val messageModel = MessageModel()
                messageModel.text = result.fullText
                messageModel.setSource(true)
                messageModel.transText = result.translatedText
                // The local message's language field is left empty, while its transcript entry
                // below records localLanguage.
                messageModel.language = ""
                messageModel.time = Date(System.currentTimeMillis()).toString()
                messageModel.timeStamp = System.currentTimeMillis()
                messageModel.callID = callMessagingModel?.callId
                messages.add(messageModel)
                /*
                 * Record the structured data
                 */
                result.fullText?.let {
                    // Local utterances enter the transcript without a translation, unlike peer
                    // ones.
                    transcript?.addUtterance(
                        "local", Date(), duration,
                        it, localLanguage
                    )
                }
            }
            lastFromPeer = false
        }
        // Keeps the newest bubble in view after each result.
        scrollToBottom(binding.scrollView)
    }

    /**
     * Queue a phrase for translation on the translator thread.
     */
    private fun processLangTranslation(
        index: Int, text: String?,
        fromLanguageCode: String?, duration: Long, isFinalPhrase: Boolean,
        fromPeer: Boolean
    ) {
        AppLogger.logDebug(logTag, "processLangTranslation() :: starts translating text : $text")
        // Both fullText and spokenText carry the same text, and every request targets the local
        // language.
        val trans = TranslateRequest()
        trans.fullText = text
        trans.isFinalPhrase = isFinalPhrase
        trans.spokenText = text
        trans.fromPeer = fromPeer
        trans.toLanguageCode = localLanguage
        trans.fromLanguageCode = fromLanguageCode
        trans.duration = duration
        // The last language code seen from the peer wins, so a change of language mid-call is
        // picked up for later records.
        if (fromPeer && fromLanguageCode != null) {
            peerLanguage = fromLanguageCode
        }
        // Message `what` is the utterance index, inverted for peer phrases so the two sides never
        // share a value. This drops any request for the same utterance of the same side that is
        // still queued. Only the newest text of an utterance is then translated. A request
        // already being handled still finishes.
        val what = if (fromPeer) index.inv() else index
        // Example: local utterance 5 uses what 5 while peer utterance 5 uses 5.inv(), which is -6,
        // so neither side's queued request drops the other's; arg1 still carries the plain index.
        translationHandler?.removeMessages(what)
        translationHandler?.obtainMessage(what, index, 0, trans)?.sendToTarget()
    }
    /**
     * Registers for connectivity and Wi-Fi state broadcasts,
     * received in {NetworkReceiver}.
     */
    private fun registerNetworkReceiver() {
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        // Kept in a field so onDestroy can unregister it.
        networkReceiver = NetworkReceiver(networkListener)
        registerReceiver(networkReceiver, intentFilter)
    }
    private fun init() {
        AppLogger.logDebug(logTag, "init()")
        // The header starts hidden, and updateCallViewVisibility only shows it after the timeout.
        binding.header.root.visibility = View.GONE
        // Keeps the screen awake for the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        convStartTime = startDate.time
        preferences = PreferencesStore.getPreferences()
        // Marks the user as on a call; onEndCallClick and onDestroy clear it again.
        PreferencesStore.put(preferences!!, AppConfig().welvonorCallingKey, true)
        localLanguage = LanguageManager.getUserLanguage(preferences)
        // The intent must carry the call model under this key, because the cast fails otherwise,
        // and callId below needs a non-null value for the same reason.
        callMessagingModel = IntentCompat.
            getSerializableExtra(intent, "fcm_messaging_model", FCMCallMessagingModel::class.java) as FCMCallMessagingModel
        isCallInitiator = intent.getBooleanExtra(AppConfig().isCallerKey, false)
        callId = callMessagingModel?.callId as String
        AnalyticsLogger.logScreenVisit(this, "call_screen")
        val localUserName: String
        val localUserNickName: String
        if (isCallInitiator!!) {
            fromUser = callMessagingModel?.caller
            toUser = callMessagingModel?.toCallList
            localUserName = toUser!!
            localUserNickName = toUser!!
            // Only the initiator reports the call as in progress when the screen opens.
            sendCallStatus(CallStatus.INPROGRESS.toString())
        } else {
            fromUser = callMessagingModel?.toCallList!!
            toUser = callMessagingModel?.caller
            // These values end up as the name fields of the peer participant; on the initiator
            // side both are simply the peer id.
            localUserName = callMessagingModel?.name ?: toUser!!
            localUserNickName = callMessagingModel?.nickName ?: toUser!!
        }
        // Start analytics follow the same orientation as reportCallEnd, with from always naming
        // the caller.
        if (isCallInitiator!!) {
            val callStartCaller = LinkedHashMap<String, String>()
            callStartCaller["from"] = fromUser!!
            callStartCaller["to"] = toUser!!
            callStartCaller["from_language"] = localLanguage
            callStartCaller["call_id"] = callId
            callStartCaller["action"] = "call_start_from"
            AnalyticsLogger.sendAnalyticsEvent(this, callStartCaller)
        } else {
            val callStartReceiver = LinkedHashMap<String, String>()
            callStartReceiver["from"] = toUser!!
            callStartReceiver["to"] = fromUser!!
            callStartReceiver["to_language"] = localLanguage
            callStartReceiver["call_id"] = callId
            callStartReceiver["action"] = "call_start_to"
            AnalyticsLogger.sendAnalyticsEvent(this, callStartReceiver)
        }
        AppLogger.logDebug(
            logTag,
            "setupUI() :: accept : subscribing to queue : ${callMessagingModel?.queue}"
        )
        val title = getString(R.string.message)
        // The first and last names fall back to the local user id when they are not stored.
        val localUserFirstName = preferences!!.getString(
            AppConfig.userFirstNameKey,
            fromUser!!
        ) as String
        val localUserLastName = preferences!!.getString(
            AppConfig.userLastNameKey,
            fromUser!!
        ) as String
        /*
            Start the transcript
         */
        val newTranscript = Transcript(
            Transcript.ContentType.CALL, callId, title, fromUser!!,
            Date()
        )
        transcript = newTranscript
        newTranscript.addParticipant(
            "local", fromUser!!, localUserFirstName, localUserLastName,
            localLanguage
        )
        // peerLanguage is usually still empty at this point; onPrimaryAction sets the real value
        // before saving.
        transcript?.addParticipant(
            "peer", toUser!!, localUserName, localUserNickName,
            peerLanguage
        )
    }

    /**
     * Save the conversation history in local DB
     */
    private fun saveCallHistory(transcript: Transcript?) {
        // Nothing is saved for a call with no final phrases.
        if (messages.isNotEmpty()) {
            val callHistory = CallHistoryModel()
            callHistory.appVersion = AppInfo.getAppVersion(this)
            callHistory.callID = callMessagingModel?.callId
            callHistory.convStartTimeStamp = convStartTime
            callHistory.convEndTimeStamp = convEndTime
            callHistory.convType = CallType.CALL.toString()
            callHistory.platform = AppConfig().platformName
            callHistory.timeStamp = Date().time
            // Undoes the local orientation of fromUser and toUser, so the initiator field always
            // holds the caller.
            if (isCallInitiator!!) {
                callHistory.callInitiator = fromUser
                callHistory.callee = toUser
            } else {
                callHistory.callInitiator = toUser
                callHistory.callee = fromUser
            }
            // The same record is stored locally and then sent as a request below.
            CallCache.upsertCallHistory(callHistory)
            val callHistoryApi = CallMessageRequest()
            callHistoryApi.appVersion = AppInfo.getAppVersion(this)
            callHistoryApi.callID = callMessagingModel?.callId
            callHistoryApi.convStartTimeStamp = convStartTime
            callHistoryApi.convEndTimeStamp = convEndTime
            callHistoryApi.convType = CallType.CALL.toString()
            callHistoryApi.platform = AppConfig().platformName
            callHistoryApi.timeStamp = Date().time
            if (isCallInitiator!!) {
                callHistoryApi.callInitiator = fromUser
                callHistoryApi.callee = toUser
            } else {
                callHistoryApi.callInitiator = toUser
                callHistoryApi.callee = fromUser
            }
            // The structured transcript is preferred; without one the raw message list is
            // serialised and compressed instead.
            if (transcript != null) {
                callHistoryApi.transcript = GzipCompressor().compress(transcript.serialize())
            } else {
                callHistoryApi.transcript = GzipCompressor().compress(
                    JsonHelper.create().toJson(messages)
                )
            }
            sendTranscript(callHistoryApi)
        }
    }

    /**
     * Builds the status request from the call model and passes it to the sendCallStatus overload
     * that takes the request.
     */
    private fun sendCallStatus(status: String?) {
        val callStatusRequest = CallStatusRequest()
        callStatusRequest.caller = callMessagingModel?.caller
        callStatusRequest.callId = callMessagingModel?.callId
        callStatusRequest.status = status
        callStatusRequest.callType = CallType.CALL.toString()
        callStatusRequest.queue = callMessagingModel?.queue
        callStatusRequest.toCallList = callMessagingModel?.toCallList
        sendCallStatus(callStatusRequest)
    }

    /**
     * Send peer message
     */
    private fun sendToPeer(
        index: Int, text: String, speechText: String,
        duration: Long, isFinalPhrase: Boolean
    ) {
        AppLogger.logDebug(logTag, "sendToPeer() :: text : $text")
        // Only speechText is sent; text is used for logging only.
        val msgTransferModel = MQTTMessageTransferModel()
        msgTransferModel.isFinalPhrase = isFinalPhrase
        msgTransferModel.speechTextFromPeer = speechText
        msgTransferModel.imei = AppInfo.getAndroidId(this)
        msgTransferModel.fromUser = preferences!!.getString(
            AppConfig.userEmailKey, ""
        ) as String
        msgTransferModel.fromLang = localLanguage
        msgTransferModel.index = index
        // The Long duration is narrowed to Int; Kotlin's toInt keeps only the low 32 bits.
        msgTransferModel.duration = duration.toInt()
        // The addressee is the peer, so the receiving side's addressee check in
        // subscribeMqttMessages lets the message through.
        if (isCallInitiator!!) {
            msgTransferModel.toUser = callMessagingModel?.toCallList!!
        } else {
            msgTransferModel.toUser = callMessagingModel?.caller
        }
        val payloadModel = MQTTMessageModel()
        // Double JSON: the transfer model becomes the entity string inside the bus message, which
        // subscribeMqttMessages parses back.
        payloadModel.entity = JsonHelper.create().toJson(msgTransferModel)
        payloadModel.entityType = MqttMessageTypes.PEER_MESSAGE.toString()
        val payload = JsonHelper.create().toJson(payloadModel)
        MQTTManager.INSTANCE.publishMessage(payload, "", callMessagingModel?.queue)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            // The toolbar title shows the peer's id.
            title = toUser
        }
    }

    private fun setHeadsetStatus(pluggedIn: Boolean) {
        if (pluggedIn) {
            AppLogger.logDebug(logTag, "setHeadsetStatus() :: headset pluggedIn")
            binding.imageTop.visibility = View.VISIBLE
        } else {
            AppLogger.logDebug(logTag, "setHeadsetStatus() :: headset unplugged")
            // INVISIBLE keeps the icon's space, so the layout does not shift when the headset
            // state changes.
            binding.imageTop.visibility = View.INVISIBLE
        }
    }

    private fun setListeners() {
        AppLogger.logDebug(logTag, "setListeners()")
        binding.actionButton.setOnClickListener { onEndCallClick(it) }
        binding.imageBottom.setOnClickListener { onMuteClick(it) }
    }

    private fun onEndCallClick(it: View) {
        AppLogger.logDebug(logTag, "setListeners() :: on end call click")
        // The calling flag is cleared at once, even if the user then cancels the dialog.
        PreferencesStore.put(preferences!!, AppConfig().welvonorCallingKey, false)
        if (messages.isNotEmpty()) {
            callDuration = Date().time - startDate.time
            convEndTime = Date().time
            // Checked so no dialog is shown for an activity that is already finishing.
            if (!isFinishing) {
                val dialog = TimeoutDialog(
                    this,
                    this,
                    callDuration,
                    true,
                    false, false, true
                )
                dialog.show()
            }
        } else {
            // A call with no phrases ends directly, with analytics and the ENDED status sent
            // before closing.
            AppLogger.logDebug(logTag, "call not started just close : ")
            reportCallEnd()
            sendCallStatus(CallStatus.ENDED.toString())
            finish()
        }
    }

    /**
     * Toggle the microphone between muted and listening.
     */
    private fun onMuteClick(it: View) {
        if (!isMuted) {
            // The flag and the button background are switched together, so the next tap does the
            // opposite action.
            stopVoiceRecorder()
            isMuted = true
            binding.imageBottom.setBackgroundResource(2131230953)
        } else {
            startVoiceRecorder()
            isMuted = false
            binding.imageBottom.setBackgroundResource(2131230954)
        }
    }

    private fun updateIndicatorColor(lang: String) {
        // setLanguage reports whether the TTS engine accepted the language; failure is shown by
        // tinting the headset icon red.
        val changeSuccess = setLanguage(lang)
        if (changeSuccess) {
            binding.imageTop.clearColorFilter()
        } else {
            binding.imageTop.setColorFilter(Color.RED)
        }
    }
     /**
     * Start the voice recorder.
     */
    private fun startVoiceRecorder() {
        AppLogger.logDebug(logTag, "startVoiceRecorder()")
        AppLogger.writeToFile(logTag, "Starting voice recorder")
        // A no-op while the recorder is null, before the permission is granted.
        voiceRecorder?.start()
    }
    /**
     * Stop the voice recorder.
     */
    private fun stopVoiceRecorder() {
        AppLogger.writeToFile(logTag, "Stopping voice recorder")
        AppLogger.logDebug(logTag, "stopVoiceRecorder()")
        voiceRecorder?.stop()
    }
    private fun postCallViewUpdate() {
        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread { updateCallViewVisibility() }
    }

    private fun updateCallViewVisibility() {
        // Example: if MQTT drops at three seconds, neither branch matches, so the header stays
        // hidden; at five seconds markTimedOut runs this again and shows it.
        if (networkConnected && mqttConnected && speechReady) {
            binding.header.root.visibility = View.GONE
        } else if (timedOut) {
            binding.header.root.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Request code for the microphone permission, matched in onRequestPermissionsResult.
         */
        private const val RANDOM_ID = 101
    }
}
