package com.welvonor.android.activities;

import adapters.CallHistoryAdapter;

import app.analytics.AnalyticsLogger;

import app.databinding.RecyclerProgressBinding;

import io.reactivex.rxjava3.core.Observable;

import app.history.CallHistoryViewModel;
import app.history.CallHistoryViewModelFactory;

import app.language.CallCache;

import app.network.ApiServiceFactory;
import app.network.BackendApi;

import io.reactivex.rxjava3.disposables.Disposable;


import app.support.AppConfig;
import app.support.AppInfo;
import app.support.AppLogger;
import app.support.EventBus;
import app.support.IntentCompat;
import app.support.JsonHelper;
import app.support.PreferencesStore;
import app.support.SwipeActions;
import app.support.SwipeCallback;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvonor.android.R;
import com.welvonor.android.application.WelvonorApplication;
import com.welvonor.android.database.CallHistoryModel;
import com.welvonor.android.database.Contacts;
import com.welvonor.android.models.DataResults;
import com.welvonor.android.models.enums.CallType;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * HistoryActivity is an activity that displays a list of call history messages as a recycler view.
 * The call history messages are transcripts saved from previous calls.
 * They can also be deleted from the list.
 *
 */
public final class HistoryActivity extends WelvonorBaseActivity {

    private final String tag = HistoryActivity.class.getSimpleName();

    private ProgressBar progressBar;

    private RecyclerView recycler;

    private CallHistoryAdapter callMessageAdapter;

    private CallHistoryViewModel viewModel;

    /**
     * Set by the "invalidateHistoryList" event and cleared by the next load-state callback. While
     * set, that one callback shows the progress bar during loading even if the list already has
     * items.
     */
    private boolean shouldRefresh;

    private boolean isPresentation;

    private Contacts contacts;

    private SharedPreferences preferences;

    private RecyclerProgressBinding binding;

    private Disposable disposable;

    // Sends a delete transcription request to the server with the given authentication token.
    private void sendDeleteTranscriptionRequest(String authToken, String callId) {

        // A new authenticated service is built for each delete, so every request carries the token
        // just fetched.
        BackendApi service = ApiServiceFactory.INSTANCE.createAuthenticatedRetrofit(authToken)
                .create(BackendApi.class);
        Call<DataResults<Object>> call = service.deleteCallHistory(callId);

        AppLogger.instance.logDebug(tag, "deleteTranscription() ::  call request : " + call.request());

        // Enqueue the delete call asynchronously and handle the response.
        call.enqueue(new Callback<DataResults<Object>>() {

            @Override
            public void onResponse(Call<DataResults<Object>> call, Response<DataResults<Object>> response) {

                // If checkResponse rejects the error body, nothing below runs.
                if (!handleUnauthorized(HistoryActivity.this, response.code())) {
                    return;
                }

                DataResults<Object> deletedTranscriptionResponse = response.body();

                // progress bar
                hideProgressBar();

                // Invalidate the current view model to trigger a refresh of the call history data.
                viewModel.invalidate();

                // The body can be null. Only a non-null body that reports success adds its entity
                // to CallCache. The entity is typed as Object, so it is written to JSON and parsed
                // back to read it as a CallHistoryModel.
                if (deletedTranscriptionResponse != null && deletedTranscriptionResponse.getSuccessful()) {

                    // Convert response JSON object to a JSON string using a JsonHelper instance.
                    String transcript = JsonHelper.Companion.create().toJson(
                            Objects.requireNonNull(deletedTranscriptionResponse.getEntity()));

                    // Parse the JSON string into a CallHistoryModel instance.
                    CallHistoryModel callModel = JsonHelper
                            .Companion.create().fromJson(transcript, CallHistoryModel.class);
                    CallCache.instance.addCallHistory(callModel);

                } else {
                    handleError(response);
                    AppLogger.instance.logDebug(tag, "deleteTranscription() :: failed to send status");
                }
            }

            @Override
            public void onFailure(Call<DataResults<Object>> call, Throwable t) {
                AppLogger.instance.logError(tag, "deleteTranscription() :: Failed to get response from server");
                hideProgressBar();
                // The request has already failed; cancelling marks the call as cancelled.
                call.cancel();
            }
        });
    }

