/*
 * A map info window that shows a move entry and a delete entry, each running the callback it was
 * given. Opening the window attaches the two click listeners to the window's view, and closing it
 * removes them.
 */
package org.weldaza.osm.clean.presentation.view

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.infowindow.InfoWindow
import org.weldaza.marshalone.databinding.ItemAuxiliaryMarkerBinding

/**
 * Menu window of an auxiliary marker with a move and a delete entry.
 */
class AuxiliaryMarkerInfoView(
    layoutRes: Int,
    mapView: MapView,
    private val moveAction: () -> Unit,
    private val deleteAction: () -> Unit
) : InfoWindow(layoutRes, mapView) {

    /**
     * The inflated window view is bound again on every open, so the listeners are attached anew
     * each time the window shows.
     */
    override fun onOpen(item: Any?) {
        val binding = ItemAuxiliaryMarkerBinding.bind(mView)
        binding.tvAuxiliaryMarkerMove.setOnClickListener { moveAction() }
        binding.tvAuxiliaryMarkerDelete.setOnClickListener { deleteAction() }
    }

    /**
     * Removing the listeners stops a closed window from running either action.
     */
    override fun onClose() {
        val binding = ItemAuxiliaryMarkerBinding.bind(mView)
        binding.tvAuxiliaryMarkerMove.setOnClickListener(null)
        binding.tvAuxiliaryMarkerDelete.setOnClickListener(null)
    }
}
