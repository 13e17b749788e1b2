package views

import android.content.Context
import android.view.Gravity
import com.welvonor.android.R

/** The presenter's own phrase row: the phrase bubble at the end side, without a header. */
class SelfPhraseView(context: Context, content: SpeakerView.PhraseContent, first: Boolean) : SpeakerView(context, content, first) {

    init {
        gravity = Gravity.END
        phraseText.setBackgroundResource(R.drawable.bubble_right_leading)
        addView(phraseText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
