// Stand-in for the UHF RFID reader's TCP bridge (port 23): answers the modem commands and sends an "EPC|id" line for each tag the run feeds it.
package org.weldaza.marshalone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RfidBridge implements AutoCloseable {
    /** Every command line the bridge received, in order. */
    final List<String> commands = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    /**
     * One writer per open client socket; feed broadcasts tags to all of them, and the inventory
     * flag is shared, so an Ivent_Start from any client turns on reporting for every client.
     */
    private final List<PrintWriter> clients = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the client threads write these flags while feed reads them on the caller's
     * thread.
     */
    private volatile boolean readerConnected;
    private volatile boolean inventory;

    RfidBridge(String host, int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName(host));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    // Once close() shuts the server socket, accept throws and the loop ends.
                    Socket client = server.accept();
                    // Each client gets its own thread so a blocking readLine on one socket never
                    // stalls the others.
                    new Thread(() -> serve(client), "rfid-bridge-client").start();
                }
            } catch (IOException closed) {
                // the bridge was closed
            }
        }, "rfid-bridge");
        accept.setDaemon(true);
        accept.start();
    }

    /** A tag comes into the reader's field: reported to every client while the inventory runs. */
    void feed(String epc) {
        // Tags fed before Ivent_Start, after Ivent_Stop or after Disconnect are dropped without a
        // trace.
        if (!inventory) return;
        for (PrintWriter client : clients) client.print("EPC|" + epc + "\r\n");
        for (PrintWriter client : clients) client.flush();
    }

    private void serve(Socket client) {
        try (Socket socket = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            clients.add(out);
            String line;
            while ((line = in.readLine()) != null) {
                // Commands are recorded and matched after trimming, so "Connect " with a trailing
                // space counts as Connect.
                line = line.trim();
                commands.add(line);
                // Exactly one CRLF-terminated reply per command; autoflush only acts on println,
                // hence the explicit flush.
                out.print(answer(line) + "\r\n");
                out.flush();
            }
            clients.remove(out);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private String answer(String command) {
        if (command.startsWith("Modem_CheckStat")) {
            return readerConnected ? "STATUS|Connect" : "ERR|Reader not connected";
        } else if (command.equals("Connect")) {
            readerConnected = true;
            return "STATUS|Connect";
        } else if (command.equals("Disconnect")) {
            readerConnected = false;
            inventory = false;
            return "STATUS|Disconnect";
        } else if (command.startsWith("Set_TX|")) {
            // The reply echoes the whole command, e.g. "Set_TX|20" yields "OK|Set_TX|20".
            return readerConnected ? "OK|" + command : "ERR|Reader not connected";
        } else if (command.equals("Ivent_Start")) {
            // Starting while no reader is connected leaves inventory off and returns an error.
            inventory = readerConnected;
            return readerConnected ? "OK|Ivent_Start" : "ERR|Reader not connected";
        } else if (command.equals("Ivent_Stop")) {
            inventory = false;
            return "OK|Ivent_Stop";
        }
        // An empty line also lands here, yielding "ERR|Unknown command ".
        return "ERR|Unknown command " + command;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
