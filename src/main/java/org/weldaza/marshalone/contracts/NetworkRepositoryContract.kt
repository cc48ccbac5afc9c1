/*
 * Declares the server operations a repository must provide: file and image upload, file download,
 * race state changes and loading final results. Each method is suspend, so it must be called from
 * a coroutine, and returns Unit, handing its outcome to the error or success lambda instead of a
 * return value.
 */
package org.weldaza.marshalone.contracts

import java.io.File
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.enums.RaceState

interface NetworkRepositoryContract {
    suspend fun uploadFileToServer   (objectType: MiscObjectType,
                                      localFileContent: String,
                                      error: (Exception) -> Unit,
                                      success: (String) -> Unit)
    suspend fun downloadFileFromServer(serverFilePath: String,
                                       localFileName: String,
                                       error: (Exception) -> Unit,
                                       success:(File) -> Unit)
    /**
     * Unlike the other methods, the error callback here receives two strings alongside the
     * exception.
     */
    suspend fun uploadImageToServer(objectType: MiscObjectType, 
                                    localFileContent: String, 
                                    error: (String, String, Exception) -> Unit,
                                    success: (String) -> Unit)
    suspend fun manageRaceState(rUid: String, 
                                action: RaceState, 
                                error: (Exception) -> Unit, 
                                success: () -> Unit)
    /**
     * The success callback receives an ArrayList of the same element type as the registrationList
     * passed in.
     */
    suspend fun loadFinalResultsFromServer(rUid: String,
                                           registrationList: ArrayList<RegistrationListElement>,
                                           error: (Exception) -> Unit,
                                           success: (ArrayList<RegistrationListElement>) -> Unit)
}
