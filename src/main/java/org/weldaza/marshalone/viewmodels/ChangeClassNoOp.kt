/*
 * Singleton success callback that does nothing; ChangeClassWork passes it because that class
 * reloads the list itself after its loop.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.RegistrationProfile

internal object ChangeClassNoOp : ((RegistrationProfile) -> Unit) {
    override fun invoke(it: RegistrationProfile) {
    }
}
