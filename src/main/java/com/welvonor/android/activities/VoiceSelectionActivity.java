/*
 * Lists the offline text-to-speech voices for one language, speaks a sample when one is tapped and
 * saves or cancels the choice. onCreate inflates the layout, sets up the action bar and calls
 * initViews, which attaches the adapter and buttons, settles languageCode (Intent extra, else the
 * attendee language) and subscribes to EventBus string events. When the TTS-ready event arrives,
 * loadVoices fills voices and voiceLabels; adapter position 0 is the default entry and position p
 * maps to voices[p - 1], which the tap listener relies on. onDestroy releases the subscription.
 */
package com.welvonor.android.activities;

import app.speech.TtsActivity;

import kotlin.text.StringsKt;

import adapters.VoiceListAdapter;
import adapters.VoiceListAdapter.VoiceListener;

import app.databinding.ListScreenBinding;

import app.language.LanguageManager;

import app.support.AppConfig;
import app.support.AppLogger;
import app.support.EventBus;
import app.support.PreferencesStore;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.Voice;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welvonor.android.R;
import com.welvonor.android.models.VoiceModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.rxjava3.disposables.Disposable;

public final class VoiceSelectionActivity extends TtsActivity {
    public static final Companion Companion = new Companion(null);
    private ListScreenBinding binding;
    /**
     * Labels handed to the adapter; loadVoices appends the default entry first and then one "Voice
     * n" label per listed voice.
     */
    private List<String> voiceLabels = new ArrayList();
    private VoiceListAdapter voiceAdapter;
    private String languageCode;
    private SharedPreferences preferences;
    /**
     * Voices in list order after filtering and sorting; index p - 1 backs adapter position p.
     */
    private List<? extends Voice> voices = CollectionsKt.emptyList();
    /**
     * Null means the default voice; the save button stores whatever this holds.
     */
    private VoiceModel selectedVoice;
    private Disposable disposable;
    private final String tag = VoiceSelectionActivity.class.getSimpleName();


    /**
     * Starts with LanguageManager's default language; initViews replaces it from the Intent or
     * preferences.
     */
    public VoiceSelectionActivity() {
        LanguageManager.Companion manager = LanguageManager.companion;

        languageCode = manager.getDefaultLanguage();
    }

    private void initViews() {
        preferences = PreferencesStore.getPreferences();


        // The spinner stays visible until loadVoices finishes.
        binding.progressBar.setVisibility(View.VISIBLE);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        voiceAdapter = new VoiceListAdapter(voiceLabels, this);
        binding.recyclerView.setAdapter(voiceAdapter);
        voiceAdapter.setVoiceListener(voiceSelectionListener);

        // The layout is shared with the presentation list, so the two buttons get this screen's labels.
        binding.primaryButton.setText(R.string.button_cancel);
        binding.secondaryButton.setText(R.string.voice_save);
        // Cancel leaves the saved voice untouched and reports RESULT_CANCELED.
        binding.primaryButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        binding.secondaryButton.setOnClickListener(v -> {
            // Save stores the tapped voice for languageCode, or null when the default entry or
            // nothing was tapped, then reports RESULT_OK.
            if (selectedVoice != null) {
                LanguageManager.Companion manager = LanguageManager.companion;

                manager.saveVoiceModel(preferences, languageCode, selectedVoice);
            } else {
                LanguageManager.Companion manager = LanguageManager.companion;

                manager.saveVoiceModel(preferences, languageCode, null);
            }
            setResult(RESULT_OK);
            finish();
        });

        // Voices are loaded once the TTS engine reports that it is ready
        Function1<String, Unit> onEngine = languageCode -> {
            if (languageCode != null) {
                // The lambda parameter shadows the field: only an event equal to AppConfig's
                // TTS-ready key triggers loading, using the field this.languageCode, and every
                // other string is ignored.
                if (languageCode.equals(new AppConfig().getTtsEngineReadyKey())) {

                    loadVoices(this.languageCode);
                }
            }
            return Unit.INSTANCE;
        };

        // Every String posted on the bus reaches onEngine; the Disposable is kept so the
        // subscription ends in onDestroy.
        disposable = EventBus.INSTANCE.eventsOfType(String.class).subscribe(event -> onEngine.invoke((String) event));
        String languageCode = getIntent().getStringExtra("extra.languageCode");
        this.languageCode = languageCode;
        // A missing extra falls back to the attendee language read from preferences.
        if (languageCode == null) {
            this.languageCode = LanguageManager.companion.getAttendeeLanguage(preferences);
        }
    }

