/*
 * Three roles: SPECTATOR, OWNER and MAIN_ORG.
 */
package org.weldaza.marshalone.objects.enums

enum class Role {
    SPECTATOR,
    OWNER,
    MAIN_ORG
}
