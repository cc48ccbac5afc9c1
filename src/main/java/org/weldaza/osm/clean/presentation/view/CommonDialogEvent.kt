/*
 * Carries a dialog's outcome: the selected users, the button pressed and the caller's tag.
 */
package org.weldaza.osm.clean.presentation.view

import org.weldaza.osm.clean.domain.models.User

class CommonDialogEvent(
    val result: List<User>,
    val button: DialogButton,
    val tag: String?,
)
