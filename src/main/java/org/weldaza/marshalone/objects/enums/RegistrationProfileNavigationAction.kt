/*
 * Navigation signals for editing, saving and closing a registration or competitor profile, plus
 * adding an existing competitor.
 */
package org.weldaza.marshalone.objects.enums

enum class RegistrationProfileNavigationAction {
    EDIT_REGISTRATION,
    EDIT_COMPETITOR,
    REGISTRATION_SAVED,
    COMPETITOR_SAVED,
    CLOSE_REQUEST,
    ADD_EXISTING_COMPETITOR_TO_RACE,
    CLOSE_REGISTRATION,
    CLOSE_COMPETITOR
}
