/*
 * Stateless handler that only writes a failed track save's message to the debug log.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import android.util.Log

object SaveCurrentTrackErrorLogger : (Exception) -> Unit
{

    override fun invoke(error: Exception)
    {
        Log.d("LOG_TAG", "saveCurrentTrack: error ${error.message}")
    }

}
