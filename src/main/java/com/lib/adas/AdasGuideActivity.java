/*
 * Base activity for editing an ADAS guide point drawn over a video area, with screen sizing,
 * channel-to-button mapping and Wi-Fi teardown on stop. A subclass first calls setDeviceResolution
 * to fill mWidth/mHeight, then initAdasResource to bind the edit buttons, then createAdasGuideView
 * and createAdasView. Those two methods size their overlays to mWidth/mHeight and scale the stored
 * point from camera pixels to view pixels. Holding a direction button runs a handler loop that
 * moves the point every 30 ms. Saving maps the point back through modifyAdasLineX/Y, stores it in
 * DataManager and reports the outcome to ADASGuideNotify.
 */
package com.lib.adas;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lib.activity.WiFiActivity;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.global.LOGS;
import com.lib.global.OEM;
import com.lib.global.OEMID;
import com.lib.network.wifi.BlackboxWifiManager;
import com.lib.playback.global.PlayBackChannelButtonResult;
import com.ixderia.gnet.R;

@SuppressLint("ClickableViewAccessibility")
public abstract class AdasGuideActivity extends WiFiActivity {
	/**
	 * Shared singleton; it supplies the selected blackbox entry, the camera count and storage for
	 * the saved guide point.
	 */
	private static DataManager dataManager = DataManager.getInstance();
	/**
	 * Entry of the selected blackbox. It stays null until onCreate, so the click listener and
	 * createAdasGuideView must run after onCreate.
	 */
	ArrayAdapters.BBListInfo bbListInfo = null;

    /**
     * Drawable area in view pixels, set by setDeviceResolution. It is both the overlay size and
     * the scale for converting the guide point.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Only stored and read through the accessors below.
     */
    private boolean mFullscreen;


	/**
	 * These accessors use fields bound in initAdasResource and fail if called before it.
	 */
	protected int getGuideViewVisible(){
		return adas_guide_edit_view.getVisibility();
	}

	protected void setGuideViewVisible(int status){
		adas_guide_edit_view.setVisibility(status);
	}

	protected void setGuideButtonVisible(int status){
		btn_adas_guide_edit.setVisibility(status);
	}

	protected void setGuideButtonText(String text){
		btn_adas_guide_edit.setText(text);
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		this.mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		this.mHeight = height;
	}

	public void setFullscreen(boolean enable) {
		this.mFullscreen = enable;
	}

	public boolean isFullscreen() {
		return mFullscreen;
	}

	//ADAS 관련 Edit Button
	private Button btn_adas_guide_edit;
	private Button btn_adas_guide_edit_up;
	private Button btn_adas_guide_edit_down;
	private Button btn_adas_guide_edit_left;
	private Button btn_adas_guide_edit_right;

	/**
	 * Guide point in view pixels as computed by createAdasGuideView; setDefaultValue writes it
	 * back to the view.
	 */
	private float preX;
	private float preY;

	private AdasGuideView adasGuideView;
	private AdasView adasView;

	private RelativeLayout adas_guide_edit_view;
	/**
	 * Must run after the content view is set, since every view comes from findViewById.
	 */
	protected void initAdasResource(){
		btn_adas_guide_edit = findViewById(R.id.btn_adas_guide_edit);
		btn_adas_guide_edit_up = findViewById(R.id.btn_adas_guide_edit_up);
		btn_adas_guide_edit_down = findViewById(R.id.btn_adas_guide_edit_down);
		btn_adas_guide_edit_left = findViewById(R.id.btn_adas_guide_edit_left);
		btn_adas_guide_edit_right = findViewById(R.id.btn_adas_guide_edit_right);
		btn_adas_guide_edit.setVisibility(View.GONE);
		// size the edit view to a 16:9 area of the screen width
		adas_guide_edit_view = findViewById(R.id.adas_guide_edit_view);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) adas_guide_edit_view.getLayoutParams();
		vlp.width = metrics.widthPixels;
		// The integer division happens before the multiply. For a width of 1080: 1080/16 = 67,
		// then 67*9 = 603, not 607.5.
		vlp.height = metrics.widthPixels / 16 * 9;
		adas_guide_edit_view.setLayoutParams(vlp);
		adas_guide_edit_view.setVisibility(View.GONE);

