// Stand-in for a GPS tracker on USB (CDC serial): answers "ID" and "R:n" from the track it holds, as the host's USB connection.
package org.weldaza.marshalone;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A Robolectric shadow of UsbDeviceConnection. Its state is static, so a test sets it up through
 * hold and reads lineCoding and commands after the app has talked to the device.
 */
@Implements(UsbDeviceConnection.class)
public class UsbGpsTracker {
    static String id = "";
    /** The records "R:n" reads: NMEA sentences, R:0 the first, R:65535 the last. */
    static List<String> track = new ArrayList<>();
    /** Line coding the host set (rate, stop bits code, parity, data bits), and the commands it sent. */
    static int[] lineCoding;
    /**
     * Each line the host sent, trimmed, in order.
     */
    static final List<String> commands = new ArrayList<>();

    /**
     * Static, so every connection reads the same replies; bulk IN reads take one chunk at a time.
     */
    private static final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    /**
     * Per connection; it keeps a partial command across bulkTransfer calls until its newline
     * arrives.
     */
    private final StringBuilder line = new StringBuilder();

    /**
     * Sets the id and track and drops what an earlier test left: the line coding, the commands and
     * the replies still waiting.
     */
    static void hold(String trackerId, List<String> records) {
        id = trackerId;
        track = records;
        lineCoding = null;
        commands.clear();
        replies.clear();
    }

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface usbInterface) {
        return true;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        // Only a 7-byte request 0x20 is recorded: the rate is bytes 0 to 3 little-endian, so 80 25
        // 00 00 gives 9600; bytes 4 to 6 are kept as they are.
        if (request == 0x20 && length == 7) {
            lineCoding = new int[]{(buffer[0] & 0xFF) | (buffer[1] & 0xFF) << 8 | (buffer[2] & 0xFF) << 16 | (buffer[3] & 0xFF) << 24,
                    buffer[4], buffer[5], buffer[6]};
        }
        // Reports every byte as sent.
        return length;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) throws InterruptedException {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            // Waits the caller's timeout, or 100 ms when it is 0 or less; -1 tells the caller
            // nothing arrived.
            byte[] reply = replies.poll(timeout <= 0 ? 100 : timeout, TimeUnit.MILLISECONDS);
            if (reply == null) return -1;
            // A chunk is at most 64 bytes, so the caller's buffer must hold that much.
            System.arraycopy(reply, 0, buffer, 0, reply.length);
            return reply.length;
        }
        // Data sent out is collected up to each newline; trimming drops a trailing carriage return
        // before the line is answered.
        for (int i = 0; i < length; i++) {
            char c = (char) buffer[i];
            if (c != '\n') {
                line.append(c);
                continue;
            }
            answer(line.toString().trim());
            line.setLength(0);
        }
        return length;
    }

    @Implementation
    protected void close() {
    }

    private void answer(String command) {
        commands.add(command);
        String reply;
        if (command.equals("ID")) {
            reply = "---GPSID" + id + "----\r\n";
        } else if (command.startsWith("R:") && !track.isEmpty()) {
            int n = Integer.parseInt(command.substring(2));
            // Past the end, the last record is returned: with 3 records, R:65535 reads index 2.
            reply = track.get(Math.min(n, track.size() - 1)) + "\r\n";
        } else {
            reply = "ERR\r\n";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.US_ASCII);
        // a serial line hands on what it has, 64 bytes at a time
        for (int from = 0; from < bytes.length; from += 64) {
            // The last chunk takes what is left: a 70-byte reply goes out as 64 and then 6.
            byte[] chunk = new byte[Math.min(64, bytes.length - from)];
            System.arraycopy(bytes, from, chunk, 0, chunk.length);
            replies.add(chunk);
        }
    }
}
