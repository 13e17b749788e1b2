/*
 * Shows and edits the signed-in user's profile settings: first and last name, spoken language,
 * default account, default glossary and transcript save mode. onCreate fills the form from local
 * preferences and the glossary cache. Each onResume gets an ID token and fetches the user and the
 * account list in parallel on IO threads, then applies the server language and fills the account
 * picker on the main thread; onPause cancels that fetch. Pickers and the language sheet write
 * their choices into fields of the activity. Save gets a fresh token, sends those fields in an
 * update request, copies the returned user into preferences and closes the screen.
 */
package com.welvonor.android.activities

import adapters.AlignedTextAdapter
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.AnalyticsLogger
import app.databinding.SettingsFormBinding2
import app.language.AccountCache
import app.language.GlossaryCache
import app.language.LanguageManager
import app.network.ApiServiceFactory
import app.network.BackendApi
import app.speech.AuthorizedActivity
import app.support.AppConfig
import app.support.AppInfo
import app.support.AppLogger
import app.support.JsonHelper
import app.support.PreferencesStore
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welvonor.android.R
import com.welvonor.android.apiRequests.UserUpdateRequest
import com.welvonor.android.database.Accounts
import com.welvonor.android.database.Glossary
import com.welvonor.android.database.User
import com.welvonor.android.models.WelvonorLanguage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The fields hold the form's pending values; pickers, the language sheet and the server fetch
 * write them, and sendUserUpdate reads them when it builds the request.
 */
class UserActivity : AuthorizedActivity() {

    private lateinit var binding: SettingsFormBinding2

    private val tag = UserActivity::class.java.simpleName
    private val preferences = PreferencesStore.getPreferences()

    private var glossaries: List<Glossary> = listOf()
    /**
     * Starts empty and is set from preferences in loadPreferences; applyUserLanguage compares the
     * server value against it to skip redundant writes.
     */
    private var languageCode: String = ""
    /**
     * Null until loadPreferences reads the stored id; showAccounts overwrites it whenever the
     * server returns exactly one account.
     */
    private var accountId: String? = null
    private var glossaryId: String = ""
    private var saveTranscriptMode: String = AppConfig.accessors.secondaryLabel
    private var progressBar: ProgressBar? = null
    private var glossary: Glossary? = null
    private var glossaryTitles: List<String> = listOf()
    /**
     * Kept so a later onResume can cancel a fetch still in flight and onPause can stop it.
     */
    private var fetchJob: Job? = null

    /**
     * Assigned in setupLanguageSheet during onCreate; opening or hiding the sheet before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SettingsFormBinding2.inflate(layoutInflater)

        setContentView(binding.root)

        // Must run before setupListeners, because it assigns progressBar and bottomSheetBehavior,
        // which the click handlers use.
        loadPreferences()
        setCustomActionbar()
        setupListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Finishing does not consume the event; the item still goes on to the superclass
            // handler below.
            android.R.id.home -> {
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        AnalyticsLogger.logScreenVisit(this, "user_profile_screen")

        // Stays visible until the token callback reports no token or the fetch job's finally block
        // hides it.
        progressBar?.visibility = View.VISIBLE

        AppInfo.requestIdToken(authService) { token ->
            if (token == null) {
                AppLogger.logError(tag, "Unable to fetch user auth token.")
                progressBar?.visibility = View.GONE
                return@requestIdToken
            }

            // Cancelling the previous job stops two overlapping resumes from both writing the
            // account cache and the picker.
            fetchJob?.cancel()
            // This scope is not tied to the activity lifecycle, so the cancel in onPause is the
            // only thing that stops it.
            fetchJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    // Inside coroutineScope, a failure in either async cancels its sibling and is
                    // rethrown here, where the catch below can handle it instead of the launch
                    // failing.
                    coroutineScope {
                        val userDeferred = async(Dispatchers.IO) { fetchUser(token) }
                        val accountsDeferred = async(Dispatchers.IO) { loadAccounts(token) }

                        // The user is awaited first, so if fetchUser throws, the accounts are
                        // never cached or shown.
                        applyUserLanguage(userDeferred.await())

                        val accounts = accountsDeferred.await()

                        AccountCache.instance.setAccounts(accounts)

                        showAccounts(accounts)
                    }
                } catch (error: Throwable) {
                    // Rethrowing cancellation lets a cancel from onPause or a newer onResume end
                    // the job quietly instead of showing an error dialog.
                    if (error is CancellationException) throw error
                    val message = error.message ?: "An error occurred while fetching data from the server."
                    AppLogger.logException(tag, message, error)
                    showDialog(this@UserActivity, message)
                } finally {
                    // Runs on success, on error and on cancellation alike.
                    progressBar?.visibility = View.GONE
                }
            }
        }
    }

    override fun onPause() {
        fetchJob?.cancel()
        fetchJob = null
        super.onPause()
    }


    /**
     * Blocking; call only off the main thread. Throws if no Welvonor ID is stored, wraps transport
     * errors in RuntimeException, and throws IllegalStateException on an empty body.
     */
    private fun fetchUser(token: String): User {
        val userId = preferences.getString(AppConfig.accessors.welvonorIdKey, null)
            ?: throw RuntimeException("No Welvonor ID found. Cannot fetch user data.")

        // Each call builds a new Retrofit client that carries the given token.
        val apiClient = ApiServiceFactory.createAuthenticatedRetrofit(token).create(BackendApi::class.java)
        val call = apiClient.getUser(userId)

        AppLogger.logDebug(tag, "Executing request for user data: ${call.request()}")

        val user = try {
            // Retrofit returns a null body for a non-success status, so an error response ends in
            // the IllegalStateException below rather than in the catch.
            call.execute().body()
        } catch (e: Exception) {
            throw RuntimeException("Failed to fetch user data from the server.", e)
        }
        return user ?: throw IllegalStateException("Failed to parse user data from the server.")
    }

