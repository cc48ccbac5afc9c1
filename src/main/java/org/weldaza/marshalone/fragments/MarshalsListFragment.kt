/*
 * Shows the marshal list for the id in the fragment arguments and mirrors each load state of the
 * shared view model into the recycler adapter. Koin scopes the view model to the activity. Edits
 * run in a loop: adapter callbacks call the view model, and the states it emits come back here as
 * adapter calls, such as check, then save, then close. Add, update and delete states do nothing
 * until a load has set the adapter, because the safe cast then yields null.
 */
package org.weldaza.marshalone.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.adapters.MarshalsListAdapter
import org.weldaza.marshalone.contracts.MarshalsListContract
import org.weldaza.marshalone.databinding.FragmentMarshalsListBinding
import org.weldaza.marshalone.objects.data_objects.MarshalFillError
import org.weldaza.marshalone.objects.data_objects.MarshalProfile
import org.weldaza.marshalone.objects.enums.MarshalFillErrors
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.misc.GpsPoint
import org.weldaza.marshalone.objects.state_models.MarshalsListLoadState
import ru.zalrotix.dialog.MDialog

class MarshalsListFragment : Fragment(), MarshalsListAdapter.Interface {

    private val viewModel: MarshalsListContract.ViewModel by sharedViewModel()
    private var _binding: FragmentMarshalsListBinding? = null
    /**
     * Throws IllegalStateException if read before onCreateView or after onDestroyView.
     */
    private val binding get() = checkNotNull(_binding)
    private var rUid: String? = null
    private lateinit var mDialog: MDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance on the child manager, so its dialogs belong to this
        // fragment.
        mDialog = MDialog.getInstance(childFragmentManager)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentMarshalsListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared because the fragment can outlive its view and must not hold the destroyed
        // hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadState.observe(viewLifecycleOwner) { state ->
            binding.loadingFrameLayout.visibility = View.GONE
            when (state) {
                is MarshalsListLoadState.Error -> {
                    Toast.makeText(requireContext(), getString(R.string.alert_error, state), Toast.LENGTH_SHORT).show()
                }

                is MarshalsListLoadState.LoadMarshalsListSuccess -> {
                    renderView(state.marshals)
                }

                is MarshalsListLoadState.DeleteMarshalSuccess -> {
                    val adapter = binding.marshalsRecyclerView.adapter as? MarshalsListAdapter
                    adapter?.deleteMarshal(state.marshal)
                }

                is MarshalsListLoadState.CheckMarshalError -> {
                    showFillErrors(state.fillErrors)
                }

                is MarshalsListLoadState.CheckMarshalSuccess -> {
                    // A passed check goes straight on to saving; the result comes back later as
                    // SaveMarshalSuccess.
                    viewModel.saveMarshalProfile(state.marshal)
                }

                is MarshalsListLoadState.SaveMarshalSuccess -> {
                    val adapter = binding.marshalsRecyclerView.adapter as? MarshalsListAdapter
                    adapter?.updateMarshal(state.marshal, state.oldMarshalNumber)
                    // Closing goes through the view model so that the CloseEdit state reaches the
                    // adapter.
                    viewModel.closeEdit()
                }

                MarshalsListLoadState.CloseEdit -> {
                    val adapter = binding.marshalsRecyclerView.adapter as? MarshalsListAdapter
                    adapter?.closeEdit()
                }

                is MarshalsListLoadState.StartEditNew -> {
                    val adapter = binding.marshalsRecyclerView.adapter as? MarshalsListAdapter
                    adapter?.addMarshal(state.marshal)
                }

                MarshalsListLoadState.Loading -> {
                    binding.loadingFrameLayout.visibility = View.VISIBLE
                }
            }
        }

        // Nothing loads without the rUID argument; a missing role falls back to SPECTATOR, and an
        // unknown role name makes Role.valueOf throw.
        arguments?.getString("rUID")?.let { rUid ->
            this.rUid = rUid
            viewModel.role = Role.valueOf(arguments?.getString("role") ?: Role.SPECTATOR.name)
            viewModel.marshalsList(rUid)
        }
    }

    private fun renderView(marshals: ArrayList<MarshalProfile>) {
        // Turns off recycling for view type 0 and keeps up to 100 off-screen item views.
        binding.marshalsRecyclerView.recycledViewPool.setMaxRecycledViews(0, 0)
        binding.marshalsRecyclerView.setItemViewCacheSize(100)

        if (viewModel.role == Role.MAIN_ORG) {
            binding.fabAddNewMarshal.setOnClickListener {
                viewModel.startEdit()
            }
            binding.fabAddNewMarshal.visibility = View.VISIBLE
        } else {
            binding.fabAddNewMarshal.visibility = View.GONE
        }

        val adapter = binding.marshalsRecyclerView.adapter as? MarshalsListAdapter
        // The first load creates the adapter with this fragment as its callback; later loads
        // replace its data and redraw every row.
        if (adapter == null) {
            binding.marshalsRecyclerView.adapter = MarshalsListAdapter(marshals, this)
        } else {
            adapter.loadMarshals(marshals)
            adapter.notifyDataSetChanged()
        }
    }

    private fun showFillErrors(fillError: MarshalFillError) {
        // Only a missing number is shown to the user; other error types are ignored.
        when (fillError.errorType) {
            MarshalFillErrors.NUMBER_IS_OBLIGATORY -> {
                mDialog.showBox("", fillError.errorMessage)
            }

            else -> {}
        }
    }

    override fun onMarshalListItemClick(marshal: MarshalProfile, position: Int) {
        viewModel.startEdit(marshal.number.toString())
    }


    override fun onMarshalsListItemLongClick(marshal: MarshalProfile, position: Int) {
        mDialog.showQuest(
            "",
            getString(R.string.msg_delete_marshal, marshal.number)
        ) { _, i ->
            when (i) {
                // Only the positive button deletes; the row leaves the list when
                // DeleteMarshalSuccess arrives.
                DialogInterface.BUTTON_POSITIVE -> {
                    viewModel.deleteMarshal(marshal)
                }
            }
        }
    }

    override fun saveMarshal(number: String, name: String, cUid: String, phone: String, positionLatLon: GpsPoint) {
        viewModel.checkMarshalProfile(
            number,
            name,
            phone,
            positionLatLon
        )
    }

    override fun closeEdit(marshal: MarshalProfile, position: Int) {
        // A row numbered -1 is removed from the adapter only, with no deleteMarshal call on the
        // view model.
        if (marshal.number == -1) {
            val adapter = binding.marshalsRecyclerView.adapter as? MarshalsListAdapter
            adapter?.deleteMarshal(marshal)
        }
        viewModel.closeEdit()
    }


    companion object {
        @JvmStatic
        fun newInstance(rUid: String, role: Role): MarshalsListFragment {
            return MarshalsListFragment().apply {
                // The keys must match those read in onViewCreated, and the role is stored by its
                // enum name.
                arguments = bundleOf("rUID" to rUid, "role" to role.name)
            }
        }
    }
}
