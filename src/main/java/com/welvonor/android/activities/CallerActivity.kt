/*
 * Runs the outgoing-call waiting screen. It shows the callee taken from the launch intent,
 * announces the call with a CALLING status request, and then waits for one of four outcomes. An
 * accept push hands over to CallActivity. A reject push closes the screen. A one-minute handler
 * callback sends MISSED. The end button or up arrow sends ENDED. Rejection, timeout and the
 * caller's own hang-up all close through exitActivity, which uploads the per-call log file that
 * initialize starts. The binding must be inflated before initialize runs, and initialize must set
 * preferences and contact before onResume reads them.
 */
package com.welvonor.android.activities

import io.reactivex.rxjava3.disposables.Disposable
import app.analytics.AnalyticsLogger
import app.databinding.ImageButtonBinding
import app.language.LanguageManager
import app.support.AppConfig
import app.support.AppInfo
import app.support.AppLogger
import app.support.DateTimeUtils
import app.support.EventBus
import app.support.IntentCompat
import app.support.InitialsUtils
import app.support.JsonHelper
import app.support.PreferencesStore
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.welvonor.android.R
import com.welvonor.android.apiRequests.CallStatusRequest
import com.welvonor.android.application.WelvonorApplication
import com.welvonor.android.database.Contacts
import com.welvonor.android.fcm.FCMCallMessagingModel
import com.welvonor.android.fcm.PushMessageModel
import com.welvonor.android.models.enums.CallStatus
import com.welvonor.android.models.enums.CallType
import java.util.LinkedHashMap

@Suppress("DEPRECATION")
class CallerActivity : WelvonorBaseActivity() {
    /**
     * Assigned in initialize and kept as a field so that onDestroy can remove the same instance
     * from handler.
     */
    lateinit var timeoutRunnable: Runnable
    val tag: String = "CallerActivity"
    private lateinit var binding: ImageButtonBinding
    private var handler: Handler? = null
    private lateinit var preferences: SharedPreferences
    private var calleeEmail: String? = null
    private var contact: Contacts? = null
    /**
     * Holds the push subscription. Null means registerFcmListener has not run yet, which is how
     * onResume subscribes only once.
     */
    private var disposable: Disposable? = null
    private var callId: String? = null
    /**
     * Set after the first call_attempt event, so later resumes of this instance do not report the
     * attempt again.
     */
    private var analyticsSent: Boolean = false

    // Reacts to the callee accepting or rejecting the call
    private fun registerFcmListener() {
        val events = EventBus.eventsOfType(PushMessageModel::class.java)
        disposable = events.subscribe { pushMessageModel: PushMessageModel? ->
            if (pushMessageModel != null) {
                AppLogger.logDebug(
                    tag,
                    "fcmMessageListener()"
                )
                // The type is compared with the enum's string form. Any other type, including
                // CALLING or MISSED, is ignored.
                if (pushMessageModel.type.equals(CallStatus.ACCEPTED.toString())) {
                    AppLogger.logDebug(
                        tag,
                        "fcmMessageListener() :: accepted"
                    )
                    AppLogger.writeToFile(tag, "Callee accepted the call")
                    // The message body is parsed into the call model and forwarded so CallActivity
                    // can join the same call.
                    val fcmMessagingModel = JsonHelper().fromJson(
                        pushMessageModel.message!!,
                        FCMCallMessagingModel::class.java
                    )
                    val callActivityIntent =
                        Intent(WelvonorApplication.instance, CallActivity::class.java)
                    // The intent is started from the application context rather than this
                    // activity, which is why NEW_TASK is added.
                    callActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    callActivityIntent.putExtra("fcm_messaging_model", fcmMessagingModel)
                    callActivityIntent.putExtra(AppConfig().isCallerKey, true)
                    WelvonorApplication.instance.startActivity(callActivityIntent)
                    // This path finishes without exitActivity, so the call log is not uploaded
                    // here.
                    finish()
                } else if (pushMessageModel.type.equals(CallStatus.REJECTED.toString())) {
                    AppLogger.writeToFile(tag, "Callee rejected the call")
                    AppLogger.logDebug(tag, "fcmMessageListener() :: rejected")
                    exitActivity()
                }
            }
        }
    }

