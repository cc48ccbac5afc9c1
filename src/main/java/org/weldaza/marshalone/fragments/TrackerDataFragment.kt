/*
 * Opens a USB serial port to a tracker device, sends newline-terminated text commands and shows
 * the traffic and status lines in a scrolling text view, while the view model parses the replies
 * and picks the next command. The flow starts when the arguments reach initModel. InitSuccess then
 * triggers connect, which sends "ID". Bytes from the I/O thread are posted to the main thread and
 * collected as hex in rawData. After one quiet second the parser passes them to the view model,
 * and each DataReceiveSuccess can carry a further request to send. USB permission is tracked
 * across a broadcast round trip, the port is closed on pause, and a reconnect is attempted on
 * resume.
 */
package org.weldaza.marshalone.fragments

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialProber
import com.hoho.android.usbserial.util.HexDump
import com.hoho.android.usbserial.util.SerialInputOutputManager

import java.io.IOException
import java.util.Locale

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.TrackerDataContract
import org.weldaza.marshalone.databinding.FragmentTrackerDataBinding
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.state_models.TrackerDataLoadState
import org.weldaza.utils.formatWithLocale
import org.weldaza.utils.toLocaleDate

class TrackerDataFragment : Fragment(), SerialInputOutputManager.Listener {
    /**
     * Unknown lets connect ask for permission once. Requested blocks further requests until the
     * broadcast arrives. Granted allows automatic reconnects, and Denied stops them.
     */
    private enum class UsbPermission {
        Unknown,
        Requested,
        Granted,
        Denied
    }

    companion object {
        const val DEVICE = "device"
        const val PORT_NUM = "portNum"
        /**
         * Timeout in milliseconds passed to each port write.
         */
        private const val WRITE_WAIT_MILLIS = 2000
        /**
         * The same action string builds the permission PendingIntent and filters the receiver, so
         * the two must match.
         */
        private const val INTENT_ACTION_GRANT_USB = "androidx.multidex.GRANT_USB"
    }

    private val viewModel: TrackerDataContract.ViewModel by viewModel()
    private var _binding: FragmentTrackerDataBinding? = null
    /**
     * Valid only between onCreateView and onDestroy; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Both handlers post to the main thread, so connect, receive and the parser all run there and
     * share rawData without locking.
     */
    private var mainLooper: Handler? = null
    private var parseLooper: Handler? = null

    private var usbIoManager: SerialInputOutputManager? = null
    private var usbSerialPort: UsbSerialPort? = null

