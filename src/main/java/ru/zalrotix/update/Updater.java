/*
 * Checks whether the server reports a different app version and downloads the APK for
 * installation. A getUpdateState overload must run first. It queries a server, stores the reported
 * version and download URLs, and returns true when that version equals the installed versionName.
 * getUpdateFile then tries the URLs in turn, saving into external storage and reporting progress
 * through the optional Handler. It checks that the file is this same package with the same
 * signatures, then returns an ACTION_VIEW intent for the APK.
 */
package ru.zalrotix.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import ru.zalrotix.logger.core.Level;
import ru.zalrotix.logger.core.Logger;
import ru.zalrotix.mc.Mc;
import ru.zalrotix.mc.R;
import ru.zalrotix.mc.Server;

public class Updater {
    private Context mContext;
    private String mId;
    private String mVersionActual;
    /**
     * Candidate download URLs, tried in array order; null until a getUpdateState call parses them.
     */
    private String []mUrlArray;
    /**
     * May be null, in which case no progress messages are sent.
     */
    private Handler mHandler;

    public Updater(Context context, String id,  Handler handler) {
        mContext = context;
        mId = id;
        mHandler = handler;
    }

    /** Получаем инфу про версию на сервере */
    public boolean getUpdateState() throws Exception {
        Mc mc = new Mc(mContext);
        // Queries the Local server; the reply is read from outRet after the call.
        mc.run(Server.Local, "BALANCE^ANDROID3", mId, null,null);
        // The reply needs at least three '|' fields: index 1 is the version and index 2 a
        // '$'-separated URL list. Example: "x|2.0|a$b" gives version "2.0" and two URLs. split
        // drops trailing empty fields, so "x|2.0|" has only two fields and fails.
        String []ret = mc.outRet.split("\\|");
        if (ret.length < 3) {throw new IOException(mContext.getString(R.string.updater_err_version));}
        mVersionActual = ret[1];
        mUrlArray = ret[2].split("\\$");
        // Reached only when field 2 holds nothing but '$' characters, such as "$", because split
        // drops all trailing empty strings.
        if (mUrlArray.length == 0) {throw new IOException(mContext.getString(R.string.updater_err_urls));}
        PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        // True means the versions match and no update is needed. Any difference in the strings,
        // not only a higher version, yields false.
        return mVersionActual.equals(pkgInfo.versionName);
    }

    /**
     * Same parsing as the overload above, but against an explicitly given address and settings
     * instead of the Local server.
     */
    public boolean getUpdateState(String ip, String port, String TIME, String UCI, String VOL) throws Exception {
        Mc mc = new Mc(mContext);
        mc.connect( ip,  port,  TIME, UCI, VOL);
        mc.run("BALANCE^ANDROID3", mId, null, null);
        String []ret = mc.outRet.split("\\|");
        if (ret.length < 3) {throw new IOException(mContext.getString(R.string.updater_err_version));}
        mVersionActual = ret[1];
        mUrlArray = ret[2].split("\\$");
        if (mUrlArray.length == 0) {throw new IOException(mContext.getString(R.string.updater_err_urls));}
        PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        return mVersionActual.equals(pkgInfo.versionName);
    }

    public Intent getUpdateFile() throws Exception {
        if (mUrlArray == null || mUrlArray.length == 0) {throw new IOException(mContext.getString(R.string.updater_err_urls));}
        // The file name combines the id and the server version, so each version gets its own file.
        // An old copy with the same name is deleted first.
        final File path = new File( Environment.getExternalStorageDirectory().toString() + "/tmp/" + mId + "-" + mVersionActual + ".apk");
        if (path.exists()) {path.delete();}
        final File dir = path.getParentFile();
        // mkdir creates only the last directory level.
        if (!dir.exists()) {dir.mkdir();}
        boolean isLoad = false;
        // Tries each URL in order and stops at the first one read to end of stream. A failure is
        // logged and the next URL is tried; its FileOutputStream truncates any partial file.
        for (String aMUrlArray : mUrlArray) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(aMUrlArray);
                URLConnection conection = url.openConnection();
                conection.setConnectTimeout(5000);
                conection.setReadTimeout(10000);
                Logger.log(Level.Info, this, "Обновление через " + aMUrlArray);
                conection.connect();
                // get detail in percentage
                int lenghtOfFile = conection.getContentLength();
                // download the file
                input = new BufferedInputStream(conection.getInputStream());
                output = new FileOutputStream(path);
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Sends a progress message with what 0, arg1 the reported content length (-1
                    // when the server sends none), and arg2 the bytes received so far, cast to
                    // int.
                    if (mHandler != null) {mHandler.sendMessage(mHandler.obtainMessage(0, lenghtOfFile, ((int) total)));}
                    output.write(data, 0, count);
                }
                isLoad = true;
                break;
            } catch (Exception e) {
                Logger.log(Level.Info, this, "Ошибка " + e.getMessage());
            } finally {
                if (output != null) {
                    output.flush();
                    output.close();
                }
                if (input != null) {input.close();}
            }
        }
        // Thrown when every URL failed.
        if (!isLoad) {throw new Exception(mContext.getString(R.string.updater_err_load));}
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(path.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        PackageInfo ownInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
        // Rejects the download unless it parses as a package with the same name and the same
        // signature set as the installed app. A rejected file is deleted.
        if (archiveInfo == null || !mContext.getPackageName().equals(archiveInfo.packageName)
                || archiveInfo.signatures == null || !Arrays.equals(archiveInfo.signatures, ownInfo.signatures)) {
            path.delete();
            throw new Exception(mContext.getString(R.string.updater_err_load));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the APK MIME type lets the caller open the system package installer.
        intent.setDataAndType(Uri.fromFile(path), "application/vnd.android.package-archive");
        return intent;
    }
}
