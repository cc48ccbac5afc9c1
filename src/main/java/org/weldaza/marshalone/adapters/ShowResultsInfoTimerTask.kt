/*
 * Timer task that sends the holder's current adapter position to the fragment's onItemTimer.
 */
package org.weldaza.marshalone.adapters

import java.util.TimerTask

class ShowResultsInfoTimerTask(
    private val adapter: RegistrationListAdapter,
    private val holder: RegistrationListAdapter.RegistrationViewHolder
): TimerTask() {
    override fun run() {
        adapter.fragment.onItemTimer(holder.bindingAdapterPosition)
    }
}
