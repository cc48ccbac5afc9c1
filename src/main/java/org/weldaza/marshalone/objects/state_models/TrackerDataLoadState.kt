/*
 * Sealed set of results for tracker-data work: initialisation, saving a point, fetching
 * registrations, receiving data, and failure, each carrying only the payload its case needs.
 */
package org.weldaza.marshalone.objects.state_models

import android.text.SpannableStringBuilder
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement

sealed class TrackerDataLoadState {

    object InitSuccess : TrackerDataLoadState()

    object SavePointToDbSuccess : TrackerDataLoadState()

    data class RegistrationsByTrackerSuccess(val registrations: ArrayList<RegistrationListElement>) : TrackerDataLoadState()

    /**
     * Received data comes as styled text paired with a string for the next request.
     */
    data class DataReceiveSuccess(val spanText: SpannableStringBuilder,
                                  val nextRequest: String) : TrackerDataLoadState()

    data class Error(val error: Throwable) : TrackerDataLoadState()
}
