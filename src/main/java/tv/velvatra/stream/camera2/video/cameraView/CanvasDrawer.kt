/*
 * Defines how to draw a marker at a point on a canvas. initPaints supplies the paints that callers
 * pass back into draw. The default implementation strokes a white anti-aliased circle of radius
 * 150 around the point.
 */
package tv.velvatra.stream.camera2.video.cameraView

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point

interface CanvasDrawer {
    fun initPaints(): Array<Paint>?
    fun draw(canvas: Canvas, point: Point, paints: Array<Paint>?)

    class DefaultCanvasDrawer : CanvasDrawer {
        override fun initPaints(): Array<Paint> {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2f
            paint.color = Color.WHITE
            return arrayOf(paint)
        }

        override fun draw(
            canvas: Canvas,
            point: Point,
            paints: Array<Paint>?
        ) {
            // A null or empty paints array makes draw do nothing. Only the first paint is used.
            if (paints != null && paints.isNotEmpty()) {
                canvas.drawCircle(
                    point.x.toFloat(),
                    point.y.toFloat(),
                    150f,
                    paints[0]
                )
            }
        }
    }
}
