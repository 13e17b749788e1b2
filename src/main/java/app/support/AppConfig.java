/*
 * Keeps the app's fixed string keys, values and messages in two layers: instance fields that the
 * constructor sets and instance getters read, and static fields filled once when the class loads,
 * several of them from Android string resources through the application context. The nested
 * Accessors object, held in AppConfig.accessors, forwards to the static getters and adds
 * error-message lookup and OAuth redirect selection. Loading the class requires the application
 * context to be reachable, because labels, fallback names and error messages are resolved at that
 * moment. The static collections are handed out as the shared objects themselves, so edits by any
 * caller are seen everywhere.
 */
package app.support;

import com.welvonor.android.application.WelvonorApplication;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

// Shared preference keys, intent keys, labels and error messages used across the app.

public final class AppConfig {
    /**
     * Created before any other static field; its methods give object-style access to the static
     * values below and are what PinningTrustManager uses to read the pin set.
     */
    public static final Accessors accessors;
    /**
     * Instance keys are assigned only in the constructor, so every AppConfig instance carries
     * identical values, and reading one means creating an instance first, as ssoTokenKey does.
     */
    private String authStateKey;
    private String customValue;
    private String eulaAcceptanceKey;
    private String defaultEnKey;
    private String spanishCode;
    private String defaultPrefEnKey;
    private String platformName;
    private final String welvonorCallingKey;
    private final String headsetPluggedInKey;
    private final String headsetUnpluggedKey;
    private final String headSetErrorKey;
    private final String ttsEngineReadyKey;
    private final String ttsBeginSpeakingKey;
    private final String ttsEndSpeakingKey;
    private String callContactModelKey;
    private String isCallerKey;
    private String callIdKey;
    private String calleeKey;
    private final String presentationIdKey;
    private final String presentationNameKey;
    private final String isPresentorKey;
    private final String idKey;
    private final String isNewPresentationKey;
    private final String btDisconnectedKey;
    private final String btConnectedKey;
    private final String fileNameKey;
    private final String debugBuildType;
    private final String releaseBuildType;
    private final String installedAppVersionKey;
    private final String installedAppVersionNameKey;
    private final String isPresentationStartedKey;
    private final int minAttempts;
    private final int maxAttempts;
    /**
     * Maps an integer code to display text; built once in the static block and read through
     * getErrorMessages or Accessors.getErrorMessage.
     */
    private static Map<Integer, String> errorMessages;

