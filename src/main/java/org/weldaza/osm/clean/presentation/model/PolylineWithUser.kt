/*
 * Draws a solid 12 px round-capped polyline in the user's colour and keeps the User it was built
 * for.
 */
package org.weldaza.osm.clean.presentation.model

import android.graphics.Paint
import org.osmdroid.views.overlay.Polyline
import org.weldaza.osm.clean.domain.models.User

class PolylineWithUser(
        val user: User
) : Polyline() {
    init {
        outlinePaint.color = user.color
        outlinePaint.strokeWidth = 12f
        outlinePaint.strokeCap = Paint.Cap.ROUND
    }
}
