/*
 * Imports race registrations from a comma-separated text stream and checks each row against the
 * database before it is added. initModel stores the race uid and loads its profile, and the row
 * checks use that uid, so it should run before parsing. parseImportedData turns each line into a
 * row, checks it in setImportState, and appends the rows to an in-memory list on the main thread.
 * The delete and re-check methods work on that same list. Results reach the screen as states
 * posted to loadState.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.contracts.ImportRegistrationsContract
import org.weldaza.marshalone.objects.data_objects.ImportedRegistration
import org.weldaza.marshalone.objects.data_objects.RaceProfile
import org.weldaza.marshalone.objects.state_models.ImportRegistrationsLoadState
import org.weldaza.utils.resources.ResourcesProviderContract

class ImportRegistrationsViewModel(
    private val db: DatabaseRepositoryContract,
    private val res: ResourcesProviderContract
) : ImportRegistrationsContract.ViewModel() {
    private var mIsChecking = false
    private var mrUid = ""
    private var mRaceProfile: RaceProfile? = null
    /**
     * Rows currently shown for import. Parsing appends to this list and markImported searches it,
     * both on the main dispatcher.
     */
    private val mImportedRegistrations: ArrayList<ImportedRegistration> = arrayListOf()
    override val loadState = MutableLiveData<ImportRegistrationsLoadState>()

    override val rUid
        get() = mrUid
    override val raceProfile
        get() = mRaceProfile

    override var isChecking: Boolean
        get() = mIsChecking
        set(value) {
            mIsChecking = value
        }

    override fun importRegistrations() {
        // Passes the live list rather than a copy, so later deletions also change what the
        // receiver holds.
        loadState.postValue(ImportRegistrationsLoadState.StartImport(mImportedRegistrations))
    }

    override fun initModel(rUid: String) {
        mrUid = rUid
        viewModelScope.launch(Dispatchers.IO) {
            // A failure posts Error. On success the profile is stored before the success state is
            // posted.
            db.raceProfile(rUid,
                { loadState.postValue(ImportRegistrationsLoadState.Error(it)) }) {
                mRaceProfile = it
                loadState.postValue(ImportRegistrationsLoadState.LoadRaceProfileSuccess(it))
            }
        }
    }

    override fun parseImportedData(input: InputStream) {
        viewModelScope.launch(Dispatchers.IO) {
            val reader = BufferedReader(InputStreamReader(input))
            val importedData = arrayListOf<ImportedRegistration>()
            reader.use {
                var line = reader.readLine()
                while (line != null) {
                    // Columns are positional, and a missing trailing column becomes an empty
                    // string. For example, the line "Smith, 555" gives surname "Smith" and phone
                    // "555", with every other field empty.
                    val strData = line.split(",")
                    val phone = if (strData.size > 1) strData[1].trim() else ""
                    val homeStation = if (strData.size > 8) strData[8].trim() else ""
                    val importedElement = ImportedRegistration(
                        surname = if (strData.size > 0) strData[0].trim() else "",
                        phone = phone,
                        group = if (strData.size > 2) strData[2].trim() else "",
                        className = if (strData.size > 3) strData[3].trim() else "",
                        name = if (strData.size > 4) strData[4].trim() else "",
                        rank = if (strData.size > 5) strData[5].trim() else "",
                        birthYear = if (strData.size > 6) strData[6].trim() else "",
                        team = if (strData.size > 7) strData[7].trim() else "",
                        homeStation = homeStation,
                        email = if (strData.size > 9) strData[9].trim() else "",
                        birthDate = if (strData.size > 10) strData[10].trim() else "",
                    )
                    // Each row is fully checked by the suspending lookups before the next line is
                    // read, so rows stay in file order.
                    importedData.add(setImportState(importedElement))
                    line = reader.readLine()
                }
            }
            // The shared list is only touched on the main thread. The posted state carries the
            // local list of just this file's rows.
            withContext(Dispatchers.Main) { mImportedRegistrations.addAll(importedData) }
            loadState.postValue(ImportRegistrationsLoadState.LoadRegistrationsFromFileSuccess(
                importedData
            ))
        }
    }

    private suspend fun setImportState(importedElement: ImportedRegistration)
            : ImportedRegistration {
        // Clears any earlier state so a re-check from markImported starts from an empty message.
        setStateMessage(importedElement, "")
        if (importedElement.phone != "") {
            db.competitorsByPhone(
                importedElement.phone,
                { setStateMessage(importedElement, it.localizedMessage ?: it.toString()) }) {
                // When several competitors share the phone, the first one returned is used.
                if (it.size > 0) importedElement.cUid = it[0].cUid
            }
        } else {
            setStateMessage(importedElement, res.getString(R.string.empty_phone))
        }
        // The race check runs only when the row has a competitor uid, which normally comes from
        // the phone lookup.
        if (importedElement.cUid != "") {
            db.isCompetitorInRace(
                rUid, importedElement.cUid,
                { setStateMessage(importedElement, it.localizedMessage ?: it.toString()) }) {
                // A non-empty result means the competitor is already registered, and that value is
                // put into the message.
                if (it != "") setStateMessage(
                    importedElement,
                    res.getString(R.string.already_in_race, it)
                )
            }
        }
        if (importedElement.className != "") {
            db.findClassProfileByName(
                rUid, importedElement.className,
                { setStateMessage(importedElement, it.localizedMessage ?: it.toString()) }) {
                importedElement.clUid = it.clUid
            }
        } else {
            setStateMessage(importedElement, res.getString(R.string.msg_no_class_name))
        }
        return importedElement
    }

    private fun setStateMessage(importedElement: ImportedRegistration, message: String) {
        // Messages pile up separated by newlines, and an empty message resets the state. For
        // example, state "A" plus message "B" gives "A\nB", while state "A" plus "" gives "".
        importedElement.importState = if (importedElement.importState != "" && message != "") {
            "${importedElement.importState}\n$message"
        } else {
            message
        }
    }

    override fun deleteImportedRegistrations(registrations: ArrayList<ImportedRegistration>) {
        // Removes every held row equal to any of the given rows, then reports the given rows as
        // deleted.
        mImportedRegistrations.removeAll(registrations.toSet())
        loadState.postValue(
            ImportRegistrationsLoadState.DeleteRegistrationsSuccess(
                registrations
            )
        )
    }

    override fun deleteAlreadyRegistered() {
        val registrations = arrayListOf<ImportedRegistration>()
        mImportedRegistrations.forEach {
            // Matches the fixed start of the "already in race" message
            if (it.importState.startsWith(res.getString(R.string.already_in_race).substring(0, 30)))
                registrations.add(it)
        }
        // Nothing is posted when no row matches.
        if (registrations.size > 0) deleteImportedRegistrations(registrations)
    }

    override fun markImported(phone: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Finds the first held row with this phone.
            val registration = withContext(Dispatchers.Main) {
                mImportedRegistrations.find { it.phone == phone }
            }
            registration?.let {
                // Re-runs all checks on that same row object, updating it in place, and posts it
                // as changed.
                loadState.postValue(
                    ImportRegistrationsLoadState.ChangedRegistration(
                        setImportState(it)
                    )
                )
            }
        }
    }
}
