/*
 * Embeds an audio player row (play/pause button, stop button, elapsed and total time labels, seek
 * bar) in a note editor and drives a MediaPlayer through the STOPPED, PLAYING and PAUSED states.
 * initView must run first: it inflates the row, wires the listeners, registers for call-state
 * events and probes the file once for its length. Button clicks, seek-bar drags, the pause
 * callback and playback completion move the state, and state changes are broadcast through the
 * shared record-play observer singleton. While playing, a runnable posted to a Handler refreshes
 * the time label and seek bar once a second.
 */
package cn.dradaria.notepad.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dradaria.notepad.engine.interf.INotePadPlayerViewListener;
import cn.dradaria.notepad.engine.phonestatelistener.IPhoneStateListener;
import cn.dradaria.notepad.engine.phonestatelistener.NotePadPhoneStateListener;
import cn.dradaria.notepad.enums.MediaPlayerState;
import cn.dradaria.notepad.observer.NotePadRecordPlayObsever;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;

import java.io.File;
import java.io.IOException;

public class NotePadPlayerViewLayout extends LinearLayout implements
		View.OnClickListener, IPhoneStateListener, MediaPlayer.OnCompletionListener,
		SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "NotePadPlayerViewLayout";

	private NotePadPhoneStateListener mPhoneStateListener;

	/**
	 * Milliseconds per second; the seek bar counts whole seconds, so positions are multiplied or
	 * divided by this.
	 */
	private final int MILLISECOND = 1000;

	private Context mContext;
	private ImageView mPlayerLefeButton;
	private TextView mNowPlayTime;

	private TextView mTotalPlayerTime;
	private SeekBar mSBarPlayer;
	private ImageView mPlayerRightButton;
	private MediaPlayer mMediaPlayer;
	/**
	 * The start methods read this state to decide whether to build and prepare a new MediaPlayer
	 * (STOPPED) or reuse the current one.
	 */
	private MediaPlayerState mPlayerState = MediaPlayerState.STOPPED;
	private INotePadPlayerViewListener mListener;
	private String mRecoedFileTotalTime = "";
	/**
	 * When true, playback completion asks the listener to remove the row instead of resetting it
	 * for another play.
	 */
	private boolean mIsInPreviewMode = false;
	private Object lockObj = new Object();
	private File mPlayerResourceFile;
	private TelephonyManager mTelephonyManager;
	private View mView;

	public NotePadPlayerViewLayout(Context context,
			INotePadPlayerViewListener listener) {
		super(context);
		this.mContext = context;
		this.mListener = listener;
	}

	/**
	 * Needs initView to have run, since it uses the telephony manager and seek bar set there.
	 * Unlike stopPlayinging, it sends no observer notification and keeps the row.
	 */
	public void destory() {
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		mSBarPlayer.setProgress(0);
		mPlayerHandler.removeCallbacksAndMessages(null);
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPlayerState = MediaPlayerState.STOPPED;
	}

	public View initView(File audioFile, boolean isPreViewMode) {
		// Inflated with no parent; the caller attaches the returned view, and mView keeps it so
		// the listener can be told which row to remove.
		View view = inflate(mContext, R.layout.notepad_editor_player_layout, null);
		mNowPlayTime = (TextView) view.findViewById(R.id.tv_player_left);
		mTotalPlayerTime = (TextView) view.findViewById(R.id.tv_player_right);
		mSBarPlayer = (SeekBar) view.findViewById(R.id.sb_player);
		mPlayerLefeButton = (ImageView) view.findViewById(R.id.player_left_button);
		mPlayerRightButton = (ImageView) view.findViewById(R.id.player_right_button);
		mPlayerLefeButton.setOnClickListener(this);
		mPlayerRightButton.setOnClickListener(this);
		mPlayerRightButton.setImageDrawable(getResources().getDrawable(R.drawable.notepad_record_stop));
		mSBarPlayer.setOnSeekBarChangeListener(this);

		this.mView = view;
		this.mPlayerResourceFile = audioFile;
		this.mIsInPreviewMode = isPreViewMode;
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new NotePadPhoneStateListener(this);
		// A failed registration is only logged, and playback still works without call events.
		try {
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}catch (Exception e) {
			Logs.e(TAG, "set mTelephonyManager listen error", e);
			e.printStackTrace();
		}
		// Must come after the file and the total-time label are assigned, because the probe reads
		// and writes both.
		initTotalPlayerTime();
		return view;
	}

	
	/**
	 * 暂停播放
	 */
	@Override
	public void pausePlayingOrRecording() {
		// Reached through IPhoneStateListener; it only acts while playing, so a paused or stopped
		// player is left as it is.
		if (mPlayerState == MediaPlayerState.PLAYING) {
			pausePlaying();
			Logs.i(TAG, "pausePlayingOrRecording");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.player_left_button:
			// From PAUSED, startPlaying(0) skips the setup branch and resumes where it stopped.
			// For example, paused at 12 s, a click continues from 12 s, not 0.
			if (mPlayerState == MediaPlayerState.PAUSED
					|| mPlayerState == MediaPlayerState.STOPPED) {
				startPlaying(0);
			} else if (mPlayerState == MediaPlayerState.PLAYING) {
				pausePlaying();
			}
			break;
		case R.id.player_right_button:
			// Stopping also unregisters call events and asks the listener to remove the row.
			stopPlayinging();
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		this.mPlayerState = MediaPlayerState.STOPPED;
		notifyPlayerStateChanged(MediaPlayerState.STOPPED);

		// Releasing here puts the player back in STOPPED, so the next play builds a fresh
		// MediaPlayer.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mPlayerHandler.removeCallbacks(mRunnable);
		}
		if (mIsInPreviewMode && mListener != null) {
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			mListener.removePlayerView(mView);
		} else {

			mPlayerLefeButton.setImageDrawable(getResources().getDrawable(R.drawable.notepad_record_play));
			mNowPlayTime.setText("00:00");
			mSBarPlayer.setProgress(0);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is in seconds, so progress 7 becomes 7000 ms. Only user drags seek; the
		// runnable's own setProgress calls arrive with fromUser false and are ignored.
		int secondMilli = progress * MILLISECOND;
		if (fromUser) {
			if (mMediaPlayer != null) {
				mMediaPlayer.seekTo(secondMilli);
				mNowPlayTime.setText(showTime(secondMilli));
			} else {
				// With no live player, dragging starts playback at the chosen position.
				startPlaying(secondMilli);
			}
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Created with no looper argument, so it binds to the looper of the thread that constructs
	 * this view.
	 */
	Handler mPlayerHandler = new Handler();

	// Refreshes the play time and seek bar once a second while playing
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// This dereferences mMediaPlayer, so every path that releases the player removes this
			// runnable first.
			int currentPosition = mMediaPlayer.getCurrentPosition();
			mNowPlayTime.setText(showTime(currentPosition));
			int duration = mMediaPlayer.getDuration();

			// The max is recomputed on each tick. For example, a duration of 95,400 ms gives max
			// 95, and a position of 12,800 ms gives progress 12.
			mSBarPlayer.setMax(duration / MILLISECOND);
			mSBarPlayer.setProgress(currentPosition / MILLISECOND);

			// Reschedules itself, forming a one-second loop until removeCallbacks stops it.
			mPlayerHandler.postDelayed(mRunnable, MILLISECOND);
		}
	};

	/**
	 * Prepares a throwaway player only to read the duration, then releases it. Any exception is
	 * just printed and the label stays unchanged.
	 */
	private void initTotalPlayerTime() {
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mPlayerResourceFile.getPath());
			mMediaPlayer.prepare();
			mRecoedFileTotalTime = showTime(mMediaPlayer.getDuration());
			mTotalPlayerTime.setText("/" + mRecoedFileTotalTime);
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes milliseconds and clamps them to the current player's duration, so mMediaPlayer must be
	 * non-null and prepared. For example, 125,300 ms gives 125 s, which is 2 min 5 s, shown as
	 * "02:05". Anything of an hour or more shows "59:59".
	 */
	public String showTime(int time) {
		// time is in milliseconds
		if (time > mMediaPlayer.getDuration()) {
			time = mMediaPlayer.getDuration();
		}
		time = time / 1000;
		int s = time % 60;
		int min = time / 60;
		int hour = min / 60;
		min = min % 60;
		if (hour != 0) {
			return "59:59";
		}

		return String.format("%02d:%02d", min, s);

	}

	/**
	 * The argument is a position in milliseconds, used only when a new player is built from
	 * STOPPED. Any setup exception goes through abandonPlayer, which returns the view to STOPPED.
	 */
	public void startPlaying(int progress) {
		mPlayerLefeButton.setImageDrawable(getResources().getDrawable(R.drawable.notepad_record_pause));
		try {
			if (mPlayerState == MediaPlayerState.STOPPED) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.reset();
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setDataSource(mPlayerResourceFile.getPath());
				mMediaPlayer.prepare();
				mMediaPlayer.seekTo(progress);
				// The total is read from this prepared player, so the label follows the file
				// actually loaded.
				mTotalPlayerTime.setText("/" + showTime(mMediaPlayer.getDuration()));
				mNowPlayTime.setText(showTime(progress));
			}

		} catch (Exception e) {
			e.printStackTrace();
			abandonPlayer();
			return;
		}
		mMediaPlayer.start();
		this.mPlayerState = MediaPlayerState.PLAYING;

		updatePlayerTime();
		notifyPlayerStateChanged(MediaPlayerState.PLAYING);
	}

	/**
	 * Switches the source file. From STOPPED it builds a new player; from PLAYING or PAUSED it
	 * resets and re-prepares the existing one, always starting from 0.
	 */
	public void startPlaying(File collectionRecordFile) {
		this.mPlayerResourceFile = collectionRecordFile;
		boolean prepared = false;
		mPlayerLefeButton.setImageDrawable(getResources().getDrawable(R.drawable.notepad_record_pause));
		if (mPlayerState == MediaPlayerState.STOPPED) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.reset();
			try {
				mMediaPlayer.setDataSource(mPlayerResourceFile.getPath());
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.prepare();
				prepared = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If setup fails, the player is released and the view returns to STOPPED, so no
			// PLAYING notification is sent.
			if (!prepared) { abandonPlayer(); return; }
			mTotalPlayerTime.setText("/" + showTime(mMediaPlayer.getDuration()));
			mMediaPlayer.start();
			mPlayerState = MediaPlayerState.PLAYING;
			updatePlayerTime();
		} else if (mPlayerState == MediaPlayerState.PLAYING) {
			mMediaPlayer.seekTo(0);
			mNowPlayTime.setText("00:00");
			// reset returns the player to its idle state, which is required before a new data
			// source can be set.
			mMediaPlayer.reset();
			try {
				mMediaPlayer.setDataSource(mPlayerResourceFile.getPath());
				mMediaPlayer.prepare();
				prepared = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!prepared) { abandonPlayer(); return; }
			mTotalPlayerTime.setText("/" + showTime(mMediaPlayer.getDuration()));
			mMediaPlayer.start();
			updatePlayerTime();
		} else if (mPlayerState == MediaPlayerState.PAUSED) {
			mMediaPlayer.seekTo(0);
			mNowPlayTime.setText("00:00");
			mMediaPlayer.reset();
			try {
				mMediaPlayer.setDataSource(mPlayerResourceFile.getPath());
				mMediaPlayer.prepare();
				prepared = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!prepared) { abandonPlayer(); return; }
			mTotalPlayerTime.setText("/" + showTime(mMediaPlayer.getDuration()));
			mMediaPlayer.start();
			mPlayerState = MediaPlayerState.PLAYING;
			updatePlayerTime();
		}
		notifyPlayerStateChanged(MediaPlayerState.PLAYING);
	}

	private void updatePlayerTime() {
		mPlayerHandler.post(mRunnable);
	}

	/**
	 * Shared failure path: it stops the ticker, drops the player, restores the play icon and
	 * reports STOPPED.
	 */
	private void abandonPlayer() {
		mPlayerHandler.removeCallbacks(mRunnable);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPlayerState = MediaPlayerState.STOPPED;
		mPlayerLefeButton.setImageDrawable(getResources().getDrawable(R.drawable.notepad_record_play));
		notifyPlayerStateChanged(MediaPlayerState.STOPPED);
	}

	/**
	 * The player is kept rather than released, so a later start resumes from the paused position.
	 * Removing the runnable freezes the labels.
	 */
	private void pausePlaying() {
		mPlayerState = MediaPlayerState.PAUSED;
		mPlayerLefeButton.setImageDrawable(getResources().getDrawable(R.drawable.notepad_record_play));
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			mPlayerHandler.removeCallbacks(mRunnable);
		}
		notifyPlayerStateChanged(MediaPlayerState.PAUSED);
	}

	/**
	 * Unlike the non-preview completion path, this does not reset the labels or seek bar, because
	 * the row is handed back for removal.
	 */
	public void stopPlayinging() {
		mPlayerState = MediaPlayerState.STOPPED;
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mPlayerHandler.removeCallbacks(mRunnable);
		}

		notifyPlayerStateChanged(MediaPlayerState.STOPPED);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

		if (mListener != null) {
			mListener.removePlayerView(mView);
		}
	}

	/**
	 * Notifications go through one lock, so observers never receive two state changes from this
	 * view at the same time.
	 */
	private void notifyPlayerStateChanged(MediaPlayerState state) {
		synchronized (lockObj) {
			NotePadRecordPlayObsever.getInstance().notifyObservers(state);
		}
	}
}
