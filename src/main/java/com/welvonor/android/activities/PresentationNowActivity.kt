/*
 * Shows one presentation taken from PresentationCache by the id in the launching intent, lets the
 * user edit its title, presenter, language, duration, glossary, transcript mode and restriction,
 * and then opens PresentationCallActivity. onCreate inflates the binding and calls initialize,
 * which reads the intent and preferences, fills the views through populateViews and wires the
 * spinners. Each spinner, the language sheet and the duration picker write their choice into a
 * field of the activity or onto the model. On save, the owner (userId equal to the model's userID)
 * gets an ID token, sends a PresentationRequest through BackendApi.updatePresentation, caches the
 * returned model and starts the call; any other user has the edits copied onto the local model and
 * starts the call with no request. The options menu can delete the presentation or open the setup
 * screen, and onResume reloads the model from the cache when the cached object has been replaced.
 */
package com.welvonor.android.activities

import adapters.AlignedTextAdapter
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ProgressBar
import app.analytics.AnalyticsLogger
import app.databinding.LanguageSelectBinding
import app.dialog.DurationPickerDialog
import app.dialog.callback.PickerCallback
import app.language.AccountCache
import app.language.GlossaryCache
import app.language.LanguageManager
import app.language.PresentationCache
import app.network.ApiServiceFactory
import app.network.BackendApi
import app.speech.AuthorizedActivity
import app.support.AppConfig
import app.support.AppInfo
import app.support.AppLogger
import app.support.CodeUtils
import app.support.DateTimeUtils
import app.support.PreferencesStore
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welvonor.android.R
import com.welvonor.android.apiRequests.PresentationRequest
import com.welvonor.android.apiResponses.PresentationResponse
import com.welvonor.android.database.Glossary
import com.welvonor.android.database.PresentationModel
import com.welvonor.android.models.enums.PresentationStatus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements PickerCallback so that DurationPickerDialog, opened with this activity as its
 * callback, reports back through onDurationSelected and onCancelled.
 */
class PresentationNowActivity : AuthorizedActivity(), PickerCallback {

    /**
     * The model returned by the cache for the intent's id, or null when there is no id or no
     * match. The transcript spinner writes saveTranscriptMode straight onto this object, and
     * updatePresentation reads it back from here.
     */
    private var presentationModel: PresentationModel? = null

    /**
     * Assigned in onCreate before initialize runs, and every view access goes through it.
     */
    private lateinit var binding: LanguageSelectBinding

    /**
     * Set from the model, or from the default-account preference when there is no model, and sent
     * as accountId in the update request.
     */
    private var accountId: String? = null

    private var progressBar: ProgressBar? = null

    /**
     * Read from the "is_from_details" extra. It picks the toolbar title, a read-only title label
     * instead of the input, the restriction text instead of its spinner, the duration source and
     * whether the options menu is inflated.
     */
    private var fromDetails = false

    /**
     * Attached to languageSelectView in setupBottomSheet. It starts hidden with a peek height of
     * 0, so the sheet shows only through expandSheet.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<androidx.constraintlayout.widget.ConstraintLayout>

    private val tag = PresentationNowActivity::class.java.simpleName

    /**
     * Resolved when the activity object is constructed, before onCreate runs.
     */
    private val sharedPreferences: SharedPreferences = PreferencesStore.getPreferences()

    /**
     * Holds the id returned by LanguageManager.getLanguageIdOrDefault, not the raw code passed in.
     * It is set only in updateLanguage and sent as languageCode in the update request.
     */
    private var languageCode = ""

    // Transcript mode picked in the transcript spinner
    private var transcriptMode: String? = AppConfig.accessors.secondaryLabel

    // The display name for the default/current transcript mode from the model
    private var defaultTranscriptMode: String = AppConfig.accessors.secondaryLabel

    /**
     * Presentation length in minutes. populateViews resets it to 60 outside details mode and takes
     * the model's value (0 when null) in details mode; the picker sets hours * 60 + minutes.
     */
    private var requiredMinutes: Long = 60 * 1

    /**
     * Read from preferences and compared with the model's userID to decide ownership: the owner
     * gets the save request, the setup menu item and the email label.
     */
    private var userId: String? = ""

    /**
     * Snapshot of GlossaryCache taken in initialize. spinnerTwo's adapter is built from this list
     * in the same order, so a spinner position is also an index into it.
     */
    private var glossaries = emptyList<Glossary>()

