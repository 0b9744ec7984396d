/*
 * Shows one registered camera on the home pager: its model picture, its display name and a button
 * that opens BlackBoxInfoPopup. The camera is chosen by the index that newInstance stores in the
 * fragment arguments and that onCreateView reads back. onResume refreshes the name from the same
 * list entry. The hosting screen calls setAnimation to show or hide the loading spinner while
 * connecting.
 */
package com.ixderia.gnet.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixderia.gnet.R;
import com.lib.dialog.BlackBoxInfoPopup;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.network.ftp.FtpControl;
import com.lib.network.wifi.BlackboxWifiManager;

/**
 * Home pager page for the registered camera at the same index in DataManager.getBbLists().
 */
public class ChildFragment extends Fragment {
    private int idx;
    private TextView txtName;
    private ProgressBar progressLoading;

    /**
     * The index travels in the argument Bundle under "idx" so it is still there when the system
     * recreates the fragment.
     */
    public static ChildFragment newInstance(int i) {
        ChildFragment fragment = new ChildFragment();
        Bundle args = new Bundle();
        args.putInt("idx", i);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only newInstance fills these arguments, so the fragment must be created through it, and
        // the index must still be valid in getBbLists().
        idx = getArguments().getInt("idx");
        View view = inflater.inflate(R.layout.fragment_child, container, false);
        ArrayAdapters.BBListInfo info = DataManager.getInstance().getBbLists().get(idx);

        txtName = view.findViewById(R.id.txt_bb_name);
        progressLoading = view.findViewById(R.id.progress_bb_loading);

        // The model picture downloaded at start, or the placeholder.
        Bitmap bitmap;
        // Android 10 (Q) and later read the picture with the app's context, and earlier versions
        // read it without one; a null bitmap leaves the layout's placeholder image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            bitmap = FtpControl.getDrawDeviceQ(getContext(), info.getDvrName());
        else
            bitmap = FtpControl.getDrawDeviceP(info.getDvrName());
        if (bitmap != null)
            ((ImageView) view.findViewById(R.id.img_bb_model)).setImageBitmap(bitmap);

        view.findViewById(R.id.btn_bb_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the coming stop as an in-app screen change, so onStop checks like those in
                // the OBD screens do not drop the camera's Wi-Fi.
                BlackboxWifiManager.getInstance().setActivityChange(true);
                // Started from the activity, so the result of request 0 goes to the activity's
                // onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(new Intent(getActivity(), BlackBoxInfoPopup.class), 0);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so a nickname saved in BlackBoxInfoPopup shows at once.
        ArrayAdapters.BBListInfo info = DataManager.getInstance().getBbLists().get(idx);
        // An empty nickname falls back to the app name, a space and bbName; any other nickname is
        // shown as it is.
        if (info.getNickName().equalsIgnoreCase(""))
            txtName.setText(getText(R.string.app_name) + " " + info.bbName);
        else
            txtName.setText(info.getNickName());
    }

    /**
     * Shows or hides the loading indicator while connecting.
     */
    public void setAnimation(boolean b) {
        // progressLoading is null until onCreateView has run, so a call made before the view
        // exists does nothing.
        if (progressLoading != null)
            progressLoading.setVisibility(b ? View.VISIBLE : View.GONE);
    }
}
