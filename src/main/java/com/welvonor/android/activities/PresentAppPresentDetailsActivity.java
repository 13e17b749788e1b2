/*
 * Shows the details of one presentation received through the Intent, lets the user pick a speaker
 * language from a bottom sheet and type a name, then hands the updated model to
 * PresentationCallActivity. onCreate inflates the binding, reads the model (an empty one if the
 * extra is absent) and hides the sheet. It then fills the toolbar and labels, wires the start
 * button and applies the model's language code. The fields presentation, language and
 * requiredMinutes carry state between these steps, the picker callbacks and the start click. Every
 * helper reads binding, so none may run before onCreate has set it.
 */
package com.welvonor.android.activities;

import org.joda.time.LocalDateTime;

import app.databinding.DetailScreenBinding2;

import app.language.LanguageManager;
import app.language.PresentationCache;

import app.dialog.callback.PickerCallback;

import app.support.AppConfig;
import app.support.AppLogger;
import app.support.DateTimeUtils;
import app.support.IntentCompat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.welvonor.android.R;
import com.welvonor.android.database.PresentationModel;
import com.welvonor.android.models.WelvonorLanguage;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PresentAppPresentDetailsActivity extends WelvonorBaseActivity implements PickerCallback {
    /**
     * Set once in onCreate; each access first checks it and throws
     * UninitializedPropertyAccessException while it is still null, so no helper may run earlier.
     */
    private DetailScreenBinding2 binding;
    private final String tag = PresentAppPresentDetailsActivity.class.getName();
    /**
     * Starts as an empty model and is replaced in loadPresentationFromIntent; populateFields reads
     * it and the start click writes into it.
     */
    private PresentationModel presentation = new PresentationModel();
    /**
     * Created by setUpBottomSheet; hideBottomSheet and onLanguageSelection throw if they run
     * before it is set.
     */
    private BottomSheetBehavior<ConstraintLayout> behavior;
    /**
     * Minutes handed to the call screen: 60 unless the model supplies a value or
     * onDurationSelected overrides it.
     */
    private long requiredMinutes = 60;
    /**
     * Language id stored by each applyLanguage call; the start click and the remote-load re-apply
     * both read it.
     */
    private String language = "";

    /**
     * Installs the layout's toolbar as the action bar with an up arrow and the
     * presentation-details title; the up arrow is handled in onOptionsItemSelected.
     */
    private void setUpToolbar() {
        DetailScreenBinding2 detailScreenBinding = this.binding;
        if (detailScreenBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding = null;
        }
        setSupportActionBar(detailScreenBinding.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(true);
            supportActionBar.setTitle(getString(R.string.presentation_details));
        }
    }

    private void setUpListeners() {
        DetailScreenBinding2 detailScreenBinding = this.binding;
        if (detailScreenBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding = null;
        }
        // The click is forwarded to the static onStartClick with this activity passed as the
        // explicit receiver.
        detailScreenBinding.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PresentAppPresentDetailsActivity.onStartClick(PresentAppPresentDetailsActivity.this, view);
            }
        });
    }

    /**
     * Copies the typed name into the shared model and starts the call; startPresentationCall reads
     * the same text field again, so both writes hold the same name.
     */
    private static final void onStartClick(PresentAppPresentDetailsActivity presentAppPresentDetailsActivity, View view) {
        Intrinsics.checkNotNullParameter(presentAppPresentDetailsActivity, "this$0");
        PresentationModel presentationModel = presentAppPresentDetailsActivity.presentation;
        DetailScreenBinding2 detailScreenBinding = presentAppPresentDetailsActivity.binding;
        if (detailScreenBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding = null;
        }
        presentationModel.setPresenterName(detailScreenBinding.inputEditText.getText().toString());
        presentAppPresentDetailsActivity.startPresentationCall(presentAppPresentDetailsActivity.presentation);
    }

    private void setUpBottomSheet() {
        DetailScreenBinding2 detailScreenBinding = this.binding;
        DetailScreenBinding2 detailScreenBinding2 = null;
        if (detailScreenBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding = null;
        }
        // BottomSheetBehavior.from needs the view's layout params to carry a BottomSheetBehavior,
        // normally as a CoordinatorLayout child, and throws IllegalArgumentException otherwise.
        BottomSheetBehavior from = BottomSheetBehavior.from(detailScreenBinding.languageSelectView);
        Intrinsics.checkNotNullExpressionValue(from, "from(...)");
        this.behavior = from;
        if (from == null) {
            Intrinsics.throwUninitializedPropertyAccessException("behavior");
            from = null;
        }
        // Peek height 0 plus hideable lets the sheet vanish fully; state 5 is STATE_HIDDEN, so the
        // sheet starts hidden until onLanguageSelection expands it.
        from.setPeekHeight(0);
        BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior = this.behavior;
        if (bottomSheetBehavior == null) {
            Intrinsics.throwUninitializedPropertyAccessException("behavior");
            bottomSheetBehavior = null;
        }
        bottomSheetBehavior.setHideable(true);
        BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior2 = this.behavior;
        if (bottomSheetBehavior2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("behavior");
            bottomSheetBehavior2 = null;
        }
        bottomSheetBehavior2.setState(5);
        DetailScreenBinding2 detailScreenBinding3 = this.binding;
        if (detailScreenBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            detailScreenBinding2 = detailScreenBinding3;
        }
        // A language tapped in the sheet is applied by its id and the sheet is hidden again.
        detailScreenBinding2.languageSelectView.setOnLanguageSelectListener(new Function1<WelvonorLanguage, Unit>() {
            @Override
            public Unit invoke(WelvonorLanguage welvonorLanguage) {
                onLanguageSelected(welvonorLanguage);
                return Unit.INSTANCE;
            }

            public final void onLanguageSelected(WelvonorLanguage welvonorLanguage) {
                Intrinsics.checkNotNullParameter(welvonorLanguage, "language");
                PresentAppPresentDetailsActivity.this.applyLanguage(welvonorLanguage.getId());
                PresentAppPresentDetailsActivity.this.hideBottomSheet();
            }
        });
    }

    /**
     * Resolves the id through LanguageManager, shows the formatted language name in labelTen, and
     * stores the resolved id rather than the argument in language, so later re-applies and the
     * start click use that value.
     */
    private void applyLanguage(String str) {
        DetailScreenBinding2 detailScreenBinding;
        PresentAppPresentDetailsActivity presentAppPresentDetailsActivity = this;
        LanguageManager.Companion lm = LanguageManager.companion;
        String language = lm.getLanguageIdOrDefault(str, false);
        String languageName = lm.getLanguageName(language);
        DetailScreenBinding2 detailScreenBinding2 = presentAppPresentDetailsActivity.binding;
        if (detailScreenBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding = null;
        } else {
            detailScreenBinding = detailScreenBinding2;
        }
        detailScreenBinding.labelTen.setText(presentAppPresentDetailsActivity.formatDisplayName(languageName));
        presentAppPresentDetailsActivity.language = language;
        DetailScreenBinding2 detailScreenBinding3 = presentAppPresentDetailsActivity.binding;
        if (detailScreenBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding3 = null;
        }
        // Set on each call, so the sheet stays in speaker-only mode whichever path applied the
        // language.
        detailScreenBinding3.languageSelectView.setSpeakerOnly(true);
    }

    /**
     * Copies the model's fields into the labels once during onCreate; it must follow
     * loadPresentationFromIntent because it reads presentation.
     */
    private void populateFields() {
        DetailScreenBinding2 detailScreenBinding = this.binding;
        DetailScreenBinding2 detailScreenBinding2 = null;
        if (detailScreenBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding = null;
        }
        detailScreenBinding.subtitleText.setText(this.presentation.getPresentationName());
        DetailScreenBinding2 detailScreenBinding3 = this.binding;
        if (detailScreenBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding3 = null;
        }
        detailScreenBinding3.labelFour.setText(this.presentation.getPresentationID());
        // pStartTime is converted to a LocalDateTime and shown in valueSeven through the shared
        // formatter.
        DateTimeUtils dateTimeUtils = new DateTimeUtils();
        long pStartTime = this.presentation.getPStartTime();
        LocalDateTime localDateTime = dateTimeUtils.toLocalDateTime(pStartTime);
        DetailScreenBinding2 detailScreenBinding4 = this.binding;
        if (detailScreenBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding4 = null;
        }
        detailScreenBinding4.valueSeven.setText(DateTimeUtils.Companion.formatLocalDateTime(localDateTime));
        DetailScreenBinding2 detailScreenBinding5 = this.binding;
        if (detailScreenBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding5 = null;
        }
        detailScreenBinding5.labelTwo.setText(this.presentation.getAccessKey());
        Long requiredMinutes = this.presentation.getRequiredMinutes();
        // A null value keeps the current field: for a model without minutes, 60 stays and
        // labelFive shows formatDuration of 60.
        this.requiredMinutes = requiredMinutes != null ? requiredMinutes.longValue() : this.requiredMinutes;
        DetailScreenBinding2 detailScreenBinding6 = this.binding;
        if (detailScreenBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding6 = null;
        }
        detailScreenBinding6.labelFive.setText(DateTimeUtils.Companion.formatDuration(this, this.requiredMinutes));
        String saveTranscriptMode = this.presentation.getSaveTranscriptMode();
        // areEqual is null-safe, so a null mode falls to the last branch: "PRESENTER" shows the
        // secondary label, "ALL" the tertiary one, any other value the primary one.
        if (Intrinsics.areEqual(saveTranscriptMode, "PRESENTER")) {
            DetailScreenBinding2 detailScreenBinding7 = this.binding;
            if (detailScreenBinding7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                detailScreenBinding7 = null;
            }
            detailScreenBinding7.valueNine.setText(AppConfig.getSecondaryLabel());
        } else if (Intrinsics.areEqual(saveTranscriptMode, "ALL")) {
            DetailScreenBinding2 detailScreenBinding8 = this.binding;
            if (detailScreenBinding8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                detailScreenBinding8 = null;
            }
            detailScreenBinding8.valueNine.setText(AppConfig.getTertiaryLabel());
        } else {
            DetailScreenBinding2 detailScreenBinding9 = this.binding;
            if (detailScreenBinding9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                detailScreenBinding9 = null;
            }
            detailScreenBinding9.valueNine.setText(AppConfig.getPrimaryLabel());
        }
        DetailScreenBinding2 detailScreenBinding10 = this.binding;
        if (detailScreenBinding10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding10 = null;
        }
        // The sheet's close control hides it again without changing the language.
        detailScreenBinding10.languageSelectView.setOnCloseClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                onClose(view);
                return Unit.INSTANCE;
            }

            public final void onClose(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                PresentAppPresentDetailsActivity.this.hideBottomSheet();
            }
        });
        String restriction = this.presentation.getRestriction();
        // Only "REQUIRE_KEY" gets the require-key text; "NONE", null and any other value all show
        // no_restriction.
        if (Intrinsics.areEqual(restriction, "REQUIRE_KEY")) {
            DetailScreenBinding2 detailScreenBinding11 = this.binding;
            if (detailScreenBinding11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                detailScreenBinding11 = null;
            }
            detailScreenBinding11.valueFive.setText(getString(R.string.require_key));
        } else if (Intrinsics.areEqual(restriction, "NONE")) {
            DetailScreenBinding2 detailScreenBinding12 = this.binding;
            if (detailScreenBinding12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                detailScreenBinding12 = null;
            }
            detailScreenBinding12.valueFive.setText(getString(R.string.no_restriction));
        } else {
            DetailScreenBinding2 detailScreenBinding13 = this.binding;
            if (detailScreenBinding13 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                detailScreenBinding13 = null;
            }
            detailScreenBinding13.valueFive.setText(getString(R.string.no_restriction));
        }
        // The key section is hidden (8 is View.GONE) for every restriction other than
        // "REQUIRE_KEY"; nothing here makes it visible again.
        if (!Intrinsics.areEqual("REQUIRE_KEY", this.presentation.getRestriction())) {
            DetailScreenBinding2 detailScreenBinding14 = this.binding;
            if (detailScreenBinding14 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                detailScreenBinding14 = null;
            }
            detailScreenBinding14.sectionLayout.setVisibility(8);
        }
        DetailScreenBinding2 detailScreenBinding15 = this.binding;
        if (detailScreenBinding15 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            detailScreenBinding2 = detailScreenBinding15;
        }
        // The attend key is written whether or not its section is visible.
        detailScreenBinding2.valueTwo.setText(this.presentation.getAttendKey());
    }

    /**
     * Hideable is set again before requesting state 5 (STATE_HIDDEN), since the behavior ignores a
     * hidden state on a sheet that is not hideable.
     */
    private void hideBottomSheet() {
        BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior = this.behavior;
        BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior2 = null;
        if (bottomSheetBehavior == null) {
            Intrinsics.throwUninitializedPropertyAccessException("behavior");
            bottomSheetBehavior = null;
        }
        bottomSheetBehavior.setHideable(true);
        BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior3 = this.behavior;
        if (bottomSheetBehavior3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("behavior");
        } else {
            bottomSheetBehavior2 = bottomSheetBehavior3;
        }
        bottomSheetBehavior2.setState(5);
    }

    /**
     * The model is passed to PresentationCache.upsertPresentation before language, presenter name
     * and minutes are written to it; the Intent then carries the id and name under AppConfig keys,
     * the whole model under "presentation" and the typed name under "attendee_name".
     */
    private void startPresentationCall(PresentationModel presentationModel) {
        PresentationCache.instance.upsertPresentation(presentationModel);
        presentationModel.setLanguageCode(this.language);
        DetailScreenBinding2 detailScreenBinding = this.binding;
        if (detailScreenBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding = null;
        }
        presentationModel.setPresenterName(detailScreenBinding.inputEditText.getText().toString());
        presentationModel.setRequiredMinutes(Long.valueOf(this.requiredMinutes));
        DetailScreenBinding2 detailScreenBinding2 = this.binding;
        if (detailScreenBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding2 = null;
        }
        // The same text field supplies attendee_name, so it always equals the presenter name
        // written above.
        String obj = detailScreenBinding2.inputEditText.getText().toString();
        Intent intent = new Intent(this, (Class<?>) PresentationCallActivity.class);
        AppConfig config = new AppConfig();
        String presentationID = presentationModel.getPresentationID();
        intent.putExtra(config.getPresentationIdKey(), presentationID);
        AppConfig config2 = new AppConfig();
        String presentationName = presentationModel.getPresentationName();
        intent.putExtra(config2.getPresentationNameKey(), presentationName);
        intent.putExtra("presentation", presentationModel);
        intent.putExtra("attendee_name", obj);
        // finish() removes this screen, so leaving the call screen does not return here.
        startActivity(intent);
        finish();
    }

    /**
     * Reads the model from the "presentation" extra, falling back to an empty model when it is
     * missing, then sets up the bottom sheet so behavior exists before any later step touches it.
     */
    private void loadPresentationFromIntent() {
        IntentCompat intentCompat = IntentCompat.instance;
        Intent intent = getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "getIntent(...)");
        PresentationModel presentationModel = (PresentationModel) intentCompat.getSerializableExtra(intent, "presentation", PresentationModel.class);
        if (presentationModel == null) {
            presentationModel = new PresentationModel();
        }
        this.presentation = presentationModel;
        setUpBottomSheet();
    }

    /**
     * Called by the picker: e.g. 1 hour and 30 minutes give 1 * 60 + 30 = 90, which replaces
     * requiredMinutes and is shown in labelFive.
     */
    @Override
    public void onDurationSelected(int hours, int minutes) {
        this.requiredMinutes = (hours * 60) + minutes;
        DetailScreenBinding2 detailScreenBinding = this.binding;
        if (detailScreenBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding = null;
        }
        detailScreenBinding.labelFive.setText(DateTimeUtils.Companion.formatDuration(this, this.requiredMinutes));
    }

    /**
     * A cancelled pick only logs; requiredMinutes keeps its value.
     */
    @Override
    public void onCancelled() {
        AppLogger.INSTANCE.logDebug(this.tag, "onCancelSelection");
    }

    /**
     * Order matters: binding before any helper, the model and sheet before populateFields reads
     * them, and the model's language code applied last so labelTen and language reflect it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DetailScreenBinding2 inflate = DetailScreenBinding2.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        this.binding = inflate;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;
        }
        setContentView(inflate.getRoot());
        loadPresentationFromIntent();
        setUpToolbar();
        populateFields();
        setUpListeners();
        applyLanguage(this.presentation.getLanguageCode());
        // Re-applies the selected language on the main thread once the remote languages are loaded
        LanguageManager.companion.registerRemoteLoadCallback(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                invokeLater();
                return Unit.INSTANCE;
            }

            public final void invokeLater() {
                // Views must be touched on the main thread, and this code does not fix the thread
                // the load callback runs on, so the update is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        reapplyLanguage(PresentAppPresentDetailsActivity.this);
                    }
                });
            }

            private void reapplyLanguage(PresentAppPresentDetailsActivity presentAppPresentDetailsActivity) {
                Intrinsics.checkNotNullParameter(presentAppPresentDetailsActivity, "this$0");
                // Re-applies the stored id, so a language picked in the sheet is kept rather than
                // reset to the model's code.
                presentAppPresentDetailsActivity.applyLanguage(presentAppPresentDetailsActivity.language);
            }
        });
    }

    /**
     * Selects the current language in the sheet before expanding it; state 3 is STATE_EXPANDED.
     */
    public final void onLanguageSelection(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        PresentAppPresentDetailsActivity presentAppPresentDetailsActivity = this;
        DetailScreenBinding2 detailScreenBinding = presentAppPresentDetailsActivity.binding;
        BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior = null;
        if (detailScreenBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            detailScreenBinding = null;
        }
        detailScreenBinding.languageSelectView.setSelectedLanguage(presentAppPresentDetailsActivity.language);
        BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior2 = presentAppPresentDetailsActivity.behavior;
        if (bottomSheetBehavior2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("behavior");
        } else {
            bottomSheetBehavior = bottomSheetBehavior2;
        }
        bottomSheetBehavior.setState(3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The up arrow closes the screen; the item still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
