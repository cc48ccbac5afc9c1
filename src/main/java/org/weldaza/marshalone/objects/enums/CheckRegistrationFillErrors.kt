/*
 * Reasons a registration fails its checks, from an unsaved competitor to a busy number, tag or
 * tracker.
 */
package org.weldaza.marshalone.objects.enums

enum class CheckRegistrationFillErrors {
    COMPETITOR_NOT_SAVED,
    CLASS_NOT_SELECTED,
    NUMBER_OUT_OF_RANGE,
    NUMBER_BUSY,
    NFC_BUSY,
    RFID_BUSY,
    TRACKER_BUSY,
    CLSENSOR_BUSY,
    WRONG_GENDER,
    WRONG_AGE
}