    private var glossaryId: String? = null

    /**
     * Holds a display string, either R.string.restricted or R.string.not_restricted, not an API
     * value. updatePresentation maps it back to "REQUIRE_KEY" or "NONE", and initialize overwrites
     * this starting value.
     */
    private var restriction = "NONE";

    /**
     * Gets an ID token and then deletes. A null token logs the error and shows a snackbar, and no
     * request is made.
     */
    private fun requestDeletePresentation() {

        AppInfo.requestIdToken(authService) { token ->
            if (token != null) {

                deletePresentation(token)

            } else {
                AppLogger.logError(tag, "Authorization error: token is null")
                val message = getString(R.string.err_authorization_failed)
                showShortSnackbar(message)
            }

        }

    }

    /**
     * Builds an authenticated Retrofit client from the token and enqueues the delete for the
     * model's presentationID, so the result arrives asynchronously in the callback below.
     */
    private fun deletePresentation(token: String) {
        val retrofit = ApiServiceFactory.createAuthenticatedRetrofit(token)
        val apiService = retrofit.create(BackendApi::class.java)
        val call = apiService.deletePresentation(presentationModel?.presentationID)

        progressBar?.visibility = View.VISIBLE

        AppLogger.logDebug(tag, "deletePresentation() ::  call request : ${call.request()}")

        call.enqueue(object : Callback<PresentationResponse> {
            override fun onFailure(call: Call<PresentationResponse>, t: Throwable) {

                AppLogger.logError(
                    tag,
                    "getPresentationsFromServer() :: Failed to get response from server"
                )

                call.cancel()

                progressBar?.visibility = View.GONE

            }

            override fun onResponse(
                call: Call<PresentationResponse>,
                response: Response<PresentationResponse>
            ) {

                // When handleUnauthorized reports the status code as not valid, the callback
                // returns before the cache is changed or the screen closes.
                val isValidResponse = handleUnauthorized(
                    this@PresentationNowActivity,
                    response.code(),
                )

                if (!isValidResponse)
                    return

                val responseBody = response.body()
                if (responseBody != null) {
                    // The server echoes the deleted presentation, and its id is removed from
                    // PresentationCache before this screen closes.
                    val presentationModel = responseBody.toPresentation()
                    PresentationCache.instance.removeById(presentationModel.presentationID)
                    finish()

                } else {
                    // A null body, as Retrofit returns for an unsuccessful status, goes to
                    // handleError and keeps the screen open.
                    handleError(response)
                    AppLogger.logDebug(tag, "deletePresentation() :: failed to delete presentation")
                }

                progressBar?.visibility = View.GONE

            }
        })
    }

    /**
     * Opens the setup screen to edit this presentation. The model itself travels as the
     * "presentation" extra, and isNewPresentationKey set to false marks it as an existing
     * presentation; onResume picks up the result when the user comes back.
     */
    private fun openSetup() {

        val intent = Intent(this, PresentationSetupActivity::class.java)
        intent.putExtra("presentation", presentationModel)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra(AppConfig().isNewPresentationKey, false)
        startActivity(intent)
    }

    /**
     * Normalises the code to a known language id, shows its name in labelSixteen and stores the
     * id. Example: a code that getLanguageIdOrDefault does not recognise falls back to its default
     * id, and that id is both displayed and saved.
     */
    private fun updateLanguage(code: String) {
        val languageId = LanguageManager.getLanguageIdOrDefault(code)
        val languageName = LanguageManager.getLanguageName(languageId)
        binding.labelSixteen.text = formatDisplayName(languageName)
        languageCode = languageId
        binding.languageSelectView.setSpeakerOnly(true)
    }

