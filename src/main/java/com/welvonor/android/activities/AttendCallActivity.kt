/*
 * Runs the attendee side of a live translated presentation. Startup reads the presentation and the
 * target language, starts file logging and a transcript, then binds RemoteAttendService; once
 * bound, the service connection joins with the presentation id, language, device id, access key
 * and display name. The endpoint listener's callbacks update the connection flags and the
 * participant lists, and pass each phrase to processConvertedResults on the UI thread, which draws
 * it and, once final, records and queues it for playback. Leaving goes through dialogs that get
 * this activity as their listener, whose callbacks decide whether call history and transcript are
 * uploaded before finish.
 */
package com.welvonor.android.activities

import adapters.UserSession

import app.analytics.AnalyticsLogger

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import listeners.AttendListener

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welvonor.android.R
import com.welvonor.android.apiRequests.CallMessageRequest
import com.welvonor.android.apiResponses.EndpointPhrase
import com.welvonor.android.apiResponses.SessionUserListResponse
import com.welvonor.android.apiResponses.TranslateResult
import com.welvonor.android.database.CallHistoryModel
import com.welvonor.android.database.MessageModel
import com.welvonor.android.database.PresentationModel
import com.welvonor.android.dialogfragment.SectionBottomSheetFragment
import com.welvonor.android.models.enums.CallType
import com.welvonor.android.services.RemoteAttendService
import com.welvonor.android.transcript.Transcript
import com.welvonor.android.transcript.Utterance

import app.databinding.MainScreenBinding

import app.dialog.PresentationDetailDialog
import app.dialog.PresentationEndedDialog
import app.dialog.TimeoutDialog

import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.language.CallCache
import app.language.LanguageManager

import app.phrase.PhraseListener
import app.dialog.callback.SaveDialogListener

import network.NetworkReceiver

import app.support.AppConfig
import app.support.AppInfo
import app.support.AppLogger
import app.support.DateTimeUtils
import app.support.EventBus
import app.support.GzipCompressor
import app.support.InitialsUtils
import app.support.IntentCompat
import app.support.JsonHelper
import app.support.PreferencesStore

import views.SpeakerView
import views.SpeakerViewFactory

/**
 * Screen for attending a presentation.
 *
 * Binds to [RemoteAttendService], shows the translated phrases it delivers, keeps the
 * transcript of the session and handles the end-of-session flow.
 */
class AttendCallActivity : CloudSpeechPlayer(), SaveDialogListener, PhraseListener {
    // region Fields
    // Tracks whether the user has scrolled away from the newest transcript segment.
    private lateinit var binding: MainScreenBinding
    private var scrolledUp = false
    /**
     * Count of final phrases that arrived while scrolledUp was true; it drives the action button's
     * label and is reset to zero whenever the view returns to the bottom.
     */
    private var unreadCount = 0

    // Presentation data taken from the launching intent.
    private var presentationId: String = ""
    private var presentationName: String? = null
    private var presentation: PresentationModel? = null
    /**
     * Taken only from the success flag of the first onStatusSuccess; it decides whether the end
     * dialog mentions a transcript and whether onOkClicked takes the transcript path.
     */
    private var presenterConnected = false
    /**
     * Language codes that have voice output, replaced on each status success; an empty list means
     * the mic button stays visible for every language.
     */
    private var voiceCodes = emptyList<String>()

    private val logTag3: String = "AttendCallActivity : "
    private lateinit var prefs: SharedPreferences
    private var isNetworkConnected: Boolean = false
    /**
     * Set to true in initializeSession and not cleared by any code in this class, so the header
     * depends only on the network and endpoint flags after startup.
     */
    private var isSpeechServiceReady: Boolean = false
    /**
     * Attendee's target language as a resolved id; updateLanguage is the only method that changes
     * it after initialize.
     */
    private var toLanguage: String = LanguageManager.getDefaultLanguage()
    /**
     * Original language of the most recent final phrase, or empty before the first one; it is used
     * for new speakers, for the presenter's transcript language and for exit analytics.
     */
    private var fromLanguage: String = ""

    private var networkReceiver: NetworkReceiver? = null

    // Call history is built from the local start time and the measured duration.
    private var convStartTime: Long = 0
    /**
     * Fixed when the activity object is built; callDuration and the exit analytics' start_time are
     * measured from this instant, not from convStartTime.
     */
    private val startTime: Date = Date()
    /**
     * Stays 0 until onOkClicked or sendTranscriptAndFinish measures it.
     */
    private var callDuration: Long = 0
    /**
     * Final phrases in arrival order; saveCallHistory does nothing while this is empty, and it is
     * the transcript fallback when no Transcript object exists.
     */
    private val messages: ArrayList<MessageModel> = ArrayList()
    /**
     * The user email read from preferences, or empty if none is stored; it is also the fallback
     * for the first and last name.
     */
    private lateinit var calleeId: String

    // The transcript object is created once when the presentation context is known
    // and receives every final translated utterance emitted by the remote service.
    private var transcript: Transcript? = null

    // Subscription to headset events.
    private var disposable: io.reactivex.rxjava3.disposables.Disposable? = null

