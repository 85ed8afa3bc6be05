/*
 * Statistics hooks for resume, pause and named events; every method body is empty, so calls have
 * no effect.
 */
package cn.dradaria.notepad.engine.statistic;

import android.content.Context;

public class MobclickAgentUtil {
	private static Boolean mEnabled = null;

	public static void onResume(Context context) {
	}
	
	public static void onPause(Context context) {
	}
	
	public static void onEvent(Context context, String eventId) {
	}
}