    private fun collapseSheet() {
        // The sheet can only reach STATE_HIDDEN while hideable, so the flag is set again before
        // the state changes.
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Preselects the current language in the sheet before showing it, so the list opens on the
     * saved choice.
     */
    private fun expandSheet() {
        binding.languageSelectView.setSelectedLanguage(languageCode)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Runs only when no account was found for the model. Non-owners have the row hidden; the owner
     * sees the email stored in preferences in labelFive.
     */
    private fun showPresenterName() {
        if (userId != presentationModel?.userID) {
            binding.layoutEight.visibility = View.GONE
            binding.dividerEight.visibility = View.GONE
        } else {
            val _createdBy = sharedPreferences.getString(AppConfig.userEmailKey, "")
            binding.labelFive.text = _createdBy
        }
    }

    /**
     * Must run before collapseSheet or expandSheet, because bottomSheetBehavior is lateinit;
     * initialize calls it early. Picking a language applies it and hides the sheet.
     */
    private fun setupBottomSheet() {
        bottomSheetBehavior =
            BottomSheetBehavior.from<androidx.constraintlayout.widget.ConstraintLayout>(binding.languageSelectView)
        bottomSheetBehavior.peekHeight = 0
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        binding.languageSelectView.setOnLanguageSelectListener { language ->
            updateLanguage(language.id)
            collapseSheet()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            // fromDetails is read here, so setupToolbar has to run after initialize has set it.
            title = if (fromDetails) {
                getString(R.string.title_presentation_details)
            } else {
                getString(R.string.title_presentation)
            }
        }
    }

    /**
     * Maps a glossary id to a spinner position. Example: with ids [a, b, c], "b" gives index 1 and
     * glossaryId "b"; an unknown or null id gives index -1, so glossaryId becomes null and the
     * spinner is set to 0.
     */
    private fun selectGlossary(glossaryId: String?) {

        var index = glossaries.indexOfFirst { it.id == glossaryId }
        if (index < 0) {
            this.glossaryId = null
            index = 0
        } else {
            this.glossaryId = glossaries[index].id
        }
        binding.spinnerTwo.setSelection(index)
    }

    /**
     * Wires the save button, the sheet's close button, the language label (opens the sheet) and
     * the duration label (opens the picker).
     */
    private fun setupListeners() {

        binding.submitButton.setOnClickListener {
            onSaveClick(it)
        }

        binding.languageSelectView.setOnCloseClickListener {
            collapseSheet()
        }

        binding.labelSixteen.setOnClickListener { onSettingsClick(it) }

        binding.labelTen.setOnClickListener { onDurationClick(it) }

    }

    private fun onSaveClick(view: View) {

        // Disabled at once so that a second tap cannot start a second save. Only the failure paths
        // in updatePresentation turn it back on.
        binding.submitButton.isEnabled = false

        // The owner goes through the server; anyone else copies the edits onto the local model
        // only and starts the call with it.
        presentationModel?.let { presentation ->

            if (userId == presentation.userID) {

                requestTokenForUpdate()

            } else {

                presentation.apply {
                    languageCode = this@PresentationNowActivity.languageCode

                    // saveTranscript follows the mode: null, "" or "NONE" give false, and "ALL" or
                    // "PRESENTER" give true.
                    saveTranscript = isTranscriptEnabled(this.saveTranscriptMode)
                    this.saveTranscriptMode = this.saveTranscriptMode
                    presenterName = binding.inputOne.text.toString()
                    requiredMinutes = this@PresentationNowActivity.requiredMinutes
                }

                startCall(presentation)
            }

        }
    }

    /**
     * The order matters: the model and fromDetails are read first, the bottom sheet is set up
     * before any language change, and userId is loaded before populateViews compares it with the
     * model's userID.
     */
    private fun initialize() {
        AppLogger.logDebug(tag, "init()")

        progressBar = binding.progressBar

        // The "presentation" extra is read here as a String id and looked up in the cache.
        val presentationId = intent.getStringExtra("presentation")
        this.presentationModel =
            if (presentationId != null) PresentationCache.instance.findById(presentationId) else null

        fromDetails = intent.getBooleanExtra("is_from_details", false)

        setupBottomSheet()

        // -- get user code
        userId =
            sharedPreferences.getString(AppConfig.welvonorIdKey, "")

        if (this.presentationModel != null) {

            populateViews()

            // -- get the account Id.

            accountId = presentationModel?.accountId

            // Turns the stored mode into the spinner label: "ALL" maps to tertiaryLabel,
            // "PRESENTER" to secondaryLabel and anything else, including null, to primaryLabel.
            defaultTranscriptMode = when {
                presentationModel?.saveTranscriptMode == "ALL" ->
                    AppConfig.accessors.tertiaryLabel

                presentationModel?.saveTranscriptMode == "PRESENTER" ->
                    AppConfig.accessors.secondaryLabel

                else -> AppConfig.accessors.primaryLabel
            }

            // --  set transcript mode
            transcriptMode = presentationModel?.saveTranscriptMode

            transcriptMode = when {
                presentationModel?.saveTranscriptMode == "ALL" ->
                    AppConfig.accessors.tertiaryLabel

                presentationModel?.saveTranscriptMode == "PRESENTER" ->
                    AppConfig.accessors.secondaryLabel

                else -> AppConfig.accessors.primaryLabel
            }

            glossaryId = presentationModel?.glossaryId

        } else {

            // With no model, the account and glossary come from the saved defaults.
            accountId =
                sharedPreferences.getString(AppConfig.defaultAccountIdKey, "")

            glossaryId =
                sharedPreferences.getString(AppConfig.defaultGlossaryIdKey, "")

        }

        restriction = if (presentationModel?.restriction == "REQUIRE_KEY") {
            getString(R.string.restricted)
        } else {
            getString(R.string.not_restricted)
        }


        // --
        // Show list of transcript modes; set to the current mode
        // --

        binding.spinnerFour.visibility = View.VISIBLE

        binding.spinnerFour.adapter = AlignedTextAdapter(this, AppConfig.accessors.labels.toList(), false)

        // indexOf returns -1 when the label is not in the list.
        binding.spinnerFour.setSelection(
            AppConfig.accessors.labels.indexOf(defaultTranscriptMode)
        )

        // Maps the chosen label back to an API value ("ALL", "PRESENTER" or "NONE") and writes it
        // onto the model. updatePresentation reads the mode from the model, so this write is how
        // the choice reaches the request.
        binding.spinnerFour.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                arg0: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                val displayName = AppConfig.accessors.labels[position]
                val allLabel = AppConfig.accessors.tertiaryLabel
                val presenterLabel = AppConfig.accessors.secondaryLabel
                transcriptMode = when (displayName) {
                    allLabel -> "ALL"
                    presenterLabel -> "PRESENTER"
                    else -> "NONE"
                }
                presentationModel?.saveTranscriptMode = transcriptMode
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}

        }

        this.glossaries = GlossaryCache.glossaries
        // Titles are mapped in list order, so spinner position i shows glossaries[i].
        val titles = glossaries.map { it.title }
        binding.spinnerTwo.adapter = AlignedTextAdapter(
            this,
            titles, false
        )

        selectGlossary(glossaryId = glossaryId)

        binding.spinnerTwo.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(
                arg0: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Negative positions are clamped to 0 before the list is indexed.
                val _position = if (position < 0) 0 else position
                val selectedGlossary = glossaries[_position]
                this@PresentationNowActivity.glossaryId = selectedGlossary.id
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }

        AnalyticsLogger.logScreenVisit(this, "present_now")
    }