		// Listeners are attached last because they use the buttons found above.
		setListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses getSelectBB as the index into the blackbox list.
		bbListInfo = dataManager.getBbLists().get(dataManager.getSelectBB());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Subclasses handle the command strings received over Wi-Fi.
	 */
	@Override
	protected abstract void onReceiveWiFi(String command);

	/**
	 * Picks the playback button for a channel from get_rear_camera. Example: with a count of 3,
	 * channel 0 gives PASSENGER for an "X3B" name (in any letter case), LEFT if left/right is
	 * supported, and INNER otherwise. A count of 1 always gives NONE, and any channel without a
	 * branch falls through to NONE at the end.
	 */
	protected PlayBackChannelButtonResult getChannelToButtonResult(int channel){
		String bbName = DataManager.getInstance().getBbLists().get(DataManager.getInstance().getSelectBB()).bbName;
		boolean support_left_right = DataManager.getInstance().getBbLists().get(DataManager.getInstance().getSelectBB()).isSupport_left_right();

		if(DataManager.getInstance().get_rear_camera() == 1){
			return PlayBackChannelButtonResult.CHANNCEL_NONE;
		}else if(DataManager.getInstance().get_rear_camera() == 3){
			if(channel == 0){
				if(bbName.equalsIgnoreCase("X3B")){
					return PlayBackChannelButtonResult.CHANNCEL_PASSENGER;
				}else{
					if(support_left_right){
						return PlayBackChannelButtonResult.CHANNCEL_LEFT;
					}else{
						return PlayBackChannelButtonResult.CHANNCEL_INNER;
					}
				}

			}else if(channel == 1){
				if(bbName.equalsIgnoreCase("X3B")){
					return PlayBackChannelButtonResult.CHANNCEL_DRIVER;
				}else{
					if(support_left_right){
						return PlayBackChannelButtonResult.CHANNCEL_RIGHT;
					}else{
						return PlayBackChannelButtonResult.CHANNCEL_REAR;
					}
				}

			}else if(channel == 2){
				return PlayBackChannelButtonResult.CHANNCEL_FRONT;
			}
		} else if (DataManager.getInstance().get_rear_camera() == 4){
			// With get_no_rear set, channel 1 has no mapping and returns NONE.
			if(DataManager.getInstance().get_no_rear()){
				if(channel == 0){
					return PlayBackChannelButtonResult.CHANNCEL_LEFT;
				}else if(channel == 2){
					return PlayBackChannelButtonResult.CHANNCEL_RIGHT;
				}else if(channel == 3){
					return PlayBackChannelButtonResult.CHANNCEL_FRONT;
				}

			}else{
				if(channel == 0){
					return PlayBackChannelButtonResult.CHANNCEL_REAR;
				}else if(channel == 1){
					return PlayBackChannelButtonResult.CHANNCEL_LEFT;
				}else if(channel == 2){
					return PlayBackChannelButtonResult.CHANNCEL_RIGHT;
				}else if(channel == 3){
					return PlayBackChannelButtonResult.CHANNCEL_FRONT;
				}
			}
		}else{
			// Any other camera count: channel 0 is INNER or REAR depending on support_inside, and
			// channel 1 is FRONT.
			if(channel == 0){
				if(DataManager.getInstance().getBbLists().get(DataManager.getInstance().getSelectBB()).support_inside){
					return PlayBackChannelButtonResult.CHANNCEL_INNER;
				}else{
					return PlayBackChannelButtonResult.CHANNCEL_REAR;
				}

			}else if(channel == 1){
				return PlayBackChannelButtonResult.CHANNCEL_FRONT;
			}
		}
		return PlayBackChannelButtonResult.CHANNCEL_NONE;
	}


