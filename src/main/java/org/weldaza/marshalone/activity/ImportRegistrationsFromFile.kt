/*
 * Lets an organizer pick a file, has the view model parse it into imported registrations, and then
 * imports them one at a time. The activity passes user actions (file pick, delete, import all,
 * long-press check mode) to the view model and redraws the screen for each
 * ImportRegistrationsLoadState it emits. Importing runs as a loop: StartImport opens the first row
 * whose importState is empty in RegistrationProfileActivity, a saved profile is marked imported by
 * its phone, and ChangedRegistration calls importRegistrations again to open the next row. The
 * view model outlives activity recreation, so an empty rUid is what marks the first creation.
 */
package org.weldaza.marshalone.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.adapters.ImportRegistrationsListAdapter
import org.weldaza.marshalone.contracts.ImportRegistrationsContract
import org.weldaza.marshalone.databinding.ActivityImportRegistrationsFromFileBinding
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.ImportedRegistration
import org.weldaza.marshalone.objects.state_models.ImportRegistrationsLoadState
import ru.zalrotix.dialog.MDialog

class ImportRegistrationsFromFile : AppCompatActivity(R.layout.activity_import_registrations_from_file), ImportRegistrationsListAdapter.Interface {

	private var _binding: ActivityImportRegistrationsFromFileBinding? = null
	/**
	 * Valid only between onCreate and onDestroy; reading it outside that window throws.
	 */
	private val binding get() = _binding!!

	private val viewModel: ImportRegistrationsContract.ViewModel by viewModel()

	private lateinit var mDialog: MDialog

