/*
 * Downloads a single file from a fixed FTP server into a local file of the same name using plain
 * sockets. getFile opens the control connection, drives a fixed command sequence through cmd and
 * checks each reply code, then opens a passive-mode data connection and streams the bytes to disk
 * while posting progress to an optional Handler. The control socket lives in an instance field
 * shared by getFile and cmd, so one instance serves one download at a time. The finished file
 * length is checked against the size the server reported.
 */
package ru.zalrotix.mc;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

@Deprecated
public class FTP {
    /**
     * Message.what of progress messages; arg1 carries the reported size and arg2 the bytes
     * received so far.
     */
    public static final int FILE_DOWNLOAD = 1;
    private Socket mSocketCmd;
    /**
     * Reply buffer reused by every cmd call; a reply is whatever one read delivers, at most 1024
     * bytes.
     */
    private byte[] bufferCmd = new byte[1024];

    /**
     * With a null command nothing is sent and only the next reply is read, which getFile uses for
     * the greeting and for the second 230 reply.
     */
    private String cmd(String cmd) throws IOException {
        if (cmd != null) {
            OutputStream os = mSocketCmd.getOutputStream();
            os.write(cmd.getBytes());
            os.flush();
        }
        InputStream is = mSocketCmd.getInputStream();
        int size = is.read(bufferCmd);
        // read returns -1 when the server has closed the connection.
        if (size < 0) {
            throw new IOException("Не удалось получить ответ от сервера. Попробуйте еще раз.");
        }
        return new String(bufferCmd, 0, size);
    }

    public void getFile(Handler hnd, File fileName) throws Exception {

        String response;
        Socket mSocketData = null;
        String host;
        String[] tab;
        int port;
        int planSize;
        int factSize;

        // The local file is emptied first, and its name doubles as the remote file name for SIZE
        // and RETR.
        if (fileName.exists()) {
            fileName.delete();
        }
        fileName.createNewFile();
        FileOutputStream fos = new FileOutputStream(fileName);
        try {
            try {
                mSocketCmd = new Socket();
                // Both attempts use a 10 s connect timeout and a 60 s read timeout; the second
                // address is tried only if the first connect throws.
                mSocketCmd.setSoTimeout(60000);
                mSocketCmd.connect(new InetSocketAddress("203.0.113.10", 21), 10000);
            } catch (Exception e) {
                try {
                    mSocketCmd = new Socket();
                    mSocketCmd.setSoTimeout(60000);
                    mSocketCmd.connect(new InetSocketAddress("192.168.250.10", 21), 10000);
                }catch (Exception e_){
                    e.printStackTrace();
                }
            }
            // Ожидание приветственного сообщения с сервера (код 220).
            if (!mSocketCmd.isConnected()) {
                // Reached when both connect attempts failed, since mSocketCmd then holds the last,
                // unconnected socket.
                throw new Exception("Не удалось получить ответ от сервера. Попробуйте еще раз.");
            }
                response = cmd(null);
                if (!response.contains("220 ")) {
                    throw new Exception(response);
                }
                // Аутентификация на сервере с помощью имени пользователя
                // (код 331).
                response = cmd("USER ftpuser\r\n");
                if (!response.contains("331 ")) {
                    throw new Exception(response);
                }
            // Аутентификация на сервере с помощью пароля
            // (код 230).
            response = cmd("PASS <FTP_PASSWORD>\r\n");
            if (!response.contains("230")) {
                throw new Exception(response);
            }
            // Ожидание сообщения об успешной аутентификации на сервере
            // (код 230).
                response = cmd(null);
                if (!response.contains("230")) {
                    throw new Exception(response);
                }
                // Выбор бинарного режима
                // (код 200).
                response = cmd("TYPE I\r\n");
                if (!response.contains("200 ")) {
                    throw new Exception(response);
                }
                // Выбор рабочей папки
                // (код 250).
                response = cmd("CWD /Update/\r\n");
                if (!response.contains("250 ")) {
                    throw new Exception(response);
                }
                // Определение размера запрашиваемого файла
                // (код 213).
                response = cmd("SIZE " + fileName.getName() + "\r\n");
                if (!response.contains("213 ")) {
                    throw new Exception(response);
                }
                // Takes the text after the first space and before CRLF, e.g. "213 52340\r\n" gives
                // 52340; a size above Integer.MAX_VALUE makes parseInt throw.
                planSize = Integer
                        .parseInt((response.split(" ")[1]).split("\r\n")[0]);

                // Определение IP и порта для установки соединения по которому
                // будут передаваться данные
                // (код 227).
                response = cmd("PASV\r\n");
                if (!response.contains("227 ")) {
                    throw new Exception(response);
                }
                // The six numbers in parentheses give the data endpoint: the first four joined by
                // dots form the host, and for last two 19 and 137 the port is 19 * 256 + 137 =
                // 5001.
                tab = response.substring(response.indexOf("(") + 1,
                        response.indexOf(")")).split(",");
                host = tab[0] + "." + tab[1] + "." + tab[2] + "." + tab[3];
                port = (Integer.parseInt(tab[4]) << 8) + Integer.parseInt(tab[5]);

                // Создание соединения по которому будут передаваться данные
                mSocketData = new Socket();
                mSocketData.setSoTimeout(60000);
                // The data connection is opened before RETR is sent, as passive mode expects.
                mSocketData.connect(new InetSocketAddress(host, port), 60000);

                // Запуск процесса скачивания файла с сервера
                // (код 150).
                String response1 = cmd("RETR " + fileName.getName() + "\r\n");
                if (!response1.contains("150 ")) {
                    throw new IOException(response1);
                }
                // Чтение принимаемых данных с сервера
                byte[] buffer = new byte[10240];
                factSize = 0;
                int size;
                // The loop ends when the server closes the data connection and read returns -1.
                while ((size = mSocketData.getInputStream().read(buffer)) > 0) {
                    fos.write(buffer, 0, size);
                    factSize += size;
                    Log.d("DEBUG", "Read " + size);
                    if (hnd != null) {
                        // One progress message per chunk, e.g. arg1 52340 and arg2 10240 after the
                        // first full buffer.
                        hnd.sendMessage(hnd.obtainMessage(FILE_DOWNLOAD, planSize, factSize));
                    }
                }

                // Проверка размера скачанного файла
                if (fileName.length() != planSize) {
                    throw new IOException("Не удалось скачать файл. Попробуйте еще раз");
                }
        } finally {
            // Each resource is closed in its own try so a failure on one does not skip the others;
            // mSocketCmd is reset to null only when its close succeeds.
            try {
                fos.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (mSocketData != null) {
                try {
                    mSocketData.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            try {
                mSocketCmd.close();
                mSocketCmd = null;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
