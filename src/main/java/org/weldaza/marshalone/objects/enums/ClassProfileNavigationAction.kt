/*
 * Navigation signals for viewing, editing and closing a class profile.
 */
package org.weldaza.marshalone.objects.enums

enum class ClassProfileNavigationAction {
    VIEW_CLASS_PROFILE,
    EDIT_CLASS_PROFILE,
    CLOSE_REQUEST,
    CLOSE_CLASS_PROFILE_EDIT,
    CLOSE_CLASS_PROFILE
}