    /** Loads the offline voices for the given language and fills the voice list. */
    @SuppressLint("NotifyDataSetChanged")
    private void loadVoices(String languageCode) {
        Iterable sourceVoices = getVoices2();
        String targetLanguageTag = LanguageManager.companion.getTtsCodeFor(languageCode);
        Voice currentVoice;
        // setLanguageAndVoice with a null voice selects the language's default; only when it
        // returns true is the engine's current voice read, otherwise currentVoice stays null and
        // no labels are built below.
        if (setLanguageAndVoice(languageCode, null)) {
            currentVoice = getVoice();
        } else {
            currentVoice = null;
        }

        List<Voice> offlineVoices = new ArrayList<>();
        for (Object element : sourceVoices) {
            Voice voice = (Voice) element;
            // Voices that need a network connection are dropped.
            if (!voice.isNetworkConnectionRequired()) {
                offlineVoices.add(voice);
            }
        }

        List<Voice> filteredVoices = new ArrayList<>();
        for (Voice voice : offlineVoices) {
            // Exact tag match first, e.g. target "en-US" keeps only voices whose locale tag is
            // "en-US".
            if (Intrinsics.areEqual(voice.getLocale().toLanguageTag(), targetLanguageTag)) {
                filteredVoices.add(voice);
            }
        }

        // Without an exact match, fall back to all voices matched by the first part of the language tag
        if (filteredVoices.isEmpty()) {
            // The tag is split on "-" and its first part is the prefix, e.g. "en-US" gives "en"; a
            // tag without "-" is used whole.
            List languageParts = StringsKt.split(targetLanguageTag, new String[]{"-"}, false, 0);
            filteredVoices = new ArrayList<>();
            for (Object element : offlineVoices) {
                Voice voice = (Voice) element;
                String language = voice.getLocale().getLanguage();
                if (StringsKt.startsWith(language, (String) languageParts.get(0), false)) {
                    filteredVoices.add(voice);
                }
            }
        }

        List<Voice> highQualityAndLowLatencyVoice = new ArrayList<>();
        for (Voice voice : filteredVoices) {
            // 400 is Voice.QUALITY_HIGH and 300 is Voice.LATENCY_NORMAL; the narrower list is used
            // only when at least one voice passes, otherwise all matched voices remain.
            if (voice.getQuality() >= 400 && voice.getLatency() <= 300) {
                highQualityAndLowLatencyVoice.add(voice);
            }
        }
        if (!highQualityAndLowLatencyVoice.isEmpty()) {
            filteredVoices = highQualityAndLowLatencyVoice;
        }

        // The current voice is not listed again
        if (currentVoice != null) {
            List<Voice> destinationTemp = new ArrayList<>();
            for (Voice element : filteredVoices) {
                if (!Intrinsics.areEqual(element, currentVoice)) {
                    destinationTemp.add(element);
                }
            }
            filteredVoices = destinationTemp;
        }
        // Sorted by name descending through VoiceNameComparator, which fixes the order that
        // positions refer to.
        CollectionsKt.sortWith(filteredVoices, new VoiceNameComparator());
        // The saved voice for this language decides which row starts selected.
        VoiceModel savedVoiceModel = LanguageManager.companion.getVoiceModel(preferences, languageCode);
        voices = filteredVoices;
        int listSize = filteredVoices.size();
        int selectedPosition = 0;
        if (currentVoice != null) {
            // Position 0 is the default entry, the voices follow from position 1
            for (int i = 0; i <= listSize; i++) {
                // E.g. with three voices the labels are the default entry, "Voice 1", "Voice 2"
                // and "Voice 3"; if the saved name equals voices[1]'s name, selectedPosition
                // becomes 2, and without a match it stays 0.
                if (i == 0) {
                    voiceLabels.add(getString(R.string.select_language));
                } else {
                    voiceLabels.add("Voice " + i);
                    if (Intrinsics.areEqual(filteredVoices.get(i - 1).getName(), savedVoiceModel != null ? savedVoiceModel.getName() : null)) {
                        selectedPosition = i;
                    }
                }
            }
        }

        voiceAdapter.setSelectedPosition(selectedPosition);
        voiceAdapter.notifyDataSetChanged();
        // The spinner hides even when no voice is listed.
        binding.progressBar.setVisibility(View.GONE);
    }

    private final VoiceListener voiceSelectionListener = new VoiceListener() {
        @Override
        public void onVoiceSelected(int position, String voiceSelected) {
            Intrinsics.checkNotNullParameter(voiceSelected, "voiceSelected");
            AppLogger.INSTANCE.logDebug(tag, "Voice selected: " + position + ", " + voiceSelected);
            // Position 0 or less resets to the default voice; position p takes voices[p - 1],
            // keeps the tapped label as its local name and makes it the engine's voice.
            if (position <= 0) {
                selectedVoice = null;
                setLanguageAndVoice(languageCode, null);
            } else {
                Voice voiceToSelect = voices.get(position - 1);
                selectedVoice = new VoiceModel().toVoiceModel(voiceToSelect);
                if(selectedVoice != null) {
                    selectedVoice.setLocalName(voiceSelected);
                }
                setLanguageAndVoice(languageCode, voiceToSelect);
            }

            // The language's sample text is spoken in either case so the choice can be heard.
            interruptAndSpeak(LanguageManager.companion.getSampleText(languageCode));
        }
    };

    private void setUpActionBar() {
        AppLogger.INSTANCE.logDebug(tag, "setCustomActionbar()");
        setSupportActionBar(binding.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setTitle(getString(R.string.voice_settings));
            supportActionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The binding must exist before setUpActionBar and initViews, which both read it.
        super.onCreate(savedInstanceState);
        ListScreenBinding inflate = ListScreenBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        binding = inflate;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;
        }
        setContentView(inflate.getRoot());
        setUpActionBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Disposable disposable2 = disposable;
        // Disposing stops bus events from reaching this finished screen.
        if (disposable2 != null) {
            disposable2.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The up arrow closes the screen without saving; the item still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
