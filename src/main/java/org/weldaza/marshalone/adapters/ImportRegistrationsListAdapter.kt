/*
 * Shows imported registrations with an import-status icon and text per row, and supports tap
 * selection and a long-press multi-check mode. The adapter keeps the list it was given and changes
 * it in place. Callers replace, update or remove entries and read back the checked ones. Rows are
 * matched by uid. A long press toggles checking mode, which shows a checkbox on every row. In
 * normal mode a tap moves selectedPosition and reports the old and new rows to the fragment
 * through Interface.
 */
package org.weldaza.marshalone.adapters

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.weldaza.marshalone.R
import org.weldaza.marshalone.databinding.ListitemImportRegistrationViewBinding
import org.weldaza.marshalone.objects.data_objects.ImportedRegistration
import org.weldaza.utils.inflate

class
ImportRegistrationsListAdapter(private val importedRegistrations : ArrayList<ImportedRegistration>,
                               private val resources     : Resources,
                               private val infoFieldName : String,
                               private val fragment      : ImportRegistrationsListAdapter.Interface)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
	// Данные

	var isChecking : Boolean = false

	// Integer.MIN_VALUE means no row is selected; no adapter position can equal it, so every row
	// then reports VIEW.
	private var selectedPosition = Integer.MIN_VALUE
	
	enum class ItemTypes { EDIT, VIEW }
	
	
	///// RecyclerView.Adapter:
	
	override fun
	// The only branch is else, so EDIT and VIEW rows both get the same read-only layout and
	// holder.
	onCreateViewHolder(parent : ViewGroup, viewType : Int)
		: RecyclerView.ViewHolder =
	when (ItemTypes.values()[viewType]) {
		else ->
			ViewImportedRegistrationsViewHolder(
				parent.inflate(R.layout.listitem_import_registration_view, false))
	}
	
	
	override fun
	onBindViewHolder(holder : RecyclerView.ViewHolder, position : Int) {
		when (ItemTypes.values()[holder.itemViewType]) {
			else -> {
				val importHolder = holder as ViewImportedRegistrationsViewHolder
				importHolder.bindItem(importedRegistrations[position])
			}
		}
	}
	
	
	override fun
	// The selected row reports EDIT's ordinal 0 and all others VIEW's ordinal 1; e.g. with
	// selectedPosition 3, only row 3 returns 0.
	getItemViewType(position : Int) : Int =
		when (position) {
			selectedPosition -> ItemTypes.EDIT.ordinal
			else             -> ItemTypes.VIEW.ordinal
		}
	
	
	override fun
	getItemCount() : Int =
		importedRegistrations.size
	
	
	///// Методы адаптера:
	
	fun
	// Replaces the contents in place and issues no notify call, so the caller must refresh the
	// list itself.
	loadImportedRegistrations(importedRegistrations : ArrayList<ImportedRegistration>) {
		this.importedRegistrations.clear()
		this.importedRegistrations.addAll(importedRegistrations)
	}
	
	
	fun
	updateImportedRegistration(importedRegistration : ImportedRegistration) {
		// Matching is by uid, so a new object with the same uid replaces the old one at its index;
		// if no uid matches, nothing changes.
		val oldRegistration = importedRegistrations.find { it.uid == importedRegistration.uid }
		oldRegistration?.let { changedRegistration ->
			val pos = importedRegistrations.indexOf(changedRegistration)
			importedRegistrations[pos] = importedRegistration
			notifyItemChanged(pos)
		}
	}
	
	
	fun
	deleteImportedRegistrations(deletedRegistrations : ArrayList<ImportedRegistration>) {
		// Removed entries may be scattered through the list, so the whole list is refreshed rather
		// than single rows.
		importedRegistrations.removeAll(deletedRegistrations.toSet())
		notifyDataSetChanged()
	}
	
	
	fun
	// Only a real position (0 or more) is redrawn; MIN_VALUE fails the test.
	closeEdit() {
		val oldSelectedPosition = selectedPosition
		selectedPosition = Integer.MIN_VALUE
		if (oldSelectedPosition > -1)
			notifyItemChanged(oldSelectedPosition)
	}
	
	
	fun
	// The item is looked up by uid, so the passed object may be a different instance; only the
	// adapter's own copy is flagged.
	setChecked(importedRegistration : ImportedRegistration, isChecked : Boolean = true) {
		val itemRegistration = importedRegistrations.find { it.uid == importedRegistration.uid }
		itemRegistration?.let {
			it.isChecked = isChecked
			val changedRegistration = importedRegistrations.indexOf(it)
			notifyItemChanged(changedRegistration)
		}
	}
	
	
	fun
	// The full refresh hides every checkbox, because bindItem reads isChecking.
	clearChecked() {
		isChecking = false
		importedRegistrations.forEach { it.isChecked = false }
		notifyDataSetChanged()
	}
	
	
	val
	// Builds a new list on each read, so changing it does not change the adapter's list; the
	// elements are the same objects.
	checkedRegistrations : ArrayList<ImportedRegistration> get() =
		ArrayList(importedRegistrations.filter { it.isChecked })
	
	
	///// ViewHolder
	
	inner class
	ViewImportedRegistrationsViewHolder(v : View)
		: RecyclerView.ViewHolder(v)
	{
		// Данные
		
		private val binding = ListitemImportRegistrationViewBinding.bind(v)
		
		
		fun
		bindItem(importedRegistration : ImportedRegistration) {
			importedRegistration.let { registration ->
				if (registration.importState != "") {
					binding.errorImageView.visibility = View.VISIBLE
					binding.okImageView.visibility    = View.INVISIBLE
					binding.stateRegistrationTextView.text = registration.importState
				}
				else {
					binding.errorImageView.visibility = View.INVISIBLE
					binding.okImageView.visibility    = View.VISIBLE
					binding.stateRegistrationTextView.text =
						if (registration.cUid != "") resources.getString(R.string.existing_competitor)
						else resources.getString(R.string.new_competitor)
				}
				// The argument order must match the placeholders in the string resource; the empty
				// string fills one slot.
				binding.importedCompetitorDataTextView.text =
					resources.getString(R.string.imported_competitor_data, registration.phone, registration.name,
					                    registration.email, registration.birthDate, registration.gender,
					                    registration.city, "", registration.team, registration.sportTitles)
				binding.importedRegistrationDataTextView.text =
					resources.getString(R.string.imported_registration_data, registration.className,
					                    registration.number, infoFieldName.ifEmpty {
						resources.getString(R.string.s_registration_info)
					}, registration.regInfo)
				// Checkbox visibility follows isChecking on each bind, which is why mode changes
				// refresh the whole list.
				binding.checkBox.visibility = if (isChecking) View.VISIBLE else View.GONE
				binding.checkBox.isChecked = registration.isChecked
				// Copies the box's new state onto the list item with this row's uid.
				binding.checkBox.setOnClickListener {
					importedRegistrations.find { it.uid == registration.uid }?.let { item ->
						item.isChecked = binding.checkBox.isChecked
					}
				}
				itemView.setOnClickListener {
					if (isChecking) {
						// Flips the box and then runs its click listener by hand, so the list item
						// is updated the same way as by a direct tap on the box.
						binding.checkBox.isChecked = !binding.checkBox.isChecked
						binding.checkBox.callOnClick()
					}
					else {
						// Tapping the selected row does nothing. With row 2 selected, tapping row
						// 5 calls closeEdit(item 2, 2) and then onListItemClick(item 5, 5). No row
						// is redrawn here.
						if (selectedPosition != bindingAdapterPosition) {
							if (selectedPosition in importedRegistrations.indices)
								fragment.closeEdit(importedRegistrations[selectedPosition], selectedPosition)
							selectedPosition = bindingAdapterPosition
							fragment.onListItemClick(importedRegistrations[selectedPosition], selectedPosition)
							
						}
					}
				}
				itemView.setOnLongClickListener {
					// The item is read before the list is changed. Outside checking mode, a long
					// press enters it and checks this item. Inside it, a long press clears all
					// marks and leaves the mode. The fragment is told in both cases.
					selectedPosition = bindingAdapterPosition
					val selectedItem = importedRegistrations[bindingAdapterPosition]
					if (isChecking) {
						clearChecked()
					}
					else {
						isChecking = true
						setChecked(importedRegistrations[bindingAdapterPosition], true)
						notifyDataSetChanged()
					}
					fragment.onListItemLongClick(selectedItem, selectedPosition)
					// Returning true consumes the long press, so no click follows it.
					true
				}
			}
		}
	}
	
	
	///// Interfaces
	
	interface
	Interface {
		fun onListItemClick(importedRegistration: ImportedRegistration, position: Int)

		fun onListItemLongClick(importedRegistration: ImportedRegistration, position: Int)

		fun closeEdit(importedRegistration: ImportedRegistration, position: Int)
	}
}
