/*
 * Sets up process-wide state when the application starts: it creates the BlackboxWifiManager and
 * DataManager singletons with the application context and starts a network-check thread and a
 * Wi-Fi check thread. It then picks frame rate, queue levels and 1080p parameters from the total
 * RAM and NEON support read from /proc. onTerminate interrupts both threads and clears their
 * fields.
 */
package com.main;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.lib.global.DataManager;
import com.lib.global.LOGS;
import com.lib.network.wifi.BlackboxWifiManager;
import com.lib.network.wifi.NetworkCheckThread;
import com.lib.network.wifi.WiFiCheckThread;
import com.ixderia.gnet.BuildConfig;

import java.io.IOException;
import java.io.RandomAccessFile;

public class GlobalApplication extends Application {
    WiFiCheckThread wiFiCheckThread;
    Thread networkCheckThread;

    @Override
    public void onCreate() {
        LOGS.d("WIFI_CONNECT", BuildConfig.OEM);
        BlackboxWifiManager.getInstance(getApplicationContext());
        DataManager.getInstance(getApplicationContext());

        // The null checks keep each thread from starting more than once on this instance.
        if(networkCheckThread == null){
            NetworkCheckThread networkCheck = new NetworkCheckThread(getApplicationContext());
            networkCheckThread = new Thread(networkCheck);
            networkCheckThread.start();
        }

        if(wiFiCheckThread == null) {
            wiFiCheckThread = new WiFiCheckThread(getApplicationContext());
            wiFiCheckThread.start();
        }

        initSupportNeon();

        super.onCreate();
    }

    Context getContext(){
        return getApplicationContext();
    }

    @Override
    public void onTerminate() {
        // Interrupts each running thread and clears its field, so a later onCreate would start
        // fresh threads.
        if(wiFiCheckThread != null){
            wiFiCheckThread.interrupt();
            wiFiCheckThread = null;
        }
        if(networkCheckThread != null) {
            networkCheckThread.interrupt();
            networkCheckThread = null;
        }
        super.onTerminate();
    }

    private void initSupportNeon()
    {
        boolean supportNeon = GetSupportNeon();
        // The core count is fixed at 4 and not measured; os_ver is 4 above SDK 10, otherwise 2.
        int cpu_cores = 4;
        int totalram = GetTotalRAM();
        int os_ver = (Build.VERSION.SDK_INT > 10)? 4:2;
        // Frame rate and queue levels are chosen by total RAM (kB)
        if(totalram > 1800000) {
            // Example: 2,000,000 kB gives 1520 with queue levels 30/15, 1,000,000 kB gives 1020
            // with 20/10, and 300,000 kB gives 325 with 10/5.
            DataManager.getInstance().set_frame_rate(1520);
            DataManager.getInstance().set_queue_level(30, 15);
        }else if(totalram > 400000) {
            DataManager.getInstance().set_frame_rate(1020);
            DataManager.getInstance().set_queue_level(20, 10);
        }else{
            DataManager.getInstance().set_frame_rate(325);
            DataManager.getInstance().set_queue_level(10, 5);
        }
        DataManager.getInstance().set_os_1080p(os_ver, cpu_cores, supportNeon);

    }

    // Returns true when a line of /proc/cpuinfo names neon
    public static boolean GetSupportNeon()
    {
        try
        {
            RandomAccessFile reader = new RandomAccessFile("/proc/cpuinfo", "r");
            String line;
            // Reads the file line by line and stops at the first case-sensitive "neon" match. If
            // there is no match or the read fails, the result is false.
            while ((line = reader.readLine()) != null) {
                if (line.contains("neon")) {
                    reader.close();
                    return true;
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parses only the first line of /proc/meminfo. begin is the earliest position of digits 1 to 9
     * and end is the latest position of any digit. For "MemTotal:  3801564 kB", begin is at '3'
     * and end is at '4', so the result is 3801564. Matches at index 0 are skipped by the num > 0
     * tests.
     */
    public static int GetTotalRAM()
    {
        String line = null;
        try
        {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            line = reader.readLine();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int begin = line.length();
        for(int i = 1; i < 10; i++)
        {
            int num = line.indexOf(Integer.toString(i));
            if(num > 0 && begin > num)
                begin = num;
        }
        int end = begin;
        for(int i = 0; i < 10; i++)
        {
            int num = line.lastIndexOf(Integer.toString(i));
            if(num > 0 && end < num)
                end = num;
        }
        return Integer.parseInt(line.substring(begin, end+1));
    }

}
