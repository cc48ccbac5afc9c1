/*
 * Answers SQL queries over plain HTTP against the app's own SQLite databases, returning JSON. run
 * binds a ServerSocket on the given port and handles clients one at a time on the calling thread.
 * start runs it on a new thread. stop clears the loop flag and closes the listening socket, which
 * makes a blocked accept throw so that run ends. handle parses only the request line and takes the
 * name and query parameters. It runs the query and writes either a 200 JSON body or a 500 with the
 * error text.
 */
package ru.zalrotix.viewer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Класс реализует Http сервер
 */

public class HttpServer implements Runnable {
    private static final String TAG = "HttpServer";
    private final int mPort;
    /**
     * Loop flag for run; stop clears it from another thread.
     */
    private boolean isRunnable = true;
    private Context mContext;
    /**
     * Kept as a field so stop can close it and break a blocked accept.
     */
    private ServerSocket mServerSocket;

    public HttpServer(Context context, int port) {
        mContext = context;
        mPort = port;
    }

    public void start() {
        Log.i(TAG, "Server: start");
        isRunnable = true;
        // Each call starts a separate thread running run.
        Thread thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        Log.i(TAG, "Server: stop");
        isRunnable = false;
        // Closing the socket while accept is waiting makes accept throw, which ends run through
        // its outer catch.
        if (mServerSocket != null) {
            try {mServerSocket.close();}
            catch (IOException e) {Log.e(TAG, "Error closing the server socket.", e);}
            finally {mServerSocket = null;}
        }
    }

    @Override
    public void run() {
        Log.i(TAG, "Server: run");
        Socket socket = null;
        // Create ServerSocket to accept client connection on specific port
        try {
            mServerSocket = new ServerSocket(mPort);
            while (isRunnable) { // Serve clients one at a time while the server is running
                // Client Socket established to communicate with client
                socket = mServerSocket.accept();
                // A failure in one request is logged and does not end the loop; the client socket
                // is still closed afterwards.
                try {handle(socket);}
                catch (Exception e) {Log.e(TAG, "Error handling the request.", e);}
                socket.close();
            }
        }
        catch (Exception e) {e.printStackTrace();}
        finally {
            // Closes the last accepted socket, which may already be closed. It then calls stop, so
            // the listening socket is released however run ends.
            if (socket != null) {
                try {
                    socket.close();
                }
                catch (IOException e) {Log.e(TAG, "Error closing the client socket.", e);}
            }
            stop();
        }
    }

    private void handle(Socket socket) throws IOException {
        BufferedReader reader = null;
        PrintStream output = null;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            output = new PrintStream(socket.getOutputStream());
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String route = null;
            // Парсим параметры запроса
            while (!TextUtils.isEmpty(route = reader.readLine())) {
                // Header lines are read until an empty line or end of stream, since a null from
                // readLine also counts as empty. Only a GET request line is parsed, and the loop
                // stops right after it, leaving the other headers unread.
                if (route.startsWith("GET /")) {
                    // With no '?', indexOf gives -1, so start is 0 and the text up to the first
                    // space, "GET", is taken; it has no '=' and adds nothing. Example: "GET
                    // /?name=a.db&query=select%201 HTTP/1.1" gives name "a.db" and query "select
                    // 1".
                    int start = route.indexOf('?') + 1;
                    int end = route.indexOf(' ', start);
                    if (end < 0) {
                        end = route.length();
                    }
                    String query = route.substring(start, end);
                    for (String param : query.split("&")) {
                        int idx = param.indexOf("=");
                        // Pairs without '=' are skipped, and a repeated key keeps its last value.
                        if (idx >= 0) {
                            params.put(URLDecoder.decode(param.substring(0, idx), "UTF-8"),
                                    URLDecoder.decode(param.substring(idx + 1), "UTF-8"));
                        }
                    }
                    break;
                }
            }
            String query = params.get("query");
            if (query == null) {
                writeServerError(output, "String query not found");
                return;
            }
            String name = params.get("name");
            if (name == null) {
                writeServerError(output, "String nameDB not found");
                return;
            }
            // Получаем путь к БД
            File file = mContext.getDatabasePath(name);
            // Открываем БД по пути, только для чтения: запрос по сети не может изменить данные
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            // Формируем JSON
            JSONObject json = new JSONObject();
            // The JSON gets columns and data arrays only after moveToFirst succeeds, so a query
            // with no rows yields an empty object.
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    JSONArray columns = new JSONArray();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        columns.put(cursor.getColumnName(i));
                    }
                    json.put("columns", columns);
                    JSONArray data = new JSONArray();
                    do {
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            // Every cell is read with getString, so numbers reach the JSON as
                            // strings.
                            array.put(cursor.getString(i));
                        }
                        data.put(array);
                    }
                    while (cursor.moveToNext());
                    json.put("data", data);
                }
            } catch (Exception e) {
                // Any SQL or JSON error becomes a 500 with the exception text. The finally block
                // still closes the cursor and the database before returning.
                writeServerError(output, e.toString());
                return;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            String content = json.toString();
            // Формируем заголовки ответа
            output.println("HTTP/1.0 200 OK");
            output.println("Content-Type: application/json");
            output.println("Access-Control-Allow-Origin: *");
            // Content-Length counts encoded bytes, not characters, so a Cyrillic letter counts as
            // two in UTF-8. PrintStream encodes the body with the same default charset.
            output.println("Content-Length: " + content.getBytes().length);
            output.println();
            output.print(content);
            output.flush();
        } finally {
            // Closing these socket streams also closes the socket.
            if (output != null) {
                output.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Writes a 500 that allows any origin, with the plain error text as the body.
     */
    private void writeServerError(PrintStream output, String error) {
        output.println("HTTP/1.0 500 Internal Server Error");
        output.println("Access-Control-Allow-Origin: *");
        output.println("Content-Length: " + error.getBytes().length);
        output.println("Content-Type: text/html");
        output.println();
        output.println(error);
        output.flush();
    }
}
