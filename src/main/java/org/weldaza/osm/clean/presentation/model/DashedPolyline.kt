/*
 * Draws a polyline as a 12 px dashed line in the given colour.
 */
package org.weldaza.osm.clean.presentation.model

import android.graphics.DashPathEffect
import android.graphics.Paint
import org.osmdroid.views.overlay.Polyline

class DashedPolyline(color: Int) : Polyline() {

    init {
        outlinePaint.color = color
        outlinePaint.strokeWidth = 12f
        outlinePaint.strokeCap = Paint.Cap.ROUND
        // The pattern is 10 px on, 20 px off, starting at phase 0. Round caps add 6 px at each end
        // of a dash, so each visible dash is about 22 px long with gaps of about 8 px.
        outlinePaint.pathEffect = DashPathEffect(floatArrayOf(10f, 20f), 0f)
    }
}