    /**
     * Starts empty; PinningTrustManager reads it on every server check and skips pinning while it
     * stays empty, and an entry only matches when written as "sha256/" followed by the base64
     * SHA-256 of a certificate's encoded public key.
     */
    private static final Set<String> certificatePins;
    /**
     * Public, non-final static keys can be reassigned by any code, and the getters return whatever
     * value was last assigned rather than the initial literal.
     */
    public static String userVoicePrefMapKey;
    private static final String primaryLabel;
    private static final String secondaryLabel;
    private static final String tertiaryLabel;
    /**
     * Holds the same three resources as primaryLabel, secondaryLabel and tertiaryLabel, in that
     * order, but each is resolved by a separate getString call.
     */
    private static String[] labels;
    /**
     * Public mutable list of six "#RRGGBB" strings; adding or removing entries changes what every
     * caller of getAccentColors sees.
     */
    public static final ArrayList<String> accentColors;
    public static String userFirstNameKey;
    public static String userLastNameKey;
    private static String deviceIdKey;
    public static String welvonorIdKey;
    public static String defaultAccountIdKey;
    private static String defaultTranscriptSaveModeKey;
    private static String firstTimeUserExperienceKey;
    public static String userEmailKey;
    public static String defaultGlossaryIdKey;
    public static String defaultLanguageCodeKey;
    private static String sessionTopFoldStatusKey;
    /**
     * Two strings taken from string resources at class load, exposed as the shared array.
     */
    private static final String[] fallbackNames;

static {
    accessors = new Accessors();
    certificatePins = new LinkedHashSet<>();
    userVoicePrefMapKey = "userVoicePrefMap";
    // Every getString in this block runs while the class initializes; if the context lookup or a
    // getString throws, loading fails with ExceptionInInitializerError and later uses of AppConfig
    // get NoClassDefFoundError.
    WelvonorApplication.Companion companion = WelvonorApplication.Companion;
    // The text is resolved once with the context's configuration at load time and kept in static
    // fields, so a later locale change does not update these labels or the messages below.
    String label = companion.getAppContext().getString(2131886541);
    primaryLabel = label;
    label = companion.getAppContext().getString(2131886529);
    secondaryLabel = label;
    label = companion.getAppContext().getString(2131886124);
    tertiaryLabel = label;
    labels = new String[]{companion.getAppContext().getString(2131886541), companion.getAppContext().getString(2131886529), companion.getAppContext().getString(2131886124)};
    // arrayListOf returns a plain mutable ArrayList, which is why callers can edit the list.
    accentColors = CollectionsKt.arrayListOf(new String[]{"#4CAAD4", "#954CD4", "#D44C4C", "#D4964C", "#D44CAB", "#4ED44C"});
    userFirstNameKey = "user_fname";
    userLastNameKey = "user_lname";
    deviceIdKey = "device_id";
    welvonorIdKey = "welvonor_id";
    defaultAccountIdKey = "default_account_id";
    defaultTranscriptSaveModeKey = "default_transcript_save_mode";
    firstTimeUserExperienceKey = "FIRST_TIME_USER_EXPERIENCE";
    userEmailKey = "user_email";
    defaultGlossaryIdKey = "default_glossary_id";
    defaultLanguageCodeKey = "defaultLanguageCode";
    sessionTopFoldStatusKey = "session_top_fold_status";
    fallbackNames = new String[]{companion.getAppContext().getString(2131886460), companion.getAppContext().getString(2131886537)};
    // Lookups are by key, so the unsorted order of entries does not affect getErrorMessage; codes
    // 13 and 18 point at the same resource and so return the same text. Codes absent here, such as
    // 3, return null from get and fall through to the fallback logic.
    errorMessages= MapsKt.mapOf(new kotlin.Pair[]{
            kotlin.TuplesKt.to(1, companion.getAppContext().getString(2131886459)),
            kotlin.TuplesKt.to(2, companion.getAppContext().getString(2131886262)),
            kotlin.TuplesKt.to(12, companion.getAppContext().getString(2131886250)),
            kotlin.TuplesKt.to(13, companion.getAppContext().getString(2131886218)),
            kotlin.TuplesKt.to(14, companion.getAppContext().getString(2131886451)),
            kotlin.TuplesKt.to(16, companion.getAppContext().getString(2131886457)),
            kotlin.TuplesKt.to(17, companion.getAppContext().getString(2131886449)),
            kotlin.TuplesKt.to(18, companion.getAppContext().getString(2131886218)),
            kotlin.TuplesKt.to(400, companion.getAppContext().getString(2131886584)),
            kotlin.TuplesKt.to(403, companion.getAppContext().getString(2131886585)),
            kotlin.TuplesKt.to(404, companion.getAppContext().getString(2131886586)),
            kotlin.TuplesKt.to(500, companion.getAppContext().getString(2131886587)),
            kotlin.TuplesKt.to(2000, companion.getAppContext().getString(2131886299)),
            kotlin.TuplesKt.to(2001, companion.getAppContext().getString(2131886227)),
            kotlin.TuplesKt.to(2002, companion.getAppContext().getString(2131886343)),
            kotlin.TuplesKt.to(2003, companion.getAppContext().getString(2131886608)),
            kotlin.TuplesKt.to(2004, companion.getAppContext().getString(2131886298)),
            kotlin.TuplesKt.to(2010, companion.getAppContext().getString(2131886450)),
            kotlin.TuplesKt.to(2008, companion.getAppContext().getString(2131886612)),
            kotlin.TuplesKt.to(2009, companion.getAppContext().getString(2131886616)),
            kotlin.TuplesKt.to(2011, companion.getAppContext().getString(2131886619)),
            kotlin.TuplesKt.to(2012, companion.getAppContext().getString(2131886454)),
            kotlin.TuplesKt.to(2013, companion.getAppContext().getString(2131886520)),
            kotlin.TuplesKt.to(2014, companion.getAppContext().getString(2131886517)),
            kotlin.TuplesKt.to(2015, companion.getAppContext().getString(2131886523)),
            kotlin.TuplesKt.to(2016, companion.getAppContext().getString(2131886522)),
            kotlin.TuplesKt.to(2017, companion.getAppContext().getString(2131886512)),
            kotlin.TuplesKt.to(2018, companion.getAppContext().getString(2131886623)),
            kotlin.TuplesKt.to(2020, companion.getAppContext().getString(2131886302)),
            kotlin.TuplesKt.to(2021, companion.getAppContext().getString(2131886193)),
            kotlin.TuplesKt.to(2022, companion.getAppContext().getString(2131886122)),
            kotlin.TuplesKt.to(2019, companion.getAppContext().getString(2131886254)),
            kotlin.TuplesKt.to(2025, companion.getAppContext().getString(2131886373)),
            kotlin.TuplesKt.to(2027, companion.getAppContext().getString(2131886300)),
            kotlin.TuplesKt.to(2032, companion.getAppContext().getString(2131886297)),
            kotlin.TuplesKt.to(2026, companion.getAppContext().getString(2131886301)),
            kotlin.TuplesKt.to(2033, companion.getAppContext().getString(2131886117)),
            kotlin.TuplesKt.to(2034, companion.getAppContext().getString(2131886280)),
            kotlin.TuplesKt.to(2035, companion.getAppContext().getString(2131886602))
    });
}

/**
 * Only literals are assigned, but creating an instance still runs the static block first if the
 * class has not loaded yet, so the context requirement applies here too.
 */
public AppConfig(){
    this.authStateKey = "appauthstate";
    this.customValue = "CUSTOM";
    this.eulaAcceptanceKey = "EULA_ACCEPTANCE";
    this.defaultEnKey = "default_en";
    this.spanishCode = "es";
    this.defaultPrefEnKey = "default_pref_en";
    this.platformName = "android";
    this.welvonorCallingKey = "welvonor_calling";
    this.headsetPluggedInKey = "headset_plugged_in";
    this.headsetUnpluggedKey = "headset_unplugged";
    this.headSetErrorKey = "head_set_error";
    this.ttsEngineReadyKey = "tts_engine_ready";
    this.ttsBeginSpeakingKey = "tts_begin_speaking";
    this.ttsEndSpeakingKey = "tts_end_speaking";
    this.callContactModelKey = "call_contact_model";
    this.isCallerKey = "is_caller";
    this.callIdKey = "callID";
    this.calleeKey = "callee";
    this.presentationIdKey = "presentation ID";
    this.presentationNameKey = "presentation Name";
    this.isPresentorKey = "is_presentor";
    this.idKey = "id";
    this.isNewPresentationKey = "is_new_presentation";
    this.btDisconnectedKey = "bt_disconnected";
    this.btConnectedKey = "bt_connected";
    this.fileNameKey = "file_name";
    this.debugBuildType = "debug";
    this.releaseBuildType = "release";
    this.installedAppVersionKey = "installedAppVersion";
    this.installedAppVersionNameKey = "installedAppVersionName";
    this.isPresentationStartedKey = "is_presentation_started";
    this.minAttempts = 3;
    this.maxAttempts = 4;
}



