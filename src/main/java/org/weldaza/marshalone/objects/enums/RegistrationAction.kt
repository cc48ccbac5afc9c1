/*
 * What a registration screen is opened for: viewing, a new user, adding to a race or crew, or
 * importing.
 */
package org.weldaza.marshalone.objects.enums

enum class RegistrationAction {
    VIEW,
    REGISTER_NEW_USER,
    ADD_COMPETITOR_TO_RACE,
    ADD_CREW_MEMBER,
    IMPORT_FROM_FILE
}
