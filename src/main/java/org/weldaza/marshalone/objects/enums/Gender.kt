/*
 * Each gender pairs an integer value from 0 to 2 with the string resource used to display it.
 */
package org.weldaza.marshalone.objects.enums

import org.weldaza.marshalone.R

enum class Gender(val value: Int, val stringResourceId: Int) {
    UNDEFINED(0, R.string.gender_undefined),
    MALE(1, R.string.gender_male),
    FEMALE(2, R.string.gender_female)
}
