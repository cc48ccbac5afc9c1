// Replaces usb-serial-for-android's UsbSerialProber (library not served): finds the serial drivers of attached USB devices.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

public class UsbSerialProber {

    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    /** The driver for device, or null if it has no serial port this prober knows. */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        return CdcAcmSerialDriver.probe(device) ? new CdcAcmSerialDriver(device) : null;
    }
}
