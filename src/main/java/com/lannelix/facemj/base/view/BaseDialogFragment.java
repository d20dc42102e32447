/*
 * Overrides DialogFragment.show to add the fragment in a transaction committed with
 * commitAllowingStateLoss, so showing a dialog after the host saved its state does not throw.
 */
package com.lannelix.facemj.base.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Custom dialog fragment.
 */
public class BaseDialogFragment extends DialogFragment {

	/**
	 * Exceptionless version of {@link #show(FragmentManager, String)}.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}
}
