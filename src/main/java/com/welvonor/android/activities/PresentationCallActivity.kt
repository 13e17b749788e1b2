/*
 * Runs the presenter's side of a live presentation. It binds a speech service, streams microphone
 * audio to it, and shows the presenter's own recognized phrases and the translated phrases of
 * other speakers as a scrolling list of phrase views. Recognition results and peer phrases from
 * the service callback go through processLangTranslation onto a background handler thread, which
 * hands each phrase back to the main thread for processResults or processConvertedResults. The
 * speakerColors map and the transcript are written from the callback thread, the translator thread
 * and the main thread. Ending runs endPresentation, then either a save dialog or exitPresentation,
 * and onDestroy releases the recorder, the thread, the receiver and the service binding.
 */
package com.welvonor.android.activities

import adapters.UserSession
import views.SelfPhraseView
import views.SpeakerView
import views.SpeakerViewFactory
import app.databinding.MeterResultBinding
import app.dialog.PresentationEndedDialog
import app.dialog.TimeoutDialog
import app.dialog.PresentationDetailDialog
import app.phrase.PhraseListener
import app.dialog.callback.SaveDialogListener
import app.language.CallCache
import app.language.LanguageManager
import app.language.PresentationCache
import network.NetworkReceiver
import asr.AsrListener
import audio.VoiceRecorder
import app.support.AppConfig
import app.support.AppLogger
import app.support.AppInfo
import app.support.DateTimeUtils
import app.support.EventBus
import app.support.GzipCompressor
import app.support.InitialsUtils
import app.support.IntentCompat
import app.support.PermissionChecker
import app.support.PreferencesStore
import io.reactivex.rxjava3.disposables.Disposable
import app.analytics.AnalyticsLogger

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welvonor.android.R
import com.welvonor.android.apiRequests.CallMessageRequest
import com.welvonor.android.apiRequests.PresentationRequest
import com.welvonor.android.apiRequests.TranslateRequest
import com.welvonor.android.apiResponses.EndpointPhrase
import com.welvonor.android.apiResponses.SessionUserListResponse
import com.welvonor.android.apiResponses.TranslateResult
import com.welvonor.android.database.CallHistoryModel
import com.welvonor.android.database.PresentationModel
import com.welvonor.android.dialogfragment.SectionBottomSheetFragment
import com.welvonor.android.models.enums.CallType
import com.welvonor.android.models.enums.PresentationStatus
import com.welvonor.android.services.RemotePresentService
import com.welvonor.android.transcript.Transcript

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The activity passes itself as the listener to PresentationEndedDialog and TimeoutDialog, so
 * their buttons arrive in the leave, OK, cancel, primary and secondary overrides below. Phrase
 * playback events arrive in onPhraseStarted and onPhraseFinished.
 */
class PresentationCallActivity : CloudSpeechPlayer(), SaveDialogListener, PhraseListener {
    private lateinit var binding: MeterResultBinding
    private var meetingName: String? = null
    private lateinit var prefs: SharedPreferences
    private var presentationModel: PresentationModel? = null
    private var speechService: RemotePresentService? = null
    private var speechRecognizer: VoiceRecorder? = null
    private var networkReceiver: NetworkReceiver? = null
    /**
     * The microphone is enabled only when updateConnectionState sees networkConnected,
     * speechServiceReady and a non-null speechRecognizer together.
     */
    private var networkConnected = false
    private var speechServiceReady = false
    /**
     * Only endPresentation sets this. The leave and OK handlers check it, so a presentation that
     * has already ended is not disconnected a second time.
     */
    private var presentationEnded = false
    /**
     * updateMicState sets this to true when it stops the recorder and to false when it starts it.
     * Because it starts out false, the recorder is first started only after an earlier call with
     * muted = true.
     */
    private var recording = false
    /**
     * Set once in init. saveCallHistory adds callDurationMillis to it to get the end timestamp.
     */
    private var callStartTimeStamp: Long? = null
    /**
     * Stays 0 until endPresentation measures it from startDate.
     */
    private var callDurationMillis: Long = 0
    private var callInitiator: String? = null
    private var transcript: Transcript? = null
    /**
     * Keeps the snackbar in onResume from appearing more than once per activity instance.
     */
    private var saveNoticeShown = false
    private var disposable: Disposable? = null
    /**
     * Becomes true 5 s after startPresenterSession. Until then the offline panel stays hidden and
     * startCountdown waits 5000 ms instead of 100 ms.
     */
    private var presentationStarted = false
    /**
     * Set by onStatusError. It keeps updateConnectionState from showing the offline panel behind
     * the error dialog.
     */
    private var presentationInaccessible = false
    private var translatorHandler: Handler? = null
    private var translatorThread: HandlerThread? = null
    /**
     * Reset in onResume and startVoiceRecorder, so onResult writes its "Received one or more" log
     * line once per resume or recorder start.
     */
    private var speechResultsReceived = false
    internal var callId: String = ""
    /**
     * Filled by onVoices. While it is empty, updateLanguageAvailability always picks the alternate
     * icon tint.
     */
    private var availableLanguages = emptyList<String>()
    /**
     * There are three recent-language slots. The first holds the starting language from
     * setupLanguageSlots, and addRecentLanguage fills the second and then the third.
     */
    private var firstLanguage = SpeakerLabel()
    private var secondLanguage = SpeakerLabel()
    private var thirdLanguage = SpeakerLabel()
    private val logTag = PresentationCallActivity::class.java.simpleName
    private var languageCode = LanguageManager.getDefaultLanguage()
    /**
     * Holds the source language of the last peer phrase that carried one. The translator thread
     * uses it as the language of newly seen peer participants.
     */
    private var peerLanguageCode = ""
    /**
     * Captured when the activity is constructed. endPresentation measures the call duration from
     * this value, not from callStartTimeStamp.
     */
    private val startDate = Date()
    /**
     * Starts true. It is toggled by the speaker icon and by headset events, and it is sent to the
     * service as setVoiceEnabled(!speakerMuted) once the connection is ready.
     */
    private var speakerMuted = true
    private var activeDialog: PresentationEndedDialog? = null
    /**
     * Counts own phrases since the last peer phrase. Within this class it is read only by log
     * lines.
     */
    private var consecutivePresenterPhrases = 0
    /**
     * The reservation end time in epoch milliseconds, or 0 for no countdown. updateCountdown hides
     * the banner whenever it is 0.
     */
    private var countdownEndTime: Long = 0
    /**
     * Maps a phrase key to its row view. Interim results with the same key update the existing row
     * instead of adding another one.
     */
    private val speakerViews = HashMap<String, SpeakerView>()
    private var presenterName = ""
    private var presenterSubtitle = ""
    /**
     * Maps a speaker id to an accent color string. It is written from the service callback and the
     * translator thread, so those writes and the lookup in processConvertedResults lock on the map
     * itself.
     */
    internal var speakerColors = HashMap<String, String>()
    /**
     * processConvertedResults appends one entry for each final peer phrase, holding the key, the
     * original text, the translation and the activity's current language.
     */
    private val phraseHistory = ArrayList<PhraseEntry>()
    /**
     * Holds the id of the speaker in the last peer row. processResults resets it to empty, so the
     * next peer phrase after an own phrase always counts as a speaker change.
     */
    private var lastSpeakerId = ""
    private var lastSpeakerLabel = ""
    /**
     * Rebuilt on each onUsers callback, with presenters first and attendees second, and then
     * handed to endCallDialog.
     */
    internal var participantSections = ArrayList<UserSession>()
    /**
     * True while the user is reading older rows. New final phrases then raise unreadCount instead
     * of scrolling the list to the bottom.
     */
    private var userScrolledUp = false
    private var unreadCount = 0
    internal var endCallDialog = SectionBottomSheetFragment()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var attendeeName: String? = ""
    /**
     * Read from the "ismanage" extra. Together with an SSO session, it lets the presentation
     * model's presenterName replace the local name in startPresenterSession.
     */
    private var manageMode: Boolean? = false
    private lateinit var bottomSheet: BottomSheetBehavior<ConstraintLayout>
    /**
     * The microphone mute chosen by the user. The action button toggles it only while the network
     * is connected.
     */
    private var isMutedFlag = false

