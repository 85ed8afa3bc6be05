/*
 * Shows a note reminder as a top-of-screen panel over the lock screen, then rings and vibrates.
 * The note id comes from the launching intent. A background thread loads that note and hands it to
 * mHandler, which fills in the title and checklist state and then starts the alarm. The alarm is
 * stopped by a delayed message after the timeout, by onPause or onDestroy, or when the
 * "notification click" broadcast finishes the activity. Both buttons cancel the notification
 * posted under the note id before finishing; OK also opens the note in the editor.
 */
package cn.dradaria.notepad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.NotesData;

/* 桌面提醒之后显现的对话框*/

public class NotePadDeskRemindActivity extends Activity {
	public static final String TAG = "NotePadRemind";
	/** ring&vibrate */
	private static final int EVENT_PLAY_RINGTONE_AND_VIBRATOR = 1;
	private static final int EVENT_STOP_RINGTONE_AND_VIBRATOR = 2;
	private static final int EVENT_REFINE_NOTE_DATA = 0;
	/**
	 * Alarm length in minutes; stopPlayAfterCustomTime turns it into 2 * 60 * 1000 = 120000 ms.
	 */
	private static final int DEFAULT_ALARM_TIMEOUT = 2;
	/**
	 * Passed to vibrate with repeat index 0: wait 500 ms, vibrate 500 ms, then loop from the start
	 * until cancelled.
	 */
	private static final long[] mVibratePattern = new long[] { 500, 500 };

	private AudioManager mAudioManager;
	private MediaPlayer mMediaPlayer;

	private Vibrator mVibrator;;

	private TextView alertDialogMessage;
	private ImageView alertDialogCheckList;
	private Button buttonOK, buttonCancel;
	private Context mContext;
	private int note_id;
	private NotificationManager notificationManager;
	private LinearLayout mAlertMessageLayout;

	

	// Receive the broadcast of the notification
	private BroadcastReceiver onClickReceiver = new BroadcastReceiver() {
		// Finishes this panel when this action arrives; onPause and onDestroy then stop the sound
		// and vibration.
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("notification click")) {
				NotePadDeskRemindActivity.this.finish();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Built on the main thread, so every case runs on the UI thread, even when the message
		// comes from the loading thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EVENT_REFINE_NOTE_DATA:
				NotesData.NOTES_DATA noteData = (NotesData.NOTES_DATA) msg.obj;
				refineNoteData(noteData);
				break;
			case EVENT_PLAY_RINGTONE_AND_VIBRATOR:
				int ringerMode = 0;
				ringerMode = mAudioManager.getRingerMode();
				// In silent mode nothing plays and no timeout is scheduled; in vibrate mode
				// playRing skips the ringtone but vibration still runs.
				if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
					playRing();
					vibrator();
					stopPlayAfterCustomTime();
				}
				break;
			case EVENT_STOP_RINGTONE_AND_VIBRATOR:
				stopRing();
				stopVibrator();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the reminder appear above the lock screen without unlocking first.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Paired with removeActivity in onDestroy.
		SysApplication.getInstance().addActivity(this);
		
