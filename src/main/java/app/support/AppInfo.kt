/*
 * Groups app-wide helpers in a singleton: build and environment facts, device metrics, a
 * signing-certificate check, JWT payload decoding, and SSO values kept in shared preferences. The
 * environment choices in baseUrl, getEnvironmentName, isAttendMode and isPresentMode all test the
 * same fixed flavor literal with contains, so they always agree with each other. SSO provider,
 * realm and session values are stored through PreferencesStore, and each getter returns an empty
 * string until its setter has run. Token retrieval goes to AuthStateManager, which refreshes
 * tokens before passing a token to the caller's callback.
 */
package app.support

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Rect
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import com.welvonor.android.application.WelvonorApplication
import com.welvonor.android.database.Accounts
import com.welvonor.android.models.AuthResponseUserModel
import java.security.MessageDigest
import kotlin.math.min
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService

object AppInfo {
    private val TAG = AppInfo::class.java.simpleName
    /**
     * Exposes the object itself as a field so Java callers can reach it statically.
     */
    @JvmField val instance = this

    /**
     * Resolved once when the object initializes. A set host system property wins over the flavor
     * checks. The flavor literal contains neither "dev" nor "staging", so without that property
     * the production socket endpoint is chosen.
     */
    private val baseUrl = when {
        System.getProperty("welvonor.host.ws") != null -> System.getProperty("welvonor.host.ws")
        "present_prod".contains("dev") -> {
            "wss://dev-endpoint.service.example"
        }

        "present_prod".contains("staging") -> {
            "wss://staging-endpoint.service.example"
        }

        else -> {
            "wss://endpoint.service.example"
        }
    }

    /**
     * The lookup's exception is logged rather than rethrown. Because a null version is turned into
     * the text "null" by toString, callers always receive a non-null String.
     */
    fun getAppVersion(context: Context): String {
        var version: String? = null
        try {
            version = IntentCompat.getPackageInfo(context, 0).versionName
        } catch (lException: Exception) {
            AppLogger.logException(
                TAG,
                "getAppVersion():: Exception for app version",
                lException
            )
        }
        return version.toString()
    }

    /**
     * Returned as a fixed literal rather than read from the package manager, as is appVersionCode
     * below.
     */
    val packageName: String
        get() = "tech.example.android.present"
    val appVersionCode: Int
        get() = 221001

    /**
     * Uses the same two flavor tests as baseUrl, so "production" is reported whenever the literal
     * has neither marker.
     */
    fun getEnvironmentName(): String {
        return if ("present_prod".contains("dev") || "present_prod".contains("staging")) {
            "development"
        } else {
            "production"
        }
    }

    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Appends the last five characters of the id, so title "Main" with id "acct-123456" gives
     * "Main (23456)". An id shorter than five characters makes substring throw.
     */
    fun getAccountLabel(account: Accounts): String {
        return account.title + " (" + account.id.substring(account.id.length - 5) + ")"
    }

    fun getBaseUrlValue(): String {
        return baseUrl
    }

    fun getSsoProvider(): String {
        // The cast relies on the empty default. An empty result means setSsoProvider has not
        // stored a provider yet.
        return PreferencesStore.getPreferences().getString("sso_provider", "") as String
    }

    // Compares the SHA-1 of the first signing certificate with the expected one.
    @SuppressLint("PackageManagerGetSignatures")
    fun isSignatureValid(): Boolean {
        try {
            val packageInfo: PackageInfo = IntentCompat.getPackageInfo(
                WelvonorApplication.instance,
                PackageManager.GET_SIGNING_CERTIFICATES
            )
            // With multiple signers the current apkContentsSigners are used; otherwise the
            // certificate history is used. In both cases only element 0 is hashed below.
            val signingCertificateHistory: Array<Signature>? =
                if (packageInfo.signingInfo.hasMultipleSigners()) {
                    packageInfo.signingInfo.apkContentsSigners
                } else {
                    packageInfo.signingInfo.signingCertificateHistory
                }

            if (!signingCertificateHistory.isNullOrEmpty()) {
                val signatureBytes = signingCertificateHistory[0].toByteArray()
                val md = MessageDigest.getInstance("SHA1")
                md.update(signatureBytes)
                val digestBytes = md.digest()
                val signatureBuilder = StringBuilder()
                // Each byte becomes two uppercase hex digits, with negative bytes shown unsigned
                // (byte -1 becomes "FF"), so a 20-byte SHA-1 yields a 40-character string.
                for (digestByte in digestBytes) {
                    signatureBuilder.append(
                        String.format(
                            "%02X",
                            digestByte
                        )
                    )
                }

                // Compared ignoring case, so a lowercase expected value would also match.
                if (expectedSignature.equals(signatureBuilder.toString(), ignoreCase = true)) {
                    return true
                }
            }

            return false
        } catch (e: Exception) {
            AppLogger.logError(TAG, " checkAppSignature() :: exception : $e")
            return false
        }
    }