	/**
	 * Runs only on RESULT_OK; the returned Intent's data is the chosen Uri, which may be null.
	 */
	private val pickFile = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
		if (result.resultCode == Activity.RESULT_OK) {
			result.data?.let { readDataFromFile(it.data) }
		}
	}

	/**
	 * Only a RESULT_OK carrying a competitorProfile extra reaches the view model; a cancel or a
	 * missing extra calls nothing, so the import loop does not move on.
	 */
	private val editRegistrationResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
		if (result.resultCode == Activity.RESULT_OK) {
			val data = result.data
			data?.getParcelableExtra<CompetitorProfile>("competitorProfile")?.let { competitorProfile ->
				viewModel.markImported(competitorProfile.phone)
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		_binding = ActivityImportRegistrationsFromFileBinding.inflate(layoutInflater)
		setContentView(binding.root)

		mDialog = MDialog.getInstance(supportFragmentManager)

		// After rotation the view model still holds its rUid, so initialisation and the file
		// chooser run only on the first creation.
		if (viewModel.rUid == "") {
			val rUid = intent.getStringExtra("rUID") ?: ""
			viewModel.initModel(rUid)
			pickFileToImport()
		}

		setSupportActionBar(binding.toolbar)

		supportActionBar?.apply {
			setDisplayHomeAsUpEnabled(true)
			setDisplayShowTitleEnabled(true)
		}

		binding.toolbar.setNavigationOnClickListener {
			onBackPressed()
		}

		// Falls back to the race id until LoadRaceProfileSuccess replaces it with the race name.
		binding.toolbar.title = viewModel.raceProfile?.name ?: viewModel.rUid
		binding.fabDeleteImportedData.setOnClickListener {
			val adapter = binding.importRecyclerView.adapter
			// Deletion is sent only when the list adapter exists and at least one row is checked.
			if (adapter is ImportRegistrationsListAdapter && adapter.checkedRegistrations.size > 0) {
				viewModel.deleteImportedRegistrations(adapter.checkedRegistrations)
			}
		}

		viewModel.loadState.observe(this) { state ->
			binding.loadingFrameLayout.visibility = View.GONE
			when (state) {
				is ImportRegistrationsLoadState.Error -> {
					Toast.makeText(this, state.error.localizedMessage ?: state.error.toString(), Toast.LENGTH_LONG).show()
				}

				is ImportRegistrationsLoadState.LoadRaceProfileSuccess -> {
					binding.toolbar.title = state.raceProfile.name
				}

				is ImportRegistrationsLoadState.LoadRegistrationsFromFileSuccess -> {
					renderImportedRegistrations(state.registrations)
				}

				is ImportRegistrationsLoadState.DeleteRegistrationsSuccess -> {
					(binding.importRecyclerView.adapter as? ImportRegistrationsListAdapter)?.deleteImportedRegistrations(state.registrations)
					clearChecked()
				}

				is ImportRegistrationsLoadState.ChangedRegistration -> {
					(binding.importRecyclerView.adapter as? ImportRegistrationsListAdapter)?.let { adapter ->
						if (state.importedRegistration.importState.isNotEmpty()) {
							adapter.updateImportedRegistration(state.importedRegistration)
						} else {
							viewModel.deleteImportedRegistrations(arrayListOf(state.importedRegistration))
							adapter.deleteImportedRegistrations(arrayListOf(state.importedRegistration))
						}
					}
					viewModel.importRegistrations()
				}

				is ImportRegistrationsLoadState.Loading -> {
					binding.loadingFrameLayout.visibility = View.VISIBLE
				}

				is ImportRegistrationsLoadState.StartImport -> {
					// Open the next registration that has not been imported yet for editing
					state.registrations.firstOrNull { it.importState == "" }?.let { registration ->
						registration.importState = "Importing"
						(binding.importRecyclerView.adapter as? ImportRegistrationsListAdapter)?.updateImportedRegistration(registration)

						// The row was set to "Importing" before this point, so a later StartImport
						// skips it even if the editor is cancelled.
						val intent = Intent(this, RegistrationProfileActivity::class.java).apply {
							putExtra("rUID", viewModel.rUid)
							putExtra("role", "MAIN_ORG")
							putExtra("registration", registration)
							putExtra("action", "IMPORT_FROM_FILE")
						}

						editRegistrationResult.launch(intent)
					}
				}
			}
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		_binding = null
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.import_registrations_menu, menu)
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.mnuLoadDataFromFile -> {
				pickFileToImport()
			}

			R.id.mnuRemoveRegistered -> {
				deleteRegisteredFromList()
			}

			R.id.mnuShowFileFormatHelp -> {
				mDialog.showBox("", getString(R.string.import_file_format_msg))
			}

			// Starts the import loop that StartImport and ChangedRegistration keep going.
			R.id.mnuImportAll -> {
				viewModel.importRegistrations()
			}
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onBackPressed() {
		// In check mode the first back press only leaves check mode, and a second one closes the
		// screen with RESULT_OK.
		if (viewModel.isChecking) {
			clearChecked()
		} else {
			setResult(Activity.RESULT_OK)
			finish()
		}
	}

	private fun clearChecked() {
		// If the adapter is not the import list adapter, nothing changes and isChecking stays
		// true.
		if (viewModel.isChecking) {
			(binding.importRecyclerView.adapter as? ImportRegistrationsListAdapter)?.let { adapter ->
				adapter.clearChecked()
				viewModel.isChecking = false
				binding.fabDeleteImportedData.visibility = View.GONE
			}
		}
	}

	private fun deleteRegisteredFromList() {
		// Check mode is left before the view model removes rows that are already registered.
		clearChecked()
		viewModel.deleteAlreadyRegistered()
	}

	private fun pickFileToImport() {
		val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
			addCategory(Intent.CATEGORY_OPENABLE)
			type = "*/*"
		}
		pickFile.launch(Intent.createChooser(intent, getString(R.string.s_select_file)))
	}

	private fun renderImportedRegistrations(registrations: ArrayList<ImportedRegistration>) {

		// The first render builds the adapter with the race's info field name, or "" if no race
		// profile is loaded yet. Later renders reload the existing adapter and redraw every row.
		binding.importRecyclerView.adapter.let { adapter ->
			if (adapter == null || adapter !is ImportRegistrationsListAdapter) {
				binding.importRecyclerView.adapter = ImportRegistrationsListAdapter(
					registrations,
					resources,
					viewModel.raceProfile?.infoFieldName ?: "",
					this
				)
			} else {
				adapter.loadImportedRegistrations(registrations)
				adapter.notifyDataSetChanged()
			}
		}
	}

	private fun readDataFromFile(fileUri: Uri?) {
		if (fileUri == null) return

		// If openInputStream returns null, a toast is shown and nothing is parsed.
		val inputStream = contentResolver.openInputStream(fileUri)

		if (inputStream == null) {
			Toast.makeText(this, getString(R.string.no_data_in_file), Toast.LENGTH_LONG).show()
		} else {
			viewModel.parseImportedData(inputStream)
		}
	}

	override fun onListItemClick(importedRegistration: ImportedRegistration, position: Int) {

	}

	override fun onListItemLongClick(importedRegistration: ImportedRegistration, position: Int) {
		// A long press on any row toggles check mode, and the delete button is visible only while
		// check mode is on.
		viewModel.isChecking = !viewModel.isChecking
		binding.fabDeleteImportedData.visibility = if (viewModel.isChecking) View.VISIBLE else View.GONE
	}

	override fun closeEdit(importedRegistration: ImportedRegistration, position: Int) {

	}
}
