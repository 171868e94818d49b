package com.sydevan.tv.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sydevan.tv.R;

/**
 * Builds and shows the dialogs that guard links leaving the app.
 */
public final class DialogFactory {

	public interface DialogListener {
		void onDialogButtonClick(DialogInterface dialog, int which, Object obj);
	}

	private DialogFactory() {
	}

	/**
	 * Tells the user that links are disabled in Parental Controls.
	 */
	public static AlertDialog createDialogExternalLinkNotAvailable(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setMessage(R.string.dialog_parent_external_disabled_alert);
		builder.setTitle(R.string.dialog_parent_control_caption);
		// show() builds and displays the dialog at once, so the returned dialog is already on
		// screen.
		return builder.show();
	}

	/**
	 * Warns that the link leaves the app; the positive button hands the url to the listener.
	 */
	public static AlertDialog createDialogExternalLinkWarning(Context context, final DialogListener listener, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The url is passed as obj. The listener is not checked for null here.
				listener.onDialogButtonClick(dialog, which, url);
			}
		});
		// This button has no listener, so it only dismisses the dialog.
		builder.setNegativeButton(android.R.string.no, null);
		builder.setMessage(R.string.dialog_parent_leaving_tg);
		builder.setTitle(R.string.dialog_parent_control_caption);
		return builder.show();
	}
}
