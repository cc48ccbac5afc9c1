/*
 * Implements an MsmDriver that exchanges framed, CP866-encoded packets with a server over the
 * inherited mSocket; each packet is a type byte, a two-byte big-endian length and a payload. run
 * sends session parameters, the numbered call arguments and the routine name, then reads reply
 * packets into outRet and outArray until an end packet, which closes the connection so the next
 * run reconnects. connect(String) turns a pipe-separated string into the inherited connection
 * call.
 */
package ru.zalrotix.mc;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import ru.zalrotix.logger.core.Level;
import ru.zalrotix.logger.core.Logger;

public class Mc extends MsmDriver {
    /**
     * Produces one byte per char index, so a character outside the tables becomes 63, and a
     * supplementary character, read by codePointAt first as a full code point and then as its low
     * surrogate, becomes two bytes of 63.
     */
    private byte[] unicodeToCP866(String stringUnicode) {
        byte[] result = new byte[stringUnicode.length()];
        for (int i=0; i<stringUnicode.length(); i++) {
            int unicode = stringUnicode.codePointAt(i);
            int cp866code = unicodeToCP866(unicode);
            result[i] = (byte) (cp866code & 0xFF);
        }
        return result;
    }

    /**
     * startPos lets callers skip the leading parameter-number byte of value packets.
     */
    private String cp866toUnicode(int startPos, byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i=startPos; i<bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so byte -128 is looked up as
            // 128.
            int cp866code = bytes[i] & 0xFF;
            int unicode = CP866ToUnicode(cp866code);
            try {
                sb.appendCodePoint(unicode);
            }
            catch (Exception e) {
                sb.append('?');
            }
        }
        return sb.toString();
    }

    private int CP866ToUnicode(int cp866code) {
        // Bytes below 128 map to the same code point; the ranges below shift by fixed offsets,
        // e.g. 128 + 912 = 1040 and 224 + 864 = 1088.
        if (cp866code < 128) {
            return cp866code;
        }
        if ((128 <= cp866code) && (cp866code <= 175)) {
            return cp866code+912;
        }
        if ((176 <= cp866code) && (cp866code <= 178)) {
            return cp866code+9441;
        }
        if ((224 <= cp866code) && (cp866code <= 239)) {
            return cp866code+864;
        }
        // Bytes 179 to 223 and 240 to 255 are mapped one by one; together with the ranges above,
        // every value from 0 to 255 has an entry.
        switch (cp866code) {
            case 240: return 1025;
            case 241: return 1105;
            case 242: return 1028;
            case 243: return 1108;
            case 244: return 1031;
            case 245: return 1111;
            case 246: return 1038;
            case 247: return 1118;
            case 248: return 176;
            case 249: return 8729;
            case 250: return 183;
            case 251: return 8730;
            case 252: return 8470;
            case 253: return 164;
            case 254: return 9632;
            case 255: return 160;

            case 179: return 9474;
            case 180: return 9508;
            case 181: return 9569;
            case 182: return 9570;
            case 183: return 9558;
            case 184: return 9557;
            case 185: return 9571;
            case 186: return 9553;
            case 187: return 9559;
            case 188: return 9565;
            case 189: return 9564;
            case 190: return 9563;
            case 191: return 9488;
            case 192: return 9492;
            case 193: return 9524;
            case 194: return 9516;
            case 195: return 9500;
            case 196: return 9472;
            case 197: return 9532;
            case 198: return 9566;
            case 199: return 9567;
            case 200: return 9562;
            case 201: return 9556;
            case 202: return 9577;
            case 203: return 9574;
            case 204: return 9568;
            case 205: return 9552;
            case 206: return 9580;
            case 207: return 9575;
            case 208: return 9576;
            case 209: return 9572;
            case 210: return 9573;
            case 211: return 9561;
            case 212: return 9560;
            case 213: return 9554;
            case 214: return 9555;
            case 215: return 9579;
            case 216: return 9578;
            case 217: return 9496;
            case 218: return 9484;
            case 219: return 9608;
            case 220: return 9604;
            case 221: return 9612;
            case 222: return 9616;
            case 223: return 9600;
        }
        return '?';
    }
    
    /**
     * Inverse of CP866ToUnicode: the same offsets are subtracted, e.g. 1040 - 912 = 128, and any
     * code point without an entry becomes 63.
     */
    private int unicodeToCP866(int unicode) {
        if (unicode < 128) {
            return unicode;
        }
        if ((1040 <= unicode) && (unicode <= 1087)) {
            return unicode-912;
        }
        if ((9617 <= unicode) && (unicode <= 9619)) {
            return unicode-9441;
        }
        if ((1088 <= unicode) && (unicode <= 1103)) {
            return unicode-864;
        }
        switch (unicode) {
            case 1025:
                return 240;
            //Ё
            case 1105:
                return 241;
            //ё
            case 1028:
                return 242;
            //Є
            case 1108:
                return 243;
            //є
            case 1031:
                return 244;
            //Ї
            case 1111:
                return 245;
            //ї
            case 1038:
                return 246;
            //Ў
            case 1118:
                return 247;
            //ў
            case 176:
                return 248;
            //°
            case 8729:
                return 249;
            //∙
            case 183:
                return 250;
            //·
            case 8730:
                return 251;
            //√
            case 8470:
                return 252;
            //№
            case 164:
                return 253;
            //¤
            case 9632:
                return 254;
            //■
            case 160:
                return 255;
            //Неразрывный пробел

            case 9474:
                return 179;
            //│
            case 9508:
                return 180;
            //┤
            case 9569:
                return 181;
            //╡
            case 9570:
                return 182;
            //╢
            case 9558:
                return 183;
            //╖
            case 9557:
                return 184;
            //╕
            case 9571:
                return 185;
            //╣
            case 9553:
                return 186;
            //║
            case 9559:
                return 187;
            //╗
            case 9565:
                return 188;
            //╝
            case 9564:
                return 189;
            //╜
            case 9563:
                return 190;
            //╛
            case 9488:
                return 191;
            //┐
            case 9492:
                return 192;
            //└
            case 9524:
                return 193;
            //┴
            case 9516:
                return 194;
            //┬
            case 9500:
                return 195;
            //├
            case 9472:
                return 196;
            //─
            case 9532:
                return 197;
            //┼
            case 9566:
                return 198;
            //╞
            case 9567:
                return 199;
            //╟
            case 9562:
                return 200;
            //╚
            case 9556:
                return 201;
            //╔
            case 9577:
                return 202;
            //╩
            case 9574:
                return 203;
            //╦
            case 9568:
                return 204;
            //╠
            case 9552:
                return 205;
            //═
            case 9580:
                return 206;
            //╬
            case 9575:
                return 207;
            //╧
            case 9576:
                return 208;
            //╨
            case 9572:
                return 209;
            //╤
            case 9573:
                return 210;
            //╥
            case 9561:
                return 211;
            //╙
            case 9560:
                return 212;
            //╘
            case 9554:
                return 213;
            //╒
            case 9555:
                return 214;
            //╓
            case 9579:
                return 215;
            //╫
            case 9578:
                return 216;
            //╪
            case 9496:
                return 217;
            //┘
            case 9484:
                return 218;
            //┌
            case 9608:
                return 219;
            //█
            case 9604:
                return 220;
            //▄
            case 9612:
                return 221;
            //▌
            case 9616:
                return 222;
            //▐
            case 9600:
                return 223;
            //▀
            default:
                return 63;
            //?
        }
    }

    // Преобразование числа в два байта (старший байт первым) и обратно
    private static byte[] IntToByteArray2(int value) {
        // Only the low 16 bits are kept, e.g. 300 becomes {1, 44}; a length above 65535 loses its
        // high bits.
        return new byte[]{(byte)(value >> 8), (byte) value};
    }
    private static int ByteArrayToInt2(byte[] array) {
        // The masks undo sign extension of both bytes, e.g. {0x01, (byte) 0xFF} gives 256 + 255 =
        // 511, so the result is always 0 to 65535.
        return ((((int) array[0] << 8) & 0xFFFF) | ((int) array[1] & 0xFF));
    }

    public Mc (Context context) {
        super(context);
    }

    @Override
    public void connect(String param) throws IOException {
        String ip;
        String port;
        String uci;
        String vol;
        String timeOut;
        // The pipe is escaped because split takes a regex; at least four fields are required:
        // field 0 is the host, fields 2 and 3 become VOL and UCI, field 1 is not read, and port
        // and timeout are fixed.
        String[] split = param.split("\\|");
        if(split.length < 4) {
            throw new IOException("Не удалось определить параметры подключения");
        }
        ip = split[0];
        port = "6569";
        vol = split[2];
        uci = split[3];
        timeOut = "20";
        connect(ip, port, timeOut, uci, vol);
    }

    private void passParToMSM(String parName, String parVal) throws IOException {

        if (parVal == null) {
            parVal = "";
        }
        OutputStream os = mSocket.getOutputStream();
        // Type 1 packet: the name and value joined by character 30; the length covers only the
        // encoded payload.
        String msg = (parName + (char) 30 + parVal);
        byte[] buffer =  unicodeToCP866(msg);
        os.write((byte) 0x01);
        os.write(IntToByteArray2(buffer.length));
        os.write(buffer);
    }

    private void passParToMSM(int parNum, String parVal) throws IOException {

        if (parVal == null) {
            parVal = "";
        }
        OutputStream os = mSocket.getOutputStream();
        byte[] buffer = unicodeToCP866(parVal);
        os.write((byte) 0x02);
        // Type 2 packet: the length counts the parameter-number byte plus the value bytes, e.g.
        // value "ab" gives length 3.
        os.write(IntToByteArray2(buffer.length + 1));
        os.write((byte) parNum);
        os.write(buffer);
    }

    private void passParToMSM(int parNum, ArrayList<String> parVal) throws IOException {

        OutputStream os = mSocket.getOutputStream();
        // Each list element goes out as its own type 3 packet with the same parameter number; a
        // null or empty list is sent as a type 2 packet with an empty value instead.
        if (parVal != null) {
            if (parVal.size() != 0) {
                for (int i = 0; i < parVal.size(); i++) {
                    String msg = parVal.get(i);
                    byte[] buffer = unicodeToCP866(msg);
                    os.write((byte) 0x03);
                    os.write(IntToByteArray2(buffer.length + 1));
                    os.write((byte) parNum);
                    os.write(buffer);
                }
            } else {
                passParToMSM(parNum, "");
            }
        } else {
            passParToMSM(parNum, "");
        }
    }

    @Override
    public void run(String routine, Object... par) throws IOException {
        String ip = "127.0.0.1";
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
            }
        }

        // Results of the previous call are cleared before anything is sent, so after an exception
        // they hold only what this call received.
        outRet = "";
        outArray.clear();


        // mSocket is null after a previous run ended through disconnect, so each run after that
        // reconnects with the stored settings.
        if (mSocket == null) {
            connect(mIp, mPort, mTime, mUCI, mVOL);
        }
        // The five session parameters go first, then the arguments numbered from 1, and ROUT is
        // sent last.
        passParToMSM("UCI", mUCI);
        passParToMSM("VOL", mVOL);
        passParToMSM("SHORT", "1");
        passParToMSM("VER", "1.0");
        passParToMSM("IP", ip);
        for (int i=0; i<par.length; i++) {
            Object obj = par[i];
            // A null argument is sent as an empty value; only an object whose class is exactly
            // ArrayList is sent as a list, and any other object is sent through toString.
            if (obj == null) {
                passParToMSM(i+1,"");
            }
            else if (obj.getClass() == ArrayList.class) {
                passParToMSM(i+1,(ArrayList) obj);
            }
            else {
                passParToMSM(i+1,obj.toString());
            }
        }
        passParToMSM("ROUT", routine);

        // readFully throws EOFException if the stream ends early, so a short header or payload
        // surfaces as an IOException.
        DataInputStream dis = new DataInputStream(mSocket.getInputStream());
        while (true) {
            int type = dis.readByte();
            byte buffer[] = new byte[2];
            dis.readFully(buffer);
            if (buffer.length != 2) {
                throw new IOException("Не удалось получить размер пакета");
            }
            int plan = ByteArrayToInt2(buffer);
            buffer = new byte[plan];
            dis.readFully(buffer);
            if (buffer.length != plan) {
                throw new IOException("Не удалось получить пакет");
            }
            // Type 1 ends the call and disconnects, 127 carries error text, 2 sets outRet and 3
            // appends to outArray; any other type aborts with MsmException.
            switch (type) {
                case 1:
                    disconnect();
                    return;
                case 127:
                    throw new MsmException(cp866toUnicode(0, buffer));
                case 2:
                    int parNum = buffer[0];
                    String msg = cp866toUnicode(1, buffer);
                    // Each type 2 packet replaces outRet, so the last one wins; a value beginning
                    // with -| is thrown as an error.
                    outRet = msg;
                    if (outRet.startsWith("-|")) {
                        throw new MsmException(outRet);
                    }
                    break;
                case 3:
                    parNum = buffer[0];
                    msg = cp866toUnicode(1, buffer);
                    outArray.add(msg);
                    break;
                default:
                    throw new MsmException("От сервера был получен пакет с не поддерживаемым типом");
            }
        }
    }

    /**
     * Sends FQ=1 with a 500 ms read timeout, then closes the socket; each step has its own try so
     * a failure in the first still allows the close, and mSocket is cleared so run reconnects next
     * time.
     */
    public void disconnect() {
        Logger.log(Level.Info,this,"Disconnecting");
        try {
            mSocket.setSoTimeout(500);
            passParToMSM("FQ","1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSocket = null;
        Logger.log(Level.Info,this,"Disconnected");
    }
}
