/*
 * Tracks whether a cellular connection is up and writes the result into the shared DataManager
 * network-connect flag. run() registers this object as a callback for networks with cellular
 * transport, then loops once per second until the thread is interrupted. Below Android 10, each
 * pass of the loop also reads the active network and sets the flag to whether its type is mobile.
 * On any version, onAvailable and onLost set the flag from system callbacks. The callback is
 * unregistered when the loop ends, and getInstance lazily creates one shared instance.
 */
package com.lib.network.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.lib.global.DataManager;
import com.lib.global.LOGS;

/**
 * 모바일 네트워크 연결 상태 체크
 */
public class NetworkCheckThread extends ConnectivityManager.NetworkCallback implements Runnable {
    private int nDiscnt;
    private Context mContext;
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile NetworkCheckThread uniqueInstance = null;

    NetworkRequest networkRequest;
    ConnectivityManager connectivityManager;

    /**
     * Double-checked locking creates the instance at most once; the context given on later calls
     * is ignored, because the stored instance keeps the first one.
     */
    public static NetworkCheckThread getInstance(Context context){
        if (uniqueInstance == null){
            synchronized (NetworkCheckThread.class){
                if(uniqueInstance == null){
                    uniqueInstance = new NetworkCheckThread(context);
                }
            }
        }

        return uniqueInstance;
    }

    public NetworkCheckThread(Context mContext){
        this.mContext = mContext;
        // The request matches cellular transport only, so onAvailable and onLost fire for cellular
        // networks and not for Wi-Fi.
        networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
        connectivityManager =  (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void run() {
        nDiscnt = 0;

        register();

        // Thread.interrupted clears the interrupt flag as it reads it, so this check and the catch
        // below each see a given interrupt at most once.
        while(!Thread.interrupted()) {
            // Below Android 10 the active network is polled
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                // With no active network the flag is left at its last value rather than set to
                // false.
                if (activeNetwork != null) {
                    int connectivityType = activeNetwork.getType();
                    DataManager.getInstance().setNetwork_connect(connectivityType == ConnectivityManager.TYPE_MOBILE);
                }
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt during the sleep stops the loop as well.
                break;
            }
        }

        unregister();
    }

    public void register() {
        // Register Network Callback
        connectivityManager.registerNetworkCallback(networkRequest, this);
    }

    public void unregister() {
        LOGS.d("Network", "unregister");

        connectivityManager.unregisterNetworkCallback(this);
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);

        DataManager.getInstance().setNetwork_connect(true);
        LOGS.d("Network", "isConnected = true");
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        DataManager.getInstance().setNetwork_connect(false);
        LOGS.d("Network", "isConnected = false");
    }
}
