/*
 * Provides a shared activity base that routes a starting user by session state, talks to the
 * backend through Retrofit, and offers dialog, snackbar and text-input helpers. Network work comes
 * in pairs: a public or protected entry point asks AppInfo for an ID token using authService, then
 * a private method builds an authenticated BackendApi call and enqueues it. Every backend response
 * handler runs handleUnauthorized first, which on 401 wipes the session through clearSession and
 * restarts the task at SplashActivity. Routing starts in routeUser and flows through
 * handleAuthorizationResult or proceedIfNoUserAvailable to the dashboard, sign-in or EULA screens.
 * authService exists only between onCreate and onDestroy, so every token request must fall inside
 * that window.
 */
package com.welvonor.android.activities

import app.callback.ConfigCallback
import app.dialog.MotdIncidentDialog
import app.language.CallCache
import app.language.ContactCache
import app.language.GlossaryCache
import app.language.LanguageManager
import app.language.MotdStatusCache
import app.language.PresentationCache
import app.network.ApiServiceFactory
import app.network.BackendApi
import app.support.AppConfig
import app.support.AppInfo
import app.support.AppLogger
import app.support.AuthStateManager
import app.support.JsonHelper
import app.support.PreferencesStore
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvonor.android.R
import com.welvonor.android.apiRequests.CallMessageRequest
import com.welvonor.android.apiRequests.CallStatusRequest
import com.welvonor.android.application.WelvonorApplication
import com.welvonor.android.database.CallStatusModel
import com.welvonor.android.database.ConfigModel
import com.welvonor.android.database.Glossary
import com.welvonor.android.database.MOTDBaseModel
import com.welvonor.android.database.MOTDModel
import com.welvonor.android.models.DataResults
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import java.io.File
import java.net.HttpURLConnection
import java.util.regex.Pattern
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Base activity that provides core functionality for authentication,
 * network operations, error handling, and UI utilities.
 *
 * - 401 handling: handleUnauthorized() clears the session and redirects to the splash screen.
 * - EditTextFormatter formats meeting IDs as uppercase letters with an optional digit group.
 * - Provides centralized error dialogs and snackbar helpers.
 */
@Suppress("ImplicitThis")
open class WelvonorBaseActivity : AppCompatActivity() {

    /**
     * Built from the base class rather than the runtime class, so log lines from every subclass
     * carry this same tag.
     */
    private val logTag = WelvonorBaseActivity::class.java.name
    /**
     * Created in onCreate and disposed in onDestroy; any token request before onCreate would
     * throw, because this lateinit property is not yet set.
     */
    protected lateinit var authService: AuthorizationService

    companion object

    /**
     * Fetches the application configuration from the server.
     */
    private fun fetchConfig(authToken: String, callback: ConfigCallback) {
        // The request is enqueued, so this method returns before the config arrives, and the
        // outcome reaches the caller only through the callback.
        ApiServiceFactory.createAuthenticatedRetrofit(authToken).create(BackendApi::class.java).getConfig().enqueue(object : Callback<DataResults<ConfigModel>> {
            override fun onResponse(call: Call<DataResults<ConfigModel>>, response: Response<DataResults<ConfigModel>>) {
                // Terminate the session if unauthorized.
                if (!handleUnauthorized(this@WelvonorBaseActivity, response.code())) {
                    // On 401 the activity is already being finished, so the callback receives
                    // neither onSuccess nor onError.
                    return
                }
                // When the body or its entity is null, no callback method runs, so a caller
                // waiting on the callback gets no signal in that case.
                response.body()?.entity?.let { callback.onSuccess(it) }
            }

            override fun onFailure(call: Call<DataResults<ConfigModel>>, t: Throwable) {
                // Log failure and show a generic error dialog to the user.
                AppLogger.logDebug(logTag, "Failed to get response from server")
                showDialog(this@WelvonorBaseActivity, getString(R.string.error_message_for_0))
                // Within this request, onError is reached only on a transport failure; HTTP error
                // statuses other than 401 go through onResponse instead.
                callback.onError()
                call.cancel()
            }
        })
    }

