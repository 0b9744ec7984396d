/*
 * Shared startup screen logic: onCreate prepares the data and Wi-Fi singletons, colours the system
 * bars per OEM, fills in missing version info, and builds the FTP downloader and a timeout
 * handler. A subclass calls startApp after its own setup. startApp drops Wi-Fi when there is no
 * internet, asks for permissions on Android M and later, and then starts downloading everything.
 * The subclass's startMain is reached by three paths: the download finishing, the time limit set
 * up in onResume running out, or a WEB_RESULT_CODE permission callback.
 */
package com.lib.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.global.LOGS;
import com.lib.global.OEM;
import com.lib.global.OEMID;
import com.lib.network.ftp.FtpControl;
import com.lib.network.socket.LimitTimer;
import com.lib.network.wifi.BlackboxWifiManager;
import com.lib.service.permissionChecker;
import com.ixderia.gnet.R;
import com.ixderia.gnet.setup.settingRead;

public abstract class IntroActivity extends AppCompatActivity implements FtpControl.OnFinishListener
{
	private Handler GeeviewHandler;
	private LimitTimer limit_timer;
	private Context context;
    private static DataManager dataManager;
	private String CLASS_NAME = "IntroActivity";
	FtpControl ftpControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

        dataManager = DataManager.getInstance(this);
        BlackboxWifiManager.getInstance(context);

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


        if(OEM.getOEM() == OEMID.OEM_IROAD)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_0E1216));
        }
        else if(OEM.getOEM() == OEMID.OEM_AMEX)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(getResources().getColor(R.color.color_0A0A0A ));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

        }
        else
        {
            window.setStatusBarColor(Color.TRANSPARENT);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

		// Only fills in the version when none is stored, so an existing value is kept.
		if(dataManager.getVersion() == null)
			dataManager.initVersion();

		// Each stored device entry without a version gets one; an empty list skips the loop.
		if(dataManager.getBbLists().size() > 0) {
			for (int i = 0; i < dataManager.getBbLists().size(); i++) {
				ArrayAdapters.BBListInfo info = dataManager.getBbLists().get(i);
				if (info.getVersion() == null)
					info.initVersion();
			}
		}

		ftpControl = new FtpControl(context);
		ftpControl.setOnFinishListener(this);

		settingRead.isPoorNetworkAvoidanceEnabled(this);

		// When the time limit runs out before the download ends, the main screen opens anyway.
		GeeviewHandler = new Handler(Looper.getMainLooper(), msg -> {
			// Any message posted here, whatever it holds, opens the main screen on the main
			// thread.
			startMain();
			return true;
		});
	}

	@Override
	public void onFtpFinished(boolean result) {
		// The result flag is not checked, so both success and failure continue to the main screen.
		startMain();
	}

	/**
	 * Subclasses open their home screen here; it is called from the download callback, the timeout
	 * handler and the WEB_RESULT_CODE permission callback.
	 */
	protected abstract void startMain();

	/**
	 * Must run after onCreate, which creates ftpControl and sets context.
	 */
	protected void startApp() {
		if(!BlackboxWifiManager.getInstance().isInternetEnable())
			BlackboxWifiManager.getInstance().destroyWiFi();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// When the check passes no dialog is shown and the download starts at once; otherwise
			// the download waits for onRequestPermissionsResult.
			if (!permissionChecker.permissionCheck(context)) {
				String[] permissions = new String[] {

						Manifest.permission.WRITE_SETTINGS,
						Manifest.permission.INTERNET,
						Manifest.permission.CHANGE_WIFI_STATE,
						Manifest.permission.ACCESS_WIFI_STATE,
						Manifest.permission.WAKE_LOCK,
						Manifest.permission.ACCESS_NETWORK_STATE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.RECEIVE_BOOT_COMPLETED,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION
				};

				requestPermissions(permissions, GNET_PERMISSION_REQUEST);
			}
			else
				preStart();
		}
		else
			preStart();
	}

	private void preStart() {
		ftpControl.startDownloadAll();
	}

	/**
	 * Request codes matched in onRequestPermissionsResult; as final ints with constant values they
	 * can serve as case labels.
	 */
	public final int GNET_PERMISSION_REQUEST = 100;
	public final int WEB_RESULT_CODE = 101;

	@Override
	protected void onResume() {
		super.onResume();

		// Quits any timer left from an earlier resume before starting a new one, so each resume
		// restarts the full 300 limit.
		if(limit_timer != null)
			limit_timer.quit();
		limit_timer = new LimitTimer(GeeviewHandler, 300);
		limit_timer.execute();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode)
		{
			case GNET_PERMISSION_REQUEST:
			{
				// Logs the current method name and source position taken from a fresh stack trace.
				LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable() .getStackTrace()[0].getLineNumber() + "] ");
				for(int i=0; i < permissions.length; i++)
				{
					// Results are paired by index, permissions[i] with grantResults[i];
					// WRITE_SETTINGS is left out of the log.
					if(!permissions[i].equals(Manifest.permission.WRITE_SETTINGS))
						LOGS.i(CLASS_NAME, permissions[i] + " / " + grantResults[i]);
				}

				// Startup continues whether or not any permission was granted.
				preStart();
			}
			break;

			case WEB_RESULT_CODE:
				startMain();
				break;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Quits the countdown started in onResume when the screen is destroyed.
		if(limit_timer != null)
			limit_timer.quit();
	}
}
