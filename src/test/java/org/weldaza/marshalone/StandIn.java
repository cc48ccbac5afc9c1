package org.weldaza.marshalone;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.weldaza.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The stand-ins for the race servers (stubs/server) for tests: {@link #start()} launches them when
 * nothing listens on their ports yet and points the test's app at them.
 */
public final class StandIn {
    public static final String HOST = "127.0.0.1";
    public static final int MC_PORT = 6570;
    public static final int HTTP_PORT = 6571;
    /** What the address preference is set to. */
    public static final String ADDRESS = HOST + ":" + HTTP_PORT;

    private static Process process;

    private StandIn() {
    }

    /** Makes sure the stand-ins answer, then sets {@link Constants#SERVER_ADDRESS} in the app's preferences. */
    public static synchronized void start() throws Exception {
        if (!listening(MC_PORT) || !listening(HTTP_PORT)) launch();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.SERVER_ADDRESS, ADDRESS).commit();
    }

    /** GET (json null) or POST of JSON to the stand-ins' HTTP port, e.g. "/stand-in/state"; returns the body. */
    public static String http(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + ADDRESS + path).openConnection();
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void launch() throws Exception {
        File dir = new File("stubs/server");
        if (!new File(dir, "node_modules/socket.io").isDirectory()) {
            Process npm = new ProcessBuilder("npm", "ci", "--no-audit", "--no-fund").directory(dir).inheritIO().start();
            if (npm.waitFor() != 0) throw new IllegalStateException("npm ci failed in " + dir);
        }
        File log = new File("target/stand-in.log");
        // it stops by itself once idle, and with this JVM
        process = new ProcessBuilder("node", "server.js", "--idle-exit=600").directory(dir).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        Process started = process;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        long until = System.currentTimeMillis() + 30_000;
        while (!listening(MC_PORT) || !listening(HTTP_PORT)) {
            if (System.currentTimeMillis() > until) throw new IllegalStateException("stand-ins did not start, see " + log);
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, port), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
