/*
 * Edits the nickname of the BBListInfo entry that DataManager marks as selected. The current
 * nickname is shown as a hint, or the app name plus bbName when it is empty. The save button
 * writes the typed text into that shared entry, persists DataManager and finishes with RESULT_OK.
 * The back key is swallowed and outside touches are passed on.
 */
package com.lib.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.ixderia.gnet.R;

public class BlackBoxInfoPopup extends Activity {
	ArrayAdapters.BBListInfo bbListInfo;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bb_info);
		context = this;

		EditText edit_bb_nickName = (EditText) findViewById(R.id.edit_bb_info_nickname);
		EditText edit_bb_car = (EditText) findViewById(R.id.edit_bb_info_car);
		EditText edit_bb_driver = (EditText) findViewById(R.id.edit_bb_info_driver);
		RelativeLayout btn_bb_info_save = (RelativeLayout) findViewById(R.id.btn_bb_info_save);

		// Reads the entry at DataManager's selected index.
		bbListInfo = DataManager.getInstance().getBbLists().get(DataManager.getInstance().getSelectBB());

		// The field's text stays empty in both cases, so the value shows only as a hint.
		if(bbListInfo.getNickName().equalsIgnoreCase("")) {
			edit_bb_nickName.setHint(getText(R.string.app_name)+" "+bbListInfo.bbName);
		} else {
			edit_bb_nickName.setHint(bbListInfo.getNickName());
		}

		edit_bb_nickName.setPrivateImeOptions("defaultInputmode=english;");	//영문전용
		edit_bb_car.setPrivateImeOptions("defaultInputmode=english;");
		edit_bb_driver.setPrivateImeOptions("defaultInputmode=english;");

		btn_bb_info_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving an empty field stores an empty nickname, which brings back the app name
				// plus bbName hint on the next open.
				bbListInfo.setNickName(edit_bb_nickName.getText().toString());
				DataManager.getInstance().saveInstanceData(context);
				mOnClose(v);
			}
		});
	}

	public void mOnClose(View v) {
		//데이터 전달하기
		Intent intent = new Intent();
		// The caller receives RESULT_OK with a fixed "result" extra. Nothing about the edited
		// entry is passed back.
		intent.putExtra("result", "Close Popup");
		setResult(RESULT_OK, intent);

		//액티비티(팝업) 닫기
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false for touches outside the window and consumes every other touch.
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		//안드로이드 백버튼 막기
		return;
	}
}
