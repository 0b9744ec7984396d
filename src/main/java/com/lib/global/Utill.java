package com.lib.global;

import android.content.Context;

import com.ixderia.gnet.R;

/**
 * Small helpers shared by the screens.
 */
public class Utill {

    /**
     * Event name of entry listPos of the camera's recordings list, from the event id the camera
     * gave it (BBRecList.getEvent): 0 normal, 1 impact, 2 parking, 3 manual, 4 locker,
     * 5 Wi-Fi start, 6 Wi-Fi connection, 7 Wi-Fi end.
     */
    public static String getEventText(Context context, int listPos) {
        switch (DataManager.getInstance().getManagerSocket().bb_GetRecEventId(listPos)) {
            case 0: return context.getString(R.string.Event_Normal);
            case 1: return context.getString(R.string.Event_Impact);
            case 3: return context.getString(R.string.manual_record);
            case 4: return context.getString(R.string.locker_record);
            case 5: return context.getString(R.string.Event_WifiStart);
            case 6: return context.getString(R.string.Event_WifiConnection);
            case 7: return context.getString(R.string.Event_WifiEnd);
            default: return context.getString(R.string.Event_Parking);
        }
    }
}
