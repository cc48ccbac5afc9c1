/*
 * Forwards any exception unchanged to the onError callback it was built with.
 */
package org.weldaza.marshalone.repository

internal class MarshalsByClassErrorForwarder(
    private val onError: (exception: Exception) -> Unit
): (Exception) -> Unit {

    override fun invoke(exception: Exception) { onError(exception) }

}
