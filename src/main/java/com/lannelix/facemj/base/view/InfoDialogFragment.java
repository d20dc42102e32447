/*
 * Shows one message in an alert dialog with a single OK button. newInstance stores the message in
 * the fragment arguments, and onCreateDialog reads it back from there when the dialog is built.
 */
package com.lannelix.facemj.base.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lannelix.facemj.R;

/**
 * Info dialog fragment.
 */
public class InfoDialogFragment extends BaseDialogFragment {

	private static final String EXTRA_MESSAGE = "message";

	public InfoDialogFragment() {
		// Does nothing
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param message
	 *            the message.
	 */
	public static InfoDialogFragment newInstance(String message) {
		InfoDialogFragment instance = new InfoDialogFragment();
		Bundle args = new Bundle();
		// The message is kept in arguments rather than a field because the framework re-creates
		// fragments through the empty constructor and restores only their arguments.
		args.putString(EXTRA_MESSAGE, message);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getArguments().getString(EXTRA_MESSAGE);
		return new AlertDialog.Builder(getActivity()).setMessage(message)
				.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only closes the dialog. Unlike the error dialog, it never finishes the
						// activity.
						dialog.cancel();
					}
				}).create();
	}
}
