/*
 * Wraps handleAttachments of an AuxiliaryTrackViewModel as a callback taking an Attachment list.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import kotlin.jvm.internal.FunctionReferenceImpl

import org.weldaza.marshalone.objects.misc.Attachment

internal class AttachmentsReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, AuxiliaryTrackViewModel::class.java, "handleAttachments", "handleAttachments(Ljava/util/List;)V", 0),
    (List<Attachment>) -> Any? {
    /**
     * Casts the stored receiver and passes the list on unchanged; a receiver of another type
     * throws ClassCastException.
     */
    override operator fun invoke(p0: List<Attachment>) {
        (receiver as AuxiliaryTrackViewModel).handleAttachments(p0)
    }
}
