/*
 * Pairs a MarshalFillErrors type with an optional message, empty by default.
 */
package org.weldaza.marshalone.objects.data_objects

import org.weldaza.marshalone.objects.enums.MarshalFillErrors

data class MarshalFillError(
    val errorType: MarshalFillErrors,
    val errorMessage: String = "",
)
