/*
 * Shows a race on an osmdroid map: participants as colored, clustered markers, their recorded
 * tracks as folder overlays, auxiliary (master) tracks parsed from GPX, the device's own location
 * and, for organizers, editable auxiliary markers. Two view models drive it. MapViewModel supplies
 * users, tracks, playback progress and the live/replay state, and AuxiliaryTrackViewModel supplies
 * master tracks, the own-location track and auxiliary markers. The fragment observes their
 * LiveData and flows and turns each emission into overlay changes followed by a map invalidate.
 * onCreate has to run first, because it loads the osmdroid configuration and decides the organizer
 * rights that onViewCreated reads; folders are told apart by name, master tracks carrying a
 * TrackType name and participant tracks a tracker id.
 */
package org.weldaza.osm.clean.presentation.view

import android.Manifest
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.doOnLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.tileprovider.tilesource.bing.BingMapTileSource
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.FolderOverlay
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.MinimapOverlay
import org.osmdroid.views.overlay.Overlay
import org.osmdroid.views.overlay.ScaleBarOverlay
import org.osmdroid.views.overlay.infowindow.InfoWindow
import org.weldaza.marshalone.R
import org.weldaza.marshalone.databinding.FragmentMapBinding
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.enums.TrackType
import org.weldaza.osm.clean.domain.models.AuxiliaryMarkerInfo
import org.weldaza.osm.clean.domain.models.User
import org.weldaza.osm.clean.presentation.model.AuxiliaryMarker
import org.weldaza.osm.clean.presentation.model.MarkerWithLabel
import org.weldaza.osm.clean.presentation.model.PolylineWithUser
import org.weldaza.osm.clean.presentation.model.TimeGeoPoint
import org.weldaza.osm.clean.presentation.service.FragmentArgumentDelegate
import org.weldaza.osm.clean.presentation.view.dialogs.AuxiliaryMarkerDialog
import org.weldaza.osm.clean.presentation.viewmodel.AuxiliaryTrackViewModel
import org.weldaza.osm.clean.presentation.viewmodel.MapViewModel
import org.weldaza.osm.clean.presentation.viewmodel.MapViewModelContract
import org.weldaza.utils.Service
import org.weldaza.utils.crossFadeIn
import org.weldaza.utils.crossFadeOut
import org.weldaza.utils.launchWithLifecycleStarted
import ru.zalrotix.dialog.MDialog

/**
 * Hilt provides MapViewModel and Koin provides AuxiliaryTrackViewModel, so the fragment draws on
 * both containers; it also implements CommonDialogListener to receive the participant chooser's
 * result.
 */
