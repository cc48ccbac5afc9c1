/*
 * Registration list filters: none, free text, or fixed conditions on trackers, payment,
 * confirmation, tech check, tags, registration date, birthday and race outcome.
 */
package org.weldaza.marshalone.objects.enums

enum class RegistrationListFilterMode {
    NONE,
    STRING,
    UNRETURNED_TRACKERS,
    DISCHARGED_TRACKERS,
    UNPAID,
    UNCONFIRMED,
    NO_TECH_CHECK,
    NO_NFC_TAG,
    NO_RFID_TAG,
    NO_TRACKER,
    REGISTERED_TODAY,
    REGISTERED_LAST_TWO_DAYS,
    REGISTERED_LAST_WEEK,
    BIRTHDAY_TODAY,
    NOT_STARTED,
    NOT_FINISHED,
    WITH_DNF,
    WITH_PENALTY
}
