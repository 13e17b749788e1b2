/*
 * Base activity that checks for text-to-speech data, creates the Android TextToSpeech engine, sets
 * its language and voice, and speaks text over the audio route that is currently connected. The
 * constructor registers two result launchers; onCreate starts a data check, and its result either
 * builds the engine or asks for a data install, which then checks again. Engine initialisation
 * sets engineReady, setLanguage or setLanguageAndVoice then set languageReady, and speaking
 * requires languageReady. Each utterance gets an id and an expected duration from
 * SpeechRateManager, and UtteranceListener reports its real start and end so the manager can tune
 * the rate used for the next utterance.
 */
package app.speech;

import kotlin.text.StringsKt;

import app.support.AppConfig;
import app.support.AppLogger;
import app.support.EventBus;
import app.support.PreferencesStore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import app.language.LanguageManager;

import com.welvonor.android.models.VoiceModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Pair;

public abstract class TtsActivity extends AudioRouteActivity {
   private final String logTag2 = TtsActivity.class.getSimpleName();
   private TextToSpeech tts;
   /**
    * Set before the install activity is launched, so each instance launches the data install at
    * most once even if later checks fail again.
    */
   private boolean installRequested;
   /**
    * Holds the result of the last configureLanguage call, which only sets it true after
    * tts.setLanguage returned a code; the speak paths and isSpeaking check it.
    */
   private boolean languageReady;
   /**
    * Becomes true 500 ms after a successful onInit; until then configureLanguage returns false,
    * and getVoice and getVoices2 return null and an empty set.
    */
   private boolean engineReady;
   private final SpeechRateManager rateManager = new SpeechRateManager();

   private ActivityResultLauncher<Intent> checkDataLauncher;
   private ActivityResultLauncher<Intent> installLauncher;

   /**
    * Forwards engine progress callbacks: it posts begin and end events on the EventBus and passes
    * utterance ids to the shared SpeechRateManager so timings can be measured.
    */
   private static final class UtteranceListener extends UtteranceProgressListener {
      private final SpeechRateManager rateManager;

      public UtteranceListener(SpeechRateManager rateManager) {
         super();
         this.rateManager = rateManager;
      }

      @Override
      public void onDone(String utteranceId) {
         // The end event is posted for every finished utterance, including those without an id,
         // such as the ones from interruptAndSpeak.
         EventBus.INSTANCE.post(new AppConfig().getTtsEndSpeakingKey());
         if (utteranceId != null) {
            this.rateManager.finishUtterance(utteranceId);
         }
      }

      @Override
      public void onError(String utteranceId) {
      }

      @Override
      public void onStart(String utteranceId) {
         EventBus.INSTANCE.post(new AppConfig().getTtsBeginSpeakingKey());
         if (utteranceId != null) {
            this.rateManager.markStarted(utteranceId);
         }
      }
   }

   /**
    * Learns a speech rate from how long utterances actually take compared with the caller's
    * estimate. All map access and setRate lock on pendingUtterances, so ids, start times and
    * bounds stay consistent between the speaking code and the listener callbacks.
    */
   private static final class SpeechRateManager {
      private final float minRateScale = 0.5F;
      private final float maxRateScale = 2.5F;
      // id -> (duración esperada, instante de inicio)
      private Map<String, Pair<Long, Long>> pendingUtterances = new LinkedHashMap<>();
      private int utteranceCount;
      private final float minAdjust = 0.75F;
      private final float maxAdjust = 1.35F;
      private final float learningRate = 0.2F;
      /**
       * Both the measured duration and the expected duration must exceed 2000 ms, so short phrases
       * never change the rate.
       */
      private final int thresholdMs = 2000;
      private float rate = 1.0F;
      private final String tag = SpeechRateManager.class.getSimpleName();
      private float minRate;
      private float maxRate;

      public SpeechRateManager() {
         this.minRate = 1.0F * this.minRateScale;
         this.maxRate = 1.0F * this.maxRateScale;
      }

