package com.lib.global;

import android.os.Environment;

import com.ixderia.gnet.BuildConfig;

/**
 * The brand of this build, from BuildConfig.OEM, and the storage paths named after it.
 */
public class OEM {

    public static OEMID getOEM() {
        switch (BuildConfig.OEM.toUpperCase()) {
            case "IROAD": return OEMID.OEM_IROAD;
            case "IDRIVE": return OEMID.OEM_iDRIVE;
            case "AMEX": return OEMID.OEM_AMEX;
            case "MOTORONE": return OEMID.OEM_MOTORONE;
            case "SMITHCLUB": return OEMID.OEM_SMITH_CLUB;
            default: return OEMID.OEM_GNET;
        }
    }

    public static String getOEMName() {
        return BuildConfig.OEM;
    }

    /**
     * App folder below the external storage root, with both slashes, e.g. "/ACMEDR760/";
     * callers append it to the storage path and a file name to it.
     */
    public static String getMiddlePath() {
        return "/" + getOEMName() + "/";
    }

    /**
     * Full path of the app folder on external storage, ending in '/'.
     */
    public static String getAppAbsolutePath() {
        return Environment.getExternalStorageDirectory().getPath() + getMiddlePath();
    }

    /**
     * Folder that saved clips and pictures go to, shown in front of the "saved" message.
     */
    public static String getDCIMPath() {
        return Environment.DIRECTORY_DCIM + "/" + getOEMName() + "/";
    }
}
