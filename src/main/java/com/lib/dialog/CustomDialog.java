package com.lib.dialog;

import android.content.Context;

import com.ixderia.gnet.R;

/**
 * Dialog singleton: the screen that resumes last binds itself with setContext, and the dialogs
 * open over it. One dialog at a time; a new one replaces a showing one.
 */
public class CustomDialog implements DialogID {
    private static CustomDialog uniqueInstance;
    private Context mContext;
    private Dialog mDialog;

    public static synchronized CustomDialog getInstance() {
        if (uniqueInstance == null)
            uniqueInstance = new CustomDialog();
        return uniqueInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void createOkDialog(String title, String msg) {
        show(DIALOG_OK, title, msg, null);
    }

    /**
     * The listener gets 2 for OK and 1 for cancel.
     */
    public void createOkCancelDialog(String title, String msg, Dialog.onClickCustomButton listener) {
        show(DIALOG_OK_CANCEL, title, msg, listener);
        mDialog.setBtnCancel(mContext.getString(R.string.popup_cancel_btn));
    }

    private void show(int type, String title, String msg, Dialog.onClickCustomButton listener) {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        mDialog = new Dialog(mContext, type, listener);
        mDialog.setTitle(title);
        mDialog.setMsg(msg);
        mDialog.setImg(R.mipmap.ic_popup_title_notice);
        mDialog.setBtnOk(mContext.getString(R.string.popup_ok_btn));
        mDialog.show();
    }
}