    /**
     * One row per phrase id; a later update with the same id edits the existing row instead of
     * adding a new one.
     */
    private val phraseViews = HashMap<String?, SpeakerView>()
    private var wasPaused = false
    /**
     * Becomes true five seconds after initializeSession; until then the connection header is never
     * shown, so a brief connect delay does not flash a warning.
     */
    private var timeoutElapsed = false
    /**
     * Set when the pre-join error alert is shown, so that alert is not covered by the connection
     * header.
     */
    private var endDialogShown = false
    private var endDialog: PresentationEndedDialog? = null
    /**
     * Maps a speaker id to an accent color string; the map size at insertion time chooses the next
     * color, so colors follow the order in which speakers first appear.
     */
    private var speakerColors: HashMap<String, String> = HashMap()

    // Remote transport state for the attend endpoint, plus additional flags explaining
    // why the overall screen is considered connected or disconnected.
    private var remoteService: RemoteAttendService? = null
    /**
     * True after any status success and false after a failed reconnect; this is one of the three
     * flags checked by updateConnectionState.
     */
    private var attendEndpointConnected = false
    /**
     * Becomes true on the first status success and stays true; onStatusError uses it to tell a
     * presentation that ended after joining from one that could not be joined.
     */
    private var presentationConnected = false

    /**
     * True means translated voice playback is off: unmuteMic sets it and disables service voice,
     * and onStatusSuccess sends the negated value to setVoiceEnabled.
     */
    private var isMicOn = true

    /**
     * Speaker of the last row created; a new row gets an accent only when its speaker differs from
     * this one.
     */
    private var lastSpeakerId = ""
    private var lastPhraseText = ""
    /**
     * Rebuilt on each user-list update as two sections, presenters first and attendees second.
     */
    private var sessionUsers: MutableList<UserSession> = mutableListOf()
    /**
     * Replaced by a new instance each time the participants row is tapped; onUsers updates
     * whichever instance is current.
     */
    private var sessionUsersFragment: SectionBottomSheetFragment = SectionBottomSheetFragment()

    private var attendeeName: String? = ""
    /**
     * Sent to the service on connect and stored as the local participant's name; it stays empty
     * unless the presentation has a non-empty access key.
     */
    private var attendeeDisplayName = ""

    /**
     * Set in setupBottomSheet, so hideBottomSheet and onLanguageSelection depend on initialize
     * having run first.
     */
    private lateinit var sheetBehavior: BottomSheetBehavior<ConstraintLayout>
    // endregion

