/*
 * Shows playback of one audio file in an inflated bar with a time readout, a seek bar, a
 * play/pause button and a stop button. initView must run before anything else: it binds the
 * widgets, registers the call-state listener and reads the file's duration with a throwaway
 * player. The buttons, the seek bar, incoming calls and the completion callback all drive one
 * shared MediaPlayer through the states kept in mPlayerState. While playing, a self-reposting
 * Runnable on mPlayerHandler refreshes the time label and seek bar once per second. Start, pause,
 * stop and completion are broadcast to a static, lock-guarded list of PlayerStateListener objects
 * shared by all instances.
 */
package cn.dradaria.notepad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.notepad.preset.R;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

@SuppressLint("DefaultLocale")
public class NotePadPlayerViewLayout extends LinearLayout {
    private NotePadEditorActivity mActivity;
    private TextView nowPlayerTime;
    private TextView totalPlayerTime;
    private SeekBar sb_player;
    private MediaPlayer mMediaPlayer;
    /**
     * Chooses the branch taken by startPlaying and the left button; completion, failed setup and
     * destory put it back to STOPPED.
     */
    private MediaPlayerState mPlayerState = MediaPlayerState.STOPPED;
    private ImageButton player_left_button;
    private ImageButton player_right_button;
    private String recoedFileTotalTime = "";
    private File mPlayerResourceFile;
    private TelephonyManager tm;
    private MyPhoneStateListener mPhoneStateListener;
    /**
     * When true, finishing playback removes the whole player view from the activity instead of
     * rewinding the controls in place.
     */
    private boolean mIsInPreviewMode = false;
    /**
     * The view built by initView, not this layout itself; it is the handle passed to
     * removePlayerView on stop and completion.
     */
    private View mView;

    public enum MediaPlayerState {
        STOPPED, //停止
        PLAYING, //播放
        PAUSED, //播放暂停
    }

    public NotePadPlayerViewLayout(Context context) {
        super(context);
        // The cast fails unless the context is a NotePadEditorActivity, which is needed later for
        // removePlayerView.
        mActivity = (NotePadEditorActivity) context;
    }

    /**
     * Stops call-state callbacks and releases any player. The registration made in initView keeps
     * this instance reachable until this runs.
     */
    public void destory() {
        // The tick is removed here because mRunnable reads mMediaPlayer, which is nulled just
        // below.
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mPlayerHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPlayerState = MediaPlayerState.STOPPED;
    }

    public View initView(File playerResourceFile, boolean isInPreviewMode) {
        // Inflated with a null root, so the returned view is not attached to this layout; the
        // caller must place it.
        View view = inflate(mActivity, R.layout.notepad_editor_player_layout, null);
        nowPlayerTime = (TextView) view.findViewById(R.id.tv_player_left);
        totalPlayerTime = (TextView) view.findViewById(R.id.tv_player_right);
        sb_player = (SeekBar) view.findViewById(R.id.sb_player);
        player_left_button = (ImageButton) view.findViewById(R.id.player_left_button);
        player_right_button = (ImageButton) view.findViewById(R.id.player_right_button);
        player_left_button.setOnClickListener(new ClickEvent());
        player_right_button.setOnClickListener(new ClickEvent());
        player_right_button.setImageDrawable(getResources().getDrawable(R.drawable.notepad_record_stop));
        sb_player.setOnSeekBarChangeListener(new SeekBarListener());
        mView = view;
        mPlayerResourceFile = playerResourceFile;
        mIsInPreviewMode = isInPreviewMode;
        tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new MyPhoneStateListener();
        // Listening begins before any playback, so a call arriving while idle is seen but ignored
        // because the state is not PLAYING.
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Must come last, since it needs mPlayerResourceFile and totalPlayerTime assigned above.
        initTotalPlayerTime();
        return view;
    }

    /**
     * Builds a temporary player only to read the duration, then releases it so no player is held
     * while STOPPED. For example, 125000 ms shows "/02:05". On an exception the trace is printed
     * and the label keeps its layout text.
     */
    private void initTotalPlayerTime() {
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mPlayerResourceFile.getPath());
            mMediaPlayer.prepare();
            recoedFileTotalTime = ShowTime(mMediaPlayer.getDuration());
            totalPlayerTime.setText("/" + recoedFileTotalTime);
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("DefaultLocale")
    public String ShowTime(int time) {
        int seconds = time / 1000; // 总共多少秒
        int minutes = seconds / 60; //总共多少分钟
        int hours = minutes / 60; //总共多少小时
        seconds = seconds % 60;
        minutes = minutes % 60;
        String out = String.format("%02d:%02d", minutes, seconds);
        return out;
    }