		mContext = NotePadDeskRemindActivity.this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notepad_desk_remind_layout);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.TOP);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction("notification click");
		// The broadcast comes from this app; from Android 13 the receiver states that it is not exported.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onClickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onClickReceiver, filter);
		}
		mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		mAudioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the alarm whenever the panel leaves the foreground, not only when it is destroyed.
		mHandler.sendMessage(mHandler.obtainMessage(EVENT_STOP_RINGTONE_AND_VIBRATOR));
	}

	@Override
	protected void onDestroy() {
		mHandler.sendMessage(mHandler.obtainMessage(EVENT_STOP_RINGTONE_AND_VIBRATOR));
		// Must match the registerReceiver call in onCreate.
		unregisterReceiver(onClickReceiver);
		SysApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the panel can only be closed with a button or the notification
		// broadcast.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {

		alertDialogMessage = (TextView) this
				.findViewById(R.id.alertDialogMessage);
		mAlertMessageLayout = (LinearLayout) this
				.findViewById(R.id.alert_message_layout);
		alertDialogCheckList = (ImageView) this
				.findViewById(R.id.alertDialogCheckList);
		buttonCancel = (Button) this.findViewById(R.id.buttonCancel);
		buttonOK = (Button) this.findViewById(R.id.buttonOK);

		Intent i = getIntent();
		// With -1 nothing is loaded, so the title stays unset and no alarm plays; the buttons
		// still act on id -1.
		note_id = i.getIntExtra("note_id", -1);
		if (note_id != -1) {
			// getNoteDataById operate the data base,So open a thread to
			// implement
			Thread task = new Thread(new TaskForGetNoteData(
					NotePadDeskRemindActivity.this));
			task.start();
		}

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						NotePadEditorActivity.class);

				// Builds the note's content URI, for example id 7 gives CONTENT_URI followed by
				// "/7".
				Uri MyBlogUri = ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, note_id);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setData(MyBlogUri);
				intent.setAction("android.intent.action.VIEW");
				startActivity(intent);
				notificationManager.cancel(note_id);
				finish();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notificationManager.cancel(note_id);
				finish();
			}
		});
		
		// Stops taps outside the panel from dismissing it.
		this.setFinishOnTouchOutside(false);

	}

	private void refineNoteData(NotesData.NOTES_DATA noteData) {
		// Drops the first character of the title, so the title must not be empty.
		String mAlertDialogMessage = noteData.title.substring(1);
		if (noteData.contentsData.size() > 0) {
			int index = 0;

			// 找到不为空的第一行文字作为check决定状态
			while (index < noteData.contentsData.size() - 1
					&& noteData.contentsData.get(index).content.trim().isEmpty()) {
				index++;
			}
			String checked = noteData.contentsData.get(index).checked;
			showChecklist(checked, alertDialogCheckList, alertDialogMessage);

		}
		alertDialogMessage.setText(mAlertDialogMessage);
		// The alarm starts only after the note has been shown.
		mHandler.sendMessage(mHandler.obtainMessage(EVENT_PLAY_RINGTONE_AND_VIBRATOR));
	}

	private void showChecklist(String checked, ImageView checkImageView,
			TextView checkListNote) {
		// A null checked value means the entry is not a checklist item: the check image row is
		// hidden and plain text styling is restored.
		if (checked != null) {
			mAlertMessageLayout.setVisibility(View.VISIBLE);
			if (checked.equals(ContentsData.CHECKLIST_UNCHECKED)) {
				checkImageView.setImageResource(R.drawable.notepad_list_unchecked);
				// setFlags replaces every paint flag, which clears strike-through but also
				// anti-aliasing, so anti-aliasing is set again.
				checkListNote.getPaint().setFlags(0);
				checkListNote.getPaint().setAntiAlias(true);
				checkListNote.setTextColor(mContext
						.getResources().getColor(R.color.notepad_editor_text_color));
			} else {
				
				checkImageView.setImageResource(R.drawable.notepad_list_checked);
				checkListNote.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				checkListNote.getPaint().setAntiAlias(true);
				checkListNote.setTextColor(mContext
						.getResources()
						.getColor(R.color.notepad_editor_text_thru_color));
			}
		} else {
			mAlertMessageLayout.setVisibility(View.GONE);
			checkListNote.getPaint().setFlags(0);
			checkListNote.getPaint().setAntiAlias(true);
			checkListNote.setTextColor(mContext
					.getResources().getColor(R.color.notepad_editor_text_color));
		}
	}

	private class TaskForGetNoteData implements Runnable {
		private Context mContext;

		public TaskForGetNoteData(Context context) {
			mContext = context;
		}

		@Override
		public void run() {
			// Reads the database off the UI thread; the result goes back through mHandler, which
			// belongs to the enclosing activity.
			NotesData.NOTES_DATA noteData = new NotesData(mContext)
					.getNoteDataById(note_id);
			Message msg = mHandler.obtainMessage(EVENT_REFINE_NOTE_DATA);
			msg.obj = noteData;
			mHandler.sendMessage(msg);
		}

	}

	private void playRing() {
		// Vibrate mode skips the ringtone. Otherwise the default alarm sound loops on the alarm
		// stream until stopRing.
		int ringerMode = mAudioManager.getRingerMode();
		if (AudioManager.RINGER_MODE_VIBRATE != ringerMode) {
			try {
				Uri uri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_ALARM);

				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(this, uri);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void stopRing() {
		if (mMediaPlayer != null) {
			try {
				// A playing player is stopped, released and cleared, so the later stop messages
				// from pause, destroy and the timeout pass over it.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void vibrator() {
		try {
			mVibrator.vibrate(mVibratePattern, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopVibrator() {
		try {
			if (mVibrator != null) {
				mVibrator.cancel();
				// Clearing the field makes the repeated stop messages do nothing.
				mVibrator = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopPlayAfterCustomTime() {
		// Posts the stop message 120000 ms after the alarm starts.
		mHandler.sendMessageDelayed(mHandler
				.obtainMessage(EVENT_STOP_RINGTONE_AND_VIBRATOR),
				DEFAULT_ALARM_TIMEOUT * 60 * 1000);
	}
}