    /**
     * Fills the views from the model. It expects a non-null model and start time, and it is called
     * from initialize and from onResume after a reload.
     */
    private fun populateViews() {

        binding.spinnerOne.visibility = View.GONE

        // labelFive shows the account label when AccountCache knows the account; otherwise
        // showPresenterName decides what to show.
        val account = AccountCache.instance.findById(presentationModel?.accountId)
        if (account != null) {
            binding.labelFive.text = AppInfo.getAccountLabel(account)
        } else {
            showPresenterName()
        }

        val userFirstName =
            sharedPreferences.getString(AppConfig.userFirstNameKey, "")
        // Non-owners always start with their own first name as presenter. The owner keeps the
        // saved presenterName unless it is blank.
        if (userId != presentationModel?.userID) {

            binding.inputOne.setText(userFirstName)

        } else {

            if (presentationModel?.presenterName.isNullOrBlank()) {
                binding.inputOne.setText(userFirstName)
            } else {
                binding.inputOne.setText(presentationModel?.presenterName)
            }

        }

        val dateUtils = DateTimeUtils()
        // pStartTime is force-unwrapped, so a model without a start time throws here.
        val zonedDate = dateUtils.toLocalDateTime(presentationModel?.pStartTime!!)
        binding.labelTwo.text = DateTimeUtils.Companion.formatLocalDateTime(zonedDate)
        binding.labelNine.text = presentationModel?.presentationID

        val _language = presentationModel?.languageCode
        // Uses the model's language when it has one, otherwise the user's language from
        // preferences.
        val languageCode =
            if (!_language.isNullOrEmpty()) _language.toString() else LanguageManager.getUserLanguage(
                sharedPreferences
            )

        updateLanguage(languageCode)
        // Re-applies the current languageCode when remote language data loads, so the displayed
        // name can be refreshed. The update is posted to the main looper because it touches views.
        LanguageManager.registerRemoteLoadCallback {
            Handler(Looper.getMainLooper()).post { updateLanguage(this.languageCode) }
        }
        binding.labelFour.text = presentationModel?.accessKey
        // When the model has no attend key, a random code is shown, and updatePresentation later
        // reads this label and sends the code as attendKey.
        binding.labelSeven.text =
            if (!presentationModel?.attendKey.isNullOrEmpty()) presentationModel?.attendKey else CodeUtils.instance.randomCode()

        // A presentation that is ENDED or STARTED gets the restart label on the submit button.
        if (
            presentationModel?.presentationState.equals(PresentationStatus.ENDED.toString()) ||
            presentationModel?.presentationState.equals(PresentationStatus.STARTED.toString())
        ) {
            binding.submitButton.text = getString(R.string.action_restart)
        }

        // Outside details mode the title is editable, the cursor goes to its end and the duration
        // is reset to 60; in details mode the title is a colored read-only label and the duration
        // comes from the model.
        if (!fromDetails) {
            this.requiredMinutes = 60

            binding.inputTwo.setText(presentationModel?.presentationName)
            presentationModel?.presentationName?.length?.let { binding.inputTwo.setSelection(it) }
        } else {
            this.requiredMinutes = presentationModel?.requiredMinutes ?: 0

            binding.inputTwo.visibility = View.GONE
            binding.labelTwentyOne.visibility = View.VISIBLE
            binding.labelTwentyOne.text = presentationModel?.presentationName
            binding.labelTwentyOne.setTextColor(this.getColor(R.color.presentNowTitle))
        }

        binding.labelTen.text = DateTimeUtils.Companion.formatDuration(this, this.requiredMinutes)

        restriction =
            if (presentationModel?.restriction == "REQUIRE_KEY") {
                getString(R.string.restricted)
            } else {
                getString(R.string.not_restricted)
            }

        // layoutNine and its divider are shown only for "REQUIRE_KEY". A null restriction leaves
        // their visibility unchanged.
        presentationModel?.restriction?.let {
            if (it == "REQUIRE_KEY") {
                binding.layoutNine.visibility = View.VISIBLE
                binding.dividerSix.visibility = View.VISIBLE
            } else {
                binding.layoutNine.visibility = View.GONE
                binding.dividerSix.visibility = View.GONE
            }
        }

        // Details mode shows the restriction as plain text; otherwise a spinner over fallbackNames
        // lets the user change it.
        if (fromDetails) {
            binding.spinnerThree.visibility = View.GONE
            binding.labelNineteen.text = restriction
        } else {
            binding.labelNineteen.visibility = View.GONE
            binding.spinnerThree.visibility = View.VISIBLE

            // -- Display the restriction dropdown
            binding.spinnerThree.adapter =
                AlignedTextAdapter(this, AppConfig.accessors.fallbackNames.toList(), false)
            binding.spinnerThree.setSelection(AppConfig.accessors.fallbackNames.indexOf(restriction))
            val requireKey = getString(R.string.restricted)
            val notRestricted = getString(R.string.not_restricted)

            binding.spinnerThree.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {

                    override fun onItemSelected(
                        arg0: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Stores the display string, not the API value, and any name other than
                        // the restricted string becomes not_restricted.
                        val restrictionName = AppConfig.accessors.fallbackNames[position]
                        restriction = if (restrictionName == requireKey) requireKey else notRestricted
                    }

                    override fun onNothingSelected(arg0: AdapterView<*>?) {}
                }

        }
    }

