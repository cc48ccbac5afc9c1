/*
 * Whether a class profile is opened to create a new class or to view one.
 */
package org.weldaza.marshalone.objects.enums

enum class ClassProfileAction {
    CREATE_NEW,
    VIEW
}
