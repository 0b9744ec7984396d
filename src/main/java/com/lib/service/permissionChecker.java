/*
 * Checks a fixed set of twelve permissions for the app's own package through PackageManager and
 * logs each as granted or missing. permissionCheck returns true only when every checked permission
 * except WRITE_SETTINGS is granted; a missing WRITE_SETTINGS is logged as an error but does not
 * change the result. Every check runs even after one fails, so the log lists all missing
 * permissions in one call.
 */
package com.lib.service;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lib.global.LOGS;

public class permissionChecker {
    /**
     * Used as the log tag for every message from this class.
     */
    final static String CLASS_NAME = "permissionChecker";

    /**
     * ret starts true and each failed check after the first sets it to false; nothing sets it
     * back. With all granted except READ_PHONE_STATE, the log shows eleven info lines and one
     * error, and the result is false.
     */
    public static boolean permissionCheck(Context context) {
        boolean ret = true;

        PackageManager pkgManager = context.getPackageManager();
        // This result is logged but never clears ret.
        int nResult = pkgManager.checkPermission("android.permission.WRITE_SETTINGS", context.getPackageName());
        if ( nResult != PackageManager.PERMISSION_GRANTED ) {
            LOGS.e(CLASS_NAME, "Need to permission WRITE_SETTINGS");
        } else {
            LOGS.i(CLASS_NAME, "Get permission WRITE_SETTINGS");
        }

        // From this check on, each missing permission makes the whole result false.
        nResult = pkgManager.checkPermission("android.permission.INTERNET", context.getPackageName());
        if ( nResult != PackageManager.PERMISSION_GRANTED ) {
            LOGS.e(CLASS_NAME, "Need to permission INTERNET");
            ret = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission INTERNET");
        }

        nResult = pkgManager.checkPermission("android.permission.CHANGE_WIFI_STATE", context.getPackageName());
        if ( nResult != PackageManager.PERMISSION_GRANTED ) {
            LOGS.e(CLASS_NAME, "Need to permission CHANGE_WIFI_STATE");
            ret = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission CHANGE_WIFI_STATE");
        }

        nResult = pkgManager.checkPermission("android.permission.ACCESS_WIFI_STATE", context.getPackageName());
        if ( nResult != PackageManager.PERMISSION_GRANTED ) {
            LOGS.e(CLASS_NAME, "Need to permission ACCESS_WIFI_STATE");
            ret = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission ACCESS_WIFI_STATE");
        }

        nResult = pkgManager.checkPermission("android.permission.WAKE_LOCK", context.getPackageName());
        if ( nResult != PackageManager.PERMISSION_GRANTED ) {
            LOGS.e(CLASS_NAME, "Need to permission WAKE_LOCK");
            ret = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission WAKE_LOCK");
        }

        nResult = pkgManager.checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName());
        if ( nResult != PackageManager.PERMISSION_GRANTED ) {
            LOGS.e(CLASS_NAME, "Need to permission ACCESS_NETWORK_STATE");
            ret = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission ACCESS_NETWORK_STATE");
        }

        // For runtime permissions such as this one and the storage and location ones below,
        // checkPermission reports the current grant state, so a user who has not yet granted them
        // makes the result false even though they are declared.
        nResult = pkgManager.checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName());
        if ( nResult != PackageManager.PERMISSION_GRANTED ) {
            LOGS.e(CLASS_NAME, "Need to permission READ_PHONE_STATE");
            ret = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission READ_PHONE_STATE");
        }

        nResult = pkgManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName());
        if ( nResult != PackageManager.PERMISSION_GRANTED ) {
            LOGS.e(CLASS_NAME, "Need to permission WRITE_EXTERNAL_STORAGE");
            ret = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission WRITE_EXTERNAL_STORAGE");
        }

        nResult = pkgManager.checkPermission("android.permission.READ_EXTERNAL_STORAGE", context.getPackageName());
        if ( nResult != PackageManager.PERMISSION_GRANTED ) {
            LOGS.e(CLASS_NAME, "Need to permission READ_EXTERNAL_STORAGE");
            ret = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission READ_EXTERNAL_STORAGE");
        }

        // Install-time permissions like this one report granted whenever the app declares them, so
        // a failure here means the declaration is absent.
        nResult = pkgManager.checkPermission("android.permission.RECEIVE_BOOT_COMPLETED", context.getPackageName());
        if ( nResult != PackageManager.PERMISSION_GRANTED ) {
            LOGS.e(CLASS_NAME, "Need to permission RECEIVE_BOOT_COMPLETED");
            ret = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission RECEIVE_BOOT_COMPLETED");
        }

        nResult = pkgManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName());
        if ( nResult != PackageManager.PERMISSION_GRANTED ) {
            LOGS.e(CLASS_NAME, "Need to permission ACCESS_COARSE_LOCATION");
            ret = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission ACCESS_COARSE_LOCATION");
        }

        nResult = pkgManager.checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName());
        if ( nResult != PackageManager.PERMISSION_GRANTED ) {
            LOGS.e(CLASS_NAME, "Need to permission ACCESS_FINE_LOCATION");
            ret = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission ACCESS_FINE_LOCATION");
        }

        // True only if none of the eleven checks that can clear ret failed.
        return ret;
    }
}