    public static final String getDefaultAccountIdKey() {
        return AppConfig.defaultAccountIdKey;
    }

    public static final String getDefaultGlossaryIdKey() {
        return AppConfig.defaultGlossaryIdKey;
    }

    public static final String getDefaultLanguageCodeKey() {
        return AppConfig.defaultLanguageCodeKey;
    }

    public static final String getDefaultTranscriptSaveModeKey() {
        return AppConfig.defaultTranscriptSaveModeKey;
    }

    public static final String getDeviceIdKey() {
        return AppConfig.deviceIdKey;
    }

    /**
     * Returned as a raw Map, so callers cast values to String themselves, as getErrorMessage does.
     */
    public static final Map getErrorMessages() {
        return AppConfig.errorMessages;
    }

    public static final String getFirstTimeUserExperienceKey() {
        return AppConfig.firstTimeUserExperienceKey;
    }

    public static final String getSecondaryLabel() {
        return AppConfig.secondaryLabel;
    }

    public static final String getTertiaryLabel() {
        return AppConfig.tertiaryLabel;
    }

    /**
     * Returns the shared array; writing into it changes the names every later caller reads.
     */
    public static final String[] getFallbackNames() {
        return AppConfig.fallbackNames;
    }

    public static final String getPrimaryLabel() {
        return AppConfig.primaryLabel;
    }

