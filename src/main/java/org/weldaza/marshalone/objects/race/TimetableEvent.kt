/*
 * Holds one timetable entry with a start time, an optional finish time, an action with its
 * description and an organizer-only flag, and copies single entries or whole timetables through a
 * Gson JSON round trip.
 */
package org.weldaza.marshalone.objects.race

import com.google.gson.Gson

data class TimetableEvent(
    val startTime: Long,
    val finishTime: Long? = null,
    val action: String,
    val actionDescription: String = "",
    val onlyForOrganizer: Boolean = false
) {
    /**
     * Serializing to JSON and parsing it back yields a new instance with equal field values, not
     * the same reference.
     */
    fun clone(): TimetableEvent = Gson().fromJson(Gson().toJson(this), TimetableEvent::class.java)

    companion object {
        fun cloneTimetable(timetable: ArrayList<TimetableEvent>): ArrayList<TimetableEvent> {
            val cloneTimetable = arrayListOf<TimetableEvent>()
            timetable.forEach {
                cloneTimetable.add(it.clone())
            }
            return cloneTimetable
        }
    }
}
