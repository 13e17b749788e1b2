package app.speech

/** Callbacks of RemoteSpeechService, called on its ASR thread. */
interface RecognitionListener {
    fun onConnected()
    fun onResult(index: Int, text: String, languageCode: String, duration: Long, isFinal: Boolean, confidence: Float, isLeftSpeaker: Boolean)
    fun onError(index: Int, message: String)
    fun onReconnectFailed()
}