    // Requests to delete the transcription identified by the given call id.
    private void requestDeleteTranscription(String callId) {

        // Hidden again when the token is null, when a handled response arrives, or when the
        // network call fails.
        showProgressBar();

        // Callback function to handle the result of the token request.
        Function1<String, Unit> callBack = new Function1<String, Unit>() {

            @Override
            public Unit invoke(String token) {

                // A null token means no delete request is sent. The user sees an auth-error toast
                // instead.
                if (token != null) {
                    // If a token has been obtained, send a request to delete the call history.
                    sendDeleteTranscriptionRequest(token, callId);

                } else {
                    hideProgressBar();
                    showShortSnackbar(getString(R.string.toast_auth_error));
                    AppLogger.instance.logError(tag, "Authorization error: token is null");
                }
                return Unit.INSTANCE;
            }
        };

        AppInfo.instance.requestIdToken(getAuthService(), callBack);
    }

    // Method to display a custom action bar for the activity.
    private void setupCustomActionBar() {

        AppLogger.instance.logDebug(tag, "setCustomActionbar()");

        // Get the toolbar from the binding and set it as the activity's action bar.
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // Depends on isPresentation, which initViews reads from the intent, so initViews must
            // run first.
            if (!isPresentation) {
                actionBar.setTitle(getString(R.string.title_activity_call_history));

            } else {
                actionBar.setTitle(getString(R.string.title_activity_presentation_history));
            }
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    // Function that shows the delete confirmation dialog for a transcription to be deleted.
    private void showDeleteConfirmDialog(@NonNull CallHistoryModel deletedMessage) {

        // Any exception while building or showing the dialog is logged, and no dialog appears.
        try {
            final int themeId = R.style.CustomAlertDialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this, themeId);

            builder.setTitle(getString(R.string.title_dialog_transcript_history_delete))
                    .setMessage(getString(R.string.dialog_message_example))
                    .setPositiveButton(getString(R.string.button_delete),
                            (di, i) -> {

                                // Call the method to delete the transcription.
                                requestDeleteTranscription(deletedMessage.getId());
                                di.dismiss();
                            })
                    .setNegativeButton(WelvonorApplication.instance
                                    .getString(R.string.button_cancel),
                            (di, i) -> {

                                // Dismiss the dialog if the user clicks Cancel.
                                di.dismiss();
                            });

            // Show the dialog.
            builder.show();

        } catch (Exception e) {
            AppLogger.instance.logException(tag, "showDeleteConfirmDialog : exception : ", e);
        }
    }

    // Method to show progress bar.
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    // Method to hide progress bar.
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    // Initializes the views and objects used in the activity.
    private void initViews() {

        // Retrieve contact information from the intent extras.
        contacts = IntentCompat.instance.getSerializableExtra(
                getIntent(), new AppConfig().getCallContactModelKey(), Contacts.class);
        // Defaults to false when the extra is absent, which gives the call-history title and
        // CallType.CALL.
        isPresentation = getIntent().getBooleanExtra(new AppConfig().getIsPresentorKey(), false);

        progressBar = findViewById(R.id.progress_bar);
        recycler = findViewById(R.id.recyclerView);

        // Lay out the items in the RecyclerView as a vertical list
        recycler.setLayoutManager(new LinearLayoutManager(this));
        callMessageAdapter = new CallHistoryAdapter(HistoryActivity.this, isPresentation);
        recycler.setAdapter(callMessageAdapter); // Set the adapter here

        // Enable swipe to delete for items in the RecyclerView
        SwipeCallback swipeCallback =
                new SwipeCallback(
                        new SwipeActions() {
                            @Override
                            public void onFirstAction(int position) {

                                // Retrieve the item at the swiped position
                                CallHistoryModel deletedItem =
                                        callMessageAdapter.getCallAt(position);
                                // A null item at the swiped position is skipped, so no dialog is
                                // shown.
                                if (deletedItem != null) {
                                    showDeleteConfirmDialog(deletedItem);
                                }
                            }
                        },
                        null);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recycler);

