/*
 * Shows a form for creating or updating a presentation: title, presenter name, date, time,
 * duration, language, account, glossary, transcript-save mode, restriction and two keys. onCreate
 * builds the view, then initialize fills the fields either from a serialized PresentationModel in
 * the intent or from stored preferences and fresh random keys, and wires the spinners so each
 * selection writes a code into a field. The date, time and duration dialogs call back into
 * onDateSet, onTimeSet and onDurationSelected, which update the same fields. On save, buildRequest
 * checks the form and copies the fields into a PresentationRequest. An ID token is then fetched,
 * and a Retrofit call creates or updates the presentation, caches the result and closes the
 * screen.
 */
package com.welvonor.android.activities

import adapters.AlignedTextAdapter
import app.dialog.DurationPickerDialog
import app.databinding.SettingsFormBinding
import app.dialog.callback.PickerCallback
import app.language.AccountCache
import app.language.GlossaryCache
import app.language.LanguageManager
import app.language.PresentationCache
import app.network.ApiServiceFactory
import app.network.BackendApi
import app.support.AppConfig
import app.support.AppInfo
import app.support.AppLogger
import app.support.CodeUtils
import app.support.DateTimeUtils
import app.support.IntentCompat
import app.support.PreferencesStore
import app.speech.AuthorizedActivity
import app.analytics.AnalyticsLogger
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.ProgressBar
import android.widget.TimePicker

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welvonor.android.R
import com.welvonor.android.apiRequests.PresentationRequest
import com.welvonor.android.apiResponses.PresentationResponse
import com.welvonor.android.database.Accounts
import com.welvonor.android.database.Glossary
import com.welvonor.android.database.PresentationModel

