package com.lannelix.facemj.base;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Toasts manager.
 * 
 * 防止频繁出现的Toast
 */
public final class ToastManager {

	/**
	 * Suppression window in milliseconds, which is the 4 seconds stated in the show docs.
	 */
	private static final int DURATION = 4000;

	/**
	 * Maps each message to the time it was last shown. Keys compare by equals, so equal strings
	 * share one entry.
	 */
	private static final Map<Object, Long> sLastShown = new HashMap<Object, Long>();

	private ToastManager() {
	}

	/**
	 * Returns whether the specified object was shown recently.
	 * 
	 * @param obj
	 *            the object.
	 * @return whether it was shown.
	 */
	private static boolean isRecent(Object obj) {
		Long prev = sLastShown.get(obj);
		if (prev == null) {
			return false;
		}
		long time = System.currentTimeMillis();
		// The check is inclusive, so a repeat exactly 4000 ms later is still suppressed.
		return prev + DURATION >= time;
	}

	/**
	 * Shows a long Toast with the given message. Does not show duplicates
	 * within 4 seconds.
	 * 
	 * @param ctx
	 *            the context where to show the Toast.
	 * @param message
	 *            the message.
	 */
	public static synchronized void show(Context ctx, int message) {
		if (ctx == null) {
			throw new NullPointerException("context");
		}
		show(ctx, ctx.getString(message));
	}

	/**
	 * Shows a long Toast with the given message. Does not show duplicates
	 * within 4 seconds.
	 * 
	 * @param ctx
	 *            the context where to show the toast.
	 * @param message
	 *            the message.
	 */
	public static synchronized void show(Context ctx, String message) {
		if (ctx == null) {
			throw new NullPointerException("context");
		}
		if (isRecent(message)) {
			return;
		}
		Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 10, 10);
		toast.show();
		// The time is recorded only when the toast is actually shown, so suppressed calls do not
		// extend the window.
		sLastShown.put(message, System.currentTimeMillis());
	}
}
