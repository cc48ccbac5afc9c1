/*
 * A title with optional info and id, both defaulting to empty strings.
 */
package org.weldaza.marshalone.objects.data_objects

data class TwoLinesListItem @JvmOverloads constructor(val title: String, val info: String = "", val id: String = "")