	/**
	 * true shows the edit panel with a save label; false hides it with an edit label. The label
	 * strings depend on the OEM.
	 */
	protected void switchAdasGuideBtn(boolean visibility) {
		if (visibility) {
			if (OEM.getOEM() == OEMID.OEM_IROAD){
				btn_adas_guide_edit.setText(getString(R.string.menu_save));
			}else{
				btn_adas_guide_edit.setText(getString(R.string.bb_info_save));
			}
			adas_guide_edit_view.setVisibility(View.VISIBLE);
		} else {
			if (OEM.getOEM() == OEMID.OEM_IROAD){
				btn_adas_guide_edit.setText(R.string.btn_edit);
			}else{
				btn_adas_guide_edit.setText(R.string.play_live_adas_guide_edit);
			}
			adas_guide_edit_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Message codes for guideHandler. The same code is sent again to repeat a step.
	 */
	private final int ADAS_GUIDE_UP = 10;
	private final int ADAS_GUIDE_DOWN = 11;
	private final int ADAS_GUIDE_LEFT = 12;
	private final int ADAS_GUIDE_RIGHT = 13;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity.
	 */
	private Handler adasGuideHandler = new guideHandler();

	/**
	 * Set by the touch listeners and read by guideHandler; clearing it stops the repeat loop.
	 */
	private boolean move_adas;

	@SuppressLint("ClickableViewAccessibility")
	private void setListener() {
		btn_adas_guide_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A visible panel means this click is a save; a hidden panel means it enters edit
				// mode.
				if(adas_guide_edit_view.getVisibility() == View.VISIBLE){
					// Converts the view-pixel point into the stored coordinate units, so it can be
					// compared with adas_guide_line and saved.
					int x = AdasGuideView.modifyAdasLineX(bbListInfo.getResolution(),getWidth(),adasGuideView.guide_x);
					int y = AdasGuideView.modifyAdasLineY(bbListInfo.getResolution(),getHeight(),adasGuideView.guide_y);
					// An exact match with the stored point means nothing moved, so no new
					// value is stored.
					if(x == bbListInfo.adas_guide_line[0] && y == bbListInfo.adas_guide_line[1]){
						adas_guide_edit_view.setVisibility(View.GONE);
						ADASGuideNotify("not_change");
					}else {
                        // The label goes back to its edit text only on this branch; the unchanged
                        // branch only hides the panel.
                        if (OEM.getOEM() == OEMID.OEM_IROAD){
							btn_adas_guide_edit.setText(R.string.btn_edit);
                        }else{
							btn_adas_guide_edit.setText(R.string.play_live_adas_guide_edit);
                        }

                        adas_guide_edit_view.setVisibility(View.GONE);
						// The point is stored as "x,y".
						dataManager.set_adas_guide(String.valueOf(x)+","+String.valueOf(y));
						ADASGuideNotify("sucess");
                    }
				}else {
					if (OEM.getOEM() == OEMID.OEM_IROAD){
						btn_adas_guide_edit.setText(getString(R.string.menu_save));
					}else{
						btn_adas_guide_edit.setText(getString(R.string.bb_info_save));
					}
					adas_guide_edit_view.setVisibility(View.VISIBLE);
				}
			}
		});

		btn_adas_guide_edit_up.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// DOWN sets the flag and sends one message at once, which starts the loop. UP or
				// CANCEL clears the flag, but a delayed message already queued still moves the
				// line one more step before the loop ends. Other actions return false, leaving the
				// event unconsumed.
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						move_adas = true;
						adasGuideHandler.sendEmptyMessage(ADAS_GUIDE_UP);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						move_adas = false;
						break;

