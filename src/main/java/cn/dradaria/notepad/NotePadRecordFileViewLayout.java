/*
 * Shows one recorded file as a row. The title is a date-time parsed from the file name. The
 * duration is read on a background thread and posted back through mHandler. Tapping the row asks
 * the activity to play the file. Each row registers mPlayerListener in NotePadPlayerViewLayout's
 * static list, so every player broadcast reaches every row, and setPlayingIndicatorState then
 * shows the indicator only on the row whose File the activity reports as current.
 */
package cn.dradaria.notepad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.view.RecordPlayingIndicator;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotePadRecordFileViewLayout extends LinearLayout {
    private NotePadEditorActivity mActivity;
    private RecordPlayingIndicator mRecordPlayingIndicator;
    private MediaPlayer mMediaPlayer = null;
    private TextView tv_recordfile_totaltime;
    private TextView tv_recordfile_name;
    private LinearLayout notepad_editor_record_file_body_layout;
    private boolean mIsPlayingIndicatorVisible = false;
    /**
     * Set only when the row is tapped; until then the indicator stays hidden whatever state is
     * broadcast.
     */
    private File mPlayerResourceFile = null;

    public NotePadRecordFileViewLayout(Context context) {
        super(context);
        mActivity = (NotePadEditorActivity) context;
    }

    public View initView(final File playerResourceFile) {
        View view = inflate(mActivity, R.layout.notepad_editor_record_file_layout, null);
        tv_recordfile_name = (TextView) view.findViewById(R.id.tv_recordfile_name);
        tv_recordfile_totaltime = (TextView) view.findViewById(R.id.tv_recordfile_totaltime);
        mRecordPlayingIndicator = (RecordPlayingIndicator) view.findViewById(R.id.play_indicator);
        tv_recordfile_name.setText(getPlayerFileDateTitle(playerResourceFile));
        // prepare does file I/O, so the duration is read off this thread and handed back through
        // mHandler.
        new Thread(new TaskForSetTotalTime(playerResourceFile)).start();
        notepad_editor_record_file_body_layout = (LinearLayout) view.findViewById(R.id.notepad_editor_record_file_body_layout);
        notepad_editor_record_file_body_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the activity is told, so the reference check in
                // setPlayingIndicatorState matches the same File object.
                mPlayerResourceFile = playerResourceFile;
                mActivity.setCurrentPlayingRecordFile(playerResourceFile);
                mActivity.playRecordFile(playerResourceFile);
            }
        });
        // Registered once per initView call; the shared list skips duplicates.
        NotePadPlayerViewLayout.addPlayStateListener(mPlayerListener);
        return view;
    }

    PlayerStateListener mPlayerListener = new PlayerStateListener() {
        @Override
        public void onPlayerStateChanged(NotePadPlayerViewLayout.MediaPlayerState stateCode) {
            if (stateCode == NotePadPlayerViewLayout.MediaPlayerState.PLAYING) {
                setPlayingIndicatorState(true);
            } else if (stateCode == NotePadPlayerViewLayout.MediaPlayerState.PAUSED) {
                // A paused file keeps its indicator visible; only STOPPED hides it.
                setPlayingIndicatorState(true);
            } else if (stateCode == NotePadPlayerViewLayout.MediaPlayerState.STOPPED) {
                setPlayingIndicatorState(false);
            }
        }

        @Override
        public void onPlayerError(int errorCode) {
        }
    };

    private class TaskForSetTotalTime implements Runnable {
        private File mPlayerResourceFile;

        public TaskForSetTotalTime(File playerResourceFile) {
            mPlayerResourceFile = playerResourceFile;
        }

        @Override
        public void run() {
            String totalTimeStr = getRecordFileTotalTime(mPlayerResourceFile);
            Message msg = new Message();
            Bundle bun = new Bundle();
            bun.putString("totalTime", totalTimeStr);
            msg.setData(bun);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Reads the duration with a temporary player and returns "" on any exception, which leaves the
     * label blank.
     */
    public String getRecordFileTotalTime(File playerResourceFile) {
        String totalTime = "";
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(playerResourceFile.getPath());
            mMediaPlayer.prepare();
            totalTime = ShowTime(mMediaPlayer.getDuration());
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalTime;
    }

    /**
     * Bound to the looper of the thread that builds the row, so setText runs there. The key
     * "totalTime" must match the one used in TaskForSetTotalTime.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String totalTime = msg.getData().getString("totalTime");
            tv_recordfile_totaltime.setText(totalTime);
        }
    };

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

    @SuppressLint("SimpleDateFormat")
    private String getPlayerFileDateTitle(File playerResourceFile) {
        String playerName = "";
        String playerFilePath = playerResourceFile.getPath();
        int start = playerFilePath.lastIndexOf("/");
        int end = playerFilePath.lastIndexOf(".") - 6;
        if (start != -1 && end > start) {
            playerName = playerFilePath.substring(start + 1, end);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try {
            date = sdf.parse(playerName);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Uses the default locale's date-time style.
        DateFormat df = DateFormat.getDateTimeInstance();
        String str = date != null ? df.format(date) : playerResourceFile.getName();
        return str;
    }

    private void setPlayingIndicatorState(boolean visible) {
        // Uses reference comparison, so a different File object with the same path counts as not
        // current and hides the indicator.
        if (mPlayerResourceFile == null || mActivity.getCurrentPlayingRecordFile() == null
                || mActivity.getCurrentPlayingRecordFile() != mPlayerResourceFile) {
            mRecordPlayingIndicator.setVisibility(View.INVISIBLE);
            return;
        }
        if (mIsPlayingIndicatorVisible != visible) {
            mIsPlayingIndicatorVisible = visible;
        }
        if (mIsPlayingIndicatorVisible) {
            mRecordPlayingIndicator.setVisibility(View.VISIBLE);
        } else {
            mRecordPlayingIndicator.setVisibility(View.INVISIBLE);
        }
    }
}
