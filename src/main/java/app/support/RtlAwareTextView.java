package app.support;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.B_2;

import app.language.LanguageManager;
import y3.m_2;

public final class RtlAwareTextView extends B_2 {
    private boolean textApplied;

    public RtlAwareTextView(Context context, String langCode) {
        super(context);
        m_2.f(context, "context");
        // Direction is only ever forced to RTL. Otherwise it stays as inherited.
        if (LanguageManager.Companion.isRightToLeft(langCode)) {
            this.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

    }

    public final void setTextOnce(String toBeSet, boolean toStop) {
        if (!this.textApplied) {
            if (toBeSet != null) {
                this.setText(toBeSet);
            }

            // Once a call passes toStop true, later calls are ignored. Null text still updates the
            // flag.
            this.textApplied = toStop;
        }

    }

}
