/*
 * Drives a join-or-present form: three text inputs, a button-enable rule, a language bottom sheet
 * and two network-backed launch paths. Text watchers on every input funnel into
 * scheduleButtonUpdate, which enables the join and submit buttons from the current input lengths.
 * The join button either fetches a presentation as an attendee or builds a local model and opens
 * the attend call screen directly, while the submit button always fetches as a presenter. The
 * chosen language lives in shared preferences; populateFromPrefs copies it into the languageCode
 * field, which both launch paths use as a fallback. onCreate must inflate the binding, then run
 * Initial, then setupViews, because later steps read prefs, behavior and the binding.
 */
package com.welvonor.android.activities

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.LanguageFormBinding
import app.language.LanguageManager
import app.language.PresentationCache
import app.network.ApiServiceFactory
import app.network.BackendApi
import app.support.AppConfig
import app.support.AppInfo
import app.support.AppLogger
import app.support.PreferencesStore
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welvonor.android.R
import com.welvonor.android.apiResponses.PresentationResponse
import com.welvonor.android.database.PresentationModel
import java.util.regex.Pattern
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PresentAppDashboardActivity : WelvonorBaseActivity() {
    private val logTag = PresentAppDashboardActivity::class.java.name

    private lateinit var binding: LanguageFormBinding
    private lateinit var joinButton: Button
    private lateinit var prefs: SharedPreferences
    private lateinit var behavior: BottomSheetBehavior<ConstraintLayout>
    /**
     * Cached presenter language code, refreshed by populateFromPrefs; used when a fetched model
     * has an empty languageCode and when launchAttendCall builds a model locally.
     */
    private var languageCode = ""
    private val handler = Handler(Looper.getMainLooper())

    // Updates the button states on the main thread
    private fun scheduleButtonUpdate() {
        // Posting defers the check until the current text-change dispatch has finished, so every
        // watcher sees the settled text of all three inputs.
        handler.post {
            val name = binding.secondInput.text
            val key  = binding.thirdInput.text
            val pres = binding.firstInput.text

            // thirdInput must be exactly 9 characters, the full letters-dash-digits form such as
            // "ABCD-1234", or both buttons are disabled. Example: "ABCD-1234" with secondInput
            // empty enables firstButton and disables thirdButton, since an empty length falls
            // outside 6..20.
            when {
                key.length == 9 && name.isEmpty() -> {
                    binding.firstButton.isEnabled = true
                    binding.thirdButton.isEnabled =  name.length in 6..20
                }
                // secondInput filled but firstInput empty blocks joining, because the join path
                // would then skip the fetch.
                key.length == 9 && name.isNotEmpty() && pres.isEmpty() -> {
                    binding.firstButton.isEnabled = false
                    binding.thirdButton.isEnabled =  name.length in 6..20
                }
                key.length == 9 && name.isNotEmpty() && pres.isNotEmpty() -> {
                    binding.firstButton.isEnabled = true
                    binding.thirdButton.isEnabled =  name.length in 6..20
                }
                else -> {
                    binding.firstButton.isEnabled = false
                    binding.thirdButton.isEnabled =  false
                }
            }
        }
    }

    private fun setupListeners() {
            binding.languageSelector.setOnCloseClickListener { hideBottomSheet() }

            setupExpandClick()
            setupJoinButtonClick()

            // Access-code formatting watcher (regex)
            binding.thirdInput.addTextChangedListener(
                AccessCodeWatcher(binding.thirdInput) { scheduleButtonUpdate() }
            )

            setupAttendeeWatcher()
            setupNameWatcher()
            setupSubmitClick()

            binding.fourthButton.setOnClickListener { checkRealmAndNavigate() }
    }

    /**
     * Reads the stored presenter language and shows its display name on fourthLabel, then mirrors
     * the code into languageCode so later launches see the same value.
     */
    private fun populateFromPrefs() {
        val speaker = LanguageManager.getPresenterLanguage(prefs)
        val speakerName  = LanguageManager.getLanguageName(speaker)
        val speakerLabel = formatDisplayName(speakerName)

        binding.fourthLabel.text = speakerLabel
        languageCode = speaker
        binding.languageSelector.setSpeakerOnly(true)
    }

    // Configuration change checker portrait landscape
    private fun applyLayoutMargins() {
        val sectionParams  = binding.thirdContainer.layoutParams  as ConstraintLayout.LayoutParams
        val containerParams = binding.secondContainer.layoutParams as ConstraintLayout.LayoutParams
        // params is the same object as sectionParams, so writes through either name change
        // thirdContainer.
        val params         = sectionParams

        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        // Landscape adds 30dp of top and bottom margin around thirdContainer and 30dp of top
        // margin on secondContainer; portrait resets all three to 0.
        if (isLandscape) {
            params.topMargin    = AppInfo.instance.dpToPx(this, 30)
            params.bottomMargin = AppInfo.instance.dpToPx(this, 30)
            containerParams.topMargin   = AppInfo.instance.dpToPx(this, 30)
        } else {
            containerParams.topMargin   = AppInfo.instance.dpToPx(this, 0)
            sectionParams.topMargin    = AppInfo.instance.dpToPx(this, 0)
            sectionParams.bottomMargin = AppInfo.instance.dpToPx(this, 0)
        }
        params.leftMargin  = 0
        params.rightMargin = 0
        binding.thirdContainer.layoutParams = params
    }

    // Loads the presentation and opens the presenter or attendee screen
    private fun fetchPresentation(
        presentationId: String,
        accessKey: String,
        presenterName: String,
        presenter: Boolean
    ) {
        // A new Retrofit service is built on every call; the request is enqueued, so both
        // callbacks run later and the progress bar stays visible until one of them hides it.
        val api = ApiServiceFactory.createGatewayRetrofit()
            .create(BackendApi::class.java)
        val call = api.getPresentationByCode(presentationId, accessKey)

        AppLogger.instance.logDebug(logTag, call.request().toString())

        call.enqueue(object : Callback<PresentationResponse> {
            override fun onFailure(call: Call<PresentationResponse>, t: Throwable) {
                AppLogger.instance.logDebug(logTag, "Failed to get response from server")
                showShortSnackbar(getString(R.string.error_connecting))
                binding.progressBar.visibility = View.GONE
                call.cancel()
            }

            override fun onResponse(
                call: Call<PresentationResponse>,
                response: Response<PresentationResponse>
            ) {
                // A null body covers any response without a parsed payload. In that case a
                // presenter gets handleError, while an attendee falls back to launchAttendCall
                // with the same identifiers.
                val body = response.body()
                if (body != null) {
                    val model = body.toPresentation()
                    PresentationCache.instance.upsertPresentation(model)
                    // An empty languageCode from the server is replaced with the locally selected
                    // language before the model goes to the next screen.
                    if (model.languageCode.isEmpty()) {
                        model.languageCode = languageCode
                    }
                    if (presenter) {
                        val intent = Intent(
                            this@PresentAppDashboardActivity,
                            PresentAppPresentDetailsActivity::class.java
                        )
                        intent.putExtra("presentation", model)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        startActivity(intent)
                    } else {
                        val intent = Intent(
                            this@PresentAppDashboardActivity,
                            PresentationCallActivity::class.java
                        )
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        // The attendee screen gets the id and name under AppConfig keys as well as
                        // the whole model and the typed attendee name.
                        intent.putExtra(AppConfig().presentationIdKey,   model.presentationID)
                        intent.putExtra(AppConfig().presentationNameKey, model.presentationName)
                        intent.putExtra("presentation", model)
                        intent.putExtra("attendee_name", presenterName)
                        startActivity(intent)
                    }
                    binding.progressBar.visibility = View.GONE
                } else {
                    if (presenter) handleError(response)
                    else launchAttendCall(presentationId, accessKey, presenterName)
                    binding.progressBar.visibility = View.GONE
                    call.cancel()
                }
            }
        })
    }

    //  Setup data
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_baseline_settings_24)
            title = ""
        }
    }

    private fun setupBottomSheet() {
        behavior = BottomSheetBehavior.from(binding.languageSelector)
        // With a peek height of 0 and the hidden state, the sheet is fully off screen until
        // setupExpandClick expands it.
        behavior.peekHeight = 0
        behavior.isHideable = true
        behavior.state      = BottomSheetBehavior.STATE_HIDDEN

        binding.languageSelector.setOnLanguageSelectListener { lang ->
            LanguageManager.setPresenterLanguage(prefs, lang.id)
            LanguageManager.setAttendeeLanguage(prefs, lang.id)
            populateFromPrefs()
            hideBottomSheet()
        }
    }

    private fun setupViews() {

        setupRegisterClick()
        applyLayoutMargins()
        setupListeners()
        populateFromPrefs()
        // The callback posts to the main looper, so populateFromPrefs touches the views on the UI
        // thread whichever thread invokes it.
        LanguageManager.registerRemoteLoadCallback {
            android.os.Handler(android.os.Looper.getMainLooper())
                .post { populateFromPrefs() }
        }
    }

    // ── AppLifecycle ─────────────────────────────────────────────────────
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyLayoutMargins()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LanguageFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Initial must run before setupViews: it assigns prefs and behavior, which
        // populateFromPrefs, the listeners and hideBottomSheet rely on.
        Initial()
        setupViews()
        checkForMOTD()
    }

    private fun Initial() {
        prefs = PreferencesStore.getPreferences()
        joinButton = binding.firstButton
        setupBottomSheet()
        // Restores the last name saved by either button click into firstInput.
        val name = prefs.getString("user_name", "")
        if (name != null) { binding.firstInput.setText(name) }
        setupToolbar()
    }

    fun hideBottomSheet() {
        // isHideable is set again before hiding, so the STATE_HIDDEN request is accepted even if
        // it was turned off elsewhere.
        behavior.isHideable = true
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun onResume() {
        super.onResume()
        populateFromPrefs()
        binding.progressBar.visibility = View.GONE
        // Clearing secondInput on every resume fires its watcher, so the buttons are re-evaluated
        // with an empty key.
        binding.secondInput.setText("")
    }
    override fun onDestroy() {
        super.onDestroy()
        binding.progressBar.visibility =View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_settings, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.toolbar_settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
        // Settings is opened from a new task, and super still runs for every item, including the
        // home/up button.
        return super.onOptionsItemSelected(item)
    }

    //  Event wiring
    private fun setupExpandClick() {
        binding.fourthLabel.setOnClickListener {
            // The sheet opens with the stored presenter language preselected.
            val cur = LanguageManager.getPresenterLanguage(prefs)
            binding.languageSelector.setSelectedLanguage(cur)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun setupJoinButtonClick() {
        binding.firstButton.setOnClickListener {
            val attendance = binding.thirdInput.text.toString()
            val presentation  = binding.secondInput.text.toString()
            val name      = binding.firstInput.text.toString()
            // The name is saved before validation, so it persists even when the click is rejected
            // for a missing access code.
            PreferencesStore.put(prefs, "user_name", name)

            if (attendance.isEmpty()) {
                showShortSnackbar(getString(R.string.please_enter_access_code))
                return@setOnClickListener
            }
            binding.progressBar.visibility = View.VISIBLE
            // Only when both secondInput and a name are present does the join go through the
            // server; otherwise launchAttendCall opens the call screen with whatever was typed,
            // possibly an empty key.
            if (presentation.isNotEmpty() && name.isNotEmpty()) {
                fetchPresentation(attendance, presentation, name, presenter = false)
            } else {
                launchAttendCall(attendance, presentation, name)
            }
        }
    }

    private fun setupSubmitClick() {
        binding.thirdButton.setOnClickListener {
            // Unlike join, submit requires both thirdInput and secondInput and always fetches with
            // presenter = true.
            PreferencesStore.put(prefs, "user_name", binding.firstInput.text.toString())
            val creator  = binding.thirdInput.text.toString()
            val presentationKey   = binding.secondInput.text.toString()
            val name     = binding.firstInput.text.toString()

            if (creator.isEmpty() || presentationKey.isEmpty()) {
                showShortSnackbar(getString(R.string.please_enter_access_code))
                return@setOnClickListener
            }
            binding.progressBar.visibility = View.VISIBLE
            fetchPresentation(creator, presentationKey, name, presenter = true)
        }
    }

    private fun setupRegisterClick() {
        binding.secondButton.setOnClickListener {
            // setDefaultSsoProvider runs before the authorization screen starts; the "register"
            // extra marks this launch as registration.
            setDefaultSsoProvider()
            val intent = Intent(this, AppAuthAuthorizationActivity::class.java)
            intent.putExtra("register", true)
            startActivity(intent)
        }
    }

    private fun setupNameWatcher() {
        binding.secondInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?)  { scheduleButtonUpdate() }
            override fun beforeTextChanged(s: CharSequence?, i: Int, c: Int, a: Int) {}
            override fun onTextChanged(s: CharSequence?, i: Int, b: Int, c: Int) {}
        })
    }

    private fun setupAttendeeWatcher() {
        binding.firstInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?)  { scheduleButtonUpdate() }
            override fun beforeTextChanged(s: CharSequence?, i: Int, c: Int, a: Int) {}
            override fun onTextChanged(s: CharSequence?, i: Int, b: Int, c: Int) {}
        })
    }

    private fun launchAttendCall(code: String, name: String, attendeeName: String) {
        // Builds the model locally without a network call: code becomes presentationID, name
        // becomes accessKey, attendeeName becomes presenterName, and the language comes from the
        // cached field.
        val model = PresentationModel().apply {
            this.presentationID = code
            this.languageCode               = this@PresentAppDashboardActivity.languageCode
            this.accessKey                  = name
            this.presenterName      = attendeeName
        }
        val intent = Intent(this, AttendCallActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("presentation",   model)
        intent.putExtra("attendee_name",  attendeeName)
        startActivity(intent)
    }

    // Access code formatting watcher use REGEX to validate code
    private inner class AccessCodeWatcher(
        private val view: EditText,
        private val updateButtons: () -> Unit
    ) : TextWatcher {
        /**
         * Accepts up to four uppercase letters optionally followed by a dash and up to four
         * digits, so "ABCD-1234" (9 characters) is the longest text that matches.
         */
        private val codePattern = Pattern.compile(
            "[A-Z]{0,4}(?:-\\d{0,4})?"
        )

        override fun afterTextChanged(s: Editable?) {
            // Empty or null text only refreshes the buttons; nothing is rewritten.
            if (s.isNullOrEmpty()) { updateButtons(); return }
            val text = s.toString()
            if (!codePattern.matcher(text).matches()) {
                val newText   = StringBuilder()
                var digitCount = 0
                var dashed = false
                var extraOnFront = 0

                // Rebuilds the text one character at a time. Letters are kept only before the dash
                // and only while fewer than four are stored. A second dash is dropped. Each digit
                // goes through Character.digit and forDigit, which turns any Unicode digit into
                // its ASCII form.
                for (c in text) {
                    if (isLetter(c)) {
                        if (!dashed && newText.length <= 3) {
                            newText.append(c.uppercaseChar())
                        }
                    } else if (c == '-') {
                        if (!dashed) {
                            dashed = true
                            newText.append(c)
                        }
                    } else if (c.isDigit()) {
                        if (!dashed) {
                            // The first digit before any dash gets a dash inserted ahead of it, so
                            // the cursor must shift one place right. Example: "ABCD1" becomes
                            // "ABCD-1", with letters passing isLetter.
                            newText.append('-').append(Character.forDigit(Character.digit(c, 10), 10))
                            extraOnFront = 1
                            dashed = true
                            digitCount = 1
                        } else if (digitCount <= 3) {
                            newText.append(Character.forDigit(Character.digit(c, 10), 10))
                            digitCount++
                        }
                    }
                }

                // setText fires this watcher again. Text built from A–Z letters and digits matches
                // the pattern, so that second pass only refreshes the buttons.
                val oldSel = view.selectionStart
                view.setText(newText.toString())
                // The old cursor position plus any inserted dash is clamped to the new length,
                // because characters may have been dropped.
                view.setSelection(
                    minOf(oldSel + extraOnFront, newText.length)
                )
            }
            updateButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

}
