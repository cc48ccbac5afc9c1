/*
 * Map marker for one auxiliary point: the icon is chosen from info.markerType, and taps, finished
 * drags and deletions are passed to the three callbacks as the shared info object. A long press on
 * the marker opens a popup with two actions: start moving it, or remove it from the map and report
 * the deletion. isDragProcess is set by the drag listener and read by onLongPress, so no popup
 * opens while a drag is running. Marshal markers also draw their marshal number above the icon.
 */
package org.weldaza.osm.clean.presentation.model

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.Log
import android.view.MotionEvent
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.weldaza.marshalone.R
import org.weldaza.osm.clean.domain.models.AuxiliaryMarkerInfo
import org.weldaza.osm.clean.presentation.view.AuxiliaryMarkerInfoView

class AuxiliaryMarker(
    mapView: MapView,
    var info: AuxiliaryMarkerInfo,
    val auxPosition: GeoPoint = GeoPoint(0.0, 0.0),
    private val clickListener: (AuxiliaryMarkerInfo) -> Unit,
    private val moveListener: (GeoPoint, AuxiliaryMarkerInfo) -> Unit,
    private val deleteListener: (AuxiliaryMarkerInfo) -> Unit
) : Marker(mapView) {

    /**
     * True from onMarkerDragStart until onMarkerDragEnd.
     */
    private var isDragProcess = false
    private val paint: Paint

    init {
        position = auxPosition
        setOnMarkerDragListener(object : Marker.OnMarkerDragListener {
            override fun onMarkerDrag(marker: Marker?) {
                Log.d("LOG_TAG", "onMarkerDrag: ")
            }

            override fun onMarkerDragEnd(marker: Marker?) {
                Log.d("LOG_TAG", "onMarkerDragEnd: marker = $marker")
                isDragProcess = false
                // The new coordinates are written into the shared info before moveListener runs. A
                // null marker leaves 0.0 in both fields and returns without calling the listener.
                info.latitude = marker?.position?.latitude ?: 0.0
                info.longitude = marker?.position?.longitude ?: 0.0
                moveListener.invoke(marker?.position ?: return, info)
            }

            override fun onMarkerDragStart(marker: Marker?) {
                isDragProcess = true
            }
        })
        setOnMarkerClickListener { _, _ ->
            clickListener.invoke(info)
            // Returning true marks the tap as handled.
            true
        }
        markerTypeDetector(mapView)
        paint = Paint().apply {
            color = color
            textSize = 40f
            isAntiAlias = true
            textAlign = Paint.Align.LEFT
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
    }

    /**
     * Each hit builds a fresh popup. The move action passes the original long press to the base
     * Marker, which starts dragging when the marker is draggable. A long press that misses closes
     * the popup, and the method returns true only on a hit, so misses stay unconsumed.
     */
    override fun onLongPress(event: MotionEvent?, mapView: MapView?): Boolean {
        val touched = hitTest(event, mapView)
        if (touched) {
            if (mapView != null && !isDragProcess) {
                infoWindow = AuxiliaryMarkerInfoView(
                    R.layout.item_auxiliary_marker,
                    mapView,
                    {
                        Log.d("LOG_TAG", "onLongPress: move listener")
                        super.onLongPress(event, mapView)
                        mInfoWindow.close()
                    },
                    {
                        remove(mapView)
                        deleteListener.invoke(info)
                        mInfoWindow.close()
                    }
                )
                showInfoWindow()
            }
        } else {
            mInfoWindow.close()
        }

        return touched
    }

    /**
     * mutate() gives this icon its own drawable state, so later changes to it do not reach other
     * users of the same resource.
     */
    private fun markerTypeDetector(mapView: MapView) {
        val markerType = info.markerType
        val drawable = when (markerType) {
            AuxiliaryMarkerType.SPECTATOR_POSITION -> mapView.context.resources.getDrawable(R.drawable.ic_spectator)
                .mutate()
            AuxiliaryMarkerType.MEDIA_POSITION -> mapView.context.resources.getDrawable(R.drawable.ic_media_point)
                .mutate()
            AuxiliaryMarkerType.MARSHAL_POSITION -> mapView.context.resources.getDrawable(R.drawable.ic_place)
                .mutate()
        }
        icon = drawable
        mapView.invalidate()
    }

    /**
     * The number is drawn with left alignment, shifted left by its length to sit near the centre
     * and raised 60 px above the anchor. For example, 7 starts 15 px left of pX, 42 starts 25 px
     * left, and 123 or longer starts 35 px left.
     */
    override fun drawAt(canvas: Canvas, pX: Int, pY: Int, pOrientation: Float) {
        super.drawAt(canvas, pX, pY, pOrientation)
        if (info.markerType == AuxiliaryMarkerType.MARSHAL_POSITION) {
            val valX = when (info.marshalNumber.toString().length) {
                1 -> 15
                2 -> 25
                else -> 35
            }
            canvas.drawText(
                info.marshalNumber.toString(),
                (pX - valX).toFloat(),
                (pY - 60).toFloat(),
                paint
            )
        }
    }
}
