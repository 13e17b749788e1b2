/*
 * Every event of a joined presentation reaches the implementer through these eleven methods, none
 * of which returns a value. The events run from joining, through phrases, speech audio and
 * recognition results, to the presentation's end or a failed reconnect.
 */
package asr

import com.welvonor.android.apiResponses.EndpointPhrase
import com.welvonor.android.apiResponses.SessionUserListResponse

/** Callbacks of RemotePresentService, called on its ASR thread. */
interface AsrListener {
    fun onPresentationJoined()
    fun onReservedUntil(time: Long)
    fun onStatusError(code: Int, message: String)
    fun onError(index: Int, message: String)
    fun onPhrase(phrase: EndpointPhrase)
    fun onSpeech(phraseId: String, data: ByteArray)
    fun onVoices(languageCodes: List<String>)
    fun onUsers(users: SessionUserListResponse)
    fun onPresentationEnded(code: Int, message: String)
    fun onReconnectFailed()
    fun onResult(index: Int, speakerId: String, text: String, languageCode: String, duration: Long, isFinal: Boolean, phraseId: String, startTime: Long, endTime: Long)
}
