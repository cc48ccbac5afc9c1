/*
 * Keys the registration list can be sorted by, from name to results.
 */
package org.weldaza.marshalone.objects.enums

enum class RegistrationSortBy {
    NAME,
    NUMBER,
    REGISTRATION_TIME,
    PAYED_AND_CONFIRMED,
    RESULTS
}