        // Shares the same SwipeCallback as the touch helper, so it draws the background for the
        // row being swiped.
        recycler.addItemDecoration(new ItemDecoration(swipeCallback));

        preferences = PreferencesStore.INSTANCE.getPreferences();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = RecyclerProgressBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // Initialize the views for the activity.
        initViews();

        // Set up the custom action bar for the activity.
        setupCustomActionBar();

        // isPresentation and contacts are set by initViews above. With no contact extra, the
        // factory gets a null email.
        CallType callType = isPresentation ? CallType.PRESENTATION : CallType.CALL;
        // Initialise view model
        CallHistoryViewModelFactory factory = new CallHistoryViewModelFactory(
                callType.toString(), contacts != null ? contacts.getEmail() : null);
        viewModel = new ViewModelProvider(this, factory).get(CallHistoryViewModel.class);

        // Observe the paged list from the view model.
        LiveData<PagedList<CallHistoryModel>> liveData = viewModel.getPagedList();
        // When the view model gives no paged list, nothing is submitted to the adapter.
        if (liveData != null) {

            Function1<PagedList<CallHistoryModel>, Unit> observer = new Function1<>() {

                @Override
                public Unit invoke(PagedList<CallHistoryModel> prigs) {

                    // Submit the new paged list to the call message adapter.
                    callMessageAdapter.submitList(prigs);
                    return Unit.INSTANCE;
                }
            };
            liveData.observe(this, new FunctionObserver(observer));
        }

        // Set the adapter for the recycler view.
        recycler.setAdapter(callMessageAdapter);

        // Observe the load state of the view model.
        LiveData<AppConfig.LoadState> liveState = viewModel.getLoadState();
        Function1<AppConfig.LoadState, Unit> stateObserver =
                new Function1<>() {

                    @Override
                    public Unit invoke(AppConfig.LoadState loadState) {
                        // With a non-empty list and no pending refresh, the bar is always hidden.
                        // Otherwise it is visible only while LOADING. Example: an empty list with
                        // state LOADING shows it, and the same list with a later state hides it.
                        progressBar.setVisibility(
                                (!viewModel.isEmpty() && !shouldRefresh)
                                        ? View.GONE
                                        : loadState == AppConfig.LoadState.LOADING ? View.VISIBLE : View.GONE);
                        // Cleared here, so the flag affects exactly one load-state update.
                        shouldRefresh = false;
                        return Unit.INSTANCE;
                    }
                };
        liveState.observe(this, new FunctionObserver(stateObserver));

        Observable<String> eventStream =
                EventBus.INSTANCE.eventsOfType(String.class);

        Function1<String, Unit> listener = new Function1<>() {

            @Override
            public Unit invoke(String event) {
                // Only this exact string sets the flag; other strings and null are ignored. The
                // event also reloads the list.
                if (event != null && event.equals("invalidateHistoryList")) {
                    shouldRefresh = true;
                    if (callMessageAdapter.getCurrentList() != null) callMessageAdapter.getCurrentList().getDataSource().invalidate();
                }
                return Unit.INSTANCE;
            }
        };
        // Disposed in onDestroy so the listener does not outlive the activity.
        disposable = eventStream.subscribe(event -> listener.invoke(event));

        AnalyticsLogger.Companion.logScreenVisit(HistoryActivity.this,
                "call_history_screen");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when onCreate did not reach the subscribe call.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    // Handle options item selection in the action bar.
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Handle back arrow click to finish the activity.
        if (item.getItemId() == android.R.id.home) {
            // The super call below still runs after finish().
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh the call history data whenever the activity becomes visible
        viewModel.invalidate();
    }
}
