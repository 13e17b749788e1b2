/*
 * Shows an incoming-call screen over the lock screen, plays a ringtone and waits for the user to
 * accept or reject, reporting each outcome as a call status. onCreate inflates the layout before
 * init, which fills the header from the intent's call model, starts the sound, schedules a
 * one-minute missed-call timeout and opens a per-call log file. Accept, reject, the timeout and an
 * ENDED push message each call finish. onDestroy then cancels the timeout, disposes the push
 * subscription and stops the sound.
 */
package com.welvonor.android.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import app.analytics.AnalyticsLogger
import app.databinding.ToolbarBinding
import app.language.LanguageManager
import app.support.AppConfig
import app.support.AppInfo
import app.support.AppLogger
import app.support.AudioPlayer
import app.support.DateTimeUtils
import app.support.EventBus
import app.support.InitialsUtils
import app.support.IntentCompat
import app.support.PreferencesStore
import com.welvonor.android.R
import com.welvonor.android.apiRequests.CallStatusRequest
import com.welvonor.android.fcm.FCMCallMessagingModel
import com.welvonor.android.fcm.PushMessageModel
import com.welvonor.android.models.enums.CallStatus
import com.welvonor.android.models.enums.CallType
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Activity for handling incoming calls.
 * User can accept or reject the call.
 */
class CalleeActivity : WelvonorBaseActivity() {
    /**
     * Stays null when the intent lacks the "fcm_messaging_model" extra, in which case every
     * caller, queue and call-list value read from it below is null.
     */
    private var callModel: FCMCallMessagingModel? = null
    private var preferences: SharedPreferences? = null
    private var callId: String? = null
    private var handler: Handler? = null
    private lateinit var timeoutRunnable: Runnable
    private lateinit var mediaPlayer: AudioPlayer
    private var subscription: Disposable? = null
    private lateinit var binding: ToolbarBinding
    private val tag = CalleeActivity::class.java.getSimpleName()

