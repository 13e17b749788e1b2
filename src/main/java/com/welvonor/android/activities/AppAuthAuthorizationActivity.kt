/*
 * Runs an OpenID Connect sign-in through AppAuth, registers the signed-in user with the backend
 * and then opens the next screen. onResume starts the flow when no attempt is under way and a
 * validated network exists. fetchServiceConfiguration loads the discovery document over a pinned
 * connection, and onConfigurationFetched builds a login or registration request and launches it.
 * onAuthResult passes the returned code to performTokenExchange, and onTokenResponse decodes the
 * user and calls loginUser. The shared authInProgress flag keeps onResume from restarting a flow
 * that is already running, and loginUser stores the profile in shared preferences before routing
 * by app mode.
 */
package com.welvonor.android.activities

import app.analytics.AnalyticsLogger
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.welvonor.android.R
import com.welvonor.android.apiRequests.UserRequest
import com.welvonor.android.database.User
import com.welvonor.android.fcm.FCMMessagingService
import com.welvonor.android.models.AuthResponseUserModel
import app.databinding.LoadingBinding
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.language.LanguageManager
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenResponse
import net.openid.appauth.connectivity.ConnectionBuilder
import app.network.ApiServiceFactory
import app.network.BackendApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.support.AppConfig
import app.support.AppInfo
import app.support.AppLogger
import app.support.AuthStateManager
import app.support.NetworkChecker
import app.support.PinningTrustManager
import app.support.PreferencesStore

class AppAuthAuthorizationActivity : WelvonorBaseActivity() {
    
    private lateinit var preferences: SharedPreferences
    /**
     * Set to true just before the discovery fetch, and back to false when launching fails or login
     * succeeds. While it is true, onResume does not start a new flow, so coming back from the
     * browser does not begin a second authorization.
     */
    private var authInProgress: Boolean = false
    private lateinit var progressBar: ProgressBar
    private lateinit var binding: LoadingBinding
    private val logTag: String = AppAuthAuthorizationActivity::class.java.simpleName
    /**
     * Read from the "register" intent extra in onCreate. When true, the authorization endpoint is
     * rewritten to the registrations endpoint.
     */
    private var registerMode: Boolean = false

    /**
     * Registered as a property initializer so that it exists before the activity is started, as
     * the Activity Result API requires. Every result is handled by onAuthResult.
     */
    private val authLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onAuthResult(result) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LoadingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
        setupActionBar()
        // Read in onCreate, which runs before the first onResume, so the value is set before
        // startAuthIfConnected can use it.
        registerMode = intent.getBooleanExtra("register", false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the authorization service that both the request-intent call and the token call
        // use.
        authService.dispose()
    }

    override fun onResume() {
        super.onResume()
        if (!authInProgress) {
            startAuthIfConnected()
        }
    }

    private fun onAuthResult(result: ActivityResult) {
        // A non-OK result other than RESULT_CANCELED is ignored. A cancellation closes the screen
        // in present mode. In every other mode it restarts the flow, so the user returns to the
        // login page.
        if (result.resultCode != RESULT_OK) {
            if (result.resultCode == RESULT_CANCELED) {
                if (AppInfo.isPresentMode()) {
                    finish()
                } else {
                    startAuthIfConnected()
                }
            }
            return
        }

        val data = result.data
        // With no result intent there is nothing to parse, so only the spinner is hidden.
        // authInProgress stays true, so onResume will not retry.
        if (data == null) {
            binding.appauthAuthorization.visibility = View.GONE
            return
        }

        val authorizationResponse = AuthorizationResponse.fromIntent(data)
        val authorizationException = AuthorizationException.fromIntent(data)
        // Both values go to AuthStateManager before branching, so it records either the response
        // or the error.
        AuthStateManager.handleAuthorizationResponse(authorizationResponse, authorizationException)

        if (authorizationResponse != null) {
            performTokenExchange(authorizationResponse)
        } else if (authorizationException != null) {
            AppLogger.logException(logTag, "Auth flow exception", authorizationException)
            // Only the user-cancel error leads to a retry or to finishing. Any other error is just
            // logged and the screen stays as it is.
            if (authorizationException == AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW) {
                if (AppInfo.isPresentMode()) {
                    finish()
                } else {
                    startAuthIfConnected()
                }
            }
        }
    }

    private fun fetchServiceConfiguration() {
        val iamUrl = ApiServiceFactory.getIamBaseUrl()
        val realm = AppInfo.getSsoRealm()
        val discoveryUri = Uri.parse("$iamUrl/auth/realms/$realm/.well-known/openid-configuration")

        // The callback forwards to onConfigurationFetched. PinnedConnectionBuilder opens the HTTP
        // connection, so the discovery request goes through its certificate and hostname checks.
        AuthorizationServiceConfiguration.fetchFromUrl(
            discoveryUri,
            { config, ex -> onConfigurationFetched(config, ex) },
            PinnedConnectionBuilder()
        )
    }

