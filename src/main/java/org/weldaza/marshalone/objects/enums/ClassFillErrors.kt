/*
 * Reasons a class form is rejected, covering its name, number range, crew, age, checkpoints and
 * race time or laps.
 */
package org.weldaza.marshalone.objects.enums

enum class ClassFillErrors {
    EMPTY_NAME,
    NAME_ALREADY_EXISTS,
    EMPTY_FROM_NUMBER,
    EMPTY_TO_NUMBER,
    WRONG_NUMBERS_RANGE,
    INTERSECTS_NUMBERS_RANGE,
    WRONG_CREW_MEMBERS_RANGE,
    WRONG_AGE_RANGE,
    WRONG_CHECKPOINTS,
    AT_LEAST_RACE_TIME_OR_LAPS
}
