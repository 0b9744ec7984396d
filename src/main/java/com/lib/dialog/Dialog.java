/*
 * Builds one of several dialog layouts in the constructor, chosen by a DialogID type code. Only
 * the views that layout contains are bound, and the rest stay null. Setters for optional views
 * check for null and do nothing when the view is missing. Button presses reach one
 * onClickCustomButton listener as a number, and the dialog is dismissed after each recognised
 * press.
 */
package com.lib.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderia.gnet.R;

public class Dialog extends android.app.Dialog implements View.OnClickListener, DialogID {
	private TextView txt_title;
	private TextView txt_msg;
	private TextView txt_url;

	private Button btn_ok;
	private Button btn_cancel;
	private Button btn_bottom;
	private RelativeLayout btn_download_avi;
	private RelativeLayout btn_download_png;

	private ImageView img_title;
	private ProgressBar progressBar;

	private onClickCustomButton mListener = null;

	/**
	 * Receives 1 for cancel, 2 for ok, 3 for the bottom or AVI button, and 4 for the PNG button.
	 */
	public interface onClickCustomButton {
		public abstract void onClickButton(int type);
	}

	/**
	 * A type that matches no branch sets no content view and leaves every view field null. The
	 * listener may be null, in which case clicks only dismiss.
	 */
	public Dialog(Context context, int type, onClickCustomButton listener) {
		super(context);
		// Window features must be requested before setContentView in each branch, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(type == DIALOG_OBD_OK ) {
			setContentView(R.layout.iroad_obd_ok_dialog);
			txt_title = (TextView) findViewById(R.id.ok_title);
			txt_msg = (TextView) findViewById(R.id.ok_msg);
			btn_ok = (Button) findViewById(R.id.ok_btn_ok);
			btn_ok.setOnClickListener(this);
		}else if(type == DIALOG_OBD_OK_CANCEL){
			setContentView(R.layout.iroad_obd_okcancel_dialog);
			txt_title = (TextView) findViewById(R.id.okcancel_title);
			txt_msg = (TextView) findViewById(R.id.okcancel_msg);
			btn_ok = (Button) findViewById(R.id.okcancel_btn_ok);
			btn_ok.setOnClickListener(this);
			btn_cancel = (Button) findViewById(R.id.okcancel_btn_cancel);
			btn_cancel.setOnClickListener(this);
		}else if(type == DIALOG_OK_CANCEL_NO_TITLE){
			setContentView(R.layout.iroad_okcancel_no_title_dialog);
			txt_msg = (TextView) findViewById(R.id.okcancel_msg);
			btn_ok = (Button) findViewById(R.id.okcancel_btn_ok);
			btn_ok.setOnClickListener(this);
			btn_cancel = (Button) findViewById(R.id.okcancel_btn_cancel);
			btn_cancel.setOnClickListener(this);
		}else if(type == DIALOG_OK_CANCEL_URL){
			setContentView(R.layout.iroad_okcancel_url_dialog);
			txt_title = (TextView) findViewById(R.id.okcancel_title);
			txt_msg = (TextView) findViewById(R.id.okcancel_msg);
			txt_url = (TextView) findViewById(R.id.okcancel_url);
			btn_ok = (Button) findViewById(R.id.okcancel_btn_ok);
			btn_ok.setOnClickListener(this);
			btn_cancel = (Button) findViewById(R.id.okcancel_btn_cancel);
			btn_cancel.setOnClickListener(this);

		}else if(type == DIALOG_OBD_PROGRESS) {
			setContentView(R.layout.iroad_obd_progress_dialog);
			txt_msg = (TextView) findViewById(R.id.msg_progress_dialog);
			progressBar = (ProgressBar) findViewById(R.id.progressbar_progress_dialog);
		}else if(type == 6 ) {
			setContentView(R.layout.ok_dialog_download);
			btn_ok = (Button) findViewById(R.id.ok_btn_ok);
			btn_ok.setOnClickListener(this);
			btn_download_avi = (RelativeLayout) findViewById(R.id.btn_download_avi);
			btn_download_avi.setOnClickListener(this);
			btn_download_png = (RelativeLayout) findViewById(R.id.btn_download_png);
			btn_download_png.setOnClickListener(this);
		} else if(type == DIALOG_PROGRESS) {
			setContentView(R.layout.ok_dialog_download_progress);
			txt_title = (TextView) findViewById(R.id.ok_title);
			txt_msg = (TextView) findViewById(R.id.ok_msg);
			progressBar = (ProgressBar) findViewById(R.id.down_progress);
			btn_ok = (Button) findViewById(R.id.ok_btn_ok);
			btn_ok.setOnClickListener(this);
		} else if(type == DIALOG_LOADING) {
			setContentView(R.layout.progress_dialog);
			txt_msg = (TextView) findViewById(R.id.msg_progress_dialog);
			progressBar = (ProgressBar) findViewById(R.id.progressbar_progress_dialog);
		} else if(type == DIALOG_HORIZONTAL_PROGRESSBAR) {
			setContentView(R.layout.progress_horizontal_dialog);
			txt_msg = (TextView) findViewById(R.id.txt_msg);
			progressBar = (ProgressBar) findViewById(R.id.progressbar_progress_dialog);
		}else if(type == DIALOG_OK_CANCEL) {// 문구설정,이미지추가설정 
			setContentView(R.layout.okcancel_dialog);
			txt_title = (TextView) findViewById(R.id.okcancel_title);
			txt_msg = (TextView) findViewById(R.id.okcancel_msg);
			img_title = (ImageView) findViewById(R.id.ok_img);
			btn_ok = (Button) findViewById(R.id.okcancel_btn_ok);
			btn_ok.setOnClickListener(this);
			btn_cancel = (Button) findViewById(R.id.okcancel_btn_cancel);
			btn_cancel.setOnClickListener(this);
		} else if(type == DIALOG_OK) {
			setContentView(R.layout.ok_dialog);
			txt_title = (TextView) findViewById(R.id.ok_title);
			txt_msg = (TextView) findViewById(R.id.ok_msg);
			img_title = (ImageView) findViewById(R.id.ok_img);
			btn_ok = (Button) findViewById(R.id.ok_btn_ok);
			btn_ok.setOnClickListener(this);
		} else if(type == DIALOG_NOTIFY) {
			setContentView(R.layout.ok_dialog_notitle);
			txt_msg = (TextView) findViewById(R.id.ok_msg);
			btn_ok = (Button) findViewById(R.id.ok_btn_ok);
			btn_ok.setOnClickListener(this);
		} else if(type == DIALOG_SELECT) {
			setContentView(R.layout.select_dialog);
			txt_title = (TextView) findViewById(R.id.select_title);
			txt_msg = (TextView) findViewById(R.id.select_msg);
			img_title = (ImageView) findViewById(R.id.ok_img);
			// For this type btn_ok and btn_cancel are bound to the top and middle buttons, so
			// these buttons report 2 and 1, and the bottom button reports 3.
			btn_ok = (Button) findViewById(R.id.btn_top);
			btn_ok.setOnClickListener(this);
			btn_cancel = (Button) findViewById(R.id.btn_middle);
			btn_cancel.setOnClickListener(this);
			btn_bottom = (Button) findViewById(R.id.btn_bottom);
			btn_bottom.setOnClickListener(this);
		}

