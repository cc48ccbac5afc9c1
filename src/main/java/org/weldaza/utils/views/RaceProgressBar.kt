/*
 * Draws a horizontal bar split into laps times marshals equal segments. Each segment is colored by
 * its SegmentState, and the bar has lap dividers and an optional triangular marker. Colors, stroke
 * width and counts come from styled attributes in init and can be changed through properties. Only
 * the states setter redraws the view. onDraw draws segments left to right, fills any remainder in
 * the default color, then adds the marker and the lap dividers.
 */
package org.weldaza.utils.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import org.weldaza.marshalone.R
import org.weldaza.utils.views.RaceProgressBar.SegmentState.*

class RaceProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?=null,
    defStyleAttr: Int = R.attr.raceProgressBarStyle
) : View(context, attrs, defStyleAttr) {

    private val defaultPaint = Paint().apply { style = Paint.Style.FILL }
    private val lapPaint = Paint().apply { style = Paint.Style.FILL }
    // DEFAULT reuses defaultPaint, so defaultColor also colors DEFAULT segments.
    private val segmentPaints = mapOf(
        DEFAULT to defaultPaint,
        PASSED to Paint().apply { style = Paint.Style.FILL },
        MISSED to Paint().apply { style = Paint.Style.FILL },
        JOKER to Paint().apply { style = Paint.Style.FILL },
        TIMEBAR to Paint().apply { style = Paint.Style.FILL },
        OPTIONAL to Paint().apply { style = Paint.Style.FILL },
    )

    /**
     * Индекс последнего маршала; при значении больше 0 над ним рисуется указатель
     */
    var lastMarshalIndex = 0

    var laps = 1
        set(value) {
            // Values below 1 become 1, which keeps the segment count in onDraw positive.
            field = if (value >= 1) value else 1
        }

    var marshals = 1
        set(value) {
            field = if (value >= 1) value else 1
        }
    // The list may be shorter than laps times marshals; the uncovered part is drawn in the default
    // color.
    var states = listOf<SegmentState>()
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Ширина линии применяется ко всем сегментам, разделители кругов вдвое тоньше.
     */
    var strokeWidth = resources.getDimension(R.dimen.small_margin)
        set(width) {
            for (entry in segmentPaints) entry.value.strokeWidth = width
            lapPaint.strokeWidth = width / 2
            field = width
        }

    var defaultColor
        get() = defaultPaint.color
        set(color) {
            defaultPaint.color = color
            lapPaint.color = color
        }

    var passedColor
        set(color) {
            getPaint(PASSED).color = color
        }
        get() = getPaint(PASSED).color

    var missedColor
        get() = getPaint(MISSED).color
        set(color) {
            getPaint(MISSED).color = color
        }

    var jokerColor
        get() = getPaint(JOKER).color
        set(color) {
            getPaint(JOKER).color = color
        }

    var timebarColor
        get() = getPaint(TIMEBAR).color
        set(color) {
            getPaint(TIMEBAR).color = color
        }

    var optionalColor
        get() = getPaint(OPTIONAL).color
        set(color) {
            getPaint(OPTIONAL).color = color
        }

    init {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.RaceProgressBar,
            0,
            0
        )
        // The property initializer does not run the setter, so this assignment is what pushes the
        // width into the paints.
        this.strokeWidth = a.getDimension(
            R.styleable.RaceProgressBar_strokeWidth,
            a.resources.getDimension(R.dimen.small_margin)
        )
        this.laps = a.getInt(R.styleable.RaceProgressBar_laps, 1)
        this.marshals = a.getInt(R.styleable.RaceProgressBar_marshals, 1)
        this.defaultColor = a.getColor(
            R.styleable.RaceProgressBar_defaultColor,
            ContextCompat.getColor(context, R.color.gray)
        )
        this.passedColor = a.getColor(
            R.styleable.RaceProgressBar_passedColor,
            ContextCompat.getColor(context, R.color.green)
        )
        this.missedColor = a.getColor(
            R.styleable.RaceProgressBar_missedColor,
            ContextCompat.getColor(context, R.color.red)
        )
        this.jokerColor = a.getColor(
            R.styleable.RaceProgressBar_jokerColor,
            ContextCompat.getColor(context, R.color.cyan)
        )
        this.timebarColor = a.getColor(
            R.styleable.RaceProgressBar_timebarColor,
            ContextCompat.getColor(context, R.color.violet)
        )
        this.optionalColor = a.getColor(
            R.styleable.RaceProgressBar_optionalColor,
            ContextCompat.getColor(context, R.color.yellow)
        )
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // These pixel sizes apply when the spec leaves the size open; EXACTLY specs override them
        // and AT_MOST caps them.
        val desiredWidth = 84
        val desiredHeight = 12
        val widthSize = resolveSizeAndState(desiredWidth, widthMeasureSpec, 0)
        val heightSize = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0)
        setMeasuredDimension(widthSize, heightSize)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = height - strokeWidth
        // Each segment ends with a short vertical tick from one pixel above the line down to the
        // bottom edge.
        val yStroke = height - strokeWidth - 1
        val segs = laps * marshals
        val xGrid = width.toFloat() / segs
        var x = 0F
        states.forEachIndexed { i, segment ->
            val nextX = if (i + 1 == segs) width.toFloat() else x + xGrid

            canvas.drawLine(x, y, nextX, y, getPaint(segment))

            canvas.drawLine(
                nextX,
                yStroke,
                nextX,
                height.toFloat(),
                getPaint(segment)
            )
            x += xGrid
        }
        // Незаполненный остаток полосы рисуется цветом по умолчанию
        if (width - x > 0.1F) {
            canvas.drawLine(x, y, width.toFloat(), y, defaultPaint)
        }
        drawCurrentPosition(canvas, segs)
        drawRounds(canvas)
    }

    private fun getPaint(state: SegmentState): Paint =
        segmentPaints[state] ?: throw NullPointerException("Segment paint is null")

    private fun drawRounds(canvas: Canvas) {
        // Dividers start two stroke widths plus one pixel above the bottom, so they stand taller
        // than segment ticks.
        val y = height - strokeWidth * 2 - 1
        val xGrid = width.toFloat() / laps
        // With 3 laps, dividers sit at one and two thirds of the width; none is drawn at the
        // edges, and a single lap draws none.
        for (i in 1 until laps) {
            val x = i * xGrid
            canvas.drawLine(
                x,
                y,
                x,
                height.toFloat(),
                lapPaint
            )
        }
    }

    private fun drawCurrentPosition(canvas: Canvas, segs: Int) {
        if (lastMarshalIndex <= 0) return
        // The marker sits at the right end of segment lastMarshalIndex. For example, width 120, 12
        // segments and index 2 give x = 30.
        val x = width.toFloat() / segs * (lastMarshalIndex + 1)
        val t = Path()
        t.moveTo(x - strokeWidth, 0F)
        t.lineTo(x + strokeWidth, 0F)
        t.lineTo(x, height - strokeWidth)
        t.close()
        // The triangle points down from the top edge to the line and is colored by its segment's
        // state, so states must hold an entry at lastMarshalIndex.
        canvas.drawPath(t, getPaint(states[lastMarshalIndex]))
    }

    enum class SegmentState {
        DEFAULT,
        PASSED,
        MISSED,
        JOKER,
        TIMEBAR,
        OPTIONAL
    }
}