    /**
     * Retrieves the glossary from the server and stores it in the glossary cache.
     */
    private fun fetchGlossary(authToken: String) {
        val preferences = PreferencesStore.getPreferences()
        val glossaryAccess = preferences.getString(AppConfig.defaultGlossaryIdKey, "")
        // Glossaries are requested only when the stored default-glossary lookup yields a non-null
        // value; otherwise call stays null and the safe calls below skip both the request log and
        // the enqueue.
        val call = if (glossaryAccess != null) {
            ApiServiceFactory.createAuthenticatedRetrofit(authToken).create(BackendApi::class.java).getGlossaries(1, 100)
        } else {
            null
        }
        AppLogger.logDebug(logTag, "getGlossary() ::  call request : " + call?.request().toString())
        // The default glossary id is only logged here; the request built above does not include
        // it.
        val defaultGlossaryId = preferences.getString(AppConfig.defaultGlossaryIdKey, "") as String
        AppLogger.logDebug(logTag, "Data sent to server : " + defaultGlossaryId)

        call?.enqueue(object : Callback<DataResults<Any>> {
            override fun onResponse(call: Call<DataResults<Any>>, response: Response<DataResults<Any>>) {
                if (!handleUnauthorized(this@WelvonorBaseActivity, response.code())) {
                    return
                }
                // Gson parses the untyped entities as generic maps and lists, so they are written
                // back to JSON and read again with a TypeToken to get real Glossary objects.
                response.body()?.let {
                    val jsonString = JsonHelper.create().toJson(it.entities)
                    val type = object : TypeToken<ArrayList<Glossary>>() {}.type
                    val glossaries = JsonHelper.create().fromJsonList<Glossary>(jsonString, type) as MutableList<Glossary>
                    // The parsed list goes to GlossaryCache in one call; a null body leaves the
                    // cache untouched.
                    GlossaryCache.setGlossaries(glossaries)
                }
            }

            override fun onFailure(call: Call<DataResults<Any>>, t: Throwable) {
                AppLogger.logDebug(logTag, "Failed to get response from server")
                showDialog(this@WelvonorBaseActivity, getString(R.string.error_message_for_0))
                call.cancel()
            }
        })
    }

