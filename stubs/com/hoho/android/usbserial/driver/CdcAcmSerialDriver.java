// Replaces usb-serial-for-android's CDC ACM driver (library not served): USB CDC ACM serial ports over UsbDeviceConnection.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One port per CDC data interface with a bulk IN and a bulk OUT endpoint. The control requests of
 * the CDC ACM class go to the communication interface before it, or to the data interface when
 * there is none.
 */
public class CdcAcmSerialDriver implements UsbSerialDriver {

    private static final int USB_CLASS_CDC_DATA = 0x0A;
    private static final int REQUEST_TYPE_CLASS_INTERFACE_OUT = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int CONTROL_DTR = 0x01;
    private static final int CONTROL_RTS = 0x02;
    private static final int CONTROL_TIMEOUT = 5000;

    private final UsbDevice device;
    private final List<UsbSerialPort> ports = new ArrayList<>();

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
        UsbInterface control = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                control = usbInterface;
            } else if (isDataInterface(usbInterface)) {
                ports.add(new CdcAcmSerialPort(control, usbInterface));
                control = null;
            }
        }
    }

    /** True if the device has at least one port this driver can drive. */
    public static boolean probe(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (isDataInterface(device.getInterface(i))) return true;
        }
        return false;
    }

    private static boolean isDataInterface(UsbInterface usbInterface) {
        return usbInterface.getInterfaceClass() == USB_CLASS_CDC_DATA
                && bulkEndpoint(usbInterface, UsbConstants.USB_DIR_IN) != null
                && bulkEndpoint(usbInterface, UsbConstants.USB_DIR_OUT) != null;
    }

    private static UsbEndpoint bulkEndpoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction) {
                return endpoint;
            }
        }
        return null;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.unmodifiableList(ports);
    }

    /**
     * This port lacks setDTR, setRTS and the library port's other line-control methods; instead,
     * open raises DTR and RTS and close drops them.
     */
    private class CdcAcmSerialPort implements UsbSerialPort {
        private final UsbInterface controlInterface;
        private final UsbInterface dataInterface;
        private UsbDeviceConnection connection;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;

        CdcAcmSerialPort(UsbInterface controlInterface, UsbInterface dataInterface) {
            this.controlInterface = controlInterface;
            this.dataInterface = dataInterface;
        }

        @Override
        public synchronized void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) throw new IOException("Already open");
            if (connection == null) throw new IOException("No connection");
            if (controlInterface != null && !connection.claimInterface(controlInterface, true)) {
                throw new IOException("Could not claim the control interface");
            }
            if (!connection.claimInterface(dataInterface, true)) {
                if (controlInterface != null) connection.releaseInterface(controlInterface);
                throw new IOException("Could not claim the data interface");
            }
            this.connection = connection;
            readEndpoint = bulkEndpoint(dataInterface, UsbConstants.USB_DIR_IN);
            writeEndpoint = bulkEndpoint(dataInterface, UsbConstants.USB_DIR_OUT);
            // the device sends once the host says it is ready
            controlRequest(SET_CONTROL_LINE_STATE, CONTROL_DTR | CONTROL_RTS, null);
        }

        @Override
        public synchronized void close() throws IOException {
            if (connection == null) throw new IOException("Already closed");
            try {
                controlRequest(SET_CONTROL_LINE_STATE, 0, null);
            } catch (IOException ignored) {
                // the device may be gone already
            }
            connection.releaseInterface(dataInterface);
            if (controlInterface != null) connection.releaseInterface(controlInterface);
            connection.close();
            connection = null;
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            UsbDeviceConnection current = connection;
            if (current == null) throw new IOException("Port not open");
            int count = current.bulkTransfer(readEndpoint, dest, dest.length, timeout);
            if (count < 0) {
                // a timeout gives -1 too, so -1 is "no data" unless the port was closed meanwhile
                if (connection == null) throw new IOException("Port closed");
                return 0;
            }
            return count;
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            UsbDeviceConnection current = connection;
            if (current == null) throw new IOException("Port not open");
            int offset = 0;
            while (offset < src.length) {
                int length = Math.min(src.length - offset, writeEndpoint.getMaxPacketSize());
                byte[] chunk = new byte[length];
                System.arraycopy(src, offset, chunk, 0, length);
                int written = current.bulkTransfer(writeEndpoint, chunk, length, timeout);
                if (written <= 0) {
                    throw new IOException("Write failed after " + offset + " of " + src.length + " bytes");
                }
                offset += written;
            }
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            if (baudRate <= 0) throw new IllegalArgumentException("Bad baud rate " + baudRate);
            if (dataBits < 5 || dataBits > 8) throw new IllegalArgumentException("Bad data bits " + dataBits);
            if (parity < PARITY_NONE || parity > PARITY_SPACE) throw new IllegalArgumentException("Bad parity " + parity);
            int stopBitsCode;
            switch (stopBits) {
                case STOPBITS_1: stopBitsCode = 0; break;
                case STOPBITS_1_5: stopBitsCode = 1; break;
                case STOPBITS_2: stopBitsCode = 2; break;
                default: throw new IllegalArgumentException("Bad stop bits " + stopBits);
            }
            // line coding: rate (4 bytes, little endian), stop bits, parity, data bits
            byte[] lineCoding = {
                    (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    (byte) stopBitsCode, (byte) parity, (byte) dataBits};
            controlRequest(SET_LINE_CODING, 0, lineCoding);
        }

        private void controlRequest(int request, int value, byte[] data) throws IOException {
            UsbDeviceConnection current = connection;
            if (current == null) throw new IOException("Port not open");
            UsbInterface target = controlInterface != null ? controlInterface : dataInterface;
            int length = data == null ? 0 : data.length;
            int result = current.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE_OUT, request, value,
                    target.getId(), data, length, CONTROL_TIMEOUT);
            if (result < 0) throw new IOException("Control request 0x" + Integer.toHexString(request) + " failed");
        }
    }
}
