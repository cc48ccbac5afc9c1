// Replaces usb-serial-for-android's UsbSerialPort (library not served): one serial port of a USB device.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.Closeable;
import java.io.IOException;

public interface UsbSerialPort extends Closeable {

    int PARITY_NONE = 0;
    int PARITY_ODD = 1;
    int PARITY_EVEN = 2;
    int PARITY_MARK = 3;
    int PARITY_SPACE = 4;

    int STOPBITS_1 = 1;
    int STOPBITS_1_5 = 3;
    int STOPBITS_2 = 2;

    /** Claims the port's interfaces on connection, which must be open for the driver's device. */
    void open(UsbDeviceConnection connection) throws IOException;

    /** Releases the interfaces and closes the connection. */
    @Override
    void close() throws IOException;

    /** Reads at most dest.length bytes, waiting up to timeout ms (0: until data); 0 when none came. */
    int read(byte[] dest, int timeout) throws IOException;

    /** Writes all of src, each transfer waiting up to timeout ms (0: no limit). */
    void write(byte[] src, int timeout) throws IOException;

    /** stopBits: STOPBITS_*; parity: PARITY_*. */
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;
}
