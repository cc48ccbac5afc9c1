/*
 * Whether results are absent, preliminary or final.
 */
package org.weldaza.marshalone.objects.enums

enum class ResultsType {
    NONE,
    PRELIMINARY,
    FINAL
}
