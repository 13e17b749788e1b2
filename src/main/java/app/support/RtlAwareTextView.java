/*
 * Text view that switches its layout direction to right-to-left when LanguageManager reports the
 * given language code as RTL, and that can lock its text after a chosen setTextOnce() call.
 */
package app.support;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.language.LanguageManager;
import kotlin.jvm.internal.Intrinsics;

public final class RtlAwareTextView extends AppCompatTextView {
    private boolean textApplied;

    public RtlAwareTextView(Context context, String langCode) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        // The direction is decided only here, at construction. For a non-RTL code the view keeps
        // its default direction.
        if (LanguageManager.Companion.isRtl(langCode)) {
            this.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

    }

    /**
     * Text changes are accepted until a call passes toStop as true. For example, ("a", false),
     * then ("b", true), then ("c", true) leaves "b" showing. A null text is skipped, but its
     * toStop value still applies.
     */
    public final void setTextOnce(String toBeSet, boolean toStop) {
        if (!this.textApplied) {
            if (toBeSet != null) {
                this.setText(toBeSet);
            }

            this.textApplied = toStop;
        }

    }

}