class PresentationSetupActivity : AuthorizedActivity(), TimePickerDialog.OnTimeSetListener,
    PickerCallback, DatePickerDialog.OnDateSetListener {

    private lateinit var preferences: SharedPreferences
    /**
     * Holds the boolean extra stored under the new-presentation key. When false, initialize loads
     * an existing model; when true, it fills defaults, and the save button calls submitCreate.
     */
    private var isEditing: Boolean = false
    /**
     * Server id of the loaded model; updatePresentation sends it in the update call. It stays null
     * on the default-filled path.
     */
    private var presentationId: String? = null
    /**
     * Reference instant in milliseconds: the model's start, or the current time when defaults are
     * filled. buildRequest rejects any chosen start that is not later than this.
     */
    private var startTime: Long = 0
    private var hour = 0
    private var minute = 0
    private var year = 0
    /**
     * Month is kept 1-based, as Joda-Time uses it; the date picker's 0-based month is converted on
     * the way in and out.
     */
    private var month = 0
    private var day = 0
    private var accounts: List<Accounts>? = null
    private lateinit var binding: SettingsFormBinding

    private val tag = PresentationSetupActivity::class.java.simpleName
    private var languageCode: String = ""
    /**
     * Duration in minutes; it starts at 60 and is never set to 0, because onDurationSelected turns
     * 0 into 5.
     */
    private var requiredMinutes: Long = 60

    /**
     * Holds one of the codes "ALL", "PRESENTER" or "NONE"; buildRequest sends it and derives the
     * save-transcript flag from it.
     */
    private var saveTranscriptMode = "PRESENTER"
    private var glossaries: List<Glossary> = emptyList()
    /**
     * Holds the code "NONE" or "REQUIRE_KEY" once the restriction spinner reports a choice; when a
     * model is loaded, initialize first stores the localized label here instead.
     */
    private var restriction = "NONE"
    private var savedTranscriptMode = "PRESENTER"

    private lateinit var progressBar: ProgressBar
    /**
     * Display label for the transcript mode; the format spinner's initial position is this label's
     * index in the labels list.
     */
    private var transcriptModeLabel: String = AppConfig.accessors.secondaryLabel
    private lateinit var behavior: BottomSheetBehavior<ConstraintLayout?>
    private var accountId: String? = null
    private var glossaryId: String? = null

    /**
     * Order matters: binding must be inflated before setupToolbar, initialize and setupPickers,
     * which all reach into it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        initialize()
        setupPickers()
    }
    
    /**
     * Resolves the code to a known language id with a fallback, and passes an empty string when
     * given null. It shows that language's name and remembers the resolved id, which buildRequest
     * sends.
     */
    private fun setLanguage(language: String?) {
        val language = LanguageManager.getLanguageIdOrDefault(language ?: "")
        binding.timezoneValue.text = formatDisplayName(LanguageManager.getLanguageName(language))
        this.languageCode = language
        binding.languageSelect.setSpeakerOnly(true)
    }

    /**
     * Fills every form field and attaches the spinner listeners. preferences and the bottom sheet
     * have to be ready before the branches below read defaults or call setLanguage.
     */
    private fun initialize() {
        AppLogger.logDebug(tag, "init()")
        preferences = PreferencesStore.getPreferences()
        setupBottomSheet()
        progressBar = binding.loadingBar
        this.isEditing = intent.getBooleanExtra(AppConfig().isNewPresentationKey, false)
        setLanguage(LanguageManager.getSpokenLanguage(preferences))
        // The callback may run off the main thread, so the refresh is posted to the main looper.
        // Re-resolving the stored code lets a fallback id be replaced once remote languages have
        // loaded.
        LanguageManager.registerRemoteLoadCallback {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                setLanguage(languageCode)
            }
        }


        // This branch runs when the extra is false: it copies a PresentationModel from the intent
        // into the form. A blank PresentationModel is used if the extra is missing.
        if (!this.isEditing) {
            AppLogger.logDebug(tag, "Editing an existing presentation")
            AnalyticsLogger.logScreenVisit(this, "edit_presentation_screen")
            val model = IntentCompat.getSerializableExtra(intent, "presentation", PresentationModel::class.java) ?: PresentationModel()
            
            presentationId  = model.getPresentationID()
            startTime = model.getPStartTime()

            // Splits the stored start into the date and time fields that the pickers and
            // buildRequest work from.
            val dateTime = DateTimeUtils().toLocalDateTime(startTime)
            this.month = dateTime.monthOfYear
            this.day = dateTime.dayOfMonth
            this.year = dateTime.year
            this.hour = dateTime.hourOfDay
            this.minute = dateTime.minuteOfHour


            binding.phoneInput.setText(DateTimeUtils.Companion.formatDate(this.year, this.month, this.day))
            binding.previewInput.setText(
                DateTimeUtils.Companion.formatTime(
                    this, this.hour, this.minute
                )
            )
            binding.captionInput.setText(model.getPresentationName())
            binding.captionInput.setSelection(model.getPresentationName()?.length ?: 0)

            if (!model.getLanguageCode().isBlank()) {
                binding.timezoneValue.text = LanguageManager.getLanguageName(model.getLanguageCode())
            }

            // Maps the stored mode code to a spinner label: "ALL" gives the tertiary label,
            // "PRESENTER" the secondary one, and any other value the primary one.
            this.transcriptModeLabel = when (model.getSaveTranscriptMode()) {
                "ALL" -> AppConfig.accessors.tertiaryLabel
                "PRESENTER" -> AppConfig.accessors.secondaryLabel
                else -> AppConfig.accessors.primaryLabel
            }
            this.savedTranscriptMode = model.getSaveTranscriptMode()
            binding.nameInput.setText(model.getAccessKey())
            binding.notificationInput.setText(model.getPresenterName())
            binding.notificationSwitch.isChecked = model.getPermanent()

            // Set up title field and language
            val title = model.getPresentationName() ?: ""
            binding.captionInput.setText(title)
            binding.captionInput.setSelection(title.length)
            binding.captionInput.setOnKeyListener(EnterKeyListener())

            if (!model.getLanguageCode().isBlank()) {
                setLanguage(model.getLanguageCode())
            }

            this.transcriptModeLabel = when (model.getSaveTranscriptMode()) {
                "ALL" -> AppConfig.accessors.tertiaryLabel
                "PRESENTER" -> AppConfig.accessors.secondaryLabel
                else -> AppConfig.accessors.primaryLabel
            }
            val presenterName = model.getPresenterName() ?: ""
            binding.notificationInput.setText(presenterName)
            binding.notificationInput.setSelection(presenterName.length)

            // Handle duration
            requiredMinutes = model.getRequiredMinutes() ?: requiredMinutes
            binding.phoneLabel.text = DateTimeUtils.Companion.formatDuration(this, requiredMinutes)

            binding.nameInput.setText(model.getAccessKey())
            binding.notificationSwitch.isChecked = model.getPermanent()
            accountId = model.getAccountId()
            glossaryId = model.getGlossaryId()

            // Here restriction gets the localized label, not the code. The restriction spinner
            // below finds its start position by that label.
            restriction = when (model.getRestriction()) {
                "REQUIRE_KEY" -> getString(R.string.requires_state_code)
                "NONE" -> getString(R.string.no_restriction)
                else -> getString(R.string.no_restriction)
            }
            if (restriction != "REQUIRE_KEY") {
                binding.regionContainer.visibility = View.GONE
            }

            // An empty attend key is replaced by fresh random digits, so the length check in
            // buildRequest has a value to test.
            val username = model.getAttendKey()
            binding.regionInput.setText(if (username.isEmpty()) CodeUtils.instance.randomDigits() else username)

        } else {
            AppLogger.logDebug(tag, "Creating a new presentation")
            AnalyticsLogger.logScreenVisit(this, "create_presentation_screen")

            // Setup default presenter name, keys, date and time
            binding.notificationInput.setText(preferences.getString(AppConfig.accessors.userFirstNameKey, ""))
            binding.nameInput.setText(CodeUtils.instance.randomDigits())
            binding.regionInput.setText(CodeUtils.instance.randomCode())

            startTime = DateTimeUtils().currentTimeMillis()
            val dateTime = DateTimeUtils().toLocalDateTime(startTime)

            this.month = dateTime.monthOfYear
            this.day = dateTime.dayOfMonth
            this.year = dateTime.year
            this.hour = dateTime.hourOfDay
            this.minute = dateTime.minuteOfHour

            binding.phoneInput.setText(DateTimeUtils.Companion.formatDate(this.year, this.month, this.day))
            binding.previewInput.setText(
                DateTimeUtils.Companion.formatTime(
                    this, this.hour, this.minute
                )
            )
            binding.phoneLabel.text = DateTimeUtils.Companion.formatDuration(this, this.requiredMinutes)
            val modeKey = preferences.getString(AppConfig.accessors.defaultTranscriptSaveModeKey, "")
            // A stored default of "ALL" selects the tertiary label, and "PRESENTER" the secondary
            // one; an empty or unknown value falls to the primary label, which maps back to the
            // code "NONE" below.
            transcriptModeLabel = when (modeKey) {
                "ALL" -> AppConfig.accessors.tertiaryLabel
                "PRESENTER" -> AppConfig.accessors.secondaryLabel
                else -> AppConfig.accessors.primaryLabel
            }

            saveTranscriptMode = when (transcriptModeLabel) {
                AppConfig.accessors.tertiaryLabel -> "ALL"
                AppConfig.accessors.secondaryLabel -> "PRESENTER"
                else -> "NONE"
            }

            // Set default glossary and account
            glossaryId = preferences.getString(AppConfig.accessors.defaultGlossaryIdKey, "")
            accountId = preferences.getString(AppConfig.accessors.defaultAccountIdKey, "")
        }

        // Accounts setup
        accounts = AccountCache.instance.getAccounts()
        if (accounts != null && accounts!!.size == 1) {
            val account = accounts?.get(0)
            binding.emailLabel.visibility = View.VISIBLE
            binding.countrySpinner.visibility = View.GONE
            binding.emailLabel.text = account?.let { AppInfo.getAccountLabel(it) }
        } else {
            binding.countrySpinner.visibility = View.VISIBLE
            binding.emailLabel.visibility = View.GONE
            val labels = accounts?.map { AppInfo.getAccountLabel(it) }
            labels?.also {
                binding.countrySpinner.adapter = AlignedTextAdapter(this, it, false)
            }

            // Spinner positions line up with the accounts list, so a position maps straight to an
            // account id.
            binding.countrySpinner.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?, v: View?, position: Int, id: Long
                    ) {
                        accountId = accounts?.get(position)?.getId()
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }

            // Finds the account whose id equals accountId, keeping the last match, and moves the
            // spinner there. With no match, the spinner keeps its first item.
            var selected: Accounts? = null
            for (account in accounts!!) {
                if (account.getId() == accountId) {
                    selected = account
                }
            }
            if (selected != null) {
                binding.countrySpinner.setSelection(accounts!!.indexOf(selected))
            }
        }

        // Transcript save mode setup
        binding.formatSpinner.adapter = AlignedTextAdapter(
            this, AppConfig.accessors.labels.toList(), false
        )
        // The label's index in the labels list is the initial position; the listener below turns a
        // position back into a mode code.
        binding.formatSpinner.setSelection(
            AppConfig.accessors.labels.indexOf(transcriptModeLabel)
        )
        binding.formatSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                val label = AppConfig.accessors.labels[position]
                saveTranscriptMode = when (label) {
                    AppConfig.accessors.tertiaryLabel -> "ALL"
                    AppConfig.accessors.secondaryLabel -> "PRESENTER"
                    else -> "NONE"
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Restriction setup
        binding.fontSpinner.adapter = AlignedTextAdapter(
            this,
            AppConfig.accessors.fallbackNames.toList(), false
        )
        // "NONE" is converted to its localized label before the lookup. A localized label stored
        // by the model branch is looked up as it is.
        binding.fontSpinner.setSelection(
            AppConfig.accessors.fallbackNames.indexOf(
                if (restriction == "NONE") getString(R.string.no_restriction) else restriction
            )
        )
        val requireKeyLabel = getString(R.string.requires_state_code)
        val noRestrictionLabel = getString(R.string.no_restriction)
        // Choosing the require-key label shows the attend-key field and sets "REQUIRE_KEY". Any
        // other label hides the field and sets "NONE".
        binding.fontSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                val restrictionName = AppConfig.accessors.fallbackNames[position]
                binding.regionContainer.visibility = if (restrictionName == requireKeyLabel) View.VISIBLE else View.GONE
                restriction = when (restrictionName) {
                    requireKeyLabel -> "REQUIRE_KEY"
                    noRestrictionLabel -> "NONE"
                    else -> "NONE"
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Glossary setup
        this.glossaries = GlossaryCache.getGlossaries()
        val glossaryLabels = glossaries.map { it.title }
        binding.languageSpinner.adapter = AlignedTextAdapter(this, glossaryLabels, false)
        val foundIndex = glossaries.indexOfFirst { it.id == glossaryId }
        binding.languageSpinner.setSelection(if (foundIndex >= 0) foundIndex else 0)
        binding.languageSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A negative position is clamped to 0 before indexing the list.
                val safePosition = if (position < 0) 0 else position
                val selectedGlossary = glossaries[safePosition]
                glossaryId = selectedGlossary.id
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * The date and time fields take no typed input and cannot be focused; tapping them opens a
     * picker whose result comes back through onDateSet or onTimeSet.
     */
    private fun setupPickers() {
        // Block default keyboard input
        binding!!.previewInput.setInputType(InputType.TYPE_NULL)
        binding!!.phoneInput.setInputType(InputType.TYPE_NULL)

        // Select date
        binding!!.phoneInput.setOnClickListener { v ->
            hideKeyboard(v)
            val builder = DatePickerDialog(
                this,
                R.style.date_picker_dialog,
                this,
                this.year,
                this.month - 1,  // Convert month to 0-indexed for android
                this.day
            )
            builder.show()

            // Customize date picker buttons
            val date_picker_select = builder.getButton(DatePickerDialog.BUTTON_POSITIVE)
            date_picker_select.setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.input_background
                )
            )
            date_picker_select.setTextColor(ContextCompat.getColor(this, R.color.dark_blue))
            val date_picker_cancel = builder.getButton(DatePickerDialog.BUTTON_NEGATIVE)
            date_picker_cancel.setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.input_background
                )
            )
            date_picker_cancel.setTextColor(ContextCompat.getColor(this, R.color.dark_blue))
        }
        binding!!.phoneInput.setFocusable(false)
        // Select time
        binding!!.previewInput.setOnClickListener { v ->
            hideKeyboard(v)
            AppLogger.logDebug(tag, "Time picker $hour : $minute")
            // The final true selects 24-hour mode; the dialog opens at the stored hour and minute.
            val builder = TimePickerDialog(
                this, R.style.date_picker_dialog, this, this.hour, this.minute, true
            )
            builder.show()

            // Customize time picker buttons
            val time_picker_select = builder.getButton(TimePickerDialog.BUTTON_POSITIVE)
            time_picker_select.setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.input_background
                )
            )
            time_picker_select.setTextColor(ContextCompat.getColor(this, R.color.dark_blue))
            val time_picker_cancel = builder.getButton(TimePickerDialog.BUTTON_NEGATIVE)
            time_picker_cancel.setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.input_background
                )
            )
            time_picker_cancel.setTextColor(ContextCompat.getColor(this, R.color.dark_blue))
        }
        binding!!.previewInput.setFocusable(false)

        // Handle create/update button
        binding!!.saveButton.setOnClickListener {
            if (this.isEditing) {
                submitCreate()
            } else {
                submitUpdate()
            }
        }

        binding!!.languageSelect.setOnCloseClickListener {
            hideBottomSheet()
        }

        // Setup duration picker
        binding!!.themeContainer.setOnClickListener {
            val hours = (requiredMinutes / 60).toInt()
            val minutes = (requiredMinutes % 60).toInt()

            DurationPickerDialog(this, this, hours, minutes).show()
        }
    }

    // Create new presentations
    private fun submitCreate() {

        // Stops with no network call if validation fails; buildRequest has already shown the
        // reason.
        val request = buildRequest() ?: return

        // Request a token and start the request
        progressBar.visibility = View.VISIBLE
        // The progress bar stays visible until the call's callback runs, or until no token is
        // returned.
        AppInfo.requestIdToken(
            authService
        ) { token: String? ->
            if (token != null) {
                createPresentation(token, request)
            } else {
                progressBar.visibility = View.GONE
                showShortSnackbar(getString(R.string.general_auth_failure_message))
                AppLogger.logError(tag, "Authorization state manager did not return a token.")
            }
        }
    }

    // Update existing presentations
    private fun submitUpdate() {
        // Same flow as submitCreate, but the token leads to updatePresentation, which uses
        // presentationId.
        val request = buildRequest() ?: return
        progressBar.visibility = View.VISIBLE
        AppInfo.requestIdToken(
            authService
        ) { token: String? ->
            if (token != null) {
                updatePresentation(token, request)
            } else {
                showShortSnackbar(getString(R.string.general_auth_failure_message))
                progressBar.visibility = View.GONE
                AppLogger.logError(tag, "Authorization state manager did not return a token.")
            }
        }
    }

    /**
     * Returns null after showing a dialog for the first failed check. The checks run in this
     * order: title, presenter, start time, access key length, attend key length, then distinct
     * keys. It returns a filled request only when all pass.
     */
    private fun buildRequest(): PresentationRequest? {
        val request = PresentationRequest()
        if (binding!!.captionInput.text.isNullOrBlank()) {
            showDialog(this, getString(R.string.general_caption_blank))
            progressBar.visibility = View.GONE
            return null
        }

        if (binding!!.notificationInput.text.isNullOrBlank()) {
            showDialog(this, getString(R.string.general_presenter_blank))
            progressBar.visibility = View.GONE
            return null
        }
        request.setTitle(binding!!.captionInput.text.toString())

        // The picked wall-clock time in the default zone, plus one minute, must be later than
        // startTime. If the form opened at 10:00:30, picking 10:00 gives 10:01:00 and passes,
        // while 9:59 gives 10:00:00 and is rejected.
        val start: Long = DateTime(this.year, this.month, this.day, this.hour, this.minute)
            .plusMinutes(1)
            .millis
        if (start <= this.startTime) {
            showDialog(this, getString(R.string.error_presentation_time_incorrect))
            return null
        }
        request.setStartTime(calculateStartTime())

        val accessKey = binding!!.nameInput.text.toString()
        var userName = binding!!.regionInput.text.toString()
        // Both keys must be 6 to 20 characters long; for example, "12345" (5 characters) is
        // rejected.
        if (accessKey.length < 6 || accessKey.length > 20) {
            showDialog(this, getString(R.string.a_password_should_be_between_6_20_character_long))
            return null
        }

        if (userName.length < 6 || userName.length > 20) {
            showDialog(this, getString(R.string.your_name_should_be_6_20_characters))
            return null
        }
        // With any restriction other than "NONE", the access key and the attend key must differ.
        if (restriction != "NONE" && accessKey == userName){
            showDialog(this, getString(R.string.error_presentation_passwords_match))
            return null
        }

        request.setTitle(binding!!.captionInput.text.toString())
        request.setAccessKey(accessKey)
        request.setAttendKey(userName)
        request.setPresenterName(binding!!.notificationInput.text.toString())
        request.setLanguageCode(languageCode)
        request.setAccountId(accountId)
        request.setPermanent(binding!!.notificationSwitch.isChecked)
        // The save-transcript flag is true for "ALL" or "PRESENTER" and false only for "NONE".
        request.setSaveTranscript("NONE" != saveTranscriptMode)
        request.setSaveTranscriptMode(saveTranscriptMode)
        request.setRequiredMinutes(requiredMinutes)
        request.setGlossaryId(glossaryId)
        request.setRestriction(restriction)
        return request
    }

    /**
     * Builds an authenticated client from the token and posts the request. On a body, the returned
     * presentation is added to PresentationCache and the screen closes.
     */
    private fun createPresentation(token: String, request: PresentationRequest) {

        // Create the API request
        val api = ApiServiceFactory.createAuthenticatedRetrofit(token).create(
            BackendApi::class.java
        )
        val call: Call<PresentationResponse?>
        call = api.createPresentation(request)

        AppLogger.logDebug(tag, "setupPresentations() ::  call request : " + call.request())
        // The request body holds the access keys, so it is not logged
        AppLogger.logDebug(
            tag, "Data sent to server"
        )

        // Send the server request
        call.enqueue(object : Callback<PresentationResponse?> {
            override fun onResponse(call: Call<PresentationResponse?>, response: Response<PresentationResponse?>) {
                // When handleUnauthorized returns false, the callback stops here and skips both
                // the success and the error handling.
                if (!handleUnauthorized(this@PresentationSetupActivity, response.code())) return

                val responseObj: PresentationResponse? = response.body()
                // A missing body (for example, on a non-success status) goes to handleError, and
                // the screen stays open.
                if (responseObj != null) {
                    val presentation = responseObj.toPresentation()
                    PresentationCache.instance.addPresentation(presentation)
                    finish()
                } else {
                    handleError(response)
                    progressBar.visibility = View.GONE
                    AppLogger.logDebug(tag, "setupPresentations() :: failed to send status")
                }
                progressBar.visibility = View.GONE
            }

            // Runs when no response arrived. A dialog is shown and the progress bar hidden so the
            // user can try again.
            override fun onFailure(call: Call<PresentationResponse?>, t: Throwable) {
                AppLogger.logDebug(
                    tag, "setupPresentations() :: Failed to get response from server"
                )
                call.cancel()
                showDialog(this@PresentationSetupActivity, getString(R.string.failed_to_access_presentation_setup))
                progressBar.visibility = View.GONE
            }
        })
    }

    /**
     * Sends the request under presentationId; a body in the response is cached, and the screen
     * closes just as after a create.
     */
    private fun updatePresentation(token: String, request: PresentationRequest) {
        val api =
            ApiServiceFactory.createAuthenticatedRetrofit(token).create(
                BackendApi::class.java
            )

        val call: Call<PresentationResponse?>
        call = api.updatePresentation(
            this.presentationId, request
        )

        // The request body holds the access keys, so it is not logged
        AppLogger.logDebug(
            tag, "updatePresentationStatus() :: Data sent to server"
        )
        AppLogger.logDebug(
            tag, "updatePresentationStatus() ::  call request : " + call.request()
        )

        // Send the server request
        call.enqueue(object : Callback<PresentationResponse?> {
            override fun onResponse(
                call: Call<PresentationResponse?>, response: Response<PresentationResponse?>
            ) {
                val responseObj = response.body()
                if (responseObj != null) {
                    val presentation = responseObj.toPresentation()
                    PresentationCache.instance.addPresentation(presentation)
                    finish()
                } else {
                    handleError(response)
                    AppLogger.logDebug(
                        tag, "updatePresentationStatus() :: failed to update presentation"
                    )
                }
                progressBar.visibility = View.GONE
            }

            override fun onFailure(call: Call<PresentationResponse?>, t: Throwable) {
                AppLogger.logDebug(
                    tag, "updatePresentationStatus() :: Failed to get response from server"
                )
                call.cancel()
                showDialog(this@PresentationSetupActivity, getString(R.string.failed_to_access_presentation_setup))
                progressBar.visibility = View.GONE
            }
        })
    }

    /**
     * The picker gives a 24-hour hour (0–23), which is stored as it is for DateTime and
     * formatting.
     */
    override fun onTimeSet(view: TimePicker?, hour: Int, minute: Int) {
        this.hour = hour
        this.minute = minute
        binding!!.previewInput.setText(DateTimeUtils.Companion.formatTime(this, this.hour, this.minute))
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        this.year = year
        this.month = month + 1 // Add one because android is zero indexed
        this.day = day
        binding!!.phoneInput.setText(DateTimeUtils.Companion.formatDate(this.year, this.month, this.day))
    }

    /**
     * The home/up button closes the screen. The event is still passed to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here
        val id = item.itemId

        if (id == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    // Start time in milliseconds for the request
    private fun calculateStartTime(): Long {
        return DateTime(
            this.year, this.month, this.day, this.hour, this.minute
        ).withZone(DateTimeZone.forID("UTC")).millis
    }

    /**
     * The toolbar title is the create string on both form paths.
     */
    private fun setupToolbar() {
        // Setup toolbar
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setDisplayShowTitleEnabled(true)
            actionBar.title = getString(R.string.create_presentation)
        }
    }

    /**
     * Shows the language sheet with the current code preselected.
     */
    fun onLanguageSelection(view: View) {
        binding.languageSelect.setSelectedLanguage(this.languageCode)
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * A peek height of 0 and the hidden state keep the sheet out of view until onLanguageSelection
     * expands it. Choosing a language applies its id through setLanguage and hides the sheet.
     */
    private fun setupBottomSheet() {
        behavior = BottomSheetBehavior.from<ConstraintLayout?>(binding.languageSelect)
        behavior.setPeekHeight(0)
        behavior.setHideable(true)
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        binding.languageSelect.setOnLanguageSelectListener {
            setLanguage(it.id)
            hideBottomSheet()
        }

    }

    private fun hideBottomSheet() {
        // Hideable is set again before hiding, because the hidden state can only be reached while
        // the sheet is hideable.
        behavior.setHideable(true)
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    /**
     * Total minutes from the dialog: 1 hour 30 gives 90. A 0-minute pick becomes 5.
     */
    override fun onDurationSelected(hours: Int, minutes: Int) {
        requiredMinutes = (hours * 60 + minutes).toLong()
        if (requiredMinutes == 0L) {
            requiredMinutes = 5
        }
        binding!!.phoneLabel.text = DateTimeUtils.Companion.formatDuration(this, requiredMinutes)
    }

    override fun onCancelled() {
        AppLogger.logDebug(tag, "onCancelSelection")
    }

    /**
     * Re-resolving the language on each resume refreshes the displayed name from the stored code.
     */
    override fun onResume() {
        super.onResume()
        setLanguage(languageCode)
    }

    /**
     * Returning true for an Enter key-down consumes it, so the caption field does not act on
     * Enter. Other keys and key-up events pass through.
     */
    private class EnterKeyListener : View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            val isKeyDown: Boolean = event.action == KeyEvent.ACTION_DOWN
            return isKeyDown && keyCode == KeyEvent.KEYCODE_ENTER
        }
    }
}