    companion object


    /**
     * Once the service is bound, this registers speechCallback and joins the presentation with
     * callId, the model's access key (an empty string when there is none), the current language,
     * the presenter name, the initiator and the subtitle.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
            AppLogger.logDebug(logTag, "onServiceConnected()")
            AppLogger.logDebugToFile(logTag, "Speech service connected")
            speechService = RemotePresentService().getServiceFromBinder(binder)
            speechService?.addListener(speechCallback)
            speechService?.startPresentation(callId, presentationModel?.accessKey ?: "", languageCode, presenterName, callInitiator ?: "", presenterSubtitle)
        }

        // Only the reference is dropped. Later calls go through speechService?. and do nothing
        // until the service is bound again.
        override fun onServiceDisconnected(componentName: ComponentName) {
            AppLogger.logDebugToFile(logTag, "Speech service disconnected")
            AppLogger.logDebug(logTag, "onServiceDisconnected()")
            speechService = null
        }
    }


    private val speechCallback = object : AsrListener {
        override fun onError(index: Int, message: String) {
            AppLogger.logDebugToFile(logTag, "Speech service error '$message' during utterance $index")
            AppLogger.logDebug(logTag, "onSpeechApiError $message : index: $index")
        }

        // Marks the service as not ready. updateConnectionState then forces the microphone off
        // and, once the presentation has started and is accessible, shows the offline panel.
        override fun onReconnectFailed() {
            AppLogger.logDebugToFile(logTag, "Speech service restarting")
            AppLogger.logDebug(logTag, "onSpeechApiRestarting()")
            speechServiceReady = false
            updateConnectionState()
        }

        // The audio for a phrase is handed to the inherited player on the main thread, keyed by
        // phraseId so that onPhraseFinished can later mark the matching row.
        override fun onSpeech(phraseId: String, buffer: ByteArray) {
            this@PresentationCallActivity.runOnUiThread {
                onCloudAudio(phraseId, buffer)
            }
        }

        // The presentation is ended for all listeners (endForAll = true) on the main thread. A
        // RefreshSessionUsersAction carrying the same index is then queued through waitForIdle.
        override fun onPresentationEnded(index: Int, reason: String) {
            AppLogger.logDebug(logTag, "onPresentationEnd : $index - $reason")
            this@PresentationCallActivity.runOnUiThread {
                endPresentation(true)
                waitForIdle(RefreshSessionUsersAction(this@PresentationCallActivity, index))
            }
        }

        override fun onStatusError(index: Int, message: String) {
            AppLogger.logDebug(logTag, "onPresentationInaccessible : $index - $message")
            // An index equal to AppConfig().minAttempts selects the too-many-attempts text, and
            // any other index selects the unavailable text.
            val msg = if (index == AppConfig().minAttempts)
                this@PresentationCallActivity.getString(R.string.presentation_many_attempts)
            else
                this@PresentationCallActivity.getString(R.string.presentation_unavailable)
            presentationInaccessible = true
            // The dialog is built here but shown on the UI thread. Because it cannot be cancelled,
            // OK is the only way out: it ends the presentation without endForAll and then
            // finishes.
            val builder = AlertDialog.Builder(this@PresentationCallActivity, R.style.WelvonorDialog)
            builder.setTitle(getString(R.string.label_error)).setMessage(msg)
                .setPositiveButton(R.string.label_ok) { _, _ ->
                    endPresentation(false)
                    exitPresentation()
                }.setCancelable(false)
            this@PresentationCallActivity.runOnUiThread {
                builder.show()
            }
        }

        // A positive time has 10 s added before it becomes countdownEndTime, so time = T gives T +
        // 10000. Zero or a negative value clears the countdown and hides the banner.
        override fun onReservedUntil(time: Long) {
            if (time > 0) {
                startCountdown(time + 10000)
            } else {
                stopCountdown()
            }
        }

        // Marks the service as ready and asks the recorder to finalize. updateConnectionState can
        // then enable the microphone if the network is up and a recorder exists.
        override fun onPresentationJoined() {
            AppLogger.logDebugToFile(logTag, "Speech service ready")
            AppLogger.logDebug(logTag, "onSpeechApiReady()")
            speechServiceReady = true
            speechRecognizer?.requestFinalize()
            updateConnectionState()
        }

        // Stores the list of voiced languages and re-tints the speaker icon for the current
        // language.
        override fun onVoices(languageCodes: List<String>) {
            availableLanguages = languageCodes
            updateLanguageAvailability(languageCode)
        }

        override fun onResult(index: Int, speakerId: String, text: String, languageCode: String, duration: Long, isFinal: Boolean, phraseId: String, startTime: Long, endTime: Long) {
            AppLogger.logDebug(logTag, "onSpeechRecognized : index:${index} ,text:'${text}', duration: ${duration}, isFinal:${isFinal}")
            // Empty results are dropped and do not count as activity for beginSpeech.
            if (!TextUtils.isEmpty(text)) {
                speechRecognizer?.beginSpeech()
                // Own speech: the same text and language are passed as both the translated and the
                // original fields, with fromPeer = false and an empty name.
                processLangTranslation(index, speakerId, text, languageCode, duration, isFinal, false, text, languageCode, "", phraseId, startTime, endTime)
                if (!speechResultsReceived) {
                    AppLogger.logDebugToFile(logTag, "Received one or more speech recognition results")
                    speechResultsReceived = true
                }
            }
        }

        override fun onPhrase(message: EndpointPhrase) {
            AppLogger.logDebug(logTag, "onPeerMessageReceived : index:${message.index}, isFinal:${message.isFinal}")
            // A peer phrase is dropped only when its original text is empty. The translated text
            // and its language travel as text and toLanguageCode, and the original text and
            // language travel as the source fields.
            if (!TextUtils.isEmpty(message.originalText)) {
                processLangTranslation(message.index, message.speakerId, message.translatedText, message.translatedLanguageCode, message.duration, message.isFinal, true, message.originalText, message.originalLanguageCode, message.name, message.phraseId, message.startTime, message.endTime)
            }
        }

        // Each user list replaces both sections completely, then pushes them with the color map to
        // endCallDialog on the main thread.
        override fun onUsers(userList: SessionUserListResponse) {
            AppLogger.logDebugToFile(logTag, "New User list  received")
            participantSections.clear()
            val presenterSection = UserSession()
            presenterSection.setSessionId(getString(R.string.session_users_section_presenters))
            // sortedWith is a stable sort, so presenters that compare equal under the timestamp
            // comparator keep the name order from sortedBy.
            presenterSection.setUsers(userList.presenters.sortedBy { it.name }.sortedWith(SessionUserTimestampComparator()))
            synchronized(speakerColors) {
                presenterSection.getUsers().forEach { item ->
                    if (!speakerColors.containsKey(item.speakerId)) {
                        // Colors are handed out in order of first appearance and wrap around the
                        // palette. With an 8-entry palette, the ninth new speaker sees size 8 and
                        // gets index 8 % 8 = 0.
                        var colorIndex = speakerColors.size
                        if (colorIndex >= AppConfig.accentColors.size) {
                            colorIndex %= AppConfig.accentColors.size
                        }
                        speakerColors[item.speakerId] = AppConfig.accentColors[colorIndex]
                        // A presenter joins the transcript only the first time it receives a
                        // color, so repeated user lists do not add it twice.
                        transcript?.addParticipant(item.speakerId, "", item.name, item.name, "")
                    }
                }
            }
            participantSections.add(presenterSection)
            val attendeeSection = UserSession()
            // The attendee header shows the count of others. For example, 7 becomes "7+" with the
            // plural string, 1 uses the singular string, and 0 shows the bare section title.
            if (userList.others > 0) {
                var count = userList.others.toString()
                if (userList.others > 4) {
                    count = "$count+"
                }
                val str = getString(R.string.session_users_section_participants) + " (" + (if (userList.others == 1) getString(R.string.session_user_single, count) else getString(R.string.session_user_multiple, count)) + ")"
                attendeeSection.setSessionId(str)
            } else {
                attendeeSection.setSessionId(getString(R.string.session_users_section_participants))
            }
            // Attendees are sorted by name first, then stably by the reversed timestamp
            // comparator.
            attendeeSection.setUsers(userList.attendees.sortedBy { it.name }.sortedWith(SessionUserTimestampComparatorReversed()))
            participantSections.add(attendeeSection)
            this@PresentationCallActivity.runOnUiThread {
                endCallDialog.updateSections(participantSections, speakerColors)
            }
        }
    }

    /**
     * This listener keeps its own languageCode, separate from the activity's field.
     * initializeSpeechToText and selectLanguage set it through setLanguageCode.
     */
    private val voiceListener = object : VoiceRecorder.Callback() {
        private var languageCode = LanguageManager.getDefaultLanguage()
        override fun onSpeechStart() {
            try {
                AppLogger.logDebug(logTag, "onVoiceStart()")
                if (speechService == null) {
                    return
                }
                // The value stored in audioChannelCount comes from getSampleRate. A null or
                // non-positive value means there is no usable recorder, so recognition is not
                // started.
                val audioChannelCount = speechRecognizer?.getSampleRate()
                if (audioChannelCount == null || audioChannelCount <= 0) {
                    return
                }
                // When the model has an accountId, it is appended after a space. For example,
                // callId "abc" with accountId "42" gives "abc 42".
                var callIdTag = callId
                presentationModel?.accountId?.let { callIdTag = "$callId $it" }
                speechService?.startRecognition(audioChannelCount, languageCode, true, callInitiator ?: "", callIdTag)
            } catch (e: Exception) {
                AppLogger.logException(logTag, "onVoiceStart() : exception", e)
            }
        }

        fun setLanguageCode(code: String) {
            languageCode = code
        }

        // Each audio chunk is forwarded to the service and its volume drives the level meter.
        // Nothing is sent while the service is unbound.
        override fun onVoice(data: ByteArray, size: Int, volume: Int) {
            try {
                if (speechService == null) {
                    return
                }
                speechService?.sendSpeech(data, size)
                binding.meterView.setLevel(volume)
            } catch (e: Exception) {
                AppLogger.logException(logTag, "onVoice() : exception", e)
            }
        }

        // A recorder error ends recognition on the service, passing the recorder's message along.
        override fun onError(message: String) {
            if (speechService == null) {
                return
            }
            speechService?.endRecognition(message)
        }
    }