    /**
     * Internal handler for the OpenID Connect authorization flow result.
     */
    private fun handleAuthorizationResult(
        newToken: String?,
        tokenType: String?,
        authError: AuthorizationException?
    ) {
        // A network error is not treated as an expired authorization.
        if (authError != null && authError != AuthorizationException.GeneralErrors.NETWORK_ERROR) {
            // There was an error, just let the app try to authorize with login page
            AppLogger.logDebug("WelvonorAuthorizedActivity", "Authorization has expired. Requiring login.")
            // Only a non-network AuthorizationException lands here. A NETWORK_ERROR falls through
            // to the logged-in branch, so an offline start keeps the stored session. The session
            // is cleared before routing, so the sign-in screens start from preferences that hold
            // only the values clearSession keeps.
            clearSession()
            proceedIfNoUserAvailable()
            return

        } else {
            AppLogger.logDebug(logTag, "getUser() :: user already logged in")
            // The orphaned-log upload is launched on the main dispatcher and does not hold up the
            // navigation that follows; uploadOrphanedLogs itself only starts asynchronous token
            // requests.
            CoroutineScope(Dispatchers.Main).launch {
                AppLogger.logDebug(logTag, "onCreate() :: checking if the user has any Orphaned Logs ")
                uploadOrphanedLogs()
            }
            // The glossary request starts before navigation and completes asynchronously, filling
            // GlossaryCache whenever its response arrives.
            requestGlossaryToken()

            // Attend mode is checked before present mode. The attend branch clears the whole task
            // with finishAffinity, while the other two branches finish only this activity.
            if (AppInfo.isAttendMode()) {
                AppLogger.logDebug(logTag, "getUser :: attend only app")
                val intent = Intent(this, PresentationAttendActivity::class.java)
                startActivity(intent)
                finishAffinity()
                return
            } else if (AppInfo.isPresentMode()) {
                startActivity(
                    Intent(
                        this,
                        PresentAppLoggedInActivity::class.java
                    )
                )
                finish()
            } else {
                AppLogger.logDebug(logTag, "getUser() :: Moving to dashboard")
                startActivity(Intent(this, DashboardActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Logic to guide the user to the EULA, Provider Selection or Login screen if no valid session exists.
     */
    private fun proceedIfNoUserAvailable() {
        val preferences = PreferencesStore.getPreferences()
        val eulaAccepted = preferences.getBoolean(AppConfig().eulaAcceptanceKey, false)
        // Without an accepted EULA the user always goes to EULAActivity first, whatever the app
        // mode.
        if (!eulaAccepted) {
            AppLogger.logDebug(logTag, "proceedIfNoUserAvailable() :: EULA not accepted")
            val intent = Intent(this, EULAActivity::class.java)
            startActivity(intent)
            //so the user doesn't get back to the splash screen
            finish()
        } else {
            // In present mode an accepted EULA leads straight to PresentAppDashboardActivity,
            // without the realm check.
            if (AppInfo.isPresentMode()) {
                startActivity(
                    Intent(
                        this,
                        PresentAppDashboardActivity::class.java
                    )
                )
                finish()
            } else {
                AppLogger.logDebug(logTag, "proceedIfNoUserAvailable() :: EULA accepted, go to sign in")
                // checkRealmAndNavigate only starts the next activity and does not finish this
                // one, so the finish call here is what removes this screen.
                checkRealmAndNavigate()
                //so the user doesn't get back to the splash screen
                finish()
            }
        }
    }

    /**
     * Sends the current call status to the server.
     */
    private fun sendCallStatusToServer(authToken: String, callStatusRequest: CallStatusRequest) {
        val call = ApiServiceFactory.createAuthenticatedRetrofit(authToken).create(BackendApi::class.java).postCallStatus(callStatusRequest)
        AppLogger.logDebug(logTag, "sendCallStatusToServer() ::  call request : " + call.request())
        AppLogger.logDebug(logTag, "Data sent to server : " + JsonHelper.create().toJson(callStatusRequest))

        call.enqueue(object : Callback<DataResults<CallStatusModel>> {
            override fun onResponse(
                call: Call<DataResults<CallStatusModel>>,
                response: Response<DataResults<CallStatusModel>>
            ) {
                if (!handleUnauthorized(this@WelvonorBaseActivity, response.code())) {
                    return
                }
                val dataResult = response.body()
                // Only a parsed body whose successful flag is set updates the cache;
                // upsertCallStatus inserts or updates the returned status in CallCache.
                if (dataResult != null && dataResult.successful) {
                    AppLogger.logDebug(logTag, "sendCallStatusToServer()")

                    dataResult.entity?.let { callStatusModel ->
                        CallCache.upsertCallStatus(callStatusModel)
                    }
                } else {
                    // On failure the server's result text, when present, is shown as a short
                    // snackbar; a missing body shows nothing and is only logged.
                    dataResult?.result?.let { dialogMessage -> showShortSnackbar(dialogMessage) }
                    AppLogger.logDebug(
                        logTag,
                        "sendCallStatusToServer() :: failed to send status"
                    )
                }
            }

            override fun onFailure(call: Call<DataResults<CallStatusModel>>, t: Throwable) {
                AppLogger.logDebug(
                    logTag,
                    "sendCallStatusToServer() :: Failed to get response from server"
                )
                call.cancel()
            }
        })

    }

    /**
     * Sends the transcript history to the server.
     */
    private fun sendTranscriptHistoryToServer(
        authToken: String,
        callMessageRequest: CallMessageRequest
    ) {
        val call = ApiServiceFactory.createAuthenticatedRetrofit(authToken).create(BackendApi::class.java)
            .postCallMessage(callMessageRequest)
        AppLogger.logDebug(logTag, "sendTranscriptHistoryToServer() ::  call request : " + call.request())
        AppLogger.logDebug(
            logTag,
            "Data sent to server : " + JsonHelper.create().toJson(callMessageRequest)
        )

        call.enqueue(object : Callback<DataResults<Any>> {
            override fun onResponse(
                call: Call<DataResults<Any>>,
                response: Response<DataResults<Any>>
            ) {
                if (!handleUnauthorized(this@WelvonorBaseActivity, response.code())) {
                    return
                }
                val dataResult = response.body()
                // Success needs both a parsed body and its successful flag. An unsuccessful body
                // becomes an error dialog through showApiError, using the body's own status code
                // together with the HTTP code.
                if (dataResult != null && dataResult.successful) {
                    AppLogger.logDebug(logTag, "sendTranscriptHistoryToServer() :: response from server : ")
                } else {
                    dataResult?.let { dialogMessage ->
                        showApiError(
                            dialogMessage.message,
                            dialogMessage.statusCode, response.code()
                        )
                    }
                    AppLogger.logDebug(logTag, "sendTranscriptHistoryToServer() :: failed to send status")
                }
            }

            override fun onFailure(call: Call<DataResults<Any>>, t: Throwable) {
                AppLogger.logDebug(logTag, "sendTranscriptHistoryToServer() :: Failed to send response to server")
                call.cancel()
            }
        })
    }

    /**
     * Low-level server dispatch for diagnostic log files.
     */
    private fun uploadLogToServer(
        authToken: String,
        logFile: MultipartBody.Part,
        file: File
    ) {
        // The file name and the device's Android ID travel as extra arguments next to the
        // multipart file part.
        val call = ApiServiceFactory.createAuthenticatedRetrofit(authToken).create(BackendApi::class.java)
            .uploadLogs(logFile, file.name, AppInfo.getAndroidId(this))
        AppLogger.logDebug(logTag, "uploadLogToServer() ::  call request : " + call.request())
        AppLogger.logDebug(logTag, "uploadLogToServer() ::  headers : " + call.request().body()?.contentType().toString())

        call.enqueue(object : Callback<DataResults<Any>> {
            override fun onResponse(
                call: Call<DataResults<Any>>,
                response: Response<DataResults<Any>>
            ) {
                if (!handleUnauthorized(this@WelvonorBaseActivity, response.code())) {
                    return
                }
                val dataResult = response.body()
                if (dataResult != null && dataResult.successful) {
                    // The local file is deleted only after the server reports success, so a failed
                    // or rejected upload leaves it on disk; if it sits in filesDir, the next
                    // uploadOrphanedLogs scan picks it up again.
                    if (file.delete()) {
                        AppLogger.logDebug(
                            logTag,
                            "uploadLogToServer() :: file deleted : $file"
                        )
                    } else {
                        AppLogger.logDebug(logTag, "uploadLogToServer() :: file not deleted")
                    }
                } else {
                    AppLogger.logDebug(logTag, "uploadLogToServer() :: failed to send status")
                }

            }

            override fun onFailure(call: Call<DataResults<Any>>, t: Throwable) {
                // Log uploads fail silently (does not block UI)
                AppLogger.logDebug(logTag, "uploadLogToServer() :: Failed to get response from server")
                call.cancel()
            }
        })
    }

    /**
     * Prepares a local log file for upload by wrapping it in a MultipartBody.
     */
    private fun uploadLogFile(file: File, authToken: String) {
        // The whole file becomes the request body and is sent under the form field named file,
        // with its own name as the part's file name.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        uploadLogToServer(authToken, body, file)
    }

    /**
     * Fetches the MOTD summary and shows the first incident or maintenance that has not been seen locally.
     */
    fun checkForMOTD() {
        // The summary comes from a separate status-page client rather than the authenticated
        // backend client, so no ID token is requested and no 401 handling applies.
        val call = ApiServiceFactory.createStatusPageRetrofit("").create(BackendApi::class.java)
            .getSummary()

        AppLogger.logDebug(logTag, "checkForMOTD : call ${call.request()}")

        call.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Retrofit leaves the body null for non-2xx responses, so any HTTP error, like a
                // missing body, ends the check silently.
                val body = response.body() ?: return
                val jsonString = JsonHelper.create().toJson(body)
                // The untyped body is round-tripped through JSON to map it onto MOTDModel.
                val motd = JsonHelper.create().fromJson(jsonString, MOTDModel::class.java)

                CoroutineScope(Dispatchers.Main).launch {
                    var isIncident = false
                    var motdCount = 0
                    var motdModel: MOTDBaseModel? = null
                    val incidents = motd.incidents
                    val scheduledMaintenances = motd.scheduled_maintenances

                    // motdCount counts every incident and maintenance, seen or not, while
                    // motdModel becomes the first one whose id and status pair has no record in
                    // MotdStatusCache. Incidents are searched first; maintenances are searched
                    // only if no unseen incident exists. Example: two seen incidents and one
                    // unseen maintenance give motdCount 3, motdModel the maintenance and
                    // isIncident false.
                    if (!incidents.isNullOrEmpty()) {
                        motdCount = incidents.size
                        for (incident in incidents) {
                            val motdStatus = MotdStatusCache.instance.findByIdAndStatus(
                                incident.id,
                                incident.status
                            )
                            // The lookup matches id and status together, so a known item whose
                            // status has changed counts as unseen and is shown again.
                            if (motdStatus == null) {
                                motdModel = incident
                                isIncident = true
                                break
                            }
                        }
                    }

                    if (!scheduledMaintenances.isNullOrEmpty()) {
                        motdCount += scheduledMaintenances.size
                        if (motdModel == null) {
                            for (maintenance in scheduledMaintenances) {
                                val motdStatus = MotdStatusCache.instance.findByIdAndStatus(
                                    maintenance.id,
                                    maintenance.status
                                )
                                if (motdStatus == null) {
                                    motdModel = maintenance
                                    break
                                }
                            }
                        }
                    }

                    // if we need to show a message we need a model to show
                    if (motdModel != null) {
                        AppLogger.logDebug(logTag, "Show MOTD $isIncident ($motdCount)")
                        val model = motdModel
                        // showMotd posts to the UI thread and skips the dialog if the activity is
                        // finishing by then.
                        showMotd(model, isIncident, motdCount)
                    }
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                // MOTD fetch failure is non-critical
                AppLogger.logDebug(logTag, "Failed to get response from MOTD server")
            }

        })
    }

    /**
     * Navigates to either the Provider Selection or the Sign-in screen depending on whether an SSO realm is stored.
     */
    fun checkRealmAndNavigate() {
        // An empty stored realm sends the user to choose a provider; any stored realm goes
        // straight to the AppAuth sign-in activity. Neither branch finishes this activity, so
        // callers must do that themselves.
        if (AppInfo.getSsoRealm().isEmpty()) {
            AppLogger.logDebug(
                logTag,
                "checkRealmAndNavigate() :: realm not exist , navigating to Provider Selection screen"
            )
            val intent = Intent(this, ProviderSelectionActivity::class.java)
            startActivity(intent)
        } else {
            AppLogger.logDebug(
                logTag,
                "checkRealmAndNavigate() :: realm exists , navigating to Sign-in screen"
            )
            val intent = Intent(this, AppAuthAuthorizationActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Ensures a default SSO provider and realm are configured if they are missing from the application preferences.
     */
    fun setDefaultSsoProvider() {
        // Acts only when no realm is stored: the current provider is written back as is, and the
        // realm gets the default string resource, so an existing realm is never replaced.
        if (AppInfo.getSsoRealm().isEmpty()) {
            AppInfo.setSsoProvider(AppInfo.getSsoProvider())
            AppInfo.setSsoRealm(getString(R.string.sso_realm_default))
        }
    }

    /**
     * Clears the stored session, keeping the settings that survive a sign-out, and wipes the in-memory caches.
     */
    protected fun clearSession() {
        // Every value that must survive sign-out is read before PreferencesStore.clear, because
        // reading after the clear would return only the defaults.
        val preferences = PreferencesStore.getPreferences()
        val primaryLanguage = LanguageManager.getUserLanguage(preferences)
        val secondaryLanguage = LanguageManager.getAttendeeLanguage(preferences)
        val speakerLanguage = LanguageManager.getPresenterLanguage(preferences)
        val lastSignedInId = preferences.getString("pref_last_signed_in_welvonor_id", "")
        val eulaAccepted = preferences.getBoolean(AppConfig().eulaAcceptanceKey, false)
        val persistentNumber = preferences.getInt(AppConfig().installedAppVersionKey, 0)
        val persistentText = preferences.getString(AppConfig().installedAppVersionNameKey, "") as String
        val selectedLanguage = LanguageManager.getSpokenLanguage(preferences)
        val primaryOptional = preferences.getString(AppConfig().defaultEnKey, "") as String
        val secondaryOptional = preferences.getString(AppConfig().spanishCode, "") as String
        val errorLogs = preferences.getBoolean("error_logs", false)
        val enabledFlag = preferences.getBoolean(AppConfig.getFirstTimeUserExperienceKey(), true)
        val userName = preferences.getString("user_name", "")
        val ssoProvider = preferences.getString("sso_provider", "") as String
        val ssoRealm = preferences.getString("sso_realm", "") as String

        PreferencesStore.clear()
        // The kept values are written back after the clear. The first-time-experience flag is read
        // with a default of true, so a missing value comes back enabled.
        LanguageManager.setUserLanguage(preferences, primaryLanguage)
        LanguageManager.setAttendeeLanguage(preferences, secondaryLanguage)
        LanguageManager.setPresenterLanguage(preferences, speakerLanguage)
        PreferencesStore.put(preferences, "pref_last_signed_in_welvonor_id", lastSignedInId)
        PreferencesStore.put(preferences, AppConfig().eulaAcceptanceKey, eulaAccepted)
        PreferencesStore.put(preferences, AppConfig().installedAppVersionKey, persistentNumber)
        PreferencesStore.put(preferences, AppConfig().installedAppVersionNameKey, persistentText)
        PreferencesStore.put(preferences, "error_logs", errorLogs)
        PreferencesStore.put(preferences, AppConfig.getFirstTimeUserExperienceKey(), enabledFlag)
        PreferencesStore.put(preferences, "user_name", userName)
        PreferencesStore.put(preferences, "sso_provider", ssoProvider)
        PreferencesStore.put(preferences, "sso_realm", ssoRealm)
        // These three values are restored only when they hold text, so a setting that was never
        // stored is not written back.
        if (selectedLanguage.isNotEmpty()) {
            LanguageManager.setSpokenLanguage(preferences, selectedLanguage)
        }
        if (primaryOptional.isNotEmpty()) {
            PreferencesStore.put(preferences, AppConfig().defaultEnKey, primaryOptional)
        }
        if (secondaryOptional.isNotEmpty()) {
            PreferencesStore.put(preferences, AppConfig().spanishCode, secondaryOptional)
        }

        //Clear cache on signing out
        ContactCache.instance.clearContacts()
        // Call history, call statuses, presentations and glossaries are dropped along with the
        // contacts above, so nothing from the previous user stays in memory.
        CallCache.clearCallHistory()
        CallCache.clearCallStatuses()
        PresentationCache.instance.clear()
        GlossaryCache.clear()
    }

    /**
     * Requests a token and fetches the configuration with it.
     */
    fun requestToken(callback: ConfigCallback) {
        // The config fetch runs only after AppInfo hands back a token; a null token shows the
        // generic error dialog and reports onError at once.
        AppInfo.requestIdToken(authService) { authToken ->
            if (authToken != null) {
                fetchConfig(authToken, callback)
            } else {
                showDialog(this, getString(R.string.error_message_for_0))
                AppLogger.logError(logTag, "Authorization state manager did not return a token.")
                callback.onError()
            }
        }
    }

    // ================================================================================
    // UI Helpers & Text Formatting
    // ================================================================================

    /**
     * Shrinks the part of the name starting at the first '(' to three quarters of the text size.
     */
    protected fun formatDisplayName(name: String): SpannableString {
        val spannable = SpannableString(name)
        val index = spannable.indexOf('(')
        // Example: "Ann (Admin)" has '(' at index 4, so characters 4 to the end are drawn at 0.75
        // size. A name without '(' or starting with it gets no span, because index must be above
        // 0.
        if (index > 0) {
            spannable.setSpan(RelativeSizeSpan(0.75f), index, spannable.length, 0)
        }
        return spannable
    }

    /**
     * Custom TextWatcher to enforce the meeting ID format: up to four uppercase letters,
     * optionally followed by a dash and up to four digits.
     */
    protected inner class EditTextFormatter(private val view: EditText) : TextWatcher {
        /**
         * Matches finished or partial valid input, such as "ABCD-1234", "AB-" or "-12".
         */
        private val regexp = Pattern.compile("[A-Z]{0,4}(?:-\\d{0,4})?");

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            if(s == null || s.isEmpty())
                return;

            val inStr = s.toString()

            // Returning early on matching text also stops recursion: setText below fires
            // afterTextChanged again, and the rebuilt text matches the pattern, so that second
            // pass returns here.
            if (regexp.matcher(inStr).matches()) {
                return;
            }

            // The text is rebuilt character by character. Letters are uppercased and kept only
            // before any dash, up to four. The first dash is kept and later ones dropped. Digits
            // are kept up to four after the dash, and any other character is dropped.
            val outStr = StringBuilder()
            var dash = false
            // set when a dash was inserted automatically, so the cursor moves one further
            var end = false
            // Counts the digits already placed after the dash; the digit that inserts the dash
            // itself starts it at 1.
            var digitGroupContentLen = 0

            for (chr in inStr) {
                if (isLetter(chr)) {
                    // Checking outStr.length <= 3 before appending caps the letter group at four;
                    // letters typed after the dash are discarded.
                    if(!dash && outStr.length <= 3) {
                        outStr.append(Character.toUpperCase(chr))
                    }
                } else if (chr == '-') {
                    if (!dash) {
                        outStr.append('-')
                        dash = true
                    }
                } else if (chr.isDigit()) {
                    if(!dash) {
                        // A digit typed before any dash inserts one first. Example: "ab1" fails
                        // the pattern and becomes "AB-1", and the cursor moves from 3 to min(3 +
                        // 1, 4) = 4, just after the digit.
                        outStr.append('-').append(Character.forDigit(Character.digit(chr, 10), 10))
                        end = true
                        dash = true
                        digitGroupContentLen = 1
                    } else if(digitGroupContentLen <= 3) {
                        // Character.digit followed by forDigit turns any Unicode decimal digit
                        // into its ASCII form, so the output still fits the \d group of the
                        // pattern.
                        outStr.append(Character.forDigit(Character.digit(chr, 10), 10))
                        digitGroupContentLen++
                    }
                }
            }

            // The selection is read before setText, which resets it. The new position is clamped
            // to the rebuilt length, because dropped characters can make the text shorter.
            val cursor = view.selectionStart
            view.setText(outStr.toString())
            view.setSelection(Math.min(cursor + if (end) 1 else 0, outStr.length))
        }
    }

    // ================================================================================
    // Lifecycle Events
    // ================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        // Subclasses get the secure window and a fresh AuthorizationService only once they call
        // super.onCreate, so that call must come before any token request.
        super.onCreate(savedInstanceState)

        // Prevent screenshots or screen recording
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

        // Initialize OIDC Authorization Service
        authService = AuthorizationService(WelvonorApplication.instance)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The service created in onCreate is released here, so it is not reused after the activity
        // is destroyed.
        authService.dispose()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, not only the first, so returning to the activity repeats the
        // language setup.
        LanguageManager.initialize("en")
    }

    // ================================================================================
    // UI Utilities & Safety Helpers
    // ================================================================================

    /**
     * Continues with the stored session if the user is logged in, otherwise with the sign-in flow.
     */
    @SuppressLint("CheckResult")
    protected fun routeUser() {
        // A stored SSO session goes through AppAuth's token refresh before routing; without one,
        // the sign-in path in proceedIfNoUserAvailable is taken directly.
        if (AppInfo.hasSsoSession()) {
            setDefaultSsoProvider()
            // performActionWithFreshTokens refreshes the token when needed and passes the outcome,
            // including any AuthorizationException, to handleAuthorizationResult.
            AuthStateManager.state.performActionWithFreshTokens(authService) { newToken, tokenType, authError ->
                handleAuthorizationResult(newToken, tokenType, authError)
            }
        } else {
            proceedIfNoUserAvailable()
        }
    }

    /**
     * Attempt to hide keyboard
     */
    protected fun hideKeyboard(view: View) {
        // Any exception while reaching the input method service or hiding the keyboard is logged
        // instead of propagated.
        try {
            val systemService = getSystemService(Context.INPUT_METHOD_SERVICE)
            (systemService as InputMethodManager).hideSoftInputFromWindow(
                view.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        } catch (e: Exception) {
            AppLogger.logDebug(logTag, "exception : $e")
        }
    }

    /**
     * Checks if a character is an ASCII letter.
     */
    protected fun isLetter(chr: Char): Boolean = chr in 'A'..'Z' || chr in 'a'..'z'
    
    /**
     * Intercepts 401 Unauthorized responses from the network layer:
     * clears the session and redirects to the splash screen.
     */
    protected fun handleUnauthorized(context: Context, authCode: Int): Boolean {
        // The return value means continue. It is false only for 401, after the session is cleared
        // and the task is restarted at SplashActivity, so callers return at once. Any other code,
        // including 500, returns true and normal handling goes on.
        if (authCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            AppLogger.logDebug(logTag, "response from server : unauthCode : $authCode")
            clearSession()

            // context is used only to build the intent; the start and finishAffinity act on this
            // activity.
            startActivity(Intent(context, SplashActivity::class.java))
            finishAffinity()
            return false
        }
        return true  // No problem
    }

    /**
     * Requests a token and fetches the glossary with it.
     */
    protected fun requestGlossaryToken() {
        // The glossary fetch needs a token; a null token is only logged, and the user sees
        // nothing.
        AppInfo.requestIdToken(authService) { authToken ->
            if (authToken != null) {
                // Token retrieved successfully, update the list
                fetchGlossary(authToken)
            } else {
                AppLogger.logError(logTag, "Authorization error: token is null")
            }
        }
    }

    /**
     * Programmatically scrolls a [ScrollView] to its bottom-most content.
     */
    protected fun scrollToBottom(scrollView: ScrollView) {
        // Expects at least one child. The target is the last child's bottom edge plus the bottom
        // padding, so a child ending at 1200 with padding 16 scrolls to 1216.
        val lastChild = scrollView.getChildAt(scrollView.childCount - 1)
        val bottom = lastChild.bottom + scrollView.paddingBottom

        scrollView.scrollTo(0, bottom)
    }

    /**
     * Sends the current call status to the server.
     */
    protected fun sendCallStatus(callStatusRequest: CallStatusRequest) {
        // Authorize and Send to server
        AppInfo.requestIdToken(authService) { authToken ->
            if (authToken != null) {
                sendCallStatusToServer(authToken, callStatusRequest)
            } else {
                // Without a token the user sees a short try-later snackbar, and nothing is sent.
                showShortSnackbar(getString(R.string.try_later))
                AppLogger.logError(logTag, "Authorization state manager did not return a token.")
            }
        }
    }

    /**
     * Sends a transcript packet to the server.
     */
    protected fun sendTranscript(callMessageRequest: CallMessageRequest) {
        AppLogger.logDebug(logTag, "sendTranscriptHistoryToServer() :: sending transcript to server")

        // Authorize and Send to server
        AppInfo.requestIdToken(
            authService
        ) { authToken ->
            if (authToken != null) {
                sendTranscriptHistoryToServer(
                    authToken,
                    callMessageRequest
                )
            } else {
                // A missing token is only logged; the transcript packet is not sent, and the user
                // sees no message.
                AppLogger.logError(logTag, "Authorization state manager did not return a token.")
            }
        }
    }

    // ================================================================================
    // Error & Dialog Utilities
    // ================================================================================

    /**
     * Global handler for raw Retrofit responses. 
     * Extracts structured error codes from the API payload.
     */
    protected fun handleError(response: Response<*>) {
        // Any failure while reading or parsing the error body, such as a null or non-JSON body,
        // falls back to a generic message with code 0 and HTTP 500.
        try {
            val errorString = response.errorBody()?.string();
            // DataResults is parsed without its type argument, since only message and code are
            // read from it.
            val data = Gson().fromJson(errorString, DataResults::class.java)
            showApiError(data.message, data.code, response.code())

        } catch (i: Throwable) {
            //error unknown
            showApiError("Internal server error", 0, 500)
        }
    }

    /**
     * Shows a standardized error dialog to the user based on API error codes.
     */
    protected fun showApiError(message: String?, errorCode: Int, httpCode: Int) {
        AppLogger.logDebug(logTag, "REST API error $errorCode - $message")
        // The dialog text comes from AppConfig's lookup by API error code and HTTP code; the
        // server's message is only logged.
        val errMsg = AppConfig.accessors.getErrorMessage(errorCode, httpCode)
        showDialog(this, errMsg)
    }

    /**
     * Confirmation dialog for ending the user session.
     */
    protected fun showLogoutDialog() {
        // The dialog cannot be dismissed by back or outside taps. OK closes every activity in the
        // task with finishAffinity, and Cancel just dismisses it.
        val builder = AlertDialog.Builder(this@WelvonorBaseActivity, R.style.alertDialogTheme)
        builder.setMessage(getString(R.string.logout_message))
            .setCancelable(false)
            .setTitle(getString(R.string.logout_title))
            .setPositiveButton(getString(android.R.string.ok)) { _, _ -> finishAffinity() }
            .setNegativeButton(
                getString(android.R.string.cancel)
            ) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Safe long-duration Snackbar wrapper that checks lifecycle state.
     */
    fun showLongSnackbar(message: String) {
        try {
            // Check if the activity is finishing to avoid WindowLeaked
            if (!isFinishing) {
                // The snackbar attaches to the content root view; failures are logged rather than
                // thrown.
                Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            AppLogger.logException(logTag, "Error showing long Toast/Snackbar:", e)
        }
    }

    /**
     * Shows the MOTD dialog on the UI thread.
     */
    protected fun showMotd(motdInfo: MOTDBaseModel, isIncident: Boolean, motdCounted: Int) {
        // Wrapped in runOnUiThread so callers on other threads can use it; the finishing check
        // runs on the UI thread just before the dialog is created.
        runOnUiThread {
            try {
                if (!isFinishing) {
                    MotdIncidentDialog(this, motdInfo, isIncident, motdCounted).show()
                }
            } catch (e: Exception) {
                AppLogger.logError(logTag, "Error showing MOTD: $e")
            }
        }
    }
    
    /**
     * Safe short-duration Snackbar wrapper that checks lifecycle state.
     */
    fun showShortSnackbar(message: String) {
        try {
            // Same lifecycle check and error logging as showLongSnackbar, with the short duration.
            if (!isFinishing) {
                Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT)
                    .show()
            }
        } catch (e: Exception) {
            AppLogger.logException(logTag, "Error showing short Toast/Snackbar:", e)
        }
    }

    /**
     * General-purpose AlertDialog builder.
     */
    fun showDialog(context: Context, msg: String) {
        try {
            if (!isFinishing) {
                // The builder uses the passed context, while the finishing check looks at this
                // activity; exceptions while building or showing are caught and ignored without
                // logging.
                val dialogBuilder = AlertDialog.Builder(context)
                dialogBuilder.setMessage(msg)
                dialogBuilder.setCancelable(true)
                dialogBuilder.setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.cancel() }
                val dialog = dialogBuilder.create()
                dialog.show()
            }
        } catch (e: Exception) {

        }
    }

    // ================================================================================
    // Diagnostics & Telemetry
    // ================================================================================

    /**
     * Uploads a log file if error log uploading is enabled.
     */
    protected fun uploadLog(logFile: File?) {
        try {
            val preferences = PreferencesStore.getPreferences()
            // Uploading depends on the error_logs preference, which clearSession keeps across
            // sign-out; with it off, or with a null file, nothing happens.
            val shouldUploadError = preferences.getBoolean("error_logs", false)
            if (shouldUploadError && logFile != null) {
                AppLogger.logDebug(logTag, "uploadLogToServer :: file : ${logFile.absolutePath}")
                // A new File is made from the absolute path before the asynchronous token request,
                // and that instance is the one uploaded and later deleted.
                val file = File(logFile.absolutePath)
                AppInfo.requestIdToken(authService) { authToken ->
                    if (authToken == null) {
                        AppLogger.logError(logTag, "uploadLogToServer :: authorization token is null")
                    } else {
                        uploadLogFile(file, authToken)
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(logTag, "uploadFile() ::  exception : ", e)
        }
    }

    /**
     * Scans the app's internal storage for orphaned logs from previous sessions and attempts to upload them.
     */
    fun uploadOrphanedLogs() {
        try {
            val fileStorage = File(WelvonorApplication.instance.filesDir.absolutePath)
            // Only the top level of filesDir is listed; every regular file there is treated as a
            // log, and directories and their contents are skipped.
            val logFiles = fileStorage.listFiles()

            var foundFiles = false
            var noOfFiles = 0
            if (!logFiles.isNullOrEmpty()) {
                for (file in logFiles) {
                    try {
                        if (file.isFile) {
                            // noOfFiles counts files handed to uploadLog, not uploads made:
                            // uploadLog skips them when error_logs is off, and uploads happen
                            // later, once a token arrives.
                            uploadLog(file)
                            foundFiles = true
                            noOfFiles++
                        }
                    } catch (e: Exception) {
                        AppLogger.logException(logTag, "uploadOrphanedLogs :: exception : ", e)
                    }
                }
            }

            if (!foundFiles) {
                AppLogger.logDebug(logTag, "uploadOrphanedLogs :: no orphaned files found.")
            } else {
                AppLogger.logDebug(logTag, "uploadOrphanedLogs :: found $noOfFiles orphaned files.")
            }
        } catch (e: Exception) {
            AppLogger.logException(logTag, "uploadOrphanedLogs :: exception : ", e)
        }
    }

    /**
     * Configures the activity to wake up the screen and show over the lock screen.
     */
    fun showOverLockScreen() {
        setShowWhenLocked(true)
        setTurnScreenOn(true)
    }
}
