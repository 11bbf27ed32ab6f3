package com.milatia.core.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.welderia.milatia.R;

/**
 * Alert dialogs with a title, a message and OK.
 */
public class AlertUtil {

	public static void showAlertDialog(Context context, int titleResId, int messageResId, boolean cancelable) {
		// A null listener makes OK just dismiss the dialog.
		new AlertDialog.Builder(context).setTitle(titleResId).setMessage(messageResId).setCancelable(cancelable)
				.setPositiveButton(R.string.ok, null).show();
	}
}
