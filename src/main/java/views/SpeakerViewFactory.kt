/*
 * Builds a peer's phrase row on top of SpeakerView: an optional header with the speaker's initials
 * in a tinted circle and the name in the same colour, then the left-side bubble holding the phrase
 * text.
 */
package views

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.welvonor.android.R

/** A peer's phrase row: the speaker header (when info.showHeader), then the phrase bubble. */
class SpeakerViewFactory(context: Context, info: SpeakerView.SpeakerInfo, content: SpeakerView.PhraseContent, first: Boolean) :
    SpeakerView(context, content, first) {

    init {
        if (info.showHeader) {
            // The circle's side is 32dp in pixels, e.g. 96 px at density 3.0; the name gets a
            // quarter of it, 24 px, as start padding.
            val size = (32 * resources.displayMetrics.density).toInt()
            val header = LinearLayout(context)
            header.gravity = Gravity.CENTER_VERTICAL
            val initials = TextView(context)
            initials.text = info.initials
            initials.gravity = Gravity.CENTER
            initials.setTextColor(Color.WHITE)
            initials.setBackgroundResource(R.drawable.initials_circle)
            // mutate first so the tint applies to this row's drawable only and not to others
            // loaded from the same resource.
            initials.background.mutate().setTint(info.color)
            header.addView(initials, LayoutParams(size, size))
            val name = TextView(context)
            name.text = info.name
            name.setTextColor(info.color)
            name.setPadding(size / 4, 0, 0, 0)
            header.addView(name)
            addView(header)
        }
        phraseText.setBackgroundResource(R.drawable.bubble_left_leading)
        addView(phraseText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