    /**
     * One instance per button; the button is told apart by its view id.
     */
    class ClickEvent implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.player_left_button:
                    // A paused player resumes where it stopped, because startPlaying ignores the 0
                    // outside STOPPED.
                    if (mPlayerState == MediaPlayerState.PAUSED || mPlayerState == MediaPlayerState.STOPPED) {
                        startPlaying(0);
                    } else if (mPlayerState == MediaPlayerState.PLAYING) {
                        pausePlaying();
                    }
                    break;
                case R.id.player_right_button:
                    stopPlayinging();
                    break;
            }
        }
    }

    /**
     * A player is built, and position applied, only in STOPPED. In PAUSED the existing player just
     * resumes where it stopped. If setup throws, the player is released and nothing plays.
     */
    public void startPlaying(int position) {
        // The pause icon is set before setup; if setup throws, releaseUnpreparedPlayer puts the
        // play icon back.
        player_left_button.setImageDrawable(getResources().getDrawable(R.drawable.notepad_record_pause));
        try {
            if (mPlayerState == MediaPlayerState.STOPPED) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.reset();
                mMediaPlayer.setOnCompletionListener(new MediaCompletion());
                mMediaPlayer.setDataSource(mPlayerResourceFile.getPath());
                mMediaPlayer.prepare();
                // Seeking happens after prepare, so a seek-bar drag made with no player starts at
                // the dragged millisecond.
                mMediaPlayer.seekTo(position);
                totalPlayerTime.setText("/" + ShowTime(mMediaPlayer.getDuration()));
                nowPlayerTime.setText(ShowTime(position));
                // Registered again because stopping and completion unregister the call-state
                // listener.
                tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseUnpreparedPlayer();
            return;
        }
        mMediaPlayer.start();
        mPlayerState = MediaPlayerState.PLAYING;
        // Runs the first tick at once; from then on the runnable reposts itself.
        updatePlayerTime();
        notifyPlayerStateChanged(MediaPlayerState.PLAYING);
    }

    /**
     * Switches playback to the given file. In STOPPED a new player is built with a completion
     * listener. In PLAYING or PAUSED the existing player is reset, given the new file and
     * restarted from the beginning. Any setup exception releases the player and ends in STOPPED.
     */
    public void startPlaying(File playerResourceFile) {
        mPlayerResourceFile = playerResourceFile;
        player_left_button.setImageDrawable(getResources().getDrawable(R.drawable.notepad_record_pause));
        if (mPlayerState == MediaPlayerState.STOPPED) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.reset();
            try {
                mMediaPlayer.setDataSource(mPlayerResourceFile.getPath());
                mMediaPlayer.setOnCompletionListener(new MediaCompletion());
                mMediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                releaseUnpreparedPlayer();
                return;
            } catch (SecurityException e) {
                e.printStackTrace();
                releaseUnpreparedPlayer();
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                releaseUnpreparedPlayer();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                releaseUnpreparedPlayer();
                return;
            }
            // The listener is registered only after prepare has succeeded.
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            totalPlayerTime.setText("/" + ShowTime(mMediaPlayer.getDuration()));
            mMediaPlayer.start();
            mPlayerState = MediaPlayerState.PLAYING;
            updatePlayerTime();
        } else if (mPlayerState == MediaPlayerState.PLAYING) {
            // Rewinds and clears the time label before reset, so the readout shows 00:00 while the
            // new file is prepared.
            mMediaPlayer.seekTo(0);
            nowPlayerTime.setText("00:00");
            // reset returns the player to its idle state, which setDataSource requires.
            mMediaPlayer.reset();
            try {
                mMediaPlayer.setDataSource(mPlayerResourceFile.getPath());
                mMediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                releaseUnpreparedPlayer();
                return;
            } catch (SecurityException e) {
                e.printStackTrace();
                releaseUnpreparedPlayer();
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                releaseUnpreparedPlayer();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                releaseUnpreparedPlayer();
                return;
            }
            totalPlayerTime.setText("/" + ShowTime(mMediaPlayer.getDuration()));
            mMediaPlayer.start();
            // The state stays PLAYING here, so it is not set again.
            updatePlayerTime();
        } else if (mPlayerState == MediaPlayerState.PAUSED) {
            mMediaPlayer.seekTo(0);
            nowPlayerTime.setText("00:00");
            mMediaPlayer.reset();
            try {
                mMediaPlayer.setDataSource(mPlayerResourceFile.getPath());
                mMediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                releaseUnpreparedPlayer();
                return;
            } catch (SecurityException e) {
                e.printStackTrace();
                releaseUnpreparedPlayer();
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                releaseUnpreparedPlayer();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                releaseUnpreparedPlayer();
                return;
            }
            totalPlayerTime.setText("/" + ShowTime(mMediaPlayer.getDuration()));
            mMediaPlayer.start();
            mPlayerState = MediaPlayerState.PLAYING;
            updatePlayerTime();
        }
        // Reached only after one of the three branches succeeds; each failure returns before it.
        notifyPlayerStateChanged(MediaPlayerState.PLAYING);
    }

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds this
     * view; the ticks that update the widgets run there.
     */
    Handler mPlayerHandler = new Handler();

    private void updatePlayerTime() {
        mPlayerHandler.post(mRunnable);
    }

    /**
     * Cleans up after setup throws: pending ticks are dropped, the player is released, the state
     * returns to STOPPED and listeners are told, so record rows hide their indicator.
     */
    private void releaseUnpreparedPlayer() {
        mPlayerHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPlayerState = MediaPlayerState.STOPPED;
        player_left_button.setImageDrawable(getResources().getDrawable(R.drawable.notepad_record_play));
        notifyPlayerStateChanged(MediaPlayerState.STOPPED);
    }

    /**
     * Each tick sets the seek bar maximum to the duration in milliseconds, so the progress is a
     * position that seekTo can use directly. The tick reposts itself every 1000 ms until
     * removeCallbacks runs. Every path that nulls mMediaPlayer also removes this callback.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            int nowTime = mMediaPlayer.getCurrentPosition();
            nowPlayerTime.setText(ShowTime(nowTime));
            int totalTime = mMediaPlayer.getDuration();
            sb_player.setMax(totalTime);
            sb_player.setProgress(nowTime);
            mPlayerHandler.postDelayed(mRunnable, 1000);
        }
    };

    private void pausePlaying() {
        // The state and icon change even when no player exists.
        mPlayerState = MediaPlayerState.PAUSED;
        player_left_button.setImageDrawable(getResources().getDrawable(R.drawable.notepad_record_play));
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            // Stopping the tick freezes the readout at the pause point.
            mPlayerHandler.removeCallbacks(mRunnable);
        }
        notifyPlayerStateChanged(MediaPlayerState.PAUSED);
    }

    /**
     * Releases the player, stops listening for calls and asks the activity to remove this player's
     * view.
     */
    public void stopPlayinging() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPlayerHandler.removeCallbacks(mRunnable);
        }
        notifyPlayerStateChanged(MediaPlayerState.STOPPED);
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mActivity.removePlayerView(mView);
    }

    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set by mRunnable also lands here, so only user drags seek.
            if (fromUser) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.seekTo(progress);
                    nowPlayerTime.setText(ShowTime(progress));
                } else {
                    // With no player, for example after completion when not in preview, a drag
                    // builds a player through startPlaying and plays from the dragged millisecond.
                    startPlaying(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Resets to STOPPED when playback reaches the end.
     */
    class MediaCompletion implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mPlayerState = MediaPlayerState.STOPPED;
            notifyPlayerStateChanged(MediaPlayerState.STOPPED);
            // Unregistered because there is nothing left to pause.
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mPlayerHandler.removeCallbacks(mRunnable);
            }
            // In preview mode the bar disappears; otherwise it stays and is rewound to 00:00 with
            // the play icon, ready for another start.
            if (mIsInPreviewMode) {
                mActivity.removePlayerView(mView);
            } else {
                player_left_button.setImageDrawable(getResources().getDrawable(R.drawable.notepad_record_play));
                nowPlayerTime.setText("00:00");
                sb_player.setProgress(0);
            }
        }
    }

    /**
     * Ringing and off-hook pause only active playback. Other states, such as idle, do nothing, so
     * playback does not resume by itself after a call.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (mPlayerState == MediaPlayerState.PLAYING) {
                        pausePlaying();
                        Toast.makeText(mActivity, R.string.notepad_playstate_paused, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (mPlayerState == MediaPlayerState.PLAYING) {
                        pausePlaying();
                        Toast.makeText(mActivity, R.string.notepad_playstate_paused, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Static, so one lock guards the listener list shared by every player instance.
     */
    private static Object LOCK_OBJ = new Object();
    /**
     * Shared by all instances; each broadcast reaches every registered row, not only rows tied to
     * this player.
     */
    public static Vector<PlayerStateListener> mPlayerStateListenerVector = new Vector<PlayerStateListener>();

    public static void setRecordFileViewStateListener(PlayerStateListener l) {
    }

    public static void setIndicatorStateListener(PlayerStateListener l) {
    }

    /**
     * Duplicate registrations are ignored, so a row that registers again is notified once. The
     * list is recreated if it has been set to null.
     */
    public static void addPlayStateListener(PlayerStateListener l) {
        synchronized (LOCK_OBJ) {
            if (mPlayerStateListenerVector == null) {
                mPlayerStateListenerVector = new Vector<PlayerStateListener>();
            }
            if (!mPlayerStateListenerVector.contains(l)) {
                mPlayerStateListenerVector.add(l);
            }
        }
    }

    public static void removePlayerListener(PlayerStateListener l) {
        synchronized (LOCK_OBJ) {
            if (mPlayerStateListenerVector != null) {
                if (mPlayerStateListenerVector.contains(l)) {
                    mPlayerStateListenerVector.remove(l);
                }
            }
        }
    }

    /**
     * Listeners run on the caller's thread while LOCK_OBJ is held.
     */
    private void notifyPlayerStateChanged(MediaPlayerState state) {
        synchronized (LOCK_OBJ) {
            if (mPlayerStateListenerVector != null) {
                for (PlayerStateListener l : mPlayerStateListenerVector) {
                    l.onPlayerStateChanged(state);
                }
            }
        }
    }
}
