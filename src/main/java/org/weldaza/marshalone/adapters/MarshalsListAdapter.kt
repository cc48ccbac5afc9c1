/*
 * Shows marshal profiles, with one row at a time switched to an editable layout. selectedPosition
 * picks the row whose view type is EDIT. A tap on a row moves the selection and tells the
 * fragment. The edit row's buttons pass cancel and save to the fragment. Rows are identified by
 * number, and adding or deleting keeps selectedPosition in line with the list.
 */
package org.weldaza.marshalone.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.weldaza.marshalone.R
import org.weldaza.marshalone.databinding.ListitemMarshalsBinding
import org.weldaza.marshalone.databinding.ListitemMarshalsSelectedBinding
import org.weldaza.marshalone.objects.data_objects.MarshalProfile
import org.weldaza.marshalone.objects.misc.GpsPoint
import org.weldaza.utils.inflate

class
MarshalsListAdapter(private val marshals : ArrayList<MarshalProfile>,
                    private val fragment : MarshalsListAdapter.Interface)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
	// Данные
	
	private var selectedPosition = Integer.MIN_VALUE

	enum class ItemTypes { EDIT, VIEW }
	
	
	///// RecyclerView.Adapter:
	
	override fun
	// EDIT inflates the editable layout; any other type gets the read-only one.
	onCreateViewHolder(parent : ViewGroup, viewType : Int)
		: RecyclerView.ViewHolder =
		when (ItemTypes.values()[viewType]) {
			ItemTypes.EDIT ->
				EditMarshalViewHolder(parent.inflate(R.layout.listitem_marshals_selected, false))
			else ->
				ViewMarshalViewHolder(parent.inflate(R.layout.listitem_marshals, false))
		}
	
	
	override fun
	onBindViewHolder(holder : RecyclerView.ViewHolder, position : Int) {
		when (ItemTypes.values()[holder.itemViewType]) {
			ItemTypes.EDIT -> {
				val editHolder = holder as EditMarshalViewHolder
				editHolder.bindItem(marshals[position])
			}
			else -> {
				val viewHolder = holder as ViewMarshalViewHolder
				viewHolder.bindItem(marshals[position])
			}
		}
	}
	
	
	override fun
	// Only the selected row is EDIT; MIN_VALUE matches no position.
	getItemViewType(position : Int) : Int = when (position) {
		selectedPosition -> ItemTypes.EDIT.ordinal
		else             -> ItemTypes.VIEW.ordinal
	}

	
	override fun
	getItemCount() : Int =
		marshals.size
	
	
	///// Методы адаптера
	
	fun
	// Replaces the contents in place without any notify call.
	loadMarshals(marshals : ArrayList<MarshalProfile>) {
		this.marshals.clear()
		this.marshals.addAll(marshals)
	}
	
	
	fun
	// The appended row becomes the selection, so it opens in the edit layout. The old selection is
	// redrawn as a view row. Example: 4 marshals with row 1 selected; after the add, the size is
	// 5, row 4 is inserted and selected, and row 1 is redrawn.
	addMarshal(marshal : MarshalProfile) {
		marshals.add(marshal)
		val oldSelectedPosition = selectedPosition
		selectedPosition = marshals.size - 1
		notifyItemInserted(marshals.size - 1)
		if (oldSelectedPosition > -1)
			notifyItemChanged(oldSelectedPosition)
	}
	
	
	fun
	// When the number changed, any row already holding the new number is removed first. The row
	// with the old number is then replaced in place. Example: renumbering 3→5 while 5 exists
	// removes row 5, then overwrites row 3.
	updateMarshal(marshal : MarshalProfile, oldMarshalNumber : Int) {
		if (marshal.number != oldMarshalNumber)
			deleteMarshal(marshal)
		val oldMarshal = marshals.find { it.number == oldMarshalNumber }
		oldMarshal?.let {
			val pos = marshals.indexOf(oldMarshal)
			marshals[pos] = marshal
			notifyItemChanged(pos)
		}
	}
	
	
	fun
	deleteMarshal(marshal : MarshalProfile) {
		// Deleting the selected row clears the selection, and deleting a row above it shifts it
		// up. Example: with row 4 selected, removing row 1 leaves row 3 selected.
		val deletedMarshal = marshals.find { it.number == marshal.number }
		deletedMarshal?.let {
			val pos = marshals.indexOf(deletedMarshal)
			marshals.remove(deletedMarshal)
			if (pos == selectedPosition)
				selectedPosition = Integer.MIN_VALUE
			else if (pos < selectedPosition)
				selectedPosition--
			notifyItemRemoved(pos)
		}
	}


	fun
	closeEdit() {
		val oldSelectedPosition = selectedPosition
		selectedPosition = Integer.MIN_VALUE
		if (oldSelectedPosition > -1)
			notifyItemChanged(oldSelectedPosition)
	}


	///// ViewHolder


	inner class
	ViewMarshalViewHolder(v : View)
		: RecyclerView.ViewHolder(v)
	{
		private val binding = ListitemMarshalsBinding.bind(v)
		
		fun
		bindItem(marshal : MarshalProfile) {
			// A number of -1 is shown as blank.
			binding.numberTextView.text =
				if (marshal.number == -1) "" else marshal.number.toString()
			binding.nameTextView.text  = marshal.name
			binding.phoneTextView.text = marshal.phone

			// Before the new row is selected and redrawn as EDIT, the previous selection is
			// reported through closeEdit. The previous row is not redrawn here.
			itemView.setOnClickListener {
				// Если обрабатываемый элемент еще не выбран
				if (selectedPosition != bindingAdapterPosition) {
					if (selectedPosition != Integer.MIN_VALUE)
						fragment.closeEdit(marshals[selectedPosition], selectedPosition)
					// Устанавливаем новую позицию выбранного элемента
					selectedPosition = bindingAdapterPosition
					// Вызываем обработчик нажатия
					fragment.onMarshalListItemClick(marshals[selectedPosition], selectedPosition)
					// Уведомляем адаптер
					notifyItemChanged(selectedPosition)
				}
			}
			itemView.setOnLongClickListener {
				// Clears the selection without redrawing any row.
				selectedPosition = Integer.MIN_VALUE
				// Вызываем обработчик долгого нажатия
				fragment.onMarshalsListItemLongClick(marshals[bindingAdapterPosition], bindingAdapterPosition)
				// Returning true consumes the long press.
				true
			}
		}
	}

	inner class
	EditMarshalViewHolder(v : View)
		: RecyclerView.ViewHolder(v)
	{
		private val binding = ListitemMarshalsSelectedBinding.bind(v)

		fun
		bindItem(marshal : MarshalProfile) {
			binding.numberEditText.setText(
				if (marshal.number == -1) "" else marshal.number.toString())
			binding.nameEditText.setText(marshal.name)
			binding.phoneEditText.setText(marshal.phone)

			binding.cancelButton.setOnClickListener {
				// Passes the marshal captured at bind time, not the edited text.
				fragment.closeEdit(marshal, bindingAdapterPosition)
			}
			binding.saveButton.setOnClickListener {
				// Sends the raw field text, an empty cUid and a default GpsPoint; parsing is left
				// to the fragment.
				fragment.saveMarshal(binding.numberEditText.text.toString(),
				                     binding.nameEditText  .text.toString(), "",
				                     binding.phoneEditText .text.toString(), GpsPoint())
			}
		}
	}
	
	
	///// Interfaces
	
	interface
	Interface {
		fun
		onMarshalListItemClick(marshal : MarshalProfile, position : Int)
		
		fun
		onMarshalsListItemLongClick(marshal : MarshalProfile, position : Int)

		fun
		closeEdit(marshal : MarshalProfile, position : Int)

		fun
		saveMarshal(number : String, name : String, cUid : String, phone : String,
		            positionLatLon : GpsPoint)
	}
}
