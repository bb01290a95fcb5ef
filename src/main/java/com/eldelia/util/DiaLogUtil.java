/*
 * Shows a yes/no dialog. Only the positive button finishes the given activity; the negative button
 * just dismisses the dialog.
 */
package com.eldelia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DiaLogUtil {
	//确认对话框，"是"关闭 activity
	public static void showDialog(final Activity activity, String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		}).setNegativeButton("否", null).show();
	}
}
