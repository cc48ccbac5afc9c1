/*
 * Shows a competitor's details above a scrolling list of past results, both passed in through the
 * launching intent. onCreate puts the COMPETITOR_INFO text in a header view and hands the HOF
 * string list to HallOfFameAdapter, which inflates one card per entry. Each card's view holder
 * splits its entry on "$" into race title, date, class, position and class size, fills the text
 * views and picks a medal icon from the position.
 */
package org.weldaza.marshalone.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import org.weldaza.marshalone.R
import org.weldaza.utils.inflate

class HallOfFameActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hall_of_fame)

        val competitorsDataTextView = findViewById<TextView>(R.id.competitorDataTextView)
        val competitor = intent.getStringExtra("COMPETITOR_INFO")
        // A missing info extra is shown as empty text.
        competitorsDataTextView.text = competitor ?: ""

        val hof = intent.getStringArrayListExtra("HOF")

        val hofRecyclerView: RecyclerView = findViewById(R.id.hallOfFameRecyclerView)

        // The HOF extra is required; without it the !! throws.
        hofRecyclerView.adapter = HallOfFameAdapter(hof!!)
    }

    /**
     * Declared inner so that its view holders can reach the activity's getString.
     */
    inner class HallOfFameAdapter(private val hof: ArrayList<String>) : RecyclerView.Adapter<HallOfFameAdapter.HallOfFameViewHolder>(){

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): HallOfFameAdapter.HallOfFameViewHolder {
            val inflatedView = parent.inflate(R.layout.listitem_halloffame, false)
            return HallOfFameViewHolder(inflatedView)
        }

        override fun onBindViewHolder(holder: HallOfFameViewHolder, position: Int) {
            val hofRecord = hof[position]
            holder.bindRecord(hofRecord)
        }

        override fun getItemCount() = hof.size

        inner class HallOfFameViewHolder(v: View): RecyclerView.ViewHolder(v){
            private var view: View = v

            fun bindRecord(hofRecord: String){
                // Each record needs at least five "$"-separated fields, or the indexing below
                // throws. For example, a record with class "A", position "2" and "14" entrants
                // shows those three values in the result line and a silver medal.
                val arrRecord = hofRecord.split("$")
                val raceTitle = arrRecord[0]
                val raceDate = arrRecord[1]
                val className = arrRecord[2]
                val position = arrRecord[3]
                val competitorsInClass = arrRecord[4]

                // line of the card with the name of the championship and the date
                view.findViewById<TextView>(R.id.titleTextView).text = raceTitle
                view.findViewById<TextView>(R.id.dateTextView).text = raceDate
                // line of the card with the class, the position taken and the number of competitors
                view.findViewById<TextView>(R.id.resultTextView).text = this@HallOfFameActivity.getString(
                    R.string.s_hof_results_info,
                    className,
                    position,
                    competitorsInClass
                )
                // distribution by the position taken
                var mark = 0
                // The position must parse as an integer, or toInt throws; positions other than 1
                // to 3 leave mark at 0, so no medal drawable is chosen.
                when (position.toInt()) {
                    1 -> mark = R.drawable.ic_medal_gold
                    2 -> mark = R.drawable.ic_medal_silver
                    3 -> mark = R.drawable.ic_medal_bronze
                }
                view.findViewById<ShapeableImageView>(R.id.markImageView).setImageResource(mark)
            }
        }
    }
}