    private fun loadAccounts(token: String): List<Accounts> {
        val apiClient = ApiServiceFactory.createAuthenticatedRetrofit(token).create(BackendApi::class.java)
        // Only a single request is made, so any accounts this response does not include are never
        // shown.
        val call = apiClient.getAccounts(1, 100)

        AppLogger.logDebug(tag, "Executing request for account data: ${call.request()}")

        val entities = try {
            // A null body and a body without entities both become the IllegalStateException below.
            call.execute().body()?.entities
        } catch (e: Exception) {
            throw RuntimeException("Unable to complete request for user accounts.", e)
        }
        return entities ?: throw IllegalStateException("Failed to parse account data from server.")
    }

    /**
     * Called on the main thread after the await, so updating the binding here is allowed.
     */
    private fun applyUserLanguage(user: User) {
        val languageCode = user.defaultLanguageCode.orEmpty()

        // Skips the preference write and label update when the server language matches the one
        // already shown. A missing or empty server value leaves the local language as it is.
        if (languageCode.isEmpty() || this.languageCode == languageCode) return

        LanguageManager.setSpokenLanguage(preferences, languageCode)

        // For example, with a local "en" and a server "de", "de" is stored and the label shows
        // that language's name; a server "en" returns early at the check above.
        this.languageCode = languageCode
        binding.textI.text = LanguageManager.getLanguageName(languageCode)
    }

    private fun loadPreferences() {
        progressBar = binding.progressBar

        val defaults = AppConfig.accessors

        // Generate form field content based on local user preferences.
        binding.editTextB.setText(preferences.getString(defaults.userEmailKey, ""))
        binding.editTextA.setText(preferences.getString(defaults.userFirstNameKey, ""))
        binding.editTextC.setText(preferences.getString(defaults.userLastNameKey, ""))
        languageCode = LanguageManager.getSpokenLanguage(preferences)
        binding.textI.text = LanguageManager.getLanguageName(languageCode)
        // With a non-null default, a missing key gives an empty string, so accountId is "" rather
        // than null after this line.
        accountId = preferences.getString(defaults.defaultAccountIdKey, "") as String
        glossaryId = preferences.getString(defaults.defaultGlossaryIdKey, "") as String
        // This looked-up glossary is only a seed; setupGlossaries resolves it again against the
        // full cached list.
        glossary = GlossaryCache.findById(glossaryId)

        // Hide some views if the data being presented is for the attendee.
        if (AppInfo.isAttendMode()) {
            binding.formLayoutA.visibility = View.GONE
            binding.dividerD.visibility = View.GONE
        }

        // Configure views.
        setupLanguageSheet()
        setupSaveModeSpinner()
        setupGlossaries()
    }

