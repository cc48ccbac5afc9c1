/*
 * Reasons a team form is rejected: an empty name or one already taken.
 */
package org.weldaza.marshalone.objects.enums

enum class TeamProfileFillErrors {
    EMPTY_NAME,
    NAME_ALREADY_EXISTS
}
