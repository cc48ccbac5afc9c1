/*
 * Shows races in a RecyclerView, with the row for today's race tinted and the tapped row tracked
 * in selectedPosition. The adapter owns the races list: addRaces merges and re-sorts it, while
 * updateRace and getRacePosition find entries by rUID. Each bind refills a recycled holder and
 * forwards clicks, long clicks and image or date failures to the RaceListAdapterInterface object.
 * Int.MIN_VALUE means both "no selection" and "not found".
 */
package org.weldaza.marshalone.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.util.Locale
import org.weldaza.marshalone.R
import org.weldaza.marshalone.databinding.ListitemRaceListBinding
import org.weldaza.marshalone.objects.data_objects.RaceListElement
import org.weldaza.utils.ServerAddress
import org.weldaza.utils.Service
import org.weldaza.utils.inflate

class RaceListAdapter(
    val races: ArrayList<RaceListElement>,
    private val fragment: RaceListAdapterInterface,
    private val todayItemBackgroundColor: Int
) : RecyclerView.Adapter<RaceListAdapter.RaceListViewHolder>() {
    /**
     * Adapter position of the selected row, or Int.MIN_VALUE when none; the row listeners toggle
     * it and updateRace clears it.
     */
    var selectedPosition = Int.MIN_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RaceListViewHolder {
        val inflatedView = parent.inflate(R.layout.listitem_race_list, false)
        return RaceListViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: RaceListViewHolder, position: Int) {
        val race = races[position]
        holder.bindItem(race)
    }

    fun addRaces(races: ArrayList<RaceListElement>) {
        this.races.addAll(races)
        // The whole list is re-sorted after appending, so new races mix in with existing ones by
        // date. Because any position may have moved, a full refresh follows.
        this.races.sortByDescending { it.date }
        notifyDataSetChanged()
    }

    /**
     * Puts the new race at the same index as the race with the same rUID and clears the selection.
     * It expects that race to be in the list already.
     */
    fun updateRace(race: RaceListElement) {
        val oldRace = races.find { it.rUID == race.rUID }
        val position = races.indexOf(oldRace)
        races.remove(oldRace)
        races.add(position, race)
        selectedPosition = Int.MIN_VALUE
        notifyItemChanged(position)
    }

    fun getRacePosition(rUID: String): Int {
        val race = races.find { it.rUID == rUID }

        return if (race != null) {
            races.indexOf(race)
        } else {
            Int.MIN_VALUE
        }
    }

    override fun getItemCount(): Int = races.size

    inner class RaceListViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Привязка элемента представления
         */
        private val binding = ListitemRaceListBinding.bind(v)

        /**
         * Taken once per holder so that a reused row tinted for today can get the layout's
         * original drawable back.
         */
        private val defaultBackground = binding.mainLayout.background?.constantState

        fun bindItem(race: RaceListElement) {
            // 0 - прошедшая гонка, 1 - сегодняшняя, 2 - будущая
            val itemType = try {
                val raceDate = Service.parseSQLDate(race.date)
                val curDay = Service.parseSQLDate(Service.getDay())

                if (raceDate == curDay) {
                    1
                } else if (raceDate.after(curDay)) {
                    2
                } else {
                    0
                }
            } catch (_: Exception) {
                // A date that fails to parse counts as a past race, so the row keeps the default
                // background.
                0
            }

            // Placeholders go in first because the holder may still show another race's images,
            // and the loads below run only when a URL is present.
            binding.logoImageView.setImageResource(R.drawable.no_image_2)
            binding.titleImageView.setImageResource(R.drawable.no_image_2)
            binding.sportTypeImageView.setImageResource(R.drawable.no_image_2)

            if (itemType == 1)
                binding.mainLayout.setBackgroundColor(todayItemBackgroundColor)
            else
                binding.mainLayout.background = defaultBackground?.newDrawable()

            val picasso = Picasso.get()

            if (race.privateRace)
                binding.lockImageView.visibility = View.VISIBLE
            else
                binding.lockImageView.visibility = View.GONE

            binding.organizerTextView.text = race.organizerTeamName

            if (race.logo.url.isNotEmpty())
                Service.loadImageIntoView(
                    ServerAddress.url("http://images.example:6571") + "/files/" + "RACE"
                        .lowercase(Locale.ENGLISH) + "/uid/" + race.logo.url,
                    binding.logoImageView,
                    fragment::onLoadItemError
                )

            binding.titleTextView.text = race.name

            try {
                binding.dateTextView.text = Service.formatSQLDate(race.date)
            } catch (_: Exception) {
                // When formatting fails, the raw date text is shown and the failure is reported in
                // a ClassCastException carrying that text.
                fragment.onLoadItemError(ClassCastException(race.date))
                binding.dateTextView.text = race.date
            }

            binding.cityTextView.text = race.city

            binding.sportTypeTextView.text = race.sportType
            picasso.load(R.drawable.sport_icon_motocross).into(binding.sportTypeImageView)

            if (race.titlePicture.url.isNotEmpty())
                Service.loadImageIntoView(
                    ServerAddress.url("http://images.example:6571") + "/files/" + "RACE"
                        .lowercase(Locale.ENGLISH) + "/uid/" + race.titlePicture.url,
                    binding.titleImageView,
                    fragment::onLoadItemError
                )

            binding.competitorsCountTextView.text = race.competitorsCount.toString()

            binding.rateTextView.text = "-"

            // The listener holds this bind's race, so it is set again on every bind to match the
            // data shown.
            itemView.setOnClickListener {
                // Toggle: with selectedPosition 3, tapping row 3 gives Int.MIN_VALUE and tapping
                // row 5 gives 5. The new value goes to the callback, and only the tapped row is
                // redrawn.
                selectedPosition = if (
                    selectedPosition == Int.MIN_VALUE ||
                    selectedPosition != adapterPosition
                )
                    adapterPosition
                else
                    Int.MIN_VALUE

                fragment.onRaceListItemClick(race.rUID, selectedPosition)
                notifyItemChanged(adapterPosition)
            }

            itemView.setOnLongClickListener {
                selectedPosition = if (
                    selectedPosition == Int.MIN_VALUE ||
                    selectedPosition != adapterPosition
                )
                    adapterPosition
                else
                    Int.MIN_VALUE

                fragment.onRaceListItemLongClick(race.rUID, selectedPosition)
                notifyItemChanged(adapterPosition)

                // Returning true consumes the long press, so the normal click listener does not
                // run on release.
                true
            }
        }
    }

    /**
     * Интерфейс для [RaceListAdapter]
     */
    interface RaceListAdapterInterface {
        /**
         * position is the new selectedPosition, which is Int.MIN_VALUE when the tap cleared the
         * selection.
         */
        fun onRaceListItemClick(rUID: String, position: Int)
        fun onRaceListItemLongClick(rUID: String, position: Int)
        fun onLoadItemError(e: Exception)
    }
}