    private fun onConfigurationFetched(config: AuthorizationServiceConfiguration?, ex: AuthorizationException?) {
        var authConfig = config

        // A failed fetch shows a message and finishes the activity rather than retrying.
        if (ex != null) {
            Log.e(logTag, "failed to fetch configuration")
            val msg = getString(R.string.failure_error_loading_configuration_msg)
            showShortSnackbar(msg)
            binding.appauthAuthorization.visibility = View.GONE
            finish()
            return
        }

        if (authConfig != null && registerMode) {
            // Swapping the path segment turns the auth endpoint into the registrations endpoint,
            // for example …/openid-connect/auth becomes …/openid-connect/registrations. If the
            // segment is absent, the URI is unchanged. The token endpoint is kept so the code
            // exchange still works.
            val updatedAuthEndPointUri = authConfig.authorizationEndpoint.toString().replace("openid-connect/auth", "openid-connect/registrations")
            authConfig = AuthorizationServiceConfiguration(Uri.parse(updatedAuthEndPointUri), authConfig.tokenEndpoint)
        }

        // A null configuration with no exception launches nothing and leaves the screen as it is.
        if (authConfig != null) {
            // Asks for an authorization code (response type "code") with the openid, email and
            // profile scopes. prompt=login asks the server to show its login form even when a
            // session already exists.
            val authorizationRequest = AuthorizationRequest.Builder(
                authConfig,
                AppConfig.accessors.clientType,
                "code",
                Uri.parse(AppConfig.accessors.oAuthRedirectUri)
            )
                .setScope("openid email profile")
                .setPrompt("login")
                .build()

            // If building or launching the intent throws, the flow is reset: authInProgress is
            // cleared so the next onResume can try again, and both progress views are hidden.
            try {
                val postAuthorizationIntent = authService.getAuthorizationRequestIntent(authorizationRequest)
                authLauncher.launch(postAuthorizationIntent)
            } catch (e: Exception) {
                AppLogger.logError(logTag, "Auth launcher exception : $e")
                authInProgress = false
                binding.appauthAuthorization.visibility = View.GONE
                binding.progressCard.visibility = View.GONE
            }
        }
    }

    private fun performTokenExchange(response: AuthorizationResponse) {
        try {
            // Builds the code-for-token request from this response and the request that produced
            // it. The result arrives asynchronously in onTokenResponse. An exception here is only
            // logged, and the progress views stay visible.
            val request = response.createTokenExchangeRequest()
            AppLogger.logDebug(logTag, request.toString())
            authService.performTokenRequest(request) { tokenResponse, authException ->
                onTokenResponse(tokenResponse, authException)
            }
        } catch (e: Exception) {
            AppLogger.logException(logTag, "exception : ", e)
        }
    }

    private fun onTokenResponse(response: TokenResponse?, ex: AuthorizationException?) {
        // A missing token response ends the flow. Only an ID-token validation error restarts the
        // app from SplashActivity, with finishAffinity clearing this task. Other errors just hide
        // the spinner and log.
        if (response == null) {
            binding.appauthAuthorization.visibility = View.GONE
            if (ex != null && ex == AuthorizationException.GeneralErrors.ID_TOKEN_VALIDATION_ERROR) {
                showShortSnackbar(getString(R.string.something_wrong_retry))
                binding.progressCard.visibility = View.GONE
                startActivity(Intent(this, SplashActivity::class.java))
                finishAffinity()
            }
            AppLogger.logDebug(logTag, "onActivityResult : failed : $ex")
            return
        }

        val stateManager = AuthStateManager
        // The state is updated first, so isAuthorized reflects this token response.
        stateManager.handleTokenResponse(response, ex)
        if (stateManager.state.isAuthorized) {
            // User details are decoded from the access token. With no access token the whole flow
            // restarts. If the token's user cannot be decoded, loginUser is not called and the
            // screen keeps waiting.
            val userInfo = AppInfo.decodeIdTokenUser(response.accessToken)
            val accessToken = response.accessToken

            if (accessToken != null) {
                if (userInfo != null) {
                    loginUser(userInfo, accessToken!!)
                }
            } else {
                startAuthIfConnected()
            }
        } else {
            AppLogger.logDebug(logTag, "getAuthServiceConfig() :: authorization failed")
            showShortSnackbar(getString(R.string.something_wrong_retry))
        }
    }

