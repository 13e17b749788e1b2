package com.welvonor.android.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.welvonor.android.R

/**
 * Microphone level meter: a bar whose length follows the last 16-bit amplitude given to setLevel
 * (0..32767). setLevel may be called from any thread. While paused the bar is empty and levels
 * are ignored.
 */
class MeterView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint().apply { color = context.getColor(R.color.prime) }
    @Volatile private var level = 0
    @Volatile private var paused = false

    fun setLevel(level: Int) {
        synchronized(this) {
            if (paused) return
            this.level = level.coerceIn(0, 32767)
        }
        postInvalidate()
    }

    fun pause() {
        synchronized(this) {
            paused = true
            level = 0
        }
        postInvalidate()
    }

    fun resume() {
        paused = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width * level / 32767f, height.toFloat(), paint)
    }
}
