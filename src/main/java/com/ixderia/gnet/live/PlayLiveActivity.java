/*
 * Builds the live screen on top of AdasGuideActivity. A GL2JNIView in live mode is the content
 * view, and the activity_play_live layout is added over it for the back button, the channel label
 * and the ADAS areas. The ADAS guide editor and the ADAS view are created only when the selected
 * camera's entry in getBbLists() declares support for them. Wi-Fi loss finishes with result 0 and
 * back finishes with result 1, both through resultFinish. The guide editor's save outcome arrives
 * in ADASGuideNotify and is shown as a toast.
 */
package com.ixderia.gnet.live;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.gnet.GL2JNIView;
import com.ixderia.gnet.R;
import com.lib.adas.AdasGuideActivity;
import com.lib.adas.AdasGuideView;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.global.LOGS;
import com.lib.network.wifi.WiFiState;
import com.lib.playback.global.PlayBackChannelButtonResult;

/**
 * Live screen: the live video view, the channel label and, for a camera that supports it, the
 * ADAS guide line editor of AdasGuideActivity.
 */
public class PlayLiveActivity extends AdasGuideActivity {
    private static final String CLASS_NAME = "PlayLiveActivity";

    private GL2JNIView mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mView = new GL2JNIView(this);
        // Live mode keeps the view from copying the frame index and total from headers, which only
        // playback uses; init_view then clears any picture so the first frame refreshes the
        // screen.
        mView.setPlayMode(true);
        mView.init_view();
        setContentView(mView);

        // The overlay is added after the video view and fills the screen, so it sits on top of the
        // video; the findViewById lookups below depend on it being added here.
        View v = getLayoutInflater().inflate(R.layout.activity_play_live, null);
        addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        initAdasResource();
        setDeviceResolution();

        // getSelectBB() picks the entry of the camera currently selected in the registered list.
        ArrayAdapters.BBListInfo info = DataManager.getInstance().getBbLists().get(DataManager.getInstance().getSelectBB());
        // The guide lines sit in the edit area, so they show while editing.
        if (info.support_adas_guide) {
            AdasGuideView guideView = createAdasGuideView((RelativeLayout) findViewById(R.id.adas_guide_edit_view));
            guideView.setEnable_line(true);
            setGuideButtonVisible(View.VISIBLE);
        }
        if (info.support_adas) {
            createAdasView((RelativeLayout) findViewById(R.id.adas_view));
        }

        // Channel 0 is mapped to a channel kind for the label; a kind with no matching case hides
        // the label instead.
        setChannelLabel(getChannelToButtonResult(0));

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setChannelLabel(PlayBackChannelButtonResult result) {
        TextView txt_cam = findViewById(R.id.txt_cam);
        switch (result) {
            case CHANNCEL_FRONT:
                txt_cam.setText(R.string.settings_front_cam);
                break;
            case CHANNCEL_REAR:
                txt_cam.setText(R.string.settings_rear_cam);
                break;
            case CHANNCEL_LEFT:
                txt_cam.setText(R.string.settings_left_cam);
                break;
            case CHANNCEL_RIGHT:
                txt_cam.setText(R.string.settings_right_cam);
                break;
            case CHANNCEL_DRIVER:
                txt_cam.setText(R.string.settings_driver_cam);
                break;
            case CHANNCEL_INNER:
                txt_cam.setText(R.string.settings_inner_cam);
                break;
            case CHANNCEL_PASSENGER:
                txt_cam.setText(R.string.settings_passenger_cam);
                break;
            default:
                txt_cam.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onReceiveWiFi(String command) {
        if (WiFiState.WIFI_DISCONNECTED.equals(command)) {
            LOGS.d(CLASS_NAME, "WIFI DISCONNECTED");
            // Result 0 tells the caller that the screen ended because the connection was lost, as
            // distinct from result 1 for back.
            resultFinish(0);
        }
    }

    @Override
    protected void ADASGuideNotify(String state) {
        // Only these two states show a toast; any other state is ignored.
        if (state.equals("sucess")) {
            Toast.makeText(this, R.string.play_live_adas_guide_saved, Toast.LENGTH_SHORT).show();
        } else if (state.equals("not_change")) {
            Toast.makeText(this, R.string.play_live_adas_guide_not_change, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        resultFinish(1);
    }
}
