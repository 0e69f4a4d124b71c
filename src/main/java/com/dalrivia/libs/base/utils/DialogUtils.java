package com.dalrivia.libs.base.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.dalrivia.libs.base.thread.ExecutorHelper;

public class DialogUtils {
	/**
	 * Shows a dialog with an OK button; callable from any thread, the dialog is shown on the main
	 * thread.
	 */
	public static void showOk(final Context context, final String title, final String message) {
		// Posting to the main thread lets background callers raise a dialog without touching views
		// off that thread.
		ExecutorHelper.postMain(new Runnable() {
			@Override
			public void run() {
				// The context must be one that can host a dialog.
				new AlertDialog.Builder(context)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		});
	}
}
