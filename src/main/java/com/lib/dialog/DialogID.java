/*
 * Integer codes passed to Dialog's constructor to choose a layout. The values are not contiguous:
 * 0 to 5, 7, 9 to 13, and 101 to 104. Dialog also accepts 6 as a bare literal.
 */
package com.lib.dialog;

public interface DialogID {
	public static final int DIALOG_NOTIFY = 0;
	public static final int DIALOG_OK = 1;
	public static final int DIALOG_OK_CANCEL = 2;
	public static final int DIALOG_HORIZONTAL_PROGRESSBAR = 3;
	public static final int DIALOG_LOADING = 4;
	public static final int DIALOG_PROGRESS = 5;
	public static final int DIALOG_SELECT = 13;

	public static final int DIALOG_OK_CANCEL_NO_TITLE = 10;
	public static final int DIALOG_OK_CANCEL_URL = 9;

	public static final int DIALOG_OBD_OK = 11;
	public static final int DIALOG_OBD_OK_CANCEL = 12;
	public static final int DIALOG_OBD_PROGRESS = 7;

	public static final int DIALOG_NEW_PROGRESS = 101;
	public static final int DIALOG_NEW_OK = 102;
	public static final int DIALOG_NEW_OKCANCEL = 103;
	public static final int DIALOG_NEW_DOWNLOAD = 104;
}
