/*
 * Handles alarm and system broadcasts for note reminders and trash cleanup. onReceive passes each
 * intent to handleIntent on a new single-thread executor. A reminder alarm posts a notification
 * through createNotification and clears the note's reminder. Boot re-arms future reminders, posts
 * overdue ones, and purges or reschedules trashed notes. The timed-delete actions arm the next
 * midnight purge and run it. After boot and purge work, delayedKill waits five seconds and ends
 * the process unless one of the app's tasks is running. The ActivityManager field is shared by
 * handleIntent and delayedKill.
 */
package cn.dradaria.notepad.receiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.dradaria.notepad.NoteListActivity;
import cn.dradaria.notepad.NotePadEditorActivity;
import cn.dradaria.notepad.SysApplication;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.ThemeDescription;
import cn.dradaria.notepad.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class NotePadRemindReceiver extends BroadcastReceiver {
	private static final String TAG = "NotePadRemindReceiver";
	/**
	 * Reassigned on each use, in handleIntent and in the delayed runnable of delayedKill.
	 */
	private ActivityManager am;
	/**
	 * Upper bound on to-do reminder text built from content lines: separators stop once the text
	 * passes it, and the result is cut to this many characters.
	 */
	private static final int TODO_REMINDER_MAX_LENGTH = 80;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		Logs.i(TAG, "action : " + intent.getAction());
		// onReceive runs on the main thread and the handling below queries the note database, so
		// the work runs on a new single-thread executor instead.
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {
				handleIntent(context, intent);
			}
		});

	}

	private void handleIntent(Context context, Intent intent) {
		if ("cn.dradaria.notepad.action.REMIND_NOTIFY".equals(intent.getAction())) {
			// A missing note_id extra gives -1, which skips the notification;
			// updateNoteDateForRemind still receives the id.
			int noteId = intent.getIntExtra("note_id", -1);
			Logs.i(TAG, "handleIntent noteId = " + noteId);
			NotesData nd = new NotesData(context);
			if (-1 != noteId) {
				createNotification(
						context,
						noteId, System.currentTimeMillis());
			}
			// Clears the reminder flag so the boot pass, which only acts on notes whose isRemind
			// is set, does not post this reminder again.
			nd.updateNoteDateForRemind(noteId, false);
			am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// getRunningTasks lists the most recent task first, so index 0 is the foreground task;
			// when it belongs to another package, exit() is called on the SysApplication instance.
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
					.getRunningTasks(100);
			if (null != runningTaskInfos && runningTaskInfos.size() > 0) {
				if (!runningTaskInfos.get(0).topActivity.getPackageName()
						.equals(context.getPackageName())) {
					SysApplication.getInstance().exit();
				}
			}
		} else if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			// Alarms set with AlarmManager do not survive a reboot, so every stored reminder is
			// re-armed here.
			NotesData nd = new NotesData(context);
			ArrayList<NotesData.NOTES_DATA> listData = nd.getNotesData("", false);
			// The note selection leaves out to-dos, so their reminders are read separately.
			ArrayList<NotesData.NOTES_DATA> todoData = nd.getTodosData("classify =? AND deleted =? AND attachment =? ",
					new String[]{String.valueOf(NotesData.NOTEPAD_TODO_DEFAULT_CLASSIFY), "0", "1"}, false);
			if (null != todoData) {
				listData.addAll(todoData);
			}
			if (null != listData && listData.size() > 0) {
				long now = System.currentTimeMillis();
				for (NotesData.NOTES_DATA data : listData) {
					long remindTime = data.remindTime;
					if (data.isRemind) {
						// A reminder due in an hour gets a fresh alarm. One that came due while
						// the device was off is posted at once, with its original time as the
						// notification's when.
						if (remindTime > now) {
							Util.setRemindAlarm(context, remindTime, data.id);
						} else {
							// remind time has passed, notify now
							createNotification(context, data.id,
									data.remindTime);
							nd.updateNoteDateForRemind(data.id, false);
						}
					}
				}
				listData.clear();
			}
			//boot use this to check all trash can notes
            String selection = nd.getSelectionByType(6, -1);
            ArrayList<NotesData.NOTES_DATA> trashCanNotes = nd.getNotesData(selection, false);
            if (trashCanNotes != null && trashCanNotes.size() > 0) {
                HashMap<String, Boolean> list = new HashMap<String, Boolean>();
                for (NotesData.NOTES_DATA data : trashCanNotes) {
                    // 30L keeps the product in long, since 30 * 24 * 3600 * 1000 is 2,592,000,000
                    // ms, past the int maximum. A note trashed 31 days ago is collected for
                    // deletion; one trashed 10 days ago gets an alarm at modifiedDate plus 30 days
                    // and 100 ms.
                    if (System.currentTimeMillis() - data.modifiedDate >= 30L * 24 * 3600 * 1000 + 100) {
                        // The note id string is the key; the value is left null.
                        list.put(String.valueOf(data.id), null);
                    } else {
                        Util.setDeleteNoteRemindAlarm(context, data.modifiedDate + 30L
                                * 24 * 3600 * 1000 + 100, data.id);
                    }
                }
                if (list.size() > 0) {
                    nd.deleteTranshCanNoteData(list);
                }
            }
		
			// Gives the process five seconds, then ends it unless the app has a task open.
			delayedKill(context);
		} else if ("com.nubia.themechanged".equals(intent.getAction())) {
			ThemeDescription.getInstance().cleanUp();
		} else if ("cn.dradaria.notepad.action.timed.delete.notepad.TRANSHCAN"
				.equals(intent.getAction())
				|| "cn.dradaria.notepad.action.delete.notepad.REMIND_NOTIFY".equals(intent.getAction())) {
			// A trashed note's 30-day alarm runs the same purge and starts the daily one.
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(System.currentTimeMillis());
			// The calendar is lenient, so hour 24 rolls over to 00:00 of the next day; at 15:20
			// the alarm lands on the coming midnight. Minutes and seconds are zeroed below.
			mCalendar.set(Calendar.HOUR_OF_DAY, 24);
			mCalendar.set(Calendar.SECOND, 0);
			mCalendar.set(Calendar.MINUTE, 0);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// The daily alarm is re-armed before the purge runs, so each firing schedules the next
			// one.
			am.setExact(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(),
					Util.getTimedDeleteRemindPendingIntent(context));
			Util.timedDeleteTransChan(context);
			delayedKill(context);
		}

	}

	private void delayedKill(final Context context) {

		try {
			// The check is posted to the main looper five seconds ahead, so the executor thread
			// returns at once instead of waiting.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					am = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
							.getRunningTasks(100);
					boolean isNotePadRunning = false;
					for (Iterator iter = runningTaskInfos.iterator(); iter
							.hasNext();) {
						ActivityManager.RunningTaskInfo taskInfo = (ActivityManager.RunningTaskInfo) iter.next();
						// A task counts as the app's own when either its top or its base activity
						// comes from the preset package.
						if (taskInfo.topActivity.getPackageName().equals(
								"cn.dradaria.notepad.preset")
								|| taskInfo.baseActivity.getPackageName()
										.equals("cn.dradaria.notepad.preset")) {
							isNotePadRunning = true;
							break;
						}
					}
					Logs.i(TAG, "isNotePadRunning : " + isNotePadRunning);
					if (!isNotePadRunning) {
						killSelfProcess();
					}
				}
			}, 5000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getAllThread() {
		Thread th = null;
		// Logs the number of live threads, then each thread's name, id, state and its stack frames
		// joined one per line.
		Map<Thread, StackTraceElement[]> ths = Thread.getAllStackTraces();
		Logs.i(TAG, "线程总数：" + ths.size());
		for (Map.Entry<Thread, StackTraceElement[]> m : ths.entrySet()) {
			th = m.getKey();
			Logs.i(TAG, "线程：" + th.getName() + ",id=" + th.getId() + ",state="
					+ th.getState());
			String info = "堆栈：";
			StackTraceElement[] arr$ = m.getValue();
			int len$ = arr$.length;
			for (int i$ = 0; i$ < len$; ++i$) {
				StackTraceElement ste = arr$[i$];
				info = info + ste.toString() + "\n";
			}
			Logs.i(TAG, info);
		}
	}

	// decode the notification bitmap from the raw resource
	@SuppressWarnings({ "unused" })
	private Bitmap getLargerBitmap(Context context) {
		// Returns null when the resource is missing; the stream is closed in finally on both
		// paths.
		Bitmap bitmap = null;
		Resources res = context.getResources();
		InputStream is = null;
		try {
			is = res.openRawResource(R.drawable.ic_notification_soundrecorder);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	private void killSelfProcess() {
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	/**
	 * generate pendingintent when notification cleared
	 */
	private PendingIntent setClearedIntent(Context context) {
		// A broadcast for an implicit action string with request code 0 and a mutable flag, so
		// every call yields a PendingIntent for the same Intent.
		Intent intent = new Intent("notification click");
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_MUTABLE);
		return pintent;
	}

	// create a notification
	private void createNotification(Context context, int noteId, long date) {
		// Builds the reminder text and tap target, posts the notification under id noteId + 3,
		// then refreshes the widget.
		String CHANNEL_ID = "remind_id";
		String expanedText = "";
		NotificationManager notificationMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String remindTitle = context.getResources().getString(
				R.string.notepad_app_name);
		NotesData nd = new NotesData(context);

		// For a plain note the title is the text, and an empty title becomes an empty string.
		expanedText = nd.getNoteTitleById(noteId);
		if (TextUtils.isEmpty(expanedText)) {
			expanedText = "";
		}

		// if notify for todo
		Intent notifyIntent = null;
		NotesData.NOTES_DATA data = nd.getNoteDataById(noteId);
		// To-dos get their own heading and open the list screen; other notes open the editor on
		// their content URI.
		if (null != data && data.classify == NotesData.NOTEPAD_TODO_DEFAULT_CLASSIFY) {
			remindTitle = context.getResources()
					.getString(R.string.todo_remind_text);
			// format title and content text
			if (!TextUtils.isEmpty(data.title)) {
				expanedText = data.title;
			} else if (data.contentsData != null) {
				int contentCurLineSize = data.contentsData.size();
				if (contentCurLineSize > 0) {
					StringBuilder titleBuilder = new StringBuilder();
					for (int i = 0; i < contentCurLineSize; i++) {
						titleBuilder.append(data.contentsData.get(i).content);
						if (i != contentCurLineSize - 1) {
							if (titleBuilder.toString().length() <= TODO_REMINDER_MAX_LENGTH) {
								titleBuilder.append(";");
							}
						}
					}
					if (titleBuilder.toString().length() > TODO_REMINDER_MAX_LENGTH) {
						expanedText = titleBuilder.substring(0,
								TODO_REMINDER_MAX_LENGTH);
					} else {
						expanedText = titleBuilder.toString();
					}
				}
			}

			notifyIntent = new Intent(context, NoteListActivity.class);
			notifyIntent.putExtra(Util.IS_FROM_TODO_NOTIFICATION, true);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			notifyIntent = new Intent(context, NotePadEditorActivity.class);
			// The content URI makes each note's intent distinct, so with request code 0 and
			// FLAG_UPDATE_CURRENT each note keeps its own PendingIntent. To-do intents compare
			// equal and share one, whose extras are replaced by the latest.
			Uri uri = ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, noteId);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notifyIntent.setData(uri);
			Bundle bd = new Bundle();
			bd.putInt("note_id", noteId);
			notifyIntent.putExtras(bd);

			notifyIntent.setAction(Intent.ACTION_RUN);
		}

		PendingIntent appIntent = PendingIntent.getActivity(context, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);

		Notification notification = null;
		
		getLargerBitmap(context);
		// Android 8.0 and later require a channel; creating it again with the same id does not add
		// a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			CharSequence name = "remind";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel(
					CHANNEL_ID, name, importance);
			AudioAttributes attributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
			// Configure the notification channel.
			channel.enableVibration(true);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			channel.setSound(
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
					attributes);
			if (null != notificationMgr) {
				notificationMgr.createNotificationChannel(channel);
			}

			Bundle bundle = new Bundle();
			bundle.putString("nubiaSort", "Notify");
			notification = new Notification.Builder(context, CHANNEL_ID)

					.setSmallIcon(Util.createIconNotification(context))
					.setTicker(remindTitle).setContentTitle(remindTitle)
					.setContentText(expanedText).setExtras(bundle)
					.setSortKey("z0")
					.setWhen(date).setContentIntent(appIntent)
					.setVisibility(Notification.VISIBILITY_PUBLIC)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setPriority(5).setAutoCancel(true)
					.setChannelId(channel.getId()).build();

			if (null != notificationMgr) {
				notificationMgr.createNotificationChannel(channel);
			}
		} else {
			Notification.Builder singleNotificationBuilder = new Notification.Builder(
					context)
					.setContentTitle(remindTitle)
					.setContentText(expanedText)
					.setGroup("Notify")
					.setSortKey("40")
					.setWhen(date)
					.setContentIntent(appIntent)
					.setVisibility(Notification.VISIBILITY_PUBLIC)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true);
			try {
				// If the icon resource cannot be found, the icon from the app's ApplicationInfo is
				// used instead.
				singleNotificationBuilder.setSmallIcon(Util.createIconNotification(context));
			} catch (Resources.NotFoundException e) {
				singleNotificationBuilder
						.setSmallIcon(context.getApplicationInfo().icon);
			}
			notification = singleNotificationBuilder.build();

		}

		// Because the id comes from noteId, a later reminder for the same note replaces its
		// earlier notification.
		notificationMgr.notify(noteId + 3, notification);

		Util.updateWidget(context);
	}
}
