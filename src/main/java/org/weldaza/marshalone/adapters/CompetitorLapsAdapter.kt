/*
 * Shows one card per competitor lap. onBindViewHolder passes each LapData to bindItem, together
 * with whether it is the final item. bindItem fills in the lap number, the penalty text, the
 * timing results and a RaceProgressBar of per-mark segment states. The adapter owns the laps list,
 * and loadLaps replaces its contents in place without calling any notify method, so a refresh has
 * to be triggered separately. Clicks and long clicks go to the Interface implementation along with
 * the holder's current position.
 */
package org.weldaza.marshalone.adapters

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import org.weldaza.marshalone.R
import org.weldaza.marshalone.databinding.ListitemCompetitorLapsBinding
import org.weldaza.marshalone.objects.data_objects.LapData
import org.weldaza.utils.Service
import org.weldaza.utils.inflate
import org.weldaza.utils.views.RaceProgressBar.SegmentState
import org.weldaza.utils.views.RaceProgressBar.SegmentState.JOKER
import org.weldaza.utils.views.RaceProgressBar.SegmentState.MISSED
import org.weldaza.utils.views.RaceProgressBar.SegmentState.OPTIONAL
import org.weldaza.utils.views.RaceProgressBar.SegmentState.PASSED
import org.weldaza.utils.views.RaceProgressBar.SegmentState.TIMEBAR

class CompetitorLapsAdapter(
        private val laps: ArrayList<LapData>,
        private val res: Resources,
        private val fragment: Interface,
        @ColorInt private val goodLapBackgroundColor: Int,
        @ColorInt private val dsqLapBackgroundColor: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Interface {
        fun onLapListItemClick(lap: LapData, position: Int)
        fun onLapListItemLongClick(lap: LapData, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            LapsViewHolder(parent.inflate(R.layout.listitem_competitor_laps, false))

    /**
     * lastLap is true only for the highest index, so only the final card can get a
     * lastMarshalIndex other than -1.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            (holder as LapsViewHolder).bindItem(laps[position], position == laps.size-1)

    override fun getItemCount() = laps.size

    fun loadLaps(laps: ArrayList<LapData>) {
        this.laps.clear()
        this.laps.addAll(laps)
    }

    inner class LapsViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val binding = ListitemCompetitorLapsBinding.bind(v)

        fun bindItem(lap: LapData, lastLap: Boolean) {
            binding.numberTextView.text = lap.number.toString()
            // The penalty text is filled in for every lap but is visible only for disqualified
            // laps or laps with a positive penaltyTime.
            binding.penaltyTextView.isVisible = lap.dsq || lap.penaltyTime > 0

            //Применим цвет в зависимости от состояния круга
            if (lap.dsq) {
                binding.cardView.setBackgroundColor(dsqLapBackgroundColor)
                binding.penaltyTextView.text = res.getString(R.string.hint_dsq_lap) + "\n" + lap.penaltyReason
            } else {
                binding.cardView.setBackgroundColor(goodLapBackgroundColor)
                // For example, penaltyTime 30 gives the penalty label, the seconds string
                // formatted with 30, a blank line and then the reason.
                binding.penaltyTextView.text = res.getString(R.string.s_penalty) + " " + res.getString(R.string.seconds, lap.penaltyTime)+"\n\n"+lap.penaltyReason
            }

            //Выведем результаты прохождения круга. Их может не оказаться, поэтому проверим на 0
            var results = (if (lap.time > 0) Service.formatRaceTimeHHMMSS(lap.time) else "- ") + "\n" +
                    (if (lap.timeFromStart > 0) Service.formatRaceTimeHHMMSS(lap.timeFromStart) else " - ") + "\n" +
                //Гэп не показываем, если круг дисквалифицирован
                    (if (lap.gapLeader > 0 && !lap.dsq) "+" + Service.formatRaceTimeHHMMSS(lap.gapLeader) else " - ")
            // The three lines are lap time, time from start and gap to the leader, and any value
            // of zero or below shows a dash.
            binding.resultsValueTextView.text = results


            //Номер минимала на позиции, после которого это фактически конец круга. Если круг не последний, то = -1
            //Если последний, то индекс минимала, после которого конец круга
            binding.raceProgressBar.marshals = lap.marks.size
            //Теперь пройдём по всем минималам и соберём их текущий статус
            val marksList = arrayListOf<SegmentState>()
            // For the last lap this ends as the index of the last mark with a positive time, so
            // mark times 5, 0, 7, 0 give 2.
            var lastMarshalIndex = -1
            //Пройдём в цикле
            lap.marks.forEachIndexed { index, markData ->
                var markState = when {
                    // A negative time falls through to DEFAULT. For positive times the checks run
                    // in order, so a mark that has both a timebar and joker set shows as TIMEBAR.
                    markData.time==0L -> MISSED
                    markData.time>0 -> {
                        if (lastLap) lastMarshalIndex = index
                        when {
                            markData.timebar > 0 -> TIMEBAR
                            markData.joker -> JOKER
                            markData.obligatory.not() -> OPTIONAL
                            else -> PASSED
                        }
                    }
                    else -> SegmentState.DEFAULT
                }
                marksList.add(markState)
            }
            // Set for every lap; laps other than the last get -1.
            binding.raceProgressBar.lastMarshalIndex = lastMarshalIndex
            binding.raceProgressBar.states = marksList

            // bindingAdapterPosition is read when the click happens, not when the row is bound.
            // The listeners are set again on every bind because holders are reused.
            itemView.setOnClickListener { this@CompetitorLapsAdapter.fragment.onLapListItemClick(lap, bindingAdapterPosition) }
            itemView.setOnLongClickListener {
                this@CompetitorLapsAdapter.fragment.onLapListItemLongClick(lap, bindingAdapterPosition)
                // Returning true consumes the long press.
                true
            }
        }
    }
}
