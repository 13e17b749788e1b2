/*
 * Screen where a signed-in user types a presentation code and access key to join or attend a
 * presentation, and browses a paged, swipeable list of presentations to delete or edit. onCreate
 * inflates the binding, then initialize wires the bottom-sheet language picker, toolbar, buttons
 * and text watchers before the adapter, view model observers and EventBus subscription are
 * attached. Text edits post a deferred button-state check, and the buttons request an ID token
 * when needed, then call the backend through Retrofit. Responses update PresentationCache or
 * AccountCache, invalidate the view model, or start another activity. onResume refreshes the
 * account minutes, the list and the language label each time the screen returns.
 */
package com.welvonor.android.activities

import adapters.PresentationAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ListScreenBinding
import app.history.PresentationModelViewModel
import app.language.AccountCache
import app.language.LanguageManager
import app.language.PresentationCache
import app.network.ApiServiceFactory
import app.network.BackendApi
import app.support.AppConfig
import app.support.AppInfo
import app.support.AppLogger
import app.support.EventBus
import app.support.PreferencesStore
import app.support.SwipeActions
import app.support.SwipeCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welvonor.android.R
import com.welvonor.android.apiResponses.PresentationResponse
import com.welvonor.android.application.WelvonorApplication
import com.welvonor.android.database.Accounts
import com.welvonor.android.database.PresentationModel
import com.welvonor.android.models.DataResults
import com.welvonor.android.models.WelvonorLanguage
import io.reactivex.rxjava3.disposables.Disposable
import java.util.regex.Pattern
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The progress bar is shared by every network path; each callback hides it when it finishes
 * handling a result.
 */
class PresentAppLoggedInActivity : WelvonorBaseActivity() {
    /**
     * Assigned in onCreate before initialize runs, so no view can be touched before that point.
     */
    private lateinit var binding: ListScreenBinding
    private val tag = PresentAppLoggedInActivity::class.java.name
    /**
     * Mirrors the presenter language code written by updateLanguageLabel; joinPresentation uses it
     * when a server response has an empty language code.
     */
    private var languageCode = ""
    /**
     * Assigned in setupBottomSheet, so onLanguageButtonClick and collapseBottomSheet must not run
     * before initialize.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>
    /**
     * Assigned in initialize from the binding; the load-state observer and all network callbacks
     * depend on it being set first.
     */
    lateinit var progressBar: ProgressBar
    private lateinit var viewModel: PresentationModelViewModel
    private lateinit var adapter: PresentationAdapter
    /**
     * Set by the EventBus event and read once by the next load-state update, which then clears it.
     */
    private var shouldRefresh = false
    /**
     * Holds the state togglePanelState will apply next, not the state on screen; it is inverted
     * after each application.
     */
    private var expanded = false
    /**
     * Holds the EventBus subscription so onDestroy can release it.
     */
    private var disposable: Disposable? = null
    /**
     * Read once at construction and read again in initialize, so later language reads see current
     * values.
     */
    private var preferences: SharedPreferences = PreferencesStore.getPreferences()
    /**
     * Main-looper handler used to defer button updates until the current text change has finished.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * The code field gets the formatting watcher and the key field a plain watcher; both end
         * in postButtonStateUpdate, so either edit re-evaluates the buttons.
         */
        private fun setupViews() {
            setupLanguageButton()
            setupJoinButton()
            binding.secondInputEditText.addTextChangedListener(
                AccessKeyTextWatcher(binding.secondInputEditText) { postButtonStateUpdate() }
            )
            setupAccessKeyWatcher()
            setupSendButton()
            binding.secondaryButton.setOnClickListener {
                openPresentationSetup()
            }
            binding.languageSelectView.setOnCloseClickListener {
                collapseBottomSheet()
            }
        }