    /**
     * Example: null gives false, "NONE" gives false, "ALL" gives true.
     */
    private fun isTranscriptEnabled(newTranscriptMode: String?): Boolean {

        return if (newTranscriptMode.isNullOrEmpty()) {
            false
        } else newTranscriptMode != "NONE"
    }

    /**
     * Hands the model to PresentationCallActivity with "ismanage" set to true. finish removes this
     * screen, so pressing back in the call does not return here.
     */
    private fun startCall(presentation: PresentationModel) {

        progressBar?.visibility = View.VISIBLE

        val intent = Intent(this, PresentationCallActivity::class.java)
        intent.apply {
            putExtra(AppConfig().presentationIdKey, presentation.presentationID)
            putExtra(AppConfig().presentationNameKey, presentation.presentationName)
            putExtra("presentation", presentation)
            putExtra("ismanage", true)
        }

        startActivity(intent)
        finish()
    }

    /**
     * Shows progress before the token request. A null token hides it again and reports the error.
     */
    private fun requestTokenForUpdate() {

        progressBar?.visibility = View.VISIBLE

        AppInfo.requestIdToken(authService) { token ->

            if (token != null) {

                updatePresentation(token)

            } else {

                progressBar?.visibility = View.GONE

                val message = getString(R.string.err_authorization_token)
                showShortSnackbar(message)

                AppLogger.logError(
                    tag, "Authorization state manager did not return a token."
                )
            }
        }

    }

