package com.welvonor.android.models

import java.util.HashMap

/**
 * Represents information about a language.
 *
 * @property englishName The English name of the language.
 * @property nativeName The native name of the language.
 * @property welvonorCode The language code used internally.
 * @property sampleText Sample text in the language.
 * @property rtl Indicates whether the language is right-to-left.
 * @property isTranscribable Indicates whether the language is transcribable.
 * @property isTranslatable Indicates whether the language is translatable.
 * @property isBetaForTranscription Indicates if the language is in beta for transcription.
 * @property isBetaForTranslation Indicates if the language is in beta for translation.
 * @property localizedNames A map of localized names for the language.
 */
data class LanguageInfo(
  var englishName: String = "",
  var nativeName: String = "",
  var welvonorCode: String = "",
  var sampleText: String = "",
  var rtl: Boolean = false,
  var isTranscribable: Boolean = false,
  var isTranslatable: Boolean = false,
  var isBetaForTranscription: Boolean = false,
  var isBetaForTranslation: Boolean = false,
  var localizedNames: HashMap<String, String> = HashMap()
)