    /**
     * Hex text of the bytes received since the last parse; the parser hands it over and then
     * clears it.
     */
    private var rawData = ""
    private var usbPermission = UsbPermission.Unknown
    /**
     * Runs after a one-second quiet gap in incoming data; lastRequest names the command whose
     * reply is being parsed.
     */
    private val parser = Runnable {
        Log.d("RECEIVE", "PARSER " + viewModel.lastRequest)
        viewModel.parseDataFromTracker(rawData)
        rawData = ""
    }
    private var broadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver records the user's answer and calls connect again. With Denied, connect
        // gets a null connection and reports the refusal instead of asking again.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (INTENT_ACTION_GRANT_USB == intent.action) {
                    usbPermission = if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false
                        )
                    ) UsbPermission.Granted else UsbPermission.Denied
                    connect()
                }
            }
        }
        mainLooper = Handler(Looper.getMainLooper())
        parseLooper = Handler(Looper.getMainLooper())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentTrackerDataBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.receiveTextView.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.green
            )
        )
        binding.receiveTextView.movementMethod = ScrollingMovementMethod.getInstance()

        // Each state from the view model either prints to the log view or sends the next command,
        // so this observer drives the whole exchange.
        viewModel.loadState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is TrackerDataLoadState.Error -> {
                    val spn = SpannableStringBuilder()
                    spn.append("ERROR: ")
                        .append(viewModel.lastRequest)
                        .append("  ")
                        .append(state.error.message ?: state.error.toString())
                        .append("\n")
                    binding.receiveTextView.append(spn)
                }
                TrackerDataLoadState.InitSuccess -> {
                    createHeader()
                    // Requested or Denied skip connect here, so a pending permission dialog is not
                    // requested twice.
                    if (usbPermission == UsbPermission.Unknown || usbPermission == UsbPermission.Granted) {
                        mainLooper?.post(this::connect)
                    }
                }
                TrackerDataLoadState.SavePointToDbSuccess -> status(getString(R.string.msg_gps_point_saved))
                is TrackerDataLoadState.RegistrationsByTrackerSuccess -> {
                    // This command is sent once the registrations for the tracker have been
                    // loaded, before the header is rebuilt with them.
                    send("R:0")
                    createHeader(state.registrations)
                }
                is TrackerDataLoadState.DataReceiveSuccess -> {
                    if (state.spanText.isNotEmpty()) {
                        binding.receiveTextView.append(state.spanText)
                    }
                    // An empty nextRequest ends the chain of commands.
                    if (state.nextRequest.isNotEmpty()) {
                        send(state.nextRequest)
                    }
                }
            }
        }

        // A missing int key reads as 0 from a present bundle, so only a missing bundle or a
        // missing rUID keeps initModel from running.
        arguments?.getInt(DEVICE)?.let { deviceId ->
            arguments?.getInt(PORT_NUM)?.let { portNum ->
                arguments?.getString("rUID")?.let { rUid ->
                    viewModel.initModel(deviceId, portNum, rUid)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume and unregistered on pause, so the receiver is live only while
        // the fragment is visible.
        requireActivity().registerReceiver(
            broadcastReceiver,
            IntentFilter(INTENT_ACTION_GRANT_USB)
        )
        if (usbPermission == UsbPermission.Unknown || usbPermission == UsbPermission.Granted) mainLooper?.post(
            this::connect
        )
    }

    override fun onPause() {
        // The port is closed on pause; onResume reconnects if the permission is Unknown or
        // Granted.
        if (viewModel.isConnected) {
            status(getString(R.string.usb_disconnected))
            disconnect()
        }
        requireActivity().unregisterReceiver(broadcastReceiver)
        super.onPause()
    }

    /**
     * Called on the I/O manager's thread; posting moves the bytes to the main thread before
     * rawData or any view is touched.
     */
    override fun onNewData(data: ByteArray) {
        mainLooper?.post {
            receive(
                data
            )
        }
    }

    /**
     * Also called by send when a write fails, then already on the main thread; the message
     * includes the I/O manager's string form and the exception text.
     */
    override fun onRunError(e: Exception) {
        mainLooper?.post {
            status(
                getString(
                    R.string.usb_connection_lost,
                    usbIoManager.toString() + "\n" + e.message
                )
            )
            disconnect()
        }
    }

    /**
     * With a tracker ID and one registration numbered 12 for competitor A, the header shows the
     * race name and date, then "12 A" and the ID on separate lines. With no registration it shows
     * the no-such-tracker message instead.
     */
    private fun createHeader(
        registrations: ArrayList<RegistrationListElement> = ArrayList()
    ) {
        binding.headerTextView.text = (viewModel.raceProfile?.name ?: "")
            .plus(" ")
            .plus(viewModel.raceProfile?.date?.toLocaleDate()?.formatWithLocale(Locale.getDefault()))
            .plus(" ")
            .plus(
                if (viewModel.trackerId != "") {
                    if (registrations.size > 0) {
                        "\n${registrations[0].number} ${registrations[0].competitorName}\n${viewModel.trackerId}"
                    } else {
                        "\n${getString(R.string.msg_no_such_GPStracker_in_race)}\n${viewModel.trackerId}"
                    }
                } else ""
            )
    }

    private fun connect() {
        // Guard so the repeated posts from onResume and InitSuccess open the port only once.
        if (viewModel.isConnected) return
        var device: UsbDevice? = null
        val usbManager = requireActivity().getSystemService(Context.USB_SERVICE) as UsbManager
        for (v in usbManager.deviceList.values) if (v.deviceId == viewModel.deviceId) device = v
        if (device == null) {
            status(getString(R.string.usb_conn_failed_no_device))
            return
        }
        val driver = UsbSerialProber.getDefaultProber().probeDevice(device)
        if (driver == null) {
            status(getString(R.string.usb_conn_failed_no_device))
            return
        }
        // portNum is a zero-based index, so a driver with 2 ports accepts 0 and 1 and rejects 2 or
        // more here.
        if (driver.ports.size <= viewModel.portNum) {
            status(getString(R.string.usb_conn_failed_not_enough_ports))
            return
        }
        usbSerialPort = driver.ports[viewModel.portNum]
        val usbConnection = usbManager.openDevice(driver.device)
        // Permission is requested only on a failed open while the state is still Unknown. The
        // answer comes back through the receiver, which calls connect again.
        if (usbConnection == null && usbPermission == UsbPermission.Unknown && !usbManager.hasPermission(
                driver.device
            )
        ) {
            usbPermission = UsbPermission.Requested
            // FLAG_MUTABLE exists from API 31, so the system can add the grant extras. Older
            // releases get no flags and are mutable by default.
            val usbPermissionIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getBroadcast(
                    requireActivity(),
                    0,
                    Intent(INTENT_ACTION_GRANT_USB).setPackage(requireActivity().packageName),
                    PendingIntent.FLAG_MUTABLE
                )
            } else {
                PendingIntent.getBroadcast(
                    requireActivity(),
                    0,
                    Intent(INTENT_ACTION_GRANT_USB),
                    0
                )
            }
            usbManager.requestPermission(driver.device, usbPermissionIntent)
            return
        }
        // Reached when permission was already asked for, or when it exists but opening still
        // failed; hasPermission decides which message is shown.
        if (usbConnection == null) {
            status(
                if (!usbManager.hasPermission(driver.device)) getString(R.string.usb_conn_failed_permission_denied) else getString(
                    R.string.usb_conn_failed_open_failed
                )
            )
            return
        }
        try {
            usbSerialPort?.open(usbConnection)
            // 19200 baud, 8 data bits, 1 stop bit, and 0 for the parity argument, which the
            // library defines as no parity.
            usbSerialPort?.setParameters(19200, 8, 1, 0)
            usbIoManager = SerialInputOutputManager(usbSerialPort, this).apply {
                readBufferSize = 4096
            }
            usbIoManager?.start()

            status(getString(R.string.usb_connected))
            viewModel.isConnected = true
            // Blocks the main thread for half a second. Then any partial buffer is cleared and
            // "ID" is sent, and its reply is parsed like any other.
            Thread.sleep(500)
            rawData = ""
            send("ID")
        } catch (e: Exception) {
            status(getString(R.string.usb_conn_failed_error, e.message))
            // Releases whatever was opened before the failure and resets the connected flag.
            disconnect()
        }
    }

    private fun disconnect() {
        // Cleared first, so send refuses to write while the port is being torn down.
        viewModel.isConnected = false
        if (usbIoManager != null) {
            // The listener is detached before stopping, so no further onNewData or onRunError
            // calls reach this fragment.
            usbIoManager?.listener = null
            usbIoManager?.stop()
        }
        usbIoManager = null
        // Close errors are ignored because the port reference is dropped right after.
        try {
            usbSerialPort?.close()
        } catch (ignored: IOException) {
        }
        usbSerialPort = null
    }

    /**
     * Sets lastRequest before writing, so an error state names the command that was sent. Outgoing
     * bytes are echoed in blue as a hex dump.
     */
    private fun send(str: String) {
        if (!viewModel.isConnected) {
            Toast.makeText(requireActivity(), getString(R.string.usb_not_connected), Toast.LENGTH_SHORT).show()
            return
        }
        viewModel.lastRequest = str
        try {
            // toByteArray uses UTF-8, and the appended newline terminates each command.
            val data =
                (str + '\n').toByteArray()
            val spn = SpannableStringBuilder()
            spn.append(HexDump.dumpHexString(data))
                .append("\n")
            spn.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.blue
                    )
                ), 0, spn.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.receiveTextView.append(spn)
            if (usbSerialPort != null) {
                usbSerialPort!!.write(data, WRITE_WAIT_MILLIS)
            } else {
                spn.append(getString(R.string.usb_disconnected))
                    .append("\n")
            }
        } catch (e: Exception) {
            // A write failure is handled like a lost connection: a status message followed by
            // disconnect.
            onRunError(e)
        }
    }

    private fun receive(data: ByteArray) {
        if (data.isNotEmpty()) {
            // Each chunk is appended as hex text, so the view model receives a hex dump rather
            // than raw bytes.
            rawData += HexDump.dumpHexString(data)
            // parse only after the incoming data has paused for a second
            parseLooper?.removeCallbacksAndMessages(null)
            // For example, chunks arriving at 0, 300 and 700 ms give a single parse at about 1700
            // ms. removeCallbacksAndMessages(null) clears everything queued on parseLooper, so
            // nothing else should be posted to it.
            parseLooper?.postDelayed(parser, 1000)
        }
    }

    /**
     * Status lines are gray, sent commands blue, and other received text keeps the view's default
     * green.
     */
    fun status(str: String) {
        val spn = SpannableStringBuilder(str + '\n')
        spn.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.gray)), 0,
            spn.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.receiveTextView.append(spn)
    }
}
