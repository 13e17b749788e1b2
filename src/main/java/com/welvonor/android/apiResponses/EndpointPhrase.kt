/*
 * Holds one endpoint phrase: original and translated text with their language codes, plus timing,
 * speaker and identifiers, with empty or zero defaults.
 */
package com.welvonor.android.apiResponses

data class EndpointPhrase(
    val originalText: String = "",
    val originalLanguageCode: String = "",
    val isFinal: Boolean = false,
    val index: Int = 0,
    val duration: Long = 0,
    val sourceId: String = "",
    val translatedText: String = "",
    val translatedLanguageCode: String = "",
    val type: String = "",
    val name: String = "",
    val tag: String = "",
    val phraseId: String = "",
    val speakerId: String = "",
    val startTime: Long = 0L,
    val endTime: Long = 0L
)
