/*
 * Base screen that looks for a device over Wi-Fi and then starts an image download through
 * FtpControl; subclasses supply the UI refresh, scan-failure and selection steps. Its own
 * broadcast receiver for the scan-success and scan-failed actions is registered in onCreate and
 * onResume and removed in onPause. Success starts the download and failure calls scanFailure. When
 * FtpControl reports that it finished, startSelect runs whatever the success flag is.
 * onActivityResult handles request 313 by searching or by checking findWiFi, and handles other
 * requests by rescanning, passing the result back, or closing.
 */
package com.lib.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.lib.network.ftp.FtpControl;
import com.lib.network.wifi.BlackboxWifiManager;
import com.lib.network.wifi.WiFiState;
import com.lib.service.LocationChecker;

public abstract class SearchActivity extends Activity implements WiFiState, FtpControl.OnFinishListener {

	private BlackboxWifiManager blackboxWifiManager = BlackboxWifiManager.getInstance();

	FtpControl ftpControl;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preInitWindow();

		initReceiver();

		ftpControl = new FtpControl(this);
		ftpControl.setOnFinishListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Both the manager's receiver and this screen's receiver are stopped, so no scan result
		// reaches a paused screen.
		blackboxWifiManager.stopReceiver();

		relaseReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		initReceiver();

		// The location prompt is shown only on Android 6 and above, and only when the screen is
		// not in landscape.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (!LocationChecker.enableCheck(this)) {
				LocationChecker.ShowPopup(this);
			}
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	protected abstract void startSelect();

	protected abstract void uiRefresh();

	protected abstract void scanFailure();

	@Override
	public void onFtpFinished(boolean sucess) {
		startSelect();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For request 313, Wi-Fi that is now on triggers a fresh search; otherwise findWiFi
		// decides between downloading and reporting failure.
		if (requestCode == 313) {
			if (BlackboxWifiManager.getInstance().isWifiEnable()) {
				uiRefresh();
				blackboxWifiManager.stopReceiver();
				blackboxWifiManager.searchWiFiList();
			} else {
				switch (blackboxWifiManager.findWiFi()) {
					case WIFI_SCAN_SUCESS:
						ftpControl.startDownloadImage();
						break;
					case WIFI_SCAN_FAILED:
						scanFailure();
						break;
				}
			}
		}else {
			// Other requests are handled by result code: 303 re-registers the receiver and
			// rescans, RESULT_OK forwards the data to this screen's caller, and cancel just
			// closes.
			switch (resultCode) {
				case 303:
					initReceiver();
					startScan();
					break;
				case RESULT_OK:
					setResult(RESULT_OK, data);
					finish();
					break;
				case RESULT_CANCELED:
					finish();
					break;
			}
		}
	}

	protected void findWifi() {
		// Unlike the 313 branch, a failed find here starts a new scan instead of calling
		// scanFailure.
		switch (blackboxWifiManager.findWiFi()) {
			case WIFI_SCAN_SUCESS:
				ftpControl.startDownloadImage();
				break;
			case WIFI_SCAN_FAILED:
				startScan();
				break;
		}
	}

	private void preInitWindow() {
		// 항상 화면 켜짐
		final Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	}

	protected void startScan() {
		// On Android 10 and above, a disabled Wi-Fi only gets an enable request and no search runs
		// here; below that, the search runs right after the enable request.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (!BlackboxWifiManager.getInstance().isWifiEnable()) {
				BlackboxWifiManager.getInstance().setWifiEnable(this);
			} else {
				uiRefresh();
				blackboxWifiManager.stopReceiver();
				blackboxWifiManager.searchWiFiList();
			}
		} else {
			if (!BlackboxWifiManager.getInstance().isWifiEnable()) {
				BlackboxWifiManager.getInstance().setWifiEnable(this);
			}

			uiRefresh();
			blackboxWifiManager.stopReceiver();
			blackboxWifiManager.searchWiFiList();
		}
	}

	private BroadcastReceiver mReceiver;
	private void initReceiver() {
		// Releasing first keeps repeated calls from onCreate and onResume from registering a
		// second receiver; after the release mReceiver is null, so a new one is always built.
		relaseReceiver();
		if(mReceiver == null){
			IntentFilter filter = new IntentFilter();
			filter.addAction(WIFI_SCAN_SUCESS);
			filter.addAction(WIFI_SCAN_FAILED);

			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					if(intent.getAction().equals(WIFI_SCAN_SUCESS)) {
						ftpControl.startDownloadImage();
					} else if(intent.getAction().equals(WIFI_SCAN_FAILED)) {
						scanFailure();
					}
				}
			};

			registerReceiver(mReceiver, filter);
		}
	}


	void relaseReceiver() {
		// Clearing the field makes a second release a no-op, so onPause can run after an explicit
		// release.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