    /**
     * The task calls updateCountdown, which posts this task again every 30 s until stopCountdown
     * removes it.
     */
    private val countdownTask = Runnable {
        updateCountdown()
    }

    /**
     * Network changes only flip networkConnected and let updateConnectionState recompute the
     * microphone and offline-panel state.
     */
    private val networkCallback = object : NetworkReceiver.Listener {
        override fun onConnected() {
            AppLogger.logDebugToFile(logTag, "Network connected")
            networkConnected = true
            updateConnectionState()
        }

        override fun onDisconnected() {
            AppLogger.logDebugToFile(logTag, "Network disconnected")
            networkConnected = false
            updateConnectionState()
        }
    }

    /**
     * Holds the language code of one recent-language slot and its formatted name. An empty code
     * means the slot is still free.
     */
    private class SpeakerLabel {
        var code: String = ""
        var label: SpannableString = SpannableString("")

        /**
         * Prefixes the label with a filled circle, which marks the slot that is currently
         * selected.
         */
        fun displayLabel(): CharSequence {
            return TextUtils.concat("\u25CF ", label)
        }
    }

    /**
     * One final peer phrase: its key, original text, translation and the language it was shown in.
     */
    private data class PhraseEntry(val index: String, val original: String, val translated: String, val translatedLangCode: String?) {
        override fun toString(): String {
            return "Message(index=$index, original=$original, translated=$translated, translatedLangCode=$translatedLangCode)"
        }
    }

    /**
     * Leaving ends the presentation only for this user (endForAll = false), unless it has already
     * ended.
     */
    override fun onLeaveClicked() {
        if (!presentationEnded) {
            endPresentation(false)
        }
        // The save dialog appears only when a non-blank local account id differs from the
        // presentation owner's userID and the save mode is "ALL". A null mode compares as not
        // equal. Otherwise the activity finishes.
        val saveAll = presentationModel?.saveTranscriptMode.equals("ALL")
        val welvonorAccountID = prefs.getString(AppConfig.welvonorIdKey, "") as String
        if (!welvonorAccountID.isBlank() &&
            welvonorAccountID != presentationModel?.userID && saveAll
        ) {
            showSaveTranscriptDialog()
            return
        }
        exitPresentation()
    }

    /**
     * Stores the duration in minutes on the transcript before saving, so the saved history and the
     * uploaded transcript carry it. The activity then finishes.
     */
    override fun onPrimaryAction() {
        AppLogger.logDebugToFile(logTag, "Saving transcript")
        transcript?.updateDuration(DateTimeUtils.Companion.toMinutesRoundedUp(callDurationMillis))
        saveCallHistory(transcript)
        exitPresentation()
    }

    override fun onDismiss() {
        AppLogger.logDebug(logTag, "onCancelBtnClick : ")
    }

    /**
     * Same flow as onLeaveClicked, except that the presentation is ended for all listeners.
     */
    override fun onOkClicked() {
        if (!presentationEnded) {
            endPresentation(true)
        }
        val saveAll = presentationModel?.saveTranscriptMode.equals("ALL")
        val welvonorAccountID = prefs.getString(AppConfig.welvonorIdKey, "") as String
        if (!welvonorAccountID.isBlank() &&
            welvonorAccountID != presentationModel?.userID && saveAll
        ) {
            showSaveTranscriptDialog()
            return
        }
        exitPresentation()
    }

    override fun onSecondaryAction() {
        AppLogger.logDebugToFile(logTag, "Not sending transcript")
        exitPresentation()
    }

    override fun onCancelClicked() {
        AppLogger.logDebugToFile(logTag, "End button cancelled")
        AppLogger.logDebug(logTag, "onCancelButtonClick :: just ignore")
    }

