/*
 * Shows a race's map screen, with a dropdown for choosing one class of the race. It reads the race
 * id and role from its arguments, hands them to the view model, and then reacts to the view
 * model's load state. While loading it shows an overlay, and on an error it shows a toast. When
 * loading succeeds it fills the class dropdown. When the user picks a class, the view model is
 * called back and then emits the state that puts a map child fragment into the frame. The binding
 * is valid only between onCreateView and onDestroyView.
 */
package org.weldaza.marshalone.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.adapters.TwoLinesAdapter
import org.weldaza.marshalone.contracts.MapContract
import org.weldaza.marshalone.databinding.FragmentRaceMapBinding
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.data_objects.TwoLinesListItem
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.MapLoadState
import org.weldaza.osm.clean.presentation.view.MapFragment

class MapViewFragment : Fragment() {

    private var _binding: FragmentRaceMapBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has cleared the binding.
     */
    private val binding get() = _binding!!

    private val viewModel by viewModel<MapContract.ViewModel>()


    companion object {

        @JvmStatic
        fun newInstance(rUid: String, role: Role = Role.SPECTATOR) =
            MapViewFragment().apply {
                // The keys "rUID" and "role" must match the keys read in onViewCreated, or
                // initModel falls back to an empty race id and SPECTATOR.
                arguments = bundleOf(
                    "rUID" to rUid,
                    "role" to role.name
                )
            }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentRaceMapBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is bound to viewLifecycleOwner, so it stops once the view is destroyed and
        // the binding has been cleared.
        viewModel.loadState.observe(viewLifecycleOwner) { state ->
            // reset
            binding.loadingFrameLayout.visibility = View.GONE

            // ShowClassMap replaces any MapFragment already in mapFrame with a new one.
            // commitAllowingStateLoss lets the replace run even after state has been saved.
            when (state) {
                MapLoadState.Loading -> {
                    binding.loadingFrameLayout.visibility = View.VISIBLE
                }
                is MapLoadState.Error -> {
                    // When the exception has no message, the toast falls back to the exception's
                    // toString text.
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.alert_db_error, state.error.message ?: state.error.toString()),
                        Toast.LENGTH_LONG
                    ).show()
                }
                is MapLoadState.LoadMapSuccess -> {
                    renderView(state.classes)
                }
                is MapLoadState.ShowClassMap -> {
                    // load map fragment
                    childFragmentManager
                        .beginTransaction()
                        .replace(
                            R.id.mapFrame,
                            MapFragment.instance(
                                state.rUid,
                                state.clUid,
                                state.raceName
                            )
                        )
                        .commitAllowingStateLoss()
                }
            }
        }

        // init view model
        viewModel.initModel(
            Role.valueOf(arguments?.getString("role") ?: "SPECTATOR"),
            arguments?.getString("rUID").orEmpty()
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // This releases the inflated views; any later read of binding throws.
        _binding = null
    }

    /**
     * Builds one dropdown item per class, using the name as the title, the full description as the
     * second line and clUid as the id; an empty list gives an empty dropdown.
     */
    private fun renderView(classes: ArrayList<ClassProfile>) {
        val twoLinesClassesList = arrayListOf<TwoLinesListItem>()

        classes.forEach { classProfile ->
            twoLinesClassesList.add(
                TwoLinesListItem(
                    classProfile.name,
                    classProfile.fullClassDescription(resources),
                    classProfile.clUid
                )
            )
        }

        binding.classAutocompleteTextView.apply {
            setAdapter(
                TwoLinesAdapter(
                    requireContext(),
                    0,
                    twoLinesClassesList
                ) { arrayListOf() }
            )

            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                val selectedItem = adapter.getItem(position) as TwoLinesListItem

                // Passing false sets the text without filtering, so the chosen title does not
                // reopen the dropdown with filtered results.
                this.setText(
                    selectedItem.title,
                    false
                )

                // The tag keeps the selected item's id, which is matched back to a ClassProfile on
                // the next line.
                this.tag = (adapter.getItem(position) as TwoLinesListItem).id

                // For example, picking an item whose id is "c2" finds the class with clUid "c2"
                // and passes it to showClassMap; if no class matches, nothing happens.
                classes.firstOrNull { it.clUid == this.tag.toString() }?.let {
                    viewModel.showClassMap(it)
                }
            }
        }
    }
}