    /**
     * Checks the title and presenter first; each failure shows a dialog, hides progress and
     * re-enables save before returning. Then it builds the request and enqueues the update.
     */
    private fun updatePresentation(token: String) {

        val status = PresentationRequest()
        status.startTime = presentationModel?.pStartTime

        // The title comes from the input field or, in details mode, from the read-only label.
        val presentationName = if (!fromDetails) {
            binding.inputTwo.text.toString()
        } else {
            binding.labelTwentyOne.text.toString()
        }

        if (presentationName.isBlank()) {

            val message = getString(R.string.msg_enter_presentation_title)
            showDialog(this, message)
            progressBar?.visibility = View.GONE
            binding.submitButton.isEnabled = true

            return
        }

        if (binding.inputOne.text.isNullOrBlank()) {

            val message = getString(R.string.msg_enter_presenter)
            showDialog(this, message)
            progressBar?.visibility = View.GONE
            binding.submitButton.isEnabled = true

            return
        }

        status.title = presentationName
        transcriptMode = presentationModel?.saveTranscriptMode

        status.languageCode = languageCode
        status.accountId = accountId
        // permanent is force-unwrapped, so it must be set on the model.
        status.permanent = presentationModel?.permanent!!
        // The transcript values come from the model, which the transcript spinner keeps up to
        // date.
        status.saveTranscript = isTranscriptEnabled(presentationModel?.saveTranscriptMode)
        status.saveTranscriptMode = presentationModel?.saveTranscriptMode
        status.presenterName = binding.inputOne.text.toString()
        // The keys are read back from their labels, so a randomly generated attend code is the one
        // that gets saved.
        status.accessKey = binding.labelFour.text.toString()
        status.attendKey = binding.labelSeven.text.toString()
        status.requiredMinutes = requiredMinutes
        status.glossaryId = glossaryId

        val requireKey = getString(R.string.restricted)
        val notRestricted = getString(R.string.not_restricted)

        // Turns the display string back into the API value. Example: R.string.restricted gives
        // "REQUIRE_KEY", and any other text gives "NONE".
        status.restriction = when (restriction) {
            requireKey -> "REQUIRE_KEY"
            notRestricted -> "NONE"
            else -> "NONE"
        }

        val retrofit = ApiServiceFactory.createAuthenticatedRetrofit(token)
        val apiService = retrofit.create(BackendApi::class.java)
        val call = apiService.updatePresentation(presentationModel?.presentationID, status)

        AppLogger.logDebug(tag, "updatePresentationStatus() ::  call request : ${call.request()}")

        call.enqueue(object : Callback<PresentationResponse> {
            override fun onFailure(call: Call<PresentationResponse>, t: Throwable) {

                AppLogger.logError(
                    tag,
                    "updatePresentationStatus() :: Failed to get response from server"
                )

                progressBar?.visibility = View.GONE

                call.cancel()

                binding.submitButton.isEnabled = true

                val message = getString(R.string.err_update_failed)
                showDialog(this@PresentationNowActivity, message)
            }

            override fun onResponse(
                call: Call<PresentationResponse>,
                response: Response<PresentationResponse>
            ) {

                val responseBody = response.body()

                progressBar?.visibility = View.GONE

                if (responseBody != null) {

                    // The server's version of the presentation is stored in the cache and passed
                    // on to the call screen, so the call uses the saved values.
                    val model = responseBody.toPresentation()
                    PresentationCache.instance.addPresentation(model);
                    startCall(model)

                } else {

                    // A null body re-enables save so the user can retry.
                    handleError(response)
                    AppLogger.logDebug(
                        tag,
                        "updatePresentationStatus() :: failed to send status"
                    )

                    binding.submitButton.isEnabled = true

                }

            }
        })
    }