    // Decodes the payload part of a JWT into the user model.
    fun decodeIdTokenUser(idToken: String?): AuthResponseUserModel? {
        if (idToken != null) {
            // Splits the token into header, payload and signature and reads index 1. A token
            // without a dot makes that index throw, and nothing here catches it.
            val idTokenArray = idToken.split(".")
            // URL_SAFE decoding accepts the '-' and '_' characters that JWT segments use instead
            // of '+' and '/'.
            val jwtBody: String = String(android.util.Base64.decode(idTokenArray[1], android.util.Base64.URL_SAFE), Charsets.UTF_8)

            val gson = com.google.gson.Gson()
            // Gson maps matching payload fields onto the model and skips JSON fields the model
            // lacks.
            return gson.fromJson(
                jwtBody,
                AuthResponseUserModel::class.java
            )
        }

        return null
    }

    fun setSsoProvider(provider: String) {
        PreferencesStore.getPreferences().edit().putString("sso_provider", provider).apply()
    }

    fun getSsoRealm(): String {
        return PreferencesStore.getPreferences().getString("sso_realm", "") as String
    }

    fun setSsoRealm(realm: String) {
        PreferencesStore.getPreferences().edit().putString("sso_realm", realm).apply()
    }

    /**
     * The callback gets the first argument of AppAuth's fresh-token action, which is the access
     * token. The id token and any exception are dropped, so on failure the lambda receives null.
     */
    fun requestIdToken(authService: AuthorizationService, lambdaFunction: (idToken: String?) -> Unit) {
        AuthStateManager.state
            .performActionWithFreshTokens(authService) { websocketToken, _: String?, _: AuthorizationException? ->
                lambdaFunction(websocketToken)
            }
    }

    /**
     * Returns the shorter screen side in pixels, which callers can use independently of the
     * device's orientation.
     */
    fun getSmallestScreenSide(context: Context): Int {
        val windowManager: WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val displayWidth: Int
        val displayHeight: Int

        // From API 30 the window bounds are reduced by the navigation-bar and cutout insets. For
        // example, 1080x2400 bounds with a 132px bottom bar give 1080x2268, and the result is
        // 1080.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val insets: android.graphics.Insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars()
                            or WindowInsets.Type.displayCutout()
                )

            val bounds: Rect = windowMetrics.bounds
            displayWidth = bounds.width() - (insets.left + insets.right)
            displayHeight = bounds.height() - (insets.top + insets.bottom)
        } else {
            // Older releases read the default display's metrics directly, with no inset
            // subtraction here.
            val outMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(outMetrics)
            displayWidth = outMetrics.widthPixels
            displayHeight = outMetrics.heightPixels
        }

        return min(displayWidth, displayHeight)
    }

    /**
     * An uppercase hex SHA-1 string that isSignatureValid matches ignoring case.
     */
    private val expectedSignature = "EAAE824011F581B0C905A94774A939C4A8463ED5"

    fun dpToPx(context: Context, dp: Int): Int {
        val density: Float = context.resources.displayMetrics.density
        // The product is truncated toward zero, so 10dp at density 2.625 gives 26.25, which
        // becomes 26.
        return (dp.toFloat() * density).toInt()
    }

    fun isAttendMode(): Boolean {
        // Given the flavor literal, this is false while isPresentMode below is true.
        return "present_prod".contains("attend", ignoreCase = true)
    }

    fun isPresentMode(): Boolean {
        return "present_prod".contains("present", ignoreCase = true)
    }

    // A session exists only when both stored SSO values are present.
    fun hasSsoSession(): Boolean {
        val preferences = PreferencesStore.getPreferences()
        // The token is checked first, so the user id is read only after a non-empty token has been
        // found.
        val tokenKey = AppConfig.ssoTokenKey()

        val ssoAuthToken = preferences.getString(tokenKey, "")
        if (ssoAuthToken.isNullOrEmpty()) {
            return false
        }

        val userIdKey = AppConfig.ssoUserIdKey()
        val uniqueUserId = preferences.getString(userIdKey, "")

        return !uniqueUserId.isNullOrEmpty()
    }
}
