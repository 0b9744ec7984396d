/*
 * Hands one saved file path to the system media scanner and returns at once. The completion
 * callback only logs the scanned path and its content URI, so callers learn nothing of the
 * outcome.
 */
package com.lib.playback;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.lib.global.LOGS;

/**
 * Hands a saved file to the system media scanner so galleries list it.
 */
public class MediaScanner {
    private final Context mContext;

    private MediaScanner(Context context) {
        // Keeps the application context rather than the caller's, so a pending scan does not keep
        // a closed screen reachable.
        mContext = context.getApplicationContext();
    }

    public static MediaScanner newInstance(Context context) {
        return new MediaScanner(context);
    }

    public void mediaScanning(String path) {
        MediaScannerConnection.scanFile(mContext, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scanPath, android.net.Uri uri) {
                        LOGS.d("MediaScanner", "scanned " + scanPath + " : " + uri);
                    }
                });
    }
}