    private fun onSettingsClick(view: View) {
        expandSheet()
    }

    private fun onDurationClick(view: View) {

        // Splits the stored minutes for the picker. Example: 95 gives 1 hour and 35 minutes.
        val hours = (this.requiredMinutes / 60).toInt()

        val minutes = (this.requiredMinutes % 60).toInt()

        DurationPickerDialog(this, this, hours, minutes).show()
    }

    /**
     * Called when the user sets the duration
     */
    override fun onDurationSelected(hours: Int, minutes: Int) {
        // Example: 1 h 30 m gives 90; choosing 0 h 0 m is raised to 5 minutes below, so the
        // duration is never zero from the picker.
        this.requiredMinutes = (hours * 60 + minutes).toLong()

        // -- if the user sets 0 minutes then update to 5 minutes
        if (this.requiredMinutes == 0L) {
            this.requiredMinutes = 5
        }

        binding.labelTen.text =
            DateTimeUtils.Companion.formatDuration(this@PresentationNowActivity, this.requiredMinutes)
    }

    /**
     * Called when the user cancels the dialog
     */
    override fun onCancelled() {
        AppLogger.logDebug(tag, "onCancelSelection")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding has to exist before initialize, which reads and fills views through it.
        binding = LanguageSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initialize()
        // Applies the language once more after initialize, so labelSixteen is set even when there
        // is no model and populateViews did not run.
        updateLanguage(languageCode)

        // Runs after initialize because the title depends on fromDetails.
        setupToolbar()
        setupListeners()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu is inflated only in details mode, and the setup item is visible only to the
        // owner.
        if (fromDetails) {
            menuInflater.inflate(R.menu.presentation_now, menu)

            val setupItem = menu?.findItem(R.id.action_setup_presentation)

            setupItem?.isVisible = (this.userId == this.presentationModel?.userID)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_delete_presentation -> {
                requestDeletePresentation()
            }
            R.id.action_setup_presentation -> {
                openSetup()
            }
            else -> {

            }

        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Runs after onCreate and on every return, for example from the setup screen; when edits
     * saved elsewhere replaced the cached model, it is re-read from PresentationCache so they
     * show here, and accountId and glossaryId are reset from it. An unchanged model keeps the
     * screen's unsaved edits.
     */
    override fun onResume() {
        super.onResume()

        // Reload the presentation from the cache by its id.
        val id = this.presentationModel?.presentationID

        // An identity check. When the cache still holds the very object shown here, nothing is
        // reloaded and the screen keeps its unsaved edits.
        if (id != null && PresentationCache.instance.findById(id) === this.presentationModel) return

        if (id != null) {
            this.presentationModel = PresentationCache.instance.findById(id)
        }

        if (this.presentationModel == null) {
            AppLogger.logError(tag, "No presentation to manage")
            finish()
        }

        AppLogger.logDebug(tag, "Got the presentation ${this.presentationModel?.presentationID}")

        accountId = presentationModel?.accountId

        glossaryId = presentationModel?.glossaryId

        // Realigns the glossary spinner with the reloaded model's glossaryId.
        selectGlossary(glossaryId = glossaryId)

        if (this.presentationModel != null) {

            populateViews()

            updateLanguage(languageCode)

        }

        // --  set transcript mode
        defaultTranscriptMode = when {
            presentationModel?.saveTranscriptMode == "ALL" -> AppConfig.accessors.tertiaryLabel

            presentationModel?.saveTranscriptMode == "PRESENTER" -> AppConfig.accessors.secondaryLabel

            else -> AppConfig.accessors.primaryLabel
        }

        restriction =
            if (presentationModel?.restriction == "REQUIRE_KEY") {
                getString(R.string.restricted)
            } else {
                getString(R.string.not_restricted)
            }

        // Realigns the restriction and transcript spinners with the reloaded model.
        binding.spinnerThree.setSelection(AppConfig.accessors.fallbackNames.indexOf(restriction))
        binding.spinnerFour.setSelection(AppConfig.accessors.labels.indexOf(defaultTranscriptMode))
    }

}
