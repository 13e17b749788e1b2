/*
 * Holds a process-wide language catalog in the companion object and answers every lookup from it:
 * ID to name, speech, translation and ASR codes, right-to-left flag and sample sentence. The
 * catalog starts as the built-in list, and loadRemoteLanguages may replace it with server data.
 * All lookups go through findLanguage, so the order of the list decides which entry wins.
 * selectDefaultLanguage picks the default language from the device locale list and caches its
 * codes, which other calls use as fallbacks. Preference readers and writers check stored IDs
 * against the catalog, and initialize must run first so the remote load starts and a default is
 * chosen.
 */
package app.language

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.LocaleList
import app.network.ApiServiceFactory
import app.network.BackendApi
import app.support.AppConfig
import app.support.AppLogger
import app.support.PreferencesStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvonor.android.apiResponses.LanguageInfoResponse
import com.welvonor.android.models.LanguageInfo
import com.welvonor.android.models.VoiceModel
import com.welvonor.android.models.WelvonorLanguage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class LanguageManager {
    companion object {
        /**
         * Exposes the companion object itself as a static field, so Java callers can reach these
         * members through it.
         */
        @JvmField val companion = this
        /**
         * Mutable, and replaced as a whole when remote data arrives. Order matters: findLanguage
         * returns the first match, and the index maps and the visible-name list number entries in
         * this order.
         */
        private var languages : List<WelvonorLanguage>  = listOf(
            WelvonorLanguage("Afrikaans", "Afrikaans", "af-ZA", "af"),
            WelvonorLanguage("Amharic", "አማርኛ", "am-ET", "am"),
            WelvonorLanguage("Arabic", "العربية", "ar-SA", "ar", "ar-SA",
                null, true, null, true, false, "الصوت الذي اخترته يبدو مثل هذا"),
            WelvonorLanguage("Armenian", "Հայ", "hy-AM", "hy"),
            WelvonorLanguage("Azerbaijani", "Azərbaycan", "az-AZ", "az"),
            WelvonorLanguage("Basque", "Euskara", "eu-ES", "eu"),
            WelvonorLanguage("Bengali", "বাংলা", "bn-IN", "bn", "bn-IN",
                null, false, null, true, true,
                "\u0986\u09aa\u09a8\u09bf \u09af\u09c7 \u09ad\u09af\u09bc\u09c7\u09b8\u099f\u09bf \u09ac\u09c7\u099b\u09c7 \u09a8\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8 \u09a4\u09be \u098f\u0987 \u099c\u09be\u09a4\u09c0\u09af\u09bc \u09b6\u09cb\u09a8\u09be\u09af\u09bc"),
            WelvonorLanguage("Bulgarian", "Български", "bg-BG", "bg"),
            WelvonorLanguage("Catalan", "Català", "ca-ES", "ca"),
            WelvonorLanguage("Chinese (Simplified)", "普通话", "cmn-Hans-CN", "zh-CN", "zh-CN",
                null, false, null, true, true, "您选择的声音听起来像这样"),
            WelvonorLanguage("Chinese (Traditional)", "國語", "cmn-Hant-TW", "zh-TW", "zh-TW",
                null, false, null, true, true, "您選擇的聲音聽起來像這樣"),
            WelvonorLanguage("Croatian", "Hrvatski", "hr-HR", "hr"),
            WelvonorLanguage("Czech", "Čeština", "cs-CZ", "cs", "cs-CZ",
                null, false, null, true, true, "Hlas, který jste si vybrali, zní takto"),
            WelvonorLanguage("Danish", "Dansk", "da-DK", "da"),
            WelvonorLanguage("Dutch", "Nederlands", "nl-NL", "nl", "nl-NL",
                null, false, null, true, true, "De stem die u hebt gekozen, klinkt zo"),
            WelvonorLanguage("English (US)", "English (US)", "en-US", "en", "en-US",
                null, false, null, true, true, "The voice you have chosen sounds like this"),
            WelvonorLanguage("English (UK)", "English (UK)", "en-GB", "en-GB", "en-GB", "en",
                false, "en-UK", true, true,
                "The voice you have chosen sounds like this"),
            WelvonorLanguage("English (AU)", "English (AU)", "en-AU", "en-AU", "en-AU", "en",
                false, null, true, true, "The voice you have chosen sounds like this"),
            WelvonorLanguage("Finnish", "Suomi", "fi-FI", "fi"),
            WelvonorLanguage("French (FR)", "Français (FR)", "fr-FR", "fr", "fr-FR",
                null, false, null, true, true, "La voix que vous avez choisie sonne comme ceci"),
            WelvonorLanguage("French (CA)", "Français (CA)", "fr-CA", "fr-CA", "fr-CA", "fr",
                false, null, true, true, "La voix que vous avez choisie sonne comme ceci"),
            WelvonorLanguage("Galician", "Galego", "gl-ES", "gl"),
            WelvonorLanguage("Georgian", "ქართული", "ka-GE", "ka"),
            WelvonorLanguage("German", "Deutsch", "de-DE", "de", "de-DE",
                null, false, null, true, true, "Die Stimme, die Sie gewählt haben, klingt so"),
            WelvonorLanguage("Greek", "Ελληνικά", "el-GR", "el"),
            WelvonorLanguage("Gujarati", "ગુજરાતી", "gu-IN", "gu"),
            WelvonorLanguage("Haitian Creole", "Kreyòl", "ht", "ht"),
            WelvonorLanguage("Hebrew", "עברית", "he-IL", "he", "he-IL",
                null, true, null, true, false, "הקול שבחרת נשמע כך"),
            WelvonorLanguage("Hindi", "हिन्दी", "hi-IN", "hi", "hi-IN",
                null, false, null, true, true,
                "\u0906\u092a\u0915\u0940 \u091a\u0941\u0928\u0940 \u0939\u0941\u0908 \u0906\u0935\u093e\u091c\u093c \u0910\u0938\u0940 \u0932\u0917\u0924\u0940 \u0939\u0948"),
            WelvonorLanguage("Hungarian", "Magyar", "hu-HU", "hu"),
            WelvonorLanguage("Icelandic", "Íslenska", "is-IS", "is"),
            WelvonorLanguage("Indonesian", "Bahasa Indonesia", "id-ID", "id", "id-ID",
                null, false, null, true, true, "Suara yang Anda pilih terdengar seperti ini"),
            WelvonorLanguage("Italian", "Italiano", "it-IT", "it", "it-IT",
                null, false, null, true, true, "La voce che hai scelto suona così"),
            WelvonorLanguage("Japanese", "日本語", "ja-JP", "ja", "ja-JP",
                null, false, null, true, true, "あなたが選んだ声はこんな感じ"),
            WelvonorLanguage("Javanese", "Jawa", "jv-ID", "jv"),
            WelvonorLanguage("Kannada", "ಕನ್ನಡ", "kn-IN", "kn"),
            WelvonorLanguage("Khmer", "ភាសាខ្មែរ", "km-KH", "km"),
            WelvonorLanguage("Korean", "한국어", "ko-KR", "ko", "ko-KR",
                null, false, null, true, true, "선택한 음성은 다음과 같습니다."),
            WelvonorLanguage("Lao", "ລາວ", "lo-LA", "lo"),
            WelvonorLanguage("Latvian", "Latviešu", "lv-LV", "lv"),
            WelvonorLanguage("Lithuanian", "Lietuvių", "lt-LT", "lt"),
            WelvonorLanguage("Malay", "Bahasa Melayu", "ms-MY", "ms"),
            WelvonorLanguage("Malayalam", "മലയാളം", "ml-IN", "ml"),
            WelvonorLanguage("Marathi", "मराठी", "mr-IN", "mr"),
            WelvonorLanguage("Nepali", "नेपाली", "ne-NP", "ne"),
            WelvonorLanguage("Norwegian", "Norsk bokmål", "nb-NO", "no"),
            WelvonorLanguage("Persian", "فارسی", "fa-IR", "fa", null, null, true, null, false, false, "The voice you have chosen sounds like this"),
            WelvonorLanguage("Polish", "Język polski", "pl-PL", "pl", "pl-PL",
                null, false, null, true, false, "Wybrany głos brzmi tak"),
            WelvonorLanguage("Portuguese (PT)", "Português (PT)", "pt-PT", "pt", "pt-PT", "pt",
                false, null, true, true, "A voz que você escolheu soa assim"),
            WelvonorLanguage("Portuguese (BR)", "Português (BR)", "pt-BR", "pt-BR", "pt-BR", "pt",
                false, null, true, true, "A voz que você escolheu soa assim"),
            WelvonorLanguage("Romanian", "Română", "ro-RO", "ro", "ro-RO",
                null, false, null, true, true, "Vocea pe care ați ales-o sună așa"),
            WelvonorLanguage("Russian", "Русский", "ru-RU", "ru", "ru-RU",
                null, false, null, true, true, "Выбранный вами голос звучит так"),
            WelvonorLanguage("Serbian", "Српски", "sr-RS", "sr"),
            WelvonorLanguage("Sinhala", "සිංහල", "si-LK", "si"),
            WelvonorLanguage("Slovak", "Slovenčina", "sk-SK", "sk"),
            WelvonorLanguage("Slovenian", "Slovenščina", "sl-SI", "sl"),
            WelvonorLanguage("Spanish (ES)", "Español (ES)", "es-ES", "es", "es-ES", "es",
                false, null, true, true, "La voz que has elegido suena así"),
            WelvonorLanguage("Spanish (MX)", "Español (MX)", "es-MX", "es-MX", "es-MX", "es",
                false, null, true, true, "La voz que has elegido suena así"),
            WelvonorLanguage("Sundanese", "Urang", "su-ID", "su"),
            WelvonorLanguage("Swahili", "Swahili", "sw-TZ", "sw"),
            WelvonorLanguage("Swedish", "Svenska", "sv-SE", "sv", "sv-SE",
                null, false, null, true, false, "Rösten du valde låter så här"),
            WelvonorLanguage("Tagalog", "Tagalog", "fil-PH", "tl", "fil-PH",
                null, false, null, true, false, "Ang tinig na iyong pinili tunog tulad nito"),
            WelvonorLanguage("Tamil", "தமிழ்", "ta-IN", "ta", "ta",
                null, false, null, true, false, "நீங்கள் தேர்ந்தெடுத்த குரல் இப்படி ஒலிக்கிறது"),
            WelvonorLanguage("Telugu", "తెలుగు", "te-IN", "te"),
            WelvonorLanguage("Thai", "ไทย", "th-TH", "th", "th-TH",
                null, false, null, true, true, "เสียงที่คุณเลือกฟังแบบนี้"),
            WelvonorLanguage("Turkish", "Türkçe", "tr-TR", "tr", "tr-TR",
                null, false, null, true, false, "Bu ses şöyle geliyor"),
            WelvonorLanguage("Ukrainian", "Українська", "uk-UA", "uk"),
            WelvonorLanguage("Urdu", "اردو", "ur-IN", "ur", null, null, true, null, false, false, "The voice you have chosen sounds like this"),
            WelvonorLanguage("Vietnamese", "Tiếng Việt", "vi-VN", "vi", "vi-VN",
                null, false, null, true, true, "Giọng nói bạn đã chọn nghe như thế này"),
            WelvonorLanguage("Zulu", "IsiZulu", "zu-ZA", "zu")
        )

        /**
         * Cached fallbacks for the code getters below. selectDefaultLanguage overwrites all five
         * whenever it finds a matching language.
         */
        private var defaultLanguageName = "English (US)"
        private var ttsLanguageCode: String = "en-US"
        private var translateLanguageCode: String = "en"
        private var defaultLanguageId = "en"
        private var asrLanguageCode: String = "en-us"
        /**
         * An empty value means no default has been selected yet, so the first
         * selectDefaultLanguage call never takes its early return.
         */
        private var selectedLanguageId: String = ""

        /**
         * Set by registerRemoteLoadCallback and handed to the request when initialize starts a
         * remote load.
         */
        private var remoteLoadCallback: (() -> Unit)? = null
        /**
         * Stays false until a non-empty remote list is installed, so each initialize call starts a
         * new request until one succeeds.
         */
        private var isRemoteLanguagesLoaded: Boolean = false

        /**
         * Returns the matched ID only if that language is visible and, unless allowUnspeakable is
         * set, speakable. Otherwise it returns the current default ID; for example, an unknown
         * code falls back to "en" before any default has been selected.
         */
        fun getLanguageIdOrDefault(languageCode: String, allowUnspeakable: Boolean = false): String {
            return resolveVisibleLanguage(languageCode, getDefaultLanguage(), allowUnspeakable)
        }

        /**
         * Unknown, null or empty IDs count as left-to-right.
         */
        fun isRtl(languageId: String?): Boolean {
            return findLanguage(languageId)?.rtl ?: false
        }

        /**
         * With speakable=true, visibility is ignored and only the speakable flag is checked. With
         * false, every visible entry is returned.
         */
        fun filterLanguages(speakable: Boolean): List<WelvonorLanguage> {
            return languages.filter { if (speakable) it.speakable else it.visible }
        }

        /**
         * Receives the remote language list and rebuilds the catalog from it. The completion
         * callback is fixed when the request is made.
         */
        private class RemoteLanguageCallback(
            private val callback: (() -> Unit)?
        ) : Callback<LanguageInfoResponse> {
            /**
             * On failure the catalog and the loaded flag stay as they are and the callback is not
             * called, so a later initialize will retry.
             */
            override fun onFailure(call: Call<LanguageInfoResponse>, t: Throwable) {
                AppLogger.instance.logException("LanguageManager", "Failed to get remote language data", t)
            }

            override fun onResponse(call: Call<LanguageInfoResponse>,
                                    response: Response<LanguageInfoResponse>
            ) {
                // A missing body is treated as an empty list. In that case nothing below runs: the
                // catalog is kept, the flag stays false and the callback is not called.
                val remoteLanguages = response.body()?.languages ?: arrayListOf()
                val remoteVersion = response.body()?.version
                val remoteLanguageCount = remoteLanguages.count()
                AppLogger.instance.logDebug("LanguageManager",
                    "Found remote languages version $remoteVersion with $remoteLanguageCount languages")
                if (remoteLanguages.isNotEmpty()) {
                    // The current default is captured before reselection because
                    // selectDefaultLanguage below may change it. The first pass localizes names
                    // into this old default.
                    val preferredDisplayLanguage = getDefaultLanguage()
                    // Each remote entry passes welvonorCode for two of its code arguments, and one
                    // flag is true only when the language is both transcribable and translatable.
                    // Every entry gets the English sample sentence.
                    languages = remoteLanguages.map {
                        WelvonorLanguage(
                            resolveLocalizedName(it, preferredDisplayLanguage),
                            it.nativeName,
                            it.welvonorCode,
                            it.welvonorCode,
                            null, null, it.rtl, null,
                            it.isTranslatable,
                            it.isTranscribable && it.isTranslatable, "The voice you have chosen sounds like this",
                        )
                    }
                    // Translate language names based upon the preferred user language system setting
                    selectedLanguageId = ""
                    // The selectedLanguageId reset just above defeats the early return in
                    // selectDefaultLanguage, so the default is matched again against the new list.
                    selectDefaultLanguage(getDefaultLanguage())
                    // If reselection moved the default, for example from "en" to a device locale
                    // like "de" now present remotely, the names were localized into the wrong
                    // language. The list is then rebuilt in the new default and selection runs
                    // again.
                    if (getDefaultLanguage() != preferredDisplayLanguage) {
                        AppLogger.instance.logDebug("LanguageManager",
                            "Localizing languages to ${getDefaultLanguage()}")
                        languages = remoteLanguages.map {
                            WelvonorLanguage(
                                resolveLocalizedName(it, getDefaultLanguage()),
                                it.nativeName,
                                it.welvonorCode,
                                it.welvonorCode,
                                null, null, it.rtl, null,
                                it.isTranslatable,
                                it.isTranscribable && it.isTranslatable, "The voice you have chosen sounds like this",
                            )
                        }
                        selectedLanguageId = ""
                        selectDefaultLanguage(getDefaultLanguage())
                    }
                    // Set only after a non-empty list is installed, which stops initialize from
                    // starting further requests.
                    isRemoteLanguagesLoaded = true
                    // The callback runs after the catalog and default are updated, so it sees the
                    // new data.
                    if (callback != null) {
                        callback.invoke()
                    }
                }
            }
        }

        /**
         * The first value is read from defaultEnKey. The second is read from the spanishCode key,
         * with a fallback of "es" when the first starts with "en" and "en" otherwise. For example,
         * a first value of "en-GB" with nothing stored gives ("en-GB", "es"). Both values pass the
         * visible and speakable check in readLanguagePreference.
         */
        fun getLanguagePair(pref: SharedPreferences?): Pair<String, String> {
            val lang1 = readLanguagePreference(pref, AppConfig().defaultEnKey, getDefaultLanguage())
            val lang2: String = if (lang1.startsWith("en"))
                readLanguagePreference(pref, AppConfig().spanishCode, "es")
            else
                readLanguagePreference(pref, AppConfig().spanishCode, "en")
            return Pair(lang1, lang2)
        }

        /**
         * Keys are positions among visible languages only. For example, if the first visible entry
         * has ID "af", the map contains 0→"af". These positions line up with
         * getVisibleLanguageNames and getLanguageIndexMap.
         */
        @SuppressLint("UseSparseArrays")
        fun getLanguageIdIndexMap(): Map<Int, String> {
            val result = HashMap<Int, String>()
            var position = 0
            for (language in languages) {
                if (!language.visible)
                    continue
                result[position++] = language.id
            }
            return result
        }

        /**
         * Inverse of getLanguageIdIndexMap, but keyed by display name. If two visible entries
         * share a name, the later position overwrites the earlier one.
         */
        fun getLanguageIndexMap(): Map<String, Int> {
            val result = HashMap<String, Int>()
            var position = 0
            for (language in languages) {
                if (!language.visible)
                    continue
                result[language.name] = position++
            }
            return result
        }

        /**
         * Keeps the text before the first space: "English (US)" → "English" and "Chinese
         * (Simplified)" → "Chinese". Names with no space come back unchanged.
         */
        fun getShortLanguageName(longName: String): String {
            return if (longName.contains(" ")) {
                val language = longName.split(" ")
                language[0]
            }
            else {
                longName
            }
        }

        /**
         * Matching runs in three steps, and each returns the first hit in list order. First an
         * exact ID or alias match, then any ID starting with the whole argument, then any ID
         * starting with the part before the first hyphen. For example, "de-AT" with no exact or
         * prefix hit falls back to the first ID starting with "de".
         */
        private fun findLanguage(languageId: String?): WelvonorLanguage? {
            if (languageId.isNullOrEmpty()) {
                return null
            }
            val exactMatch = languages.firstOrNull { it.id == languageId || it.alias == languageId }
            if (exactMatch != null) {
                return exactMatch
            }
            // The prefix test uses the ID only, not the alias. The empty-string case was already
            // rejected above, so this never matches everything.
            val partialMatch = languages.firstOrNull { it.id.startsWith(languageId) }
            if (partialMatch != null) {
                return partialMatch
            }
            if (languageId.contains('-')) {
                val bundles = languageId.split("-")
                if (bundles.isNotEmpty() && bundles[0].isNotBlank()) {
                    return languages.firstOrNull { it.id.startsWith(bundles[0]) }
                }
            }
            return null
        }

        /**
         * Falls back to the literal "Unknown" when no entry matches.
         */
        fun getLanguageName(languageId: String?): String {
            return findLanguage(languageId)?.name ?: "Unknown"
        }

        /**
         * The preference holds a JSON map from language key to a JSON-encoded VoiceModel string,
         * so decoding takes two passes. The key is used exactly as given, without findLanguage
         * normalization, so it must equal the langCode passed to saveVoiceModel. With no stored
         * map or no entry, Gson returns null.
         */
        fun getVoiceModel(pref: SharedPreferences?, language: String?): VoiceModel? {
            if (pref != null) {
                val voicePrefMap = pref.getString(AppConfig.userVoicePrefMapKey, "") as String
                val mapType = object : TypeToken<HashMap<String, String>>() {}
                val gson = Gson()

                val hashMap: HashMap<String, String>? = gson.fromJson(voicePrefMap, mapType.type)
                val result = hashMap?.get(language)

                return gson.fromJson(result, VoiceModel::class.java)
            }
            return null
        }

        /**
         * A name that matches the native name appears once. Otherwise the name and native name are
         * joined by two spaces, an en dash and two spaces, for example "German  –  Deutsch".
         * Entries are listed in the same order as the index maps.
         */
        fun getVisibleLanguageNames(): ArrayList<String> {
            val result = arrayListOf<String>()
            for (item in languages) {
                if (!item.visible)
                    continue
                if (item.name == item.native)
                    result.add(item.name)
                else
                    result.add("${item.name}  –  ${item.native}")
            }
            return result
        }

        /**
         * Resolves the stored user language ID, already checked by getUserLanguage, to its display
         * name.
         */
        fun getUserLanguageName(pref: SharedPreferences?): String {
            return getLanguageName(getUserLanguage(pref))
        }

        /**
         * Unmatched IDs get the English sample sentence.
         */
        fun getSampleText(languageId: String?): String {
            return findLanguage(languageId)?.sample
                ?: "The voice you have chosen sounds like this"
        }

        /**
         * Attendee reads accept languages that are visible but not speakable. The presenter and
         * spoken-language reads below also require speakable.
         */
        fun getAttendeeLanguage(pref: SharedPreferences?): String {
            return readLanguagePreference(pref, "pref_attendee_language_code",
                getDefaultLanguage(), true)
        }
        fun getPresenterLanguage(pref: SharedPreferences?): String {
            return readLanguagePreference(pref, "pref_presenter_language_code",
                getDefaultLanguage())
        }
        fun getSpokenLanguage(pref: SharedPreferences?): String {
            return readLanguagePreference(pref, AppConfig.defaultLanguageCodeKey,
                getDefaultLanguage())
        }
        /**
         * Returns the ASR code cached by the last successful selectDefaultLanguage, initially
         * "en-us".
         */
        fun getAsrCode(): String {
            return asrLanguageCode
        }

        /**
         * Falls back to the default language's ASR code when the ID does not match.
         */
        fun getAsrCodeFor(languageId: String?): String {
            return findLanguage(languageId)?.asrCode ?: getAsrCode()
        }

        /**
         * Returns the ID chosen by selectDefaultLanguage, or "en" if no selection has matched.
         */
        fun getDefaultLanguage(): String {
            return defaultLanguageId
        }

        /**
         * Falls back to the default language's TTS code when the ID does not match.
         */
        fun getTtsCodeFor(languageId: String?): String {
            return findLanguage(languageId)?.ttsCode ?: ttsLanguageCode
        }

        /**
         * Falls back to the default language's translation code when the ID does not match.
         */
        fun getTranslateCodeFor(languageId: String?): String {
            return findLanguage(languageId)?.translateCode ?: translateLanguageCode
        }

        /**
         * Reads defaultPrefEnKey and requires the stored language to be visible and speakable,
         * otherwise returns the default ID.
         */
        fun getUserLanguage(pref: SharedPreferences?): String {
            return readLanguagePreference(pref, AppConfig().defaultPrefEnKey,
                getDefaultLanguage())
        }

        /**
         * Only the next loadRemoteLanguages call, made from initialize, picks this up. Register it
         * before initialize for it to run after a successful load.
         */
        fun registerRemoteLoadCallback(callback: (() -> Unit)?) {
            remoteLoadCallback = callback
        }

        /**
         * Only visibility is checked here. Like every setter below, it stores the resolved catalog
         * ID and throws IllegalArgumentException when the ID does not match, fails the check, or
         * pref is null.
         */
        fun setAttendeeLanguage(pref: SharedPreferences?, languageId: String?) {
            saveLanguagePreference(pref, "pref_attendee_language_code",
                languageId)
        }

        /**
         * Requires a visible and speakable language, matching the check in getPresenterLanguage.
         */
        fun setPresenterLanguage(pref: SharedPreferences?, languageId: String?) {
            saveLanguagePreference(pref, "pref_presenter_language_code",
                languageId, true)
        }

        /**
         * Requires a visible and speakable language, matching the check in getSpokenLanguage.
         */
        fun setSpokenLanguage(pref: SharedPreferences?, languageId: String?) {
            saveLanguagePreference(pref, AppConfig.defaultLanguageCodeKey,
                languageId, true)
        }

        /**
         * Only visibility is checked, although getUserLanguage also demands speakable. A stored
         * language that is not speakable therefore reads back as the default.
         */
        fun setUserLanguage(pref: SharedPreferences?, languageId: String?) {
            saveLanguagePreference(pref, AppConfig().defaultPrefEnKey, languageId)
        }

        /**
         * Reads, changes and writes back the whole JSON map: a non-null model is stored under
         * langCode as its own JSON string, and a null model removes that key. With a null pref
         * nothing happens.
         */
        fun saveVoiceModel(pref: SharedPreferences?, langCode: String, voiceModel: VoiceModel?) {
            if (pref != null) {
                val voicePrefMapStr = pref.getString(AppConfig.userVoicePrefMapKey, "") as String
                val mapType = object : TypeToken<HashMap<String, String>>() {}
                var voicePrefMap = Gson().fromJson<HashMap<String, String>>(voicePrefMapStr, mapType.type)

                // Gson yields null for an empty or absent preference string, so a fresh map is
                // started.
                if (voicePrefMap == null) {
                    voicePrefMap = hashMapOf()
                }

                if (voiceModel != null) {
                    val voiceModelStr = Gson().toJson(voiceModel)
                    voicePrefMap[langCode] = voiceModelStr
                }
                else {
                    voicePrefMap.remove(langCode)
                }
                PreferencesStore.put(pref, AppConfig.userVoicePrefMapKey,
                    Gson().toJson(voicePrefMap))
            }
        }

        /**
         * Picks the first device locale that maps to a speakable language, or else the language
         * matching defaultLocaleCode. It then caches that language's ID, name and codes as the
         * defaults.
         */
        private fun selectDefaultLanguage(defaultLocaleCode: String) {
            // Skips the work when the requested code already matches the last selection. The
            // remote callback clears selectedLanguageId to force a new pass.
            if (selectedLanguageId == defaultLocaleCode) {
                return
            }
            var matchedLanguage: WelvonorLanguage? = null
            val localeList = LocaleList.getDefault()
            // Device locales are tried in the user's order. findLanguageForLocale rejects
            // unspeakable matches, so a non-speakable first locale lets the next one win.
            if (localeList.size() >= 0) {
                // Prefer the first speakable language from the device locale list
                for (index in 0..localeList.size()) {
                    val locale = localeList[index]
                    matchedLanguage = findLanguageForLocale(locale)
                    if (matchedLanguage != null) {
                        AppLogger.instance.logDebug("LanguageManager",
                            "Matched user preferred language ${locale?.language} " +
                                    "to welvonor ID ${matchedLanguage.id}")
                        break
                    }
                }
            }
            // The argument is used only when no device locale gives a speakable match, and it may
            // match a language that is not speakable.
            if (matchedLanguage == null) {
                matchedLanguage = findLanguage(defaultLocaleCode)
            }
            // When nothing matches, the cached defaults stay unchanged.
            if (matchedLanguage != null) {
                AppLogger.instance.logDebug("LanguageManager",
                    "Setting default preferred language to: ${matchedLanguage.id}")
                defaultLanguageId = matchedLanguage.id
                asrLanguageCode = matchedLanguage.asrCode
                ttsLanguageCode = matchedLanguage.ttsCode
                translateLanguageCode = matchedLanguage.translateCode
                defaultLanguageName = matchedLanguage.name
            }
            // If nothing matched, the raw argument is recorded instead, so calling again with the
            // same code returns early.
            selectedLanguageId = matchedLanguage?.id ?: defaultLocaleCode
        }

        /**
         * Returns the matched ID only when that language is visible and either speakable or
         * allowUnspeakable is set. In every other case, including no match, it returns
         * defaultValue.
         */
        private fun resolveVisibleLanguage(languageId: String?,
                                           defaultValue: String,
                                           allowUnspeakable: Boolean
        ): String {
            val language = findLanguage(languageId)
            if (language != null) {
                if (language.visible && (allowUnspeakable || language.speakable)) {
                    return language.id
                }
            }
            return defaultValue
        }

        /** Read languages from shared prefs, in the case of a failure, return the fallback language ID */
        private fun readLanguagePreference(pref: SharedPreferences?,
                                           key: String,
                                           fallbackLanguageId: String,
                                           allowUnspeakable: Boolean = false
        ): String {
            // The stored value is passed through findLanguage, so a stored alias or prefix comes
            // back as a full catalog ID. A value that no longer matches the catalog, for example
            // after a remote reload, yields the fallback.
            if (pref != null) {
                return resolveVisibleLanguage(pref.getString(key, fallbackLanguageId) as String,
                    fallbackLanguageId, allowUnspeakable)
            }
            return fallbackLanguageId
        }

        private fun saveLanguagePreference(pref: SharedPreferences?,
                                           key: String,
                                           languageId: String?,
                                           requireSpeakable: Boolean = false
        ) {
            // The flag stays false on no match, a failed visibility or speakable check, or a null
            // pref. All of these end in the exception below.
            var saved = false
            val language = findLanguage(languageId)
            if (language != null) {
                AppLogger.instance.logDebug("LanguageManager",
                    "${language.name} - ${language.visible} ${language.speakable}")
                val resolved = if (language.visible && (!requireSpeakable || language.speakable)) {
                    language.id
                } else {
                    null
                }
                if ((resolved != null) && (pref != null)) {
                    PreferencesStore.put(pref, key, resolved)
                    saved = true
                }
            }
            if (!saved) {
                throw IllegalArgumentException("Language code ($languageId) is not valid.")
            }
        }

        /**
         * The locale's language tag goes through findLanguage: "fr-CA" is tried as an exact ID
         * first, then by prefix, then as "fr". Matches that are not speakable are discarded.
         */
        private fun findLanguageForLocale(locale: Locale?): WelvonorLanguage? {
            if (locale != null) {
                val match = findLanguage(locale.toLanguageTag())
                if (match != null && match.speakable) {
                    return match
                }
            }
            return null
        }

        /**
         * The remote request is asynchronous, so selection here runs against the current list. The
         * response later rebuilds the list and selects again.
         */
        fun initialize(defaultLocale: String) {
            if (!isRemoteLanguagesLoaded) {
                loadRemoteLanguages(remoteLoadCallback)
            }
            selectDefaultLanguage(defaultLocale)
        }

        /**
         * Tries the full locale key, then the part before the first hyphen, then the English name.
         * For example, "pt-BR" tries "pt-BR", then "pt", then englishName.
         */
        private fun resolveLocalizedName(language: LanguageInfo, locale: String): String {
            var localized = language.localizedNames[locale]
            if (localized.isNullOrEmpty()) {
                localized = language.localizedNames[locale.split("-")[0]]
            }
            if (localized.isNullOrEmpty()) {
                localized = language.englishName
            }
            return localized
        }

        /**
         * Load language information from remote server
         */
        private fun loadRemoteLanguages(callback: (() -> Unit)?) {
            // The request is queued and this returns at once. Results arrive through
            // RemoteLanguageCallback, which carries the callback registered when this call was
            // made.
            val serviceClient = ApiServiceFactory.createAssetsRetrofit()
            val service = serviceClient.create(BackendApi::class.java)
            val languageMetaCall = service.languages
            AppLogger.instance.logDebug("LanguageManager",
                "loadRemoteLanguageInformation : call ${languageMetaCall.request()}")
            languageMetaCall.enqueue(RemoteLanguageCallback(callback))
        }
    }

}
