/*
 * Builds a list row for a ChooseUserItem that fills the number, city and name labels, and that
 * mirrors the checkbox into the item's checked flag.
 */
package org.weldaza.osm.clean.presentation.view.adapters

import android.annotation.SuppressLint
import com.hannesdorfmann.adapterdelegates4.AbsDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import org.weldaza.marshalone.R
import org.weldaza.marshalone.databinding.ItemChooseDialogBinding

fun forwardChatItemsAdapterDelegate(
    clickListener: (ChooseUserItem) -> Unit
) = adapterDelegateLayoutContainer<ChooseUserItem, Any>(
    layout = R.layout.item_choose_dialog
) {
    val binding = ItemChooseDialogBinding.bind(itemView)
    // Toggling writes straight into the bound item, so the selection lives in the data list, not
    // the view.
    binding.chbChooseUser.setOnCheckedChangeListener { _, b ->
        item.checked = b
    }

    bind {
        // Restores each row's state when the row is bound or recycled.
        binding.chbChooseUser.isChecked = item.checked
        binding.tvUserNumber.text = item.user.number
        binding.tvUserCity.text = item.user.city
        binding.tvUserFullName.text = item.user.name
    }
}

/**
 * Replaces every item and redraws all rows.
 */
@SuppressLint("NotifyDataSetChanged")
fun <T> AbsDelegationAdapter<T>.setData(data: T) {
    items = data
    notifyDataSetChanged()
}
