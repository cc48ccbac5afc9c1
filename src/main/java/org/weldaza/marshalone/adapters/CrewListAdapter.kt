/*
 * Lists crew members, filling in each CompetitorProfile's team, name, city, age and a birthday
 * marker. When the profile has a photo url, a photo is loaded from a media-server path built from
 * it. A long press toggles selectedPosition between the pressed row and Int.MIN_VALUE, reports the
 * result to the parent interface and rebinds that row. Photo load failures are also passed to the
 * parent.
 */
package org.weldaza.marshalone.adapters

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import org.weldaza.marshalone.R
import org.weldaza.marshalone.databinding.ListitemCrewMemberBinding
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.utils.ServerAddress
import org.weldaza.utils.Service
import org.weldaza.utils.inflate

class CrewListAdapter(val crew: ArrayList<CompetitorProfile>, private val parent: CrewListAdapterInterface) : RecyclerView.Adapter<CrewListAdapter.CrewListViewHolder>() {

    interface CrewListAdapterInterface {
        fun onLoadItemError(e: Exception)
        fun onCrewMemberLongClick(cUID: String, name: String, position: Int)
    }

    /**
     * Int.MIN_VALUE means nothing is selected. bindItem never reads this value, so any
     * highlighting of the selection is left to the parent.
     */
    var selectedPosition = Int.MIN_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CrewListViewHolder(parent.inflate(R.layout.listitem_crew_member, false))

    override fun onBindViewHolder(holder: CrewListViewHolder, position: Int) {
        holder.bindItem(crew[position])
    }

    override fun getItemCount(): Int {
        return crew.size
    }

    inner class CrewListViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val binding = ListitemCrewMemberBinding.bind(v)
        fun bindItem(crewMember: CompetitorProfile) {

            binding.teamTextView.text = crewMember.team
            binding.nameTextView.text = crewMember.name
            binding.cityTextView.text = crewMember.city
            binding.ageTextView.text = crewMember.age.toString()

            //Если сегодня день рождения, небольшая радость
            binding.birthdayImageView.isVisible = crewMember.isBirthday()

            //А ещё надо загрузить фото в адаптер
            if (crewMember.photo.url.isNotEmpty()) {
                Service.loadImageIntoView(ServerAddress.url("http://media-server.example:6571") + "/files/${"COMPETITOR".lowercase(Locale.ENGLISH)}/uid/${crewMember.photo.url}", binding.photoImageView) { e ->
                    parent.onLoadItemError(e)
                }
            }

            //Будем непрочь выбрать кого-то из списка.. Для этого надо нажать на длинный тап
            itemView.setOnLongClickListener {
                // Pressing the selected row again clears the selection, and pressing any other row
                // selects it. For example, with 2 selected, pressing row 2 gives MIN_VALUE and
                // pressing row 4 gives 4.
                selectedPosition = if (selectedPosition == Int.MIN_VALUE || selectedPosition != bindingAdapterPosition) bindingAdapterPosition
                else Int.MIN_VALUE
                parent.onCrewMemberLongClick(crewMember.cUid, crewMember.name, selectedPosition)
                notifyItemChanged(bindingAdapterPosition)
                // Returning false leaves the long press unconsumed, so the view can still run its
                // default long-click handling.
                false
            }
        }
    }
}
