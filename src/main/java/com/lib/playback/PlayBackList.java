package com.lib.playback;

import android.content.Context;

import com.lib.global.DataManager;
import com.lib.global.Utill;

/**
 * Names for recordings of the camera's list.
 */
public class PlayBackList {

    /**
     * The recording's file name and its event text joined by '_', the form the playback title
     * takes.
     */
    public static String getFileName(Context context, int listPos) {
        return DataManager.getInstance().getManagerSocket().bb_GetAviFileName(listPos) + "_"
                + Utill.getEventText(context, listPos);
    }
}
