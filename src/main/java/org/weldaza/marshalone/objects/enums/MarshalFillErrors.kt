/*
 * One form error: a marshal's number was left empty.
 */
package org.weldaza.marshalone.objects.enums

enum class MarshalFillErrors {
    NUMBER_IS_OBLIGATORY
}
