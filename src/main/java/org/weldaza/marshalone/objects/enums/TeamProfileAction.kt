/*
 * Mode for opening a team profile: create a new team, select one, or view one.
 */
package org.weldaza.marshalone.objects.enums

enum class TeamProfileAction {
    CREATE_NEW,
    SELECT,
    VIEW
}