    /**
     * Binding must be inflated and set before init, because init writes straight into the header
     * views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showOverLockScreen()
        binding = ToolbarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        init()
        setupClickListeners()
    }

    override fun onResume() {
        super.onResume()
        // Push messages are received from the first onResume until onDestroy, so an ENDED message
        // sent while paused is still seen here.
        if (subscription == null) subscription = subscribeToPushMessages()
    }

    fun init() {
        AppLogger.logDebug(tag, "init()")
        binding.header.acceptButton.visibility = View.VISIBLE
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        preferences = PreferencesStore.getPreferences()
        handler = Handler(Looper.getMainLooper())
        enableMedia()
        // Kept in a field so onDestroy can remove it; otherwise it would still fire after an
        // accept or reject and report the call as MISSED.
        timeoutRunnable = Runnable { onCallTimeout() }
        // Unanswered calls are reported as missed after one minute
        handler!!.postDelayed(timeoutRunnable, 60000L)
        callModel = IntentCompat.getSerializableExtra(
            intent,
            "fcm_messaging_model",
            FCMCallMessagingModel::class.java
        )
        // Without a model the header keeps its layout defaults and callId stays null.
        if (callModel != null) {
            binding.header.nameText.setText(callModel?.name)
            binding.header.callerText.setText(callModel?.caller)
            binding.header.statusText.setText(getString(R.string.incoming_call))
            binding.header.nameText.setTextSize(22f)
            binding.header.statusText.setTextSize(19f)
            binding.header.statusText.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.incoming_status
                )
            )
            callId = callModel?.callId
            binding.header.initialsText.setText(InitialsUtils.Companion.computeInitials(callModel?.name, callModel?.nickName))
        }

        // The log file name is built as "from_" plus the caller plus the current formatted time,
        // so a missing model gives "from_null_<time>". It is stored under fileNameKey and read
        // straight back to start file logging.
        PreferencesStore.put(
            preferences!!, AppConfig().fileNameKey,
            "from_" + callModel?.caller + "_" + DateTimeUtils.Companion.formatNow()
        )
        var fileName = preferences!!.getString(
            AppConfig().fileNameKey, ""
        )!!
        AppLogger.startFileLogging(fileName)
        AppLogger.writeToFile(tag, "App version : " + AppInfo.getAppVersion(this))
        AppLogger.writeToFile(tag, "Called from " + callModel?.caller)
        AppLogger.writeToFile(tag, "Start time " + DateTimeUtils.Companion.formatNow())
    }

    private fun onCallTimeout() {
        sendCallStatus(CallStatus.MISSED.toString())
        finish()
    }

    private fun enableMedia() {
        try {
            AppLogger.logDebug(tag, "enableMedia() :: enabling media")
            // If construction or play throws, the error is only logged and the screen still shows
            // without sound. If construction failed, mediaPlayer stays uninitialized and its stop
            // in onDestroy throws into that method's catch.
            mediaPlayer = AudioPlayer(this)
            mediaPlayer.play()
        } catch (ex: Exception) {
            AppLogger.logException(tag, "enableMedia() :: exception ", ex)
        }
    }

    private fun subscribeToPushMessages(): Disposable {
        // Receives every PushMessageModel posted on the event bus. The returned Disposable is kept
        // so onDestroy can end delivery.
        return EventBus.eventsOfType(PushMessageModel::class.java)
            .subscribe { this.fcmMessageListener(it) }
    }

    /**
     * Messages with a null model or null type are ignored, and only a type equal to the ENDED
     * status string closes the screen; no status is sent back in that case.
     */
    private fun fcmMessageListener(model: PushMessageModel?) {

        if (model == null) {
            return
        }
        if (model.type == null) {
            return
        }
        AppLogger.logDebug(tag, "fcmMessageListener()")
        if (model.type == CallStatus.ENDED.toString()) {
            finish()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back)
            actionBar.title = ""
        }
    }

    /**
     * The empty body keeps the back button from dismissing the incoming call.
     */
    override fun onBackPressed() {
    }

    private fun setupClickListeners() {
        // Sends a "call_reject" analytics event with callId as "from" and the stored first name as
        // "to", then the REJECTED status. The "Call rejected" line is written before takeLogFile,
        // so it is in the file passed to uploadLog.
        binding.header.rejectButton.setOnClickListener { v: View ->
            AppLogger.logDebug(tag, "setupUI() :: end button : sending rejected status")
            val params: MutableMap<String, String> =
                java.util.LinkedHashMap()
            params["from"] = callId!!
            params["to"] = preferences!!.getString(
                AppConfig.accessors.userFirstNameKey, ""
            )!!
            params["action"] = "call_reject"
            AnalyticsLogger.sendAnalyticsEvent(
                this,
                params
            )
            sendCallStatus(CallStatus.REJECTED.toString())
            AppLogger.writeToFile(tag, "Call rejected")
            uploadLog(AppLogger.takeLogFile())
            finish()
        }

        // ACCEPTED is sent before anything else. The analytics event also carries the user's
        // language. CallActivity gets the same model with the is-caller flag false, and this
        // screen finishes without uploading its log.
        binding.header.acceptButton.setOnClickListener { v: View? ->
            sendCallStatus(CallStatus.ACCEPTED.toString())
            val pp: MutableMap<String, String> = java.util.LinkedHashMap()
            pp["from"] = callId!!
            pp["to"] = preferences!!.getString(AppConfig.accessors.userFirstNameKey, "")!!
            pp["action"] = "call_accept"
            pp["to_language"] = LanguageManager.getUserLanguage(preferences)
            AnalyticsLogger.sendAnalyticsEvent(
                this,
                pp
            )
            AppLogger.writeToFile(tag, "Call accepted")
            AppLogger.logDebug(
                tag,
                "setupUI() :: accept : subscribing to queue : " + callModel?.queue
            )
            val i = Intent(this, CallActivity::class.java)
            i.putExtra("fcm_messaging_model", callModel)
            i.putExtra(AppConfig().getIsCallerKey(), false)
            startActivity(i)
            finish()
        }
    }

    /**
     * Copies caller, queue and call list from the model plus callId into the request, marks it as
     * a CALL, and passes it to the request-taking overload.
     */
    fun sendCallStatus(callStatus: String) {
        val apiRequest = CallStatusRequest()
        apiRequest.setCaller(callModel?.caller)
        apiRequest.setCallId(callId)
        apiRequest.setStatus(callStatus)
        apiRequest.setCallType(CallType.CALL.toString())
        apiRequest.setQueue(callModel?.queue)
        apiRequest.setToCallList(callModel?.toCallList)
        sendCallStatus(apiRequest)
    }

    /**
     * Everything runs in one try, so a throw in an earlier step skips the later ones and is only
     * logged.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            handler?.removeCallbacks(timeoutRunnable)
            subscription?.dispose()
            mediaPlayer.stop()
        } catch (ex: Exception) {
            AppLogger.logException(tag, "onDestroy() :: exception : ", ex)
        }
    }
}