        /**
         * Builds a confirm dialog whose delete button starts the token request and deletion. Any
         * exception while building or showing it is logged and swallowed, so the swipe leaves no
         * dialog.
         */
        private fun showDeleteConfirmDialog(presentation: PresentationModel?) {
            try {
                // Inserts the presentation ID into the localized message; a null presentation
                // passes null as the argument.
                val message =
                    String.format(getString(R.string.delete_confirmation_message), presentation?.presentationID)
                val builder =
                    AlertDialog.Builder(this@PresentAppLoggedInActivity, R.style.CustomAlertDialogTheme)
                builder.setTitle(getString(R.string.delete_presentation))
                    .setMessage(message)
                    .setPositiveButton(
                        getString(R.string.general_delete)
                    ) { dialogInterface: DialogInterface, _: Int ->
                        confirmDelete(presentation)
                        dialogInterface.dismiss()
                    }.setNegativeButton(
                        WelvonorApplication.instance.getString(R.string.general_cancel)
                    ) { dialogInterface: DialogInterface, _: Int ->
                        dialogInterface.dismiss()
                    }
                builder.show()
            } catch (exception: Exception) {
                AppLogger.instance.logException(
                    tag,
                    "showDeleteConfirmDialog : exception : ",
                    exception
                )
            }
        }

