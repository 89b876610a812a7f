package com.jaldalix.user.myapplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class AlertDialogManager {
	// Callers may be on a worker thread (doInBackground), so the dialog is built and shown on
	// the main thread.
	public void showAlertDialog(final Context context, final String title, final String message,
			final Boolean status) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				show(context, title, message, status);
			}
		});
	}

	private void show(Context context, String title, String message, Boolean status) {

		// Builds a bare dialog and fills it in; every call creates and shows a new dialog, so
		// repeated calls stack several on screen.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// Setting Dialog Title
		alertDialog.setTitle(title);
		// Setting Dialog Message
		alertDialog.setMessage(message);
		// A null status shows the dialog with no icon; true and false pick the success or fail
		// drawable.
		if (status != null)
			// Setting alert dialog icon
			alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			// Empty handler: the default button closes the dialog, so OK only dismisses it.
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Showing Alert Message
		alertDialog.show();
	}
}
