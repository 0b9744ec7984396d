/*
 * Finds firmware on the maker's FTP server that is newer than what a registered camera reported,
 * downloads it with its .txt description to the phone, and later offers and sends it over the
 * camera socket. preCheckFirmware and fw_download each open their own session through openFtp and
 * close it in finally. Both pick the file with findNewest, which parses names through
 * getFileVersion and toVersion and compares them with FtpControl.compVersion. offerUpdate works
 * only from the local folder, and upload runs the transfer on a thread while a main-looper Handler
 * moves a progress dialog.
 */
package com.lib.firmware;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixderia.gnet.R;
import com.lib.dialog.CustomDialog;
import com.lib.dialog.Dialog;
import com.lib.dialog.DialogID;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.global.LOGS;
import com.lib.global.OEM;
import com.lib.network.ftp.FtpControl;
import com.lib.network.socket.ManagerSocket;
import com.lib.network.socket.Protocol;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Camera firmware: found on the maker's FTP server in BlackBox/Firmware/&lt;model&gt;/ as
 * &lt;fwprefix&gt;_&lt;version&gt;.&lt;ext&gt; with its description &lt;file&gt;.txt, fetched into the
 * folder ManagerSocket.transferupdate reads, then offered and uploaded on connect.
 */
public class NewFirmware {
    private static final String CLASS_NAME = "NewFirmware";
    /**
     * Applied only as the connect timeout, in milliseconds (3 seconds).
     */
    private static final int TIMEOUT = 3000;

    /**
     * Returns the index in the server's list of the newest firmware for registered camera i that
     * is newer than the version the camera reported, or -1.
     */
    public static int preCheckFirmware(Context context, int i) {
        // i must be a valid index into the registered list.
        ArrayAdapters.BBListInfo info = DataManager.getInstance().getBbLists().get(i);
        FTPClient ftp = openFtp(info);
        if (ftp == null)
            return -1;
        try {
            // listNames lists the model folder that openFtp entered; a null list yields -1 through
            // findNewest's null check.
            return findNewest(context, ftp.listNames(), info);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            close(ftp);
        }
    }