@AndroidEntryPoint(Fragment::class)
class MapFragment :
    Hilt_MapFragment(R.layout.fragment_map), CommonDialogListener {

    companion object {
        private const val LOG_TAG = "ZZZ"
        private const val DEFAULT_ZOOM = 18.0
        /**
         * Zoom used when centering on a user found by number, deeper than DEFAULT_ZOOM's 18.
         */
        private const val DEFAULT_ZOOM_BY_FIND = 23.0
        /**
         * Pixel width of both popup menus, also used negated as their horizontal offset.
         */
        private const val DEFAULT_MENU_WIDTH = 400
        private const val USERS_DIALOG = "USERS_DIALOG"
        /**
         * Tag of the new-marker dialog; onCreate looks the dialog up by this tag to reattach its
         * result callback after recreation.
         */
        private const val NEW_AUX_MARKER_DIALOG = "NEW_AUX_MARKER_DIALOG"
        /**
         * Handed to BingMapTileSource when the aerial map type is picked in the map-types menu.
         */
        private const val BING_KEY =
            "YOUR_BING_MAPS_KEY"

        /**
         * Sets the three argument-backed properties on a new instance; their setters are private,
         * so this factory is the way callers supply them.
         */
        fun instance(raceUid: String, classUid: String, raceTitle: String) =
            MapFragment().apply {
                this.raceUid = raceUid
                this.classUid = classUid
                this.raceTitle = raceTitle
            }
    }

    /**
     * Created on first use with the child fragment manager; it shows the confirmation questions
     * for clearing the own track and for asking for storage access.
     */
    private val mDialog: MDialog by lazy { MDialog.getInstance(childFragmentManager) }
    private val binding: FragmentMapBinding by viewBinding()
    /**
     * Set in onCreate from Service.checkRights for the race; it gates the markers-edit button, the
     * auxiliary markers and the markers mode, and InfoDialog receives it too.
     */
    private var isOrg: Boolean = false
    /**
     * Registered as a field because the Activity Result API requires registration before the
     * fragment is created. A grant puts the marker at the current location; a denial is only
     * logged.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                Log.d("LOG_TAG", "GRANTED: ")
                auxiliaryTrackViewModel.setMarkerToCurrentLocation()
            } else {
                Log.d("LOG_TAG", "DENIED: ")
            }
        }
    /**
     * Serves both the read permission (API 29) and the write permission (older APIs) asked in
     * getAttachmentWithCheckPermission; a grant loads the class's attachments.
     */
    private val requestWriteExternalStorageLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                Log.d("LOG_TAG", "GRANTED: ")
                auxiliaryTrackViewModel.getAttachment(classUid)
            } else {
                Log.d("LOG_TAG", "DENIED: ")
            }
        }

    private val viewModel: MapViewModelContract by viewModels<MapViewModel>()
    /**
     * Koin builds this view model with the string stored under userUID in the default preferences,
     * or "Spectator" when that lookup gives null; the lambda calls requireContext, so the first
     * access must come after attach.
     */
    private val auxiliaryTrackViewModel: AuxiliaryTrackViewModel by viewModel {
        parametersOf(
            PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(
                "userUID",
                ""
            ) ?: "Spectator"
        )
    }
    /**
     * One clusterer holds every participant marker. showUsers refills it, and the hide and move
     * paths edit its items and call invalidate so the clusters are regrouped.
     */
    private val radiusCluster: RadiusMarkerClusterer by lazy {
        RadiusMarkerClusterer(context).apply {
            setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.cluster)?.toBitmap())
        }
    }
    /**
     * Read in onCreate and onViewCreated; a null raceUid or classUid stops onViewCreated before it
     * loads users.
     */
    var raceUid: String? by FragmentArgumentDelegate()
        private set
    var classUid: String? by FragmentArgumentDelegate()
        private set
    var raceTitle: String? by FragmentArgumentDelegate()
        private set
    /**
     * Color strings parsed with Color.parseColor in showUsers and cycled when there are more users
     * than entries; the same array goes to MapViewModel.users.
     */
    internal val colors: Array<String> by lazy { resources.getStringArray(R.array.map_colors) }
    private val titles: MutableList<String> by lazy {
        resources.getStringArray(
            R.array.map_menu
        ).toMutableList()
    }
    /**
     * Backing list of the tracks popup. Indices 0, 1 and 2 are the fixed hide-all, clear-own-track
     * and own-location entries, and after them one show/hide entry per auxiliary track is
     * appended, its index stored in that track's position.
     */
    private val tracksMenuTitles: MutableList<String> by lazy {
        resources.getStringArray(
            R.array.tracks_menu
        ).toMutableList()
    }
    /**
     * Built lazily on binding.map, so it may be touched only once the view exists;
     * setCurrentPositionMarker moves it and adds it to the overlays.
     */
    private val currentPositionMarker: Marker by lazy {
        Marker(binding.map).apply {
            icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_my_location_active, context?.theme)
            image = ResourcesCompat.getDrawable(resources, R.drawable.ic_my_location_active, context?.theme)
            isEnabled = true
            Log.d("LOG_TAG", "currentPositionMarker: isDisplayed = $isDisplayed")
        }
    }
    private val userRole: Role = Role.MAIN_ORG
    /**
     * Marker that follows the map center in markers mode (see setMarker). A tap opens the
     * new-marker dialog with the marker's coordinates, sends its result to onNewAuxMarkerInfo and
     * consumes the click.
     */
    private val workMarker by lazy {
        Marker(binding.map).apply {
            setOnMarkerClickListener { marker, _ ->
                Log.d("LOG_TAG", "setMarker: ")
                val auxiliaryMarkerDialog = AuxiliaryMarkerDialog.Builder()
                    .latitude(marker.position.latitude)
                    .longitude(marker.position.longitude)
                    .build()
                auxiliaryMarkerDialog.show(childFragmentManager, NEW_AUX_MARKER_DIALOG, onNewAuxMarkerInfo)
                true
            }
            icon = resources.getDrawable(R.drawable.ic_place).mutate()
        }
    }
    /**
     * Builds a new ListPopupWindow on each click from the current tracksMenuTitles, so title
     * changes made elsewhere show the next time it opens.
     */
    private val tracksMenuClickListener = View.OnClickListener { view ->
        val popup = ListPopupWindow(view.context)
        popup.setAdapter(
            ArrayAdapter(
                view.context,
                R.layout.popup_item,
                android.R.id.text1,
                tracksMenuTitles
            )
        )

        popup.setAnchorView(view)
        popup.width = DEFAULT_MENU_WIDTH
        // With width 400 the offset of -400 shifts the popup left by its full width, and
        // -view.height lifts it by the anchor's height, so the popup opens beside the button and
        // level with it.
        popup.horizontalOffset = -popup.width
        popup.verticalOffset = -view.height
        popup.setOnItemClickListener { _, _, position, _ ->
            popup.dismiss()
            // Positions 0–2 are the fixed entries. Any other position is looked up among the
            // auxiliary tracks by stored menu index, and a position with no matching track returns
            // without redrawing.
            when (position) {
                0 -> {
                    // Null hides every participant track; hideTrack keeps the master tracks.
                    viewModel.hideTrack(null)
                }
                1 -> {
                    mDialog.showQuest(
                        "",
                        getString(R.string.clear_user_track)
                    ) { _, which ->
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            auxiliaryTrackViewModel.clearTrack()
                        }
                    }
                }
                2 -> {
                    // Before own-location tracking is switched off, the track recorded so far is
                    // saved and the USER master track is taken off the map.
                    if (auxiliaryTrackViewModel.trackToUserLocation.value == true) {
                        auxiliaryTrackViewModel.saveCurrentTrack()
                        hideMasterTrack(TrackType.USER)
                    }
                    // Flips the flag: true gives false and false gives true, but a null value
                    // gives false, so from an unset state a tap leaves tracking off.
                    auxiliaryTrackViewModel.changeUserLocationState(
                        auxiliaryTrackViewModel.trackToUserLocation.value == false
                    )
                }
                else -> {
                    val trackType = auxiliaryTrackViewModel.auxiliaryTracks
                        .firstOrNull { it.position == position }?.trackType ?: return@setOnItemClickListener
                    manageAuxiliaryTrack(trackType, position)
                }
            }
            binding.map.invalidate()
        }
        popup.show()
    }

    /**
     * Result callback of the new-marker dialog; a missing race or class id goes out through
     * orEmpty.
     */
    private val onNewAuxMarkerInfo: (AuxiliaryMarkerInfo) -> Unit = { info ->
        auxiliaryTrackViewModel.setNewAuxMarkerInfo(info, raceUid.orEmpty(), classUid.orEmpty())
    }

    /**
     * Example: a user with distance 12 and isSave false is hidden, while distance 0 or isSave true
     * leads to track(user, isSave).
     */
    private val onInfoDialogResult: (FragmentActivity, User, Boolean) -> Unit = { _, user, isSave ->
        // The dialog's button shows, hides or saves the track of the user the dialog shows.
        if (user.distance > 0 && !isSave) viewModel.hideTrack(user)
        else viewModel.track(user, isSave)
        binding.map.invalidate()
    }

    /**
     * Only labeled participant markers open the info dialog. The listener returns true for every
     * marker, so the marker's default click handling is skipped.
     */
    private val onMarkerClickListener = Marker.OnMarkerClickListener { marker, _ ->
        if (marker is MarkerWithLabel) {
            InfoDialog.instance(marker.user, isOrg).show(
                childFragmentManager,
                null,
                onInfoDialogResult
            )
        }
        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dialogs rebuilt with this fragment lost their callbacks, so they get them again. The
        // edit of an existing auxiliary marker needs the old marker info and gets none.
        childFragmentManager.fragments.filterIsInstance<InfoDialog>().forEach { it.callBack = onInfoDialogResult }
        (childFragmentManager.findFragmentByTag(NEW_AUX_MARKER_DIALOG) as? AuxiliaryMarkerDialog)?.onResult = onNewAuxMarkerInfo

        Log.d("LOG_TAG", "onCreate: MapFragment")

        // Loads osmdroid's global configuration from the default preferences before the map is
        // used in onViewCreated.
        Configuration.getInstance()
            .load(context, PreferenceManager.getDefaultSharedPreferences(requireContext()))
        isOrg = Service.checkRights(requireContext(), raceUid)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map is detached in onDestroyView, not when it leaves the window.
        binding.map.setDestroyMode(false)

        Log.d("LOG_TAG", "onViewCreated: is ORG = $isOrg")
        // Organizer-only setup: fetches the race's auxiliary markers and shows the markers-mode
        // button.
        if (isOrg) {
            raceUid?.let { auxiliaryTrackViewModel.getAuxiliaryMarkerInfos(it) }

            binding.btnMarkersEdit.isVisible = true
            binding.btnMarkersEdit.setOnClickListener {
                viewModel.changeMarshallMarkersMode()
            }
            Log.d("LOG_TAG", "onViewCreated: height = ${binding.btnMarkersEdit.measuredHeight}")
            // Slide the edit button out of sight until the markers mode is switched on
            binding.btnMarkersEdit.doOnLayout { view ->
                ObjectAnimator.ofFloat(
                    view,
                    "translationY",
                    (view.height + ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)).toFloat()
                ).apply {
                    // Example: a height of 56 and a top margin of 16 give a translationY of 72;
                    // without margin layout params the margin counts as 0.
                    duration = 300
                    start()
                }
            }
        }

        // Every observer is bound to viewLifecycleOwner, so it stops with the view and is
        // registered again for a new view.
        viewModel.trackLiveData.observe(viewLifecycleOwner, ::showTrack)
        auxiliaryTrackViewModel.masterTrackLiveData.observe(
            viewLifecycleOwner,
            ::showMasterTrack
        )
        viewModel.errorLiveData.observe(viewLifecycleOwner, ::showError)
        auxiliaryTrackViewModel.errorLiveData.observe(
            viewLifecycleOwner,
            ::showError
        )
        viewModel.usersLiveData.observe(viewLifecycleOwner, ::showUsers)
        viewModel.statusLiveData.observe(viewLifecycleOwner, ::showStatus)
        auxiliaryTrackViewModel.statusLiveData.observe(viewLifecycleOwner, ::showStatus)

        viewModel.hideTrackLiveData.observe(viewLifecycleOwner, {
            hideTrack(it)
        })
        viewModel.addPointToTrackLiveData.observe(viewLifecycleOwner, {
            addPointToTrack(it.first, it.second)
        })
        viewModel.navigateToUserLiveData.observe(viewLifecycleOwner, {
            navigateTo(it, DEFAULT_ZOOM_BY_FIND)
        })
        viewModel.toastLiveData.observe(viewLifecycleOwner, {
            Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
        })
        // Progress is truncated to Int, so 42.9 sets the bar to 42. This programmatic set does not
        // reach calculateTrack, because the listener below acts only on user changes.
        viewModel.eventProgress.observe(viewLifecycleOwner, {
            Log.d("ZZZ", "eventProgress ${it.toInt()}")
            binding.seekBar.progress = it.toInt()
        })
        viewModel.playbackSpeedIndicator.observe(viewLifecycleOwner, ::showPlaybackSpeed)
        viewModel.markerPositionLiveData.observe(
            viewLifecycleOwner,
            { (user, point) ->
                changeMarkerPosition(user, point)
            }
        )
        viewModel.hideMarkerLiveData.observe(
            viewLifecycleOwner,
            {
                // Each listed user's marker is matched by User equality, and a user with no marker
                // removes nothing; invalidate on the clusterer regroups what is left.
                it.forEach { user ->
                    val marker = radiusCluster.items.firstOrNull {
                        (it as MarkerWithLabel).user == user
                    }
                    radiusCluster.items.remove(marker)
                }
                radiusCluster.invalidate()
                binding.map.invalidate()
            }
        )
        viewModel.liveRaceFlag.observe(
            viewLifecycleOwner,
            {
                Log.d("LOG_TAG", "onViewCreated: live race flag = $it ")
                // True is live mode: black history button, other controls faded in, playback
                // buttons hidden and the seek bar gone. False is replay mode, with a red history
                // button, the other controls faded out and the playback controls shown. The
                // history button is excluded from the fade in both modes.
                if (it) {
                    binding.btnShowHistory.supportImageTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.black))
                    showHideControlButtons(true, binding.btnShowHistory.id)
                } else {
                    binding.btnShowHistory.supportImageTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.red))
                    showHideControlButtons(false, binding.btnShowHistory.id)
                }

                binding.ivFastForward.isVisible = !it
                binding.ivFastRewind.isVisible = !it
                binding.ivPause.isVisible = !it
                binding.ivPlay.isVisible = !it
                binding.seekBar.isGone = it
            }
        )
        viewModel.stopRaceEvent.observe(
            viewLifecycleOwner,
            {
                Log.d("LOG_TAG", "onViewCreated: stopRaceEvent")
                radiusCluster.invalidate()
                // After a stop the map centers on latitude 0, longitude 0 at the default zoom.
                navigateTo(GeoPoint(0, 0), DEFAULT_ZOOM)
                binding.map.invalidate()
            }
        )
        auxiliaryTrackViewModel.currentPositionEvent.observe(
            viewLifecycleOwner,
            ::setCurrentPositionMarker
        )

        // With adjust-pan the window is panned, not resized, when the keyboard opens for the find
        // dialog, so the map layout keeps its size.
        activity?.window
            ?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, p1: Int, p2: Boolean) {
                // Only drags made by the user recompute the track; values set from eventProgress
                // arrive with fromUser false.
                if (p2) {
                    Log.d("LOG_TAG", "Progress from user $p1")
                    seekBar?.let { viewModel.calculateTrack(it.progress.toDouble()) }
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })

        with(binding.map) {
            setMultiTouchControls(true)
            // OpenTopo is the starting tile source and matches entry 0 of the map-types menu.
            setTileSource(TileSourceFactory.OpenTopo)
            zoomController.setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT)
            // The cluster is added before the minimap and the scale bar, so those two draw over
            // it.
            overlays.add(radiusCluster)
            overlays.add(
                MinimapOverlay(
                    context,
                    binding.map.tileRequestCompleteHandler
                )
            )
            // Inserted at index 0, so it draws first, under the other overlays. A single tap that
            // reaches it closes every open info window, and a long press is consumed.
            overlays.add(
                0,
                MapEventsOverlay(object : MapEventsReceiver {

                    override fun singleTapConfirmedHelper(p0: GeoPoint?): Boolean {
                        InfoWindow.closeAllInfoWindowsOn(this@with)
                        return true
                    }

                    override fun longPressHelper(p0: GeoPoint?): Boolean {
                        return true
                    }
                })
            )
            val sbo = ScaleBarOverlay(this).apply {
                setCentred(true)
                setScaleBarOffset(requireContext().resources.displayMetrics.widthPixels / 2, 10)
            }
            overlays.add(sbo)
        }

        // If raceUid or classUid is null, this returns from onViewCreated, so none of the
        // listeners, observers and permission checks below are set up; a null raceTitle goes out
        // as an empty string.
        viewModel.users(
            raceUid ?: return,
            classUid ?: return,
            raceTitle ?: "",
            colors
        )

        binding.ivFastForward.setOnClickListener {
            // Both skip buttons hand the bar's current progress and maximum to the view model.
            viewModel.increaseProgress(binding.seekBar.progress, binding.seekBar.max)
        }

        binding.ivFastRewind.setOnClickListener {
            viewModel.decreaseProgress(binding.seekBar.progress, binding.seekBar.max)
        }

        binding.ivPlay.setOnClickListener {
            viewModel.race()
        }

        binding.ivPause.setOnClickListener {
            viewModel.pauseRace()
        }

        binding.btnCurrentPosition.setOnClickListener {
            Log.d("LOG_TAG", "onViewCreated: fab button clicked")
            // Location is requested only when neither fine nor coarse access is granted. With
            // either one granted the marker is placed at once; otherwise the launcher callback
            // places it after a grant.
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                Log.d("LOG_TAG", "getCurrentLocation: permission false")
                requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                requestPermissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
                return@setOnClickListener
            }
            auxiliaryTrackViewModel.setMarkerToCurrentLocation()
        }

        auxiliaryTrackViewModel.auxiliaryTracksLiveData.observe(
            viewLifecycleOwner,
            { gpxRaceNames ->
                var rebuildMenu = false
                // Each emitted name is matched to an auxiliary track by its localized title. A
                // track at position -1 gets a "show" entry appended and its position set to that
                // entry's index, so with three fixed entries the first new track gets 3. A name
                // with no matching track ends the processing of that whole emission.
                gpxRaceNames.forEach { raceName ->
                    val auxiliaryInfo =
                        auxiliaryTrackViewModel.auxiliaryTracks.firstOrNull { getString(it.trackType.stringId) == raceName }
                            ?: return@observe
                    if (auxiliaryInfo.position == -1) {
                        rebuildMenu = true
                        tracksMenuTitles.add(getString(R.string.show_pattern, raceName.lowercase()))
                        auxiliaryTrackViewModel.auxiliaryTracks.firstOrNull {
                            getString(
                                it.trackType.stringId
                            ) == raceName
                        }?.position = tracksMenuTitles.size - 1
                    }
                }

                if (rebuildMenu) {
                    binding.btnTracks.setOnClickListener(tracksMenuClickListener)
                }
            }
        )

        // Depending on the API level, either asks for storage access or loads the attachments at
        // once.
        getAttachmentWithCheckPermission()

        auxiliaryTrackViewModel.trackToUserLocation.observe(
            viewLifecycleOwner,
            {
                // Starts or stops location tracking to match the flag, and keeps menu entry 2 in
                // step: "show" while tracking is off, "hide" while it is on.
                auxiliaryTrackViewModel.trackUserLocation(it)
                if (it.not()) {
                    tracksMenuTitles[2] = getString(R.string.show_mine_track)
                } else {
                    tracksMenuTitles[2] = getString(R.string.hide_mine_track)
                }
                binding.btnTracks.setOnClickListener(tracksMenuClickListener)
            }
        )

        binding.btnMapTypes.setOnClickListener { view ->
            val mapTypes = resources.getStringArray(R.array.map_types)
            val popup = ListPopupWindow(view.context)
            popup.setAdapter(
                ArrayAdapter(
                    view.context,
                    R.layout.popup_item,
                    android.R.id.text1,
                    mapTypes
                )
            )
            popup.setAnchorView(view)
            popup.width = DEFAULT_MENU_WIDTH
            popup.horizontalOffset = -popup.width
            popup.verticalOffset = -view.height
            popup.setOnItemClickListener { _, _, position, _ ->
                popup.dismiss()
                // Positions follow R.array.map_types: 0 is OpenTopo, 1 is Mapnik, and 2 is Bing
                // aerial, with the key set before the source is built; any other position only
                // redraws.
                when (position) {
                    0 -> binding.map.setTileSource(TileSourceFactory.OpenTopo)
                    1 -> binding.map.setTileSource(TileSourceFactory.MAPNIK)
                    2 -> {
                        BingMapTileSource.setBingKey(BING_KEY)
                        val bing = BingMapTileSource(null)
                        bing.style = "Aerial"
                        binding.map.setTileSource(bing)
                    }
                }
                binding.map.invalidate()
            }
            popup.show()
        }

        binding.btnFindUserByNumber.setOnClickListener { view ->
            showFindUserByNumber()
        }

        binding.btnTracks.setOnClickListener(tracksMenuClickListener)

        binding.btnShowHistory.setOnClickListener {
            // In live mode the button opens the participant chooser, whose OK result in
            // onCommonDialogEvent switches to replay. In replay mode it flips the flag back and
            // calls race once the fragment is resumed.
            if (viewModel.liveRaceFlag.value == true) {
                showListOfUsers()
            } else {
                viewModel.inverseLiveRaceFlag()
                lifecycleScope.launchWhenResumed {
                    showRace()
                }
            }
        }

        viewModel.isMarshalMarkersMode.observe(
            viewLifecycleOwner, {
                Log.d("LOG_TAG", "onViewCreated: is mode = $it")
                // Runs for organizers only and ignores null. True draws the auxiliary markers,
                // fades in the mode card, slides the edit button back to 0 and adds the
                // center-following work marker. False does the reverse, using the same slide
                // distance as the initial layout.
                if (isOrg && it != null) {
                    if (it) {
                        showAuxiliaryMarkers()
                        binding.mcvMarshalMarkersMode.crossFadeIn()
                        ObjectAnimator.ofFloat(binding.btnMarkersEdit, "translationY", 0f).apply {
                            duration = 300
                            start()
                        }
                        setMarker()
                    } else {
                        binding.mcvMarshalMarkersMode.crossFadeOut()
                        ObjectAnimator.ofFloat(
                            binding.btnMarkersEdit,
                            "translationY",
                            (
                                binding.btnMarkersEdit.height +
                                    (
                                        (
                                            binding.btnMarkersEdit.layoutParams as? ViewGroup.MarginLayoutParams
                                            )?.topMargin ?: 0
                                        )
                                ).toFloat()
                        ).apply {
                            duration = 300
                            start()
                        }
                        workMarker.remove(binding.map)
                        hideAuxiliaryMarkers()
                    }
                }
            }
        )

        // Collected only while the lifecycle is started; each emitted marker info is drawn through
        // saveAuxMarkerInfo.
        auxiliaryTrackViewModel.auxiliaryMarkerFlow.onEach {
            saveAuxMarkerInfo(it, binding.map)
        }.launchWithLifecycleStarted(lifecycleScope, lifecycle)
    }

    /**
     * The work marker moves only on scroll events, so after it is added it keeps its previous
     * position until the map is dragged; super's result is returned so the scroll goes on.
     */
    private fun setMarker() {
        binding.map.overlays.add(workMarker)
        // Keeps the work marker in the middle of the map while it is scrolled
        val overlay = object : Overlay() {
            override fun onScroll(
                pEvent1: MotionEvent?,
                pEvent2: MotionEvent?,
                pDistanceX: Float,
                pDistanceY: Float,
                pMapView: MapView?
            ): Boolean {
                workMarker.setPosition(
                    GeoPoint(
                        binding.map.mapCenter.latitude,
                        binding.map.mapCenter.longitude
                    )
                )
                return super.onScroll(pEvent1, pEvent2, pDistanceX, pDistanceY, pMapView)
            }
        }
        binding.map.overlayManager.add(overlay)
    }

    /**
     * Fades every control button in or out except the one whose id equals exceptId, and touches
     * the markers-edit button only for organizers. For example, passing btnShowHistory's id leaves
     * that button as it is while the others change.
     */
    private fun showHideControlButtons(isShow: Boolean, exceptId: Int) {
        if (binding.btnTracks.id != exceptId) {
            if (isShow) {
                binding.btnTracks.crossFadeIn()
            } else {
                binding.btnTracks.crossFadeOut()
            }
        }
        if (binding.btnShowHistory.id != exceptId) {
            if (isShow) {
                binding.btnShowHistory.crossFadeIn()
            } else {
                binding.btnShowHistory.crossFadeOut()
            }
        }
        if (isOrg && binding.btnMarkersEdit.id != exceptId) {
            if (isShow) {
                binding.btnMarkersEdit.crossFadeIn()
            } else {
                binding.btnMarkersEdit.crossFadeOut()
            }
        }
        if (binding.btnMapTypes.id != exceptId) {
            if (isShow) {
                binding.btnMapTypes.crossFadeIn()
            } else {
                binding.btnMapTypes.crossFadeOut()
            }
        }
        if (binding.btnCurrentPosition.id != exceptId) {
            if (isShow) {
                binding.btnCurrentPosition.crossFadeIn()
            } else {
                binding.btnCurrentPosition.crossFadeOut()
            }
        }
        if (binding.btnMarkers.id != exceptId) {
            if (isShow) {
                binding.btnMarkers.crossFadeIn()
            } else {
                binding.btnMarkers.crossFadeOut()
            }
        }
        if (binding.btnFindUserByNumber.id != exceptId) {
            if (isShow) {
                binding.btnFindUserByNumber.crossFadeIn()
            } else {
                binding.btnFindUserByNumber.crossFadeOut()
            }
        }
    }

    /**
     * Toggles one auxiliary track by its isDisplay flag. When the flag is false, the GPX is
     * parsed, the flag is set and the menu title at position becomes "hide". When the flag is true
     * or the track is unknown, its master folder is removed, the flag is cleared and the title
     * becomes "show".
     */
    private fun manageAuxiliaryTrack(trackType: TrackType, position: Int) {
        Log.d(
            "LOG_TAG",
            "manageAuxiliaryTrack: track type = ${trackType.name}, position = $position"
        )
        if (auxiliaryTrackViewModel.auxiliaryTracks.firstOrNull { it.trackType == trackType }
                ?.isDisplay == false) {
            auxiliaryTrackViewModel.parseGpx(trackType)
            auxiliaryTrackViewModel.auxiliaryTracks.firstOrNull { it.trackType == trackType }
                ?.isDisplay = true
            tracksMenuTitles[position] = getString(
                R.string.hide_pattern,
                getString(trackType.stringId).lowercase()
            )
        } else {
            hideMasterTrack(trackType)
            auxiliaryTrackViewModel.auxiliaryTracks.firstOrNull { it.trackType == trackType }
                ?.isDisplay = false
            tracksMenuTitles[position] = getString(
                R.string.show_pattern,
                getString(trackType.stringId).lowercase()
            )
        }
    }

    /**
     * The chooser lists the current users value, or nothing when it is null, and targets this
     * fragment so its OK result arrives in onCommonDialogEvent.
     */
    private fun showListOfUsers() {
        Log.d("LOG_TAG", "showListOfUsers: users size = ${viewModel.usersLiveData.value?.size}")
        ChooseUserDialog.Builder()
            .btnOk(R.string.s_OK)
            .btnCancel(R.string.s_cancel)
            .title("Выберите участника")
            .tag(USERS_DIALOG)
            .listOfUsers(viewModel.usersLiveData.value.orEmpty())
            .build()
            .apply {
                setTargetFragment(this@MapFragment, 0)
                show(this@MapFragment.parentFragmentManager, "CommonDialog")
            }
    }

    /**
     * Handles only OK from the participant chooser: the chosen items are treated as User, the live
     * flag is flipped and tracks are requested for them.
     */
    override fun onCommonDialogEvent(event: CommonDialogEvent) {
        when {
            event.tag == USERS_DIALOG && event.button == DialogButton.OK -> {
                event.result.forEach { user ->
                    Log.d("LOG_TAG", "onCommonDialogEvent: name = ${(user as User).name}")
                }
                viewModel.inverseLiveRaceFlag()
                viewModel.tracks(event.result)
            }
        }
    }

    private fun showRace() {
        viewModel.race()
    }

    private fun showFindUserByNumber() {
        val editText = EditText(requireContext())
        editText.apply {
            maxLines = 1
            gravity = Gravity.CENTER
            // For classUid "ORG" or "MEDIA" the field takes text; every other class gets a numeric
            // keyboard.
            inputType = when (classUid) {
                "ORG", "MEDIA" -> {
                    InputType.TYPE_CLASS_TEXT
                }
                else -> {
                    InputType.TYPE_CLASS_NUMBER
                }
            }
        }
        AlertDialog.Builder(requireContext()).apply {
            setTitle(getString(R.string.find_user_title))
            setView(editText)
            setPositiveButton(getString(R.string.find_user_find)) { _, _ ->
                viewModel.findUser(editText.text.toString())
            }
            setNegativeButton(getString(R.string.find_user_cancel), null)
            show()
        }
    }

    override fun onResume() {
        Log.d("LOG_TAG", "onResume: ")
        super.onResume()
        // On API 30 and above, coming back from the all-files settings screen with access granted
        // loads the attachments here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()
        ) {
            auxiliaryTrackViewModel.getAttachment(classUid)
        }
        binding.map.onResume()
        // Restarts the own-location updates that onPause stopped.
        if (auxiliaryTrackViewModel.trackToUserLocation.value == true) {
            auxiliaryTrackViewModel.trackUserLocation(true)
        }
    }

    /**
     * Stops location updates while paused if tracking is on; the flag itself stays true, so
     * onResume can restart them.
     */
    override fun onPause() {
        super.onPause()
        Log.d("LOG_TAG", "onPause: ")
        binding.map.onPause()
        if (auxiliaryTrackViewModel.trackToUserLocation.value == true) {
            auxiliaryTrackViewModel.trackUserLocation(false)
        }
    }

    /**
     * Saves the own-location track when the fragment stops while tracking is on.
     */
    override fun onStop() {
        super.onStop()
        if (auxiliaryTrackViewModel.trackToUserLocation.value == true) {
            auxiliaryTrackViewModel.saveCurrentTrack()
        }
    }

    override fun onDestroyView() {
        // The view models keep the track folders they have drawn. Detaching the map empties the
        // folders still on it, so they leave it first and the rebuilt map can draw them again.
        binding.map.overlays.removeAll { it is FolderOverlay }
        binding.map.onDetach()
        super.onDestroyView()
    }

    /**
     * Rebuilds all participant markers. Colors rotate through the array: with 3 colors, users 1–5
     * get indices 0, 1, 2, 0, 1. The color is written into each User and tints its marker. The map
     * then centers on the last user's GPS position; an empty list clears the markers and leaves
     * the camera where it is.
     */
    internal fun showUsers(usersList: List<User>) {
        radiusCluster.items.clear()

        var colorCount = 0

        usersList.forEach { user ->
            if (colorCount >= colors.size) {
                colorCount = 0
            }
            user.color = Color.parseColor(colors[colorCount])
            colorCount++
            val marker = MarkerWithLabel(binding.map, user, onMarkerClickListener)
                .apply {
                    // mutate keeps one participant's tint from changing the ic_place drawable
                    // shared with the others.
                    icon = resources.getDrawable(R.drawable.ic_place).mutate()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        icon.setTint(user.color)
                    }
                }
            radiusCluster.add(marker)
        }

        usersList.lastOrNull()?.let {
            navigateTo(GeoPoint(it.GPS.lat, it.GPS.lon), DEFAULT_ZOOM)
        }
    }

    /**
     * When the fragment has no view, nothing is shown.
     */
    internal fun showError(error: String) = view?.let {
        Snackbar.make(it, error, Snackbar.LENGTH_LONG).show()
    }

    internal fun showStatus(status: String?) {
        binding.status.text = status
    }

    /**
     * The speed label becomes visible with the first value and stays visible afterwards.
     */
    internal fun showPlaybackSpeed(playbackSpeed: String?) {
        binding.tvPlaybackSpeed.isVisible = true
        binding.tvPlaybackSpeed.text = playbackSpeed
    }

    /**
     * first is the position and second says whether to center the map on it. The marker is
     * anchored at its bottom center and added to the overlays on each call.
     */
    internal fun setCurrentPositionMarker(point: Pair<GeoPoint, Boolean>) {
        Log.d("LOG_TAG", "setCurrentPositionMarker: point = $point")
        currentPositionMarker.position = point.first
        currentPositionMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        binding.map.overlays.add(currentPositionMarker)
        if (point.second) {
            navigateTo(point.first, DEFAULT_ZOOM)
        }
        binding.map.invalidate()
    }

    /**
     * Replaces one master track. The first folder's name must be a TrackType constant name, since
     * valueOf throws for any other. That type's existing folders are removed before the new ones
     * go in at index 0, under the other overlays. An empty list removes nothing and adds nothing.
     */
    internal fun showMasterTrack(overlays: List<FolderOverlay>) {
        Log.d("LOG_TAG", "showMasterTrack: ")
        if (overlays.isNotEmpty()) {
            hideMasterTrack(TrackType.valueOf(overlays.first().name))
        }
        val manager = binding.map.overlayManager
        overlays.forEach {
            Log.d("LOG_TAG", "showMasterTrack: ${it.name}")
            manager.add(0, it)
        }
        binding.map.invalidate()
    }

    /**
     * Replaces participant folders by name. Each participant's marker is then moved to the last
     * point of the folder's last line, if that line is a PolylineWithUser, and the view model
     * recomputes the race time figures. An empty list goes to hideTrack as empty and so clears
     * every participant track.
     */
    private fun showTrack(overlays: List<FolderOverlay>) {
        Log.d("LOG_TAG", "showTrack: ")
        hideTrack(overlays.map { it.name })
        val manager = binding.map.overlayManager
        overlays.forEach {
            manager.add(it)
            it.items.lastOrNull()?.let {
                if (it !is PolylineWithUser) {
                    return@let
                }
                it.points.lastOrNull()?.let { lastPoint ->
                    changeMarkerPosition(it.user, lastPoint)
                }
            }
        }
        binding.map.invalidate()
        viewModel.computeRaceTimeCharacteristic()
    }

    /**
     * Records the position in the view model even when no marker matches. Markers are matched by
     * tracker id, not by User equality, so a changed User copy with the same tracker still moves
     * its marker.
     */
    private fun changeMarkerPosition(user: User, point: GeoPoint) {
        viewModel.setLastUserPosition(user, point)

        val marker =
            radiusCluster.items.filterIsInstance<MarkerWithLabel>().find {
                it.user.GPSTracker == user.GPSTracker
            } ?: return
        Log.d(
            LOG_TAG,
            "Изменена позиция маркера, device: ${user.GPSTracker}, point: $point"
        )
        marker.position = point

        radiusCluster.invalidate()
        binding.map.invalidate()
    }

    /**
     * Centers at once, then animates to the same point and sets the zoom.
     */
    private fun navigateTo(center: GeoPoint, zoom: Double) {
        with(binding.map.controller) {
            setCenter(center)
            animateTo(center)
            setZoom(zoom)
        }
    }

    /**
     * Removes participant folders: all of them when the list is null or empty, otherwise those
     * whose name is listed. Folders named after a TrackType are kept, so a list holding only
     * "USER" removes nothing.
     */
    private fun hideTrack(userIdList: List<String?>?) {
        val manager = binding.map.overlayManager
        manager.overlays().filterIsInstance<FolderOverlay>()
            .filter {
                userIdList.isNullOrEmpty() || userIdList.contains(it.name)
            }.forEach {
                if (it.name !in TrackType.values().map { it.name }) {
                    manager.remove(it)
                }
            }
        binding.map.invalidate()
    }

    /**
     * Removes every folder named exactly trackType.name; if none is shown, it only redraws.
     */
    private fun hideMasterTrack(trackType: TrackType) {
        val manager = binding.map.overlayManager
        manager.overlays().filterIsInstance<FolderOverlay>()
            .filter {
                it.name == trackType.name
            }.forEach {
                manager.remove(it)
            }
        binding.map.invalidate()
    }

    /**
     * True when a folder carrying the track type's name is on the map.
     */
    private fun checkMasterTrackIsEnabled(trackType: TrackType): Boolean {
        val manager = binding.map.overlayManager
        return manager.overlays().filterIsInstance<FolderOverlay>().any {
            it.name == trackType.name
        }
    }

    /**
     * API 30 and above need all-files access: with it the attachments load now, otherwise a
     * question leads to the system settings and onResume loads them on return. API 29 asks for
     * read access and older APIs for write access, both through the same launcher, and both load
     * at once when access is already granted.
     */
    private fun getAttachmentWithCheckPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                auxiliaryTrackViewModel.getAttachment(classUid)
            } else {
                mDialog.showQuest(
                    "",
                    getString(R.string.manage_external_storage)
                ) { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        startActivity(
                            Intent(
                                Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                            )
                        )
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestWriteExternalStorageLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
            } else {
                auxiliaryTrackViewModel.getAttachment(classUid)
            }
        } else {
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestWriteExternalStorageLauncher.launch(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            } else {
                auxiliaryTrackViewModel.getAttachment(classUid)
            }
        }
    }

    /**
     * Draws one draggable AuxiliaryMarker per stored info at its coordinates. A move removes the
     * overlay whose info equals the value passed as auxMarkerId and hands the old info and that
     * value to the view model; a delete sends the id together with the race and class ids.
     */
    private fun showAuxiliaryMarkers() {
        auxiliaryTrackViewModel.auxiliaryMarkerInfos.forEach { auxMarkerInfo ->
            val auxMarker = AuxiliaryMarker(
                binding.map,
                auxMarkerInfo,
                GeoPoint(auxMarkerInfo.latitude, auxMarkerInfo.longitude),
                clickListener = ::modifyAuxiliaryMarker,
                moveListener = { coordinates, auxMarkerId ->
                    (
                        binding.map.overlays.firstOrNull {
                            it is AuxiliaryMarker && it.info == auxMarkerId
                        } as AuxiliaryMarker
                        ).remove(binding.map)
                    auxiliaryTrackViewModel.modifyAuxMarkerInfo(auxMarkerInfo, auxMarkerId, raceUid.orEmpty(), classUid.orEmpty())
                },
                deleteListener = { auxMarkerId ->
                    auxiliaryTrackViewModel.deleteAuxiliaryMarkerInfo(raceUid.orEmpty(), classUid.orEmpty(), auxMarkerId)
                }
            ).apply {
                isDraggable = true
            }
            binding.map.overlays.add(auxMarker)
        }
        binding.map.invalidate()
    }

    /**
     * Removes every AuxiliaryMarker overlay; the infos stay in the view model for the next
     * showAuxiliaryMarkers.
     */
    private fun hideAuxiliaryMarkers() {
        binding.map.overlays.filterIsInstance<AuxiliaryMarker>().forEach {
            it.remove(binding.map)
        }
        binding.map.invalidate()
    }

    /**
     * Opens the marker dialog prefilled with every field of the old info; its result replaces the
     * old info through the view model.
     */
    internal fun modifyAuxiliaryMarker(oldAuxMarkerInfo: AuxiliaryMarkerInfo) {
        val auxMarkerDialog = AuxiliaryMarkerDialog.Builder()
            .description(oldAuxMarkerInfo.description)
            .markerType(oldAuxMarkerInfo.markerType)
            .mediaLink(oldAuxMarkerInfo.mediaLink)
            .marshalNumber(oldAuxMarkerInfo.marshalNumber)
            .marshalPhone(oldAuxMarkerInfo.marshalPhone)
            .longitude(oldAuxMarkerInfo.longitude)
            .latitude(oldAuxMarkerInfo.latitude)
            .build()
        auxMarkerDialog.show(childFragmentManager) { newAuxMarkerInfo ->
            auxiliaryTrackViewModel.modifyAuxMarkerInfo(
                oldAuxMarkerInfo,
                newAuxMarkerInfo,
                raceUid.orEmpty(),
                classUid.orEmpty()
            )
        }
    }

    /**
     * Draws a marker for an info emitted by the flow, with the same listeners as in
     * showAuxiliaryMarkers; its position fields are set in place, and it is anchored at the bottom
     * center.
     */
    private fun saveAuxMarkerInfo(auxMarkerInfo: AuxiliaryMarkerInfo, map: MapView) {
        Log.d("LOG_TAG", "setMarker: ")
        val auxMarker = AuxiliaryMarker(
            map, auxMarkerInfo,
            deleteListener = { auxMarkerId ->
                auxiliaryTrackViewModel.deleteAuxiliaryMarkerInfo(raceUid.orEmpty(), classUid.orEmpty(), auxMarkerId)
            },
            clickListener = ::modifyAuxiliaryMarker,
            moveListener = { coordinates, auxMarkerId ->
                (
                    binding.map.overlays.firstOrNull {
                        it is AuxiliaryMarker && it.info == auxMarkerId
                    } as AuxiliaryMarker
                    ).remove(binding.map)
                auxiliaryTrackViewModel.modifyAuxMarkerInfo(auxMarkerInfo, auxMarkerId, raceUid.orEmpty(), classUid.orEmpty())
            }
        ).apply {
            isDraggable = true
            position.latitude = auxMarkerInfo.latitude
            position.longitude = auxMarkerInfo.longitude
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        }
        map.overlays.add(auxMarker)
        map.invalidate()
    }

    /**
     * Appends a point to the participant's folder, found by tracker id; when no such folder
     * exists, the point is dropped.
     */
    private fun addPointToTrack(user: User, point: TimeGeoPoint) {
        val manager = binding.map.overlayManager

        manager.filterIsInstance<FolderOverlay>()
            .find { it.name == user.GPSTracker }?.let {
                Log.d(
                    LOG_TAG,
                    "Добавление точки к линии трека, user: $user, point: $point"
                )
                Log.d(
                    LOG_TAG,
                    "Кол-во линий трекера ${it.items.size}"
                )
                // Continue the latest line whose last point is 1..5000 ms older than the new one
                val polyline = it.items.filterIsInstance<PolylineWithUser>()
                    .reversed()
                    .find { polyline ->
                        (polyline.points.lastOrNull() as? TimeGeoPoint)?.timestamp?.let { ts ->
                            point.timestamp - ts
                        }.let {
                            it != null && it in 1L..5000L
                        }
                    }
                    ?: PolylineWithUser(user).apply { it.add(this) }
                // Example: a line ending at 10000 ms takes a point at 13000 ms (gap 3000). A point
                // at 16000 ms (gap 6000), at the same time (gap 0) or earlier starts a new
                // PolylineWithUser in the folder. Lines are searched newest first.
                polyline.addPoint(point)
                binding.map.invalidate()
            }
    }
}
