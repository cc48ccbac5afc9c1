/*
 * Reports a sent tracker command in a dialog that gives how many trackers were selected, then
 * leaves checking mode on the fragment. Both steps run on the UI thread, in that order.
 */
package org.weldaza.marshalone.fragments

import org.weldaza.marshalone.R
import org.weldaza.marshalone.objects.data_objects.Tracker

internal class SendTrackerCommandSuccessAction(
    private val fragment: RegistrationListFragment,
    private val selectedTrackers: ArrayList<Tracker>
) : () -> Unit {
    override fun invoke() {
        fragment.requireActivity().runOnUiThread {
            fragment.mDialog.showBox(
                "",
                fragment.getString(
                    R.string.msg_command_successfully_sent_to_trackers,
                    selectedTrackers.size.toString()
                )
            )
            fragment.cancelCheckingMode()
        }

    }
}
