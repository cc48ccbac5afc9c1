/*
 * Provides a manual test screen that sends text commands over a TCP socket to a fixed host and
 * port and shows the replies. Each button maps to one command line. sendCommand opens the socket
 * when needed and writes the line. The listener thread started on each connect reads reply lines
 * and puts them at the top of txtRet. The socket field is shared by the sending threads, the
 * listener and onDestroy, which closes it when the screen goes away.
 */
package org.weldaza.marshalone.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.weldaza.marshalone.R;
import org.weldaza.utils.ServerAddress;

public class TestRFIDActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed through ServerAddress.host before connecting.
     */
    String server ="192.168.4.1";
    int port=23;
    TextView txtRet;
    EditText txtTX;
    Socket socket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_rfid);

        Button btn = (Button)findViewById(R.id.btnConnect);
        btn.setOnClickListener(this);
        btn = (Button)findViewById(R.id.btnInvent);
        btn.setOnClickListener(this);
        btn = (Button)findViewById(R.id.btnInventStop);
        btn.setOnClickListener(this);
        btn = (Button)findViewById(R.id.btnDisconnect);
        btn.setOnClickListener(this);
        btn = (Button)findViewById(R.id.btnCheckState);
        btn.setOnClickListener(this);
        btn = (Button)findViewById(R.id.btnTXmin);
        btn.setOnClickListener(this);
        btn = (Button)findViewById(R.id.btnTXmax);
        btn.setOnClickListener(this);
        btn = (Button)findViewById(R.id.btnTX);
        btn.setOnClickListener(this);
        txtRet = (TextView)findViewById(R.id.txtRet);
        txtTX = (EditText) findViewById(R.id.txtTX);
        // Starting value for the TX field; the min and max buttons overwrite it with 17 and 30
        // after sending.
        txtTX.setText("21");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (socket !=null && socket.isConnected()) {
            try {socket.close();} catch (IOException e) {e.printStackTrace();} socket = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnConnect:
                sendCommand("Connect");
                break;
            case R.id.btnDisconnect:
                sendCommand("Disconnect");
                break;
            case R.id.btnInvent:
                // Clearing the output first leaves only replies that arrive after the start
                // command.
                txtRet.setText("");
                sendCommand("Ivent_Start");
                break;
            case R.id.btnInventStop:
                sendCommand("Ivent_Stop");
                break;
            case R.id.btnCheckState:
                sendCommand("Modem_CheckState");
                break;
            case R.id.btnTX:
                // The field text follows a "|" separator with no checks, so an empty field sends
                // "Set_TX|".
                sendCommand("Set_TX|"+txtTX.getText().toString());
                break;
            case R.id.btnTXmin:
                sendCommand("Set_TX|17");
                txtTX.setText("17");
                break;
            case R.id.btnTXmax:
                sendCommand("Set_TX|30");
                txtTX.setText("30");
                break;
        }
    }
    private void listener() {
        new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(socket.getInputStream()));
                while (socket.isConnected()) {
                    String response = in.readLine();
                    // end of stream: the reader has closed the connection
                    if (response == null) break;
                    // Blank lines are skipped; each other line is posted to the UI thread and
                    // placed above the earlier output.
                    if (!response.trim().equals(""))
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtRet.setText(response+"\n"+txtRet.getText().toString());
                                Log.d("RFIDService", response);
                            }
                        });
                }
                // Reached when the stream ends or the loop condition fails; an exception skips
                // this and is only logged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtRet.setText("Disconnected");
                    }
                });
            } catch (Exception e) {Log.d("RFIDService", e.toString());}
        }).start();
    }

    /**
     * Network work is kept off the main thread. The socket is reopened when there is none, it is
     * not connected, or the command is "Connect". Each reconnect starts a new listener, and any
     * error is logged and shown in the text view.
     */
    private void sendCommand(String cmd) {
        new Thread(() -> {
            // Inside the lambda, this is the activity, so commands from separate clicks run one at
            // a time and cannot open two sockets at once.
            synchronized (this) {
            try {
                if (socket == null || !socket.isConnected() || cmd.equals("Connect")) {
                    // The old socket is closed before a new one takes its place.
                    if (socket!=null) socket.close();
                    socket = null;
                    socket = new Socket();
                    // The connect waits up to 5000 ms, then fails into the catch block.
                    socket.connect(new InetSocketAddress(ServerAddress.host(server),port),5000);
                    listener();
                }
                // Auto-flush is on, so println sends the command at once, ending it with the
                // platform line separator.
                PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                out.println(cmd);
            }catch (Exception e){
                Log.d("RFIDService", e.toString());
                runOnUiThread(() -> txtRet.setText(e.toString()));
            } } }).start();
    }
}