    /**
     * The back button opens the end dialog instead of finishing the activity. init must run before
     * startPresenterSession, because it sets prefs, callId, callInitiator and languageCode, which
     * the session start reads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MeterResultBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AppLogger.logDebug(logTag, "onCreate() ")
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showEndDialog(true)
            }
        }
        onBackPressedDispatcher.addCallback(this, callback)

        init()
        startPresenterSession()
    }

    /**
     * Reads the intent and preferences into fields, logs the start event, and wires the toolbar,
     * listeners, language sheet and language slots.
     */
    private fun init() {
        AppLogger.logDebug(logTag, "onCreate() :: init()")
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        callStartTimeStamp = DateTimeUtils().currentTimeMillis()
        prefs = PreferencesStore.getPreferences()
        // This flag is cleared again in onDestroy, together with welvonorCallingKey.
        PreferencesStore.put(prefs, AppConfig().isPresentationStartedKey, true)
        callInitiator = prefs.getString(AppConfig.userEmailKey, "") as String
        languageCode = LanguageManager.getPresenterLanguage(prefs)
        // The presentation id extra is required. A missing extra fails the cast to String here.
        callId = intent.getStringExtra(AppConfig().presentationIdKey) as String
        meetingName = intent.getStringExtra(AppConfig().presentationNameKey)
        presentationModel = IntentCompat.getSerializableExtra(
            this@PresentationCallActivity.intent,
            "presentation",
            PresentationModel::class.java
        )
        attendeeName = intent.getStringExtra("attendee_name")
        manageMode = intent.getBooleanExtra("ismanage", false)
        // A non-blank language on the presentation model overrides the presenter language from
        // preferences.
        val presentationLanguageCode = presentationModel?.languageCode
        if (!presentationLanguageCode.isNullOrBlank())
            languageCode = presentationLanguageCode
        AnalyticsLogger.logScreenVisit(this, "present_screen")
        val paramsMap = LinkedHashMap<String, String>()
        paramsMap["presentation"] = callId
        paramsMap["timestamp"] = DateTimeUtils.Companion.formatNow()
        paramsMap["from"] = callInitiator ?: ""
        paramsMap["from_language"] = languageCode
        paramsMap["action"] = "presentation_start"
        AnalyticsLogger.sendAnalyticsEvent(this, paramsMap)
        binding.valueFour.text = meetingName
        updateLanguageLabel(languageCode)
        // When the language names load remotely, the label is rebuilt on the main looper with the
        // language current at that moment.
        LanguageManager.registerRemoteLoadCallback {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                updateLanguageLabel(languageCode)
            }
        }
        setupToolbar()
        setupListeners()
        setupLanguageBottomSheet()
        binding.actionButton.visibility = View.VISIBLE
        binding.leftIcon.setColorFilter(ContextCompat.getColor(this, R.color.text_dark_color))
        // This runs last because the slots copy the final languageCode.
        setupLanguageSlots()
    }

    /**
     * The sheet starts fully hidden with no peek height. It opens only through showLanguageSheet.
     */
    private fun setupLanguageBottomSheet() {
        bottomSheet = BottomSheetBehavior.from(binding.languageSelect)
        bottomSheet.peekHeight = 0
        bottomSheet.isHideable = true
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN)
        // Picking the language already in use only closes the sheet. A different language switches
        // recognition and is offered as a recent slot.
        binding.languageSelect.setOnLanguageSelectListener { language ->
            if (language.id != languageCode) {
                selectLanguage(language.id)
                addRecentLanguage(language.id)
            }
            hideLanguageSheet()
        }
    }

    private fun setupListeners() {
        // Tracks whether the user has scrolled away from the newest row. This decides between
        // scrolling automatically and showing the unread button.
        binding.presentationcallLayout.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            val lastView = binding.rowFour.getChildAt(binding.rowFour.childCount - 1)!!
            val lastViewIsVisible = isViewVisible(lastView)
            // Because && binds tighter than ||, this reads as an overscroll at the top or any
            // upward move. Upward with the last row hidden marks the user as scrolled up. Any
            // other move that reveals the last row clears the unread state.
            if (scrollY == 0 && oldScrollY < 0 || scrollY < oldScrollY) {
                if (!lastViewIsVisible) {
                    userScrolledUp = true
                    if (unreadCount > 0) {
                        binding.secondButton.visibility = View.VISIBLE
                    }
                }
            } else {
                if (lastViewIsVisible) {
                    scrollToBottom(binding.presentationcallLayout)
                    updateUnreadCount(false)
                    binding.secondButton.visibility = View.GONE
                    userScrolledUp = false
                }
            }
        }
        // The microphone toggle is ignored while offline, so isMutedFlag cannot change while
        // updateConnectionState is forcing the microphone off.
        binding.actionButton.setOnClickListener {
            if (networkConnected) {
                isMutedFlag = !isMutedFlag
                updateMicState(isMutedFlag)
            }
        }

        binding.rowThree.setOnClickListener {
            AppLogger.logDebugToFile(logTag, "Presentation end button clicked")
            showEndDialog(true)
        }

        binding.rowSix.setOnClickListener {
            CoroutineScope(Dispatchers.Main).launch {
                showSessionUserFragment(this@PresentationCallActivity)
            }
        }

        binding.secondButton.setOnClickListener {
            scrollToBottom(binding.presentationcallLayout)
            updateUnreadCount(false)
            binding.secondButton.visibility = View.GONE
        }

        // Flips the speaker output and applies it through the same paths that the headset events
        // use.
        binding.leftIcon.setOnClickListener {
            speakerMuted = !speakerMuted
            if (speakerMuted) {
                muteSpeaker()
            } else {
                unmuteSpeaker()
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            // The toolbar title shows callId, not the meeting name. The meeting name goes to
            // valueFour in init.
            actionBar.title = callId
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_presentation, menu)
        return true
    }

    /**
     * The feedback item opens the details dialog. The event is still passed to super, so the up
     * button keeps its default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_feedback) {
            showPresentationDetails(presentationModel)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * After either orientation change, the badge update is posted, so it runs after the new
     * layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Handler(Looper.getMainLooper()).post { updateUnreadBadge() }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Handler(Looper.getMainLooper()).post { updateUnreadBadge() }
        }
    }

    /**
     * Sets isHideable again before hiding, because a bottom sheet cannot enter STATE_HIDDEN while
     * it is not hideable.
     */
    fun hideLanguageSheet() {
        bottomSheet.isHideable = true
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    /**
     * Preselects the current language before expanding the sheet.
     */
    fun showLanguageSheet() {
        binding.languageSelect.setSelectedLanguage(languageCode)
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun onStop() {
        super.onStop()
        AppLogger.logDebugToFile(logTag, "Activity stopped")
    }

    override fun onStart() {
        super.onStart()
        AppLogger.logDebugToFile(logTag, "Activity started")
    }

    override fun onResume() {
        super.onResume()
        AppLogger.logDebugToFile(logTag, "Activity resumed")
        speechResultsReceived = false
        // Warns once when the presentation model does not have saveTranscript set to true,
        // including when the model is null.
        if (!saveNoticeShown && (presentationModel?.saveTranscript != true)) {
            saveNoticeShown = true
            val message: String = getString(R.string.presentation_message_save)
            showShortSnackbar(message)
        }
        // The scroll is posted so it runs after the content has been laid out.
        binding.presentationcallLayout.post { scrollToBottom(binding.presentationcallLayout) }
        updateLanguageLabel(languageCode)
    }

    override fun onPause() {
        super.onPause()
        AppLogger.logDebugToFile(logTag, "Activity paused")
    }

    /**
     * Clears both preference flags that init and endPresentation manage, then uploads the log file
     * that contains the final "ended" line.
     */
    override fun onDestroy() {
        super.onDestroy()
        PreferencesStore.put(prefs, AppConfig().welvonorCallingKey, false)
        PreferencesStore.put(prefs, AppConfig().isPresentationStartedKey, false)
        disposable?.dispose()
        AppLogger.logDebugToFile(logTag, "Presentation activity ended")
        uploadLog(AppLogger.takeLogFile())
        // The cleanup is split into separate try blocks, so a failure in one step does not skip
        // the thread shutdown or the service unbinding.
        try {
            if (activeDialog?.isShowing == true)
                activeDialog?.dismiss()
            if (networkReceiver != null)
                unregisterReceiver(networkReceiver)
            stopCountdown()
        } catch (e: Exception) {
            AppLogger.logException(logTag, "exception : ", e)
        }
        try {
            translatorThread?.quitSafely()
            translatorHandler = null
        } catch (e: Exception) {
            AppLogger.logException(logTag, "exception : ", e)
        }
        try {
            speechRecognizer?.release()
            speechRecognizer = null
            // The listener is removed and recognition is ended with "shutdown" before unbinding,
            // and both references are nulled for any late callers.
            if (speechService != null) {
                speechService?.removeListener(speechCallback)
                speechService?.endRecognition("shutdown")
                speechService = null
            }
            unbindService(serviceConnection)
        } catch (e: Exception) {
            AppLogger.logException(logTag, "exception : ", e)
        }
    }

    /**
     * Starts per-session file logging, binds the speech service, builds the transcript, and starts
     * the network receiver and the translator thread.
     */
    private fun startPresenterSession() {
        AppLogger.logDebug(logTag, "onCreate() :: start speech service only for presenter")
        binding.includedPanel.colorGroup.visibility = View.VISIBLE
        // The log file name is "present_" plus the formatted start time, "_" and callId. It is
        // stored in preferences and read back for startFileLogging.
        PreferencesStore.put(prefs, AppConfig().fileNameKey, "present_" + DateTimeUtils.Companion.formatNow() + "_" + callId)
        val fileNameStr = prefs.getString(AppConfig().fileNameKey, "") as String
        AppLogger.startFileLogging(fileNameStr)
        AppLogger.logDebugToFile(logTag, "App Version : ${AppInfo.getAppVersion(this)}")
        AppLogger.logDebugToFile(logTag, "Starting presentation $callId")
        AppLogger.logDebugToFile(logTag, "Start time ${DateTimeUtils.Companion.formatNow()}")
        initializeSpeechToText(languageCode)
        // Headset plug events published on the event bus show or hide the speaker icon and unmute
        // or mute the output.
        disposable = EventBus.eventsOfType(String::class.java).subscribe { event ->
            event?.let {
                if (it == AppConfig().headsetUnpluggedKey) setHeadsetStatus(false) else if (it == AppConfig().headsetPluggedInKey) setHeadsetStatus(
                    true
                )
            }
        }
        // With an SSO session, the name comes from the userLastNameKey preference, falling back to
        // callInitiator. Without one, it comes from the attendee_name extra.
        presenterName = if (AppInfo.hasSsoSession()) {
            prefs.getString(AppConfig.userLastNameKey, callInitiator ?: "") as String
        } else {
            attendeeName ?: ""
        }
        presenterSubtitle = prefs.getString(AppConfig.userFirstNameKey, callInitiator ?: "") as String
        // In manage mode with SSO, a non-blank presenter name from the model that differs from the
        // local name replaces it and clears the subtitle.
        if (AppInfo.hasSsoSession() && manageMode == true) {
            val presenterNameValue = presentationModel?.presenterName
            if (!presenterNameValue.isNullOrBlank() && presenterNameValue != presenterName) {
                presenterName = presenterNameValue
                presenterSubtitle = ""
            }
        }
        val contentTitle = meetingName ?: getString(R.string.menu_item_presentations)
        transcript = Transcript(Transcript.ContentType.PRESENTATION, callId, contentTitle, callInitiator ?: "", Date())
        // The presenter is added to the transcript keyed by the Android id, the same key
        // processResults uses for own utterances. init reads callInitiator with a non-null cast,
        // so the !! holds.
        transcript?.addParticipant(AppInfo.getAndroidId(this),
            callInitiator!!,
            presenterName,
            presenterSubtitle,
            languageCode
        )
        val handler = Handler(Looper.getMainLooper())
        // After 5 s the presentation counts as started. Only then can a missing connection show
        // the offline panel.
        handler.postDelayed({
            presentationStarted = true
            updateConnectionState()
        }, 5000L)
        // The translator thread starts last. Until translatorHandler exists,
        // processLangTranslation sends nothing, because obtainMessage through ?. yields null.
        registerNetworkReceiver()
        startTranslatorThread()
    }

    /**
     * Playback of a phrase's audio has finished, so the matching row is marked as played.
     */
    override fun onPhraseFinished(phraseId: String) {
        speakerViews[phraseId]?.setPlayed(true)
    }

    override fun onPhraseStarted(phraseId: String) {

    }

    /**
     * Phrase handling runs on this HandlerThread. Every view change it triggers is sent back with
     * runOnUiThread, while the color map and the transcript participants are updated on this
     * thread.
     */
    private fun startTranslatorThread() {
        val tag = "Translator"
        translatorThread = HandlerThread(tag)
        translatorThread!!.start()
        translatorHandler = object : Handler(translatorThread!!.looper) {
            override fun handleMessage(msg: Message) {
                // The message carries the service's utterance index in what and the
                // TranslateRequest in obj.
                val index = msg.what
                val requestContent = msg.obj as TranslateRequest
                // An own phrase needs no translation. The full text and its language (or the
                // default language) go straight to processResults.
                if (!requestContent.fromPeer) {
                    val textToSpeak = requestContent.fullText ?: ""
                    val phraseLangCode = requestContent.fromLanguageCode ?: LanguageManager.getDefaultLanguage()
                    runOnUiThread {
                        val requestPhraseId = requestContent.phraseId
                        // An empty phraseId falls back to the index as text. For example, index 3
                        // gives the key "3".
                        processResults(
                            requestPhraseId.ifEmpty { index.toString() },
                            textToSpeak,
                            phraseLangCode,
                            requestContent.isFinalPhrase,
                            requestContent.duration
                        )
                        // The service slot for this index is released only after the row has been
                        // built or updated.
                        speechService?.releaseSlot(index)
                    }
                } else {
                    // A peer phrase already carries its translation. The request fields are copied
                    // into a TranslateResult for processConvertedResults.
                    val translateResults = TranslateResult()
                    translateResults.translatedText = requestContent.spokenText
                    translateResults.originalText = requestContent.originalText
                    translateResults.isFinalPhrase = requestContent.isFinalPhrase
                    translateResults.fullText = requestContent.originalText
                    translateResults.speakerId = requestContent.speakerId
                    translateResults.name = requestContent.name
                    translateResults.translateLanCode = requestContent.toLanguageCode
                    translateResults.originalLanCode = requestContent.fromLanguageCode
                    translateResults.endTime = requestContent.endTime
                    translateResults.startTime = requestContent.startTime
                    // Speaker id fallback order: speakerId, then sourceId, then "presenter".
                    // Colors and the result both use this resolved id.
                    var speakerIdValue = requestContent.speakerId
                    if (speakerIdValue.isEmpty())
                        speakerIdValue = requestContent.sourceId
                    if (speakerIdValue.isEmpty())
                        speakerIdValue = "presenter"
                    translateResults.speakerId = speakerIdValue
                    synchronized(speakerColors) {
                        if (!speakerColors.containsKey(speakerIdValue)) {
                            var colorIndex = speakerColors.size
                            if (colorIndex >= AppConfig.accentColors.size)
                                colorIndex %= AppConfig.accentColors.size
                            speakerColors[speakerIdValue] = AppConfig.accentColors[colorIndex]
                            // A new peer speaker joins the transcript with the last seen peer
                            // language, at the moment it first gets a color.
                            transcript?.addParticipant(speakerIdValue, "", requestContent.name, "", peerLanguageCode)
                        }
                    }
                    runOnUiThread {
                        // The fallback key joins the index and the raw speakerId, not the resolved
                        // one. For example, index 3 and speaker "s1" give "3s1".
                        val requestPhraseId = requestContent.phraseId
                        processConvertedResults(
                            requestPhraseId.ifEmpty { index.toString() + requestContent.speakerId },
                            translateResults,
                            requestContent.duration
                        )
                    }
                }
            }
        }
    }

    /**
     * Packs a recognition result or peer phrase into a TranslateRequest and queues it on the
     * translator thread under its index.
     */
    private fun processLangTranslation(
        index: Int,
        speakerId: String,
        text: String,
        toLanguageCode: String,
        duration: Long,
        isFinal: Boolean,
        fromPeer: Boolean,
        originalText: String?,
        fromLanguageCode: String?,
        name: String,
        phraseId: String,
        startTime: Long,
        endTime: Long
    ) {
        AppLogger.logDebug(logTag, "processLangTranslation() :: starts translating text : $text")
        val request = TranslateRequest()
        request.fullText = text
        request.isFinalPhrase = isFinal
        request.spokenText = text
        request.fromPeer = fromPeer
        request.toLanguageCode = toLanguageCode
        request.fromLanguageCode = fromLanguageCode
        request.originalText = originalText.toString()
        request.duration = duration
        request.speakerId = speakerId
        request.name = name
        request.phraseId = phraseId
        request.startTime = startTime
        request.endTime = endTime
        // peerLanguageCode changes only for peer phrases that carry a source language.
        if (fromPeer && fromLanguageCode != null) {
            peerLanguageCode = fromLanguageCode
        }
        // Removing pending messages with the same index keeps only the newest request. If interim
        // results 5a and 5b arrive before the thread handles 5a, only 5b is processed.
        translatorHandler?.removeMessages(index)
        val message = translatorHandler?.obtainMessage(index, request)
        if (message != null) {
            translatorHandler?.sendMessage(message)
        }
    }

    /**
     * Binds the speech service from a main-thread coroutine and creates the recorder once audio
     * permission exists. Otherwise it requests permission with code 101.
     */
    private fun initializeSpeechToText(languageCode: String) {
        AppLogger.logDebugToFile(logTag, "Initializing speech-to-text service ...")
        AppLogger.logDebug(logTag, "initializeSpeechToText()")
        val intent = Intent(this, RemotePresentService::class.java)
        // This extra is set to true on the binding intent for RemotePresentService.
        intent.putExtra("return_peer_phrases", true)
        CoroutineScope(Dispatchers.Main).launch {
            AppLogger.logDebug(logTag, "startSpeechService()")
            AppLogger.logDebugToFile(logTag, "Binding to speech service")
            bindService(intent, serviceConnection, BIND_AUTO_CREATE)
        }
        voiceListener.setLanguageCode(languageCode)
        if (PermissionChecker().hasAudioPermission(this)) {
            speechRecognizer = VoiceRecorder(voiceListener)
        } else {
            ActivityCompat.requestPermissions(
                this@PresentationCallActivity,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                101
            )
        }
    }

    /**
     * Only code 101 from initializeSpeechToText is handled. A denial finishes the activity. A
     * grant creates the recorder and rechecks whether the microphone can be enabled. An empty
     * result array is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != 101)
            return
        if (grantResults.isNotEmpty()) {
            when (grantResults[0]) {
                PackageManager.PERMISSION_DENIED -> finish()
                PackageManager.PERMISSION_GRANTED -> {
                    speechRecognizer = VoiceRecorder(voiceListener)
                    updateConnectionState()
                }
            }
        }
    }

    /**
     * Shows the language name, falling back to the default language id when the code is unknown.
     * It also stores the code as the current language and refreshes the speaker-icon tint.
     */
    private fun updateLanguageLabel(language: String) {
        val langName = LanguageManager.getLanguageName(LanguageManager.getLanguageIdOrDefault(language, false))
        binding.labelText.text = formatDisplayName(langName)
        languageCode = language
        binding.languageSelect.setSpeakerOnly(true)
        updateLanguageAvailability(language)
    }

    private fun updateLanguageAvailability(language: String) {
        // Until onVoices has arrived the list is empty, so the icon keeps the
        // alternate tint.
        if (availableLanguages.contains(language)) {
            binding.leftIcon.setColorFilter(ContextCompat.getColor(this, R.color.text_dark_color))
        } else
            binding.leftIcon.setColorFilter(-0x10000)
    }

    /**
     * Returns true when any part of the view is visible on screen. The scroll listener applies it
     * to the last row.
     */
    private fun isViewVisible(view: View): Boolean {
        val scrollBounds = Rect()
        binding.rowFour.getHitRect(scrollBounds)
        return view.getLocalVisibleRect(scrollBounds)
    }

    /**
     * All state checks and view changes run on the UI thread, so the method can be called from
     * service, network and permission callbacks.
     */
    private fun updateConnectionState() {
        // UI updates run on the main thread
        this@PresentationCallActivity.runOnUiThread {
            AppLogger.logDebug(logTag, "updateConnectionState : isNetworkConnected " + networkConnected)
            AppLogger.logDebug(logTag, "updateConnectionState : isSpeechServiceReady " + speechServiceReady)
            if (networkConnected && speechServiceReady && speechRecognizer != null) { // network connection available & speech recognizer instantiated ...
                updateMicState(isMutedFlag)
                binding.actionButton.clearColorFilter()
                binding.includedPanel.root.visibility = View.GONE
                // Once ready, the service's voice output follows speakerMuted.
                speechService?.setVoiceEnabled(!speakerMuted)
            } else { // network unavailable or speech recognizer not instantiated ...
                updateMicState(true)
                binding.actionButton.setColorFilter(-0x10000)
                // The offline panel is shown only after the 5 s start delay and while no
                // inaccessibility error is showing. This branch never hides it.
                if (presentationStarted && !presentationInaccessible) {
                    binding.includedPanel.root.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The receiver listens for connectivity and Wi-Fi state broadcasts and reports through
     * networkCallback. onDestroy unregisters it.
     */
    private fun registerNetworkReceiver() {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        networkReceiver = NetworkReceiver(networkCallback)
        registerReceiver(networkReceiver, filter)
    }

    /**
     * Unplugging hides the speaker toggle and mutes the output. Plugging in shows the toggle and
     * unmutes.
     */
    private fun setHeadsetStatus(headsetPlugged: Boolean) {
        if (headsetPlugged) {
            AppLogger.logDebug(logTag, "setHeadsetStatus() :: headset pluggedIn")
            binding.leftIcon.visibility = View.VISIBLE
            unmuteSpeaker()
        } else {
            AppLogger.logDebug(logTag, "setHeadsetStatus() :: headset unplugged")
            binding.leftIcon.visibility = View.INVISIBLE
            muteSpeaker()
        }
    }

    /**
     * Mutes the inherited player, updates the icon, and tells the service to stop sending voice.
     */
    private fun muteSpeaker() {
        AppLogger.logDebug(logTag, "Muting speech audio output")
        mute()
        speakerMuted = true
        binding.leftIcon.setImageResource(R.drawable.baseline_volume_off_24)
        speechService?.setVoiceEnabled(false)
    }

    /**
     * Calls skipUnspoken on the inherited player before turning voice back on, and tells the
     * service to send voice again.
     */
    private fun unmuteSpeaker() {
        AppLogger.logDebug(logTag, "UnMuting speech audio output")
        skipUnspoken()
        speakerMuted = false
        binding.leftIcon.setImageResource(R.drawable.baseline_volume_up_24)
        speechService?.setVoiceEnabled(true)
    }

    /**
     * Acts only when the requested state differs from the current one. For example, starting with
     * recording = false, a call with muted = true stops the recorder and sets recording = true,
     * and a later call with muted = false starts it again.
     */
    private fun updateMicState(muted: Boolean) {
        if (!recording && muted) {
            recording = true
            stopVoiceRecorder()
            binding.actionButton.setImageResource(R.drawable.icon_mic_on)
            binding.meterView.pause()
        }
        else if (recording && !muted) {
            recording = false
            startVoiceRecorder()
            binding.actionButton.setImageResource(R.drawable.icon_mic_off)
            binding.meterView.resume()
        }
    }

    /**
     * Clears speechResultsReceived so onResult logs the first result after this start.
     */
    private fun startVoiceRecorder() {
        AppLogger.logDebugToFile(logTag, "Starting voice recorder")
        AppLogger.logDebug(logTag, "startVoiceRecorder()")
        speechResultsReceived = false
        speechRecognizer?.start()
    }

    private fun stopVoiceRecorder() {
        AppLogger.logDebugToFile(logTag, "Stopping voice recorder")
        AppLogger.logDebug(logTag, "stopVoiceRecorder()")
        speechRecognizer?.stop()
    }

    /**
     * Synchronized because it is called from processResults and processConvertedResults as well as
     * from UI listeners.
     */
    @Synchronized
    private fun updateUnreadCount(increment: Boolean = true) {
        if (increment) {
            unreadCount++
        } else {
            unreadCount = 0
        }
    }

    /**
     * Slot 1 maps to valueOne, slot 2 to valueThree and slot 3 to valueTwo. The chosen slot shows
     * the bullet prefix, and the others show plain labels.
     */
    private fun selectLanguageSlot(level: Int) {
        if (level == 1) {
            selectLanguage(firstLanguage.code)
            binding.valueOne.setText(firstLanguage.displayLabel())
            binding.valueThree.setText(secondLanguage.label)
            binding.valueTwo.setText(thirdLanguage.label)
        } else if (level == 2) {
            selectLanguage(secondLanguage.code)
            binding.valueOne.setText(firstLanguage.label)
            binding.valueThree.setText(secondLanguage.displayLabel())
            binding.valueTwo.setText(thirdLanguage.label)
        } else if (level == 3) {
            selectLanguage(thirdLanguage.code)
            binding.valueOne.setText(firstLanguage.label)
            binding.valueThree.setText(secondLanguage.label)
            binding.valueTwo.setText(thirdLanguage.displayLabel())
        }
    }

    /**
     * The order matters: the voice listener gets the new code for the next recognition start, the
     * current utterance is finalized, the service is switched, and then the label and current
     * language are updated.
     */
    private fun selectLanguage(language: String) {
        voiceListener.setLanguageCode(language)
        speechRecognizer?.requestFinalize()
        speechService?.setLanguage(language)
        updateLanguageLabel(language)
        val languageName = LanguageManager.getLanguageName(language)
        AppLogger.logDebug(logTag, "Selecting language name $languageName")
    }

    /**
     * Shows the slot row with only the starting language, and wires each slot view to its slot
     * number.
     */
    private fun setupLanguageSlots() {
        binding.rowFive.visibility = View.VISIBLE
        binding.labelText.text = formatDisplayName(LanguageManager.getLanguageName(languageCode))
        firstLanguage.code = languageCode
        firstLanguage.label = formatDisplayName(LanguageManager.getLanguageName(languageCode))
        binding.valueOne.setText(firstLanguage.label)
        binding.valueOne.visibility = View.VISIBLE
        binding.labelText.setOnClickListener { showLanguageSheet() }
        binding.languageSelect.setOnCloseClickListener { hideLanguageSheet() }
        binding.valueOne.setOnClickListener { selectLanguageSlot(1) }
        binding.valueThree.setOnClickListener { selectLanguageSlot(2) }
        binding.valueTwo.setOnClickListener { selectLanguageSlot(3) }
    }

    /**
     * Removes any pending countdown task, so no further updateCountdown calls are made until
     * startCountdown posts the task again.
     */
    private fun stopCountdown() {
        mainHandler.removeCallbacks(countdownTask)
        countdownEndTime = 0
        binding.topLayout.visibility = View.GONE
    }

    /**
     * Does nothing without a transcript. It saves a history entry locally and then sends the
     * gzip-compressed serialized transcript with the same call data.
     */
    private fun saveCallHistory(transcript: Transcript?) {
        if (transcript == null) return
        val callHistoryModel = CallHistoryModel()
        callHistoryModel.appVersion = AppInfo.getAppVersion(this)
        callHistoryModel.callID = callId
        callHistoryModel.convStartTimeStamp = callStartTimeStamp
        // The end timestamp is the start timestamp plus the duration. For example, a start of
        // 1,000,000 and a duration of 90,000 give 1,090,000.
        callHistoryModel.convEndTimeStamp = (callDurationMillis + callStartTimeStamp!!)
        callHistoryModel.convType = CallType.CONVERSATION.toString()
        callHistoryModel.platform = AppConfig().getPlatformName()
        callHistoryModel.timeStamp = Date().time
        callHistoryModel.name = meetingName
        callHistoryModel.callInitiator = callInitiator
        CallCache.upsertCallHistory(callHistoryModel)
        val callMessageRequest = CallMessageRequest()
        callMessageRequest.appVersion = AppInfo.getAppVersion(this)
        callMessageRequest.callID = callId
        callMessageRequest.convStartTimeStamp = callStartTimeStamp
        callMessageRequest.convEndTimeStamp = (callDurationMillis + callStartTimeStamp!!)
        callMessageRequest.convType = CallType.CONVERSATION.toString()
        callMessageRequest.platform = AppConfig().getPlatformName()
        callMessageRequest.timeStamp = Date().time
        callMessageRequest.setPresentation(true)
        callMessageRequest.name = meetingName
        callMessageRequest.callInitiator = callInitiator
        callMessageRequest.transcript = GzipCompressor().compress(transcript.serialize())
        sendTranscript(callMessageRequest)
    }

    /**
     * Records the duration, clears the calling flag, disconnects from the presentation (for
     * everyone when endForAll is true), removes it from the cache, and logs the end event.
     */
    private fun endPresentation(endForAll: Boolean) {
        AppLogger.logDebugToFile(logTag, "Presentation ended")
        callDurationMillis = Date().time - startDate.time
        PreferencesStore.put(prefs, AppConfig().welvonorCallingKey, false)
        PresentationRequest().presentationState = PresentationStatus.ENDED.toString()
        speechService?.disconnectPresentation(callId, endForAll)
        PresentationCache.instance.removeById(callId)
        val paramsMap = LinkedHashMap<String, String>()
        paramsMap["presentation"] = callId
        paramsMap["timestamp"] = DateTimeUtils.Companion.formatNow()
        paramsMap["from"] = callInitiator ?: ""
        paramsMap["from_language"] = languageCode
        paramsMap["start_time"] = DateTimeUtils.Companion.formatIso8601(startDate)
        paramsMap["duration"] = DateTimeUtils.Companion.toMinutesRoundedUp(callDurationMillis).toString()
        paramsMap["action"] = "presentation_end"
        AnalyticsLogger.sendAnalyticsEvent(this, paramsMap)
        // Set last, so the leave and OK handlers skip a second call only once all the steps above
        // have run.
        presentationEnded = true
    }

    /**
     * Finishes the activity in both branches, with or without an SSO session.
     */
    private fun exitPresentation() {
        if (AppInfo.hasSsoSession()) {
            finish()
        } else {
            finish()
        }
    }

    /**
     * Removing the task before posting keeps at most one countdown update pending.
     */
    private fun scheduleCountdownUpdate(delay: Long) {
        mainHandler.removeCallbacks(countdownTask)
        mainHandler.postDelayed(countdownTask, delay)
    }

    /**
     * Before the start delay has passed, the first update waits 5 s, and afterwards 100 ms.
     */
    private fun startCountdown(endTime: Long) {
        countdownEndTime = endTime
        scheduleCountdownUpdate(when {
            presentationStarted -> 100L
            else -> 5000L
        })
    }

    /**
     * The banner shows whole minutes left after adding 10 s, and only at 10 minutes or fewer. For
     * example, 295,000 ms left becomes 305,000 ms, which is 5 minutes and shown. 710,000 ms
     * becomes 720,000 ms, which is 12 minutes and hidden. Negative values show 0.
     */
    private fun updateCountdown() {
        val endTime = countdownEndTime
        if (endTime > 0) {
            val duration = endTime - System.currentTimeMillis()
            val message: String
            val minutes = TimeUnit.MILLISECONDS.toMinutes(duration + 10000)
            if (minutes > 10L) {
                binding.topLayout.visibility = View.GONE
            } else {
                message = DateTimeUtils.Companion.formatDuration(this, if (minutes > 0) minutes else 0)
                binding.subtitleText.text = message
                binding.topLayout.visibility = View.VISIBLE
            }
        } else {
            binding.topLayout.visibility = View.GONE
        }
        // The update reschedules itself every 30 s, even when no countdown is active.
        scheduleCountdownUpdate(30000L)
    }


    /**
     * Opens the end dialog unless one is already showing or the activity is finishing. The message
     * depends on login state, on whether this user owns the presentation, and on the transcript
     * save settings.
     */
    internal fun showEndDialog(showDialog: Boolean, reason: Int = 0) {
        val isActiveDialog: Boolean = activeDialog?.isShowing ?: false
        if (isActiveDialog || this.isFinishing) return
        val loggedIn = AppInfo.hasSsoSession()
        val saveTranscript = presentationModel?.saveTranscript ?: false
        val saveAll = presentationModel?.saveTranscriptMode.equals("ALL")
        val savePresenter = presentationModel?.saveTranscriptMode.equals("PRESENTER")
        val welvonorAccountID = prefs.getString(AppConfig.welvonorIdKey, "") as String
        val message: String
        // The checks run in order. For example, a user who is not logged in on a saved
        // presentation gets the consume message, and a different account with mode "ALL" gets the
        // request-to-save message. The last branch covers everything else.
        if (!loggedIn && saveTranscript) {
            message = getString(R.string.presentation_ended_message_consume)
        } else if (welvonorAccountID == presentationModel?.userID && saveTranscript) {
            message = getString(R.string.presentation_ended_message_consume)
        } else if (welvonorAccountID != presentationModel?.userID && saveAll) {
            message = getString(R.string.request_save_message)
        } else if (welvonorAccountID != presentationModel?.userID && savePresenter) {
            message = getString(R.string.presentation_ended_message_consume)
        } else {
            message = getString(R.string.presentation_message_save)
        }
        activeDialog = PresentationEndedDialog(this, showDialog, false, this, message, reason)
        activeDialog?.show()
    }

    /**
     * The dialog is told whether this user is the logged-in presenter and receives the measured
     * call duration.
     */
    private fun showSaveTranscriptDialog() {
        val welvonorAccountID = prefs.getString(AppConfig.welvonorIdKey, "") as String
        val loggedIn = AppInfo.hasSsoSession()
        val presenter = loggedIn && welvonorAccountID == presentationModel?.userID
        TimeoutDialog(this, this, callDurationMillis, presenter, false, false, loggedIn).show()
    }

    /**
     * The attendee name wins when present. Otherwise a logged-in user outside manage mode is shown
     * with the userLastNameKey preference. The name is written into the model itself before the
     * dialog opens.
     */
    private fun showPresentationDetails(presentation: PresentationModel?) {
        if (presentation != null) {
            val name = attendeeName
            if (name.isNullOrEmpty()) {
                if (AppInfo.hasSsoSession() && manageMode == false) {
                    presentation.presenterName = prefs.getString(AppConfig.userLastNameKey, callInitiator ?: "") as String
                }
            } else {
                presentation.presenterName = name
            }
            PresentationDetailDialog(this, presentation, 0L, false).show()
        }
    }

    /**
     * Adds one to the count for each own phrase, and resets it to 0 when a peer phrase arrives.
     */
    private fun updatePresenterPhraseCount(reset: Boolean = false) {
        AppLogger.logDebug(logTag, "processResults() :: selfPresenter3 : $consecutivePresenterPhrases")
        consecutivePresenterPhrases = if (!reset)
            consecutivePresenterPhrases.plus(1)
        else 0
    }

    /**
     * A language already in a slot is ignored. New languages fill slot 2 and then slot 3, each
     * marked as selected. Once all three slots are filled, further languages are not added.
     */
    private fun addRecentLanguage(language: String) {
        if (firstLanguage.code != language && secondLanguage.code != language && thirdLanguage.code != language) {
            if (secondLanguage.code.isEmpty()) {
                secondLanguage.code = language
                secondLanguage.label = formatDisplayName(LanguageManager.getLanguageName(language))
                binding.valueOne.setText(firstLanguage.label)
                binding.valueThree.setText(secondLanguage.displayLabel())
                binding.valueThree.visibility = View.VISIBLE
                binding.valueTwo.visibility = View.GONE
            } else if (thirdLanguage.code.isEmpty()) {
                thirdLanguage.code = language
                thirdLanguage.label = formatDisplayName(LanguageManager.getLanguageName(language))
                binding.valueOne.setText(firstLanguage.label)
                binding.valueThree.setText(secondLanguage.label)
                binding.valueTwo.setText(thirdLanguage.displayLabel())
                binding.valueTwo.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds or updates the row for an own phrase, using the same text and language on both sides.
     * Only final phrases count as unread and go into the transcript.
     */
    @SuppressLint("RtlHardcoded")
    @Synchronized
    private fun processResults(phraseKey: String, textToSpeak: String, langCode: String, isFinal: Boolean, duration: Long) {
        AppLogger.logDebug(
            logTag,
            "processResults() :: processing results : textToSpeak : $textToSpeak"
        )
        AppLogger.logDebug(logTag, "processResults() :: selfPresenter1 : $consecutivePresenterPhrases")
        val phraseEntry = SpeakerView.PhraseContent(
            textToSpeak,
            langCode,
            textToSpeak,
            langCode,
            isFinal
        )
        val speakerView = speakerViews[phraseKey]
        if (speakerView == null) {
            // An empty text never creates a new row, but it can still update an existing one.
            if (phraseEntry.originalText.isEmpty() || phraseEntry.translatedText.isEmpty()) {
                return
            }
            updatePresenterPhraseCount()
            // The last flag tells the view whether it is the very first row in the list.
            val selfView = SelfPhraseView(this, phraseEntry, speakerViews.isEmpty())
            // Clearing lastSpeakerId makes the next peer row show its speaker header again.
            lastSpeakerId = ""
            binding.rowFour.addView(selfView)
            speakerViews[phraseKey] = selfView
        } else {
            speakerView.update(phraseEntry)
        }

        if (isFinal) {
            if (userScrolledUp) {
                updateUnreadCount()
            }
            transcript?.addUtterance(
                AppInfo.getAndroidId(this),
                Date(),
                duration,
                textToSpeak, langCode
            )
        }

        // The badge update is posted after this row so it sees the new layout and count.
        val handler = Handler(Looper.getMainLooper())
        handler.post { updateUnreadBadge() }
    }

    /**
     * Builds or updates the row for a peer phrase. Final phrases are recorded in the history and
     * the transcript, queued for playback, and counted as unread.
     */
    @SuppressLint("RtlHardcoded")
    @Synchronized
    private fun processConvertedResults(peerKey: String, result: TranslateResult, duration: Long) {
        AppLogger.logDebug(logTag, "processConvertedResults() :: from peer")
        val phraseEntry = SpeakerView.PhraseContent(
            result.originalText ?: "",
            result.originalLanCode ?: LanguageManager.getDefaultLanguage(),
            result.translatedText ?: "",
            result.translateLanCode ?: LanguageManager.getDefaultLanguage(),
            result.isFinalPhrase
        )
        val speakerView = speakerViews[peerKey]
        if (speakerView == null) {
            if (phraseEntry.originalText.isEmpty() || phraseEntry.translatedText.isEmpty())
                return
            updatePresenterPhraseCount(true)
            // The header is shown when no peer was shown last or when the speaker changes. For
            // example, the ids A, A, B show headers on the first and third rows.
            val colorSpeakerChange = lastSpeakerId.isEmpty() || result.speakerId != lastSpeakerId
            val colorSpeakerName = InitialsUtils.Companion.computeInitials(result.name, result.tag)
            val name = result.name
            val avatar = colorSpeakerName.uppercase(Locale.getDefault())
            // The color was stored for this speaker id on the translator thread before this
            // runnable was posted, so the lookup finds it.
            val color = Color.parseColor(synchronized(speakerColors) { speakerColors[result.speakerId] })
            val speakerInfo =
                SpeakerView.SpeakerInfo(colorSpeakerChange, name, avatar, color)
            val peerView = SpeakerViewFactory(this, speakerInfo, phraseEntry, speakerViews.isEmpty())
            // The listener looks the view up again at click time, so it uses whatever view is
            // stored under the key then.
            peerView.setOnClickListener { _ -> speakerViews[peerKey]?.onClicked() }
            lastSpeakerId = result.speakerId
            lastSpeakerLabel = phraseEntry.sourceLanguage
            binding.rowFour.addView(peerView)
            speakerViews[peerKey] = peerView
        } else {
            speakerView.update(phraseEntry)
        }
        AppLogger.logDebug(
            logTag,
            "processConvertedResults() : translatedText " + result.translatedText
        )
        if (result.isFinalPhrase) {
            phraseHistory.add(PhraseEntry(peerKey, result.fullText.toString(), result.translatedText.toString(), languageCode))
            val originalText = result.fullText
            val translatedText = result.translatedText
            if (originalText != null && translatedText != null) {
                val histUtterance = transcript?.addUtterance(
                    result.speakerId, Date(),
                    duration, originalText, result.originalLanCode.toString()
                )
                // The transcript stores the original text in its source language, and the
                // translation under the activity's current language.
                histUtterance?.addTranslation(translatedText, languageCode)
            }
            if (translatedText != null) {
                // The translation is queued for spoken playback with its start and end times, and
                // the same key is later reported to onPhraseFinished.
                enqueueText(peerKey, translatedText, result.startTime, result.endTime)
            }
            if (userScrolledUp) {
                updateUnreadCount()
            }
        }
        val handler = Handler(Looper.getMainLooper())
        handler.post { updateUnreadBadge() }
    }

    /**
     * When the user is at the bottom, unread is cleared and the list scrolls down. Otherwise the
     * button shows the count, for example "1" with the singular text, 42 with the plural text, and
     * anything above 99 with the too-many text.
     */
    @SuppressLint("StringFormatInvalid")
    private fun updateUnreadBadge() {
        if (!userScrolledUp) {
            updateUnreadCount(false)
            binding.secondButton.visibility = View.GONE
            scrollToBottom(binding.presentationcallLayout)
        } else {
            if (unreadCount > 0) {
                binding.secondButton.visibility = View.VISIBLE
                if (unreadCount > 99) {
                    binding.secondButton.text = getString(R.string.badge_too_many_messages)
                } else if (unreadCount == 1) {
                    binding.secondButton.text =
                        getString(R.string.session_users_badge_single, unreadCount.toString())
                } else if (unreadCount > 1) {
                    binding.secondButton.text =
                        getString(R.string.session_users_badge_multiple, unreadCount.toString())
                }
            }
        }
    }
}
