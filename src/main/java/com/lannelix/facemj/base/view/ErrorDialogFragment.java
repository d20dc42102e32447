package com.lannelix.facemj.base.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lannelix.facemj.R;

/**
 * Error dialog fragment.
 */
public class ErrorDialogFragment extends BaseDialogFragment {

	private static final String EXTRA_MESSAGE = "message";

	private static final String EXTRA_TITLE = "title";

	private static final String EXTRA_CLOSE = "close";

	public ErrorDialogFragment() {
		// Does nothing
	}

	/**
	 * Creates a new instance without a message.
	 * 
	 * @param title
	 *            the title.
	 * @param close
	 *            whether to close the activity after dialog is closed.
	 */
	public static ErrorDialogFragment newInstance(String title, boolean close) {
		// With a null message, the dialog shows only the title and the OK button.
		return newInstance(title, null, close);
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param title
	 *            the title.
	 * @param message
	 *            the message.
	 * @param close
	 *            whether to close the activity after dialog is closed.
	 */
	public static ErrorDialogFragment newInstance(String title, String message, boolean close) {
		ErrorDialogFragment instance = new ErrorDialogFragment();
		// All parameters travel in the arguments Bundle, which onCreateDialog reads back.
		Bundle args = new Bundle();
		args.putString(EXTRA_MESSAGE, message);
		args.putString(EXTRA_TITLE, title);
		args.putBoolean(EXTRA_CLOSE, close);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String message = getArguments().getString(EXTRA_MESSAGE);
		String title = getArguments().getString(EXTRA_TITLE);
		final boolean close = getArguments().getBoolean(EXTRA_CLOSE);
		return new AlertDialog.Builder(getActivity()).setMessage(message)
				.setTitle(title)
				.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With close set, OK ends the host activity rather than just dismissing
						// the dialog.
						if (close) {
							getActivity().finish();
						} else {
							dialog.cancel();
						}
					}
				}).create();
	}
}
