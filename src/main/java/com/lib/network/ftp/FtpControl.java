/*
 * Fetches an app version file, a model spec file and device model images from an anonymous FTP
 * server on background threads, stores them on the device, and reports through a listener whether
 * the server names a newer app version. startDownloadAll fetches the images (preceded by the model
 * spec file for one OEM name), then, unless internet is unavailable, always runs the version check
 * and the per-device firmware downloads before calling the listener. Each download method builds a
 * new client in the shared mFTP field, logs in anonymously, switches to binary passive mode,
 * changes directory, then calls a helper that uses that connected client. Helpers write either to
 * the app-specific external files directory (Android Q and later) or to shared external storage
 * under the OEM middle path (earlier versions). Parsed model specs go into DataManager, where the
 * listing-based image helper reads them to decide which files to fetch.
 */
package com.lib.network.ftp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.lib.firmware.NewFirmware;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.global.LOGS;
import com.lib.global.OEM;
import com.lib.global.OEMID;
import com.lib.network.socket.Protocol;
import com.lib.network.wifi.BlackboxWifiManager;
import com.lib.network.wifi.WifiDataStruct;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpControl {
    /**
     * Connect timeout passed to FTPClient.setConnectTimeout, in milliseconds.
     */
    final int TIMEOUT = 3000;

    private Context context;

    /**
     * Replaced by every download method; the private helpers read it and assume the caller has
     * already connected, logged in and changed directory.
     */
    public FTPClient mFTP = null;


    /**
     * Called on the worker thread started by the start methods, not on the UI thread, and must be
     * set before either start method runs.
     */
    OnFinishListener callback;
    public interface OnFinishListener {
        void onFtpFinished(boolean updated);
    }

    public void setOnFinishListener(OnFinishListener callback)
    {
        this.callback = callback;
    }


    public FtpControl(Context c) {
        this.context = c;
    }

    /**
     * Runs downloadImage on a new thread. The finally block reports false in every case, including
     * the early return when internet is unavailable, since a return inside try still runs finally.
     */
    public void startDownloadImage(){
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if(!BlackboxWifiManager.getInstance().isInternetEnable()){
                        return;
                    }
                    downloadImage();
                }catch (Exception e){
                }finally {
                    callback.onFtpFinished(false);
                }
            }
        }.start();
    }


    /**
     * Fetches images, then checks the app version and device firmware, and hands the version
     * result to the listener.
     */
    public void startDownloadAll(){
        new Thread() {
            @Override
            public void run() {
                super.run();
                if(!BlackboxWifiManager.getInstance().isInternetEnable()){
                    callback.onFtpFinished(false);
                    return;
                }
                try {
                    // The model spec download must come before downloadImage because the
                    // listing-based image helper filters remote files by the map it fills.
                    if(OEM.getOEMName().equalsIgnoreCase("IROAD")) {
                        downloadModelInfo();
                    }
                    downloadImage();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so the version check and firmware downloads still run when
                    // the image step throws; its result is the value the listener receives.
                    boolean updated = downloadVersion();
                    if (DataManager.getInstance().getBbLists().size() > 0) {
                        // Index i is passed on so NewFirmware looks at the same device list entry
                        // that was checked here.
                        for (int i = 0; i < DataManager.getInstance().getBbLists().size(); i++) {
                            if (DataManager.getInstance().getBbLists().get(i).isConnect_history()) {
                                // Only devices with connection history and a non-negative
                                // pre-check result get a firmware download.
                                if (NewFirmware.preCheckFirmware(context, i) >= 0) {
                                    NewFirmware.fw_download(context, i);
                                }
                            }
                        }
                    }
                    callback.onFtpFinished(updated);
                }
            }
        }.start();
    }

    /**
     * Returns true only when the server's version.txt names a version newer than the installed
     * app; a negative connect reply, a null listing or any exception gives false.
     */
    public boolean downloadVersion() {
        boolean updated = false;
        try {
            mFTP = new FTPClient();
            mFTP.setConnectTimeout(TIMEOUT);

            mFTP.connect("files.vendor.example",FTP.DEFAULT_PORT);

            // A non-positive reply skips the session and falls through to disconnect with updated
            // still false.
            if (FTPReply.isPositiveCompletion(mFTP.getReplyCode())) {
                mFTP.login("anonymous", "");
                mFTP.setFileType(FTP.BINARY_FILE_TYPE);
                mFTP.enterLocalPassiveMode();
                mFTP.changeWorkingDirectory("BlackBox/App_Version");
                // A null listing ends the session early with false.
                if (mFTP.listFiles() == null) {
                    mFTP.disconnect();
                    return false;
                }

                // Q and later write to the app-specific Downloads directory; older versions write
                // to shared external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    updated = download_version_file_Q();
                }else {
                    updated = download_version_file_P();
                }
            }
            mFTP.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return updated;
    }

    /**
     * Downloads model_info.txt and stores its parsed spec map in DataManager; returns true only
     * when the file was retrieved and read.
     */
    public boolean downloadModelInfo(){
        boolean updated = false;
        try {
            mFTP = new FTPClient();
            mFTP.setConnectTimeout(TIMEOUT);

            mFTP.connect("files.vendor.example",FTP.DEFAULT_PORT);
            // Returns false at once when the client reports its socket is not open after
            // connecting.
            if(!mFTP.isAvailable()){
                return false;
            }

            if (FTPReply.isPositiveCompletion(mFTP.getReplyCode())) {
                mFTP.login("anonymous", "");
                mFTP.setFileType(FTP.BINARY_FILE_TYPE);
                mFTP.enterLocalPassiveMode();
                String workDir = null;
                // The working directory is only set for this OEM name; startDownloadAll calls this
                // method only for that OEM.
                if(OEM.getOEMName().equalsIgnoreCase("IROAD")) {
                    workDir = "BlackBox/App_Version/IROAD";
                }
                mFTP.changeWorkingDirectory(workDir);

                if (mFTP.listFiles() == null) {
                    mFTP.disconnect();
                    return false;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    updated = download_model_info_file_Q();
                }
                else { updated = download_model_info_file_P(); }
            }
            mFTP.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return updated;
    }

    /**
     * Runs the same directory change and version-file helpers as downloadVersion, so its result is
     * the same newer-version check.
     */
    public boolean downloadImageInfo(){
        boolean updated = false;
        try {
            mFTP = new FTPClient();
            mFTP.setConnectTimeout(TIMEOUT);

            mFTP.connect("files.vendor.example",FTP.DEFAULT_PORT);

            if (FTPReply.isPositiveCompletion(mFTP.getReplyCode())) {
                mFTP.login("anonymous", "");
                mFTP.setFileType(FTP.BINARY_FILE_TYPE);
                mFTP.enterLocalPassiveMode();
                mFTP.changeWorkingDirectory("BlackBox/App_Version");

                if (mFTP.listFiles() == null) {
                    mFTP.disconnect();
                    return false;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    updated = download_version_file_Q();
                }
                else { updated = download_version_file_P(); }
            }
            mFTP.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return updated;
    }

    /**
     * Fetches model images into local storage; every exception is printed and swallowed, so
     * callers cannot tell success from failure.
     */
    private void downloadImage(){
        try {
            mFTP = new FTPClient();
            mFTP.setConnectTimeout(TIMEOUT);

            mFTP.connect("files.vendor.example",FTP.DEFAULT_PORT);
            if (FTPReply.isPositiveCompletion(mFTP.getReplyCode())) {
                mFTP.login("anonymous", "");
                mFTP.setFileType(FTP.BINARY_FILE_TYPE);
                mFTP.enterLocalPassiveMode();

                // Each known OEM has its own image directory on the server; any other OEM falls
                // back to the default directory.
                switch(OEM.getOEM()){
                    case OEM_IROAD: mFTP.changeWorkingDirectory("BlackBox/Model_IMG/IROAD");break;
                    case OEM_iDRIVE: mFTP.changeWorkingDirectory("BlackBox/Model_IMG/iDRIVE");break;
                    case OEM_AMEX: mFTP.changeWorkingDirectory("BlackBox/Model_IMG/AOKI");break;
                    case OEM_MOTORONE: mFTP.changeWorkingDirectory("BlackBox/Model_IMG/MOTOR-ONE");break;
                    case OEM_SMITH_CLUB: mFTP.changeWorkingDirectory("BlackBox/Model_IMG/SMITHCLUB");break;
                    default: mFTP.changeWorkingDirectory("BlackBox/Model_IMG/GNET");break;
                }

                if (mFTP.listFiles() == null) {
                    mFTP.disconnect();
                    return;
                }

                // The OEM checked here uses the listing-based helper on every SDK level; other
                // OEMs use the name-based helpers that fetch images for known device models.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (OEM.getOEM() == OEMID.OEM_IROAD) {
                        IROAD_download_img_file_Q();
                    }
                    else{
                        download_img_file_Q();
                    }
                }
                else {

                    if(OEM.getOEM() == OEMID.OEM_IROAD) {
                        IROAD_download_img_file_Q();
                    }else{
                        download_img_file_P();
                    }
                }

            }
            mFTP.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Collects DVR names from the stored device list and model names from the Wi-Fi list, skipping
     * nulls. Duplicates are kept, so a model in both lists is visited twice; the second pass finds
     * the files already present and skips them.
     */
    private ArrayList<String> getModelNames(){
        ArrayList<String> fileList = new ArrayList<String>();
        ArrayList<ArrayAdapters.BBListInfo> bbLists = DataManager.getInstance().getBbLists();
        ArrayList<WifiDataStruct> wifiDataStructArrayList =  DataManager.getInstance().getWifiDataStructArrayList();

        if(bbLists != null){
            if(bbLists.size() >0) {
                for (int i = 0; i < bbLists.size(); i++) {
                    if(bbLists.get(i).getDvrName() != null) {
                        fileList.add(bbLists.get(i).getDvrName());
                    }
                }
            }
        }

        if(wifiDataStructArrayList != null){
            if(wifiDataStructArrayList.size() >0) {
                for (int i = 0; i < wifiDataStructArrayList.size(); i++){
                    if(wifiDataStructArrayList.get(i).getModel() != null) {
                        fileList.add(wifiDataStructArrayList.get(i).getModel());
                    }
                }
            }
        }

        return fileList;
    }

    /**
     * For each model name, fetches NAME.png and txt_NAME.png into shared storage unless both
     * already exist with content. Returns false only when creating or closing a local file throws.
     */
    private boolean download_img_file_P(){

        ArrayList<String> fileList = getModelNames();

        try {
            StringBuffer savePath = new StringBuffer(Environment.getExternalStorageDirectory().getPath() + OEM.getMiddlePath());
            File f = new File(savePath.toString());
            if(!f.isDirectory()){
                f.mkdirs();
            }

            for(int i = 0;i<fileList.size();i++) {

                String model_file_name = fileList.get(i) + ".png";
                String model_txt_file_name = "txt_"+fileList.get(i)+".png";
                String model_file_path = savePath.toString() + model_file_name;
                String model_txt_file_path = savePath.toString() + model_txt_file_name;

                File img_file = new File(model_file_path);
                File txt_img_file = new File(model_txt_file_path);
                // Both files must be present and non-empty to skip; if A.png holds 10 KB but
                // txt_A.png is 0 bytes, both are deleted and fetched again.
                if (!img_file.isFile() || !txt_img_file.isFile() || img_file.length() <= 0 || txt_img_file.length() <= 0) {

                    if (img_file.isFile()) {
                        img_file.delete();
                    }
                    if (txt_img_file.isFile()) {
                        txt_img_file.delete();
                    }

                    // Opening the streams creates empty local files; if the server lacks a file,
                    // retrieveFile returns false, the file stays 0 bytes, and the next run retries
                    // it.
                    OutputStream output = new FileOutputStream(img_file);
                    OutputStream output2 = new FileOutputStream(txt_img_file);


                    try {
                        if (mFTP.retrieveFile(model_file_name, output)) {
                            output.close();
                        }
                        if (mFTP.retrieveFile(model_txt_file_name, output2)) {
                            output2.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally{
                        output.close();
                        output2.close();
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same as download_img_file_P but fetches only NAME.png per model, with no txt_ companion.
     */
    private boolean IROAD_download_img_file_P(){


        try {

            StringBuilder savePath = new StringBuilder(Environment.getExternalStorageDirectory().getPath() + OEM.getMiddlePath());
            File f = new File(savePath.toString());
            if(!f.isDirectory()){
                f.mkdirs();
            }
            ArrayList<String> fileList = getModelNames();
            for(int i = 0;i<fileList.size();i++) {

                String model_file_name = fileList.get(i) + ".png";
                String model_file_path = savePath.toString() + model_file_name;
                File img_file = new File(model_file_path);
                if (!img_file.isFile() || img_file.length() <= 0) {

                    if (img_file.isFile()) {
                        img_file.delete();
                    }

                    OutputStream output = new FileOutputStream(img_file);
                    try {
                        if (mFTP.retrieveFile(model_file_name, output)) {
                            output.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally{
                        output.close();
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Loads NAME.png from the app's Pictures directory, which the Q download helpers fill; returns
     * null when the file is missing or empty, or on any exception.
     */
    public static Bitmap getDrawDeviceQ(Context context, String name){
        try {
            StringBuffer savePath = new StringBuffer(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/");
            String model_file_path = savePath.toString() + name + ".png";
            File img_file = new File(model_file_path);
            if (img_file.exists() && img_file.length() > 0) {
                return BitmapFactory.decodeFile(img_file.getAbsolutePath());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads NAME.png from shared storage under the OEM middle path, which the pre-Q helpers fill;
     * returns null when the file is missing or empty, or on any exception.
     */
    public static Bitmap getDrawDeviceP( String name){
        try {
            StringBuffer savePath = new StringBuffer(Environment.getExternalStorageDirectory().getPath() + OEM.getMiddlePath());
            String model_file_path = savePath.toString() + name + ".png";
            File img_file = new File(model_file_path);
            if (img_file.exists() && img_file.length() > 0) {
                return BitmapFactory.decodeFile(img_file.getAbsolutePath());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Filled by the listing-based helper with each fetched file's uppercase name and the size the
     * server reported.
     */
    Map<String, Integer> file_map = new HashMap<>();

    /**
     * Walks the remote listing instead of the known model names, fetching every file whose name
     * matches a key in the DataManager model map and whose local copy is not already large enough.
     * Files are saved under the uppercase remote name in the app's Pictures directory.
     */
    private boolean IROAD_download_img_file_Q(){

        try {
            StringBuffer savePath = new StringBuffer(context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES).toString() + "/");
            File f = new File(savePath.toString());
            if(!f.isDirectory()){
                f.mkdirs();
            }

            FTPFile[] ftpFiles = mFTP.listFiles();

            File folder = new File(savePath.toString());
            File[] listFiles = folder.listFiles();

            String model_file_path;

            for (FTPFile ftpFile : ftpFiles) {
                boolean length_flag = false;

                    // skip files already stored locally with a plausible size
                    for (int i = 0; i < listFiles.length; i++) {
                        File file = listFiles[i];
                        if (file.getName().equalsIgnoreCase(ftpFile.getName())) {
                            // A local copy of 200000 bytes or less counts as incomplete, so a
                            // 150000-byte file is fetched again while a 250000-byte one is
                            // skipped.
                            if (file.length() > 200000) {
                                length_flag = true;
                            }
                        }
                    }
                    if(!length_flag) {


                        // split takes a regular expression, so the dot matches any character; for
                        // "ABC.png", element 0 is "ABC", which is compared to the model keys.
                        String[] nameParts = ftpFile.getName().split(".png");

                        boolean keyCheck = false;

                        // The loop keeps going after a match and prints every key it visits.
                        for (String key : DataManager.getInstance().getModel_info_map().keySet()) {
                            if (key.equalsIgnoreCase(nameParts[0])) {
                                keyCheck = true;
                            }
                            System.out.println("KEY : " + key);
                        }

                        if (keyCheck) {
                            model_file_path = savePath.toString() + ftpFile.getName().toUpperCase();
                            // Skips any remote name that resolves outside the Pictures directory,
                            // for example one containing "../".
                            if (!isInsideFolder(folder, new File(model_file_path))) {
                                continue;
                            }
                            OutputStream output = new FileOutputStream(model_file_path);

                            try {
                                if (mFTP.retrieveFile(ftpFile.getName(), output)) {
                                    output.close();
                                }
                                // Recorded only when retrieveFile did not throw, whether or not it
                                // returned true.
                                file_map.put(ftpFile.getName().toUpperCase(), (int) ftpFile.getSize());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            finally{
                                output.close();
                            }

                        }

                    }
                }
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Compares canonical paths; the appended separator keeps a sibling such as Pictures2 from
     * passing as inside Pictures.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Same name-based fetch as download_img_file_P, but writes to the app's Pictures directory,
     * the location getDrawDeviceQ reads.
     */
    private boolean download_img_file_Q(){

        ArrayList<String> fileList = getModelNames();

        try {
            StringBuffer savePath = new StringBuffer(context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES).toString() + "/");

            File f = new File(savePath.toString());
            if(!f.isDirectory()){
                f.mkdirs();
            }

            for(int i = 0;i<fileList.size();i++) {

                String model_file_name = fileList.get(i) + ".png";
                String model_txt_file_name = "txt_"+fileList.get(i)+".png";
                String model_file_path = savePath.toString() + model_file_name;
                String model_txt_file_path = savePath.toString() + model_txt_file_name;

                File img_file = new File(model_file_path);
                File txt_img_file = new File(model_txt_file_path);
                if (!img_file.isFile() || !txt_img_file.isFile() || img_file.length() <= 0 || txt_img_file.length() <= 0) {

                    if (img_file.isFile()) {
                        img_file.delete();
                    }
                    if (txt_img_file.isFile()) {
                        txt_img_file.delete();
                    }

                    OutputStream output = new FileOutputStream(img_file);
                    OutputStream output2 = new FileOutputStream(txt_img_file);


                    try {
                        if (mFTP.retrieveFile(model_file_name, output)) {
                            output.close();
                        }
                        if (mFTP.retrieveFile(model_txt_file_name, output2)) {
                            output2.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally{
                        output.close();
                        output2.close();
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }


    /**
     * Scans all primary external MediaStore images for one whose bucket name equals the OEM middle
     * path and whose display name equals name, ignoring case; returns false when the query gives
     * no cursor or no rows.
     */
    private boolean isImageExist(String name){

        Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        String[] projection = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME };
        Cursor cursor = context.getContentResolver().query(collection, projection, null,  null, null);


        if (cursor == null || !cursor.moveToFirst()) {
            LOGS.e("cursor","cursor null or cursor is empty");
            return false;
        }
        boolean isFound = false;
        do {

            if(cursor.getString(0).equalsIgnoreCase(OEM.getMiddlePath())){
                if(cursor.getString(1).equalsIgnoreCase(name)) {
                    isFound = true;
                    break;
                }
            }

        }while (cursor.moveToNext());
        return isFound;
    }

    /**
     * Replaces the local version.txt with the server copy, reads its version, and returns true
     * only when that version is newer than the installed app.
     */
    private boolean download_version_file_P(){
        OutputStream output = null;

        try {
            StringBuffer savePath = new StringBuffer( Environment.getExternalStorageDirectory().getPath() + OEM.getMiddlePath());
            File f = new File(savePath.toString());
            if(!f.isDirectory()){
                f.mkdirs();
            }

            savePath.append("version.txt");
            File file = new File(savePath.toString());
            if(file.isFile()){
                file.delete();
            }
            output = new FileOutputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        String version_file_name = "version.txt";

        try {
            // When retrieval fails, control falls through to close the stream and return false.
            if (mFTP.retrieveFile(version_file_name, output)) {

                output.close();

                FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + OEM.getMiddlePath() + "/version.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String line;
                String recommend = null;

                // Every line containing "version=" overwrites recommend, so the last one wins;
                // "app version= 2.5 " yields "2.5".
                while ((line = reader.readLine()) != null) {

                    if(line!= null && line.length() > 0 && line.indexOf("version=") >= 0){
                        recommend = line.substring(line.indexOf("version=") + 8).trim();
                    }

                }
                reader.close();
                Protocol.VERSION_INFO ftp_version = make_appversion(recommend);

                if (compVersion(ftp_version, getSoftwareVersion())) {
                    return true;
                }
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Downloads model_info.txt into the app's Downloads directory, parses it into a map from model
     * key to spec text, and replaces the DataManager map.
     */
    private boolean download_model_info_file_Q(){
        OutputStream output = null;
        Map<String, String> modelMap = new HashMap<>();
        try {
            StringBuffer savePath = new StringBuffer(context.getExternalFilesDir(
                    Environment.DIRECTORY_DOWNLOADS).toString() + "/");
            File f = new File(savePath.toString());
            if(!f.isDirectory()){
                f.mkdirs();
            }

            savePath.append("model_info.txt");
            File file = new File(savePath.toString());
            if(file.isFile()){
                file.delete();
            }
            output = new FileOutputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        String model_info_file_name = "model_info.txt";

        try {
            if (mFTP.retrieveFile(model_info_file_name, output)) {

                output.close();

                FileInputStream fis = new FileInputStream(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/model_info.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String line;

                String spec = "";
                String middle_key = null;

                while ((line = reader.readLine()) != null) {
                    if(line.length() > 0){

                        // a model line sets the key for the following "spec=" lines
                        if(line.contains("IROAD")){
                            // Keeps the characters from index 7 up to, but not including, the last
                            // one; a 12-character line gives indexes 7 through 10.
                            middle_key = line.substring(7, line.length() - 1);
                        }

                        if(line.contains("spec=")){
                            // Drops the first five characters, so the value is right when the line
                            // starts with "spec="; a later spec line for the same key overwrites
                            // the earlier one.
                            spec = line.substring("spec=".length());
                            modelMap.put(middle_key , spec);
                        }
                    }

                }
                reader.close();
                // Replaces the shared map; the listing-based image helper reads it to choose
                // files.
                DataManager.getInstance().setModel_info_map(modelMap);

                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Pre-Q twin of download_model_info_file_Q, writing and reading the file in shared storage
     * under the OEM middle path.
     */
    private boolean download_model_info_file_P(){
        OutputStream output = null;
        Map<String, String> modelMap = new HashMap<>();
        try {
            StringBuffer savePath = new StringBuffer(Environment.getExternalStorageDirectory().getPath() + OEM.getMiddlePath());
            File f = new File(savePath.toString());
            if(!f.isDirectory()){
                f.mkdirs();
            }

            savePath.append("model_info.txt");
            File file = new File(savePath.toString());
            if(file.isFile()){
                file.delete();
            }
            output = new FileOutputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        String model_info_file_name = "model_info.txt";

        try {
            if (mFTP.retrieveFile(model_info_file_name, output)) {

                output.close();

                FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + OEM.getMiddlePath() + "/model_info.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String line;

                String spec = "";
                String middle_key = null;

                while ((line = reader.readLine()) != null) {
                    if(line.length() > 0){

                        // a model line sets the key for the following "spec=" lines
                        if(line.contains("IROAD")){
                            middle_key = line.substring(7, line.length() - 1);
                        }

                        if(line.contains("spec=")){
                            spec = line.substring("spec=".length());
                            modelMap.put(middle_key , spec);
                        }
                    }

                }
                reader.close();
                DataManager.getInstance().setModel_info_map(modelMap);

                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Q twin of download_version_file_P, writing version.txt in the app's Downloads directory.
     */
    private boolean download_version_file_Q(){
        OutputStream output = null;

        try {
            StringBuffer savePath = new StringBuffer(context.getExternalFilesDir(
                    Environment.DIRECTORY_DOWNLOADS).toString() + "/");
            File f = new File(savePath.toString());
            if(!f.isDirectory()){
                f.mkdirs();
            }

            savePath.append("version.txt");
            File file = new File(savePath.toString());
            if(file.isFile()){
                file.delete();
            }
            output = new FileOutputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        String version_file_name = "version.txt";

        try {
            if (mFTP.retrieveFile(version_file_name, output)) {

                output.close();

                FileInputStream fis = new FileInputStream(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/version.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String line;
                String recommend = null;

                while ((line = reader.readLine()) != null) {

                    if(line!= null && line.length() > 0 && line.indexOf("version=") >= 0){
                        recommend = line.substring(line.indexOf("version=") + 8).trim();
                    }

                }
                reader.close();
                Protocol.VERSION_INFO ftp_version = make_appversion(recommend);

                if (compVersion(ftp_version, getSoftwareVersion())) {
                    return true;
                }
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Parses "major.minor" text, leaving patch and ext at zero; "2.15" gives major 2 and minor 15,
     * and null or empty text gives all zeros.
     */
    private Protocol.VERSION_INFO make_appversion(String version){

        int major = 0;
        int minor = 0;
        int patch = 0;
        int ext = 0;
        if (version != null && version.length() > 0) {
            int pos = version.indexOf('.');
            major = Integer.parseInt(version.substring(0, pos));
            minor = Integer.parseInt(version.substring(pos + 1));
        }

        Protocol.VERSION_INFO appversion = new Protocol.VERSION_INFO();
        appversion.setMajor(major);
        appversion.setMinor(minor);
        appversion.setPatch(patch);
        appversion.setExt(ext);
        return  appversion;
    }

    /**
     * Builds the installed version from versionName, splitting at the first dot and removing any
     * later dots from the minor part; "1.2.3" gives major 1 and minor 23. A name without a dot, or
     * an unknown package, leaves 0.0.
     */
    private Protocol.VERSION_INFO getSoftwareVersion() {
        String res = "0.0";
        Protocol.VERSION_INFO version_info = new Protocol.VERSION_INFO(0, 0, 0, 0);

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            res = packageInfo.versionName;
            int idx = res.indexOf(".");
            if (idx > 0) {
                version_info.setMajor(Integer.parseInt(res.substring(0, idx)));
                version_info.setMinor(Integer.parseInt(res.substring(idx+1).replace(".","")));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version_info;
    }

    /**
     * Compares major, then minor, patch and ext in order and returns true only when recommend is
     * strictly newer; equal versions give false. Since getSoftwareVersion joins later parts,
     * installed "2.1.5" becomes minor 15, so a server "2.9" with minor 9 is not newer.
     */
    public boolean compVersion(Protocol.VERSION_INFO recommend, Protocol.VERSION_INFO current) {
        if (recommend.getMajor() > current.getMajor())
            return true;

        if (recommend.getMajor() == current.getMajor() && recommend.getMinor() > current.getMinor())
            return true;

        if (recommend.getMajor() == current.getMajor() && recommend.getMinor() == current.getMinor() && recommend.getPatch() > current.getPatch())
            return true;

        if (recommend.getMajor() == current.getMajor() && recommend.getMinor() == current.getMinor() && recommend.getPatch() == current.getPatch() && recommend.getExt() > current.getExt())
            return true;

        return false;
    }

}
