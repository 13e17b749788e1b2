/*
 * Runs a live translation screen: once the config callback supplies the translation key, the
 * activity binds the speech service and creates the voice recorder, asking for microphone
 * permission first when it is missing. Recorder callbacks open recognition and stream audio to the
 * service, which calls back into the activity as its RecognitionListener. Each final, non-empty
 * result is translated on one background thread and handed to the UI thread, where it is appended
 * to the list and spoken. The recorder is started only from onConnected or, once the service is
 * ready, from the permission result; onDestroy disposes the subscription, stops the executor,
 * releases the recorder and unbinds.
 */
package com.welvonor.android.activities

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.view.View
import androidx.core.app.ActivityCompat
import app.callback.ConfigCallback
import app.databinding.DetailBinding
import app.language.LanguageManager
import app.speech.RecognitionListener
import app.speech.TtsActivity
import app.support.AppConfig
import app.support.AppLogger
import app.support.EventBus
import app.support.PermissionChecker
import app.support.PreferencesStore
import app.support.RtlAwareTextView
import audio.VoiceRecorder
import com.welvonor.android.apiRequests.TranslateRequest
import com.welvonor.android.database.ConfigModel
import com.welvonor.android.models.LiveTranslateMessage
import com.welvonor.android.services.RemoteSpeechService
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.Executors
import translation.Translator

/**
 * Live translation: listens through the microphone (RemoteSpeechService), translates each final
 * phrase from the spoken language into the user's language, lists it and speaks it.
 */
