/*
 * Navigation signals for selecting, viewing, editing and closing a team profile.
 */
package org.weldaza.marshalone.objects.enums

enum class TeamProfileNavigationAction {
    SELECT_TEAM,
    VIEW_TEAM_PROFILE,
    EDIT_TEAM_PROFILE,
    CLOSE_REQUEST,
    CLOSE_TEAM_PROFILE_EDIT,
    CLOSE_TEAM_PROFILE
}
