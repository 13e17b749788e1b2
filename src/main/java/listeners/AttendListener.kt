/*
 * Each event a listener receives is one method here, so an implementer must handle all eight;
 * speech audio arrives as raw bytes together with the id of its phrase.
 */
package listeners

import com.welvonor.android.apiResponses.EndpointPhrase
import com.welvonor.android.apiResponses.SessionUserListResponse

/** Callbacks of RemoteAttendService, called on its worker thread. */
interface AttendListener {
    fun onReconnectFailed()
    fun onUsers(users: SessionUserListResponse)
    fun onPhrase(phrase: EndpointPhrase)
    fun onSpeech(phraseId: String, data: ByteArray)
    fun onStatusError(code: Int, message: String)
    fun onStatusSuccess(allowTranscript: Boolean, voiceLanguages: List<String>)
    fun onErrorMessage(message: String)
    fun onSessionEnd()
}
