/*
 * The view replaces normal EditText drawing: onDraw never calls super, and the cursor and
 * background are off. It draws PIN_LENGTH outlined boxes in the current text colour and puts the
 * text in them one character per box. The length filter caps the text at PIN_LENGTH. Because the
 * selection is forced to the end, deleting also works from the end.
 */
package tv.velvatra.lib.ui.customViews.pinViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A code field of PIN_LENGTH characters, drawn one character to a box. Typing always goes on at
 * the end of the code.
 */
class PinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val charPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val box = RectF()

    init {
        // Longer typing or pastes are cut to 5 characters.
        filters = arrayOf(InputFilter.LengthFilter(PIN_LENGTH))
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        isCursorVisible = false
        background = null
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val end = text?.length ?: 0
        // Any other caret or range is moved to the end. setSelection re-enters this method, which
        // then reaches super.
        if (selStart != end || selEnd != end) setSelection(end) else super.onSelectionChanged(selStart, selEnd)
    }

    override fun onDraw(canvas: Canvas) {
        val gap = 8 * resources.displayMetrics.density
        // Equal boxes fill the width after padding and four gaps. At 416 px with no padding and
        // density 2, the gaps are 16 px, so (416 - 64) / 5 gives 70.4 px a box.
        val boxWidth = (width - paddingLeft - paddingRight - gap * (PIN_LENGTH - 1)) / PIN_LENGTH
        val code = text?.toString() ?: ""
        boxPaint.color = currentTextColor
        charPaint.color = currentTextColor
        charPaint.textSize = textSize
        charPaint.typeface = typeface
        for (i in 0 until PIN_LENGTH) {
            val left = paddingLeft + i * (boxWidth + gap)
            box.set(left, paddingTop.toFloat(), left + boxWidth, (height - paddingBottom).toFloat())
            canvas.drawRect(box, boxPaint)
            if (i < code.length) {
                // The box centre, moved down by half of descent plus ascent (ascent is negative),
                // centres the glyph vertically.
                val baseline = box.centerY() - (charPaint.descent() + charPaint.ascent()) / 2
                canvas.drawText(code, i, i + 1, box.centerX(), baseline, charPaint)
            }
        }
    }

    companion object {
        const val PIN_LENGTH = 5
    }
}
