/*
 * Reads a class profile's checkpoint text, collects the marshal numbers it names, removes every
 * marshal not named from the shared list, then hands that same mutated list to onSuccess.
 */
package org.weldaza.marshalone.repository

import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.data_objects.MarshalProfile

internal class FilterMarshalsByCheckpoints(
    private val marshals: ArrayList<MarshalProfile>,
    private val onSuccess: (list: ArrayList<MarshalProfile>) -> Unit
): (ClassProfile) -> Unit {

    override fun invoke(classProfile: ClassProfile) {
        val checkpoints = arrayListOf<String>()
        // Strip bracketed suffixes; an entry whose number part has "-" contributes both of its ends
        classProfile.checkpoints.split(", ").forEach { checkpointString ->
            val noBrackets = checkpointString.split("(")[0]
                .split("[")[0]
                .split("{")[0]
                .split("-")
            // An entry like "3-5(x)" yields "3" and "5", so marshals 3 and 5 are kept but not 4; a
            // plain "7" yields "7".
            if (noBrackets.size > 1) {
                checkpoints.add(noBrackets[0])
                checkpoints.add(noBrackets[1])
            }
            else checkpoints.add(noBrackets[0])
        }

        // Matching uses exact string equality with marshal.number.toString(), so a checkpoint with
        // stray spaces or leading zeros keeps nobody.
        marshals.removeAll { marshal ->
            !checkpoints.any { checkpoint ->
                checkpoint == marshal.number.toString()
            }
        }

        onSuccess(marshals)
    }

}
