/*
 * Builds a pickable list of USB serial ports. refresh runs on every onResume and probes each
 * attached device with the default usb-serial prober. It fills items with one entry per port, or
 * with a single entry without a driver for a device no driver recognises. A click maps the list
 * position back to items and, for a device with a driver, replaces the current screen with
 * TrackerDataFragment, keeping this list on the back stack.
 */
package org.weldaza.marshalone.fragments

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.ListFragment
import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialProber
import org.weldaza.marshalone.R
import org.weldaza.marshalone.databinding.DeviceListHeaderBinding

/**
 * Lists the attached USB devices, one row per serial port. Choosing a port opens
 * TrackerDataFragment for that device and port; the race uid argument "rUID" is handed on.
 */
class DevicesFragment : ListFragment() {

    /**
     * driver is null for a device the prober does not recognise, and port is then 0.
     */
    private class DeviceItem(val device: UsbDevice, val port: Int, val driver: UsbSerialDriver?)

    private val items = ArrayList<DeviceItem>()
    private lateinit var devicesAdapter: ArrayAdapter<DeviceItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * The adapter shares the items list, so refresh only has to change that list and notify.
         * getView fills both text rows from the item at the same position.
         */
        devicesAdapter = object : ArrayAdapter<DeviceItem>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val item = items[position]
                view.findViewById<TextView>(android.R.id.text1).text =
                    if (item.driver == null) getString(R.string.s_usb_no_driver)
                    else getString(R.string.s_usb_device_port,
                        item.driver.javaClass.simpleName.replace("SerialDriver", ""), item.port)
                view.findViewById<TextView>(android.R.id.text2).text =
                    getString(R.string.s_usb_vendor_product, item.device.vendorId, item.device.productId)
                return view
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header is added as not selectable, so clicks on it do not reach onListItemClick.
        listView.addHeaderView(DeviceListHeaderBinding.inflate(layoutInflater, listView, false).root, null, false)
        setEmptyText(getString(R.string.s_usb_no_devices))
        setListAdapter(devicesAdapter)
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    /** Reads the attached devices again, e.g. after a device was plugged in. */
    private fun refresh() {
        val usbManager = requireActivity().getSystemService(Context.USB_SERVICE) as UsbManager
        val prober = UsbSerialProber.getDefaultProber()
        // The list is rebuilt from scratch each time, so unplugged devices disappear.
        items.clear()
        for (device in usbManager.deviceList.values) {
            val driver = prober.probeDevice(device)
            // A driver with two ports adds two entries, with port 0 and port 1.
            if (driver == null) items.add(DeviceItem(device, 0, null))
            else for (port in driver.ports.indices) items.add(DeviceItem(device, port, driver))
        }
        devicesAdapter.notifyDataSetChanged()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // The header takes position 0 of the list.
        val item = items[position - l.headerViewsCount]
        if (item.driver == null) {
            Toast.makeText(requireContext(), getString(R.string.s_usb_no_driver), Toast.LENGTH_SHORT).show()
            return
        }
        val fragment = TrackerDataFragment()
        // The device is passed on by its id rather than as the UsbDevice object, together with the
        // port index and the race uid.
        fragment.arguments = bundleOf(
            TrackerDataFragment.DEVICE to item.device.deviceId,
            TrackerDataFragment.PORT_NUM to item.port,
            "rUID" to (arguments?.getString("rUID") ?: "")
        )
        // addToBackStack lets back return to this list, and its onResume then probes the devices
        // again.
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragment, fragment, "trackerData")
            .addToBackStack(null)
            .commit()
    }
}