    private fun setCustomActionbar() {
        AppLogger.logDebug(tag, "setCustomActionbar()")
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setTitle(getString(R.string.title_user))
            actionBar.setDisplayShowTitleEnabled(true)
        }
    }

    private fun setupGlossaries() {
        // Set glossary spinner.
        glossaries = GlossaryCache.glossaries
        // Picks the element of glossaries with the same id, so the indexOf below can find it; the
        // result is null if the stored glossary is no longer in the list.
        glossary = if (glossary != null) glossaries.firstOrNull { it.id == glossary?.id } else null
        glossaryTitles = glossaries.map { it.title }
        binding.spinnerB.adapter = AlignedTextAdapter(this, glossaryTitles, true)
        val index = if (glossary != null) glossaries.indexOf(glossary) else -1
        // Falls back to the first entry, so if the stored id is missing, index -1 becomes
        // selection 0, and glossaryId follows the first glossary once the spinner reports that
        // selection.
        binding.spinnerB.setSelection(if (index >= 0) index else 0)
        binding.spinnerB.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?, view: View?, position: Int, itemId: Long) {
                // The titles come from the same list in the same order, so a spinner position
                // indexes glossaries directly.
                if (position < 0) glossary = glossaries[0] else glossary = glossaries[position]
                glossaryId = glossary?.id ?: ""
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

    private fun showAccounts(accounts: List<Accounts>) {
        val size = accounts.size

        // With exactly one account, plain text replaces the picker and that account becomes the
        // default; an empty list takes the spinner branch with no entries.
        if (size == 1) {
            binding.textA.visibility = View.VISIBLE
            binding.spinnerA.visibility = View.GONE
            val account = accounts[0]
            accountId = account.id
            binding.textA.text = AppInfo.getAccountLabel(account)
        } else {
            binding.textA.visibility = View.GONE
            binding.spinnerA.visibility = View.VISIBLE
            val labels = accounts.map { AppInfo.getAccountLabel(it) }
            binding.spinnerA.adapter = AlignedTextAdapter(this, labels, true)

            var account: Accounts? = null
            // If several accounts share the id, the last match wins.
            for (a in accounts) {
                if (a.id == accountId) {
                    account = a
                }
            }

            // With no match the spinner keeps its default first position, and when it reports that
            // position the listener stores the first account as the default.
            if (account != null) {
                val index = accounts.indexOf(account)
                binding.spinnerA.setSelection(index)
            }

            binding.spinnerA.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                    val selectedAccount = accounts[position]
                    accountId = selectedAccount.id
                    // Unlike the glossary and save mode, an account choice is written to
                    // preferences at once, before Save is pressed.
                    PreferencesStore.put(preferences, AppConfig.accessors.defaultAccountIdKey, accountId)
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {}
            }

        }
    }

    private fun setupListeners() {
        binding.submitButton.setOnClickListener { this.onSaveClick(it) }
        binding.textI.setOnClickListener { this.onLanguageClick(it) }
        binding.languageSelect.setOnCloseClickListener { this.hideBottomSheet() }
    }

    private fun onSaveClick(view: View) {
        progressBar?.visibility = View.VISIBLE
        AppInfo.requestIdToken(authService) { token: String? ->
            if (token == null) {
                progressBar?.visibility = View.GONE

                val message = getString(R.string.message_authorization_uncompleted)
                showShortSnackbar(message)

                AppLogger.logError(tag, "Authorization state manager did not return a token.")

                return@requestIdToken
            }

            sendUserUpdate(token)
        }
    }

    private fun sendUserUpdate(token: String) {
        AppLogger.logDebug(tag, "updateUser()")
        // editTextA was filled from the first-name key and is sent as the name; editTextC was
        // filled from the last-name key and is sent as the nickname.
        val name = binding.editTextA.text.toString()
        val nickname = binding.editTextC.text.toString()
        val userUpdateRequest = UserUpdateRequest()
        // Uses the stored id, or an empty string if none is stored.
        userUpdateRequest.setId(preferences.getString(AppConfig.accessors.welvonorIdKey, "") as String)
        userUpdateRequest.setName(name)
        userUpdateRequest.setNickname(nickname)
        userUpdateRequest.setDefaultAccountId(accountId)
        userUpdateRequest.setDefaultGlossaryId(glossaryId)
        userUpdateRequest.setDefaultLanguageCode(languageCode)
        userUpdateRequest.setDefaultSaveTranscriptMode(saveTranscriptMode)

        // Send data to server
        AppLogger.logDebug(tag, "updateUser() :: sending updateuser to server")
        val apiService =
            ApiServiceFactory.createAuthenticatedRetrofit(token)
                .create(BackendApi::class.java)
        val call = apiService.updateUser(userUpdateRequest)

        AppLogger.logDebug(tag, "updateUser() :: request " + call.request())
        AppLogger.logDebug(
            tag,
            "updateUser() :: Data sent to server : " + JsonHelper.create().toJson(userUpdateRequest)
        )

        // enqueue runs the request asynchronously; on Android, Retrofit delivers these callbacks
        // on the main thread by default, so views can be touched in them.
        call.enqueue(object : retrofit2.Callback<User> {
            override fun onFailure(call: retrofit2.Call<User>, throwable: Throwable) {
                AppLogger.logDebug(tag, "updateUser() :: Failed to get response from server")
                val message = this@UserActivity.getString(R.string.message_server_error)
                this@UserActivity.showShortSnackbar(message)
                call.cancel()
                progressBar?.visibility = View.GONE

            }
            override fun onResponse(call: retrofit2.Call<User>, response: retrofit2.Response<User>) {
                // Processing stops here whenever handleUnauthorized returns false for the status
                // code.
                if (!handleUnauthorized(this@UserActivity, response.code())) return

                val user = response.body()
                if (user != null) {
                    progressBar?.visibility = View.GONE
                    AppLogger.logDebug(tag, "updateUser() :: Received response from server : $user")
                    user.setWelvonorID(user.id)

                    val defaults = AppConfig.accessors
                    PreferencesStore.put(preferences, defaults.userFirstNameKey, user.name)
                    // The last-name key takes the nickname entered locally, not a field of the
                    // response.
                    PreferencesStore.put(preferences, defaults.userLastNameKey, nickname)
                    PreferencesStore.put(preferences, defaults.defaultAccountIdKey, user.defaultAccountId)
                    // A null or empty save mode in the response is stored as "PRESENTER".
                    PreferencesStore.put(preferences, defaults.defaultTranscriptSaveModeKey,
                        if (user.defaultSaveTranscriptMode != null && !user.defaultSaveTranscriptMode!!.isEmpty()) user.defaultSaveTranscriptMode else "PRESENTER"
                    )
                    PreferencesStore.put(preferences, defaults.defaultGlossaryIdKey, user.defaultGlossaryId)

                    // For example, with a stored "en" and a response "fr", the spoken, presenter
                    // and attendee languages all become "fr"; a null or empty response code
                    // changes none of them.
                    val oldLanguageCode = LanguageManager.getSpokenLanguage(
                        preferences
                    )
                    if (user.defaultLanguageCode != null && !user.defaultLanguageCode!!.isEmpty()) {
                        if (user.defaultLanguageCode != oldLanguageCode) {
                            LanguageManager.setSpokenLanguage(
                                preferences,
                                user.defaultLanguageCode
                            )
                            LanguageManager.setPresenterLanguage(
                                preferences,
                                user.defaultLanguageCode
                            )
                            LanguageManager.setAttendeeLanguage(
                                preferences,
                                user.defaultLanguageCode
                            )
                        }
                    }
                    // The screen closes only when the response carries a user body; failures keep
                    // the form open.
                    this@UserActivity.finish()
                } else {
                    // Reached when the status passed the unauthorized check but the body is null,
                    // as on an error status.
                    this@UserActivity.handleError(response)
                    progressBar?.visibility = View.GONE
                    AppLogger.logDebug(tag, "updateUser() :: failed to verify")
                }
            }


        })
    }

    private fun onLanguageClick(view: View) {
        openLanguageSheet()
    }

    private fun openLanguageSheet() {
        AppLogger.logDebug(tag, "onLanguageSelection()")
        // Preselects the language currently held in the form, which may be a sheet choice not yet
        // saved.
        binding.languageSelect.setSelectedLanguage(languageCode)
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    private fun hideBottomSheet() {
        // The sheet can only enter the hidden state while it is hideable, so this is set before
        // the state change.
        bottomSheetBehavior.setHideable(true)
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    private fun setupLanguageSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(binding.languageSelect)
        // A choice is written to preferences at once through setUserLanguage and is also held in
        // languageCode for the update request.
        binding.languageSelect.setOnLanguageSelectListener { language: WelvonorLanguage ->
            LanguageManager.setUserLanguage(preferences, language.id)
            languageCode = language.id
            binding.textI.text = language.name
            hideBottomSheet()
        }

        // A peek height of 0 plus the hidden state keeps the sheet off screen until
        // openLanguageSheet expands it.
        bottomSheetBehavior.setPeekHeight(0)
        bottomSheetBehavior.setHideable(true)
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    private fun setupSaveModeSpinner() {
        val defaults = AppConfig.accessors

        // Maps stored codes to labels: "ALL" shows the tertiary label, "PRESENTER" the secondary
        // label, and anything else, including an empty value, the primary label.
        val saveTranscriptMode: String = preferences.getString(defaults.defaultTranscriptSaveModeKey, "") as String
        val modeLabel = if ("ALL" == saveTranscriptMode) defaults.tertiaryLabel else if ("PRESENTER" == saveTranscriptMode) defaults.secondaryLabel else
            defaults.primaryLabel

        binding.spinnerC.adapter = AlignedTextAdapter(this, defaults.labels.toList(), true)
        binding.spinnerC.setSelection(defaults.labels.indexOf(modeLabel))
        binding.spinnerC.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?, view: View?,
                position: Int,
                id: Long
            ) {
                val defaults = AppConfig.accessors
                val selectedLabel = defaults.labels[position]
                // This is the reverse of the mapping above, except that the primary label becomes
                // "NONE". A stored "ALL" therefore round-trips unchanged, while a stored "" comes
                // back as "NONE".
                this@UserActivity.saveTranscriptMode = if (selectedLabel == defaults.tertiaryLabel) "ALL" else if (selectedLabel == defaults.secondaryLabel) "PRESENTER" else "NONE"

            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

}
