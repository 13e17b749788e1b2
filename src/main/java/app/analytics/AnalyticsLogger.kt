/*
 * Builds analytics records and sends them to the backend without waiting for a result.
 * sendAnalyticsEvent checks a stored flag, packs the given map as JSON with app and device
 * details, asks AppInfo for an access token through a new AuthorizationService, and passes the
 * token and record to postEvent, which enqueues an authenticated Retrofit call. logScreenVisit
 * builds a two-entry map for sendAnalyticsEvent.
 */
package app.analytics

import android.content.Context
import app.network.ApiServiceFactory
import app.network.BackendApi
import app.support.AppInfo
import app.support.AppLogger
import app.support.DateTimeUtils
import app.support.PreferencesStore
import com.google.gson.Gson
import com.welvonor.android.apiRequests.AnalyticLogRequest
import com.welvonor.android.application.WelvonorApplication
import com.welvonor.android.models.DataResults
import net.openid.appauth.AuthorizationService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AnalyticsLogger {
    companion object {
        private val TAG: String = AnalyticsLogger::class.java.simpleName

        private fun createAuthService(): AuthorizationService {
            return AuthorizationService(WelvonorApplication.instance)
        }

        private fun postEvent(accessToken: String, analyticLogRequest: AnalyticLogRequest) {
            val api: BackendApi = ApiServiceFactory.createAuthenticatedRetrofit(accessToken).create(BackendApi::class.java)

            val call = api.logAnalyticsEvent(analyticLogRequest)
            AppLogger.logDebug(TAG, "logEvent() ::  call request : ".plus(call.request()))
            call.enqueue(object : Callback<DataResults<Any>> {
                // Any HTTP result, success or error, is ignored; only transport failures reach
                // onFailure.
                override fun onResponse(call: Call<DataResults<Any>>, response: Response<DataResults<Any>>) {}

                override fun onFailure(call: Call<DataResults<Any>>, t: Throwable) {
                    AppLogger.logDebug(TAG, "logEvent() :: Failed to get response from server")
                    call.cancel()
                }
            })
        }

        fun sendAnalyticsEvent(context: Context, values: Map<String, Any>) {
            // Events are dropped unless the "error_logs" preference is true; a missing entry
            // counts as false.
            val isLoggingEnabled = PreferencesStore.getPreferences().getBoolean("error_logs", false)

            if (isLoggingEnabled) {
                val analyticLogRequest = AnalyticLogRequest().apply {
                    appId = AppInfo.packageName
                    deviceId = AppInfo.getAndroidId(context)
                    appVersion = AppInfo.getAppVersion(context)
                    os = "ANDROID"
                    // The whole map becomes one JSON string, e.g. logScreenVisit(context, "Home")
                    // gives {"action":"visit","screenName":"Home"}.
                    event = Gson().toJson(values)
                    timestamp = DateTimeUtils().currentTimeMillis().toString()
                }

                // The record is built before the token arrives, so its timestamp marks when the
                // event was logged, not sent; a null token only logs an error.
                AppInfo.requestIdToken(createAuthService()) { accessToken ->
                    if (accessToken != null) {
                        postEvent(accessToken, analyticLogRequest)
                    } else {
                        AppLogger.logError(TAG, "Authorization error: token is null")
                    }
                }
            }
        }

        fun logScreenVisit(context: Context, screenName: String) {
            val map = mapOf("action" to "visit", "screenName" to screenName)
            sendAnalyticsEvent(context, map)
        }
    }
}