    public static final String getSessionTopFoldStatusKey() {
        return AppConfig.sessionTopFoldStatusKey;
    }

    public static final ArrayList getAccentColors() {
        return AppConfig.accentColors;
    }

    /**
     * Returns the live set, so adding a pin here turns pin checking on for every later server
     * check in PinningTrustManager.
     */
    public static final Set getCertificatePins() {
        return AppConfig.certificatePins;
    }

    /**
     * Returns the shared array, not a copy.
     */
    public static final String[] getLabels() {
        return AppConfig.labels;
    }

    public static final String getUserEmailKey() {
        return AppConfig.userEmailKey;
    }

    public static final String getUserFirstNameKey() {
        return AppConfig.userFirstNameKey;
    }

    public static final String getUserLastNameKey() {
        return AppConfig.userLastNameKey;
    }

    public static final String getUserVoicePrefMapKey() {
        return AppConfig.userVoicePrefMapKey;
    }

    public static final String getWelvonorIdKey() {
        return AppConfig.welvonorIdKey;
    }

    /** The SSO tokens live in the stored AppAuth state. */
    public static String ssoTokenKey() {
        // authStateKey is an instance field, so a throwaway instance is built on each call; every
        // instance holds "appauthstate", so the result never varies.
        return new AppConfig().getAuthStateKey();
    }

    /** Written with the user's welvonor id after sign-in. */
    public static String ssoUserIdKey() {
        // Reads the same public field as getWelvonorIdKey, so both follow any reassignment of
        // welvonorIdKey.
        return AppConfig.welvonorIdKey;
    }

    public final String getDebugBuildType() {
        return this.debugBuildType;
    }

    public final String getDefaultEnKey() {
        return this.defaultEnKey;
    }

    public final String getSpanishCode() {
        return this.spanishCode;
    }

    public final String getEulaAcceptanceKey() {
        return this.eulaAcceptanceKey;
    }

    public final String getHeadsetPluggedInKey() {
        return this.headsetPluggedInKey;
    }

    public final String getHeadsetUnpluggedKey() {
        return this.headsetUnpluggedKey;
    }

    public final String getIdKey() {
        return this.idKey;
    }

    public final String getWelvonorCallingKey() {
        return this.welvonorCallingKey;
    }

    public final String getIsCallerKey() {
        return this.isCallerKey;
    }

    public final String getIsNewPresentationKey() {
        return this.isNewPresentationKey;
    }

    public final String getIsPresentationStartedKey() {
        return this.isPresentationStartedKey;
    }

    public final String getIsPresentorKey() {
        return this.isPresentorKey;
    }

    public final String getInstalledAppVersionKey() {
        return this.installedAppVersionKey;
    }

    public final String getInstalledAppVersionNameKey() {
        return this.installedAppVersionNameKey;
    }

    public final String getFileNameKey() {
        return this.fileNameKey;
    }

    public final int getMaxAttempts() {
        return this.maxAttempts;
    }

    public final String getPresentationIdKey() {
        return this.presentationIdKey;
    }

    public final String getPresentationNameKey() {
        return this.presentationNameKey;
    }

    public final int getMinAttempts() {
        return this.minAttempts;
    }

    public final String getTtsBeginSpeakingKey() {
        return this.ttsBeginSpeakingKey;
    }

    public final String getTtsEndSpeakingKey() {
        return this.ttsEndSpeakingKey;
    }

    public final String getTtsEngineReadyKey() {
        return this.ttsEngineReadyKey;
    }

    public final String getDefaultPrefEnKey() {
        return this.defaultPrefEnKey;
    }

    public final String getPlatformName() {
        return this.platformName;
    }

    public final String getAuthStateKey() {
        return this.authStateKey;
    }

    public final String getCalleeKey() {
        return this.calleeKey;
    }