        /**
         * Only afterTextChanged affects behaviour; the other two callbacks just log.
         */
        private fun setupAccessKeyWatcher() {
            binding.inputEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    postButtonStateUpdate()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    AppLogger.instance.logDebug(tag, "onBeforeChanges")
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    AppLogger.instance.logDebug(tag, "onTextChanged")
                }
            })
        }

        /**
         * Attend flow for the join button. An empty code stops with a snackbar. With a key typed,
         * it delegates to joinPresentation with isFromDetails false. Without a key, it asks the
         * authenticated API for a joinable presentation by code and opens AttendCallActivity with
         * the result.
         */
        private fun attendPresentation(token: String) {
            val pCode = binding.secondInputEditText.text.toString()
            val presentationAccessKey = binding.inputEditText.text.toString()
            if (pCode.isEmpty()) {
                showShortSnackbar(getString(R.string.missing_code))
                return
            }
            // A typed key takes the unauthenticated gateway path instead of the token-based
            // lookup.
            if (presentationAccessKey.isNotEmpty()) {
                joinPresentation(pCode, presentationAccessKey, false)
            } else {
                val api = ApiServiceFactory.createAuthenticatedRetrofit(token).create(
                    BackendApi::class.java
                )
                val call = api.getJoinablePresentation(pCode)
                AppLogger.instance.logDebug(
                    tag,
                    "attendPresentation() ::  call request : " + call.request()
                )
                call.enqueue(object : Callback<PresentationResponse?> {
                    override fun onFailure(call: Call<PresentationResponse?>, t: Throwable) {
                        AppLogger.instance.logDebug(
                            tag,
                            "attendPresentation() :: Failed to get response from server"
                        )
                        progressBar.visibility = View.GONE
                        // Cancels the failed call so it is not left pending.
                        call.cancel()
                    }

                    override fun onResponse(
                        call: Call<PresentationResponse?>,
                        response: Response<PresentationResponse?>
                    ) {
                        val getPresentationObject = response.body()
                        // A null body covers both error statuses and empty bodies; handleError
                        // receives the raw response to decide what to show.
                        if (getPresentationObject != null) {
                            // Attend presentation call here
                            val presentation = getPresentationObject.toPresentation()
                            val intent =
                                Intent(
                                    this@PresentAppLoggedInActivity,
                                    AttendCallActivity::class.java
                                )
                            // SINGLE_TOP reuses AttendCallActivity if it is already at the top
                            // instead of stacking a second copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            intent.putExtra("presentation", presentation)
                            startActivity(intent)
                            progressBar.visibility = View.GONE
                        } else {
                            handleError(response)
                            progressBar.visibility = View.GONE
                            AppLogger.instance.logDebug(tag, "attendPresentation() :: failed to send status")
                        }
                    }
                })
            }
        }

        /**
         * Fetches a fresh ID token first, because deletePresentation needs it for the
         * authenticated Retrofit client.
         */
        private fun confirmDelete(presentation: PresentationModel?) {
            // confirm auth requestId is available
            // and call api
            AppInfo.instance.requestIdToken(authService) { authToken ->
                if (authToken != null) {
                    deletePresentation(presentation, authToken)
                } else {
                    AppLogger.instance.logError(tag, "Authorization error: token is null")
                    showShortSnackbar(getString(R.string.generic_error_message))
                }
            }
        }

        /**
         * Deletes on the server, then removes the returned presentation from PresentationCache and
         * invalidates the view model so the paged list reloads without it.
         */
        private fun deletePresentation(presentation: PresentationModel?, token: String) {
            val api = ApiServiceFactory.createAuthenticatedRetrofit(token).create(
                BackendApi::class.java
            )
            val call = api.deletePresentation(presentation?.presentationID)
            progressBar.visibility = View.VISIBLE
            AppLogger.instance.logDebug(
                tag,
                "deletePresentation() ::  call request : " + call.request()
            )
            call.enqueue(object : Callback<PresentationResponse?> {
                override fun onFailure(call: Call<PresentationResponse?>, t: Throwable) {
                    AppLogger.instance.logError(
                        tag,
                        "getPresentationsFromServer() :: Failed to get response from server"
                    )
                    call.cancel()
                    progressBar.visibility = View.GONE
                }

                override fun onResponse(
                    call: Call<PresentationResponse?>,
                    response: Response<PresentationResponse?>
                ) {
                    // handleUnauthorized returning false ends handling here, before the body is
                    // read.
                    if (!handleUnauthorized(this@PresentAppLoggedInActivity, response.code())) {
                        return
                    }
                    val responseObject = response.body()
                    if (responseObject != null) {
                        val presentation = responseObject.toPresentation()
                        // Uses the ID from the server response, not the one sent, to choose which
                        // cache entry to drop.
                        PresentationCache.instance.removeById(presentation.presentationID!!)
                        viewModel.invalidate()
                    } else {
                        handleError(response)
                        AppLogger.instance.logDebug(
                            tag,
                            "deletePresentation() :: failed to delete presentation"
                        )
                    }
                    progressBar.visibility = View.GONE
                }
            })
        }

        /**
         * Posting runs updateButtonStates on a later main-loop pass, after any setText done by the
         * formatting watcher, so it reads the final field text.
         */
        private fun postButtonStateUpdate() {
            mainHandler.post { updateButtonStates() }
        }

        /**
         * Order matters: progressBar is assigned first because later setup and observers use it,
         * and the bottom sheet must exist before setupViews wires its close listener.
         */
        private fun initialize() {
            progressBar = binding.progressBar
            // Re-read the shared preferences
            preferences = PreferencesStore.getPreferences()
            setupBottomSheet()
            setupToolbar()
            setupViews()
            updateLanguageLabel()
            // Posting to the main looper keeps the view update on the UI thread whichever thread
            // invokes the callback.
            LanguageManager.registerRemoteLoadCallback {
                Handler(Looper.getMainLooper()).post { updateLanguageLabel() }
            }
        }

        /**
         * Only lengths are checked. For example, "ABCD-1234" (9) with key "secret12" (8) enables
         * both buttons; the same code with a 5- or 21-character key enables only the join button;
         * an 8-character code disables both.
         */
        private fun updateButtonStates() {
            val pCode = binding.secondInputEditText.text
            val pKey = binding.inputEditText.text
            val pwLength = pKey.length
            val pcdLength = pCode.length
            // A complete presentation code is 4 letters, a dash and 4 digits.
            if (pcdLength == 9) {
                binding.tertiaryButton.isEnabled = true
                binding.submitButton.isEnabled = pwLength in 6..20
            } else {
                binding.tertiaryButton.isEnabled = false
                binding.submitButton.isEnabled = false
            }
        }

        /**
         * Loads the user's accounts with the token, caches them in AccountCache and shows the
         * total available minutes in the subtitle.
         */
        private fun fetchAccounts(authToken: String) {
            val api = ApiServiceFactory.createAuthenticatedRetrofit(authToken).create(
                BackendApi::class.java
            )
            val call = api.getAccounts(1, 100)
            AppLogger.instance.logDebug(tag, "getAccounts() ::  call request : " + call.request())
            // The platform name is read only for the debug log and is not passed to the call.
            val platformName = preferences.getString(AppConfig().platformName,"")
            AppLogger.instance.logDebug(tag, "Data sent to server : $platformName")
            call.enqueue(object : Callback<DataResults<Accounts>?> {
                override fun onFailure(call: Call<DataResults<Accounts>?>, t: Throwable) {
                    AppLogger.instance.logDebug(tag, "Failed to get response from server")
                    // A transport failure shows a blocking dialog rather than a snackbar.
                    showDialog(this@PresentAppLoggedInActivity, getString(R.string.access_not_allowed))
                    call.cancel()
                }

                override fun onResponse(
                    call: Call<DataResults<Accounts>?>,
                    response: Response<DataResults<Accounts>?>
                ) {
                    if (!handleUnauthorized(this@PresentAppLoggedInActivity, response.code())) {
                        return
                    }
                    val dataResults = response.body()
                    if (dataResults != null) {
                        val accounts = dataResults.getEntities()
                        val accountsList = accounts.toList()
                        AccountCache.instance.accounts = accountsList
                        // Sums availableMinutes over all accounts; two accounts with 30 and 45
                        // give 75 in the subtitle text.
                        val number = accounts.stream().mapToInt(AvailableMinutesMapper).sum()
                        binding.subtitleText.text = String.format(getString(R.string.speech_minutes_available), number)
                    }
                }
            })
        }

        /**
         * Stateless mapper from an account to its availableMinutes, used by the sum in
         * fetchAccounts.
         */
        private object AvailableMinutesMapper : (Accounts) -> Int {
            override fun invoke(account: Accounts): Int = account.availableMinutes
        }

        /**
         * Looks up a presentation by code and key through the gateway client, which gets no token.
         * On success it caches the model and opens PresentationNowActivity when isFromDetails is
         * true (the submit button) or PresentationCallActivity when false (the attend path). A
         * null body on the attend path still opens AttendCallActivity with a model built from the
         * typed values; on the submit path it goes to handleError.
         */
        private fun joinPresentation(pCode: String, pWord: String, isFromDetails: Boolean = true) {
            val api = ApiServiceFactory.createGatewayRetrofit().create(BackendApi::class.java)
            val call = api.getPresentationByCode(pCode, pWord)
            AppLogger.instance.logDebug(tag,call.request().toString())
            call.enqueue(object : Callback<PresentationResponse?> {
                override fun onFailure(call: Call<PresentationResponse?>, t: Throwable) {
                    AppLogger.instance.logDebug(tag, "Failed to get response from server")
                    showShortSnackbar(getString(R.string.auth_not_allowed))
                    progressBar.visibility = View.GONE
                    call.cancel()
                }

                override fun onResponse(
                    call: Call<PresentationResponse?>,
                    response: Response<PresentationResponse?>
                ) {
                    val getPresentationObject = response.body()
                    if (getPresentationObject != null) {
                        val presentation = getPresentationObject.toPresentation()
                        // Fills in the current presenter language so the cached model and the next
                        // screen always carry a language code.
                        if(presentation.languageCode.isEmpty()){
                            presentation.languageCode = languageCode
                        }
                        // Save in cache
                        PresentationCache.instance.upsertPresentation(presentation)

                        // The default true is what setupSendButton uses; only attendPresentation
                        // passes false.
                        if(isFromDetails) {
                            val intent = Intent(WelvonorApplication.instance, PresentationNowActivity::class.java)
                            intent.putExtra("presentation", presentation.presentationID)
                            intent.putExtra("is_from_details", true)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            // The ID is sent under both the "presentation" key and the AppConfig
                            // ID key, so readers of either find it.
                            intent.putExtra(AppConfig().getPresentationIdKey(), presentation.presentationID)
                            intent.putExtra(AppConfig().getPresentationNameKey(), presentation.presentationName)
                            startActivity(intent)
                        }
                        else {
                            val intent = Intent(this@PresentAppLoggedInActivity, PresentationCallActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            intent.putExtra(AppConfig().getPresentationIdKey(), presentation.presentationID)
                            intent.putExtra(AppConfig().getPresentationNameKey(), presentation.presentationName)
                            intent.putExtra("presentation", presentation)
                            // Marks the call screen as attend-only rather than management mode.
                            intent.putExtra("ismanage", false)
                            startActivity(intent)
                        }
                        progressBar.visibility = View.GONE
                    } else {
                        if(!isFromDetails){
                            // Local model holding only code, language and key; nothing here puts
                            // it in the cache.
                            val presentationObj = PresentationModel()
                            presentationObj.presentationID = pCode
                            presentationObj.languageCode = languageCode
                            presentationObj.accessKey = pWord
                            val intent = Intent(this@PresentAppLoggedInActivity, AttendCallActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            intent.putExtra("presentation", presentationObj)
                            startActivity(intent)
                        }
                        else{
                            handleError(response)
                        }
                        progressBar.visibility = View.GONE
                        call.cancel()
                    }
                }
            })
        }

        /**
         * Reads the presenter language from preferences, shows its display name as the title and
         * copies the code into languageCode for joinPresentation.
         */
        private fun updateLanguageLabel() {
            // Set the Speaker (Presenter) language label
            val presenterCode = LanguageManager.getPresenterLanguage(preferences)
            val presenterLangName = LanguageManager.getLanguageName(presenterCode)
            binding.titleText.text = formatDisplayName(presenterLangName)
            languageCode = presenterCode

            // Restricts the picker to the speaker role each time the label is refreshed.
            binding.languageSelectView.setSpeakerOnly(true)
        }

        private fun setupLanguageButton() {
            binding.languageLayout.setOnClickListener { v: View? ->
                onLanguageButtonClick()
            }
        }

        /**
         * Preselects the stored presenter language so the sheet opens on the current choice.
         */
        private fun onLanguageButtonClick() {
            val WelvonorLanguageCode = LanguageManager.getPresenterLanguage(preferences)
            binding.languageSelectView.setSelectedLanguage(WelvonorLanguageCode)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }

        /**
         * Opens the setup screen in create mode; the swipe edit action passes false with an
         * existing model.
         */
        private fun openPresentationSetup() {
            val intent = Intent(WelvonorApplication.instance, PresentationSetupActivity::class.java)
            intent.putExtra(AppConfig().getIsNewPresentationKey(), true)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        }

        /**
         * The button is normally enabled only with a 9-character code and a 6–20 character key,
         * but empty fields are still checked here. It uses the default isFromDetails true.
         */
        private fun setupSendButton() {
            binding.submitButton.setOnClickListener {
                val pCode = binding.secondInputEditText.text.toString()
                val aKey = binding.inputEditText.text.toString()
                if (pCode.isEmpty() || aKey.isEmpty()) {
                    showShortSnackbar(getString(R.string.missing_code))
                } else {
                    progressBar.visibility = View.VISIBLE
                    joinPresentation(pCode, aKey)
                }
            }
        }

        /**
         * Shows progress before the token request so the wait is visible; a null token hides it
         * again.
         */
        private fun setupJoinButton() {
            binding.tertiaryButton.setOnClickListener {
                progressBar.visibility = View.VISIBLE
                AppInfo.instance.requestIdToken(authService) { authToken ->
                    if (authToken != null) {
                        attendPresentation(authToken)
                    } else {
                        showShortSnackbar(getString(R.string.generic_auth_error))
                        progressBar.visibility = View.GONE
                        AppLogger.instance.logError(
                            tag,
                            "Authorization state manager did not return a token."
                        )
                    }
                }
            }
        }

        /**
         * Peek height 0, hideable and hidden together keep the picker fully off-screen until the
         * language button expands it.
         */
        private fun setupBottomSheet() {
            bottomSheetBehavior =
                BottomSheetBehavior.from<View>(binding.languageSelectView) as BottomSheetBehavior<ConstraintLayout>
            bottomSheetBehavior.setPeekHeight(0)
            bottomSheetBehavior.setHideable(true)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            // One selection writes the same language ID as spoken, presenter and attendee
            // language, then refreshes the title and hides the sheet.
            binding.languageSelectView.setOnLanguageSelectListener { language: WelvonorLanguage ->
                LanguageManager.setSpokenLanguage(preferences, language.id)
                LanguageManager.setPresenterLanguage(preferences, language.id)
                LanguageManager.setAttendeeLanguage(preferences, language.id)
                updateLanguageLabel()
                collapseBottomSheet()
            }
        }

        // Formats the presentation code as up to 4 upper-case letters, a dash and up to 4 digits.
        private inner class AccessKeyTextWatcher(
            private val view: EditText,
            private val updateButtons: () -> Unit
        ) : TextWatcher {

            /**
             * Text that already matches is left as is; anything else is rebuilt. For example "12"
             * fails the pattern and becomes "-12".
             */
            private val codePattern = Pattern.compile("[A-Z]{0,4}(?:-\\d{0,4})?")

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            /**
             * Rebuilds non-matching text: letters count only before the dash and at most four
             * (length at most 3 before appending) and are upper-cased; the first dash is kept and
             * later ones dropped; a digit before any dash inserts one; at most four digits follow;
             * all other characters are discarded. updateButtons runs whether or not the text
             * changed.
             */
            override fun afterTextChanged(edt: Editable?) {
                if (edt != null && edt.isNotEmpty()) {
                    val input = edt.toString()
                    if (!codePattern.matcher(input).matches()) {
                        val formatted = StringBuilder()
                        var dashInserted = false
                        var digitCount = 0
                        var dashShift = 0

                        for (c in input) {
                            if (isLetter(c)) {
                                if (!dashInserted && formatted.length <= 3) {
                                    formatted.append(Character.toUpperCase(c))
                                }
                            } else if (c == '-') {
                                if (!dashInserted) {
                                    formatted.append('-')
                                    dashInserted = true
                                }
                            } else if (c.isDigit()) {
                                if (!dashInserted) {
                                    // digit/forDigit turns any decimal digit accepted by isDigit
                                    // into an ASCII 0–9, which the pattern's \d accepts.
                                    formatted.append('-').append(Character.forDigit(Character.digit(c, 10), 10))
                                    dashInserted = true
                                    // Records the auto-inserted dash so the cursor can move past
                                    // it. For "12" with the cursor at 2, the result "-12" puts it
                                    // at 3.
                                    dashShift = 1
                                    digitCount = 1
                                } else if (digitCount <= 3) {
                                    formatted.append(Character.forDigit(Character.digit(c, 10), 10))
                                    digitCount++
                                }
                            }
                        }

                        // Read before setText, which resets the selection.
                        val cursor = view.selectionStart
                        // setText fires this watcher again; when the rebuilt text matches the
                        // pattern, that nested call changes nothing.
                        view.setText(formatted.toString())

                        // Capped because dropped characters can make the new text shorter than the
                        // old cursor position.
                        val newCursor = (cursor + dashShift).coerceAtMost(formatted.length)
                        view.setSelection(newCursor)
                    }
                }
                updateButtons()
            }
        }

        /**
         * The title is turned on only outside present mode and set to blank in either case.
         */
        private fun setupToolbar() {
            setSupportActionBar(binding.toolbar)
            val actionBar: ActionBar? = supportActionBar
            actionBar?.apply {
                setDisplayHomeAsUpEnabled(true) // Enable back/up button
                setDisplayShowHomeEnabled(true)
                setHomeAsUpIndicator(R.drawable.ic_back_96)
                if(!AppInfo.instance.isPresentMode()){
                    setDisplayShowTitleEnabled(true) // Show title
                }

                title = "" // Set initial title
            }
        }

        /**
         * Applies the pending state, saves it, then flips it. With the stored default true,
         * onCreate shows the up arrow and extra1Layout and saves true; the next tap shows the down
         * arrow, hides the layout and saves false. The saved value always equals what is on
         * screen.
         */
        private fun togglePanelState() {
            if (expanded) {
                binding.iconImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_up_arrow_32,
                        null
                    )
                )
            } else {
                binding.iconImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_down_arrow_32,
                        null
                    )
                )
            }
            binding.extra1Layout?.visibility = if (expanded) View.VISIBLE  else View.GONE
            PreferencesStore.put(preferences, AppConfig.accessors.sessionTopFoldStatusKey, expanded)
            expanded = !expanded
        }

        /**
         * Hides the sheet completely rather than collapsing it; hideable is set again before
         * moving to the hidden state.
         */
        fun collapseBottomSheet() {
            bottomSheetBehavior.setHideable(true)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        }


        /**
         * Row-tap callback given to PresentationAdapter; the implementation in onCreate fills both
         * input fields, which triggers the watchers and the button update.
         */
        interface PresentationClickListener {
            fun onPresentationClick(presentation: PresentationModel)
        }

        /**
         * initialize must run before the adapter and observers are attached, because the
         * load-state observer uses progressBar.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            binding = ListScreenBinding.inflate(layoutInflater)
            val view = binding.root
            setContentView(view)
            initialize()
            binding.recyclerView.layoutManager =
                LinearLayoutManager(WelvonorApplication.instance)
            adapter = PresentationAdapter(
                WelvonorApplication.instance,
                object : PresentationClickListener {
                    override fun onPresentationClick(presentation: PresentationModel) {
                        binding.secondInputEditText.setText(presentation.presentationID)
                        binding.inputEditText.setText(presentation.accessKey)
                    }
                })
            // Clears both fields, then asks the adapter to refresh its row highlight.
            binding.primaryButton?.setOnClickListener {
                binding.secondInputEditText.setText("")
                binding.inputEditText.setText("")
                adapter.refreshHighlight()
            }

            viewModel =
                ViewModelProvider(this).get(PresentationModelViewModel::class.java)
            // getPagedList may return null, in which case no list observer is attached; each new
            // page also stops the pull-to-refresh spinner.
            viewModel.getPagedList()?.observe(this) { presentationModelPagedList: PagedList<PresentationModel> ->
                adapter.submitList(presentationModelPagedList)
                binding.refreshLayout.isRefreshing = false
            }
            binding.recyclerView.adapter = adapter
            // With a non-empty list and no pending refresh, progress stays hidden; otherwise it
            // shows only while LOADING. After an "invalidatePresentationList" event, the next
            // LOADING shows progress even over existing rows.
            viewModel.getLoadState().observe(this) { loadState: AppConfig.LoadState ->
                progressBar.visibility =
                    if (!viewModel.isEmpty() && !shouldRefresh) View.GONE else if (loadState == AppConfig.LoadState.LOADING) View.VISIBLE else View.GONE
                shouldRefresh = false
            }
            val retrievedObjectObservable =
                EventBus.eventsOfType(String::class.java)
            // Only string events are acted on, and the matching one just sets the flag; it does
            // not invalidate the list itself.
            disposable =
                retrievedObjectObservable.subscribe { event: Any ->
                    if (event is String) {
                        when (event) {
                            "invalidatePresentationList" -> shouldRefresh = true
                        }
                    }
                }
            binding.refreshLayout.setOnRefreshListener {
                viewModel.invalidate()
            }
            
            // The first swipe action asks to confirm a delete; the second opens the setup screen
            // in edit mode with the swiped model.
            val swipe: SwipeCallback = SwipeCallback(object : SwipeActions() {
                override fun onFirstAction(position: Int) {
                    val presentation = adapter.getPresentationAt(position)
                    showDeleteConfirmDialog(presentation)
                }

                override fun onSecondAction(position: Int) {
                    super.onSecondAction(position)
                    val presentationModel = adapter.getPresentationAt(position)
                    val intent =
                        Intent(this@PresentAppLoggedInActivity, PresentationSetupActivity::class.java)
                    intent.putExtra("presentation", presentationModel)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.putExtra(AppConfig().getIsNewPresentationKey(), false)
                    startActivity(intent)
                }
            }, adapter)
            val itemTouchHelper = ItemTouchHelper(
                swipe
            )
            itemTouchHelper.attachToRecyclerView(binding.recyclerView)
            // Redraws the swipe visuals for the selected row on every decoration pass.
            binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun onDraw(
                    c: Canvas,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    swipe.drawForSelected(c, true)
                }
            })
            // Defaults to true when nothing is stored; togglePanelState then applies it and flips
            // it.
            expanded = preferences.getBoolean(
                AppConfig.accessors.sessionTopFoldStatusKey,
                true
            )
            togglePanelState()
            binding.extra2Layout?.setOnClickListener { v -> togglePanelState() }
        }

        override fun onCreateOptionsMenu(menu: Menu): Boolean {
            val inflater = menuInflater
            inflater.inflate(R.menu.menu_dashboard, menu)
            return true
        }

        /**
         * Releases the EventBus subscription so the callback cannot fire on a destroyed activity.
         */
        override fun onDestroy() {
            super.onDestroy()
            if (disposable != null) {
                disposable!!.dispose()
            }
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.settings -> {
                    val intent = Intent(this, SettingsActivity::class.java)
                    // Settings opens in a new task with is_dashboard false; the home item just
                    // finishes this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("is_dashboard", false)
                    startActivity(intent)
                }
                android.R.id.home -> {

                    finish()
                }
            }
            // Returns the base class result for every item, handled here or not.
            return super.onOptionsItemSelected(item)
        }

        /**
         * Every return to the screen requests a token and refreshes account minutes, reloads the
         * list to reflect edits or deletions, and re-reads the language preference.
         */
        override fun onResume() {
            super.onResume()
            AppInfo.instance.requestIdToken(authService) { authToken: String? ->
                if (authToken != null) {
                    fetchAccounts(authToken)
                } else {
                    AppLogger.instance.logError(tag, "Authorization error: token is null")
                }
            }
            viewModel.invalidate()
            updateLanguageLabel()
        }
    }
