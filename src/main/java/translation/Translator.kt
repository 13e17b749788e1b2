/*
 * Copies the request's metadata onto a result, then either echoes the text back or makes one
 * blocking HTTP call and fills in the translation or the failure details. The result is returned
 * in every case; on failure successful is not set, and message holds the error body or the
 * exception's message.
 */
package translation

import app.language.LanguageManager
import app.support.AppLogger
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.welvonor.android.apiRequests.TranslateRequest
import com.welvonor.android.apiResponses.TranslateResult
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Translates one phrase through the translation service (Cloud Translation v2 shape):
 * POST {host}/language/translate/v2?key=… with JSON {q, source, target, format: "text"},
 * answer data.translations[0].translatedText. Synchronous: call it off the main thread.
 */
class Translator {
    fun translate(request: TranslateRequest, key: String?): TranslateResult {
        val result = TranslateResult()
        result.fullText = request.fullText
        result.originalText = request.spokenText
        result.originalLanCode = request.fromLanguageCode
        result.translateLanCode = request.toLanguageCode
        result.isFromPeer = request.fromPeer
        result.isFinalPhrase = request.isFinalPhrase
        result.startTime = request.startTime
        result.endTime = request.endTime
        result.speakerId = request.speakerId
        result.name = request.name
        // Codes are mapped to the service's codes first, so two app codes that map to the same
        // service code count as the same language and skip the call.
        val source = LanguageManager.getTranslateCodeFor(request.fromLanguageCode)
        val target = LanguageManager.getTranslateCodeFor(request.toLanguageCode)
        // The same language (or nothing to say) needs no service call.
        if (request.fullText.isNullOrEmpty() || source == target) {
            result.translatedText = request.fullText
            result.successful = true
            return result
        }
        try {
            val body = JsonObject()
            body.addProperty("q", request.fullText)
            body.addProperty("source", source)
            body.addProperty("target", target)
            body.addProperty("format", "text")
            // The host comes from a system property, with a built-in default; the key is sent as a
            // query parameter.
            val url = HttpUrl.get(System.getProperty("welvonor.host.translate", DEFAULT_HOST) + "/language/translate/v2")
                .newBuilder().addQueryParameter("key", key).build()
            val call = client.newCall(Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build())
            // use closes the response. statusCode is recorded for any HTTP answer; on success the
            // first translation's text is taken, otherwise the raw body becomes the message. A
            // success body of another shape throws and ends in the catch below.
            call.execute().use { response ->
                val answer = response.body()?.string() ?: ""
                result.statusCode = response.code()
                if (response.isSuccessful) {
                    result.translatedText = JsonParser.parseString(answer).asJsonObject.getAsJsonObject("data")
                        .getAsJsonArray("translations")[0].asJsonObject.get("translatedText").asString
                    result.successful = true
                } else {
                    result.message = answer
                }
            }
        } catch (e: Exception) {
            // Network, URL and parse errors all end here: they are logged, the message is
            // recorded, and the result is returned without translatedText set by this call.
            AppLogger.logException(TAG, "translate() : exception", e)
            result.message = e.message
        }
        return result
    }

    companion object {
        private const val TAG = "Translator"
        private const val DEFAULT_HOST = "https://translation.googleapis.com"
        /**
         * One client shared by every Translator instance, so creating a Translator per phrase
         * still reuses its connections.
         */
        private val client = OkHttpClient()
    }
}
