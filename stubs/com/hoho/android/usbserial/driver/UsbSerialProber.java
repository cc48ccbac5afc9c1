// Replaces usb-serial-for-android's UsbSerialProber (library not served): finds the serial drivers of attached USB devices.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {

    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    /** The driver for device, or null if it has no serial port this prober knows. */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        return CdcAcmSerialDriver.probe(device) ? new CdcAcmSerialDriver(device) : null;
    }

    /** Drivers of all attached devices that have a serial port. */
    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialDriver driver = probeDevice(device);
            if (driver != null) drivers.add(driver);
        }
        return drivers;
    }
}
