/*
 * Wraps handleErrorAttachments of an AuxiliaryTrackViewModel receiver as an Exception callback,
 * keeping the method's name and signature as reference metadata.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import kotlin.jvm.internal.FunctionReferenceImpl

internal class AttachmentErrorReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, AuxiliaryTrackViewModel::class.java, "handleErrorAttachments", "handleErrorAttachments(Ljava/lang/Exception;)V", 0),
    (Exception) -> Any? {
    override operator fun invoke(p0: Exception) {
        (receiver as AuxiliaryTrackViewModel).handleErrorAttachments(p0)
    }
}