    private fun setupActionBar() {
        setSupportActionBar(binding.toolbar)
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayShowHomeEnabled(true)
            supportActionBar.setHomeAsUpIndicator(2131230983)
            supportActionBar.setTitle("")
        }
    }

    private fun setupContactViews() {
        AppLogger.logDebug(
            tag,
            "setupUI() :: init"
        )
        // When name is null, the text is a space followed by the nickname, or just a space if the
        // nickname is null too.
        binding.header.nameText.text = if (contact?.name != null) contact?.name else " " + if (contact?.nickName != null) contact?.nickName else ""
        binding.header.emailText.text =
            if (contact?.email != null) contact?.email else ""
        binding.header.statusText.text = getString(R.string.connecting_)
        binding.header.emailText.textSize = 22f
        binding.header.statusText.textSize = 19f
        binding.header.statusText.setTextColor(ContextCompat.getColor(this, R.color.colorGrey))
        binding.header.initialsText.text =
            InitialsUtils.Companion.computeInitials(contact?.name, contact?.nickName)
    }

    /**
     * Uploads the file that startFileLogging began in initialize, then closes the screen.
     */
    private fun exitActivity() {
        uploadLog(AppLogger.takeLogFile())
        finish()
    }

    /**
     * Builds one status message from the signed-in user's stored profile and the callee. Missing
     * preference values become empty strings, and callId is sent as it stands, including null.
     */
    fun sendCallRequest(callStatus: String) {
        AppLogger.logDebug(
            tag,
            "sendCallRequestToCallee() :: sending call request to the callee"
        )
        val callRequest = CallStatusRequest()
        callRequest.caller =
            preferences.getString(AppConfig.accessors.userEmailKey, "")
        callRequest.name =
            preferences.getString(AppConfig.accessors.userFirstNameKey, "")
        callRequest.nickName =
            preferences.getString(AppConfig.accessors.userLastNameKey, "")
        callRequest.callId = callId
        // Epoch milliseconds at the moment of sending, so each status carries its own time.
        callRequest.callTimeStampUTC = java.lang.System.currentTimeMillis()
        callRequest.deviceId =
            preferences.getString(AppConfig.accessors.deviceIdKey, "")
        callRequest.status = callStatus
        callRequest.toCallList = calleeEmail
        // Joins caller and callee with an underscore; for example, u1 and u2 give u1_u2.
        callRequest.queue = callRequest.caller + "_" + calleeEmail
        callRequest.callType = CallType.CALL.toString()
        sendCallStatus(callRequest)
    }

    fun initialize() {
        AppLogger.logDebug(
            tag,
            "init()"
        )
        preferences = PreferencesStore.getPreferences()
        contact = IntentCompat.getSerializableExtra(
            intent, AppConfig().callContactModelKey, Contacts::class.java
        )
        if (contact != null) {
            calleeEmail = contact?.email
        }
        // The file name embeds the callee email and the current time, so each call attempt logs to
        // its own file. The name is stored in preferences and read back for startFileLogging.
        PreferencesStore.put(
            preferences, AppConfig().fileNameKey, "call_" + contact!!.email + "_" + DateTimeUtils.Companion
                .formatNow()
        )
        AppLogger.startFileLogging(
            preferences.getString(
                AppConfig()
                    .fileNameKey, ""
            ) as String
        )
        AppLogger.writeToFile(
            tag, "App version : " + AppInfo.getAppVersion(
                this
            )
        )
        AppLogger.writeToFile(
            tag, "Called to " + calleeEmail
        )
        AppLogger.writeToFile(
            tag,
            "Start time " + DateTimeUtils.Companion.formatNow()
        )
        // Bound to the main looper, so the timeout runs on the UI thread, where updating and
        // finishing the activity is allowed.
        handler = Handler(Looper.getMainLooper())
        setupContactViews()
        // Gives up on the call if the callee has not answered within a minute
        timeoutRunnable = Runnable {
            AppLogger.writeToFile(
                tag, "Call missed, callee did not accept"
            )
            sendCallRequest(CallStatus.MISSED.toString())
            exitActivity()
        }
        // 60000 ms is 60 seconds from this point. The timeout is armed before CALLING is sent, so
        // a slow send cannot leave the screen waiting forever.
        handler!!.postDelayed(timeoutRunnable, 60000)
        sendCallRequest(CallStatus.CALLING.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated before initialize because setupContactViews writes into this binding.
        binding = ImageButtonBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        initialize()
        // Runs after initialize; it only needs the binding, not the contact.
        setupActionBar()
    }

    override fun onDestroy() {
        // Removing the pending timeout and disposing the subscription stop a late timer or push
        // event from acting on a destroyed screen. Exceptions here are logged, not rethrown.
        try {
            super.onDestroy()
            handler?.removeCallbacks(timeoutRunnable)
            disposable?.dispose()
        } catch (e: Exception) {
            AppLogger.logException(
                tag,
                "onDestroy() :: exception : ",
                e
            )
        }
    }

    /**
     * Takes a View so a layout can bind it as a click handler. It records call_missed in analytics
     * even though the caller hung up, then sends ENDED.
     */
    fun onEndButtonClickBeforeCallStart(view: View) {
        AppLogger.writeToFile(tag, "Call ended by the caller before it was accepted")
        val attributes: MutableMap<String, String> = LinkedHashMap()
        val email = preferences.getString(
            AppConfig.accessors.userEmailKey, ""
        ) as String
        attributes["from"] = email
        attributes["to"] = calleeEmail!!
        attributes["action"] = "call_missed"
        AnalyticsLogger.sendAnalyticsEvent(this, attributes)
        sendCallRequest(CallStatus.ENDED.toString())
        exitActivity()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow is handled like the end button but sends no analytics event. The item is
        // still passed on to super.
        if (item.itemId == android.R.id.home) {
            AppLogger.writeToFile(tag, "Call ended by the caller before it was accepted")
            sendCallRequest(CallStatus.ENDED.toString())
            exitActivity()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The push subscription lives from the first onResume until onDestroy, so accept and
        // reject events that arrive while the screen is paused are still handled.
        if (disposable == null) registerFcmListener()
        // The check keeps the attempt event to one per activity instance, even though onResume can
        // run many times.
        if (!analyticsSent) {
            val attributes: MutableMap<String, String> = LinkedHashMap()
            val email = preferences.getString(
                AppConfig.accessors.userEmailKey, ""
            ) as String
            attributes["from"] = email
            attributes["to"] = contact?.email!!
            attributes["action"] = "call_attempt"
            // Adds the caller's language setting from the same preferences, alongside the
            // addresses.
            attributes["from_language"] = LanguageManager.getUserLanguage(
                preferences
            )
            AnalyticsLogger.sendAnalyticsEvent(this, attributes)
            analyticsSent = true
        }
    }
}