      /**
       * Ids run "utt0", "utt1" and so on; the start time is stored as 0 until markStarted records
       * it.
       */
      public final String nextUtteranceId(long expectedMs) {
         String utteranceId;
         synchronized(this.pendingUtterances) {
            utteranceId = "utt" + this.utteranceCount++;
            this.pendingUtterances.put(utteranceId, new Pair<>(expectedMs, 0L));
         }

         return utteranceId;
      }

      public final float getRate() {
         return this.rate;
      }

      /**
       * Example with rate 1.0: expected 3000 ms and measured 4500 ms give a ratio of 1.5, which is
       * clamped to 1.35, so the rate becomes 1.0 + 0.2 × (1.35 − 1.0) = 1.07. The entry is removed
       * whether or not the rate changes.
       */
      public final void finishUtterance(String id) {
         synchronized(this.pendingUtterances) {
            Pair<Long, Long> timing = this.pendingUtterances.remove(id);
            if (timing != null && ((Number)timing.getFirst()).longValue() > 0L) {
               long duration = System.currentTimeMillis() - ((Number)timing.getSecond()).longValue();
               long expected = ((Number)timing.getFirst()).longValue();
               int threshold = this.thresholdMs;
               if (duration > (long)threshold && expected > (long)threshold) {
                  float actual = (float)duration / (float)expected;
                  actual = Math.min(this.maxAdjust, actual);
                  actual = Math.max(this.minAdjust, actual);
                  // Moves the rate 20% of the way toward rate × ratio, so one odd measurement
                  // shifts it by at most 7% upward or 5% downward.
                  this.rate += this.learningRate * (this.rate * actual - this.rate);
                  this.rate = Math.max(this.minRate, Math.min(this.maxRate, this.rate));
                  AppLogger.instance.logDebug(this.tag, "Speech rate adjusted to: " + this.rate + " (" + timing.getFirst() + ", " + (System.currentTimeMillis() - ((Number)timing.getSecond()).longValue()) + ")");
               }
            }
         }
      }

      public final void markStarted(String id) {
         synchronized(this.pendingUtterances) {
            Pair<Long, Long> timing = this.pendingUtterances.get(id);
            if (timing != null) {
               this.pendingUtterances.put(id, new Pair<>(timing.getFirst(), System.currentTimeMillis()));
            }
         }
      }

      /**
       * Resets the base rate and its bounds together, for example setRate(0.5) gives bounds 0.25
       * to 1.25; a value of zero or below is ignored and leaves everything unchanged.
       */
      public final void setRate(float rate) {
         synchronized(this.pendingUtterances) {
            if (rate > 0.0F) {
               this.rate = rate;
               this.minRate = rate * this.minRateScale;
               this.maxRate = rate * this.maxRateScale;
            }
         }
      }
   }

   /**
    * Pushes the learned rate into the engine right before each tracked speak call, so adjustments
    * take effect on the next utterance.
    */
   private final void applyRate(TextToSpeech tts, SpeechRateManager rateManager) {
      if (tts != null) {
         tts.setSpeechRate(rateManager.getRate());
      }
   }

   /**
    * Fills in missing arguments: when bit 4 of mask is set, allowSpeaker becomes true; a non-null
    * handler is rejected with an exception.
    */
   public static void speak$default(TtsActivity activity, String text, long expectedMs, boolean allowSpeaker, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: speak");
      }

      if ((mask & 4) != 0) {
         allowSpeaker = true;
      }

