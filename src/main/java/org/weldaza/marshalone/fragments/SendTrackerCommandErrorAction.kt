/*
 * Shows a failed tracker command as a long toast of the exception text, posted to the UI thread so
 * that it can be invoked from any thread.
 */
package org.weldaza.marshalone.fragments

import android.widget.Toast

internal class SendTrackerCommandErrorAction(private val fragment: RegistrationListFragment) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        fragment.requireActivity().runOnUiThread {
            Toast.makeText(
                fragment.requireContext(),
                exception.toString(), Toast.LENGTH_LONG
            ).show()

        }
    }
}
