/*
 * Checks whether location is available and prompts the user to turn it on. enableCheck returns
 * true when either the GPS or the network provider is enabled, and counts a provider as off if
 * querying it throws. ShowPopup keeps a single dialog in a static field and skips when that dialog
 * is already showing. Otherwise it builds and shows an OK/Cancel dialog whose action 2 opens the
 * system location settings. Both handled actions dismiss the dialog and clear the field, as does
 * DismissPopup.
 */
package com.lib.service;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.lib.dialog.Dialog;
import com.lib.global.LOGS;
import com.ixderia.gnet.R;

public class LocationChecker {
    /**
     * Static, so at most one location dialog is tracked across all screens; it holds the context
     * it was built with until cleared.
     */
    private static Dialog custom_Dialog;

    public static boolean enableCheck(Context context)
    {
        LocationManager lm= (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled= false;
        boolean network_enabled= false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Either provider is enough: GPS off with network on still returns true.
        return gps_enabled || network_enabled;
    }

    /**
     * The reference is dropped after dismissing, so the screen that showed it is not kept, and a
     * later ShowPopup builds a new one.
     */
    public static void DismissPopup() {
        if (custom_Dialog != null) {
            if ( custom_Dialog.isShowing()) {
                custom_Dialog.dismiss();
            }
            custom_Dialog = null;
        }
    }

    /**
     * Returns false on both paths, so the result does not tell whether a dialog was shown.
     */
    public static boolean ShowPopup(final Context context)
    {
        if(custom_Dialog != null){
            if (custom_Dialog.isShowing())
            {
                LOGS.d("LocationChecker", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] SKIP");
                return false;
            }
        }

        // A tracked dialog that is no longer showing is simply replaced by a new one.
        custom_Dialog = new Dialog(context, Dialog.DIALOG_OK_CANCEL, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(final int nAction) {
                switch (nAction)
                {
                    // Action 1 only closes the dialog, so the user stays without location until
                    // another prompt.
                    case 1:
                        custom_Dialog.dismiss();
                        custom_Dialog = null;
                        break;
                    case 2:
                        // Open the system location settings
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                        custom_Dialog.dismiss();
                        custom_Dialog = null;
                        break;
                }
            }
        });

        custom_Dialog.setTitle(context.getString(R.string.popup_location_setting_title));
        custom_Dialog.setMsg(context.getString(R.string.popup_location_setting_msg));
        custom_Dialog.setImg(R.mipmap.ic_popup_title_notice);
        custom_Dialog.setBtnCancel(context.getString(R.string.popup_cancel_btn));
        custom_Dialog.setBtnOk(context.getString(R.string.popup_ok_btn));
        custom_Dialog.show();

        return false;
    }
}
