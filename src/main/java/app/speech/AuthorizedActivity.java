package app.speech;

import app.support.AppLogger;
import app.support.AuthStateManager;

import android.content.Intent;
import android.os.Bundle;

import com.welvonor.android.activities.WelvonorBaseActivity;
import com.welvonor.android.activities.SplashActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import net.openid.appauth.AuthorizationException;

/**
 * Base class for all activities that require OAuth authorization. It checks the
 * authorization status on resume and returns to the splash screen as needed.
 */
public abstract class AuthorizedActivity extends WelvonorBaseActivity  {

    /**
     * Invoke this function to set the callback that is executed once `onResume` is successfully
     * executed and the device has OAuth credentials.
     * The callback will only be executed once.
     */
    protected final void setAuthCallback(Function0<Unit> callback){
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Resetting the flag lets a newly set callback run once on the next successful resume,
        // even if an earlier one already ran.
        callbackInvoked = false;
        authCallback = callback;
    }

    /**
     * Callback method to be executed when authorization is successfully resumed.
     */
    private Function0<Unit> authCallback = (Function0) EmptyAuthCallback.INSTANCE;

    /**
     * Gets whether we've already invoked the auth callback. This is reset to false when the
     * callback is set.
     */
    private boolean callbackInvoked;

    private static final void handleAuthorizationResult(
            AuthorizedActivity activity, String authState, String accessToken,
            AuthorizationException authorizationException) {

        Intrinsics.checkNotNullParameter(activity, "this$0");

        // Any error except GeneralErrors.NETWORK_ERROR clears the stored state and opens the splash screen. It
        // also finishes this activity together with those below it in the task.
        if (authorizationException != null) {
            // One specific general error is ignored; any other error requires a new login.
            if (!Intrinsics.areEqual(authorizationException,
                    AuthorizationException.GeneralErrors.NETWORK_ERROR)) {
                AppLogger.instance.logDebug("AcmeAuthorizedActivity",
                        "Authorization has expired. Requiring login.");

                // Drop the stored authorization and return to the splash screen.
                AuthStateManager.instance.clear();
                activity.startActivity(new Intent(activity, SplashActivity.class));
                activity.finishAffinity();
            }
        } else {
            // Make sure we only run the callback once.
            if (!activity.callbackInvoked) {
                // The flag is set before invoking, so a callback that throws is not run again on
                // later resumes.
                activity.callbackInvoked = true;

                Function0<Unit> authCallback = activity.authCallback;
                authCallback.invoke();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AuthorizedActivity activity = this;
        AuthStateManager manager = AuthStateManager.instance;
        // This runs on every resume. The handler picks between the one-time callback and a forced
        // login.
        manager.getState().performActionWithFreshTokens(this.getAuthService(),
                (authState, accessToken, authorizationException) ->
                        handleAuthorizationResult(activity, authState, accessToken, authorizationException));
    }
}
