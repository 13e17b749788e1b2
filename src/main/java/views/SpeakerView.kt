package views

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import app.language.LanguageManager

/**
 * One phrase row of a live presentation. It shows the translation, or the original after a tap
 * (onClicked), is updated in place while results for the phrase arrive, and is marked while its
 * speech plays and once it has played.
 */
abstract class SpeakerView(context: Context, private var content: PhraseContent, first: Boolean) : LinearLayout(context) {

    class PhraseContent(
        val originalText: String,
        val sourceLanguage: String,
        val translatedText: String,
        val targetLanguage: String,
        val isFinal: Boolean
    )

    /** The speaker header (initials on the speaker's colour, then the name) shows when showHeader. */
    class SpeakerInfo(val showHeader: Boolean, val name: String?, val initials: String, val color: Int)

    protected val phraseText = TextView(context)
    private var showingOriginal = false
    private var playing = false

    init {
        orientation = VERTICAL
        val pad = (8 * resources.displayMetrics.density).toInt()
        // The first row of the list gets no top gap.
        setPadding(pad, if (first) 0 else pad, pad, 0)
        phraseText.setPadding(2 * pad, pad, 2 * pad, pad)
        phraseText.textSize = 16f
        showText()
    }

    fun update(content: PhraseContent) {
        this.content = content
        showText()
    }

    /** Switches between the translation and the original text. */
    fun onClicked() {
        showingOriginal = !showingOriginal
        showText()
    }

    fun setPlaying(playing: Boolean) {
        this.playing = playing
        phraseText.setTypeface(null, if (playing) Typeface.BOLD else Typeface.NORMAL)
    }

    fun setPlayed(played: Boolean) {
        playing = false
        phraseText.setTypeface(null, Typeface.NORMAL)
        phraseText.alpha = if (played) 0.6f else 1f
    }

    private fun showText() {
        val language = if (showingOriginal) content.sourceLanguage else content.targetLanguage
        phraseText.text = if (showingOriginal) content.originalText else content.translatedText
        phraseText.textDirection = if (LanguageManager.isRtl(language)) TEXT_DIRECTION_RTL else TEXT_DIRECTION_LTR
        // Partial results are shown in italics until the final one arrives.
        phraseText.setTypeface(null, (if (playing) Typeface.BOLD else Typeface.NORMAL) or (if (content.isFinal) Typeface.NORMAL else Typeface.ITALIC))
    }
}
