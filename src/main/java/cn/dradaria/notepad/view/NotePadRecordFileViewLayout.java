/*
 * Shows one recorded audio file as a list row: a date title parsed from the file name, a total
 * duration measured on a background thread, and a simulated waveform while the file plays.
 * initView must run after onFinishInflate has bound the child views; its worker thread hands the
 * duration back to the UI through mHandler. While attached, the view observes the shared
 * NotePadRecordPlayObsever, and update routes play-state changes to the indicator methods. These
 * methods compare the listener's current file with this row's file by identity. During playback,
 * mRecordHandler re-posts MSG_ADD_AMP every 100 ms to scroll a 120-sample buffer into the
 * VisualizerView.
 */
package cn.dradaria.notepad.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.notepad.engine.interf.INotePadRecordFileViewLayoutListener;
import cn.dradaria.notepad.enums.MediaPlayerState;
import cn.dradaria.notepad.observer.NotePadRecordPlayObsever;
import cn.dradaria.notepad.preset.R;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class NotePadRecordFileViewLayout extends LinearLayout implements Observer ,View.OnLongClickListener{

    private TextView mRecordFileName;

    private TextView mRecordFileTime;

    private INotePadRecordFileViewLayoutListener mListener;

    private File mPlayerResourceFile;

    private MediaPlayer mMediaPlayer;

    /**
     * Holds the last show/hide request from setPlayingIndicatorState, so a PAUSED notification can
     * keep the indicator showing without restarting the animation.
     */
    private boolean mIsPlayingIndicatorVisible;

    public LinearLayout mRecordFileViewBodyLayout;
    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so other handlers still receive it.
        return false;


    }
    private VisualizerView mRecordPlayingIndicator;

    public NotePadRecordFileViewLayout(Context context) {
        super(context);
    }

    public NotePadRecordFileViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotePadRecordFileViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs the views bound in onFinishInflate, or mRecordFileName is null. The title is set at
     * once; the duration arrives later through mHandler.
     */
    public void initView(File resFile, INotePadRecordFileViewLayoutListener listener) {
        mListener = listener;
        mPlayerResourceFile = resFile;
        mRecordFileName.setText(getPlayerFileDateTitle(mPlayerResourceFile));
        new Thread(new TaskForSetTotalTime(resFile)).start();
    }

    /**
     * 获取此声音文件的录音总时长
     */
    public String getRecordFileTotalTime(File resFile) {
        // Stays empty if any step below throws, so the time label then shows blank text.
        String totalTime = "";
        // The player is prepared only to read the duration, then stopped, released and cleared.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(resFile.getPath());
            //prepare可能会抛出异常
            mMediaPlayer.prepare();
            totalTime = showTime(mMediaPlayer.getDuration());
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalTime;
    }

    /**
     * 显示时间
     *
     * @param microseconds 时长（毫秒）
     * @return 分：秒（最大 59：59）
     */
    public String showTime(int microseconds) {
        //将毫秒转化成秒
        microseconds /= 1000;
        //计算分
        int minutes = microseconds / 60;
        //计算小时
        int hour = minutes / 60;
        //计算秒；秒数写在取余时间之后
        int second = microseconds % 60;
        //计算分；分钟数写在取余时间之后
        minutes %= 60;
        // 如果小于60分钟，显示MM:SS
        if (hour == 0) {
            // Example: 125000 ms gives 125 s, so minutes 2, seconds 5 and hour 0, which returns
            // "02:05"; any length of 3600000 ms or more makes hour at least 1 and returns the
            // fixed cap.
            return String.format("%02d:%02d", minutes, second);
        }
        //避免溢出最大时间显示 59：59
        return "59:59";
    }

    /**
     * 获取录音日期标题
     *
     * @param file 录音文件
     * @return 将文件名转换为日期：例如：2016/10/23 15:41
     */
    private String getPlayerFileDateTitle(File file) {
        //获得文件名
        String mFileName = file.getPath();
        // The date is the text between the last '/' and six characters before the last '.', so
        // ".../20161023154100abcdef.amr" yields "20161023154100".
        int startIndex = mFileName.lastIndexOf("/");
        // With no '.' in the path this is -7, which fails the bounds check below.
        int endIndex = mFileName.lastIndexOf(".") - 6;
        String tempDate = "";
        // When the bounds do not fit, tempDate stays empty, parse throws and date stays null.
        if (startIndex != -1 && endIndex > startIndex) {
            tempDate = mFileName.substring(startIndex + 1, endIndex);
        }
        //转换文件名
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try {
            date = sdf.parse(tempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Any name that does not parse as yyyyMMddHHmmss falls back to the plain file name.
        if (date == null) {
            return file.getName();
        }
        // Formatted in the default locale's date-time style.
        return DateFormat.getDateTimeInstance().format(date);
    }

    /**
     * 设置正在播放声音状态
     */
    private void setPlayingIndicatorState(boolean isStartShow) {
        // Without a listener (before initView) there is no current file to compare against.
        if (mListener == null) {
            return;
        }
        // Comparison is by reference, so the listener must return the same File object passed to
        // initView.
        if (mPlayerResourceFile != null && mListener.getCurrentPlayingRecordFile() != null &&
                mListener.getCurrentPlayingRecordFile() == mPlayerResourceFile) {
            if (mIsPlayingIndicatorVisible != isStartShow)
                mIsPlayingIndicatorVisible = isStartShow;
            if (mIsPlayingIndicatorVisible) {
                // Posts the first tick; addAmplitudeAction then re-posts itself every 100 ms until
                // removeMessages stops the chain.
                mRecordHandler.sendMessage(mRecordHandler.obtainMessage(MSG_ADD_AMP));
                mRecordPlayingIndicator.setVisibility(View.VISIBLE);
            } else {
                // Hiding cancels pending ticks and empties the buffer, so the next playback starts
                // from a flat line.
                mRecordPlayingIndicator.setVisibility(View.INVISIBLE);
                if(mRecordHandler!=null) {
                    mRecordHandler.removeMessages(MSG_ADD_AMP);
                    cleanAmplitudeAction();
                }
            }
        } else {
            // Another file (or none) is current, so this row hides and resets its waveform.
            mRecordPlayingIndicator.setVisibility(View.INVISIBLE);
            if(mRecordHandler!=null){
                mRecordHandler.removeMessages(MSG_ADD_AMP);
                cleanAmplitudeAction();
            }

        }
    }
    /**
     * Pausing freezes the waveform: ticks are cancelled but the buffer is kept, so a visible
     * indicator keeps its last frame; rows for other files are reset.
     */
    private void setPausedIndicatorState() {
        if (mListener == null) {
            return;
        }
        if ( mPlayerResourceFile != null &&mListener.getCurrentPlayingRecordFile() != null &&
                mListener.getCurrentPlayingRecordFile() == mPlayerResourceFile) {
            if (mIsPlayingIndicatorVisible) {
                mRecordPlayingIndicator.setVisibility(View.VISIBLE);
            }
            if(mRecordHandler!=null){
                mRecordHandler.removeMessages(MSG_ADD_AMP);
            }
        } else {
            mRecordPlayingIndicator.setVisibility(View.INVISIBLE);
            if(mRecordHandler!=null){
                mRecordHandler.removeMessages(MSG_ADD_AMP);
                cleanAmplitudeAction();
            }

        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only PLAYING, PAUSED and STOPPED are handled; a payload that is not a MediaPlayerState
        // throws ClassCastException here.
        MediaPlayerState state = (MediaPlayerState) data;
        if (state == MediaPlayerState.PLAYING) {
            setPlayingIndicatorState(true);
        } else if (state == MediaPlayerState.PAUSED) {
            setPausedIndicatorState();
        } else if(state==MediaPlayerState.STOPPED){
            setPlayingIndicatorState(false);
        }
    }

    private EditText mEditText;

    @Override
    protected void onFinishInflate() {
        // All these ids must exist in the inflated layout, or later calls on these fields fail
        // with null.
        mRecordFileName = (TextView) findViewById(R.id.tv_recordfile_name);
        mRecordFileTime = (TextView) findViewById(R.id.tv_recordfile_totaltime);
        mRecordPlayingIndicator = (VisualizerView) findViewById(R.id.play_indicator);
        mRecordPlayingIndicator.setSoundEffectsEnabled(false);
        mRecordFileViewBodyLayout = (LinearLayout) findViewById(R.id.notepad_editor_record_file_body_layout);
        mRecordFileViewBodyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                // Set as current before playing, because the indicator methods check against the
                // current file when the play-state notification arrives.
                mListener.setCurrentPlayingRecordFile(mPlayerResourceFile);
                mListener.playRecordFile(mPlayerResourceFile);
            }
        });
        mEditText = (EditText)findViewById(R.id.notepad_editor_record_file_cursor);
        super.onFinishInflate();
    }

    /**
     * Runs the blocking MediaPlayer.prepare off the UI thread and passes the formatted duration
     * under the "totalTime" key.
     */
    private class TaskForSetTotalTime implements Runnable {

        private File mPlayerResourceFile;

        /**
         * @param resFile 资源文件
         */
        public TaskForSetTotalTime(File resFile) {
            mPlayerResourceFile = resFile;
        }

        @Override
        public void run() {
            String lTotalTime = getRecordFileTotalTime(mPlayerResourceFile);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("totalTime", lTotalTime);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Created without a Looper argument, so it binds to the thread that builds the view, the UI
     * thread, where setText must run.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String lTotalTime = data.getString("totalTime");
            mRecordFileTime.setText(lTotalTime);
        }
    };

    /**
     * Synchronized with addAmplitudeAction on this view; resets both the buffer and the sine
     * phase.
     */
    private synchronized void cleanAmplitudeAction() {
        if (mAmplitudeArray != null) {
            mAmplitudeArray = null;
        }
        degrees = 0;
        mRecordPlayingIndicator.clearLines();
    }

    private final int MSG_ADD_AMP = 200;

    /**
     * Shifts the buffer left by one and appends a new sample at index 119, so 120 samples × 100 ms
     * show about 12 s of history. It then schedules the next tick and redraws.
     */
    private synchronized void addAmplitudeAction() {
        if (mAmplitudeArray == null) {
            mAmplitudeArray = new int[120];
        }
        for (int i = 1; i < 120; i++) {
            mAmplitudeArray[i - 1] = mAmplitudeArray[i];
        }
        int mMaxAmp = getMaxAmplitude();

        mAmplitudeArray[119] = mMaxAmp;
        mRecordHandler.sendEmptyMessageDelayed(MSG_ADD_AMP, 100);
        mRecordPlayingIndicator.updateVisualizerData(mAmplitudeArray, 200);
        mRecordPlayingIndicator.updateVisualizer();
    }

    Handler mRecordHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_ADD_AMP) {
                addAmplitudeAction();
            }
        };
    };
    private int[] mAmplitudeArray = null;
    private double degrees = 0;
    private int MAX_WAIT_COUNT = 18;
    private int count = MAX_WAIT_COUNT;
    private Random random = new Random();
    private int step = 10;
    /**
     * Produces a synthetic sine sample without reading any audio. The phase advances 10 degrees on
     * 18 calls; the 19th call resets count and picks a new step in -10..9. Example: step 10 at 90°
     * gives 10*9500/10*1 = 9500.
     */
    public int getMaxAmplitude() {
        if (--count >= 0) {
            degrees += 10;
        } else {
            count = MAX_WAIT_COUNT;
            step = random.nextInt(20) - 10;
        }
        double radians = Math.toRadians(degrees);
        int amplitude = 9500;
        return (int) (step * amplitude / 10 * Math.sin(radians));
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers for play-state notifications only while on screen.
        NotePadRecordPlayObsever.getInstance().addObserver(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering and cancelling ticks stops a detached row from being notified or
        // animating.
        NotePadRecordPlayObsever.getInstance().deleteObserver(this);
        if(mRecordHandler!=null){
            mRecordHandler.removeMessages(MSG_ADD_AMP);
        }
        super.onDetachedFromWindow();
    }
}
