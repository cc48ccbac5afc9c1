// Replaces usb-serial-for-android's SerialInputOutputManager (library not served): a thread that reads a serial port and hands on what arrives.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;

public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        /** Called on the reading thread with the bytes of one read. */
        void onNewData(byte[] data);

        /** Called on the reading thread when reading fails; the thread then ends. */
        void onRunError(Exception e);
    }

    private static final int READ_TIMEOUT = 200;

    private final UsbSerialPort port;
    private volatile Listener listener;
    private volatile int readBufferSize = 4096;
    private volatile boolean running;
    private Thread thread;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    /** null: what arrives is read and dropped. */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getReadBufferSize() {
        return readBufferSize;
    }

    public void setReadBufferSize(int readBufferSize) {
        if (readBufferSize <= 0) throw new IllegalArgumentException("Buffer size must be positive");
        this.readBufferSize = readBufferSize;
    }

    public synchronized void start() {
        if (running) throw new IllegalStateException("Already started");
        running = true;
        thread = new Thread(this, getClass().getSimpleName());
        thread.start();
    }

    /** Ends reading; returns at once, the thread ends after its current read. */
    public synchronized void stop() {
        running = false;
    }

    @Override
    public void run() {
        try {
            while (running) {
                byte[] buffer = new byte[readBufferSize];
                int count = port.read(buffer, READ_TIMEOUT);
                Listener current = listener;
                if (count > 0 && current != null && running) {
                    byte[] data = new byte[count];
                    System.arraycopy(buffer, 0, data, 0, count);
                    current.onNewData(data);
                }
            }
        } catch (IOException | RuntimeException e) {
            Listener current = listener;
            if (running && current != null) current.onRunError(e);
        } finally {
            running = false;
        }
    }
}