    // Checking if the network is available.
    private fun startAuthIfConnected() {
        // When there is no network, the loading view is shown and authInProgress is left
        // unchanged. If the flag is false, the next onResume checks again.
        val isNetworkAvailable = NetworkChecker.hasValidatedNetwork(this)
        if (isNetworkAvailable) {
            binding.loadingView.visibility = View.GONE
            binding.appauthAuthorization.visibility = View.VISIBLE
            binding.progressCard.visibility = View.VISIBLE
            // Set before the asynchronous fetch so that a resume during discovery does not start a
            // second one.
            authInProgress = true
            fetchServiceConfiguration()
        } else {
            binding.loadingView.visibility = View.VISIBLE
            binding.appauthAuthorization.visibility = View.GONE
            binding.progressCard.visibility = View.GONE
        }
    }

    private fun loginUser(user: AuthResponseUserModel, accessToken: String) {
        // Forming a request with the user details
        val userRequest = UserRequest().apply {
            name = user.name
            nickname = user.given_name
        }
        AppLogger.logDebug(logTag, "login() :: sending the user request to server")
        // The backend client is built with the fresh access token. createUser returns the stored
        // User record that the callback below reads.
        ApiServiceFactory.createAuthenticatedRetrofit(accessToken).create(BackendApi::class.java)
            .createUser(userRequest)
            .enqueue(object : Callback<User> {
                override fun onResponse(call: Call<User>, response: Response<User>) {
                    try {
                        val userResponse: User? = response.body()

                        // Save the user's basic info in the shared preferences.
                        if (userResponse != null) {
                            // The language preferences are reset from the user's default language
                            // only when this id differs from the stored one. A returning user
                            // therefore keeps languages they changed on the device.
                            val currentDefaultId = preferences.getString("pref_last_signed_in_welvonor_id", "")

                            if (currentDefaultId != userResponse.id) {
                                if (!userResponse.defaultLanguageCode.isNullOrEmpty()) {
                                    LanguageManager.setPresenterLanguage(preferences, userResponse.defaultLanguageCode)
                                    LanguageManager.setAttendeeLanguage(preferences, userResponse.defaultLanguageCode)
                                    LanguageManager.setSpokenLanguage(preferences, userResponse.defaultLanguageCode)
                                }
                            }

                            userResponse.welvonorID = kotlin.random.Random.Default.toString()

                            AppLogger.logDebug(logTag, "login : save basic info to the shared preferences for easy access")
                            PreferencesStore.put(preferences, AppConfig.userEmailKey, user.email)
                            PreferencesStore.put(preferences, AppConfig.userFirstNameKey, userResponse.name)
                            PreferencesStore.put(preferences, AppConfig.userLastNameKey, userResponse.nickname)
                            PreferencesStore.put(preferences, AppConfig.welvonorIdKey, userResponse.id)
                            PreferencesStore.put(preferences, AppConfig.defaultAccountIdKey, userResponse.defaultAccountId)
                            // A missing or empty save mode falls back to PRESENTER.
                            PreferencesStore.put(preferences, AppConfig.accessors.defaultTranscriptSaveModeKey, if (userResponse.defaultSaveTranscriptMode.isNullOrEmpty()) "PRESENTER" else userResponse.defaultSaveTranscriptMode)
                            PreferencesStore.put(preferences, AppConfig.defaultGlossaryIdKey, userResponse.defaultGlossaryId)
                            if (!userResponse.defaultLanguageCode.isNullOrEmpty()) {
                                PreferencesStore.put(preferences, AppConfig.defaultLanguageCodeKey, userResponse.defaultLanguageCode)
                            }
                            // Written after the language check, so the next sign-in compares
                            // against this account.
                            PreferencesStore.put(preferences, "pref_last_signed_in_welvonor_id", userResponse.id)
                            requestGlossaryToken()

                            // If the app is not in attend or present mode, post the fcm token to
                            // server
                            if (!AppInfo.isAttendMode() && !AppInfo.isPresentMode()) {
                                // Send the fcmToken to the server
                                FCMMessagingService().sendFcmTokenToServer(user.email, accessToken)
                            }

                            // The orphaned-log upload runs in a new IO scope that is not tied to
                            // the activity. It does not delay navigation and is not cancelled by
                            // finishAffinity.
                            CoroutineScope(Dispatchers.IO).launch {
                                AppLogger.logDebug(logTag, "login() :: checking if the user has any Orphaned Logs ")
                                uploadOrphanedLogs()
                            }

                            val loggingDetails = mutableMapOf<String, Any>()
                            loggingDetails["sign_in_method"] = AppConfig().customValue
                            loggingDetails["action"] = "sign_in"
                            AnalyticsLogger.sendAnalyticsEvent(this@AppAuthAuthorizationActivity, loggingDetails)

                            // Cleared before navigating. finishAffinity then closes this activity
                            // and the ones below it in the task, so pressing back does not return
                            // to sign-in.
                            authInProgress = false
                            if (AppInfo.isAttendMode()) {
                                // Opening the attendee activity
                                val intent = Intent(this@AppAuthAuthorizationActivity, PresentationAttendActivity::class.java)
                                startActivity(intent)
                                finishAffinity()
                            } else if (AppInfo.isPresentMode()) {
                                // Opening the present logged in activity
                                startActivity(Intent(this@AppAuthAuthorizationActivity, PresentAppLoggedInActivity::class.java))
                                finishAffinity()
                            } else {
                                // Open the dashboard activity
                                val intent = Intent(this@AppAuthAuthorizationActivity, DashboardActivity::class.java)
                                startActivity(intent)
                                binding.appauthAuthorization.visibility = View.GONE
                                finishAffinity()
                            }
                        } else {
                            // A response without a body, such as an HTTP error, goes to
                            // handleError. authInProgress stays true here, so onResume will not
                            // retry.
                            handleError(response)
                            binding.appauthAuthorization.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        AppLogger.logException(logTag, "login() ::  Exception : ", e)
                        binding.appauthAuthorization.visibility = View.GONE
                    }
                }

                // On a transport failure a login error is shown. authInProgress is not reset, so
                // the flow is not restarted on resume.
                override fun onFailure(call: Call<User>, t: Throwable) {
                    AppLogger.logDebug(logTag, "login() :: Failed to get response from server")
                    val errorMessage = getString(R.string.error_login)
                    showShortSnackbar(errorMessage)
                    call.cancel()
                    binding.appauthAuthorization.visibility = View.GONE
                }
            })
    }

    private fun setupActionBar() {
        AppLogger.logDebug(logTag, "setCustomActionbar()")

        // The toolbar must be set as the support action bar before supportActionBar can return it.
        setSupportActionBar(binding.toolbar)

        // Get the Actionbar. We will work with Actionbar from now on.
        val fragmentTransaction: androidx.appcompat.app.ActionBar? = supportActionBar
        if (fragmentTransaction != null) {
            // Overwrite default back button icon
            fragmentTransaction.setHomeAsUpIndicator(R.drawable.round_arrow_back)

            // Allow showing up button
            fragmentTransaction.setDisplayHomeAsUpEnabled(true)

            // Set title for the custom action bar
            fragmentTransaction.title = ""
        }
    }

    private fun initViews() {
        // progressBar refers to the same appauthAuthorization view that the flow methods show and
        // hide through binding.
        progressBar = binding.appauthAuthorization
        progressBar.visibility = View.VISIBLE
        // preferences must be assigned here, before loginUser reads and writes it in the network
        // callback.
        preferences = PreferencesStore.getPreferences()
    }

    /**
     * Supplies AppAuth's HTTP connections with short timeouts, no automatic redirects, and a
     * hostname verifier that also checks certificate pins.
     */
    class PinnedConnectionBuilder : ConnectionBuilder {
        /**
         * Two seconds becomes 2000 ms, and the read timeout below uses the same value.
         */
        private val connectTimeout: Int = TimeUnit.SECONDS.toMillis(2).toInt()
        private val readTimeout: Int = TimeUnit.SECONDS.toMillis(2).toInt()

        /**
         * Runs the pin check on the peer certificates with auth type "RSA" first. If anything
         * throws, the host is rejected (false). Otherwise the platform's default hostname verifier
         * decides.
         */
        private fun verifyHostAndCertificates(uri: Uri, hostname: String, session: SSLSession): Boolean {
            try {
                PinningTrustManager(hostname).checkTrusted(session.peerCertificates, "RSA")
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            } catch (e: Throwable) {
                AppLogger.logException("DefaultConnectionBuilder", "Cannot open $uri", e)
                return false
            }
        }

        @Throws(IOException::class)
        override fun openConnection(uri: Uri): HttpURLConnection {
            val connection = URL(uri.toString()).openConnection() as HttpURLConnection
            connection.connectTimeout = connectTimeout
            connection.readTimeout = readTimeout
            // A redirect response is returned to the caller instead of being followed.
            connection.instanceFollowRedirects = false

            // Only HTTPS connections get the verifier, since hostname and certificate checks apply
            // only to TLS.
            if (connection is HttpsURLConnection) {
                connection.hostnameVerifier = HostnameVerifier { s, sslSession ->
                    verifyHostAndCertificates(uri, s, sslSession)
                }
            }

            return connection
        }
    }
}