    public final String getCallContactModelKey() {
        return this.callContactModelKey;
    }

    public final String getCallIdKey() {
        return this.callIdKey;
    }

    public final String getCustomValue() {
        return this.customValue;
    }

    /**
     * Its constructor is private, and its one instance in this class is AppConfig.accessors; most
     * methods call AppConfig's static getters, so they return the current static values, including
     * any that have been reassigned.
     */
    public static final class Accessors {
        private Accessors() {
        }



        public final String getClientType() {
            AppInfo appInfo = AppInfo.instance;
            if (!appInfo.isAttendMode()) {
                appInfo.isPresentMode();
            }
            return "mobile";
        }

        public final String getOAuthRedirectUri() {
            // Attend mode is checked first, so if both modes report true the attend URI wins; for
            // example, attend false and present true selects the present URI, and both false
            // selects the generic one.
            return AppInfo.instance.isAttendMode() ? "welvonor://attendoauthresponse" : (AppInfo.instance.isPresentMode() ? "welvonor://presentoauthresponse" : "welvonor://oauthresponse");
        }

        public final String getDefaultAccountIdKey() {
            return AppConfig.getDefaultAccountIdKey();
        }

        public final String getDefaultGlossaryIdKey() {
            return AppConfig.getDefaultGlossaryIdKey();
        }

        public final String getDefaultLanguageCodeKey() {
            return AppConfig.getDefaultLanguageCodeKey();
        }

        public final String getDefaultTranscriptSaveModeKey() {
            return AppConfig.getDefaultTranscriptSaveModeKey();
        }

        public final String getDeviceIdKey() {
            return AppConfig.getDeviceIdKey();
        }

        public final String getFirstTimeUserExperienceKey() {
            return AppConfig.getFirstTimeUserExperienceKey();
        }

        public final String getSecondaryLabel() {
            return AppConfig.getSecondaryLabel();
        }

        public final String getTertiaryLabel() {
            return AppConfig.getTertiaryLabel();
        }

        public final String[] getFallbackNames() {
            return AppConfig.getFallbackNames();
        }

        public final String getPrimaryLabel() {
            return AppConfig.getPrimaryLabel();
        }

        public final String getSessionTopFoldStatusKey() {
            return AppConfig.getSessionTopFoldStatusKey();
        }

        /**
         * Adds the String element type over the raw ArrayList that AppConfig.getAccentColors
         * returns.
         */
        public final ArrayList<String> getAccentColors() {
            return AppConfig.getAccentColors();
        }

        public final Set<String> getCertificatePins() {
            return AppConfig.getCertificatePins();
        }

        public final String[] getLabels() {
            return AppConfig.getLabels();
        }

        public final String getUserEmailKey() {
            return AppConfig.getUserEmailKey();
        }

        public final String getUserFirstNameKey() {
            return AppConfig.getUserFirstNameKey();
        }

        public final String getUserLastNameKey() {
            return AppConfig.getUserLastNameKey();
        }

        public final String getUserVoicePrefMapKey() {
            return AppConfig.getUserVoicePrefMapKey();
        }

        public final String getWelvonorIdKey() {
            return AppConfig.getWelvonorIdKey();
        }

        // Looks up the message for the code, then for the fallback code, then uses the generic message.
        public final String getErrorMessage(int code, int fallbackCode) {
            // The int code is boxed to Integer to match the map's keys. For example,
            // getErrorMessage(3, 2000) finds nothing for 3, then returns the text stored for 2000.
            String message = (String)AppConfig.getErrorMessages().get(code);
            // An empty string counts as missing, so an empty entry does not hide the fallback or
            // generic message.
            if (message != null && message.length() != 0) {
                return message;
            } else {
                message = (String)AppConfig.getErrorMessages().get(fallbackCode);
                if (message != null && message.length() != 0) {
                    return message;
                } else {
                    // Reached when neither code has a non-empty entry; this string is resolved on
                    // every call instead of being cached at class load.
                    String defaultMessage = WelvonorApplication.Companion.getAppContext().getString(2131886538);
                    return defaultMessage;
                }
            }
        }


    }

    public enum LoadState {
        DONE,
        LOADING,
        ERROR
    }
}
