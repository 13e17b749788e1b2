/*
 * Runs the settings screen: it shows rows according to SSO session and presenter mode, lets the
 * user pick a language in a bottom sheet, and performs logout. onCreate inflates the binding, then
 * initViews hides rows, wires listeners, loads preferences and hides the sheet, and
 * setupCustomActionBar sets up the toolbar. Logout goes from doLogout to the backend logout
 * request to hideLoadingIndicator, which clears the session and calls the identity-server logout;
 * that call's response restarts the app at the dashboard or splash screen. The language and voice
 * methods share the preferences field, selectedLanguageCode and the binding, so they rely on
 * initViews having run first.
 */
package com.welvonor.android.activities;

import kotlin.text.StringsKt;

import app.analytics.AnalyticsLogger;
import app.databinding.SettingsScreenBinding;
import app.language.LanguageManager;
import app.network.ApiServiceFactory;
import app.network.BackendApi;
import app.support.AppConfig;
import app.support.AppInfo;
import app.support.AppLogger;
import app.support.AuthStateManager;
import app.support.FileUtils;
import app.support.PreferencesStore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.welvonor.android.R;
import com.welvonor.android.apiRequests.LogoutRequest;
import com.welvonor.android.apiResponses.LogoutResponse;
import com.welvonor.android.application.WelvonorApplication;
import com.welvonor.android.models.DataResults;
import com.welvonor.android.models.VoiceModel;
import com.welvonor.android.models.WelvonorLanguage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SettingsActivity extends WelvonorBaseActivity {
    private final String tag = SettingsActivity.class.getSimpleName();
    /**
     * Set in onCreate before initViews, and every view access below depends on it.
     */
    private SettingsScreenBinding binding;

    private BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    /**
     * Code of the spoken language last shown by refreshLanguageDisplay. It is empty until that
     * method first runs, and it is passed to the voice picker.
     */
    private String selectedLanguageCode = "";
    /**
     * Null until initViews assigns it. getAppPreferences returns this same instance, so language
     * reads or writes made before then would get null.
     */
    private SharedPreferences preferences;
    /**
     * Whether an SSO session existed when initViews ran; it decides which account and sign-in rows
     * are shown.
     */
    private boolean featureEnabled;

    /**
     * Finishes the logout locally, starts the KeyClock logout and hides the progress view.
     */
    private void hideLoadingIndicator() {
        // Runs after the backend logout response, or at once when no token was obtained. The
        // progress view is hidden here, while navigation away happens later in the identity-server
        // response callback, and only when a refresh token exists.
        clearSession();
        FileUtils.Companion.deleteOrphanTranscriptFiles();
        logoutFromKeyClock();
        binding.progressView.setVisibility(View.GONE);
    }

    /**
     * doLogout: requests a token, resets the stored languages and sends the logout request
     */
    private void doLogout() {
        // 0 is View.VISIBLE. The progress view stays up until hideLoadingIndicator or a failure
        // callback hides it.
        binding.progressView.setVisibility(0);
        AppLogger log = AppLogger.instance;
        String tag = this.tag;
        log.logDebug(tag, "doLogout");
        // The rest of the logout runs in this callback once the token request reports back, and
        // accessToken may be null.
        AppInfo.instance.requestIdToken(getAuthService(), new Function1<String, Unit>() {
            @Override
            public Unit invoke(String accessToken) {
                SharedPreferences preferences = SettingsActivity.this.getAppPreferences();
                if (preferences != null) {
                    SharedPreferences.Editor edit = preferences.edit();
                    if (edit != null) {
                        // Forgets the last signed-in id before anything else, so it is dropped
                        // even if no token arrives.
                        SharedPreferences.Editor remove = edit.remove("pref_last_signed_in_welvonor_id");
                        if (remove != null) {
                            remove.apply();
                        }
                    }
                }

                LanguageManager.Companion cc = LanguageManager.companion;
                // All three language roles go back to the default, whether or not a token was
                // obtained.
                cc.setPresenterLanguage(SettingsActivity.this.getAppPreferences(), cc.getDefaultLanguage());
                cc.setAttendeeLanguage(SettingsActivity.this.getAppPreferences(), cc.getDefaultLanguage());
                cc.setSpokenLanguage(SettingsActivity.this.getAppPreferences(), cc.getDefaultLanguage());
                // With a token, the backend is told first and hideLoadingIndicator runs from its
                // response. Without one, the local logout runs straight away and the error is only
                // logged.
                if (accessToken != null) {
                    SettingsActivity.this.sendLogoutRequest(accessToken);
                } else {
                    SettingsActivity.this.hideLoadingIndicator();
                    AppLogger log = AppLogger.instance;
                    String tag = SettingsActivity.this.tag;
                    log.logError(tag, "Authorization error: token is null");
                }

                return Unit.INSTANCE;
            }
        });
    }

    private void refreshLanguageDisplay() {
        // Reads the stored spoken language, so the label reflects preferences rather than the
        // sheet's current choice. It needs this.preferences set, which initViews does before its
        // first call.
        String currentLanguageCode = LanguageManager.companion.getSpokenLanguage(this.preferences);
        String currentLanguageName = LanguageManager.companion.getLanguageName(currentLanguageCode);

        binding.languageNameText.setText(formatDisplayName(currentLanguageName));
        // Kept for updateVoiceName in onResume and for the voice picker extra.
        selectedLanguageCode = currentLanguageCode;
        // Re-applied on each refresh so the sheet follows the current presenter mode.
        binding.languageSelectSheet.setSpeakerOnly(AppInfo.instance.isPresentMode());
    }

    /**
     * onLogoutClick()
     *
     * @param v View
     */
    private static void onLogoutClick(SettingsActivity this$0, View v) {
        this$0.doLogout();
    }

    /**
     * sendLogoutRequest(String accessToken)
     *
     * @param accessToken String
     */
    private void sendLogoutRequest(String accessToken) {
        // Reads the shared store directly rather than this.preferences. A missing device ID or
        // email key is sent as an empty string.
        SharedPreferences preferences = PreferencesStore.INSTANCE.getPreferences();
        LogoutRequest logoutRequest = new LogoutRequest();
        logoutRequest.setUserToken(accessToken);
        String deviceIdKey = AppConfig.accessors.getDeviceIdKey();
        logoutRequest.setDeviceID(preferences.getString(deviceIdKey, ""));
        String userEmailKey = AppConfig.accessors.getUserEmailKey();
        logoutRequest.setEmail(preferences.getString(userEmailKey, ""));

        ApiServiceFactory apiServiceFactory = ApiServiceFactory.INSTANCE;
        // The Retrofit client is built with the user's token, so the logout call is authenticated
        // as the user being signed out.
        Call<DataResults<LogoutResponse>> call = apiServiceFactory
                .createAuthenticatedRetrofit(accessToken)
                .create(BackendApi.class)
                .logout(logoutRequest);

        AppLogger log = AppLogger.instance;
        String tag = this.tag;
        String body = call.request().toString();
        log.logDebug(tag, body);
        log.logDebug(tag, "Data sent to server");

        // Retrofit on Android delivers these callbacks on the main thread, which is why they touch
        // views directly.
        call.enqueue(new Callback<DataResults<LogoutResponse>>() {
            @Override
            public void onFailure(Call<DataResults<LogoutResponse>> call, Throwable t) {
                AppLogger log = AppLogger.instance;
                String moduleName = SettingsActivity.this.tag;
                log.logError(moduleName, "Failed to get response from server");

                String error = SettingsActivity.this.getString(R.string.failure_to_get_server_response);
                SettingsActivity.this.showShortSnackbar(error);
                // On network failure only the spinner is hidden. The session is not cleared, so
                // the user stays signed in and can retry.
                binding.progressView.setVisibility(View.GONE);
                call.cancel();
            }

            @Override
            public void onResponse(Call<DataResults<LogoutResponse>> call, Response<DataResults<LogoutResponse>> response) {
                Map<String, Object> params = null;

                DataResults<LogoutResponse> logoutResponse = response.body();
                // Any HTTP response counts as an answer. A null body or an unsuccessful result
                // skips the message and the analytics event but still proceeds to the local
                // logout.
                if ((logoutResponse != null) && logoutResponse.getSuccessful()) {
                    String message = getString(R.string.logout_request_successful_msg);
                    SettingsActivity.this.showShortSnackbar(message);
                    params = new LinkedHashMap<>();
                    params.put("action", "sign_out");
                    AnalyticsLogger.Companion.sendAnalyticsEvent(SettingsActivity.this, params);
                }
                // Reached for every response, successful or not, so the local logout always
                // follows once the server has answered.
                SettingsActivity.this.hideLoadingIndicator();
            }
        });
    }

    /**
     * logout from KeyClock Server
     */
    private void logoutFromKeyClock() {
        // The identity-server logout needs the stored refresh token. If there is none, no call is
        // made, nothing navigates, and the screen stays open once the caller hides the progress
        // view.
        String realm = AppInfo.instance.getSsoRealm();
        String refreshToken = AuthStateManager.instance.getState().getRefreshToken();
        if (refreshToken != null) {
            ApiServiceFactory apiServiceFactory = ApiServiceFactory.INSTANCE;
            Call<DataResults<Object>> call = apiServiceFactory
                    .createIamRetrofit()
                    .create(BackendApi.class)
                    .logoutRealm(realm, AppConfig.accessors.getClientType(), refreshToken);
            AppLogger log = AppLogger.instance;
            String tag = this.tag;
            log.logDebug(tag, "logoutKeyClock : call " + call.request());
            call.enqueue(new Callback<DataResults<Object>>() {
                @Override
                public void onFailure(Call<DataResults<Object>> call, Throwable t) {
                    AppLogger log = AppLogger.instance;
                    String moduleName = SettingsActivity.this.tag;
                    log.logError(moduleName, "Failed to get response from server");

                    String error = getString(R.string.failure_to_get_server_response);
                    SettingsActivity.this.showShortSnackbar(error);
                    // As with the backend call, a failure leaves the auth state intact and the
                    // user on this screen.
                    binding.progressView.setVisibility(View.GONE);
                    call.cancel();
                }

                @Override
                public void onResponse(Call<DataResults<Object>> call, Response<DataResults<Object>> response) {
                    // Any response, including an HTTP error, clears the auth state and leaves the
                    // screen.
                    AuthStateManager.instance.clear();
                    Intent intent;
                    // Presenter mode restarts at its dashboard; any other mode restarts at the
                    // splash screen.
                    if (AppInfo.instance.isPresentMode()) {
                        intent = new Intent(SettingsActivity.this, PresentAppDashboardActivity.class);
                    } else {
                        intent = new Intent(SettingsActivity.this, SplashActivity.class);
                    }
                    startActivity(intent);
                    // finishAffinity closes this activity and those beneath it in the task, so
                    // back cannot return to signed-in screens.
                    finishAffinity();
                }
            });
        }
    }

    private void hideBottomSheet() {
        // Hideable is set again before hiding because the behavior ignores state 5 (STATE_HIDDEN)
        // unless the sheet is hideable.
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(5);
    }

    private void setupCustomActionBar() {
        AppLogger log = AppLogger.instance;
        String tag = this.tag;
        log.logDebug(tag, "setCustomActionbar()");

        // The toolbar must be installed before getSupportActionBar returns it. Up navigation is
        // handled in onOptionsItemSelected.
        setSupportActionBar(binding.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setTitle(getString(R.string.dashboard_settings_menu_text));
            supportActionBar.setDisplayShowTitleEnabled(true);
        }
    }

    private void updateVoiceName(String languageCode) {
        boolean speakerMode = AppInfo.instance.isPresentMode();

        // In presenter mode initViews hides the voice row, so the text is left unchanged.
        if (speakerMode) {
            return;
        }
        VoiceModel tts = LanguageManager.companion.getVoiceModel(this.preferences, languageCode);
        if (tts != null) {
            String localName = tts.getLocalName();
            // A null or blank local name falls through to the default placeholder, as does a
            // missing voice model.
            if (!(localName == null || StringsKt.isBlank(localName))) {
                binding.voiceNameText.setText(tts.getLocalName());
                return;
            }
        }
        binding.voiceNameText.setText(getString(R.string.settings_voice_name_placeholder_default));
    }


    private void setupTermsLink() {
        // The span covers the whole loaded string, so tapping anywhere in it opens the site.
        SettingsActivity$WebsiteLinkSpan span = new SettingsActivity$WebsiteLinkSpan("https://company.example", this);
        SpannableString s = new SpannableString(getString(R.string.settings_done_loading_text));
        s.setSpan(span, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.websiteLinkText.setText(s);
        // Without LinkMovementMethod the TextView would not pass taps on to ClickableSpan.onClick.
        binding.websiteLinkText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void initViews() {
        AppLogger log = AppLogger.instance;
        String tag = this.tag;
        log.logDebug(tag, "init()");

        // When opened from the dashboard, the account and sign-in rows are hidden first; the SSO
        // check below can show the sign-in rows again.
        boolean showOptions = getIntent().getBooleanExtra("is_dashboard", false);
        if (showOptions) {
            binding.accountRow.setVisibility(View.GONE);
            binding.accountDivider.setVisibility(View.GONE);
            binding.signInDivider.setVisibility(View.GONE);
            binding.signInRow.setVisibility(View.GONE);
        }
        this.featureEnabled = AppInfo.instance.hasSsoSession();
        // Example: with is_dashboard true and no SSO session, the sign-in rows hidden above are
        // set VISIBLE again in the else branch. With a session, the account rows stay as the
        // dashboard check left them.
        if (this.featureEnabled) {
            binding.signInRow.setVisibility(View.GONE);
            binding.signInDivider.setVisibility(View.GONE);
        } else {
            binding.accountDivider.setVisibility(View.GONE);
            binding.accountRow.setVisibility(View.GONE);
            binding.transcriptDivider.setVisibility(View.GONE);
            binding.transcriptRow.setVisibility(View.GONE);
            binding.userRow.setVisibility(View.GONE);
            binding.userDivider.setVisibility(View.GONE);
            binding.logoutRow.setVisibility(View.GONE);
            binding.logoutDivider.setVisibility(View.GONE);
            binding.signInRow.setVisibility(View.VISIBLE);
            binding.signInDivider.setVisibility(View.VISIBLE);
        }

        // Presenter mode offers no voice choice, which matches the early return in
        // updateVoiceName.
        boolean speakerMode = AppInfo.instance.isPresentMode();
        if (speakerMode) {
            binding.voiceRow.setVisibility(View.GONE);
            binding.voiceDivider.setVisibility(View.GONE);
        }
        setupTermsLink();

        AnalyticsLogger.Companion.logScreenVisit(this, "settings_menu");
        binding.logoutRow.setOnClickListener((view -> onLogoutClick(this, view)));
        // Must be assigned before refreshLanguageDisplay and the listeners below, which read or
        // write through this field.
        preferences = PreferencesStore.INSTANCE.getPreferences();

        bottomSheetBehavior = BottomSheetBehavior.from(binding.languageSelectSheet);
        // A peek height of 0 plus STATE_HIDDEN keeps the sheet fully off screen until
        // onPreferredLanguageSelection expands it.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(5);
        binding.languageSelectSheet.setSpeakerOnly(AppInfo.instance.isPresentMode());

        binding.languageSelectSheet.setOnCloseClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                hideBottomSheet();
                return Unit.INSTANCE;
            }
        });
        binding.languageSelectSheet.setOnLanguageSelectListener(new Function1<WelvonorLanguage, Unit>() {
            @Override
            public Unit invoke(WelvonorLanguage language) {
                LanguageManager.Companion cc = LanguageManager.companion;
                // One choice sets the spoken and attendee languages, and sets the presenter
                // language too only in presenter mode.
                cc.setSpokenLanguage(getAppPreferences(), language.getId());
                if (AppInfo.instance.isPresentMode()) {
                    cc.setPresenterLanguage(getAppPreferences(), language.getId());
                }
                cc.setAttendeeLanguage(getAppPreferences(), language.getId());
                // The refresh reads the spoken language back and updates selectedLanguageCode
                // before the voice label is recomputed from it.
                refreshLanguageDisplay();
                updateVoiceName(language.getId());
                hideBottomSheet();
                return Unit.INSTANCE;
            }
        });

        refreshLanguageDisplay();
        // Refresh the displayed language on the main thread when the language manager calls back
        LanguageManager.companion.registerRemoteLoadCallback(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> refreshLanguageDisplay());
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * getAppPreferences(): Accessor for shared preferences instance
     */
    public final SharedPreferences getAppPreferences() {
        // Returns null until initViews has run.
        return this.preferences;
    }

    /**
     * onAboutClick()
     *
     * @param v View
     */
    public final void onAboutClick(View v) {
        AppLogger log = AppLogger.instance;
        String tag = this.tag;
        log.logDebug(tag, "onAboutClick()");
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * onCreate() for SettingsActivity
     *
     * @param savedInstanceState Bundle?
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger log = AppLogger.instance;
        String tag = this.tag;
        log.logDebug(tag, "onCreate()");

        // The binding must be assigned before initViews, which reads it throughout.
        // setupCustomActionBar runs last because it needs the toolbar from the inflated layout.
        SettingsScreenBinding inflatedBinding = SettingsScreenBinding.inflate(getLayoutInflater());
        binding = inflatedBinding;
        setContentView(inflatedBinding.getRoot());
        initViews();
        setupCustomActionBar();
    }

    /**
     * onOptionsItemSelected(): SettingsActivity
     * @param item: MenuItem
     * @return the result of the superclass handler
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, but the item still goes to super and that result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * onPreferredLanguageSelection: opens the language sheet with the presenter language selected
     */
    public final void onPreferredLanguageSelection(View v) {
        // The sheet opens with the presenter language marked, even though the label on screen
        // shows the spoken language.
        String presenterLanguage = LanguageManager.companion.getPresenterLanguage(this.preferences);
        binding.languageSelectSheet.setSelectedLanguage(presenterLanguage);

        // 3 is STATE_EXPANDED. The sheet stays hideable, so hideBottomSheet can close it again.
        bottomSheetBehavior.setState(3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters here: the refresh updates selectedLanguageCode, which updateVoiceName then
        // uses, so a voice chosen in the picker shows on return.
        refreshLanguageDisplay();
        updateVoiceName(selectedLanguageCode);
    }


    /**
     * onSignInWithProviderClick()
     *
     * @param v View
     */
    public final void onSignInWithProviderClick(View v) {
        startActivity(new Intent(this, ProviderSelectionActivity.class));
    }

    /**
     * onTranscriptClick()
     *
     * @param v View
     */
    public final void onTranscriptClick(View v) {
        Intent intent = new Intent(WelvonorApplication.companion.getAppContext(), HistoryActivity.class);
        // 268435456 is FLAG_ACTIVITY_NEW_TASK. It is required because the start goes through the
        // application context rather than this activity.
        intent.addFlags(268435456);

        AppConfig appConfig = new AppConfig();
        // The presenter flag is set to true whatever the current mode is.
        intent.putExtra(appConfig.getIsPresentorKey(), true);
        WelvonorApplication.companion.getAppContext().startActivity(intent);
    }

    /**
     * onUserClick()
     *
     * @param v View
     */
    public final void onUserClick(View v) {
        AppLogger log = AppLogger.instance;
        String tag = this.tag;
        log.logDebug(tag, "onUserClick()");
        startActivity(new Intent(this, UserActivity.class));
    }

    /**
     * onVoiceSelection()
     * Starts VoiceSelectionActivity for the selected language
     *
     * @param v View
     */
    public final void onVoiceSelection(View v) {
        Intent intent = new Intent(this, VoiceSelectionActivity.class);
        // The code comes from the last refreshLanguageDisplay, which initViews runs, so it matches
        // the language label shown.
        intent.putExtra("extra.languageCode", selectedLanguageCode);
        startActivity(intent);
    }

    /**
     * onWhatsNewClick()
     * Shows the bundled What's New page
     *
     * @param v View
     */
    public final void onWhatsNewClick(View v) {
        Intent intent = new Intent(this, WebviewDialogActivity.class);
        // Loads a page bundled in the app's assets. The title is a fixed English string rather
        // than a string resource.
        intent.putExtra("weburl", "file:///android_asset/whats_new.html");
        intent.putExtra("titlebar", "What's New");
        startActivity(intent);
    }
}