class LiveTranslateActivity : TtsActivity(), RecognitionListener {
    private val logTag = "LiveTranslateActivity : "
    private lateinit var binding: DetailBinding
    private var speechService: RemoteSpeechService? = null
    private var voiceRecorder: VoiceRecorder? = null
    /**
     * True from onConnected until onReconnectFailed; it lets a permission granted after the
     * service connected start the recorder at once.
     */
    private var speechReady = false
    private var apiKey: String? = null
    private var spokenLanguage = ""
    private var userLanguage = ""
    /**
     * Kept so onDestroy can dispose the event-bus subscription.
     */
    private var engineSubscription: Disposable? = null
    /**
     * Holds what bindService returned; onDestroy unbinds only when it is true and clears it first,
     * so the teardown inside runs once.
     */
    private var serviceBound = false
    /**
     * A single thread, so translations run one at a time in the order the final results arrived
     * and never on the main thread; shutdownNow in onDestroy drops any still queued.
     */
    private val translator = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.imageTop.visibility = View.GONE
        binding.imageBottom.visibility = View.GONE
        binding.actionButton.setOnClickListener { finish() }
        val preferences = PreferencesStore.getPreferences()
        spokenLanguage = LanguageManager.getSpokenLanguage(preferences)
        userLanguage = LanguageManager.getUserLanguage(preferences)
        // When the TTS engine announces it is ready on the event bus, it is switched to the user's
        // language, the language translations are spoken in.
        engineSubscription = EventBus.eventsOfType(String::class.java).subscribe { event: String? ->
            if (event == AppConfig().ttsEngineReadyKey) setLanguage(userLanguage)
        }
        // Binding and recorder setup wait for the config because translation needs its key; on
        // failure only a debug line is logged and nothing is started.
        requestToken(object : ConfigCallback {
            override fun onSuccess(config: ConfigModel) {
                apiKey = config.tApiKey
                serviceBound = bindService(Intent(this@LiveTranslateActivity, RemoteSpeechService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
                if (PermissionChecker().hasAudioPermission(this@LiveTranslateActivity)) {
                    voiceRecorder = VoiceRecorder(voiceListener)
                } else {
                    // Without the permission, the recorder is created later in
                    // onRequestPermissionsResult instead.
                    ActivityCompat.requestPermissions(this@LiveTranslateActivity, arrayOf(Manifest.permission.RECORD_AUDIO), AUDIO_REQUEST)
                }
            }

            override fun onError() {
                AppLogger.logDebug(logTag, "onCreate : failed to get config")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        engineSubscription?.dispose()
        translator.shutdownNow()
        voiceRecorder?.release()
        voiceRecorder = null
        // The listener is removed and recognition stopped before unbinding.
        if (serviceBound) {
            serviceBound = false
            speechService?.removeListener(this)
            speechService?.stopRecognize("shutdown")
            unbindService(serviceConnection)
            speechService = null
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes and an empty result are ignored.
        if (requestCode != AUDIO_REQUEST || grantResults.isEmpty()) return
        // A denial closes the screen, since nothing can be recognized without the microphone.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish()
            return
        }
        voiceRecorder = VoiceRecorder(voiceListener)
        // Starts only if the service has already connected; otherwise onConnected starts it.
        if (speechReady) voiceRecorder?.start()
    }

    override fun onConnected() {
        speechReady = true
        // The header is hidden while recognition is connected and shown again by
        // onReconnectFailed.
        runOnUiThread { binding.header.root.visibility = View.GONE }
        voiceRecorder?.start()
    }

    /**
     * Empty results are dropped. Any non-empty result, partial or final, asks the recorder to
     * finalize, but only a final one is translated: a partial "hello wor" returns after
     * requestFinalize, while a final "hello world" in "en" becomes a request from "en" to
     * userLanguage and is queued.
     */
    override fun onResult(index: Int, text: String, languageCode: String, duration: Long, isFinal: Boolean, confidence: Float, isLeftSpeaker: Boolean) {
        if (text.isEmpty()) return
        voiceRecorder?.requestFinalize()
        if (!isFinal) return
        val request = TranslateRequest()
        request.fullText = text
        request.spokenText = text
        request.isFinalPhrase = true
        request.fromLanguageCode = languageCode
        request.toLanguageCode = userLanguage
        request.duration = duration
        // Runs on the translator thread; a result with no translated text drops the phrase,
        // otherwise the message is posted to the UI thread.
        translator.execute {
            val result = Translator().translate(request, apiKey)
            val translated = result.translatedText ?: return@execute
            val message = LiveTranslateMessage()
            message.langCode = userLanguage
            message.message = translated
            runOnUiThread { addMessage(message, duration) }
        }
    }

    override fun onError(index: Int, message: String) {
        AppLogger.writeToFile(logTag, "Speech service error '$message' during utterance $index")
    }

    /**
     * Marks recognition as not ready, shows the header again and stops the recorder; a later
     * onConnected starts it again.
     */
    override fun onReconnectFailed() {
        speechReady = false
        runOnUiThread { binding.header.root.visibility = View.VISIBLE }
        voiceRecorder?.stop()
    }

    /**
     * Runs on the UI thread: appends a row set up for the message's language, scrolls to the end
     * and speaks the text with the phrase's duration.
     */
    private fun addMessage(message: LiveTranslateMessage, duration: Long) {
        val row = RtlAwareTextView(this, message.langCode)
        row.textSize = 18f
        row.setTextOnce(message.message, true)
        binding.rightPanel.addView(row)
        scrollToBottom(binding.scrollView)
        speak(message.message, duration, true)
    }

    /**
     * Recorder callbacks: speech start opens recognition in the spoken language at the recorder's
     * sample rate, skipped when the rate is not positive; each audio chunk is forwarded; a
     * recorder error stops recognition with its text. Each is a no-op while no service is
     * connected.
     */
    private val voiceListener = object : VoiceRecorder.Callback() {
        override fun onSpeechStart() {
            val sampleRate = voiceRecorder?.getSampleRate() ?: 0
            if (sampleRate > 0) speechService?.startRecognize(sampleRate, spokenLanguage, true)
        }

        override fun onVoice(data: ByteArray, size: Int, maxAmplitude: Int) {
            speechService?.sendAudio(data, size)
        }

        override fun onError(error: String) {
            speechService?.stopRecognize(error)
        }
    }

    /**
     * On connection the activity registers itself so recognition callbacks reach it; on disconnect
     * the reference is cleared but serviceBound stays true, so onDestroy still unbinds.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            speechService = RemoteSpeechService().getService(binder)
            speechService?.addListener(this@LiveTranslateActivity)
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            speechService = null
        }
    }

    companion object {
        /**
         * The request code that onRequestPermissionsResult matches.
         */
        private const val AUDIO_REQUEST = 101
    }
}
