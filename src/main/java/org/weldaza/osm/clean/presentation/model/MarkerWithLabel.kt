/*
 * Places a map marker at a user's GPS latitude and longitude, sends taps to the supplied listener,
 * and draws the user's number in bold 40 px text above the icon.
 */
package org.weldaza.osm.clean.presentation.model

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.weldaza.osm.clean.domain.models.User

class MarkerWithLabel(
    mapView: MapView,
    val user: User,
    listener: Marker.OnMarkerClickListener
) : Marker(mapView) {

    private val paint: Paint

    init {
        paint = Paint().apply {
            color = color
            textSize = 40f
            isAntiAlias = true
            textAlign = Paint.Align.LEFT
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        position = GeoPoint(user.GPS.lat, user.GPS.lon)
        setOnMarkerClickListener(listener)
    }

    override fun drawAt(canvas: Canvas, pX: Int, pY: Int, pOrientation: Float) {
        super.drawAt(canvas, pX, pY, pOrientation)
        // Only a two-character number gets the 25 px shift. Every other length, a single character
        // included, is shifted 35 px, so "7" starts 35 px left of pX.
        val valX = if (user.number.length == 2) 25 else 35
        canvas.drawText(user.number, (pX - valX).toFloat(), (pY - 60).toFloat(), paint)
    }
}