					default:
						return false;
				}
				return true;
			}
		});

		// Same press-and-hold pattern as the up button, with ADAS_GUIDE_DOWN.
		btn_adas_guide_edit_down.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						move_adas = true;
						adasGuideHandler.sendEmptyMessage(ADAS_GUIDE_DOWN);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						move_adas = false;
						break;

					default:
						return false;
				}
				return true;
			}
		});

		// Same pattern, with ADAS_GUIDE_LEFT.
		btn_adas_guide_edit_left.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						move_adas = true;
						adasGuideHandler.sendEmptyMessage(ADAS_GUIDE_LEFT);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						move_adas = false;
						break;

					default:
						return false;
				}
				return true;
			}
		});

		// Same pattern, with ADAS_GUIDE_RIGHT.
		btn_adas_guide_edit_right.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						move_adas = true;
						adasGuideHandler.sendEmptyMessage(ADAS_GUIDE_RIGHT);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						move_adas = false;
						break;

					default:
						return false;
				}
				return true;
			}
		});
	}

	// moves the guide line one step and repeats every 30 ms while a direction button is held
	private class guideHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Up and left pass -1, down and right pass +1. Each call receives the resolution code
			// and the relevant extent, height or width.
			switch (msg.what) {
				case ADAS_GUIDE_UP:
					adasGuideView.setAdasGuideUp(bbListInfo.getResolution(), getHeight(), -1);
					break;
				case ADAS_GUIDE_DOWN:
					adasGuideView.setAdasGuideDown(bbListInfo.getResolution(), getHeight(), 1);
					break;
				case ADAS_GUIDE_LEFT:
					adasGuideView.setAdasGuideLeft(bbListInfo.getResolution(), getWidth(), -1);
					break;
				case ADAS_GUIDE_RIGHT:
					adasGuideView.setAdasGuideRight(bbListInfo.getResolution(), getWidth(), 1);
					break;
			}
			// Reschedules the same code, so the step repeats for as long as the button is held.
			if (move_adas)
				adasGuideHandler.sendEmptyMessageDelayed(msg.what, 30);
		}
	}

	/**
	 * saveInstanceData runs first, so state is written before any disconnect.
	 */
	@Override
	protected void onStop() {
			//WIFI 연결 끊는 플래그를 false로 한후 액티비티 종료시 연결 끊기
			dataManager.saveInstanceData(this);

			// Stopping without the activity-change flag set drops the Wi-Fi link and finishes with
			// activityChange 0. The flag is cleared afterwards, so every later stop starts from the
			// disconnect default.
			if (!BlackboxWifiManager.getInstance().isActivityChange()) {
				BlackboxWifiManager.getInstance().disconnectWiFi();
				LOGS.d("WIFI_CONNECT", "MAIN DISCONNECT");
				resultFinish(0);
			}
		BlackboxWifiManager.getInstance().setActivityChange(false);
		super.onStop();
	}

    /**
     * Restores the point computed at creation; it does nothing if no guide view exists yet.
     */
    protected void setDefaultValue() {
        if (adasGuideView != null) {
            adasGuideView.guide_x = preX;
            adasGuideView.guide_y = preY;
        }
    }

	/**
	 * Called by the save click with "not_change" or "sucess".
	 */
	protected abstract void ADASGuideNotify(String state);

	/**
	 * Adds a transparent guide view sized to mWidth x mHeight, then scales the stored point from
	 * the camera grid into view pixels.
	 */
	protected AdasGuideView createAdasGuideView(RelativeLayout guide_view){
		adasGuideView = new AdasGuideView(this);
		adasGuideView.setBackgroundColor(Color.TRANSPARENT);

		guide_view.addView(adasGuideView);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)adasGuideView.getLayoutParams();
		lp.width = getWidth();
		lp.height = getHeight();
		adasGuideView.setLayoutParams(lp);

		int[] guide_xy = bbListInfo.getAdas_guide_line();
		float x;
		float y;
		// Codes 4, 3, 1440 and 1080 select 3840x2160, 3072x1728, 2560x1440 and 1920x1080; any
		// other code uses 1280x720. Example: code 1080, stored (960,540), view 1280x720 gives x =
		// 960*1280/1920 = 640 and y = 540*720/1080 = 360.
		if(bbListInfo.getResolution() == 4){
			x = (float)guide_xy[0] * getWidth() / (float)3840;
			y = (float)guide_xy[1] * getHeight() / (float)2160;
		}else if(bbListInfo.getResolution() == 3){
			x = (float)guide_xy[0] * getWidth() / (float)3072;
			y = (float)guide_xy[1] * getHeight() / (float)1728;
		}else if(bbListInfo.getResolution() == 1440){
			x = (float)guide_xy[0] * getWidth() / (float)2560;
			y = (float)guide_xy[1] * getHeight() / (float)1440;
		}else if(bbListInfo.getResolution() == 1080){
			x = (float)guide_xy[0] * getWidth() / (float)1920;
			y = (float)guide_xy[1] * getHeight() / (float)1080;
		}else{
			x = (float)guide_xy[0] * getWidth() / (float)1280;
			y = (float)guide_xy[1] * getHeight() / (float)720;
		}

		preX = x;
		preY = y;

        // Below API N, setGuideLine is deferred through post on a new LinearLayout that is never
        // added to a window; from N on it is called directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LinearLayout layout = new LinearLayout(this);
            layout.post(new Runnable() {
                @Override
                public void run() {
                    adasGuideView.setGuideLine(x, y, lp.width, lp.height);
                }
            });
        } else {
            adasGuideView.setGuideLine(x, y, lp.width, lp.height);
        }
		return adasGuideView;
	}

	/**
	 * Returns the real height minus the usable height, or 0 if they are equal or the API is below
	 * 17. Example: real 1920 and usable 1794 give 126.
	 */
	protected int getStatusbarHeight(){
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;

            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;

            if (realHeight > usableHeight)
                result = realHeight - usableHeight;
        }

        return result;
    }

    @SuppressLint({"ObsoleteSdkInt", "InternalInsetResource"})
    public int navigationBarHeight()    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Display d = getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;

            if (realHeight == displayHeight)
                return 0;
        }
        Boolean hasSoftwareKeys;
        int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");

        if (id > 0)
            hasSoftwareKeys = getResources().getBoolean(id);
        else    {// check for keys
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
            hasSoftwareKeys = !hasBackKey || !hasHomeKey;
        }
        if (hasSoftwareKeys)    {
            id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0)
                return getResources().getDimensionPixelSize(id);
        }
        return 0;
    }


    /**
     * Both orientations compute the same way. On API 28 and later it uses real metrics minus
     * navigationBarHeight; below that, usable metrics minus getStatusbarHeight. DataManager
     * receives the unreduced metrics. Example: a real height of 2340 with a 126 bar gives mHeight
     * 2214 and a device height of 2340.
     */
    protected void setDeviceResolution() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { // landscape
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                display.getRealMetrics(metrics);
				setHeight(metrics.heightPixels - navigationBarHeight());
            }else{
                display.getMetrics(metrics);
				setHeight(metrics.heightPixels - getStatusbarHeight());
            }

			setWidth(metrics.widthPixels);

            dataManager.setDeviceHeight(metrics.heightPixels);
            dataManager.setDeviceWidth(metrics.widthPixels);

        } else { // portrait
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                display.getRealMetrics(metrics);
				setHeight(metrics.heightPixels - navigationBarHeight());
            }else{
                display.getMetrics(metrics);
				setHeight(metrics.heightPixels - getStatusbarHeight());
            }

			setWidth(metrics.widthPixels);

            dataManager.setDeviceHeight(metrics.heightPixels);
            dataManager.setDeviceWidth(metrics.widthPixels);
        }
    }

	/**
	 * Updates only DataManager; mWidth and mHeight are left unchanged.
	 */
	protected void setDeviceResolutionFull() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			display.getRealMetrics(metrics);
			dataManager.setDeviceHeight(metrics.heightPixels);
		}else{
			display.getMetrics(metrics);
			dataManager.setDeviceHeight(metrics.heightPixels);
		}

		dataManager.setDeviceWidth(metrics.widthPixels);
	}

	/**
	 * Adds a transparent AdasView sized like the guide view and gives it four points built from
	 * fractions of the width and height.
	 */
	protected AdasView createAdasView(RelativeLayout guide_view){
		adasView = new AdasView(this);
		adasView.setBackgroundColor(Color.TRANSPARENT);

		guide_view.addView(adasView);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)adasView.getLayoutParams();
		lp.width = getWidth();
		lp.height = getHeight();
		adasView.setLayoutParams(lp);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LinearLayout layout = new LinearLayout(this);
            layout.post(new Runnable() {
                @Override
                public void run() {
                    // Casting to int truncates. For 1280x720: (0,640), (573,0), (1280,640),
                    // (573,1280), since 720*0.797222222 = 573.99.
                    adasView.setLinePos(new int[]{0, (int) (getWidth() * 0.5)}, new int[]{(int) (getHeight() * 0.797222222), 0}, new int[]{getWidth(), (int) (getWidth() * 0.5)}, new int[]{(int) (getHeight() * 0.797222222), getWidth()});
                }
            });
        } else {
            adasView.setLinePos(new int[]{0, (int) (getWidth() * 0.5)}, new int[]{(int) (getHeight() * 0.797222222), 0}, new int[]{getWidth(), (int) (getWidth() * 0.5)}, new int[]{(int) (getHeight() * 0.797222222), getWidth()});
        }
		return adasView;
	}
}
