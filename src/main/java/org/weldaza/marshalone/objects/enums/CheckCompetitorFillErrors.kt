/*
 * The checks a competitor's filled-in details can fail.
 */
package org.weldaza.marshalone.objects.enums

enum class CheckCompetitorFillErrors {
    PHONE_BUSY,
    WRONG_NAME,
    WRONG_PHONE,
    WRONG_EMAIL,
    WRONG_BIRTH_DATE,
    WRONG_CITY
}
