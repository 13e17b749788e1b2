/*
 * Shows one call's transcript as a scrolling column of chat bubbles and lets the user email it.
 * onCreate inflates the binding and calls initialize to read the intent extras and preferences. It
 * then sets up the toolbar and starts loadCallMessages, which shows the progress bar and fetches
 * an ID token. The token and the stored login go to readMessagesFromServer, which parses the
 * response first as a Transcript and then as a plain message list. displayMessages turns each
 * resulting message into a TextView in contentLayout. The parsed Transcript is kept in a field so
 * the email dialog's primary action can send it.
 */
package com.welvonor.android.activities

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AlignmentSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welvonor.android.R
import com.welvonor.android.apiRequests.CallMessageRequest
import com.welvonor.android.application.WelvonorApplication
import com.welvonor.android.database.MessageModel
import com.welvonor.android.transcript.Transcript
import com.welvonor.android.transcript.TranscriptSender
import app.speech.AuthorizedActivity
import app.databinding.ScrollProgressBinding
import app.dialog.TimeoutDialog
import app.network.ApiServiceFactory
import app.network.BackendApi
import app.analytics.AnalyticsLogger
import app.support.AppConfig
import app.support.AppInfo
import app.support.AppLogger
import app.support.DateTimeUtils
import app.support.JsonHelper
import app.support.PreferencesStore
import app.dialog.callback.SaveDialogListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements SaveDialogListener so the TimeoutDialog opened from the email menu item reports its
 * buttons back through onPrimaryAction, onSecondaryAction and onDismiss.
 */
class CallMessagingDetailActivity : AuthorizedActivity(), SaveDialogListener {
    private val tag = CallMessagingDetailActivity::class.java.simpleName
    private var callKey: String? = null
    /**
     * Path value for getTranscriptContent; it stays empty until initialize copies it from the
     * intent.
     */
    private var callId = ""
    /**
     * Filled from the intent in initialize, which onCreate runs before setupActionBar reads it as
     * the toolbar title.
     */
    private var title: String? = null
    private var preferences: SharedPreferences? = null
    /**
     * Set only when the response parses as a new-style Transcript; onPrimaryAction reads it when
     * the user chooses to email.
     */
    private var transcript: Transcript? = null
    /**
     * Assigned in initialize, so showProgress or hideProgress called before initialize would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var progressView: ProgressBar
    private var openedFromNotification = false
    private lateinit var binding: ScrollProgressBinding

    /**
     * A null timestamp yields an empty string, so the spans in displayMessages then cover the
     * range 0 to 0.
     */
    private fun formatTimeStamp(date: Long?): String {
        return if (date == null) "" else DateTimeUtils.Companion.formatMillisAsDateTime(date)
    }

    /**
     * Fixed LEFT and RIGHT gravity keeps incoming bubbles on the left and the user's own on the
     * right whatever the layout direction, hence the RTL lint suppression.
     */
    @SuppressLint("RtlHardcoded")
    private fun displayMessages(messages: List<MessageModel>?) {
        // A null list draws nothing and also skips the scroll to the bottom.
        if (messages == null) return
        AppLogger.instance.logDebug(tag, "processMessages() :: processing messages")
        for (message in messages) {
            val t: String
            val ss: SpannableString
            // isSource is nullable, and only an explicit true counts as the user's own message;
            // null or false is drawn as an incoming bubble.
            if (message.isSource != true) {
                val tv = TextView(this)
                tv.textSize = 16f
                tv.setBackgroundResource(R.drawable.in_message_background)
                tv.setTextColor(ContextCompat.getColor(WelvonorApplication.instance, R.color.text_color_default))
                val p = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // Margins of 10 left and 50 right keep incoming bubbles off the right edge; the
                // user's bubbles mirror this with 50 and 10.
                p.setMargins(10, 0, 50, 10)
                p.gravity = Gravity.LEFT
                tv.layoutParams = p
                binding.contentLayout.addView(tv)
                // Incoming bubbles show the translated text, while the user's bubbles show the
                // original text.
                tv.text = message.transText
                t = formatTimeStamp(message.timeStamp)
                ss = SpannableString(t)
                // The timestamp is drawn at half the 16sp text size, aligned to the opposite edge
                // and tinted with the title color.
                ss.setSpan(RelativeSizeSpan(0.5f), 0, t.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                ss.setSpan(
                    AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
                    0,
                    t.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                ss.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.title_text_color, null)),
                    0,
                    t.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The newline puts the timestamp on its own line below the message text.
                tv.append("\n")
                tv.append(ss)
            } else {
                val tv = TextView(this)
                tv.textSize = 16f
                tv.setBackgroundResource(R.drawable.out_message_background)
                tv.setTextColor(ContextCompat.getColor(WelvonorApplication.instance, R.color.text_color_default))
                val p = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                p.setMargins(50, 0, 10, 10)
                p.gravity = Gravity.RIGHT
                tv.layoutParams = p
                binding.contentLayout.addView(tv)
                tv.text = message.text
                t = formatTimeStamp(message.timeStamp)
                ss = SpannableString(t)
                ss.setSpan(RelativeSizeSpan(0.5f), 0, t.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                ss.setSpan(
                    AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
                    0,
                    t.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                ss.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.title_text_color, null)),
                    0,
                    t.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tv.append("\n")
                tv.append(ss)
            }
        }
        // Scrolling runs once, after every bubble has been added, so the last message is in view.
        val scrollView = binding.scrollView
        scrollToBottom(scrollView)
    }