      activity.speak(text, expectedMs, allowSpeaker);
   }

   /**
    * Looks up the preferred voice model for the language and returns the engine voice with the
    * same name, or null when there is no model, no engine, no voice list or no name match.
    */
   private final Voice findVoice(String langCode) {
      VoiceModel model = LanguageManager.companion.getVoiceModel(PreferencesStore.INSTANCE.getPreferences(), langCode);
      TextToSpeech speech = this.tts;
      if (model != null && speech != null) {
         Set<Voice> voices = speech.getVoices();
         if (voices != null) {
            for (Voice candidate : voices) {
               if (Objects.equals(candidate.getName(), model.getName())) {
                  return candidate;
               }
            }

            return null;
         }
      }

      return null;
   }

   /**
    * Returns false without touching the engine when langCode is null or empty or the engine is not
    * ready yet.
    */
   private final boolean configureLanguage(String langCode, Voice voice) {
      boolean ready = false;
      if (langCode != null && langCode.length() != 0 && this.engineReady) {
         Locale localeAvailable = null;
         if (this.tts != null) {
            Voice defaultVoice = this.tts.getDefaultVoice();
            if (defaultVoice != null) {
               localeAvailable = defaultVoice.getLocale();
            }
         }

         // Si el idioma ya coincide con la voz por defecto se usa su locale
         Locale locale = localeAvailable;
         // Only when the default voice's language differs is the code mapped; for example a mapped
         // "pt-BR" splits into Locale("pt", "BR"), and three parts also add a variant.
         if (!StringsKt.equals(localeAvailable != null ? localeAvailable.getLanguage() : null, (new Locale(langCode)).getLanguage(), false)) {
            String ttsLang = LanguageManager.companion.getTtsCodeFor(langCode);
            List parts = StringsKt.split(ttsLang, new String[]{"-"}, false, 0);
            switch(parts.size()) {
            case 2:
               locale = new Locale((String)parts.get(0), (String)parts.get(1));
               break;
            case 3:
               locale = new Locale((String)parts.get(0), (String)parts.get(1), (String)parts.get(2));
               break;
            default:
               locale = new Locale(ttsLang);
            }
            Integer availability;
            if (this.tts != null) {
               availability = this.tts.isLanguageAvailable(locale);
            } else {
               availability = null;
            }
            // -2 = LANG_NOT_SUPPORTED, -1 = LANG_MISSING_DATA
            if (availability == null || availability.intValue() != -2) {
               if (availability != null && availability.intValue() == -1) {
                  locale = new Locale(langCode);
               }
            } else {
               locale = new Locale(langCode);
            }
         }

         Integer result = null;
         if (this.tts != null) {
            result = this.tts.setLanguage(locale);
         }

         String tag = logTag2;
         if (result != null) {
            int code = result.intValue();
            if (code != -2) {
               if (code != -1) {
                  ready = true;
               } else {
                  AppLogger.instance.logDebug(tag, "TTS data missing for " + langCode);
               }
            } else {
               AppLogger.instance.logDebug(tag, "TTS not supported for " + langCode);
            }
         }

         // The voice is applied only after setLanguage succeeded, so a failed language change
         // keeps the current voice.
         this.languageReady = ready;
         if (this.languageReady && voice != null && this.tts != null) {
            this.tts.setVoice(voice);
         }

         Locale voiceLocale = null;
         TextToSpeech speech = this.tts;
         if (speech != null) {
            Voice current = speech.getVoice();
            if (current != null) {
               voiceLocale = current.getLocale();
            }
         }

         AppLogger.instance.logDebug(tag, "TTS language set to " + langCode + " -> " + voiceLocale + " (" + result + ")");
         // The rate restarts at 1.0 on every language change, and learned adjustments are
         // discarded even when the language failed.
         this.rateManager.setRate(1.0F);
         speech = this.tts;
         if (speech != null) {
            Voice current = speech.getVoice();
            // Voices with quality at or below 100 start at half speed, which also halves the
            // allowed range to 0.25 to 1.25.
            if (current != null && current.getQuality() <= 100) {
               AppLogger.instance.logDebug(tag, "TTS speech rate throttling on.");
               this.rateManager.setRate(0.5F);
            }
         }

         ready = this.languageReady;
      }

      return ready;
   }

   /**
    * Routing: a wired headset or a Bluetooth device without SCO uses the default stream; active
    * SCO uses stream 0; with no headset connected, text is spoken only if allowSpeaker is true.
    * When no wired headset is connected, getBluetoothMonitor() must return a monitor, because
    * requireNonNull throws otherwise.
    */
   private final void speakInternal(String text, long expectedMs, boolean allowSpeaker) {
      if (!this.isWiredConnected()) {
         boolean useDefaultRoute = false;
         if (this.isBluetoothConnected()) {
            BluetoothMonitor monitor = this.getBluetoothMonitor();
            Boolean scoActive = monitor != null ? monitor.isScoActive() : null;
            useDefaultRoute = !Objects.requireNonNull(scoActive);
         }

         if (!useDefaultRoute) {
            BluetoothMonitor monitor = this.getBluetoothMonitor();
            Boolean scoActive = monitor != null ? monitor.isScoActive() : null;
            if (Objects.requireNonNull(scoActive)) {
               if (this.languageReady) {
                  this.applyRate(this.tts, this.rateManager);
                  // 0 = STREAM_VOICE_CALL
                  Bundle params = new Bundle();
                  params.putInt("streamType", 0);
                  String utteranceId = this.rateManager.nextUtteranceId(expectedMs);
                  TextToSpeech speech = this.tts;
                  if (speech != null) {
                     speech.speak(text, 1, params, utteranceId);
                  }
               } else {
                  AppLogger.instance.logDebug(this.logTag2, "speak() :: TTS engine is not initialized");
               }

               return;
            }

            // Reached only when no headset is connected and SCO is inactive, so allowSpeaker
            // decides whether the text plays on the phone's own output.
            if (allowSpeaker) {
               if (this.languageReady) {
                  this.applyRate(this.tts, this.rateManager);
                  String utteranceId = this.rateManager.nextUtteranceId(expectedMs);
                  TextToSpeech speech = this.tts;
                  if (speech != null) {
                     speech.speak(text, 1, (Bundle)null, utteranceId);
                  }
               } else {
                  AppLogger.instance.logDebug(this.logTag2, "speak() :: TTS engine is not initialized");
               }
            }

            return;
         }
      }

      // Wired headsets and Bluetooth without SCO both arrive here and use the engine's default
      // stream.
      if (this.languageReady) {
         this.applyRate(this.tts, this.rateManager);
         String utteranceId = this.rateManager.nextUtteranceId(expectedMs);
         TextToSpeech speech = this.tts;
         if (speech != null) {
            speech.speak(text, 1, (Bundle)null, utteranceId);
         }
      } else {
         AppLogger.instance.logDebug(this.logTag2, "speak() :: TTS engine is not initialized");
      }
   }

   /**
    * Runs on the UI thread, because speak posts it with runOnUiThread.
    */
   private static final void speakOnUiThread(TtsActivity activity, String text, long expectedMs, boolean allowSpeaker) {
      activity.speakInternal(text, expectedMs, allowSpeaker);
   }

   /**
    * Runs when the data check returns; the listener is attached right after construction, so it is
    * already set before any utterance can be spoken.
    */
   private static final void handleCheckResult(TtsActivity activity, ActivityResult result) {
      // 1 = CHECK_VOICE_DATA_PASS
      if (result.getResultCode() == 1) {
         activity.tts = new TextToSpeech(activity.getApplicationContext(), (new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
               Handler handler = new Handler(Looper.getMainLooper());
               AppLogger.instance.logDebug(activity.logTag2, "TTS engine initialization complete (" + status + ")");
               // engineReady is set and the ready event posted on the main looper, 500 ms after a
               // status of 0; any other status leaves the engine unusable and only logs the
               // status.
               if (status == 0) {
                  handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        activity.engineReady = true;
                        EventBus.INSTANCE.post(new AppConfig().getTtsEngineReadyKey());
                     }
                  }, 500L);
               }

            }
         }));
         activity.tts.setOnUtteranceProgressListener((UtteranceProgressListener)(new UtteranceListener(activity.rateManager)));
      } else if (!activity.installRequested) {
         String tag = activity.logTag2;
         AppLogger.instance.logDebug(tag, "TTS Engine requires data install. Attempting installation.");
         activity.installRequested = true;
         Intent installIntent = new Intent();
         installIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
         activity.installLauncher.launch(installIntent);
      }

   }

   /**
    * A successful install starts the data check again, which returns to handleCheckResult; any
    * other result only logs an error.
    */
   private static final void handleInstallResult(TtsActivity activity, ActivityResult result) {
      // -1 = RESULT_OK
      if (result.getResultCode() == -1) {
         Intent checkIntent = new Intent();
         checkIntent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
         activity.checkDataLauncher.launch(checkIntent);
      } else {
         String tag = activity.logTag2;
         AppLogger.instance.logError(tag, "Unable to install TTS data");
      }

   }

   public final Voice getVoice() {
      Voice current = null;
      if (this.engineReady && this.tts != null && this.tts != null) {
         current = this.tts.getVoice();
      }

      return current;
   }

   public final Set<Voice> getVoices2() {
      return this.engineReady && this.tts != null && this.tts != null ? this.tts.getVoices() : kotlin.collections.SetsKt.emptySet();
   }

   /**
    * requireNonNull cannot fail here, because languageReady only becomes true after the engine
    * answered setLanguage.
    */
   public final boolean isSpeaking() {
      if (this.languageReady) {
         TextToSpeech speech = Objects.requireNonNull(this.tts);
         if (speech.isSpeaking()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Uses the stored voice for the language when the engine has it, otherwise only the locale is
    * set.
    */
   public final boolean setLanguage(String langCode) {
      Voice voice = this.findVoice(langCode);
      boolean ready;
      if (voice != null) {
         ready = this.configureLanguage(langCode, voice);
      } else {
         ready = this.configureLanguage(langCode, null);
      }

      return ready;
   }

   public final boolean setLanguageAndVoice(String langCode, Voice voice) {
      return this.configureLanguage(langCode, voice);
   }

   /**
    * Bypasses routing, languageReady and rate tracking: queued speech is dropped and the text is
    * spoken with no utterance id, so it never changes the learned rate.
    */
   public final void interruptAndSpeak(String text) {
      if (this.tts != null) {
         this.tts.stop();
      }

      if (this.tts != null) {
         this.tts.speak(text, 1, (Bundle)null, (String)null);
      }

   }

   /**
    * Returns at once; the routing and speaking happen later on the UI thread, so callers may call
    * this from any thread.
    */
   public final void speak(String text, long expectedMs, boolean allowSpeaker) {
      this.runOnUiThread(() -> TtsActivity.speakOnUiThread(this, text, expectedMs, allowSpeaker));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Comprueba los datos del motor TTS; el resultado crea el objeto TTS.
      try {
         Intent intent = new Intent();
         intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
         this.checkDataLauncher.launch(intent);
      } catch (Exception e) {
         // If the check cannot be launched, the engine is never created, so speaking only logs
         // that the engine is not initialized.
         AppLogger.instance.logException(this.logTag2, "onCreate : unable to initialize TTS : ", e);
      }

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

      try {
         // The engine is released when the activity is destroyed; errors are logged so they do not
         // interrupt the destroy sequence.
         if (this.tts != null) {
            this.tts.shutdown();
         }
      } catch (Exception e) {
         AppLogger.instance.logException(this.logTag2, "Exception when shutting down TTS engine: ", e);
      }
   }

   /**
    * Both launchers are registered while the activity is being constructed, because
    * registerForActivityResult must be called before the activity starts and onCreate uses
    * checkDataLauncher right away.
    */
   public TtsActivity() {
      super();
      StartActivityForResult contrato = new StartActivityForResult();
      ActivityResultLauncher<Intent> launcher = this.registerForActivityResult(contrato, result -> handleCheckResult(TtsActivity.this, result));
      this.checkDataLauncher = launcher;
      StartActivityForResult contrato2 = new StartActivityForResult();
      launcher = this.registerForActivityResult(contrato2, result -> handleInstallResult(TtsActivity.this, result));
      this.installLauncher = launcher;
   }
}