		// 다이얼로그용
		else if(type == DIALOG_NEW_PROGRESS) {
			setContentView(R.layout.new_progress_dialog);
			txt_msg = (TextView) findViewById(R.id.msg_progress_dialog);
			progressBar = (ProgressBar) findViewById(R.id.progressbar_progress_dialog);
		} else if(type == DIALOG_NEW_OK) {
			setContentView(R.layout.new_ok_dialog);
			txt_title = (TextView) findViewById(R.id.ok_title);
			txt_msg = (TextView) findViewById(R.id.ok_msg);
			btn_ok = (Button) findViewById(R.id.ok_btn_ok);
			btn_ok.setOnClickListener(this);
		} else if(type == DIALOG_NEW_OKCANCEL) {// 문구설정,이미지추가설정
			setContentView(R.layout.new_okcancel_dialog);
			txt_title = (TextView) findViewById(R.id.okcancel_title);
			txt_msg = (TextView) findViewById(R.id.okcancel_msg);
			btn_ok = (Button) findViewById(R.id.okcancel_btn_ok);
			btn_ok.setOnClickListener(this);
			btn_cancel = (Button) findViewById(R.id.okcancel_btn_cancel);
			btn_cancel.setOnClickListener(this);
		} else if(type == DIALOG_NEW_DOWNLOAD) {
			setContentView(R.layout.new_update_progress);
			// For this type txt_title points at the percentage text, so setTitle updates the
			// percentage label.
			txt_title = (TextView) findViewById(R.id.txt_percentage);
			txt_msg = (TextView) findViewById(R.id.txt_msg);
			progressBar = (ProgressBar) findViewById(R.id.down_progress);
		}