    /**
     * The suppression covers the cast of the fromJsonList result to List<MessageModel>.
     */
    @Suppress("UNCHECKED_CAST")
    private fun readMessagesFromServer(token: String, login: String) {
        // A new authenticated client is built for each load from the freshly requested token.
        val call = ApiServiceFactory.createAuthenticatedRetrofit(token)
            .create(BackendApi::class.java)
            .getTranscriptContent(callId)
        AppLogger.instance.logDebug(tag, "readMessagesFromServer() ::  call request : ${call.request()}")
        call.enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                AppLogger.instance.logDebug(tag, "readMessagesFromServer() :: Failed to get response from server")
                call.cancel()
                hideProgress()
                showDialog(this@CallMessagingDetailActivity, getString(R.string.error_loading_messages))
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // When handleUnauthorized returns false, the callback ends here without parsing
                // the body.
                if (!handleUnauthorized(this@CallMessagingDetailActivity, response.code())) {
                    return
                }
                val responseBody = response.body()
                if (responseBody != null) {
                    try {
                        // Do basic parsing on the response to get the call ID,
                        // then do full parsing on transcript content

                        val requestJson = JsonHelper.create().toJson(responseBody)
                        // A top-level JSON array carries no call ID, so an empty
                        // CallMessageRequest is used and its callID keeps its default value.
                        val callMessageRequest: CallMessageRequest =
                            if (responseBody is List<*>) CallMessageRequest() else JsonHelper.create().fromJson(requestJson, CallMessageRequest::class.java)

                        var newMessages: List<MessageModel>? = null
                        try {
                            // If deserialize throws, the catch below sets newMessages to null,
                            // which triggers the old-style list parse.
                            val contentTrans = Transcript.Companion.deserialize(requestJson)
                            transcript = contentTrans
                            AppLogger.instance.logDebug(
                                tag,
                                "readMessagesFromServer(): found new-style transcript"
                            )
                            val messages = ArrayList<MessageModel>()
                            // Stays empty when no participant's login matches the user, so
                            // utterances are then matched against an empty key.
                            var participantKey = ""
                            for (participant in contentTrans.participants) {
                                if (participant.login == login) {
                                    participantKey = participant.key ?: ""
                                    break
                                }
                            }
                            for (utterance in contentTrans.utterances) {
                                var message: MessageModel
                                // Utterances from the user's own participant key become source
                                // messages, with the original text in both fields and an empty
                                // language.
                                if (utterance.key == participantKey) {
                                    // take the message as is
                                    message = MessageModel()
                                    message.text = utterance.utterance.text
                                    message.transText = utterance.utterance.text
                                    message.language = ""
                                    message.isSource = true
                                    message.timeStamp = DateTimeUtils.Companion.parseIso8601Millis(utterance.timestamp)
                                    messages.add(message)
                                } else {
                                    // Defaults to the original utterance, so with no translations
                                    // transText equals text; with two translations only the first
                                    // is used.
                                    var tran = utterance.utterance
                                    // use the first translation, if any
                                    for (translation in utterance.translations) {
                                        tran = translation
                                        break
                                    }
                                    message = MessageModel()
                                    message.text = utterance.utterance.text
                                    message.transText = tran.text
                                    message.language = tran.languageCode
                                    message.isSource = false
                                    message.timeStamp = DateTimeUtils.Companion.parseIso8601Millis(utterance.timestamp)
                                    messages.add(message)
                                }
                            }
                            // Any exception thrown while the list is being built also lands in the
                            // catch and falls back to the old-style parse.
                            newMessages = messages.toList()
                        }
                        catch (ex: Exception) {
                            newMessages = null
                        }
                        if (newMessages == null) {
                            try {
                                // MessageListTypeToken supplies the generic
                                // ArrayList<MessageModel> type, which Gson cannot infer from a
                                // class literal.
                                val type = MessageListTypeToken().type
                                newMessages = JsonHelper.create().fromJsonList<MessageModel>(
                                    requestJson,
                                    type!!
                                ) as List<MessageModel>
                                AppLogger.instance.logDebug(
                                    tag,
                                    "readMessagesFromServer(): found old-style transcript"
                                )
                            }
                            catch (ex: Exception) {
                                AppLogger.instance.logException(
                                    tag, "readMessagesFromServer(): found unknown-style transcript", ex)
                                // When both formats fail, the list becomes empty, so nothing is
                                // drawn but the progress bar is still hidden below.
                                newMessages =  emptyList()
                            }
                        }

                        if (newMessages != null) {
                            for (newMessage in newMessages) {
                                // Every message is stamped with the call ID from the request
                                // object, which is the default value for array responses.
                                newMessage.callID = callMessageRequest.callID
                            }
                            // An empty list skips displayMessages, so the view stays blank and is
                            // not scrolled.
                            if (newMessages.isNotEmpty()){
                                displayMessages(newMessages)
                            }
                        }
                    } catch (ex: Exception) {
                        AppLogger.instance.logException(
                            tag,
                            "readMessagesFromServer() :: Error processing response",
                            ex
                        )
                    }
                } else AppLogger.instance.logDebug(tag, "readMessagesFromServer() :: failed to send status")
                // Runs after a successful parse, after a caught processing error and after a null
                // body.
                hideProgress()
            }
        })
    }

    private fun startLoading() {
        loadCallMessages()
    }

    private fun loadCallMessages() {
        showProgress()
        val loginKey = AppConfig.userEmailKey
        // The !! relies on initialize having set preferences; a missing login entry gives an empty
        // string.
        val login = preferences!!.getString(loginKey, "") as String
        // The token arrives in a callback; a null token hides the progress bar, shows the loading
        // error dialog and skips the server request.
        AppInfo.instance.requestIdToken(authService) { token: String? ->
            if (token != null) {
                readMessagesFromServer(token, login)
            } else {
                hideProgress()
                val errorMessage = getString(R.string.error_loading_messages)
                showDialog(this, errorMessage)
                AppLogger.instance.logError(tag, "Authorization state manager did not return a token.")
            }
        }
    }

    /**
     * The activity is passed as the dialog's listener, so its buttons call back into
     * onPrimaryAction, onSecondaryAction and onDismiss.
     */
    private fun showSendDialog() {
        val showDialog = true
        TimeoutDialog(this, this, 0, showDialog, true, false, true)
            .show()
    }

    private fun setupActionBar() {
        AppLogger.instance.logDebug(tag, "setCustomActionbar()")
        setSupportActionBar(binding.toolbar)
        val actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setDisplayShowHomeEnabled(true)
            actionbar.title = title
            actionbar.setDisplayShowTitleEnabled(true)
        }
    }

    private fun showProgress() {
        progressView.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressView.visibility = View.GONE
    }

    private fun initialize() {
        AppLogger.instance.logDebug(tag, "init()")
        AnalyticsLogger.logScreenVisit(this, "call_transcript_screen")
        // Each of these three string extras must be present, because casting a null getStringExtra
        // result to String throws.
        callKey = intent.getStringExtra(AppConfig().callIdKey) as String
        title = intent.getStringExtra(AppConfig().calleeKey) as String
        openedFromNotification = intent.getBooleanExtra(AppConfig().isPresentorKey, false)
        callId = intent.getStringExtra(AppConfig().idKey) as String
        progressView = binding.progressBar
        preferences = PreferencesStore.getPreferences()
    }

    override fun onPrimaryAction() {
        // The local copy lets the PRESENTATION check smart-cast the field to non-null for the
        // TranscriptSender in that branch.
        val transcript = transcript

        // Presentation transcripts are emailed in both the "kirk" and "webvtt" formats. Every
        // other case, including a transcript that never loaded, goes to emailAsKirkFormat.
        if (transcript?.contentType == Transcript.ContentType.PRESENTATION) {
            val sender = TranscriptSender(transcript)
            sender.email(this, arrayOf("kirk", "webvtt"))
        } else {
            TranscriptSender(transcript).emailAsKirkFormat(this)
        }
    }

    /**
     * Declining only logs; nothing is sent.
     */
    override fun onSecondaryAction() {
        AppLogger.instance.logDebug(tag, "onDontSend")
    }

    /**
     * Dismissing the dialog only logs.
     */
    override fun onDismiss() {
        AppLogger.instance.logDebug(tag, "onCancel")
    }

    /**
     * The order matters: binding must exist before initialize reads progressBar, and title must be
     * set before setupActionBar. Loading starts last, once the progress view is in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.instance.logDebug(tag, "onCreate()")
        binding = ScrollProgressBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initialize()
        setupActionBar()
        startLoading()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.action_email, menu)
        return true
    }

    /**
     * The email item opens the send dialog, and Up finishes the activity; in both cases the item
     * is still passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.email_transcript -> showSendDialog()
        }
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Always returns true, so the menu is shown as inflated, with no items toggled.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }
}
