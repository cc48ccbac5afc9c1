// Replaces usb-serial-for-android's HexDump (library not served): serial bytes as text, as the tracker log and parser read them.
package com.hoho.android.usbserial.util;

public class HexDump {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Printable ASCII and line breaks as they are, every other byte as its hex code in angle
     * brackets: "ID\r\n" gives "ID<0D>\n". Markers and NMEA sentences in the data stay findable.
     */
    public static String dumpHexString(byte[] array) {
        StringBuilder out = new StringBuilder(array.length);
        for (byte b : array) {
            int value = b & 0xFF;
            if ((value >= 0x20 && value < 0x7F) || value == '\n') {
                out.append((char) value);
            } else {
                out.append('<').append(HEX[value >> 4]).append(HEX[value & 0x0F]).append('>');
            }
        }
        return out.toString();
    }
}
