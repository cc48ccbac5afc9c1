/*
 * Implemented by the target fragment or the activity to receive the dialog's result events.
 */
package org.weldaza.osm.clean.presentation.view

interface CommonDialogListener {

    fun onCommonDialogEvent(event: CommonDialogEvent)
}
