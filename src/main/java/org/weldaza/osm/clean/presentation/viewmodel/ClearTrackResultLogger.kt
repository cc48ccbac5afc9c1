/*
 * Logs the Boolean outcome of a track clear at debug level.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import android.util.Log

internal object ClearTrackResultLogger : (Boolean) -> Unit {
    override operator fun invoke(it: Boolean) {
        Log.d("LOG_TAG", "clearTrack: success $it")
    }
}
