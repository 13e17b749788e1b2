/*
 * Receives Firebase Cloud Messaging pushes and registers the device's messaging token with the
 * backend. Data pushes carry a JSON string under the "data" key. For an authorized user, a CALLING
 * push opens CalleeActivity unless a call or presentation flag is set in preferences, while
 * ACCEPTED, ENDED and REJECTED pushes are posted on EventBus. Token registration goes through
 * sendRegistrationToServer, which asks AppInfo for an id token and then posts the FCM token,
 * device id and stored user id through BackendApi. When no id token comes back, a retry is posted
 * on the handler created in onNewToken, with a delay that doubles on each retry.
 */
package com.welvonor.android.fcm

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.collection.ArrayMap
import app.analytics.AnalyticsLogger
import app.network.ApiServiceFactory
import app.network.BackendApi
import app.support.AppConfig
import app.support.AppInfo
import app.support.AppLogger
import app.support.AuthStateManager
import app.support.EventBus
import app.support.JsonHelper
import app.support.PreferencesStore
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.welvonor.android.activities.CalleeActivity
import com.welvonor.android.apiRequests.FCMTokenRequest
import com.welvonor.android.application.WelvonorApplication
import com.welvonor.android.models.DataResults
import com.welvonor.android.models.enums.CallStatus
import net.openid.appauth.AuthorizationService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FCMMessagingService : FirebaseMessagingService() {

    var tag = FCMMessagingService::class.java.simpleName

    /**
     * Built from the application instance when the service is constructed, used by
     * sendRegistrationToServer to request id tokens, and disposed in onDestroy.
     */
    private var authService: AuthorizationService = AuthorizationService(WelvonorApplication.instance)

    /**
     * Created only in onNewToken and cleared in onDestroy; while it is null tryResend posts
     * nothing, so sends started only from sendFcmTokenToServer get no retry.
     */
    private var mHandler: Handler? = null
    /**
     * Delay in milliseconds before the next retry; retryRunnable doubles it before each resend and
     * nothing in this class lowers it again.
     */
    private var mRestartDelay: Long = 500L
    /**
     * Cap of 4 * 64 * 1000 = 256000 ms; starting from 500, nine doublings reach exactly 256000,
     * after which the check in retryRunnable stops the growth.
     */
    private val mMaxRestartDelay = 4 * 64 * 1000L

    /// FCM token to send, set in onNewToken and sendFcmTokenToServer
    private var fcmNewToken: String = ""

    override fun onDestroy() {
        super.onDestroy()

        // Release the authorization service and drop the pending retry
        authService.dispose()
        if (mHandler != null) {
            mHandler?.removeCallbacks(retryTask)
            mHandler = null
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        AppLogger.logDebug(
            tag, "onMessageReceived() :: text ${remoteMessage.notification}"
        )

        AppLogger.logDebug(
            tag, "onMessageReceived() :: text ${remoteMessage.data}"
        )

        val pref = PreferencesStore.getPreferences()

        // Attend and present builds ignore every push before any payload is parsed.
        if (AppInfo.isAttendMode() || AppInfo.isPresentMode()) {
            AppLogger.logDebug(
                tag, "onMessageReceived() :: attend/present only app"
            )
            return
        }

        // Both flags default to false when unset, so a missing key lets an incoming call open the
        // callee screen.
        val callInProgress = pref.getBoolean(AppConfig().welvonorCallingKey, false)
        val presentationInProgress = pref.getBoolean(AppConfig().isPresentationStartedKey, false)

        val data = remoteMessage.data as ArrayMap<String, String>

        // Check if message contains a data payload.
        if (data.size > 0) {
            AppLogger.logDebug(
                tag, "onMessageReceived() :: processing data"
            )

            try {
                // A payload without a "data" entry throws here and ends in the catch below, which
                // only logs.
                val dataRaw = data["data"]!!
                val dataModel = JsonHelper().fromJson(dataRaw, PushMessageModel::class.java)

                // Pushes that arrive while the user is not authorized are parsed and then dropped.
                if (AuthStateManager.state.isAuthorized()) {
                    if (dataModel.getType()
                            .equals(CallStatus.CALLING.toString())
                    ) {
                        AppLogger.logDebug(
                            tag, "onMessageReceived() :: messaging type : ${dataModel.getType()}"
                        )
                        val messageRaw: String? = dataModel.getMessage()
                        val messageModel = JsonHelper().fromJson(
                            messageRaw!!, FCMCallMessagingModel::class.java
                        )

                        if (!callInProgress && !presentationInProgress) {
                            val intent = Intent(WelvonorApplication.instance, CalleeActivity::class.java)
                            // Needed because the activity is started from the application context
                            // rather than from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("fcm_messaging_model", messageModel)
                            WelvonorApplication.instance.startActivity(intent)
                        } else {
                            AppLogger.logDebug(
                                tag,
                                "onMessageReceived() :: already call/presentation in progress"
                            )

                            // When the caller is null no analytics event is sent; otherwise the
                            // event records the local user's first name as from and the caller as
                            // to.
                            messageModel.getCaller()?.apply {
                                val analyticsMap = LinkedHashMap<String, String>()
                                analyticsMap["from"] = pref.getString(
                                    AppConfig.accessors.userFirstNameKey, ""
                                ) as String
                                analyticsMap["to"] = this
                                analyticsMap["action"] = "call_ignored"
                                AnalyticsLogger.sendAnalyticsEvent(
                                    this@FCMMessagingService, analyticsMap
                                )
                            }
                        }
                    } else if (dataModel.getType()
                            .equals(CallStatus.ACCEPTED.toString())
                    ) {
                        AppLogger.logDebug(
                            tag, "onMessageReceived() :: messaging type : ${dataModel.getType()}"
                        )
                        // ACCEPTED, ENDED and REJECTED pushes all forward the parsed
                        // PushMessageModel unchanged to EventBus subscribers; any other type
                        // matches no branch and is ignored.
                        EventBus.post(dataModel)
                    } else if (dataModel.getType()
                            .equals(CallStatus.ENDED.toString())
                    ) {
                        AppLogger.logDebug(
                            tag, "onMessageReceived() :: messaging type : ${dataModel.getType()}"
                        )
                        EventBus.post(dataModel)
                    } else if (dataModel.getType()
                            .equals(CallStatus.REJECTED.toString())
                    ) {
                        AppLogger.logDebug(
                            tag, "onMessageReceived() :: messaging type : ${dataModel.getType()}"
                        )
                        EventBus.post(dataModel)
                    }
                }

            } catch (e: Exception) {
                AppLogger.logException(
                    tag,
                    "onMessageReceived() :: error processing FCM message : ", e
                )
            }
        }
    }

    override fun onNewToken(fcmToken: String) {
        // A new main-looper handler is made on each new token, and tryResend depends on it being
        // non-null.
        mHandler = Handler(Looper.getMainLooper())
        AppLogger.logDebug(
            tag, "New token: $fcmToken"
        )

        fcmNewToken = fcmToken

        // The token is kept in fcmNewToken even when the mode or a missing SSO session stops the
        // send here.
        if (AppInfo.isAttendMode() || AppInfo.isPresentMode()
            || !AppInfo.hasSsoSession()) return

        sendRegistrationToServer()
    }

    /**
     * Fetches the FCM registration token and sends it to the server; does nothing when the access token or the user id is null or blank
     */
    fun sendFcmTokenToServer(accessToken: String?, userId: String?) {
        // accessToken and userId only gate the fetch; the upload itself is authorized with the id
        // token that sendRegistrationToServer requests.
        if (accessToken != null && !accessToken.isBlank() && userId != null && !userId.isBlank()) {
            // The device's FCM registration token, which the server pushes to, replaces
            // fcmNewToken before the send.
            val task = FirebaseMessaging.getInstance().token
            // Only a success listener is attached, so a failed token fetch sends nothing and
            // schedules no retry.
            task.addOnSuccessListener { result ->
                result.apply {
                    fcmNewToken = this
                    sendRegistrationToServer()
                }
            }
        }
    }

    private fun sendFCMToken(accessToken: String) {
        val pref = PreferencesStore.getPreferences()
        val dataRequest = FCMTokenRequest()
        // The body holds the current fcmNewToken, the Android id and the user id from preferences,
        // which is an empty string when unset.
        dataRequest.setToken(fcmNewToken)
        dataRequest.setDeviceId(AppInfo.getAndroidId(WelvonorApplication.instance))
        dataRequest.setUserId(pref.getString(AppConfig.accessors.welvonorIdKey, "") as String)
        // The id token passed in authorizes this request.
        val call = ApiServiceFactory.createAuthenticatedRetrofit(accessToken)
            .create(
                BackendApi::class.java
            ).postFcmToken(dataRequest)

        AppLogger.logDebug(
            tag, "Data sent to server : ${JsonHelper.create().toJson(fcmNewToken)}"
        )

        call.enqueue(object : Callback<DataResults<Any>> {

            // A network failure is logged and the call cancelled; this path schedules no retry.
            override fun onFailure(call: Call<DataResults<Any>>, t: Throwable) {
                AppLogger.logDebug(
                    tag, "Failed to get response from server"
                )
                call.cancel()
            }

            // Any HTTP response, error statuses included, lands here and is only logged; Retrofit
            // gives a null body for non-2xx responses.
            override fun onResponse(
                call: Call<DataResults<Any>>, response: Response<DataResults<Any>>
            ) {
                AppLogger.logDebug(
                    tag, " sendRegistrationToServer() :: onResponse() "
                )

                AppLogger.logDebug(
                    tag, "sendRegistrationToServer() :: onResponse() : ${response.body()}"
                )
            }
        })
    }

    private fun tryResend() {
        if (mHandler != null) {
            // Uses the current mRestartDelay, which is 500 ms on the first retry and grows each
            // time retryTask runs.
            mHandler?.postDelayed(retryTask, mRestartDelay)
        }
    }

    private fun sendRegistrationToServer() {
        try {
            AppLogger.logDebug(
                tag, "sendRegistrationToServer() :: sending token to server"
            )

            // The id token arrives in the callback; a non-null token triggers the upload, and a
            // null one schedules a retry before logging.
            AppInfo.requestIdToken(
                authService
            ) { idToken: String? ->
                if (idToken != null) {
                    sendFCMToken(idToken)
                } else {
                    tryResend()
                    AppLogger.logError(
                        tag, "Authorization error: token is null"
                    )
                }
            }

        } catch (e: Exception) {
            // An exception thrown while starting the request is only logged and schedules no
            // retry.
            AppLogger.logDebug(
                tag, "exception : $e"
            )
        }
    }

    /**
     * Example: the first failure posts after 500 ms; when that retry runs the delay becomes 1000
     * before resending, so a second failure waits 1000 ms, then 2000, and so on up to 256000.
     */
    private val retryRunnable: () -> Unit = {
        if (mRestartDelay < mMaxRestartDelay) {
            mRestartDelay += mRestartDelay
        }

        AppLogger.logError(
            tag, "FCM token failed, trying to resend."
        )

        sendRegistrationToServer()
    }

    // One Runnable instance, so the retry posted in tryResend can be removed in onDestroy
    private val retryTask = Runnable { retryRunnable() }
}