    // region Connectivity and setup helpers
    /**
     * Starts file logging, listens for headset events, creates the transcript, binds the
     * attend endpoint and starts network monitoring.
     */
    private fun initializeSession() {
        // The log file name is stored before logging starts because startFileLogging reads it back
        // from the same preference key.
        PreferencesStore.put(prefs, AppConfig().getFileNameKey(), "attend_" + DateTimeUtils.Companion.formatNow() + "_" + presentationId)
        AppLogger.startFileLogging(prefs.getString(AppConfig().getFileNameKey(), "")!!)
        AppLogger.logDebug(this.logTag3, "App Version : " + AppInfo.getAppVersion(this))
        AppLogger.logDebug(this.logTag3, "Attending presentation $presentationId")
        AppLogger.logDebug(this.logTag3, "Start time " + DateTimeUtils.Companion.formatNow())

        this.isSpeechServiceReady = true

        // No service is bound yet, so this only sets the icon, the flag and the local player; the
        // matching voice setting reaches the service later, in onStatusSuccess.
        unmuteMic()

        // Headset events arrive as strings: unplugging turns voice playback off and plugging in
        // turns it on, and any other string is ignored.
        this.disposable = EventBus.eventsOfType(
            String::class.java
        )
            .subscribe { text: String? ->
                if (text != null) {
                    if (text == AppConfig().getHeadsetUnpluggedKey()) {
                        this.unmuteMic()
                    } else if (text == AppConfig().getHeadsetPluggedInKey()) {
                        this.muteMic()
                    }
                }
            }

        // A display name is resolved only for presentations with a non-empty access key: with an
        // SSO session it uses the stored first name, falling back to the email, and otherwise it
        // uses the intent's attendee name if that is non-empty.
        if (presentation != null && presentation!!.getAccessKey() != null && !presentation!!.getAccessKey()!!
                .isEmpty()
        ) {
            if (AppInfo.hasSsoSession()) {
                this.attendeeDisplayName = this.prefs.getString(
                    AppConfig.getUserFirstNameKey(), calleeId
                )!!

            } else {
                if (!this.attendeeName.isNullOrEmpty()) {
                    this.attendeeDisplayName = this.attendeeName!!

                }
            }
        }

        val lastName = prefs.getString(AppConfig.getUserLastNameKey(), calleeId)!!
        val displayName = this.presentationName ?: getString(R.string.untitled_webinar)
        // The transcript title falls back to the untitled webinar string when the presentation has
        // no name.
        this.transcript =
            Transcript(Transcript.ContentType.PRESENTATION, presentationId, displayName, calleeId, Date())
        // The local attendee is registered under the Android id, separate from the speaker ids
        // that the endpoint callbacks add.
        this.transcript?.addParticipant(
            AppInfo.getAndroidId(this),
            this.calleeId, this.attendeeDisplayName, lastName, this.toLanguage
        )


        // After the delay, this re-checks the flags so the header appears if the endpoint, the
        // network or the speech service is still not ready.
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            timeoutElapsed = true
            updateConnectionState()
        }, 5000)
        initializeAttendEndpoint()
        // isNetworkConnected stays false until this receiver reports a connection, so the header
        // can show after the timeout even while online until the first report.
        registerNetworkReceiver()
    }

    private fun registerNetworkReceiver() {
        // Both legacy connectivity and Wi-Fi state broadcasts go through NetworkReceiver to
        // networkListener, which only flips isNetworkConnected.
        val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        this.networkReceiver = NetworkReceiver(networkListener)
        registerReceiver(this.networkReceiver, filter)
    }

    /**
     * Shows or hides the connection header.
     *
     * The header only appears after the startup timeout has expired.
     */
    private fun updateConnectionState() {
        // Runs on the UI thread because the timer, network and endpoint callbacks can call it from
        // elsewhere.
        runOnUiThread(Runnable {
            AppLogger
                .logDebug(logTag3, "updateConnectionState : isNetworkConnected $isNetworkConnected")
            AppLogger
                .logDebug(logTag3, "updateConnectionState : attendEndpointConnected $attendEndpointConnected")
            AppLogger
                .logDebug(logTag3, "updateConnectionState : isSpeechServiceReady $isSpeechServiceReady")

            // If any flag is false and the timeout has not elapsed, visibility is left unchanged;
            // for example, a disconnect at second 2 shows the header only when the timer fires at
            // second 5.
            if (!isNetworkConnected || !isSpeechServiceReady || !attendEndpointConnected) {
                if (timeoutElapsed && !endDialogShown) {
                    binding.headerBinding.root.visibility = View.VISIBLE
                }
            } else {
                binding.headerBinding.root.visibility = View.GONE
            }
        })
    }

    /**
     * Synchronized because both the synchronized processConvertedResults and the UI listeners
     * change the counter.
     */
    @Synchronized
    private fun updateUnreadCount(add: Boolean) {
        if (add) {
            this.unreadCount++
        } else {
            this.unreadCount = 0
        }
    }

    /**
     * At the bottom, this clears the counter and scrolls; when scrolled up with unread phrases it
     * shows the button, labelled 150 → the many-messages text, 1 → singular, 3 → plural with "3".
     * When scrolled up with zero unread, nothing changes.
     */
    @SuppressLint("StringFormatInvalid")
    private fun refreshScrollState() {
        if (!this.scrolledUp) {
            updateUnreadCount(false)
            this.binding.actionButton.visibility = View.GONE

            scrollToBottom(this.binding.scrollView)
        } else if (this.unreadCount > 0) {
            this.binding.actionButton.visibility = View.VISIBLE
            if (this.unreadCount > 99) {
                this.binding.actionButton.text = getString(R.string.many_unread_messages)
            } else if (this.unreadCount == 1) {
                this.binding.actionButton.text = getString(
                    R.string.x_unread_message, this.unreadCount.toString()
                )
            } else if (this.unreadCount > 1) {
                this.binding.actionButton.text = getString(
                    R.string.x_unread_messages, this.unreadCount.toString()
                )
            }
        }
    }
    // endregion

    // region Transport wiring
    private val networkListener: NetworkReceiver.Listener = object : NetworkReceiver.Listener {
        override fun onConnected() {
            AppLogger.writeToFile(logTag3, "Network connected")

            isNetworkConnected = true
            updateConnectionState()
        }

        override fun onDisconnected() {
            AppLogger.writeToFile(logTag3, "Network disconnected")

            isNetworkConnected = false
            updateConnectionState()
        }
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        // The listener is set before connect so that callbacks caused by the connect reach
        // endpointListener.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            AppLogger.logDebug(logTag3, "onServiceConnected()")
            AppLogger.writeToFile(logTag3, "Attend remote end service connected")
            remoteService = RemoteAttendService().getService(service)
            remoteService?.setAttendListener(endpointListener)

            val androidId: String = AppInfo.getAndroidId(this@AttendCallActivity)
            remoteService?.connect(
                presentationId, toLanguage, androidId, presentation?.getAccessKey(),
                attendeeDisplayName
            )
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            AppLogger.writeToFile(logTag3, "Speech service disconnected")
            AppLogger.logDebug(logTag3, "onServiceDisconnected()")
            // Later calls go through the safe-call operator, so language changes and voice toggles
            // are silently dropped until a new binding.
            remoteService = null
        }
    }

    private val endpointListener: AttendListener = object : AttendListener {
        // Only clears the endpoint flag; the header then shows if the startup timeout has already
        // passed.
        override fun onReconnectFailed() {
            runOnUiThread(Runnable {
                attendEndpointConnected = false

                AppLogger.logDebug(logTag3, "presentationCannotConnect()")

                updateConnectionState()
            })
        }

        override fun onStatusSuccess(success: Boolean, voices: List<String>) {
            runOnUiThread(Runnable {
                AppLogger
                    .writeToFile(
                        logTag3,
                        "presentationConnected : " + getTitle() + " - " + success
                    )

                attendEndpointConnected = true

                // A second success, for example after a reconnect, does not overwrite the
                // presenter flag captured on the first join.
                if (!presentationConnected) {
                    presenterConnected = success
                }
                presentationConnected = true

                voiceCodes = voices
                updateLanguageButton(toLanguage)

                updateConnectionState()

                // Pushes the current mute state to the service, because any toggle made before
                // this point reached no service.
                if (remoteService != null) {
                    remoteService!!.setVoiceEnabled(!isMicOn)
                }
            })
        }

        override fun onStatusError(code: Int, reason: String) {
            AppLogger.logDebug(logTag3, "onPresentationInaccessible : $code - $reason")
            runOnUiThread(Runnable {
                // The call resolves to this listener's own onSessionEnd, so a status error after
                // joining shows the normal end dialog rather than the blocking alert.
                if (presentationConnected) {
                    onSessionEnd() // presentation ended

                    return@Runnable
                }

                // Before joining, the error shows a non-cancelable alert whose only button
                // finishes the activity.
                endDialogShown = true

                val builder: AlertDialog.Builder = AlertDialog.Builder(this@AttendCallActivity)
                builder.setMessage(getString(R.string.presentation_ended))
                builder.setCancelable(false)
                builder.setPositiveButton(
                    getString(R.string.Ok)
                ) { dialogInterface, _ ->
                    dialogInterface.cancel()
                    this@AttendCallActivity.finish()
                }

                val alertDialog = builder.create()
                alertDialog.show()
            })
        }

        override fun onSessionEnd() {
            AppLogger.writeToFile(logTag3, "Presentation ended by peer")
            AppLogger.logDebug(logTag3, "message : Presentation ended by peer")

            // The end dialog is shown as not user-initiated and only from the waitForIdle
            // callback, on the UI thread.
            waitForIdle {
                runOnUiThread(Runnable {
                    showEndDialog(false)
                })
            }
        }

        override fun onErrorMessage(reason: String) {
            AppLogger.logDebugToFile(logTag3, "Attend end point error : $reason")
        }

        // The section list is cleared and rebuilt in full, so the last update replaces earlier
        // ones instead of merging with them.
        override fun onUsers(userList: SessionUserListResponse) {
            AppLogger.writeToFile(logTag3, "New User list  received")

            this@AttendCallActivity.sessionUsers.clear()

            // -------- presenter list ----------
            val usersession = UserSession()
            usersession.setSessionId(getString(R.string.presenter_participating))
            usersession.setUsers(userList.presenters.sortedBy { it.timestamp })

            for (user in usersession.getUsers()) {
                if (!this@AttendCallActivity.speakerColors.containsKey(user.speakerId)) {
                    // The color index wraps by the accent count: with 5 accent colors and 7 known
                    // speakers, the next presenter gets index 7 % 5 = 2.
                    var colorIndex = this@AttendCallActivity.speakerColors.size
                    if (colorIndex >= AppConfig.getAccentColors().size) {
                        colorIndex %= AppConfig.getAccentColors().size
                    }
                    this@AttendCallActivity.speakerColors[user.speakerId] =
                        AppConfig.accentColors.get(colorIndex)
                    // New presenters enter the transcript with their name as both first and last
                    // name and no language.
                    this@AttendCallActivity.transcript?.addParticipant(
                        user.speakerId,
                        "", user.name, user.name, ""
                    )
                }
            }

            this@AttendCallActivity.sessionUsers.add(usersession)

            // -------- attendees list ----------
            val attendeeSession = UserSession()

            // More than four others are shown as "N+"
            if (userList.others > 0) {
                // The count text feeds the singular string for exactly one attendee and the plural
                // string otherwise; with zero others the title is just the attendees label.
                var countText = userList.others.toString()
                if (userList.others > 4) countText += "+"

                val sessionTitle = getString(
                    if (userList.others == 1) R.string.attendee_participating
                    else R.string.attendees_participating,
                    countText
                )

                attendeeSession.setSessionId("${getString(R.string.attendees)} ($sessionTitle)")
            } else {
                attendeeSession.setSessionId(getString(R.string.attendees))
            }

            attendeeSession.setUsers(userList.attendees.sortedBy { it.timestamp })

            sessionUsers.add(attendeeSession)

            // Posted to the UI thread like the other view updates; it passes the same list and map
            // objects that this listener keeps changing.
            runOnUiThread { sessionUsersFragment.updateSections(this@AttendCallActivity.sessionUsers, this@AttendCallActivity.speakerColors) }
        }

        override fun onSpeech(phraseId: String, buffer: ByteArray) {
            // Audio is handed to the player keyed by phrase id, so playback can be matched to the
            // row registered under that id.
            runOnUiThread { onCloudAudio(phraseId, buffer) }
        }

        override fun onPhrase(translateRequest: EndpointPhrase) {
            AppLogger.logDebug(logTag3, "onMessageReceived()")

            // -------------- Assign Speaker id -----------
            var spkrId = translateRequest.speakerId
            if (spkrId.isEmpty()) spkrId = translateRequest.sourceId
            // The speaker id falls back from speakerId to sourceId and then to "presenter". The
            // "presenter" id is the one whose language onPrimaryAction updates.
            if (spkrId.isEmpty()) spkrId = "presenter" // default speaker id

            // Speaker colors follow the same wrap rule as in onUsers; the participant language
            // recorded is the language of the previous final phrase, which is empty before the
            // first one.
            if (!this@AttendCallActivity.speakerColors.containsKey(spkrId)) {
                var colorIndex = this@AttendCallActivity.speakerColors.size
                if (colorIndex >= AppConfig.getAccentColors().size) {
                    colorIndex %= AppConfig.getAccentColors().size
                }
                this@AttendCallActivity.speakerColors[spkrId] =
                    AppConfig.accentColors.get(colorIndex)
                this@AttendCallActivity.transcript?.addParticipant(
                    spkrId, "",
                    translateRequest.name, "", this@AttendCallActivity.fromLanguage
                )
            }
            //---------------------------------------------

            val phrase = TranslateResult()
            phrase.translatedText = translateRequest.translatedText
            phrase.originalText = translateRequest.originalText
            phrase.setFinalPhrase(translateRequest.isFinal)
            // The full text is the original text, and this becomes the message and transcript text
            // when the phrase is final.
            phrase.setFullText(translateRequest.originalText)
            phrase.name = translateRequest.name
            phrase.tag = translateRequest.tag
            phrase.speakerId = spkrId
            phrase.translateLanCode = translateRequest.translatedLanguageCode
            phrase.originalLanCode = translateRequest.originalLanguageCode
            phrase.startTime = translateRequest.startTime
            phrase.endTime = translateRequest.endTime

            // When phraseId is empty, the key joins index and sourceId, for example index 12 and
            // source "abc" give "12abc"; the phrase duration is passed as the utterance's time
            // value.
            runOnUiThread(Runnable {
                processConvertedResults(
                    if (translateRequest.phraseId.isEmpty()) "${translateRequest.index}${translateRequest.sourceId}" else translateRequest.phraseId,
                    phrase,
                    translateRequest.duration
                )
            })
        }
    }
    // endregion

    // region Lifecycle implementation
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = MainScreenBinding.inflate(getLayoutInflater())
        setContentView(this.binding.root)
        AppLogger.logDebug(logTag3, "onCreate() ")

        // An always-enabled callback consumes back presses, so leaving goes through the end button
        // and its dialog.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Back presses are ignored on this screen.
            override fun handleOnBackPressed() {}
        })

        // initialize must come first: initializeSession reads prefs, presentationId, calleeId and
        // the language that it sets.
        initialize()


        initializeSession()
    }

    /**
     * Binds to the remote attend service.
     */
    private fun initializeAttendEndpoint() {
        val serviceIntent = Intent(this, RemoteAttendService::class.java)
        // bindService is called from an IO coroutine; the ServiceConnection callbacks still arrive
        // on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            AppLogger.logDebug(logTag3, "startAttendService()")
            AppLogger.writeToFile(logTag3, "Binding to attend service")
            // "serviceConnection" is callback to receive information about the state of the same service.
            bindService(serviceIntent, this@AttendCallActivity.serviceConnection, BIND_AUTO_CREATE)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The refresh is posted so it runs after the layout for the new orientation, keeping
            // the view at the bottom or the unread label current.
            Handler(Looper.getMainLooper()).post(Runnable { this.refreshScrollState() })
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Handler(Looper.getMainLooper()).post(Runnable { this.refreshScrollState() })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the flags that initialize and the calling flow set, so other screens do not treat
        // a presentation as running.
        PreferencesStore.put(prefs, AppConfig().getWelvonorCallingKey(), false)

        PreferencesStore.put(prefs, AppConfig().getIsPresentationStartedKey(), false)

        if (this.disposable != null) {
            this.disposable!!.dispose()
        }

        AppLogger.writeToFile(logTag3, "Presentation activity ended")

        // The log file is taken and uploaded after the final log line above is written.
        uploadLog(AppLogger.takeLogFile())

        // Unregistering and unbinding throw if the receiver or binding was never set up, so both
        // sit in one try; a failure to unregister also skips the unbind.
        try {
            if (this.networkReceiver != null) {
                unregisterReceiver(this.networkReceiver)
            }
            unbindService(this.serviceConnection)
        } catch (ex: Exception) {
            AppLogger.logException(logTag3, "exception : ", ex)
        }
    }

    /**
     * Reads preferences and the launching intent, reports the join and sets up the views.
     */
    private fun initialize() {
        AppLogger.logDebug(logTag3, "onCreate() :: init()")

        // Keeps the display on for the whole session while phrases stream in.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        this.convStartTime = DateTimeUtils().currentTimeMillis()

        this.prefs = PreferencesStore.getPreferences()
        // Marks a presentation as started; onDestroy resets this key.
        PreferencesStore.put(prefs, AppConfig().getIsPresentationStartedKey(), true)

        this.calleeId = this.prefs.getString(AppConfig.getUserEmailKey(), "")!!

        this.toLanguage = LanguageManager.getAttendeeLanguage(this.prefs)

        updateLanguage(this.toLanguage)

        // When remote language data finishes loading, the current language is re-applied on the
        // main thread so the title and the button use the loaded data.
        LanguageManager.registerRemoteLoadCallback {
            Handler(Looper.getMainLooper()).post { updateLanguage(this.toLanguage) }
        }

        this.presentation = IntentCompat.getSerializableExtra(
            intent,
            "presentation",
            PresentationModel::class.java
        )
        this.attendeeName = intent.getStringExtra("attendee_name")

        this.presentationId = presentation?.getPresentationID().toString()
        this.presentationName = presentation?.getPresentationName()


        AnalyticsLogger.logScreenVisit(this, "attend_call_screen")

        AnalyticsLogger.sendAnalyticsEvent(
            this, mapOf(
                "presentation" to presentationId,
                "timestamp" to DateTimeUtils.Companion.formatNow(),
                "to" to calleeId,
                "to_language" to toLanguage,
                "action" to "attend_join"
            )
        )


        // The status line shows the presentation name, or is hidden when the name is null or
        // empty.
        if (this.presentationName != null && !this.presentationName!!.isEmpty()) {
            this.binding.statusText.text = this.presentationName
        } else {
            this.binding.statusText.visibility = View.GONE
        }

        setupToolbar()
        setupClickListeners()
        setupBottomSheet()
    }

    private fun updateLanguage(langCode: String) {
        // Unknown codes resolve to a default id, and that resolved id becomes toLanguage, so later
        // service calls and saved preferences use it and not the raw input.
        val langId = LanguageManager.getLanguageIdOrDefault(langCode, true)
        val languageName = LanguageManager.getLanguageName(langId)
        binding.titleText.text  = formatDisplayName(languageName)
        toLanguage = langId
        binding.languageSelector.setSpeakerOnly(false)
        updateLanguageButton(langId)
    }

    private fun setupBottomSheet() {
        sheetBehavior = BottomSheetBehavior.from<ConstraintLayout>(binding.languageSelector)
        sheetBehavior.setPeekHeight(0)
        sheetBehavior.setHideable(true)
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)

        // Only a different language triggers work: updateLanguage runs first, so the service and
        // the preferences receive the resolved id.
        binding.languageSelector.setOnLanguageSelectListener { language ->
            if (language.id != toLanguage) {
                updateLanguage(language.id)
                remoteService?.changeLanguage(toLanguage)
                LanguageManager.setAttendeeLanguage(prefs, toLanguage)
            }
            hideBottomSheet()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setTitle(presentationId)
        }
    }

    private fun setupClickListeners() {
        // The end button opens the same dialog as a peer ending, but marked as user-initiated.
        binding.secondaryButton.setOnClickListener {
            AppLogger.logDebug(logTag3, "Presentation end button clicked")
            showEndDialog(true)
        }

        binding.languageSelector.setOnCloseClickListener {
            hideBottomSheet()
        }

        // A new fragment is built from the current sections and colors on each tap, and onUsers
        // then keeps that instance updated.
        binding.rowThree.setOnClickListener {
            sessionUsersFragment =
                SectionBottomSheetFragment().newInstance(sessionUsers, presentationId, speakerColors)
            sessionUsersFragment.show(supportFragmentManager, "session user fragment")
        }

        binding.scrollView.setOnScrollChangeListener { _: View?, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
            val childView = binding.rowFour.getChildAt(binding.rowFour.childCount - 1)

            // Moving up with the last row off screen marks the view as scrolled up; moving down or
            // staying put with the last row visible re-docks it and clears the counter.
            if ((scrollY == 0 && oldScrollY < 0) || scrollY < oldScrollY) {
                if (!isViewVisible(childView)) {
                    scrolledUp = true
                    if (unreadCount > 0) {
                        binding.actionButton.visibility = View.VISIBLE
                    }
                }
            } else if (isViewVisible(childView)) {
                scrollToBottom(binding.scrollView)
                updateUnreadCount(false)
                binding.actionButton.visibility = View.GONE
                scrolledUp = false
            }
        }

        binding.actionButton.setOnClickListener {
            // Scrolls and clears the counter but leaves scrolledUp as is; the scroll listener is
            // what resets that flag.
            scrollToBottom(binding.scrollView)
            updateUnreadCount(false)
            binding.actionButton.visibility = View.GONE
        }

        binding.logoImage.setOnClickListener {
            AppLogger.logDebug(logTag3, "Mute button clicked")
            if (isMicOn) {
                muteMic()
            } else {
                unmuteMic()
            }
        }
    }

    private fun isViewVisible(view: View): Boolean {
        // The row container's hit rectangle is passed as the bounds argument; getLocalVisibleRect
        // overwrites it and returns whether any part of the view is visible.
        val scrollBounds = Rect()
        binding.rowFour.getHitRect(scrollBounds)
        return view.getLocalVisibleRect(scrollBounds)
    }

    fun hideBottomSheet() {
        sheetBehavior.setHideable(true)
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    private fun updateLanguageButton(selectedLang: String) {
        val isSupported: Boolean = voiceCodes.contains(selectedLang)
        // The button hides only when the voice list is known and lacks the language: with voices
        // [en, fr], de hides it, and with an empty list it always shows.
        if (!isSupported && voiceCodes.isNotEmpty()) {
            binding.logoImage.visibility = View.INVISIBLE
        } else {
             binding.logoImage.visibility = View.VISIBLE
        }
    }

    /**
     * Here muting the mic means turning translated voice playback on: pending unspoken audio is
     * skipped and the service is told to send voice.
     */
    private fun muteMic() {
        binding.logoImage.setImageResource(R.drawable.ic_unmute_mic)
        isMicOn = false
        skipUnspoken()
        remoteService?.setVoiceEnabled(true)
    }

    private fun unmuteMic() {
        binding.logoImage.setImageResource(R.drawable.ic_mute_mic)
        isMicOn = true
        // The local player is silenced first, then the service stops sending voice.
        mute()
        remoteService?.setVoiceEnabled(false)
    }

    /**
     * Shows the end-of-presentation dialog unless it is already showing.
     */
    private fun showEndDialog(userInitiated: Boolean) {
        if (endDialog == null || !endDialog!!.isShowing) {
            // Without an SSO session the dialog gets an empty message; with one, the text depends
            // on whether the presenter was connected at the first join.
            val message: String = if (!AppInfo.hasSsoSession()) {
                ""
            } else if (presenterConnected) {
                getString(R.string.leave_presentation_with_transcript)
            } else {
                getString(R.string.leave_presentation)
            }
            // This activity is passed as the dialog's listener, so its button callbacks land in
            // onOkClicked, onLeaveClicked and onCancelClicked below.
            endDialog = PresentationEndedDialog(this, false, userInitiated, this, message, 0)
            endDialog!!.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_transcript, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == R.id.action_show_transcript) {
            showTranscriptDialog(this.presentation)
        }
        // super still runs for every item, including the transcript item and the home button
        // enabled in setupToolbar.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        AppLogger.writeToFile(logTag3, "Activity paused")
    }

    override fun onResume() {
        super.onResume()
        AppLogger.writeToFile(logTag3, "Activity resumed")
        wasPaused = false
        // Re-reads the stored attendee language in case it changed while the activity was in the
        // background.
        updateLanguage(LanguageManager.getAttendeeLanguage(prefs))
        binding.scrollView.post { scrollToBottom(binding.scrollView) }
    }

    override fun onStart() {
        super.onStart()
        AppLogger.writeToFile(logTag3, "Activity started")
    }

    override fun onStop() {
        super.onStop()
        AppLogger.writeToFile(logTag3, "Activity stopped")
    }
    
    fun onLanguageSelection(view: View) {
        AppLogger.logDebug(logTag3, "onLanguageSelection()")
        // Opens the language sheet with the current language preselected.
        binding.languageSelector.setSelectedLanguage(toLanguage)
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }
    // endregion

    // region Transcript processing
    override fun onPhraseStarted(phraseId: String) {
        // Marks the row for this phrase id as playing; ids without a row are ignored.
        var phraseView: SpeakerView? = this.phraseViews[phraseId]
        phraseView?.setPlaying(true)
    }

    override fun onPhraseFinished(phraseId: String) {
    }

    /**
     * Shows the details dialog of the given presentation.
     */
    private fun showTranscriptDialog(presentation: PresentationModel?) {
        // A null presentation shows nothing.
        if (presentation != null) {
            PresentationDetailDialog(
                this,
                presentation,
                this.convStartTime,
                true
            ).show()
        }
    }

    /**
     * Stores a call-history record and uploads the transcript, if any phrase was received.
     */
    private fun saveCallHistory(transcript: Transcript?) {
        // Both records carry the same timestamps: with convStartTime 1,000,000 and callDuration
        // 90,000, the end timestamp is 1,090,000.
        if (messages.isNotEmpty()) {
            val history: CallHistoryModel = CallHistoryModel()

            history.appVersion = AppInfo.getAppVersion(this)
            history.callID = presentationId
            history.convStartTimeStamp = convStartTime
            history.convEndTimeStamp = convStartTime + callDuration
            history.convType = CallType.CONVERSATION.toString()
            history.platform = AppConfig().getPlatformName()
            history.timeStamp = Date().getTime()
            history.name = this.presentationName
            history.callee = this.calleeId

            CallCache.upsertCallHistory(history)

            val callMessageRequest: CallMessageRequest = CallMessageRequest()
            callMessageRequest.appVersion = AppInfo.getAppVersion(this)
            callMessageRequest.callID = presentationId
            callMessageRequest.convStartTimeStamp = convStartTime
            callMessageRequest.convEndTimeStamp = convStartTime + callDuration
            callMessageRequest.convType = CallType.CONVERSATION.toString()
            callMessageRequest.platform = AppConfig().getPlatformName()
            callMessageRequest.timeStamp = Date().getTime()
            callMessageRequest.setPresentation(true)
            callMessageRequest.name = this.presentationName
            callMessageRequest.callee = this.calleeId
            // The serialized transcript is gzip-compressed; without a transcript, the message list
            // as JSON is used instead.
            if (transcript != null) {
                callMessageRequest.transcript =
                    GzipCompressor().compress(transcript.serialize())
            } else {
                callMessageRequest.transcript =
                    GzipCompressor().compress(JsonHelper.create().toJson(this.messages))
            }

            sendTranscript(callMessageRequest)
        }
    }

    /**
     * Shows or updates the view of a phrase and, once the phrase is final, records it in
     * the message list and the transcript and queues its translation for playback.
     */
    @SuppressLint("RtlHardcoded", "ResourceAsColor")
    @Synchronized
    private fun processConvertedResults(
        phraseId: String,
        result: TranslateResult,
        currentTime: Long
    ) {
        // Synchronized so that phrase handling and the shared row map, message list and counters
        // change one phrase at a time.
        AppLogger.logDebug(logTag3, "processConvertedResults()")

        // Missing languages fall back to the default language and missing texts to empty strings.
        val origText: String = result.originalText ?: ""
        val origLang: String = result.originalLanCode ?: LanguageManager.getDefaultLanguage()
        val transText: String = result.translatedText ?: ""
        val transLang: String = result.translateLanCode ?: LanguageManager.getDefaultLanguage()
        val received: SpeakerView.PhraseContent = SpeakerView.PhraseContent(
            origText,
            origLang, transText, transLang, result.isFinalPhrase
        )

        var speakerView: SpeakerView? = this.phraseViews[phraseId]

        if (speakerView == null) {
            // A new row needs both languages, yet updates to an existing row are applied without
            // this check.
            if (received.sourceLanguage.isEmpty() || received.targetLanguage.isEmpty()) return

            val signAccent: Boolean =
                lastSpeakerId.isEmpty() || result.speakerId != lastSpeakerId
            val initials: String = InitialsUtils.Companion.computeInitials(result.name, result.tag).uppercase(Locale.getDefault())
            val description: SpeakerView.SpeakerInfo = SpeakerView.SpeakerInfo(
                signAccent,
                result.name, initials,
                Color.parseColor(this.speakerColors[result.speakerId])
            )

            // The row-list-empty flag tells the factory whether this is the very first row.
            speakerView = SpeakerViewFactory(
                this@AttendCallActivity,
                description, received, this.phraseViews.isEmpty()
            )
            this.lastSpeakerId = result.speakerId
            this.lastPhraseText = received.translatedText

            this.binding.rowFour.addView(speakerView)
            this.phraseViews[phraseId] = speakerView
            // The click looks the row up again by id instead of capturing the local variable.
            speakerView.setOnClickListener { this.phraseViews[phraseId]?.onClicked() }
        } else speakerView.update(received)

        AppLogger
            .logDebug(logTag3, "processConvertedResults() : translatedText " + result.translatedText)

        // Only final phrases are stored, counted as unread, added to the transcript and queued;
        // interim ones just update the row.
        if (result.isFinalPhrase) {
            val phrase: MessageModel = MessageModel()
            phrase.text = result.fullText
            phrase.setSource(false)
            phrase.transText = result.translatedText

            val date: Date = Date(System.currentTimeMillis())
            phrase.time = date.toString()
            phrase.timeStamp = System.currentTimeMillis()
            phrase.index = phraseId
            this.messages.add(phrase)

            if (this.scrolledUp) {
                updateUnreadCount(true)
            }

            // Once full sentence reached then add it on
            val fullText: String? = result.fullText
            val transText: String? = result.translatedText
            if (fullText != null && transText != null) {
                // The speaker's original language is stored before the utterance is added, so the
                // utterance and later participant entries both use it.
                this.fromLanguage = origLang
                val utterance: Utterance? = this.transcript?.addUtterance(
                    result.speakerId, Date(),
                    currentTime, fullText, this@AttendCallActivity.fromLanguage
                )
                utterance?.addTranslation(transText, this.toLanguage)
            }

            if (transText != null) {
                // Queued for playback with the phrase's timing, under the same id that
                // onPhraseStarted uses to find the row.
                enqueueText(phraseId, transText, result.startTime, result.endTime)
            }
        }

        // Posted so the scroll and the label refresh run after the new row has been laid out.
        Handler(Looper.getMainLooper()).post { refreshScrollState() }
    }

    /**
     * Measures the call duration and shows the dialog that sends the transcript.
     */
    private fun sendTranscriptAndFinish() {
        val currentTime: Date = Date()
        // callDuration is measured here before the dialog, so onPrimaryAction already has a value
        // to store.
        callDuration = currentTime.getTime() - startTime.getTime()
        AppLogger.logDebug(
            logTag3,
            "P  has save Transcript enabled, sending transcript without showing dialog"
        )
        // This activity is the dialog's listener, so its actions return to onPrimaryAction or
        // onSecondaryAction.
        val dialog = TimeoutDialog(this, this, callDuration, false, false, false, true)
        dialog.show()
    }

    override fun onDismiss() {
        AppLogger.logDebug(logTag3, "onCancelBtnClick : ")
    }
    // endregion

    // region End-session and analytics
    override fun onOkClicked() {
        // The transcript path needs all three conditions: presenter connected at first join, at
        // least one final phrase, and an SSO session; otherwise the activity leaves without
        // saving.
        if (presenterConnected && messages.isNotEmpty() && AppInfo.hasSsoSession()) {
            sendTranscriptAndFinish()
        } else {
            callDuration = Date().getTime() - startTime.getTime()
            trackAttendExit()
            finish()
        }
    }

    override fun onLeaveClicked() {
        onOkClicked()
    }

    override fun onPrimaryAction() {
        // Analytics are sent first, and that step also disconnects the service, before the
        // transcript is finalized and saved.
        trackAttendExit()
        AppLogger.writeToFile(logTag3, "Sending transcript")
        this.transcript?.updateDuration(DateTimeUtils.Companion.toMinutesRoundedUp(callDuration))
        // The presenter participant's language is set to the language of the last final phrase.
        this.transcript?.updateParticipantLanguage("presenter", this.fromLanguage)
        saveCallHistory(this.transcript)
        finish()
    }

    /**
     * Leaves without saving history or transcript, after sending analytics and disconnecting.
     */
    override fun onSecondaryAction() {
        trackAttendExit()
        AppLogger.writeToFile(logTag3, "Not sending transcript")
        finish()
    }

    override fun onCancelClicked() {
        AppLogger.writeToFile(logTag3, "End button cancelled")
        AppLogger.logDebug(logTag3, "onCancelButtonClick :: just ignore")
    }

    private fun trackAttendExit() {
        // The duration is whatever callDuration holds at this point, and the start time is
        // startTime in ISO 8601 form.
        val analytics = mapOf(
            "presentation" to presentationId,
            "timestamp" to DateTimeUtils.Companion.formatNow(),
            "from_language" to fromLanguage,
            "to_language" to toLanguage,
            "to" to calleeId,
            "start_time" to DateTimeUtils.Companion.formatIso8601(startTime),
            "duration" to DateTimeUtils.Companion.toMinutesRoundedUp(callDuration),
            "action" to "attend_exit"
        )
        AnalyticsLogger.sendAnalyticsEvent(this, analytics)
        // Each exit callback that calls this disconnects the endpoint before finish, ahead of the
        // unbind in onDestroy.
        remoteService?.disconnect()
    }
    // endregion
}
