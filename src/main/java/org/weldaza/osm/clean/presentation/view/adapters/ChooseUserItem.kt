/*
 * Pairs a user with a mutable selection flag for list rows.
 */
package org.weldaza.osm.clean.presentation.view.adapters

import org.weldaza.osm.clean.domain.models.User

data class ChooseUserItem(
    var checked: Boolean = false,
    val user: User
)