    /**
     * Fetches the newest firmware for registered camera i and its .txt into the firmware folder.
     */
    public static boolean fw_download(Context context, int i) {
        ArrayAdapters.BBListInfo info = DataManager.getInstance().getBbLists().get(i);
        FTPClient ftp = openFtp(info);
        if (ftp == null)
            return false;
        try {
            String[] names = ftp.listNames();
            // The folder is listed and the file chosen again here, not taken from an earlier
            // preCheckFirmware index.
            int idx = findNewest(context, names, info);
            if (idx < 0)
                return false;
            String name = names[idx];
            // The .txt is fetched only after the firmware succeeds. If the .txt then fails, the
            // firmware stays on disk without it, and getDownloadedFirmware ignores it.
            return retrieve(ftp, name, new File(getFolder(context), name))
                    && retrieve(ftp, name + ".txt", new File(getFolder(context), name + ".txt"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(ftp);
        }
    }

    /**
     * Name of the fetched firmware newer than the version the camera reported, or null.
     */
    private static String getDownloadedFirmware(Context context, ArrayAdapters.BBListInfo info) {
        File[] files = getFolder(context).listFiles();
        // listFiles gives null when the folder is missing or unreadable.
        if (files == null)
            return null;
        String[] names = new String[files.length];
        for (int n = 0; n < files.length; n++) {
            // a firmware counts only once its description file is there too
            names[n] = new File(getFolder(context), files[n].getName() + ".txt").isFile() ? files[n].getName() : null;
        }
        // The .txt entries themselves are rejected inside getFileVersion, so only firmware names
        // can win.
        int idx = findNewest(context, names, info);
        return idx < 0 ? null : names[idx];
    }

    /**
     * Offers the fetched firmware for camera i, if any; on OK uploads it with progress and tells
     * the result.
     */
    public static void offerUpdate(final Activity activity, int i) {
        final ArrayAdapters.BBListInfo info = DataManager.getInstance().getBbLists().get(i);
        final String filename = getDownloadedFirmware(activity, info);
        if (filename == null)
            return;
        final String version = getFileVersion(filename, info.fwPrefix);
        CustomDialog.getInstance().createOkCancelDialog(activity.getString(R.string.fw_update_title),
                activity.getString(R.string.fw_update_msg, version), new Dialog.onClickCustomButton() {
                    @Override
                    public void onClickButton(int type) {
                        if (type == 2)
                            upload(activity, info, filename, version);
                    }
                });
    }

    private static void upload(final Activity activity, final ArrayAdapters.BBListInfo info, String filename, String version) {
        final Dialog progress = new Dialog(activity, DialogID.DIALOG_NEW_DOWNLOAD, null);
        // Not cancelable, so the progress dialog cannot be closed while the transfer runs.
        progress.setCancelable(false);
        progress.setProgressBarMax();
        progress.setTitle("0%");
        progress.setMsg(activity.getString(R.string.fw_update_sending));
        progress.show();

        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // arg1 = file size, arg2 = bytes sent
                int percent = msg.arg1 > 0 ? (int) (msg.arg2 * 100L / msg.arg1) : 100;
                progress.setProgressBar(percent);
                progress.setTitle(percent + "%");
            }
        };

        final Protocol.BBUPDATE bbupdate = new Protocol.BBUPDATE();
        final ManagerSocket socket = DataManager.getInstance().getManagerSocket();
        bbupdate.setVersion(socket.make_update_version(version));
        bbupdate.setFilename(filename);
        bbupdate.setModel(info.getDvrName());

        new Thread() {
            @Override
            public void run() {
                // Blocks until the transfer ends; the dialog below treats 0 as success.
                final int result = socket.connectupdate(bbupdate, info, activity, handler);
                // The socket is closed after every update, whatever the result.
                socket.disconnection();
                LOGS.d(CLASS_NAME, "connectupdate " + result);
                // posted after the last progress message, which transferupdate delays by 100 ms
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        CustomDialog.getInstance().createOkDialog(activity.getString(R.string.fw_update_title),
                                activity.getString(result == 0 ? R.string.fw_update_success : R.string.fw_update_fail));
                    }
                }, 100);
            }
        }.start();
    }

    /**
     * Index of the newest name of the form fwprefix_version.ext newer than the camera's version,
     * or -1. Null names are skipped.
     */
    private static int findNewest(Context context, String[] names, ArrayAdapters.BBListInfo info) {
        FtpControl comp = new FtpControl(context);
        // The search starts at the camera's own version, so only newer names qualify. A camera
        // version that does not parse into four numbers leaves best null, and the result is -1.
        Protocol.VERSION_INFO best = toVersion(info.getVersion());
        int found = -1;
        for (int n = 0; names != null && n < names.length; n++) {
            String ver = names[n] == null ? null : getFileVersion(names[n], info.fwPrefix);
            if (ver == null)
                continue;
            Protocol.VERSION_INFO v = toVersion(ver);
            // Each time compVersion returns true for v against best, v becomes the new bar, so
            // later names must beat it.
            if (v != null && best != null && comp.compVersion(v, best)) {
                best = v;
                found = n;
            }
        }
        return found;
    }

    /**
     * Version part of fwprefix_version.ext, or null when the name is not a firmware of that prefix.
     */
    private static String getFileVersion(String name, String prefix) {
        // Description files and names of another prefix are rejected; "X_1.2.0.3.bin" passes for
        // prefix "X".
        if (prefix == null || !name.startsWith(prefix + "_") || name.endsWith(".txt"))
            return null;
        int dot = name.lastIndexOf('.');
        // The last dot must come after at least one version character: "X_.bin" has its dot at 2,
        // which equals prefix length plus 1, so it gives null.
        if (dot <= prefix.length() + 1)
            return null;
        return name.substring(prefix.length() + 1, dot);
    }

    private static Protocol.VERSION_INFO toVersion(String ver) {
        if (ver == null)
            return null;
        String[] v = ver.split("\\.");
        if (v.length != 4)
            return null;
        try {
            return new Protocol.VERSION_INFO(Integer.parseInt(v[0]), Integer.parseInt(v[1]),
                    Integer.parseInt(v[2]), Integer.parseInt(v[3]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static File getFolder(Context context) {
        // Android 10 and later use the app's own Downloads folder; older versions use the OEM app
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(OEM.getAppAbsolutePath());
    }

    /**
     * Connects to the maker's server in the camera model's firmware folder, or returns null.
     */
    private static FTPClient openFtp(ArrayAdapters.BBListInfo info) {
        // The model names the server folder and the prefix matches file names, so both are
        // required.
        if (info.getDvrName() == null || info.fwPrefix == null)
            return null;
        FTPClient ftp = new FTPClient();
        try {
            ftp.setConnectTimeout(TIMEOUT);
            ftp.connect("files.vendor.example", 21);
            // The connect reply must be 2xx, then an anonymous login with an empty password.
            // Binary type keeps firmware bytes unaltered.
            if (FTPReply.isPositiveCompletion(ftp.getReplyCode())
                    && ftp.login("anonymous", "")
                    && ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
                // Passive mode has the client open the data connections.
                ftp.enterLocalPassiveMode();
                if (ftp.changeWorkingDirectory("BlackBox/Firmware/" + info.getDvrName()))
                    return ftp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path that does not return a ready client ends here, closing the session before
        // returning null.
        close(ftp);
        return null;
    }

    private static boolean retrieve(FTPClient ftp, String name, File file) throws Exception {
        // Creates the local folder when it does not exist yet.
        file.getParentFile().mkdirs();
        OutputStream output = new FileOutputStream(file);
        try {
            if (ftp.retrieveFile(name, output))
                return true;
        } finally {
            output.close();
        }
        // A transfer that returns false removes the partial file after the stream is closed, so
        // getDownloadedFirmware never sees it.
        file.delete();
        return false;
    }

    private static void close(FTPClient ftp) {
        try {
            // Errors are logged, not thrown, so the callers' finally blocks complete normally.
            if (ftp.isConnected())
                ftp.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