		this.mListener = listener;
		// A transparent decor background leaves only the layout's own background visible.
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
	}

	public TextView getUrl() {
		return txt_url;
	}
	/**
	 * Unlike the other setters, setUrl, setTitle and setMsg have no null check. They need a type
	 * whose layout binds that view; setUrl works only with DIALOG_OK_CANCEL_URL.
	 */
	public void setUrl(String url){
		txt_url.setText(url);
	}
	public void setTitle(String title) {
		txt_title.setText(title);
	}

	public void setMsg(String msg) {
		txt_msg.setText(msg);
	}

	public void setImg(int resId) {
		if(img_title != null)
			img_title.setBackgroundResource(resId);
	}

	public void setBtnOk(String ok) {
		if(btn_ok != null)
			btn_ok.setText(ok);
	}
	public void setBtnBottom(String bottom) {
		if(btn_bottom != null)
			btn_bottom.setText(bottom);
	}

	public void setBtnCancel(String cancel) {
		if(btn_cancel != null)
			btn_cancel.setText(cancel);
	}

	public void setBtnCancel(SpannableStringBuilder cancel)
	{
		if(btn_cancel != null)
			btn_cancel.setText(cancel);
	}

	/**
	 * Fixes the maximum at 100 for percentage progress. Use setProgressMaxSize for other scales,
	 * such as a byte count.
	 */
	public void setProgressBarMax() {
		if(progressBar != null)
			progressBar.setMax(100);
	}

	public void setProgressMaxSize(int maxSize)
	{
		if(progressBar != null)
			progressBar.setMax(maxSize);
	}

	public void setProgressBar(int progress) {
		if(progressBar != null)
			progressBar.setProgress(progress);
	}

	/**
	 * Returns 0 when the layout has no progress bar.
	 */
	public int getProgressBar() {
		if(progressBar != null)
			return progressBar.getProgress();
		else
			return 0;
	}

	/**
	 * The values a, b and c are red, green and blue, each 0 to 255, passed to Color.rgb.
	 */
	public void setBtnOkColor(int a,int b,int c){
		if(btn_ok != null) {
			btn_ok.setBackgroundResource(R.drawable.btn_selector1);
			btn_ok.setBackgroundColor(Color.rgb(a,b,c));
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked view with one bound field. A click on a view that
		// matches none of them neither notifies the listener nor dismisses.
		if(btn_bottom != null && v.equals(btn_bottom)) {
			if(mListener != null) mListener.onClickButton(3);
			dismiss();
		}else if(btn_cancel != null && v.equals(btn_cancel)) {
			if(mListener != null) mListener.onClickButton(1);
			dismiss();
		} else if(btn_ok != null && v.equals(btn_ok)) {
			if(mListener != null) mListener.onClickButton(2);
			dismiss();
		}else if(btn_ok != null && v.equals(btn_download_avi)){
			if(mListener != null) mListener.onClickButton(3);
			dismiss();
		}else if(btn_ok != null && v.equals(btn_download_png)){
			if(mListener != null) mListener.onClickButton(4);
			dismiss();
		}


	}
}
