/*
 * Tells which dialog button produced a CommonDialogEvent.
 */
package org.weldaza.osm.clean.presentation.view

enum class DialogButton {
    OK,
    CANCEL,
}
