/*
 * Pairs a team-profile fill error type with an optional message.
 */
package org.weldaza.marshalone.objects.data_objects

import org.weldaza.marshalone.objects.enums.TeamProfileFillErrors

data class TeamProfileFillError(
    val errorType: TeamProfileFillErrors,
    val errorMessage: String = ""
)
