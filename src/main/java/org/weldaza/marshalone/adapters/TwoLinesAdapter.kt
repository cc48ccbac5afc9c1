/*
 * Supplies two-line rows for a filterable list whose contents come from matchFunc, not from a
 * fixed list. The adapter keeps its own items list, which getCount, getItem and getView read.
 * ListFilter builds results on the filter's worker thread, and publishResults swaps them into
 * items on the UI thread, then notifies the view.
 */
package org.weldaza.marshalone.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import java.util.Locale
import org.weldaza.marshalone.R
import org.weldaza.marshalone.objects.data_objects.TwoLinesListItem

class TwoLinesAdapter(
    context: Context,
    val threshold: Int,
    initialItems: List<TwoLinesListItem> = ArrayList(),
    val matchFunc: (String) -> List<TwoLinesListItem>,
) : ArrayAdapter<TwoLinesListItem>(context, R.layout.listitem_two_lines) {
    private val listFilter = ListFilter()
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Starts as initialItems and is replaced as a whole by each published filter result.
     */
    private var items: List<TwoLinesListItem> = initialItems

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): TwoLinesListItem = items[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new row is inflated for every position, so each call fills both texts on a fresh view.
        val view: View = inflater.inflate(R.layout.listitem_two_lines, parent, false)

        val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
        val infoTextView = view.findViewById<TextView>(R.id.infoTextView)

        val item = getItem(position)

        titleTextView.text = item.title
        infoTextView.text = item.info

        return view
    }

    override fun getFilter(): Filter = listFilter

    inner class ListFilter : Filter() {
        private val lock = Any()

        override fun performFiltering(prefix: CharSequence): FilterResults {
            val results = FilterResults()

            // Input shorter than threshold gives an empty result without calling matchFunc. With
            // threshold 3, "ab" gives nothing, while "ABC" is lowercased and queries
            // matchFunc("abc").
            if (prefix.length < threshold) {
                synchronized(lock) {
                    results.values = ArrayList<TwoLinesListItem>()
                    results.count = 0
                }
            } else {
                val searchStrLowerCase = prefix.toString().lowercase(Locale.getDefault())

                // If matchFunc throws, the result is treated as no matches instead of failing the
                // filter.
                val matchValues: List<TwoLinesListItem> = try {
                    matchFunc(searchStrLowerCase)
                } catch (_: Exception) {
                    ArrayList()
                }

                results.values = matchValues
                results.count = matchValues.size
            }

            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            items = if (results.values != null) {
                // matchFunc may return any List, so the cast is to List.
                results.values as List<TwoLinesListItem>
            } else {
                ArrayList()
            }

            // With no matches the adapter reports the data as invalidated rather than changed.
            if (results.count > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }
}
